/*
 * Posts to scope.xhtml to load, reload, bind and unload scopes and reads the effects back from
 * rendered ids and numbers: where a scope's facelet appears, how ajax loads answer, when scope,
 * view and request beans are created and destroyed, and a value reference converted by the
 * conversion service. click builds a postback of one form and button, and text, value and number
 * pull single values out of the page with regular expressions through find. Tests start with a GET
 * so the client has a view to post back to.
 */
package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/**
 * scope.xhtml: scopes loaded into the page (Scopes, ScopeComponent, ExtComponentHandler) and the Spring side
 * (scopes "scope" and "view", ScopeAutowireCandidateResolver, ConverterRegisterer, release of request beans).
 */
public class ScopeTest {

    private static final String PAGE = "/scope.xhtml";

    /**
     * JUnit makes a new instance for each test, so every test gets its own client.
     */
    private final ExampleClient client = new ExampleClient();

    @Test
    public void loadedScopeShowsItsFaceletAtTheEndOfTheBody() throws Exception {
        client.get(PAGE);
        // The loaded scope's div is the content of scope-container, the last element before the
        // closing body tag.
        String page = click("scopes", "scopes:loadA");
        assertTrue(page, Pattern.compile("<span id=\"scope-container\"><div id=\"scopeA\">.*scopeA:form:text.*</div></span></body>",
                Pattern.DOTALL).matcher(page).find());
        page = click("scopes", "scopes:bindD");
        assertTrue(page, page.contains("<div id=\"scopeA\">"));
        // Binding D leaves A in place and adds no div for D.
        assertFalse(page, page.contains("id=\"scopeD\""));
    }

    @Test
    public void ajaxLoadIsAnAppendAndReloadAnUpdate() throws Exception {
        client.get(PAGE);
        String response = client.ajax(PAGE, "scopes:loadC", "scopes:loadC", "@none", "scopes", "scopes");
        // A first ajax load appends the scope's div to the container, while a reload updates the
        // div already there.
        assertTrue(response, response.contains("<insert id=\"scopeC\"><append id=\"scope-container\"><![CDATA[<div id=\"scopeC\">"));
        response = client.ajax(PAGE, "scopes:reloadC", "scopes:reloadC", "@none", "scopes", "scopes");
        assertTrue(response, response.contains("<update id=\"scopeC\"><![CDATA[<div id=\"scopeC\">"));
    }

    @Test
    public void scopeBeanLivesAndDiesWithItsScope() throws Exception {
        client.get(PAGE);
        click("scopes", "scopes:loadA");
        String page = click("scopes", "scopes:loadB");
        String bean = text(page, "scopeA:form:number");
        // Each scope gets its own bean, so the numbers of A and B differ.
        assertNotEquals(bean, text(page, "scopeB:form:number"));
        // autowired from the scope's value of that name
        assertEquals("Scope scopeA", text(page, "scopeA:form:title"));
        page = client.get(PAGE);
        // A new GET still shows the same bean of A while A stays loaded.
        assertEquals(bean, text(page, "scopeA:form:number"));
        int destroyed = number(page, "scopes:destroyed");
        page = click("scopes", "scopes:unloadA");
        assertFalse(page, page.contains("id=\"scopeA\""));
        // Unloading A destroys exactly one bean, and loading A again yields a different one.
        assertEquals(destroyed + 1, number(page, "scopes:destroyed"));
        page = click("scopes", "scopes:loadA");
        assertNotEquals(bean, text(page, "scopeA:form:number"));
    }

    @Test
    public void reloadedScopeShowsTheModelValuesAgain() throws Exception {
        client.get(PAGE);
        click("scopes", "scopes:loadA");
        // note is required: the valid text keeps its local value, the model keeps "hello"
        String page = click("scopeA:form", "scopeA:form:save", "scopeA:form:text", "changed", "scopeA:form:note", "");
        assertEquals("changed", value(page, "scopeA:form:text"));
        page = click("scopes", "scopes:loadB");
        // Loading another scope re-renders A with the local value of its input.
        assertEquals("changed", value(page, "scopeA:form:text"));
        page = click("scopes", "scopes:reloadA");
        // Reloading A drops the local value and shows the model's again.
        assertEquals("hello", value(page, "scopeA:form:text"));
    }

