/*
 * Request-scoped bean whose three actions render the view /mail.xhtml in different ways and store
 * the outcome in markup, which getMarkup shows. render runs in the current request, renderInThread
 * runs on a new thread that holds only the servlet context, and renderXml keeps only the text of
 * the rendered DOM. getName, getItems and getNote supply values for the mail itself.
 */
package example.mail;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

import com.talvetec.jsf.Jsf;

/**
 * The values of the mail (mail.xhtml) and the actions of mail-render.xhtml, which render it to a string.
 */
@ManagedBean(name = "mailBean")
@RequestScoped
public class MailBean {

    private String markup;

    public String getName() {
        return "Ann";
    }

    public List<String> getItems() {
        return Arrays.asList("apples", "pears");
    }

    public String getMarkup() {
        return markup;
    }

    public String getNote() {
        return Jsf.toHtml("a < b\nc");
    }

    private ServletContext getServletContext() {
        // In a servlet container, the external context's context object is the ServletContext.
        return (ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext();
    }

    public void render() throws IOException {
        markup = Jsf.renderView(getServletContext(), "/mail.xhtml");
    }

    /** Renders the mail in a thread that holds only the servlet context (and the webapp's class loader). */
    public void renderInThread() throws Exception {
        final ServletContext servletContext = getServletContext();
        // A one-element array lets the anonymous Runnable hand back either the markup or the
        // error, since it can only capture effectively final locals.
        final Object[] result = new Object[1];
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    result[0] = Jsf.renderView(servletContext, "/mail.xhtml");
                } catch (Throwable e) {
                    result[0] = e;
                }
            }
        });
        // The worker gets the caller's context class loader.
        thread.setContextClassLoader(Thread.currentThread().getContextClassLoader());
        thread.start();
        // join waits for the worker to finish, so the value written in result[0] is visible when
        // it is read here.
        thread.join();
        if (result[0] instanceof Throwable) {
            // The worker's failure is rethrown in the caller's thread, wrapped as the cause.
            throw new IllegalStateException((Throwable) result[0]);
        }
        markup = (String) result[0];
    }

    /** The text of the document's paragraph and list items. */
    public void renderXml() {
        Document document = Jsf.renderViewXml(getServletContext(), "/mail.xhtml");
        // Starts with the text of the first p element, then appends each li text after a space.
        StringBuilder text = new StringBuilder(document.getElementsByTagName("p").item(0).getTextContent());
        NodeList items = document.getElementsByTagName("li");
        for (int i = 0; i < items.getLength(); i++) {
            text.append(" ").append(items.item(i).getTextContent());
        }
        markup = text.toString();
    }
}
