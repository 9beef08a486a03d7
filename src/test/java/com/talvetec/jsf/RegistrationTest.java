/*
 * Requests the index page of the example application and checks what the registered extensions add
 * to it: the compatibility meta tag, the scope container, no unresolved resource, and stylesheet
 * and script links that each load with status 200.
 */
package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The library loads in the example application: its registered extensions shape the first page.
 */
public class RegistrationTest {

    @Test
    public void indexGoesThroughTheRegisteredExtensions() throws Exception {
        ExampleClient client = new ExampleClient();
        String page = client.get("/index.xhtml");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=9; IE=8\""));
        assertTrue(page, page.contains("id=\"scope-container\""));
        // RES_NOT_FOUND is what JSF renders for a resource it cannot resolve.
        assertFalse(page, page.contains("RES_NOT_FOUND"));
        for (String resource : new String[] {"ext.css", "ajax.js"}) {
            Matcher link = Pattern.compile("\"([^\"]*" + Pattern.quote(resource) + "[^\"]*)\"").matcher(page);
            assertTrue(resource, link.find());
            // The regex takes the first quoted value containing the name; the HTML-escaped
            // ampersand is turned back before the URL is requested.
            client.get(link.group(1).replace("&amp;", "&"));
            assertEquals(resource, 200, client.getStatus());
        }
    }
}
