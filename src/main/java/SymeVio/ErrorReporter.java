package SymeVio;

import java.io.IOException;

/**
 * Reports a failed request through the response of the host that serves it.
 */
public interface ErrorReporter
{
    Response getResponse();

    /**
     * The host's response to the current request.
     */
    interface Response
    {
        void sendError(int status, String message) throws IOException;
    }
}
