/*
 * Checks the rendering extensions through render.xhtml, its stateless variant and a facelet loaded
 * from the classpath: markup written around a component, a replaced renderer, postbacks and ajax
 * on the same page, query parameters kept over postbacks, the locale chosen by a bean or by the
 * request header, and classpath facelets with view parameters. Each test uses a fresh
 * ExampleClient; the locale test also opens a plain connection of its own.
 */
package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

/**
 * render.xhtml and the facelet on the classpath: the render kit and view handler extensions.
 */
public class RenderTest {

    @Test
    public void writeComponentWritesWhenItsParentStartsAndEnds() throws Exception {
        String page = new ExampleClient().get("/render.xhtml");
        // The (?s) flag lets .* cross lines, and [^<]* allows only text between the opening div,
        // which carries the start mark, and the end mark inside it.
        assertTrue(page, page.matches("(?s).*<div data-mark=\"start of marked\" id=\"form:marked\">[^<]*<i>end of marked</i></div>.*"));
        // The unmarked div has neither the data-mark attribute nor an end mark.
        assertTrue(page, page.matches("(?s).*<div id=\"form:unmarked\">[^<]*</div>.*"));
    }

    @Test
    public void extRendererReplacesTheStandardOneAndItsEndElementWriterFollowsTheEndTag() throws Exception {
        String page = new ExampleClient().get("/render.xhtml");
        // The text after the closing em shows the end element writer ran once the end tag was
        // written, while a plain outputText keeps the standard span.
        assertTrue(page, page.contains("<em id=\"form:format\">h:outputFormat with the FormatExt renderer</em> (after the em)"));
        assertTrue(page, page.contains("<span id=\"form:plain\">h:outputText with the standard renderer</span>"));
    }

    @Test
    public void postbacksAndAjaxRequestsKeepWorking() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/render.xhtml");
        String page = client.post("/render.xhtml", "form", "form", "form:text", "hello", "form:post", "Post");
        assertTrue(page, page.contains("Text: hello"));
        // Read after the post so the ajax response below can be compared with it.
        String viewState = client.getViewState();
        String partial = client.ajax("/render.xhtml", "form:ajax", "form", "form", "form", "form", "form:text", "again");
        assertTrue(partial, partial.contains("<update id=\"form\">"));
        assertTrue(partial, partial.contains("Text: again"));
        assertTrue(partial, partial.contains("<i>end of marked</i>"));
        // The ajax response's view state update begins with the value the post left.
        assertTrue(partial, partial.contains("javax.faces.ViewState:0\"><![CDATA[" + viewState));
    }

    @Test
    public void statelessViewTakesItsPostback() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get("/render-stateless.xhtml");
        // A stateless view sends the literal value stateless as its view state, and its postback
        // must still process the form.
        assertEquals("stateless", client.getViewState());
        String page = client.post("/render-stateless.xhtml", "form", "form", "form:text", "hello", "form:post", "Post");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("Text: hello"));
    }

    @Test
    public void firstGetKeepsItsQueryParametersOverPostbacks() throws Exception {
        ExampleClient client = new ExampleClient();
        String page = client.get("/render.xhtml?a=1&b=2&c=x%26y%3Dz");
        // Ampersands appear as &amp; in the HTML, while the percent-encoded parts of the value
        // stay as they came in the query.
        assertTrue(page, page.contains("View parameters: &amp;a=1&amp;b=2&amp;c=x%26y%3Dz</span>"));
        page = client.post("/render.xhtml", "form", "form", "form:text", "x", "form:post", "Post");
        assertTrue(page, page.contains("Text: x"));
        // The post goes to the bare path, yet the parameters of the first GET are shown again.
        assertTrue(page, page.contains("View parameters: &amp;a=1&amp;b=2&amp;c=x%26y%3Dz</span>"));
    }

    @Test
    public void localeOfTheLocalesBeanRulesTheViewsThatFollow() throws Exception {
        ExampleClient client = new ExampleClient();
        assertTrue(client.get("/render.xhtml").contains("en: Hello"));
        client.post("/render.xhtml", "locale", "locale", "locale:language", "de", "locale:set", "Set locale");
        // Setting the locale answers with a redirect; the German text shows on the next GET of the
        // same client.
        assertEquals(302, client.getStatus());
        String page = client.get("/render.xhtml");
        assertTrue(page, page.contains("de: Hallo"));

        // none set: the Accept-Language header decides
        HttpURLConnection connection = (HttpURLConnection) new URL(ExampleClient.URL + "/render.xhtml").openConnection();
        connection.setRequestProperty("Accept-Language", "de");
        try (Scanner scanner = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body.
            page = scanner.useDelimiter("\\A").next();
        }
        assertTrue(page, page.contains("de: Hallo"));
    }

    @Test
    public void faceletOnTheClasspathIsServedWithItsViewParameters() throws Exception {
        ExampleClient client = new ExampleClient();
        // The name query parameter reaches the facelet through its view parameters.
        String page = client.get("/resources/render/metadata.xhtml?name=Ada");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("<span id=\"name\">Facelet from the classpath, name: Ada</span>"));

        page = client.get("/resources/render/none.xhtml");
        // A facelet missing from the classpath fails with 500, and the message gives the classpath
        // path the request was mapped to.
        assertEquals(500, client.getStatus());
        assertTrue(page, page.contains("mapped to classpath '/META-INF/resources/render/none.xhtml'"));
    }
}
