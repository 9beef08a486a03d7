/*
 * Spring scope that keeps beans in the JSF view map of the current view root, creating each
 * through the object factory on first lookup. Each destruction callback is wrapped in a
 * ViewMapDestroyListener that is subscribed to the view root's PreDestroyViewMapEvent and also
 * recorded per HTTP session in a weak map. The scope stores itself in the session, so when the
 * session unbinds it, valueUnbound runs the callbacks still recorded for that session. A callback
 * runs at most once, whichever of these paths reaches it first.
 */
package com.talvetec.jsf.spring;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.PreDestroyViewMapEvent;
import javax.faces.event.SystemEvent;
import javax.faces.event.ViewMapListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.springframework.beans.factory.ObjectFactory;
import org.springframework.beans.factory.config.Scope;

/**
 * Scope which binds bean to view maps.
 */
public class ViewScope implements Scope, Serializable, HttpSessionBindingListener {

    private static final long serialVersionUID = 1L;

    /**
     * Session attribute key under which the scope registers itself so the servlet container calls
     * valueUnbound when the session ends or the attribute is removed.
     */
    public static final String DESTRUCTION_CALLBACK_LISTENERS =
            "javax.faces.ViewScope.destructionCallbackListeners";

    /**
     * Transient, so after deserialization it is null and getDestroyListeners rebuilds it empty;
     * weak keys let entries disappear once a session object is collected.
     */
    private transient Map<HttpSession, Set<ViewMapDestroyListener>> destroyListeners;

    /**
     * Callers synchronize on the returned map before reading or changing it.
     */
    public Map<HttpSession, Set<ViewMapDestroyListener>> getDestroyListeners() {
        if (this.destroyListeners == null) {
            this.destroyListeners = new WeakHashMap<HttpSession, Set<ViewMapDestroyListener>>();
        }
        return this.destroyListeners;
    }

    /**
     * @see org.springframework.beans.factory.config.Scope#get(java.lang.String, org.springframework.beans.factory.ObjectFactory)
     */
    @Override
    public Object get(String name, ObjectFactory<?> objectFactory) {
        // Without a view root nothing is created and null is returned.
        if (FacesContext.getCurrentInstance().getViewRoot() != null) {
            Map<String, Object> viewMap = FacesContext.getCurrentInstance().getViewRoot().getViewMap();
            if (viewMap.containsKey(name)) {
                return viewMap.get(name);
            }
            else {
                // Reached only when the name is absent, so a name already mapped to null returns
                // null rather than a new bean.
                Object object = objectFactory.getObject();
                viewMap.put(name, object);
                return object;
            }
        }
        return null;
    }

    /**
     * @see org.springframework.beans.factory.config.Scope#remove(java.lang.String)
     */
    @Override
    public Object remove(String name) {
        if (FacesContext.getCurrentInstance().getViewRoot() != null) {
            return FacesContext.getCurrentInstance().getViewRoot().getViewMap().remove(name);
        }
        return null;
    }

    /**
     * @see org.springframework.beans.factory.config.Scope#registerDestructionCallback(java.lang.String, java.lang.Runnable)
     */
    @Override
    public void registerDestructionCallback(String name, Runnable callback) {
        // Requires a view root; the listener holds it only weakly, so registration does not keep
        // the view alive.
        UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
        ViewMapDestroyListener destroyListener = new ViewMapDestroyListener(viewRoot, callback);
        viewRoot.subscribeToViewEvent(PreDestroyViewMapEvent.class, destroyListener);
        addDestroyListener(destroyListener);

        // Bind this scope to the session, so the listeners are notified when the session ends.
        Map<String, Object> sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        // Stored once per session so this instance gets a single valueUnbound call for that
        // session.
        if (!sessionMap.containsKey(DESTRUCTION_CALLBACK_LISTENERS)) {
            sessionMap.put(DESTRUCTION_CALLBACK_LISTENERS, this);
        }
    }

