/*
 * Pairs a base object with a property so an EL resolver can later read, write, type-check or test
 * writability of that one slot. Each operation hands the stored pair and the caller's context to
 * the context's resolver.
 */
package com.talvetec.jsf.el;

import java.io.Serializable;

import javax.el.ELContext;

/**
 * Container for (base, property) values of expression.
 */
public class ValueReference implements Serializable {

    private final static long serialVersionUID = 1L;

    private Object base;
    private Object property;

    public ValueReference(Object base, Object property)
    {
        this.base = base;
        this.property = property;
    }

    public Object getBase()
    {
        return base;
    }

    /**
     * Throws NullPointerException when the base is null.
     */
    public Class<?> getBaseClass()
    {
        return base.getClass();
    }

    public Object getProperty()
    {
        return property;
    }

    public Object getValue(ELContext context)
    {
        return context.getELResolver().getValue(context, base, property);
    }

    public Class<?> getType(ELContext context)
    {
        return context.getELResolver().getType(context, base, property);
    }

    public void setValue(ELContext context, Object value)
    {
        context.getELResolver().setValue(context, base, property, value);
    }

    public boolean isReadOnly(ELContext context)
    {
        return context.getELResolver().isReadOnly(context, base, property);
    }

    @Override
    public String toString()
    {
        // For a base of class a.Bean and property name, this yields a.Bean.name; like getBaseClass
        // it fails on a null base.
        return getBaseClass().getName() + "." + getProperty();
    }
}
