package com.talvetec.jsf.api;

import javax.el.ValueExpression;

/**
 * Object whose properties can be bound to the attributes of its tag.
 */
public interface Bindable {

    void setValueExpression(String name, ValueExpression expression);

}
