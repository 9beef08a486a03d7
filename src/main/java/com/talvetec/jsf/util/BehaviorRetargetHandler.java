/*
 * Attached-object handler that adds its stored client behavior to the retarget component, under
 * the given event or, when none was given, under that component's default event.
 */
package com.talvetec.jsf.util;

import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;
import javax.faces.view.BehaviorHolderAttachedObjectHandler;

/**
 * Attaches a client behavior to the component a composite component retargets it to.
 */
public class BehaviorRetargetHandler implements BehaviorHolderAttachedObjectHandler {

    private ClientBehavior behavior;
    /**
     * The for value passed to the constructor, returned unchanged by getFor.
     */
    private String _for;
    private String event;

    public BehaviorRetargetHandler(ClientBehavior behavior, String _for, String event) {
        this.behavior = behavior;
        this._for = _for;
        this.event = event;
    }

    @Override
    public String getEventName() {
        return event;
    }

    @Override
    public String getFor() {
        return _for;
    }

    @Override
    public void applyAttachedObject(FacesContext context, UIComponent parent) {
        // parent must be a ClientBehaviorHolder, otherwise the cast throws ClassCastException.
        ClientBehaviorHolder holder = (ClientBehaviorHolder) parent;
        // A null event falls back to the holder's default event; e.g. on a holder whose default is
        // "action", the behavior is added under "action".
        String eventName = event == null ? holder.getDefaultEventName() : event;
        holder.addClientBehavior(eventName, behavior);
    }
}
