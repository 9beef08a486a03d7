/*
 * Request-scoped bean for a form with a subject and an uploaded file. The upload action reads the
 * whole file into memory, keeps its submitted name, and decodes its bytes as UTF-8 into content.
 */
package example.mail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.servlet.http.Part;

/**
 * The fields of mail-upload.xhtml: a text and an attached file.
 */
@ManagedBean(name = "mailUploadBean")
@RequestScoped
public class MailUploadBean {

    private String subject;

    private Part file;

    private String fileName;

    private String content;

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public Part getFile() {
        return file;
    }

    public void setFile(Part file) {
        this.file = file;
    }

    public String getFileName() {
        return fileName;
    }

    public String getContent() {
        return content;
    }

    public void upload() throws IOException {
        if (file == null) {
            // When no file was submitted, fileName and content stay null.
            return;
        }
        fileName = file.getSubmittedFileName();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // try-with-resources closes the part's stream even when reading fails.
        try (InputStream in = file.getInputStream()) {
            byte[] buffer = new byte[8192];
            // Copies 8 KB chunks until read returns -1 at end of stream; the whole file ends up in
            // memory.
            for (int read; (read = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, read);
            }
        }
        // Decoding with the String constructor replaces malformed UTF-8 sequences with replacement
        // characters instead of failing.
        content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
