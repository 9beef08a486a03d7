/*
 * Renders JSF views to strings outside the normal response, and escapes plain text into HTML. The
 * public render methods end in the private renderView(FacesContext, String): it swaps the external
 * context's response for an in-memory DirectServletResponse, builds the view through the view
 * handler and its view declaration language, gives it a response writer for the requested content
 * type in UTF-8, renders, and puts the original response back. Entry points taking a
 * ServletContext create their own FacesContext through Jsf and release it afterwards;
 * renderViewXml renders as XHTML and parses the result into a DOM Document.
 */
package com.talvetec.jsf.render;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.navigation.Navigation;
import com.talvetec.jsf.util.servlet.DirectServletResponse;

import java.io.IOException;
import java.io.StringReader;

import javax.faces.FacesException;
import javax.faces.FactoryFinder;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitFactory;
import javax.faces.view.ViewDeclarationLanguage;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Rendering of views and texts outside of the request's own view.
 */
public class Renderer {

    private static final String HTML_CONTENT_TYPE = "text/html";

    private static final String XHTML_CONTENT_TYPE = "application/xhtml+xml";

    private static final String ENCODING = "UTF-8";

    /**
     * Translate a text block into HTML: markup is escaped, line breaks become &lt;br/&gt;.
     *
     * @param text text
     * @return html
     */
    public static String toHtml(String text) {
        if (text == null) {
            return null;
        }

        // Initial capacity is the input length; escaping only makes the result longer.
        StringBuilder buffer = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&':
                    buffer.append("&amp;");
                    break;
                case '<':
                    buffer.append("&lt;");
                    break;
                case '>':
                    buffer.append("&gt;");
                    break;
                case '"':
                    buffer.append("&quot;");
                    break;
                case '\r':
                    // A \r\n pair counts as one line break by skipping the \n, so "a\r\nb" gives
                    // "a<br/>b"; a lone \r also gives <br/>.
                    if ((i + 1 < text.length()) && (text.charAt(i + 1) == '\n')) {
                        i++;
                    }
                    buffer.append("<br/>");
                    break;
                case '\n':
                    buffer.append("<br/>");
                    break;
                default:
                    buffer.append(c);
            }
        }
        return buffer.toString();
    }

    /**
     * Renders the view at the given path as HTML in a FacesContext created for it.
     */
    public static String renderView(ServletContext servletContext, String viewPath) throws IOException {
        return renderView(servletContext, viewPath, HTML_CONTENT_TYPE);
    }

    public static String renderView(ServletContext servletContext, HttpServletRequest servletRequest) throws IOException {
        FacesContext facesContext = Jsf.createFacesContext(servletContext, servletRequest);
        try {
            return renderView(facesContext);
        } finally {
            // The created context is released even when rendering throws.
            facesContext.release();
        }
    }

    /**
     * Render the view the context names (its view root's, else its request's) and return the markup.
     *
     * @param facesContext faces context
     * @return markup
     * @throws IOException on render errors
     */
    public static String renderView(FacesContext facesContext) throws IOException {
        // Renders with the given context as it stands; this method does not release it.
        return renderView(facesContext, HTML_CONTENT_TYPE);
    }

    /**
     * Render the view as XHTML and parse it, external DTDs are not loaded.
     *
     * @param servletContext servlet context
     * @param viewPath       view id
     * @return document
     */
    public static Document renderViewXml(ServletContext servletContext, String viewPath) {
        try {
            String markup = renderView(servletContext, viewPath, XHTML_CONTENT_TYPE);

            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Apache parser feature that stops fetching the external DTD named by the XHTML
            // doctype while still parsing the document.
            factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            DocumentBuilder builder = factory.newDocumentBuilder();
            return builder.parse(new InputSource(new StringReader(markup)));
        } catch (IOException | ParserConfigurationException | SAXException e) {
            // Render, parser setup and parse failures all surface as an unchecked FacesException.
            throw new FacesException(e);
        }
    }

    private static String renderView(ServletContext servletContext, String viewPath, String contentType) throws IOException {
        FacesContext facesContext = Jsf.createFacesContext(servletContext, viewPath);
        try {
            return renderView(facesContext, contentType);
        } finally {
            // Makes the caller's context current again
            facesContext.release();
        }
    }

    private static String renderView(FacesContext facesContext, String contentType) throws IOException {
        // Navigation.getViewId reads FacesContext.getCurrentInstance(), so this relies on
        // facesContext being the current instance.
        String viewId = Navigation.getViewId();
        ViewHandler viewHandler = facesContext.getApplication().getViewHandler();

        // The view handler renders to the response's writer: collect it in memory
        ExternalContext externalContext = facesContext.getExternalContext();
        // Keeps the original response so the finally block can put it back.
        Object response = externalContext.getResponse();
        DirectServletResponse directResponse = new DirectServletResponse();
        externalContext.setResponse(directResponse);
        try {
            // A fresh view root replaces the context's current one; buildView then fills its
            // component tree before rendering.
            UIViewRoot viewRoot = viewHandler.createView(facesContext, viewId);
            facesContext.setViewRoot(viewRoot);
            ViewDeclarationLanguage vdl = viewHandler.getViewDeclarationLanguage(facesContext, viewRoot.getViewId());
            vdl.buildView(facesContext, viewRoot);

            RenderKitFactory renderKitFactory = (RenderKitFactory) FactoryFinder.getFactory(FactoryFinder.RENDER_KIT_FACTORY);
            RenderKit renderKit = renderKitFactory.getRenderKit(facesContext, viewRoot.getRenderKitId());
            // The writer targets directResponse, so the markup is collected in memory instead of
            // being sent to the client.
            facesContext.setResponseWriter(renderKit.createResponseWriter(directResponse.getWriter(), contentType, ENCODING));

            viewHandler.renderView(facesContext, viewRoot);
            // Read after renderView returns, so the string holds the whole rendered view.
            return directResponse.getContent();
        } finally {
            // Restoring the response keeps later output of this context going to the real
            // response, also after a render failure.
            externalContext.setResponse(response);
        }
    }

}
