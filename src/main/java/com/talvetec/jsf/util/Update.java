/*
 * Per-request helper for ajax responses, kept as a FacesContext attribute by instance().
 * processResources, run after the view is rendered, stores in the view map the ids of all
 * component resources the page has. On a later ajax request, processEvents renders the client ids
 * registered in Jsf's render maps for each executed id, then emits a script for each named
 * component resource whose id is not in that stored set, so the browser loads the stylesheet or
 * script it lacks. Without an earlier processResources call for the view, the resource step is
 * skipped.
 */
package com.talvetec.jsf.util;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.view.ResourceTarget;
import com.talvetec.jsf.view.ResourceType;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;

/**
 * Ajax updates: renders the client ids registered for the executed ids (Jsf.addToRenderMap) and loads the
 * component resources the page does not have yet.
 */
public class Update {

    /**
     * View-map key for the set of resource ids the page already has, prefixed with the class name
     * to keep it apart from other keys.
     */
    private static final String RESOURCES = Update.class.getName() + ".resources";

    public static Update instance() {
        FacesContext context = FacesContext.getCurrentInstance();
        // Stored in the context attributes, so one instance serves the whole request and the next
        // request starts with a new one.
        Update update = (Update) context.getAttributes().get(Update.class.getName());
        if (update == null) {
            update = new Update();
            context.getAttributes().put(Update.class.getName(), update);
        }
        return update;
    }

    /**
     * In an ajax request, render the registered client ids and load the new component resources.
     */
    public void processEvents() {
        FacesContext context = FacesContext.getCurrentInstance();
        // Only ajax requests take part; other requests return at once.
        if (!context.getPartialViewContext().isAjaxRequest()) {
            return;
        }

        Map<String, Set<String>> renderMap = Jsf.getRenderMap(context);
        Map<String, Set<String>> wildcardRenderMap = Jsf.getWildcardRenderMap(context);
        char separator = UINamingContainer.getSeparatorChar(context);
        // Each executed id renders its own registered ids plus those of every wildcard key it lies
        // under.
        for (String executeId : Jsf.getExecuteIds()) {
            if (renderMap.containsKey(executeId)) {
                renderClientIds(renderMap.get(executeId));
            }
            for (Map.Entry<String, Set<String>> entry : wildcardRenderMap.entrySet()) {
                // A wildcard key matches ids nested below it: with separator ':' the key "form"
                // matches "form:name" but not "form" or "formX".
                if (executeId.startsWith(entry.getKey() + separator)) {
                    renderClientIds(entry.getValue());
                }
            }
        }

        @SuppressWarnings("unchecked") Set<String> loaded =
            (Set<String>) context.getViewRoot().getViewMap().get(RESOURCES);
        // No stored set means processResources has not run for this view, so no resources are
        // loaded.
        if (loaded == null) {
            return;
        }
        for (ResourceTarget target : ResourceTarget.values()) {
            for (UIComponent resource : context.getViewRoot().getComponentResources(context, target.getTarget())) {
                String name = (String) resource.getAttributes().get(Jsf.NAME_ATTRIBUTE);
                // Resources without a name attribute are skipped, since the URL is built from that
                // name.
                if (name != null && !loaded.contains(Jsf.getResourceId(resource))) {
                    String library = (String) resource.getAttributes().get(Jsf.LIBRARY_ATTRIBUTE);
                    Jsf.evaluate(getLoadScript(resource, Jsf.getResourceURL(context, name, library)));
                }
            }
        }
    }

    /**
     * After the view is rendered, remember the component resources the page has.
     */
    public void processResources() {
        FacesContext context = FacesContext.getCurrentInstance();
        UIViewRoot viewRoot = context.getViewRoot();
        // A new set replaces the previous one, so it holds exactly the resources present at this
        // call.
        Set<String> loaded = new HashSet<String>();
        for (ResourceTarget target : ResourceTarget.values()) {
            for (UIComponent resource : viewRoot.getComponentResources(context, target.getTarget())) {
                loaded.add(Jsf.getResourceId(resource));
            }
        }
        viewRoot.getViewMap().put(RESOURCES, loaded);
    }

    private void renderClientIds(Set<String> clientIds) {
        for (String clientId : clientIds) {
            Jsf.renderClientId(clientId);
        }
    }

    private String getLoadScript(UIComponent resource, String url) {
        // Stylesheet renderer types get a link element; every other resource is loaded through a
        // script element, both appended to head.
        if (ResourceType.STYLESHEET.getRendererId().equals(resource.getRendererType())) {
            return "(function() { var link = document.createElement('link'); link.rel = 'stylesheet';"
                + " link.href = '" + url + "'; document.getElementsByTagName('head')[0].appendChild(link); })();";
        }
        return "(function() { var script = document.createElement('script');"
            + " script.src = '" + url + "'; document.getElementsByTagName('head')[0].appendChild(script); })();";
    }
}
