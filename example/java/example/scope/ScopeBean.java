/*
 * Request-scoped bean whose actions add scopes to, mark them in, and remove them from the
 * session's Scopes list. Each scope is a map built by the scope helper with an id, a view id, a
 * load flag and a title. It also converts a parameter reference through the injected
 * ConversionService, and reports the static counters of ScopeItem, ScopeView and ScopeRequest.
 */
package example.scope;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.Scopes;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.ManagedProperty;
import javax.faces.bean.RequestScoped;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

import org.springframework.core.convert.ConversionService;

/**
 * Actions of scope.xhtml: loads, reloads and unloads scopes, converts a parameter reference.
 */
@ManagedBean
@RequestScoped
public class ScopeBean {

    /**
     * JSF injects it through setConversionService.
     */
    @ManagedProperty("#{conversionService}")
    private ConversionService conversionService;

    private String converted;

    public void load(String id) {
        // Adds a scope only when none has this id, so repeated loads keep one entry.
        if (Scopes.instance().get(id) == null) {
            Scopes.instance().getList().add(scope(id, "/scope-item.xhtml"));
        }
    }

    public void reload(String id) {
        // The id must name a loaded scope: for an unknown id, get returns null and put throws
        // NullPointerException.
        Scopes.instance().get(id).put("scope.load", "reload");
    }

    public void unload(String id) {
        // An unknown id changes nothing.
        Scopes.instance().unload(id);
    }

    /**
     * Unlike load, bind adds without checking the id, so a second entry with the same id can
     * follow; get then finds the first one.
     */
    public void bind(String id) {
        Scopes.Scope scope = scope(id, "/scope-item.xhtml");
        scope.put("scope.bind", Boolean.TRUE);
        Scopes.instance().getList().add(scope);
    }

    public void loadMissing() {
        Scopes.instance().getList().add(scope("scopeMissing", "/scope-missing.xhtml"));
    }

    private static Scopes.Scope scope(String id, String viewId) {
        Scopes.Scope scope = new Scopes.Scope();
        scope.put("id", id);
        scope.put("scope.viewId", viewId);
        // For id a, the map holds id=a, scope.viewId, scope.load=TRUE and scopeTitle=Scope a.
        scope.put("scope.load", Boolean.TRUE);
        // autowired by name into the scope's beans (ScopeAutowireCandidateResolver)
        scope.put("scopeTitle", "Scope " + id);
        return scope;
    }

    public String endSession() {
        // Invalidating the session discards the session's Scopes bean and its list, and the
        // redirect starts a new request.
        FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
        return "/scope.xhtml?faces-redirect=true";
    }

    /** Converts the reference of the parameter "count" into the value it refers to. */
    public void convert(ActionEvent event) {
        // With true, the map holds references; the conversion turns the count reference into the
        // Integer it refers to.
        Object reference = Jsf.getParameterMap(event.getComponent(), true).get("count");
        converted = reference + " = " + conversionService.convert(reference, Integer.class);
    }

    public String getConverted() {
        return converted;
    }

    public void setConversionService(ConversionService conversionService) {
        this.conversionService = conversionService;
    }

    /**
     * These counters are static, so they count across all sessions of the application.
     */
    public int getItemsDestroyed() {
        return ScopeItem.DESTROYED.get();
    }

    public int getViewsDestroyed() {
        return ScopeView.DESTROYED.get();
    }

    public int getRequestsReleased() {
        return ScopeRequest.RELEASED.get();
    }

    public boolean isReleasedInFaces() {
        return ScopeRequest.releasedInFaces;
    }
}
