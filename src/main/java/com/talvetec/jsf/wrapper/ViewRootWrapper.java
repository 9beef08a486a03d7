/*
 * Stands in for a UIViewRoot while handing calls to another root passed in at construction, so the
 * view's tree, ids, listeners, view map and saved state live in the wrapped root rather than in
 * this object. Each method overridden here forwards unchanged, except that setId, setRendererType
 * and createUniqueId tolerate the wrapped field being unset. A UIViewRoot method not overridden
 * here runs on this object's own inherited state instead. Subclasses can override single methods
 * and call super to keep the delegation.
 */
package com.talvetec.jsf.wrapper;

import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.FacesWrapper;
import javax.faces.component.ContextCallback;
import javax.faces.component.TransientStateHelper;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.context.FacesContext;
import javax.faces.el.ValueBinding;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.ComponentSystemEvent;
import javax.faces.event.ComponentSystemEventListener;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;
import javax.faces.event.SystemEvent;
import javax.faces.event.SystemEventListener;

/**
 * Extending UIViewRoot lets the wrapper go wherever the framework expects a view root, while
 * FacesWrapper gives access to the delegate through getWrapped.
 */
public class ViewRootWrapper extends UIViewRoot implements FacesWrapper<UIViewRoot> {

    /**
     * The root that receives each forwarded call; it is assigned only in the constructor and has
     * no setter.
     */
    private UIViewRoot wrapped;

    /**
     * The implicit super() call runs UIViewRoot's constructor before the field is assigned, so any
     * overridden method that constructor calls sees wrapped as null. The null checks in setId,
     * setRendererType and createUniqueId cover that window. Other methods dereference wrapped
     * directly, so passing null here makes them throw NullPointerException.
     */
    public ViewRootWrapper(UIViewRoot wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public UIViewRoot getWrapped() {
        return wrapped;
    }

    @Override
    public Map<String, Object> getAttributes() {
        // Returns the wrapped root's map, so attributes written through it are stored on the
        // wrapped root and not on this wrapper's inherited state.
        return wrapped.getAttributes();
    }

    @Override
    public Map<String, Object> getPassThroughAttributes(boolean create) {
        return wrapped.getPassThroughAttributes(create);
    }

    @Override
    public boolean isInView() {
        return wrapped.isInView();
    }

    @Override
    public void setInView(boolean isInView) {
        wrapped.setInView(isInView);
    }

    @Override
    public String getFamily() {
        return wrapped.getFamily();
    }

    @Override
    @Deprecated
    public ValueBinding getValueBinding(String name) {
        return wrapped.getValueBinding(name);
    }

    @Override
    public String getRenderKitId() {
        return wrapped.getRenderKitId();
    }

    @Override
    public void setRenderKitId(String renderKitId) {
        wrapped.setRenderKitId(renderKitId);
    }

    @Override
    @Deprecated
    public void setValueBinding(String name, ValueBinding binding) {
        wrapped.setValueBinding(name, binding);
    }

    @Override
    public String getViewId() {
        return wrapped.getViewId();
    }

    @Override
    public void setViewId(String viewId) {
        wrapped.setViewId(viewId);
    }

    @Override
    public MethodExpression getBeforePhaseListener() {
        return wrapped.getBeforePhaseListener();
    }

    @Override
    public String getClientId(FacesContext context) {
        return wrapped.getClientId(context);
    }

    @Override
    public void setBeforePhaseListener(MethodExpression newBeforePhase) {
        // The expression is stored on the wrapped root and invoked by its phase handling, not by
        // this wrapper.
        wrapped.setBeforePhaseListener(newBeforePhase);
    }

    @Override
    public MethodExpression getAfterPhaseListener() {
        return wrapped.getAfterPhaseListener();
    }

    @Override
    public void setAfterPhaseListener(MethodExpression newAfterPhase) {
        wrapped.setAfterPhaseListener(newAfterPhase);
    }

    @Override
    public String getId() {
        return wrapped.getId();
    }

    @Override
    public void setId(String id) {
        // While wrapped is still null the id is dropped, since super.setId is not called either.
        if (wrapped != null) wrapped.setId(id);
    }

    @Override
    public void removePhaseListener(PhaseListener toRemove) {
        wrapped.removePhaseListener(toRemove);
    }

    @Override
    public void addPhaseListener(PhaseListener newPhaseListener) {
        // Listeners are registered on the wrapped root, so getPhaseListeners below reads them back
        // from there.
        wrapped.addPhaseListener(newPhaseListener);
    }

    @Override
    public UIComponent getParent() {
        return wrapped.getParent();
    }

    @Override
    public void setParent(UIComponent parent) {
        // Sets the parent of the wrapped root. This wrapper's inherited parent is left untouched,
        // and getParent above reads the value back from the wrapped root.
        wrapped.setParent(parent);
    }

    @Override
    public List<PhaseListener> getPhaseListeners() {
        return wrapped.getPhaseListeners();
    }

    @Override
    public void addComponentResource(FacesContext context, UIComponent componentResource) {
        wrapped.addComponentResource(context, componentResource);
    }

    @Override
    public boolean isRendered() {
        return wrapped.isRendered();
    }

    @Override
    public void setRendered(boolean rendered) {
        wrapped.setRendered(rendered);
    }

    @Override
    public String getRendererType() {
        return wrapped.getRendererType();
    }

    @Override
    public void setRendererType(String rendererType) {
        // Same guard as setId: with wrapped unset, the renderer type is discarded instead of
        // throwing.
        if (wrapped != null) wrapped.setRendererType(rendererType);
    }

    @Override
    public void addComponentResource(FacesContext context, UIComponent componentResource, String target) {
        wrapped.addComponentResource(context, componentResource, target);
    }

    @Override
    public List<UIComponent> getChildren() {
        // The child list of the wrapped root, so adding or removing entries through it changes the
        // wrapped tree directly.
        return wrapped.getChildren();
    }

    @Override
    public int getChildCount() {
        return wrapped.getChildCount();
    }

    @Override
    public ValueExpression getValueExpression(String name) {
        return wrapped.getValueExpression(name);
    }

    @Override
    public void setValueExpression(String name, ValueExpression binding) {
        wrapped.setValueExpression(name, binding);
    }

    @Override
    public List<UIComponent> getComponentResources(FacesContext context, String target) {
        return wrapped.getComponentResources(context, target);
    }

    @Override
    public UIComponent findComponent(String expr) {
        // Search expressions are resolved against the wrapped root's tree, starting from the
        // wrapped root.
        return wrapped.findComponent(expr);
    }

    @Override
    public void removeComponentResource(FacesContext context, UIComponent componentResource) {
        wrapped.removeComponentResource(context, componentResource);
    }

    @Override
    public void removeComponentResource(FacesContext context, UIComponent componentResource, String target) {
        wrapped.removeComponentResource(context, componentResource, target);
    }

    @Override
    public boolean initialStateMarked() {
        return wrapped.initialStateMarked();
    }

    @Override
    public boolean invokeOnComponent(FacesContext context, String clientId, ContextCallback callback) throws FacesException {
        // Both the lookup and the callback run inside the wrapped root's tree, so the component
        // handed to the callback comes from that tree.
        return wrapped.invokeOnComponent(context, clientId, callback);
    }

    @Override
    public Map<String, UIComponent> getFacets() {
        return wrapped.getFacets();
    }

    @Override
    public int getFacetCount() {
        return wrapped.getFacetCount();
    }

    @Override
    public UIComponent getFacet(String name) {
        return wrapped.getFacet(name);
    }

    @Override
    public Iterator<UIComponent> getFacetsAndChildren() {
        return wrapped.getFacetsAndChildren();
    }

    @Override
    public TransientStateHelper getTransientStateHelper(boolean create) {
        return wrapped.getTransientStateHelper(create);
    }

    @Override
    public void queueEvent(FacesEvent event) {
        // Events go onto the wrapped root's queue, and broadcastEvents below drains the same
        // object, so queuing and broadcasting stay paired.
        wrapped.queueEvent(event);
    }

    @Override
    public void restoreTransientState(FacesContext context, Object state) {
        wrapped.restoreTransientState(context, state);
    }

    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        wrapped.broadcast(event);
    }

