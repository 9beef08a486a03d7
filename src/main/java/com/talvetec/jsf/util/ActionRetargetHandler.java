/*
 * Attached-object handler that adds its stored ActionListener to the component a composite
 * component retargets it to.
 */
package com.talvetec.jsf.util;

import javax.faces.component.ActionSource;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionListener;
import javax.faces.view.ActionSource2AttachedObjectHandler;

/**
 * Adds an action listener to the action source a composite component retargets it to.
 */
public class ActionRetargetHandler implements ActionSource2AttachedObjectHandler {

    private ActionListener listener;

    public ActionRetargetHandler(ActionListener listener) {
        this.listener = listener;
    }

    @Override
    public String getFor() {
        return null;
    }

    /**
     * parent must be an ActionSource; any other component makes this cast throw
     * ClassCastException.
     */
    @Override
    public void applyAttachedObject(FacesContext context, UIComponent parent) {
        ((ActionSource) parent).addActionListener(listener);
    }
}