    @Test
    public void scopeWithAMissingFaceletStopsTheRequestAndIsUnloaded() throws Exception {
        client.get(PAGE);
        String page = click("scopes", "scopes:missing");
        // Loading a scope whose facelet is missing fails the request, and the error page names
        // that facelet's path.
        assertNotEquals(200, client.getStatus());
        assertTrue(page, page.contains("/scope-missing.xhtml"));
        page = client.get(PAGE);
        assertEquals(200, client.getStatus());
        // The next GET succeeds and no longer shows the scope, so it was unloaded.
        assertFalse(page, page.contains("scopeMissing"));
    }

    @Test
    public void viewBeanKeepsItsStateInItsViewAndIsDestroyedWithIt() throws Exception {
        String page = client.get(PAGE);
        String bean = text(page, "view:number");
        int destroyed = number(page, "view:destroyed");
        click("view", "view:add");
        page = click("view", "view:add");
        // Two adds in the same view reach the same bean, whose count is 2.
        assertEquals(bean, text(page, "view:number"));
        assertEquals("2", text(page, "view:count"));
        page = client.get(PAGE);
        // A new GET gives a different bean whose count starts at 0.
        assertNotEquals(bean, text(page, "view:number"));
        assertEquals("0", text(page, "view:count"));
        click("view", "view:end");
        // Ending answers with a redirect.
        assertEquals(302, client.getStatus());
        page = client.get(PAGE);
        // By the next GET, two more view beans have been destroyed than at the start.
        assertEquals(destroyed + 2, number(page, "view:destroyed"));
    }

    @Test
    public void conversionServiceConvertsAValueReference() throws Exception {
        client.get(PAGE);
        click("view", "view:add");
        String page = click("view", "view:convert");
        // One add sets count to 1, and the converted text names the property path with its value.
        assertEquals("example.scope.ScopeView.count = 1", text(page, "view:converted"));
    }

    @Test
    public void requestBeanIsReleasedWhenJsfEndsTheRequest() throws Exception {
        int released = number(client.get(PAGE), "released");
        String page = client.get(PAGE);
        // The release count must have grown between the two GETs, and releasedInFaces reports
        // true.
        assertTrue(page, number(page, "released") > released);
        assertEquals("true", text(page, "releasedInFaces"));
    }

    private String click(String form, String button, String... fields) throws Exception {
        // The first four places pair the form id and the button id each with itself, as a JSF
        // postback expects; for example click("view", "view:add") posts view=view and
        // view:add=view:add, with any fields following as name and value pairs.
        String[] parameters = new String[fields.length + 4];
        parameters[0] = form;
        parameters[1] = form;
        parameters[2] = button;
        parameters[3] = button;
        System.arraycopy(fields, 0, parameters, 4, fields.length);
        return client.post(PAGE, parameters);
    }

    private static String text(String page, String id) {
        // Captures the text after the element's opening tag up to the next tag; it may be empty.
        return find(page, "id=\"" + Pattern.quote(id) + "\">([^<]*)<");
    }

    private static String value(String page, String id) {
        // The value attribute must come after the id in the same tag.
        return find(page, "id=\"" + Pattern.quote(id) + "\"[^>]*value=\"([^\"]*)\"");
    }

    private static int number(String page, String id) {
        // Throws NumberFormatException if the text is not an integer, which fails the test.
        return Integer.parseInt(text(page, id));
    }

    private static String find(String page, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(page);
        // A failed match reports the regex together with the whole page.
        assertTrue(regex + " in " + page, matcher.find());
        return matcher.group(1);
    }
}
