/*
 * A JavaBeans feature descriptor that names one attribute and carries the UIComponent it belongs
 * to, both set at construction.
 */
package com.talvetec.jsf.tag;

import java.beans.FeatureDescriptor;

import javax.faces.component.UIComponent;

public class AttributeDescriptor extends FeatureDescriptor {

    private UIComponent component;

    public AttributeDescriptor(UIComponent component, String name) {
        this.component = component;
        setName(name);
    }

    public UIComponent getComponent() {
        return component;
    }

}
