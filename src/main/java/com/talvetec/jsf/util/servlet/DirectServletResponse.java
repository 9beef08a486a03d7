/*
 * Captures everything a servlet or JSF render writes into memory so it can be read back as one
 * string with getContent. Character output goes to a PrintWriter over a StringWriter and byte
 * output to a ByteArrayOutputStream, and both may be used on the same response. Headers are kept
 * in a case-insensitive map of value lists. Status, cookies and the committed flag are only
 * recorded here, never sent anywhere.
 */
package com.talvetec.jsf.util.servlet;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Response keeping what is written to it in memory.
 */
public class DirectServletResponse implements HttpServletResponse {

    /**
     * Holds the written characters behind the PrintWriter's buffer, so the writer must be flushed
     * before this is read or cleared.
     */
    private StringWriter stringWriter = new StringWriter();

    private PrintWriter writer = new PrintWriter(stringWriter);

    /**
     * Raw bytes from the output stream, decoded only in getContent.
     */
    private ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    /**
     * A single stream instance, so every getOutputStream call writes into the same byte buffer.
     */
    private ServletOutputStream outputStream = new ServletOutputStream() {

        @Override
        public void write(int b) {
            bytes.write(b);
        }

        @Override
        public void write(byte[] b, int off, int len) {
            bytes.write(b, off, len);
        }

        @Override
        public boolean isReady() {
            return true;
        }

        @Override
        public void setWriteListener(WriteListener writeListener) {
            // Writes never block, so the listener is told at once that it may write, and an
            // IOException it throws goes to its own onError.
            try {
                writeListener.onWritePossible();
            } catch (IOException e) {
                writeListener.onError(e);
            }
        }
    };

    /**
     * CASE_INSENSITIVE_ORDER makes "content-type" and "Content-Type" one entry, and each name maps
     * to its values in the order they were added.
     */
    private Map<String, List<String>> headers = new TreeMap<String, List<String>>(String.CASE_INSENSITIVE_ORDER);

    private List<Cookie> cookies = new ArrayList<Cookie>();

    private String contentType;

    private String characterEncoding = "UTF-8";

    private Locale locale = Locale.getDefault();

    /**
     * Starts at 200 and is changed by setStatus, sendError and sendRedirect; reset sets it back to
     * 200.
     */
    private int status = SC_OK;

    /**
     * Only stored and returned; nothing here limits the buffers by it.
     */
    private int bufferSize = 8192;

    /**
     * Set by flushBuffer, sendError and sendRedirect; reset and resetBuffer leave it as it is.
     */
    private boolean committed;

    /**
     * What was written to the writer, then to the output stream (in the character encoding).
     *
     * @return content
     * @throws UnsupportedEncodingException unknown character encoding
     */
    public String getContent() throws UnsupportedEncodingException {
        // Without this flush, text still held in the PrintWriter would be missing from the result.
        writer.flush();
        // Writer text always comes first whatever order the writes came in, and the bytes are
        // decoded with the encoding current at this call.
        return stringWriter.toString() + bytes.toString(characterEncoding);
    }

    @Override
    public String getCharacterEncoding() {
        return characterEncoding;
    }

    @Override
    public void setCharacterEncoding(String charset) {
        this.characterEncoding = charset;
    }

    @Override
    public String getContentType() {
        return contentType;
    }

    @Override
    public void setContentType(String type) {
        this.contentType = type;
        // The search runs on a lower-cased copy so "Charset=" also matches: "text/html;
        // charset=ISO-8859-1" gives index 11, and skipping the 8 characters of "charset=" leaves
        // "ISO-8859-1".
        int index = type == null ? -1 : type.toLowerCase().indexOf("charset=");
        // Without a charset parameter, or with a null type, the encoding keeps its earlier value.
        if (index >= 0) {
            characterEncoding = type.substring(index + "charset=".length()).trim();
        }
    }

    @Override
    public ServletOutputStream getOutputStream() {
        return outputStream;
    }

    @Override
    public PrintWriter getWriter() {
        return writer;
    }

    @Override
    public void setContentLength(int len) {
        setIntHeader("Content-Length", len);
    }

