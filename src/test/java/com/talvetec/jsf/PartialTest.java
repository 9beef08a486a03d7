/*
 * Drives /partial.xhtml through ExampleClient and checks the partial responses of its ajax
 * actions: render ids, appended and deleted components, evaluated scripts, a render map, resources
 * added during ajax and an event queued before rendering. Each test first calls page(), whose GET
 * leaves the client with a view of the page, and the following ajax calls in that test post back
 * to that view in order. Responses are checked as strings or, through parse, as DOM documents once
 * the single XML declaration and the view state update have been verified.
 */
package com.talvetec.jsf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * partial.xhtml: ajax actions asking Jsf for updates, appends, deletes and scripts, and what comes back.
 */
public class PartialTest {

    private static final String PAGE = "/partial.xhtml";

    /**
     * Both resolved ids get an update with their own markup, one inside the form and one outside
     * it. An id that cannot be found yields an error element instead, whose message names the
     * unresolved id and the component that asked for it.
     */
    @Test
    public void renderIdsAddsResolvedIdsAndFailsOnMissingOne() throws Exception {
        ExampleClient client = page();
        String xml = client.ajax(PAGE, "ids:form:render", "ids:form:render", "");
        assertTrue(xml, xml.contains("<update id=\"ids:form:other\"><![CDATA[<span id=\"ids:form:other\">1</span>"));
        assertTrue(xml, xml.contains("<update id=\"ids:sibling\"><![CDATA[<span id=\"ids:sibling\">1</span>"));
        xml = client.ajax(PAGE, "ids:form:missing", "ids:form:missing", "");
        assertTrue(xml, xml.contains("<error>"));
        assertTrue(xml, xml.contains("Error resolving id 'nosuch' - cannot locate it in the context of the component 'ids:form:missing'"));
    }

    @Test
    public void appendDeleteAndEvaluateAnswerWellFormedXml() throws Exception {
        ExampleClient client = page();
        // The insert element carries the id of the new component and wraps an append whose id is
        // the container it goes into; getTextContent gives the CDATA content as plain text.
        Element insert = (Element) parse(client.ajax(PAGE, "list:append", "list:append", "")).getElementsByTagName("insert").item(0);
        assertEquals("list:item1", insert.getAttribute("id"));
        Element append = (Element) insert.getElementsByTagName("append").item(0);
        assertEquals("list:items", append.getAttribute("id"));
        assertEquals("<span id=\"list:item1\">Item 1</span>", append.getTextContent());

        // the appended component is part of the view on the next postback
        Document delete = parse(client.ajax(PAGE, "list:delete", "list:delete", ""));
        assertEquals("list:item1", ((Element) delete.getElementsByTagName("delete").item(0)).getAttribute("id"));
        Document eval = parse(client.ajax(PAGE, "list:evaluate", "list:evaluate", ""));
        // "]]>" in the script splits its CDATA section, the text stays intact
        assertEquals("var i = [0], a = [1]; if (a[i[0]]>0) document.title = 'evaluated';", eval.getElementsByTagName("eval").item(0).getTextContent());
        // A full postback after the delete no longer renders the item, so the removal holds in the
        // saved view too.
        assertFalse(client.post(PAGE, "list", "list").contains("list:item1"));
    }

    @Test
    public void renderMapRendersRegisteredIdsOfTheExecutedOnes() throws Exception {
        ExampleClient client = page();
        // Before map:register runs, executing map:input leaves map:out out of the response.
        assertFalse(client.ajax(PAGE, "map:send", "map:input", "", "map:input", "a").contains("map:out"));
        client.ajax(PAGE, "map:register", "map:register", "");

        String xml = client.ajax(PAGE, "map:send", "map:input nosuch", "", "map:input", "b");
        assertTrue(xml, xml.contains("<update id=\"map:out\"><![CDATA[<span id=\"map:out\">b</span>"));
        // nosuch is in the list sent with map:input, yet the executed ids shown contain only
        // map:input.
        assertTrue(xml, xml.contains("<span id=\"map:executed\">[map:input] input: true</span>"));
        // map:* covers map:send, the entry of map:input does not
        xml = client.ajax(PAGE, "map:send", "map:send", "");
        assertTrue(xml, xml.contains("<span id=\"map:executed\">[map:send] input: false</span>"));
        assertFalse(xml, xml.contains("map:out"));
        // A full, non-ajax postback reports an empty executed list.
        String page = client.post(PAGE, "map", "map", "map:input", "c", "map:full", "Full request");
        assertTrue(page, page.contains("<span id=\"map:executed\">[] input: false</span>"));
    }

    @Test
    public void resourceAddedByAjaxIsLoadedOnce() throws Exception {
        ExampleClient client = page();
        String xml = client.ajax(PAGE, "resources:add", "resources:add", "");
        // The added script is requested through the resource URL with its library; the stylesheet
        // does not appear in the response.
        assertTrue(xml, xml.contains("/javax.faces.resource/util.js.xhtml?ln=ext-js'"));
        assertFalse(xml, xml.contains("ext.css"));
        xml = client.ajax(PAGE, "resources:add", "resources:add", "");
        // Adding the same resource a second time sends no script to evaluate.
        assertFalse(xml, xml.contains("<eval>"));
    }

    @Test
    public void eventQueuedByPreRenderViewReachesItsListener() throws Exception {
        ExampleClient client = page();
        assertTrue(client.getBody().contains("<span id=\"event:heard\">0</span>"));
        // The first render shows 0, and the count reaches 1 on the following GET.
        assertTrue(client.get(PAGE).contains("<span id=\"event:heard\">1</span>"));
    }

    /**
     * Gives every test a client holding a rendered view of the page with status 200 before any
     * postback.
     */
    private ExampleClient page() throws Exception {
        ExampleClient client = new ExampleClient();
        client.get(PAGE);
        assertEquals(200, client.getStatus());
        return client;
    }

    private Document parse(String xml) throws Exception {
        // Equal first and last positions mean the declaration occurs at most once.
        assertEquals(xml, xml.indexOf("<?xml"), xml.lastIndexOf("<?xml"));
        // The response must update the view state field whose id ends in :0.
        assertTrue(xml, xml.contains("javax.faces.ViewState:0\"><![CDATA["));
        // Parsing throws on malformed XML, which is how the tests check that responses are well
        // formed.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }
}
