/*
 * Request-scoped bean with form fields text, language and name, and the Locales bean injected
 * through setLocales. changeLocale uses the submitted language to set the session locale and
 * redirects to the render page. getViewParameters reports the parameters that ExtViewHandler kept
 * for the view.
 */
package example.render;

import com.talvetec.jsf.util.Locales;
import com.talvetec.jsf.view.ExtViewHandler;

import java.util.Locale;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;

@ManagedBean(name = "renderBean")
@RequestScoped
public class RenderBean {

    /**
     * JSF injects the locales bean through setLocales, so that setter must stay public.
     */
    @ManagedProperty("#{locales}")
    private Locales locales;

    private String text;
    private String language;
    private String name;

    public void setLocales(Locales locales) {
        this.locales = locales;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /** The query parameters of the first GET of the view, as ExtViewHandler kept them. */
    public String getViewParameters() {
        return ExtViewHandler.getViewParameters(FacesContext.getCurrentInstance().getViewRoot());
    }

    /** Sets the locale of the session: the views that follow use it. */
    public String changeLocale() {
        // The language field is taken as the language part of the locale, such as de.
        locales.setLocale(new Locale(language));
        // faces-redirect=true makes the browser send a new GET, which renders with the new locale.
        return "/render.xhtml?faces-redirect=true";
    }
}
