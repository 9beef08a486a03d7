/*
 * Session bean holding the list of scopes loaded in the session, each an id-keyed map with its own
 * destruction callbacks. The scope current in a request lives in a FacesContext attribute: push
 * sets it and returns the previous one, pop restores that value, and cleanup removes it. unload
 * drops a scope from the list and runs its callbacks. Scopes can be nested by pairing each push
 * with a pop in reverse order.
 */
package com.talvetec.jsf;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;
import javax.faces.context.FacesContext;

/**
 * The scopes loaded in the session
 */
@ManagedBean
@SessionScoped
public class Scopes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Attribute of the FacesContext holding the current scope of the request
     */
    private static final String SCOPE_ATTRIBUTE = Scopes.class.getName() + ".scope";

    /**
     * Kept in insertion order; lookups return the first scope with a matching id.
     */
    private List<Scope> list = new ArrayList<Scope>();

    public static Scopes instance() {
        // Looks the session's instance up through Jsf.getBean.
        return Jsf.getBean(Scopes.class);
    }

    public List<Scope> getList() {
        return list;
    }

    public Scope get(String id) {
        for (Scope scope : list) {
            // A null id throws NullPointerException, and an id stored as a non-equal type never
            // matches.
            if (id.equals(scope.get("id"))) {
                return scope;
            }
        }
        return null;
    }

    public void unload(String id) {
        Iterator<Scope> iterator = list.iterator();
        while (iterator.hasNext()) {
            Scope scope = iterator.next();
            if (id.equals(scope.get("id"))) {
                // Only the first match is removed, and it is removed before its callbacks run. The
                // callbacks therefore no longer find it in the list.
                iterator.remove();
                for (Runnable callback : scope.destructionCallbacks) {
                    callback.run();
                }
                return;
            }
        }
    }

    /**
     * The current scope of this request
     *
     * @return scope or null
     */
    public Scope getScope() {
        FacesContext context = FacesContext.getCurrentInstance();
        // Outside a JSF request there is no context, so no scope is current.
        if (context == null) {
            return null;
        }
        return (Scope) context.getAttributes().get(SCOPE_ATTRIBUTE);
    }

    /**
     * Forget the current scope
     */
    public void cleanup() {
        // Needs a current FacesContext, unlike getScope.
        FacesContext.getCurrentInstance().getAttributes().remove(SCOPE_ATTRIBUTE);
    }

    public static class Scope extends HashMap<String, Object> {

        private static final long serialVersionUID = 1L;

        /**
         * Only unload runs these, once, when the scope is unloaded.
         */
        private List<Runnable> destructionCallbacks = new ArrayList<Runnable>();

        /**
         * Make this the current scope
         *
         * @return the previous current scope
         */
        public Object push() {
            Map<Object, Object> attributes = FacesContext.getCurrentInstance().getAttributes();
            // Map.put returns the replaced value, or null when no scope was current.
            return attributes.put(SCOPE_ATTRIBUTE, this);
        }

        /**
         * Restore the previous current scope
         *
         * @param previous the value returned by {@link #push()}
         */
        public void pop(Object previous) {
            Map<Object, Object> attributes = FacesContext.getCurrentInstance().getAttributes();
            // A null previous means no scope was current, so the attribute is removed rather than
            // set to null. For example, push A returns null, push B returns A, pop(A) restores A,
            // and pop(null) clears it.
            if (previous == null) {
                attributes.remove(SCOPE_ATTRIBUTE);
            } else {
                attributes.put(SCOPE_ATTRIBUTE, previous);
            }
        }

        public void registerDestructionCallback(Runnable callback) {
            destructionCallbacks.add(callback);
        }
    }
}