    @Override
    public void setContentLengthLong(long len) {
        setHeader("Content-Length", String.valueOf(len));
    }

    @Override
    public void setBufferSize(int size) {
        this.bufferSize = size;
    }

    @Override
    public int getBufferSize() {
        return bufferSize;
    }

    /**
     * The flush moves pending writer text into the buffer; the content stays and the response is
     * marked committed.
     */
    @Override
    public void flushBuffer() {
        writer.flush();
        committed = true;
    }

    @Override
    public void resetBuffer() {
        // Flushing first keeps characters still held by the PrintWriter from reappearing after the
        // buffer is cleared.
        writer.flush();
        stringWriter.getBuffer().setLength(0);
        bytes.reset();
    }

    @Override
    public boolean isCommitted() {
        return committed;
    }

    @Override
    public void reset() {
        // Clears content, headers, cookies and status, while content type, encoding, locale and
        // the committed flag keep their values.
        resetBuffer();
        headers.clear();
        cookies.clear();
        status = SC_OK;
    }

    @Override
    public void setLocale(Locale loc) {
        this.locale = loc;
    }

    @Override
    public Locale getLocale() {
        return locale;
    }

    @Override
    public void addCookie(Cookie cookie) {
        cookies.add(cookie);
    }

    @Override
    public boolean containsHeader(String name) {
        return headers.containsKey(name);
    }

    @Override
    public String encodeURL(String url) {
        // No session id is ever added, so every URL is returned exactly as given.
        return url;
    }

    @Override
    public String encodeRedirectURL(String url) {
        return url;
    }

    @Override
    @Deprecated
    public String encodeUrl(String url) {
        return url;
    }

    @Override
    @Deprecated
    public String encodeRedirectUrl(String url) {
        return url;
    }

    @Override
    public void sendError(int sc, String msg) {
        // The message is dropped; only the status and the commit are recorded, and content already
        // written stays.
        status = sc;
        committed = true;
    }

    @Override
    public void sendError(int sc) {
        sendError(sc, null);
    }

    @Override
    public void sendRedirect(String location) {
        setHeader("Location", location);
        // 302 with the Location header set; no body is written.
        status = SC_FOUND;
        committed = true;
    }

    @Override
    public void setDateHeader(String name, long date) {
        setHeader(name, formatDate(date));
    }

    @Override
    public void addDateHeader(String name, long date) {
        addHeader(name, formatDate(date));
    }

    @Override
    public void setHeader(String name, String value) {
        // Removing first makes set replace every earlier value for the name, unlike addHeader.
        headers.remove(name);
        addHeader(name, value);
    }

    @Override
    public void addHeader(String name, String value) {
        // The list for a name is created on its first value, so no stored list is ever empty.
        List<String> values = headers.get(name);
        if (values == null) {
            values = new ArrayList<String>();
            headers.put(name, values);
        }
        values.add(value);
    }

    @Override
    public void setIntHeader(String name, int value) {
        setHeader(name, String.valueOf(value));
    }

    @Override
    public void addIntHeader(String name, int value) {
        addHeader(name, String.valueOf(value));
    }

    @Override
    public void setStatus(int sc) {
        this.status = sc;
    }

    @Override
    @Deprecated
    public void setStatus(int sc, String sm) {
        this.status = sc;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public String getHeader(String name) {
        List<String> values = headers.get(name);
        // First value added for the name, or null when the name has none.
        return values == null ? null : values.get(0);
    }

    @Override
    public Collection<String> getHeaders(String name) {
        List<String> values = headers.get(name);
        // A copy, so callers cannot change the stored values through it.
        return values == null ? Collections.<String>emptyList() : new ArrayList<String>(values);
    }

    @Override
    public Collection<String> getHeaderNames() {
        // Names come in case-insensitive sorted order, each spelled as when its entry was created.
        return new ArrayList<String>(headers.keySet());
    }

    private static String formatDate(long date) {
        // Formats the millisecond time in UTC in the RFC 1123 form used by HTTP date headers,
        // ending in "GMT".
        return DateTimeFormatter.RFC_1123_DATE_TIME.format(Instant.ofEpochMilli(date).atOffset(ZoneOffset.UTC));
    }

}