    @Override
    public void broadcastEvents(FacesContext context, PhaseId phaseId) {
        wrapped.broadcastEvents(context, phaseId);
    }

    @Override
    public Object saveTransientState(FacesContext context) {
        return wrapped.saveTransientState(context);
    }

    @Override
    public void decode(FacesContext context) {
        wrapped.decode(context);
    }

    @Override
    public String getClientId() {
        return wrapped.getClientId();
    }

    @Override
    public String getContainerClientId(FacesContext context) {
        return wrapped.getContainerClientId(context);
    }

    @Override
    public void processRestoreState(FacesContext context, Object state) {
        wrapped.processRestoreState(context, state);
    }

    @Override
    public void subscribeToEvent(Class<? extends SystemEvent> eventClass, ComponentSystemEventListener componentListener) {
        wrapped.subscribeToEvent(eventClass, componentListener);
    }

    @Override
    public void processDecodes(FacesContext context) {
        // Decoding walks the wrapped tree. The wrapped root calls its own decode, so a subclass
        // override of decode on this wrapper is not reached from here.
        wrapped.processDecodes(context);
    }

    @Override
    public void unsubscribeFromEvent(Class<? extends SystemEvent> eventClass, ComponentSystemEventListener componentListener) {
        wrapped.unsubscribeFromEvent(eventClass, componentListener);
    }

    @Override
    public Map<String, String> getResourceBundleMap() {
        return wrapped.getResourceBundleMap();
    }

    @Override
    public void resetValues(FacesContext context, Collection<String> clientIds) {
        wrapped.resetValues(context, clientIds);
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        wrapped.encodeBegin(context);
    }

