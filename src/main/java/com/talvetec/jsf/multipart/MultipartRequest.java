/*
 * Wraps a multipart/form-data servlet request so that its form fields read as request parameters
 * and its uploaded files as servlet Parts. The constructor does all parsing at once: query string
 * pairs first, then the body through Commons FileUpload, collecting values per name in arrival
 * order and then turning them into arrays. The parameter and part accessors answer from these two
 * collections, not from the wrapped request. FileItemPart adapts each uploaded FileItem to the
 * Part interface.
 */
package com.talvetec.jsf.multipart;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.FacesException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.Part;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Multipart/form-data request: the fields are its parameters, the files its parts.
 */
public class MultipartRequest extends HttpServletRequestWrapper {

    private Map<String, String[]> parameters = new LinkedHashMap<String, String[]>();

    private List<Part> parts = new ArrayList<Part>();

    public MultipartRequest(HttpServletRequest request) {
        super(request);

        String encoding = request.getCharacterEncoding();
        if (encoding == null) {
            // Without a request encoding, UTF-8 decodes the query string, the field values and the
            // part headers.
            encoding = "UTF-8";
        }

        Map<String, List<String>> values = new LinkedHashMap<String, List<String>>();
        try {
            // The parameters of the query string, then the fields
            if (request.getQueryString() != null) {
                // Splits on & and then on the first = only, so "a=b=c" gives name a with value
                // "b=c", and a bare "a" gives a with an empty value.
                for (String pair : request.getQueryString().split("&")) {
                    String[] nameValue = pair.split("=", 2);
                    addValue(values, URLDecoder.decode(nameValue[0], encoding),
                            nameValue.length > 1 ? URLDecoder.decode(nameValue[1], encoding) : "");
                }
            }

            ServletFileUpload upload = new ServletFileUpload(new DiskFileItemFactory());
            upload.setHeaderEncoding(encoding);
            // parseRequest consumes the request body, so this wrapper is the only place the body's
            // fields and files can be read afterwards.
            for (FileItem item : upload.parseRequest(request)) {
                // Form fields join the query parameters under the same name, after them; file
                // items become parts.
                if (item.isFormField()) {
                    addValue(values, item.getFieldName(), item.getString(encoding));
                } else {
                    parts.add(new FileItemPart(item));
                }
            }
        } catch (FileUploadException | UnsupportedEncodingException e) {
            // Parse and decoding failures leave the constructor as an unchecked FacesException.
            throw new FacesException(e);
        }

        for (Map.Entry<String, List<String>> entry : values.entrySet()) {
            // Each name gets an array of all its values in arrival order; no array is empty, since
            // a name only enters the map through addValue with a value.
            parameters.put(entry.getKey(), entry.getValue().toArray(new String[entry.getValue().size()]));
        }
    }

    /**
     * Appends value to the list for name, creating the list on first use so a repeated name keeps
     * every value.
     */
    private static void addValue(Map<String, List<String>> values, String name, String value) {
        List<String> list = values.get(name);
        if (list == null) {
            list = new ArrayList<String>();
            values.put(name, list);
        }
        list.add(value);
    }

    @Override
    public String getParameter(String name) {
        String[] values = parameters.get(name);
        // Returns the first value; e.g. query "?a=1" plus a field a=2 gives "1", while
        // getParameterValues gives both.
        return values == null ? null : values[0];
    }

    @Override
    public Map<String, String[]> getParameterMap() {
        // Read-only view over the map built in the constructor.
        return Collections.unmodifiableMap(parameters);
    }

    @Override
    public Enumeration<String> getParameterNames() {
        return Collections.enumeration(parameters.keySet());
    }

    @Override
    public String[] getParameterValues(String name) {
        return parameters.get(name);
    }

    @Override
    public Collection<Part> getParts() {
        return Collections.unmodifiableList(parts);
    }

    @Override
    public Part getPart(String name) {
        // Linear search returning the first part with that field name, or null; further parts of
        // the same name are reachable only through getParts.
        for (Part part : parts) {
            if (part.getName().equals(name)) {
                return part;
            }
        }
        return null;
    }

    /**
     * Part of an uploaded file.
     */
    private static class FileItemPart implements Part {

        private FileItem item;

        /**
         * Every Part method of this class delegates to this FileItem.
         */
        public FileItemPart(FileItem item) {
            this.item = item;
        }

        @Override
        public InputStream getInputStream() throws IOException {
            return item.getInputStream();
        }

        @Override
        public String getContentType() {
            return item.getContentType();
        }

        @Override
        public String getName() {
            // The part name is the form field name; getSubmittedFileName gives the file name sent
            // by the client.
            return item.getFieldName();
        }

        @Override
        public String getSubmittedFileName() {
            return item.getName();
        }

        @Override
        public long getSize() {
            return item.getSize();
        }

        @Override
        public void write(String fileName) throws IOException {
            try {
                item.write(new File(fileName));
            } catch (IOException e) {
                // An IOException passes through unchanged; any other exception from FileItem.write
                // is wrapped so the method keeps the Part signature.
                throw e;
            } catch (Exception e) {
                throw new IOException(e);
            }
        }

        @Override
        public void delete() {
            item.delete();
        }

        @Override
        public String getHeader(String name) {
            return item.getHeaders().getHeader(name);
        }

        @Override
        public Collection<String> getHeaders(String name) {
            return toList(item.getHeaders().getHeaders(name));
        }

        @Override
        public Collection<String> getHeaderNames() {
            return toList(item.getHeaders().getHeaderNames());
        }

        /**
         * Copies the header iterator into a new list, since Part returns collections.
         */
        private static Collection<String> toList(Iterator<String> iterator) {
            List<String> list = new ArrayList<String>();
            while (iterator.hasNext()) {
                list.add(iterator.next());
            }
            return list;
        }
    }

}
