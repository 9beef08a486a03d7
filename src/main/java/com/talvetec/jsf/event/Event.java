package com.talvetec.jsf.event;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.event.PhaseId;

/**
 * Broadcasts the events queued on the view root where the lifecycle does not (view build, render response).
 */
public class Event {

    public static Event instance() {
        FacesContext context = FacesContext.getCurrentInstance();
        if (context == null || context.getViewRoot() == null) {
            return null;
        }

        Event event = (Event) context.getAttributes().get(Event.class.getName());
        if (event == null) {
            event = new Event();
            context.getAttributes().put(Event.class.getName(), event);
        }
        return event;
    }

    /**
     * Broadcast the events queued for the current phase (and for any phase).
     */
    public void processEvents() {
        FacesContext context = FacesContext.getCurrentInstance();
        UIViewRoot viewRoot = context.getViewRoot();
        // An event whose broadcast threw stays queued: not again while its exception waits for the handler
        if (context.getExceptionHandler().getUnhandledExceptionQueuedEvents().iterator().hasNext()) {
            return;
        }
        PhaseId phaseId = context.getCurrentPhaseId();
        viewRoot.broadcastEvents(context, phaseId == null ? PhaseId.ANY_PHASE : phaseId);
    }
}
