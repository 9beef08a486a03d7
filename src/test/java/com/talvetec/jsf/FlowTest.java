package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The iteration tags of flow.xhtml: t:for, t:forEach, t:otherwise, t:insert, on the first request and on postbacks.
 */
public class FlowTest {

    private static final Pattern BUTTON = Pattern.compile("name=\"([^\"]*:pick)\"");
    private static final Pattern TAKE = Pattern.compile("name=\"([^\"]*:take)\"");

    @Test
    public void forMakesOneComponentPerElement() throws Exception {
        String page = new ExampleClient().get("/flow.xhtml");
        assertEquals("[a, b, c]", spans(page, "for-list"));
        assertEquals("[one=1, two=2]", spans(page, "for-map"));
        assertEquals("[x, y]", spans(page, "for-array"));
        assertEquals("[1, 2]", spans(page, "for-numbers"));
        assertEquals("[a, c]", spans(page, "for-test"));
        assertEquals(3, new HashSet<String>(buttons(page)).size());
    }

    @Test
    public void forEachRendersItsChildrenPerElement() throws Exception {
        String page = new ExampleClient().get("/flow.xhtml");
        assertEquals("[a, b, c]", spans(page, "each-list"));
        assertEquals("[one=1, two=2]", spans(page, "each-map"));
        assertEquals("[x, y]", spans(page, "each-array"));
        assertEquals("[1, 2]", spans(page, "each-numbers"));
        assertEquals("[a, c]", spans(page, "each-test"));
        assertEquals("[]", spans(page, "each-single"));
    }

    @Test
    public void otherwiseOnlyWhenNoSiblingIsRendered() throws Exception {
        String page = new ExampleClient().get("/flow.xhtml");
        assertTrue(page, page.contains("The list has elements."));
        assertTrue(page, !page.contains("Otherwise the list."));
        assertTrue(page, page.contains("Otherwise none."));
    }

    @Test
    public void insertRendersTheComponentAndStopsOnNull() throws Exception {
        ExampleClient client = new ExampleClient();
        String page = client.get("/flow.xhtml");
        assertEquals(2, count(page, "<div class=\"box\">In the box, inserted</div>"));

        page = client.get("/flow-null.xhtml");
        assertEquals(500, client.getStatus());
        assertTrue(page, page.contains("Component resolved to null"));
    }

    @Test
    public void buttonOfAnElementGetsItAndThePageStaysRightOnPostback() throws Exception {
        ExampleClient client = new ExampleClient();
        List<String> buttons = buttons(client.get("/flow.xhtml"));

        String page = client.post("/flow.xhtml", "form", "form", buttons.get(1), "Pick b");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("<span id=\"form:picked\">b</span>"));
        assertEquals("[a, b, c]", spans(page, "for-list"));
        assertEquals("[x, y]", spans(page, "for-array"));
        assertEquals("[1, 2]", spans(page, "for-numbers"));
        assertEquals("[a, c]", spans(page, "for-test"));
        assertEquals("[a, c]", spans(page, "each-test"));
        assertEquals("[b]", spans(page, "each-single"));
        assertEquals(2, count(page, "<div class=\"box\">In the box, inserted</div>"));

        String button = buttons.get(2);
        page = client.ajax("/flow.xhtml", button, button, "form", "form", "form");
        assertTrue(page, page.contains("<span id=\"form:picked\">c</span>"));
        assertEquals("[a, b, c]", spans(page, "for-list"));
        assertEquals("[c]", spans(page, "each-single"));
    }

    @Test
    public void forEachCommandGetsItsElementOnPostback() throws Exception {
        ExampleClient client = new ExampleClient();
        List<String> buttons = buttons(client.get("/flow.xhtml"), TAKE);
        assertEquals(3, new HashSet<String>(buttons).size());

        String page = client.post("/flow.xhtml", "form", "form", buttons.get(1), "Take b");
        assertTrue(page, page.contains("<span id=\"form:picked\">b</span>"));
        page = client.ajax("/flow.xhtml", buttons.get(2), buttons.get(2), "form:picked", "form", "form");
        assertTrue(page, page.contains("<span id=\"form:picked\">c</span>"));
    }

    private static String spans(String page, String styleClass) {
        List<String> texts = new ArrayList<String>();
        Matcher span = Pattern.compile("<span class=\"" + styleClass + "\">([^<]*)</span>").matcher(page);
        while (span.find()) {
            texts.add(span.group(1));
        }
        return texts.toString();
    }

    private static List<String> buttons(String page) {
        return buttons(page, BUTTON);
    }

    private static List<String> buttons(String page, Pattern pattern) {
        List<String> names = new ArrayList<String>();
        for (Matcher button = pattern.matcher(page); button.find(); ) {
            names.add(button.group(1));
        }
        return names;
    }

    private static int count(String page, String text) {
        return page.split(Pattern.quote(text), -1).length - 1;
    }
}
