package com.talvetec.jsf.util;

import java.io.IOException;
import java.io.StringWriter;

import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;

/**
 * ResponseWriter buffering what is written to it, to write it later.
 */
public class DeferredResponseWriter extends ResponseWriterWrapper {

    private StringWriter buffer = new StringWriter();
    private ResponseWriter wrapped;

    public DeferredResponseWriter(ResponseWriter responseWriter) {
        this.wrapped = responseWriter.cloneWithWriter(buffer);
    }

    @Override
    public ResponseWriter getWrapped() {
        return wrapped;
    }

    /**
     * Writes the buffered text
     *
     * @param responseWriter target writer
     * @throws IOException
     */
    public void writeTo(ResponseWriter responseWriter) throws IOException {
        // closes a pending start element
        wrapped.flush();
        responseWriter.write(buffer.toString());
    }
}
