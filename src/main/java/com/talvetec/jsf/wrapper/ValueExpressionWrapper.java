/*
 * Decorates a ValueExpression by forwarding reads, writes, type queries and value references to
 * the expression given at construction, so a subclass can change one step and delegate the others
 * through super. Equality, hashing and the string form also come from the wrapped expression.
 */
package com.talvetec.jsf.wrapper;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.el.ValueReference;
import javax.faces.FacesWrapper;

public class ValueExpressionWrapper extends ValueExpression implements FacesWrapper<ValueExpression> {

    private static final long serialVersionUID = 1L;

    private ValueExpression wrapped;

    /**
     * Stored as given; a null argument fails with a NullPointerException only when a method is
     * first called.
     */
    public ValueExpressionWrapper(ValueExpression wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public ValueExpression getWrapped() {
        return wrapped;
    }

    @Override
    public String getExpressionString() {
        return wrapped.getExpressionString();
    }

    @Override
    public Object getValue(ELContext context) {
        return wrapped.getValue(context);
    }

    @Override
    public boolean isLiteralText() {
        return wrapped.isLiteralText();
    }

    /**
     * Writes go straight through; whether they are allowed, as isReadOnly reports, is decided by
     * the wrapped expression alone.
     */
    @Override
    public void setValue(ELContext context, Object value) {
        wrapped.setValue(context, value);
    }

    @Override
    public boolean isReadOnly(ELContext context) {
        return wrapped.isReadOnly(context);
    }

    @Override
    public Class<?> getType(ELContext context) {
        return wrapped.getType(context);
    }

    @Override
    public Class<?> getExpectedType() {
        return wrapped.getExpectedType();
    }

    @Override
    public ValueReference getValueReference(ELContext context) {
        return wrapped.getValueReference(context);
    }

    @Override
    public boolean equals(Object obj) {
        // A ValueExpressionWrapper argument is unwrapped one level before comparing, so two
        // wrappers around equal expressions compare equal, and hashCode returns the inner hash to
        // stay consistent with that.
        return wrapped.equals(obj instanceof ValueExpressionWrapper ? ((ValueExpressionWrapper) obj).getWrapped() : obj);
    }

    @Override
    public int hashCode() {
        return wrapped.hashCode();
    }

    @Override
    public String toString() {
        return wrapped.toString();
    }

}
