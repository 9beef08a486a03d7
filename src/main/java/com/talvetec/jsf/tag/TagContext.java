/*
 * Bundles the facelet context, the tag, and the component and parent a tag handler works with. On
 * top of them it offers shortcuts: attribute lookup as AttributeContext, exception building
 * against the tag, behavior creation and attachment, and action listener attachment. Each
 * AttributeContext it creates calls back into it for the facelet context, tag, parent and behavior
 * creation. tagException only builds the exception; getAttributeRequired and the apply methods are
 * the ones that throw.
 */
package com.talvetec.jsf.tag;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.api.Bindable;
import com.talvetec.jsf.util.ActionRetargetHandler;
import com.sun.faces.facelets.tag.jsf.CompositeComponentTagHandler;

import javax.faces.application.Application;
import javax.faces.component.ActionSource;
import javax.faces.component.UIComponent;
import javax.faces.component.behavior.ClientBehavior;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionListener;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.FaceletException;
import javax.faces.view.facelets.Tag;
import javax.faces.view.facelets.TagException;

/**
 * Wrapper class which simplifies tag handling.
 */
public class TagContext {

    private FaceletContext faceletContext;
    private UIComponent component;
    private UIComponent parent;
    private Tag tag;

    public TagContext(FaceletContext faceletContext, UIComponent component, UIComponent parent, Tag tag) {
        this.faceletContext = faceletContext;
        this.component = component;
        this.parent = parent;
        this.tag = tag;
    }

    public FaceletContext getFaceletContext() {
        return faceletContext;
    }

    public UIComponent getParent() {
        return parent;
    }

    public UIComponent getComponent() {
        return component;
    }

    /**
     * Prefers the component and falls back to the parent when no component is set; findComponent
     * and isRendered resolve relative to this.
     */
    public UIComponent getContext() {
        return component == null ? parent : component;
    }

    public Tag getTag() {
        return tag;
    }

    public FaceletException tagException(String msg) {
        return tagException(msg, null);
    }

    public FaceletException tagException(String msg, Throwable cause) {
        return new TagException(tag, msg, cause);
    }

    public FacesContext getFacesContext() {
        return faceletContext.getFacesContext();
    }

    /**
     * getAttribute always returns an AttributeContext, even for an absent attribute, holding a
     * null attribute; this method turns that case into a TagException.
     */
    public <T> AttributeContext<T> getAttributeRequired(String name, Class<T> type) {
        AttributeContext<T> attribute = getAttribute(name, type);
        if (attribute.getAttribute() == null) {
            throw tagException("Attribute '" + name + "' is required");
        }
        return attribute;
    }

    public <T> AttributeContext<T> getAttribute(String attributeName) {
        return getAttribute(attributeName, null);
    }

    public <T> AttributeContext<T> getAttribute(String attributeName, Class<T> type) {
        return new AttributeContext<T>(this, tag.getAttributes().get(attributeName), type);
    }

    public Application getApplication() {
        return getFacesContext().getApplication();
    }

    /**
     * The optional "event" attribute picks the event name; when it is absent, the target's default
     * event is used.
     */
    public ClientBehavior applyEvent(String behaviorId) {
        AttributeContext<String> event = getAttribute("event", String.class);
        return event.applyEvent(behaviorId);
    }

    public ClientBehavior createBehavior(String behaviorId) {
    	return (ClientBehavior) getApplication().createBehavior(behaviorId);
    }

    public AttributeContext<UIComponent> getFor() {
        return getAttribute("for", UIComponent.class);
    }

    public UIComponent findComponent(String expr) {
        return getContext().findComponent(expr);
    }

    public boolean isNew() {
        // Checks whether the parent, not the component, is new, using ComponentHandler.isNew.
        return ComponentHandler.isNew(parent);
    }

    public boolean isRendered() {
        return getContext().isRendered();
    }

    /**
     * The component itself must be the ActionListener; it is then attached to the parent.
     */
    public void applyAction() {
        if (!(component instanceof ActionListener)) {
            throw tagException("ActionListener must be applied to ActionSource, but component with id '"
                    + component.getClientId(getFacesContext()) + "' is not of type ActionListener but '"
                    + component.getClass().getName() + "'");
        }
        applyAction((ActionListener)component);
    }

    /**
     * Adds the listener directly to an ActionSource parent. For a composite component, an
     * ActionRetargetHandler is queued on its attached object handlers. Any other parent causes a
     * TagException.
     */
    public void applyAction(ActionListener listener) {

        if (parent instanceof ActionSource) {
            ((ActionSource)parent).addActionListener(listener);
        }
        else if (UIComponent.isCompositeComponent(parent)) {
            CompositeComponentTagHandler.getAttachedObjectHandlers(parent).add(
                    new ActionRetargetHandler(listener));
        }
        else {
            throw tagException("ActionListener must be applied to ActionSource, but component with id '"
                    + parent.getClientId(getFacesContext()) + "' is not of type ActionSource but '"
                    + parent.getClass().getName() + "'");
        }
    }

    public void bind(Bindable bindable) {
        Jsf.bind(faceletContext, tag, bindable);
    }

    @Override
    public String toString() {
        return tag.toString();
    }

}
