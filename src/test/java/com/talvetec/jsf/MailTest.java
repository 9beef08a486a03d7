package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * Rendering a view to a string (mail-render.xhtml renders mail.xhtml) and multipart form posts (mail-upload.xhtml).
 */
public class MailTest {

    private static final Pattern MARKUP = Pattern.compile("<pre id=\"markup\">(.*?)</pre>", Pattern.DOTALL);

    private static String markup(String page) {
        Matcher markup = MARKUP.matcher(page);
        assertTrue(page, markup.find());
        return markup.group(1);
    }

    private static String press(ExampleClient client, String button) throws Exception {
        String page = client.post("/mail-render.xhtml", "form", "form", "form:" + button, "x");
        assertEquals(page, 200, client.getStatus());
        // The calling page renders as usual after the call
        assertTrue(page, page.contains("<p id=\"caller\">Rendered by /mail-render.xhtml for Ann</p>"));
        return markup(page);
    }

    @Test
    public void renderViewGivesTheMarkupOfTheView() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/mail-render.xhtml");
        String markup = press(client, "render");
        assertTrue(markup, markup.contains("&lt;p&gt;Dear Ann,&lt;/p&gt;"));
        assertTrue(markup, markup.contains("&lt;li&gt;apples&lt;/li&gt;\n\t\t\t&lt;li&gt;pears&lt;/li&gt;"));
        // Resource URLs of the view are those the Faces Servlet serves
        assertTrue(markup, markup.contains("href=\"/javax.faces.resource/ext.css.xhtml?ln=css\""));
        // The view state of the calling page stays good for the next post
        assertEquals(markup, press(client, "render"));
    }

    @Test
    public void renderViewXmlGivesTheElements() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/mail-render.xhtml");
        assertEquals("Dear Ann, apples pears", press(client, "xml"));
    }

    @Test
    public void threadWithoutRequestRendersTheSameMarkup() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/mail-render.xhtml");
        assertEquals(press(client, "render"), press(client, "thread"));
    }

    @Test
    public void toHtmlEscapesAndBreaksLines() throws Exception {
        String page = new ExampleClient().get("/mail-render.xhtml");
        assertTrue(page, page.contains("<p id=\"note\">a &lt; b<br/>c</p>"));
    }

    @Test
    public void multipartPostHandsTheTextAndTheFileToTheBean() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/mail-upload.xhtml");
        String page = client.multipart("/mail-upload.xhtml", "upload:file", "note.txt", "hello\nfile".getBytes(StandardCharsets.UTF_8),
                "upload", "upload", "upload:subject", "Grüße", "upload:send", "Send");
        assertEquals(page, 200, client.getStatus());
        assertTrue(page, page.contains("<p id=\"subject\">Subject: Grüße</p>"));
        assertTrue(page, page.contains("<p id=\"file\">File: note.txt (hello\nfile)</p>"));
    }

    @Test
    public void ordinaryPostStillWorks() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/mail-upload.xhtml");
        String page = client.post("/mail-upload.xhtml", "plain", "plain", "plain:subject", "Plain", "plain:send", "Send");
        assertTrue(page, page.contains("<p id=\"subject\">Subject: Plain</p>"));
        assertTrue(page, page.contains("<p id=\"file\">File:  ()</p>"));
    }
}