    @Override
    public List<SystemEventListener> getListenersForEventClass(Class<? extends SystemEvent> eventClass) {
        return wrapped.getListenersForEventClass(eventClass);
    }

    @Override
    public void encodeChildren(FacesContext context) throws IOException {
        wrapped.encodeChildren(context);
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        wrapped.encodeEnd(context);
    }

    @Override
    public boolean getRendersChildren() {
        return wrapped.getRendersChildren();
    }

    @Override
    public Object processSaveState(FacesContext context) {
        // The returned state belongs to the wrapped root and its children. processRestoreState
        // above hands it back to the wrapped root, so a save-and-restore round trip never touches
        // this wrapper's inherited fields.
        return wrapped.processSaveState(context);
    }

    @Override
    public void processValidators(FacesContext context) {
        wrapped.processValidators(context);
    }

    @Override
    public void markInitialState() {
        wrapped.markInitialState();
    }

    @Override
    public void processUpdates(FacesContext context) {
        wrapped.processUpdates(context);
    }

    @Override
    public void clearInitialState() {
        wrapped.clearInitialState();
    }

    @Override
    public void processApplication(FacesContext context) {
        wrapped.processApplication(context);
    }

    @Override
    public String createUniqueId() {
        // Returns null rather than throwing when wrapped is unset, which happens during superclass
        // construction or when null was passed in.
        if (wrapped == null) {
            return null;
        }
        return wrapped.createUniqueId();
    }

    @Override
    public String createUniqueId(FacesContext context, String seed) {
        // This seeded variant has no null guard, so it needs wrapped to be set.
        return wrapped.createUniqueId(context, seed);
    }

    @Override
    public boolean isTransient() {
        return wrapped.isTransient();
    }

    @Override
    public void setTransient(boolean transientFlag) {
        wrapped.setTransient(transientFlag);
    }

    @Override
    public Locale getLocale() {
        return wrapped.getLocale();
    }

    @Override
    public void setLocale(Locale locale) {
        wrapped.setLocale(locale);
    }

    @Override
    public Map<String, Object> getViewMap() {
        // View-scoped values are read from and stored in the wrapped root's map.
        return wrapped.getViewMap();
    }

    @Override
    public Map<String, Object> getViewMap(boolean create) {
        return wrapped.getViewMap(create);
    }

    @Override
    public void subscribeToViewEvent(Class<? extends SystemEvent> systemEvent, SystemEventListener listener) {
        // View-level listeners are stored on the wrapped root, and getViewListenersForEventClass
        // reads them from there too.
        wrapped.subscribeToViewEvent(systemEvent, listener);
    }

    @Override
    public void unsubscribeFromViewEvent(Class<? extends SystemEvent> systemEvent, SystemEventListener listener) {
        wrapped.unsubscribeFromViewEvent(systemEvent, listener);
    }

    @Override
    public void addClientBehavior(String eventName, ClientBehavior behaviorArg) {
        wrapped.addClientBehavior(eventName, behaviorArg);
    }

    @Override
    public List<SystemEventListener> getViewListenersForEventClass(Class<? extends SystemEvent> systemEvent) {
        return wrapped.getViewListenersForEventClass(systemEvent);
    }

    @Override
    public boolean visitTree(VisitContext context, VisitCallback callback) {
        // The traversal runs over the wrapped tree, so the visit callback receives components of
        // that tree, starting at the wrapped root rather than this wrapper.
        return wrapped.visitTree(context, callback);
    }

    @Override
    public void restoreViewScopeState(FacesContext context, Object state) {
        wrapped.restoreViewScopeState(context, state);
    }

    @Override
    public Object saveState(FacesContext context) {
        // Only the wrapped root's state is saved, and restoreState below hands it back to that
        // same object.
        return wrapped.saveState(context);
    }

    @Override
    public Collection<String> getEventNames() {
        return wrapped.getEventNames();
    }

    @Override
    public void restoreState(FacesContext context, Object state) {
        wrapped.restoreState(context, state);
    }

    @Override
    public Map<String, List<ClientBehavior>> getClientBehaviors() {
        return wrapped.getClientBehaviors();
    }

    @Override
    public String getDefaultEventName() {
        return wrapped.getDefaultEventName();
    }

    @Override
    public void encodeAll(FacesContext context) throws IOException {
        // The wrapped root drives the whole render and calls its own encodeBegin, encodeChildren
        // and encodeEnd. Overriding those in a subclass of this wrapper therefore does not change
        // what encodeAll produces.
        wrapped.encodeAll(context);
    }

    @Override
    public UIComponent getNamingContainer() {
        return wrapped.getNamingContainer();
    }

    @Override
    public void processEvent(ComponentSystemEvent event) throws AbortProcessingException {
        // System events addressed to the view root are handled by the wrapped root and its own
        // listeners.
        wrapped.processEvent(event);
    }

}
