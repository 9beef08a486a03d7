package com.talvetec.jsf.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;

/**
 * Event of a child of a loop component, with the iteration it was queued in.
 */
public class ForEvent extends ExtEvent {

    private static final long serialVersionUID = 1L;

    private int index;
    private Object object;

    public ForEvent(FacesEvent event, UIComponent component, int index, Object object) {
        super(event, component);
        this.index = index;
        this.object = object;
    }

    public int getIndex() {
        return index;
    }

    public Object getObject() {
        return object;
    }
}
