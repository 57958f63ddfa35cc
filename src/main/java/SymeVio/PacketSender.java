/*
 * Declares the outgoing messages a MessageSink can also send: named values and files, coded
 * messages, commands, blob chunks, flags and indexed strings.
 */
package SymeVio;

public interface PacketSender extends MessageSink {
    void sendNamedInt(String name, int value, String text);

    void sendNamedFile(String name, String path, boolean flag, long length, String type);

    void sendMessage(int code, String message);

    void sendCommand(int command);

    void sendBlob(int id, long position, int length, byte[] data);

    void sendFlag(int flag);

    void sendIndexedString(int index, String value);
}