    /**
     * This implementation will store the listener for the current http session.
     *
     * @param destroyListener the listener
     */
    public void addDestroyListener(ViewMapDestroyListener destroyListener) {
        // Creates the session if needed so the listener always has a key to live under.
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance()
                .getExternalContext().getSession(true);
        Set<ViewMapDestroyListener> sessionListeners;
        // The map lock covers only finding or creating the per-session set; the set has its own
        // lock so one session's pruning does not hold up others.
        synchronized (getDestroyListeners()) {
            sessionListeners = getDestroyListeners().get(session);
            if (sessionListeners == null) {
                sessionListeners = new LinkedHashSet<ViewScope.ViewMapDestroyListener>();
                getDestroyListeners().put(session, sessionListeners);
            }
        }
        // Synchronize on set itself to prevent concurrent access
        synchronized (sessionListeners) {
            // Prunes listeners whose view root was collected; isDestroyed runs their callback as a
            // side effect, so this sweep also destroys beans of views that never fired
            // PreDestroyViewMapEvent.
            Iterator<ViewMapDestroyListener> iter = sessionListeners.iterator();
            while (iter.hasNext()) {
                ViewMapDestroyListener listener = iter.next();
                if (listener.isDestroyed()) {
                    iter.remove();
                }
            }
            // LinkedHashSet keeps registration order and ignores re-adding the same listener
            // instance.
            sessionListeners.add(destroyListener);
        }
    }

    /**
     * @see org.springframework.beans.factory.config.Scope#resolveContextualObject(java.lang.String)
     */
    @Override
    public Object resolveContextualObject(String key) {
        // not supported
        return null;
    }

    /**
     * @see org.springframework.beans.factory.config.Scope#getConversationId()
     */
    @Override
    public String getConversationId() {
        // not supported
        return null;
    }

    @Override
    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * The session's set is removed under the map lock but its callbacks run outside it; listeners
     * whose callback already ran do nothing here.
     */
    @Override
    public void valueUnbound(HttpSessionBindingEvent event) {
        Set<ViewMapDestroyListener> listeners;
        synchronized (getDestroyListeners()) {
            listeners = getDestroyListeners().remove(event.getSession());
        }
        if (listeners != null) {
            for (ViewMapDestroyListener listener : listeners) {
                // notify process event of destroy
                listener.processEvent();
            }
        }
    }

    public void removeDestroyListener(ViewMapDestroyListener listener) {
        // Does not create a session; with none, nothing was stored for it.
        HttpSession session = (HttpSession) FacesContext.getCurrentInstance()
                .getExternalContext().getSession(false);
        if (session == null) {
            return;
        }
        synchronized (getDestroyListeners()) {
            if (getDestroyListeners().containsKey(session)) {
                // Locks the set as addDestroyListener does, so removal cannot collide with the
                // pruning loop.
                synchronized (getDestroyListeners().get(session)) {
                    getDestroyListeners().get(session).remove(listener);
                }
            }
        }
    }

    /**
     * Listener which runs a destruction callback once its view root is destroyed.
     */
    public class ViewMapDestroyListener implements ViewMapListener {

        /**
         * Set to null after running, which makes processEvent one-shot.
         */
        private Runnable callback;
        private WeakReference<UIViewRoot> weakReference;

        public ViewMapDestroyListener(UIViewRoot viewRoot, Runnable callback) {
            this.callback = callback;
            weakReference = new WeakReference<UIViewRoot>(viewRoot);
        }

        /**
         * Test if the attached UIViewRoot has been destroyed, that is garbage collected.
         *
         * @return true if view root is destroyed.
         */
        public boolean isDestroyed() {
            // A null referent means the view root was garbage collected, so no view event will
            // come for it and the callback runs now.
            if (weakReference.get() == null) {
                // run the callback for the collected view root
                processEvent();
                return true;
            }
            return false;
        }

        @Override
        public void processEvent(SystemEvent event) throws AbortProcessingException {
            // After running the callback, the listener is dropped from the session set so it is
            // not kept until the session ends.
            processEvent();

            // unregister listener, as it has been processed
            removeDestroyListener(this);
        }

        /**
         * Runs the callback at most once.
         */
        public synchronized void processEvent() {
            if (callback != null) {
                try {
                    callback.run();
                }
                finally {
                    // Cleared in finally so a callback that throws is not run again.
                    callback = null;
                }
            }
        }

        @Override
        public boolean isListenerForSource(Object source) {
            // Limits events to the view root this listener was created for, compared by identity.
            return source == weakReference.get();
        }

    }

}
