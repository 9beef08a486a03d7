package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * behavior.xhtml: t:outputBehavior with t:part and t:style, t:scriptBehavior, t:script and t:moveListener.
 */
public class BehaviorTest {

    private static final String PAGE = "/behavior.xhtml";

    @Test
    public void outputBehaviorJoinsItsParts() throws Exception {
        String page = new ExampleClient().get(PAGE);
        assertTrue(page, page.contains("<p id=\"parts\">a,bean</p>"));
        assertTrue(page, page.contains("<p id=\"style\">color: red </p>"));
        assertFalse(page, page.contains("left out"));
    }

    @Test
    public void scriptBehaviorGoesIntoOnclick() throws Exception {
        String page = new ExampleClient().get(PAGE);
        assertTrue(page, page.contains("id=\"form:button\" type=\"submit\" name=\"form:button\" value=\"Button\" onclick=\"alert('button')\""));
    }

    @Test
    public void behaviorOnCompositeIsRetargeted() throws Exception {
        String page = new ExampleClient().get(PAGE);
        assertTrue(page, page.contains("id=\"form:composite:inner\" type=\"submit\" name=\"form:composite:inner\" value=\"Inner\" onclick=\"alert('composite')\""));
    }

    @Test
    public void behaviorsStayAfterAPostback() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        String page = client.post(PAGE, "form", "form", "form:button", "Button");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("<p id=\"parts\">a,bean</p>"));
        assertTrue(page, page.contains("onclick=\"alert('button')\""));
        assertTrue(page, page.contains("onclick=\"alert('composite')\""));
    }

    @Test
    public void behaviorOnAWrongHolderStopsThePage() throws Exception {
        ExampleClient client = new ExampleClient();
        String page = client.get("/behavior-error.xhtml");
        assertEquals(500, client.getStatus());
        assertTrue(page, page.contains("Behavior must be applied to ClientBehaviorHolder, but component with id 'text'"
                + " is of type 'javax.faces.component.html.HtmlOutputText'"));
        page = client.get("/behavior-error.xhtml?event=nope");
        assertEquals(500, client.getStatus());
        assertTrue(page, page.contains("is ClientBehaviorHolder, but does not support behavior 'nope'"));
    }

    @Test
    public void scriptIsEvaluatedByAPartialResponseOnly() throws Exception {
        ExampleClient client = new ExampleClient();
        String page = client.get(PAGE);
        assertTrue(page, page.contains("<div id=\"form:region\"></div>"));
        assertFalse(page, page.contains("alert('script"));
        String response = client.ajax(PAGE, "form:refresh", "form:refresh", "form:region");
        assertTrue(response, response.contains("<eval><![CDATA[alert('script attribute')]]></eval>"
                + "<eval><![CDATA[if (1 < 2 && window.alert) alert('script children')]]></eval>"));
    }

    @Test
    public void moveListenerCallsItsListener() throws Exception {
        ExampleClient client = new ExampleClient();
        String page = client.get(PAGE);
        assertTrue(page, page.contains("ext.util.addMouseListener('form:box', function(event) {"));
        assertTrue(page, page.contains("jsf.ajax.request('form:move', event, position);"));
        assertTrue(page, page.contains("<div id=\"form:move\" style=\"display: none;\"></div>"));
        Matcher script = Pattern.compile("src=\"([^\"]*util\\.js[^\"]*)\"").matcher(page);
        assertTrue(page, script.find());
        String js = client.get(script.group(1).replace("&amp;", "&"));
        assertEquals(200, client.getStatus());
        assertTrue(js, js.contains("ext.util.addMouseListener = function"));
        String response = client.ajax(PAGE, "form:move", "form:move", "form:position",
                "left", "10", "top", "20", "width", "30", "height", "40", "zIndex", "");
        assertTrue(response, response.contains(">left=10 top=20 width=30 height=40 zIndex=0 calls=1</span>"));
    }
}
