/*
 * Carries an element's left, top, width, height and z-index as int fields, all 0 until the setters
 * run. The event is never given to FacesListeners, so whoever handles it calls the listener method
 * itself, such as the one MoveListenerHandler binds with a MoveEvent parameter.
 */
package com.talvetec.jsf.event;

import javax.faces.component.UIComponent;
import javax.faces.event.FacesEvent;
import javax.faces.event.FacesListener;

/**
 * Event of an element moved or resized on the page.
 */
public class MoveEvent extends FacesEvent {

    private static final long serialVersionUID = 1L;

    private int left;
    private int top;
    private int width;
    private int height;
    private int zIndex;

    public MoveEvent(UIComponent component) {
        super(component);
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getZIndex() {
        return zIndex;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    @Override
    public boolean isAppropriateListener(FacesListener listener) {
        // False for every listener, so listeners registered on the component never receive this
        // event.
        return false;
    }

    @Override
    public void processListener(FacesListener listener) {
        // no listeners, the component invokes its listener method
    }
}
