/*
 * Decorates a ResponseStateManager by forwarding each overridden call to the instance given at
 * construction. The base class supplies its own implementations for these methods, so each one is
 * overridden here to make sure the wrapped manager's behavior runs instead of those defaults. A
 * subclass can override a single method and reach the rest through super.
 */
package com.talvetec.jsf.wrapper;

import java.io.IOException;

import javax.faces.FacesWrapper;
import javax.faces.application.StateManager;
import javax.faces.context.FacesContext;
import javax.faces.render.ResponseStateManager;

public class ResponseStateManagerWrapper extends ResponseStateManager implements FacesWrapper<ResponseStateManager> {

    private ResponseStateManager wrapped;

    /**
     * Stored without a null check; a null argument surfaces as a NullPointerException on the first
     * forwarded call.
     */
    public ResponseStateManagerWrapper(ResponseStateManager wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public ResponseStateManager getWrapped() {
        return wrapped;
    }

    @Override
    public void writeState(FacesContext context, Object state) throws IOException {
        wrapped.writeState(context, state);
    }

    /**
     * This overload is forwarded separately from the Object overload above, so whichever variant
     * the caller picks reaches the same variant on the wrapped manager.
     */
    @Override
    public void writeState(FacesContext context, StateManager.SerializedView state) throws IOException {
        wrapped.writeState(context, state);
    }

    @Override
    public Object getState(FacesContext context, String viewId) {
        return wrapped.getState(context, viewId);
    }

    @Override
    public Object getTreeStructureToRestore(FacesContext context, String viewId) {
        return wrapped.getTreeStructureToRestore(context, viewId);
    }

    @Override
    public Object getComponentStateToRestore(FacesContext context) {
        return wrapped.getComponentStateToRestore(context);
    }

    @Override
    public boolean isPostback(FacesContext context) {
        return wrapped.isPostback(context);
    }

    @Override
    public boolean isStateless(FacesContext context, String viewId) {
        return wrapped.isStateless(context, viewId);
    }

    @Override
    public String getViewState(FacesContext context, Object state) {
        return wrapped.getViewState(context, state);
    }

    /**
     * Forwarded like the rest, so the token comes from the wrapped manager rather than from the
     * base class.
     */
    @Override
    public String getCryptographicallyStrongTokenFromSession(FacesContext context) {
        return wrapped.getCryptographicallyStrongTokenFromSession(context);
    }

}
