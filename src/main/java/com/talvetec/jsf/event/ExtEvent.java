package com.talvetec.jsf.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;
import javax.faces.event.PhaseId;

/**
 * Event wrapping the event of a child component, broadcast by the wrapping component.
 */
public class ExtEvent extends FacesEvent {

    private static final long serialVersionUID = 1L;

    private FacesEvent wrapped;

    public ExtEvent(FacesEvent wrapped, UIComponent component) {
        super(component);
        this.wrapped = wrapped;
    }

    public FacesEvent getWrapped() {
        return wrapped;
    }

    @Override
    public PhaseId getPhaseId() {
        return wrapped.getPhaseId();
    }

    @Override
    public void setPhaseId(PhaseId phaseId) {
        wrapped.setPhaseId(phaseId);
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
        // no listeners, the wrapping component broadcasts the wrapped event
    }
}
