package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * navigation.xhtml: Jsf.redirect, jsf.valid / jsf.severity, the exception handler with its error page
 * (PageError), resource messages, URL helpers.
 */
public class NavigationTest {

    private static final String PAGE = "/navigation.xhtml";

    @Test
    public void redirectKeepsTheMessagesAndTheViewParameters() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE + "?p=a+b&p=x%2By");
        client.post(PAGE, "redirect", "redirect", "redirect:other", "");
        assertEquals(302, client.getStatus());
        assertTrue(client.getLocation(), client.getLocation().endsWith("/navigation-other.xhtml"));
        assertTrue(client.get(client.getLocation()), client.getBody().contains("Redirected </li>"));
        assertFalse(client.get("/navigation-other.xhtml"), client.getBody().contains("Redirected </li>"));

        client.post(PAGE, "redirect", "redirect", "redirect:self", "");
        assertEquals(302, client.getStatus());
        assertTrue(client.getLocation(), client.getLocation().endsWith(PAGE + "?p=a+b&p=x%2By"));

        String partial = client.ajax(PAGE, "redirect:selfAjax", "redirect:selfAjax", "@none", "redirect", "redirect");
        assertTrue(partial, partial.contains("<redirect url=\"/navigation.xhtml?p=a+b&amp;p=x%2By\">"));
        partial = client.ajax(PAGE, "redirect:otherAjax", "redirect:otherAjax", "@none", "redirect", "redirect");
        assertTrue(partial, partial.contains("<redirect url=\"/navigation-other.xhtml\">"));
        assertTrue(client.get("/navigation-other.xhtml"), client.getBody().contains("Redirected </li>"));
    }

    @Test
    public void validAndSeverityFollowTheMessages() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        String page = client.post(PAGE, "form", "form", "form:text", "ab", "form:number", "12", "form:submit", "");
        assertTrue(page, page.contains("jsf.valid('form:text'): false, jsf.severity('form:text'): error<"));
        assertTrue(page, page.contains("jsf.valid('form:number'): true, jsf.severity('form:number'): <"));
        assertTrue(page, page.contains("jsf.valid('form'): false, jsf.severity('form'): error<"));
        assertTrue(page, page.contains("jsf.valid: false, jsf.globalMessages: false<"));

        page = client.post(PAGE, "check", "check", "check:key", "x", "check:check", "");
        assertTrue(page, page.contains("jsf.valid('form'): true, jsf.severity('form'): <"));
        assertTrue(page, page.contains("jsf.valid: true, jsf.globalMessages: true<"));
    }

    @Test
    public void exceptionWithANavigationCaseShowsItsErrorPage() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        String page = client.post(PAGE, "error", "error", "error:fail", "");
        assertEquals(200, client.getStatus());
        assertTrue(page, page.contains("<p id=\"exception\">example.navigation.NavigationException: failed</p>"));
        assertTrue(page, page.contains("<p id=\"viewId\">/navigation.xhtml</p>"));
        client.post("/navigation-error.xhtml", "form", "form", "form:back", "");
        assertEquals(302, client.getStatus());
        assertTrue(client.getLocation(), client.getLocation().endsWith(PAGE));
        // Without an exception the error page sends back to the index
        client.get("/navigation-error.xhtml");
        assertTrue(client.getLocation(), client.getLocation().endsWith("/index.xhtml"));
    }

    @Test
    public void exceptionsTheHandlerLeavesOrRedirects() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        String page = client.post(PAGE, "error", "error", "error:wrapped", "");
        assertTrue(page, page.contains("NavigationException: failed inside</p>"));

        client.get(PAGE);
        client.post(PAGE, "error", "error", "error:unhandled", "");
        assertEquals(500, client.getStatus());

        client.get(PAGE);
        String partial = client.ajax(PAGE, "error:ajax", "error:ajax", "@none", "error", "error");
        assertTrue(partial, partial.contains("<error><error-name>"));

        // A view state the server does not have: ViewExpiredException
        client.post(PAGE, "javax.faces.ViewState", "1:2", "form", "form", "form:submit", "");
        assertEquals(302, client.getStatus());
        assertTrue(client.getLocation(), client.getLocation().endsWith(PAGE));
    }

    @Test
    public void resourceExceptionsShowTheBundleText() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        String page = client.post(PAGE, "form", "form", "form:text", "ab", "form:number", "x1", "form:submit", "");
        assertTrue(page, page.contains("<span id=\"form:textMessage\">At least 3 characters</span>"));
        assertTrue(page, page.contains("<span id=\"form:numberMessage\">x1 is not a number</span>"));

        page = client.post(PAGE, "check", "check", "check:key", "navigation.tooShort", "check:check", "");
        assertTrue(page, page.contains("<ul id=\"messages\"><li>\tAt least 3 characters </li>"));
        page = client.post(PAGE, "check", "check", "check:key", "navigation.unknown", "check:check", "");
        assertTrue(page, page.contains("<ul id=\"messages\"><li>\tnavigation.unknown </li>"));
    }

    @Test
    public void urlsRoundTrip() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        String page = client.get(PAGE);
        assertTrue(page, page.contains("encodeURL('a b&amp;c'): a+b%26c<"));
        assertTrue(page, page.contains("jsf.encodeURL('a b&amp;c')): a b&amp;c<"));
        assertTrue(page, page.contains("href=\"/navigation-other.xhtml?p=1&amp;p=2\""));
    }
}
