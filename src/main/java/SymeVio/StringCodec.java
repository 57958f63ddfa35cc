package SymeVio;

import java.nio.charset.StandardCharsets;

/**
 * Text to bytes for response streams.
 */
public final class StringCodec
{
    private StringCodec()
    {
    }

    public static byte[] toBytes(String text)
    {
        // UTF-8 is used regardless of the platform default charset.
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
