/*
 * Keeps a per-request stack of components as a chain of tags stored in the FacesContext attributes
 * under this class's name. push links a new tag to the current top; pop restores the parent, or
 * removes the attribute when the chain is empty. getComposite walks up to the nearest composite
 * component.
 */
package com.talvetec.jsf.extensions;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;

public class ExtTag {

	private ExtTag parent;
	private UIComponent component;

	private ExtTag(
			ExtTag parent,
			UIComponent component) {
		this.parent = parent;
		this.component = component;
	}

	public static ExtTag instance() {
		// Returns null when nothing has been pushed in this request.
		return (ExtTag) FacesContext.getCurrentInstance().getAttributes().get(ExtTag.class.getName());
	}

	public static void push(UIComponent component) {
		ExtTag parent = instance();
		ExtTag tag = new ExtTag(parent, component);
		FacesContext.getCurrentInstance().getAttributes().put(ExtTag.class.getName(), tag);
	}

	public static void pop() {
		// Must follow a matching push; with nothing pushed, instance() is null.
		ExtTag tag = instance();
		ExtTag parent = tag.getParent();
		if (parent == null) {
			FacesContext.getCurrentInstance().getAttributes().remove(ExtTag.class.getName());
		} else {
			FacesContext.getCurrentInstance().getAttributes().put(ExtTag.class.getName(), parent);
		}
	}

	public ExtTag getParent() {
		return parent;
	}

	public UIComponent getComponent() {
		return component;
	}

	public ExtTag getComposite() {
		// Starts at this tag itself, so a composite component on top returns its own tag.
		ExtTag tag = this;
		while (tag != null) {
			if (UIComponent.isCompositeComponent(tag.getComponent())) {
				return tag;
			}
			tag = tag.getParent();
		}
		return null;
	}

	public void pushToEL(FacesContext context) {
		component.pushComponentToEL(context, component);
	}

	public void popFromEL(FacesContext context) {
		component.popComponentFromEL(context);
	}

	@Override
	public String toString() {
		return component.getClientId();
	}
}
