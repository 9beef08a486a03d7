package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * The converters and the Jsf helpers in helpers.xhtml and helpers-flash.xhtml.
 */
public class HelpersTest {

    private static final String PAGE = "/helpers.xhtml";

    private final ExampleClient client = new ExampleClient();

    /** The text of the element with the id. */
    private static String text(String page, String id) {
        Matcher matcher = Pattern.compile("id=\"" + Pattern.quote(id) + "\"[^>]*>([^<]*)<").matcher(page);
        assertTrue(id + " in " + page, matcher.find());
        return matcher.group(1);
    }

    @Test
    public void enumConverterSetsTheChosenConstantAndNullForTheEmptyChoice() throws Exception {
        String page = client.get(PAGE);
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("<option value=\"GREEN\" selected=\"selected\">GREEN</option>"));
        assertTrue(page, page.contains("<option value=\"BLUE\">BLUE</option>"));
        page = client.post(PAGE, "enum", "enum", "enum:color", "BLUE", "enum:submit", "Submit");
        assertEquals("BLUE", text(page, "enum:chosen"));
        page = client.post(PAGE, "enum", "enum", "enum:color", "", "enum:submit", "Submit");
        assertEquals("null", text(page, "enum:chosen"));
    }

    @Test
    public void entityConverterGoesFromEntityToIdAndBack() throws Exception {
        String page = client.get(PAGE);
        Matcher id = Pattern.compile("<li>id (\\d+)</li>").matcher(page);
        assertTrue(page, id.find());
        assertTrue(page, page.contains("<li>entity of that id is the item: true</li>"));
        assertTrue(page, page.contains("<li>entity of id 'x': null</li>"));
        assertTrue(page, page.contains("<li>not an entity: Cannot convert field type 'java.lang.String' to entity</li>"));
    }

    @Test
    public void parametersOfACommandInOrderAndAsReferences() throws Exception {
        client.get(PAGE);
        String page = client.post(PAGE, "params", "params", "params:run", "Parameters");
        assertEquals("[1, Ann, example.helpers.HelpersBean.greet, example.helpers.HelpersBean.greet]", text(page, "params:list"));
        assertEquals("{first=1, name=Ann, method=example.helpers.HelpersBean.greet,"
                + " arguments=example.helpers.HelpersBean.greet}", text(page, "params:map"));
        assertEquals("{first=1, name=example.helpers.HelpersBean.name, method=example.helpers.HelpersBean.greet,"
                + " arguments=example.helpers.HelpersBean.greet}", text(page, "params:references"));
        page = client.post(PAGE, "params", "params", "params:noName", "x");
        assertEquals("[x]", text(page, "params:list"));
        assertEquals("Missing parameter name", text(page, "params:map"));
    }

    @Test
    public void expressionsFromJavaAndEl() throws Exception {
        String page = client.get(PAGE);
        assertEquals("Ann", text(page, "get"));
        assertEquals("7", text(page, "set"));
        assertEquals("Hi Bob", text(page, "action"));
        assertEquals("Ann none", text(page, "eval"));
        assertEquals("Hi Ann, #{helpersBean.missing}", text(page, "interpolate"));
        assertEquals("Hi Cy", text(page, "method"));
        assertEquals("42", text(page, "coerce"));
        assertEquals("RED A1", text(page, "convert"));
    }

    @Test
    public void collectionsTypesSelectItemsAndSizeInAPage() throws Exception {
        String page = client.get(PAGE);
        assertEquals("a=1;b=2;", text(page, "entrySet"));
        assertEquals("a;b;", text(page, "keySet"));
        assertEquals("x;y;z;", text(page, "iterable"));
        assertEquals("2 3 0", text(page, "size"));
        assertEquals("x-y-z", text(page, "join"));
        assertEquals("true true false", text(page, "isIterable"));
        assertEquals("true false", text(page, "isInstance"));
        assertEquals("true true true false", text(page, "primitive"));
        assertEquals("42 true", text(page, "integer"));
        assertEquals("value:String;", text(page, "properties"));
        assertEquals("[(none), RED, GREEN, BLUE]", text(page, "enum:labels"));
        String[] sizes = text(page, "sizeof").split(" = ");
        assertEquals(sizes[1], sizes[0]);
    }

    @Test
    public void flashValueCrossesARedirect() throws Exception {
        String page = client.get("/helpers-flash.xhtml");
        assertEquals("com.sun.faces.context.flash.ELFlash", text(page, "flashClass"));
        client.post("/helpers-flash.xhtml", "flash", "flash", "flash:note", "hello", "flash:redirect", "x");
        assertEquals(302, client.getStatus());
        page = client.get(client.getLocation());
        assertEquals("hello", text(page, "read"));
    }
}
