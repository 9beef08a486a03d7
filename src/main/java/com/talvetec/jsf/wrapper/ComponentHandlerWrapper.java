/*
 * Forwards each Facelets component-handler callback to a handler passed in at construction, so a
 * subclass can change single steps while the wrapped handler keeps building the component tree.
 * Each method overridden here delegates unchanged, and getWrapped exposes the delegate as
 * FacesWrapper requires.
 */
package com.talvetec.jsf.wrapper;

import java.io.IOException;

import javax.el.ELException;
import javax.faces.FacesException;
import javax.faces.FacesWrapper;
import javax.faces.component.UIComponent;
import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;
import javax.faces.view.facelets.Tag;
import javax.faces.view.facelets.TagAttribute;

public class ComponentHandlerWrapper extends ComponentHandler implements FacesWrapper<ComponentHandler> {

    protected ComponentHandler wrapped;

    /**
     * wrapped.getComponentConfig() is read before the field is assigned, so a null argument throws
     * right here. The superclass is built from the same tag configuration as the handler it wraps.
     */
    public ComponentHandlerWrapper(ComponentHandler wrapped) {
        super(wrapped.getComponentConfig());
        this.wrapped = wrapped;
    }

    @Override
    public ComponentHandler getWrapped() {
        return wrapped;
    }

    @Override
    public boolean isDisabled(FaceletContext ctx) {
        return wrapped.isDisabled(ctx);
    }

    @Override
    public TagAttribute getBinding() {
        return wrapped.getBinding();
    }

    @Override
    public Tag getTag() {
        return wrapped.getTag();
    }

    @Override
    public String getTagId() {
        return wrapped.getTagId();
    }

    @Override
    public TagAttribute getTagAttribute(String localName) {
        return wrapped.getTagAttribute(localName);
    }

    @Override
    public void setAttributes(FaceletContext ctx, Object instance) {
        wrapped.setAttributes(ctx, instance);
    }

    @Override
    public void apply(FaceletContext ctx, UIComponent parent) throws IOException {
        // The wrapped handler runs the whole create, populate and attach sequence and calls its
        // own onComponentCreated and onComponentPopulated. Overriding those in a subclass of this
        // wrapper therefore has no effect on apply unless apply is overridden as well.
        wrapped.apply(ctx, parent);
    }

    @Override
    public void applyNextHandler(FaceletContext ctx, UIComponent component) throws IOException, FacesException, ELException {
        wrapped.applyNextHandler(ctx, component);
    }

    @Override
    public ComponentConfig getComponentConfig() {
        return wrapped.getComponentConfig();
    }

    @Override
    public void onComponentCreated(FaceletContext ctx, UIComponent component, UIComponent parent) {
        wrapped.onComponentCreated(ctx, component, parent);
    }

    @Override
    public void onComponentPopulated(FaceletContext ctx, UIComponent component, UIComponent parent) {
        wrapped.onComponentPopulated(ctx, component, parent);
    }

}
