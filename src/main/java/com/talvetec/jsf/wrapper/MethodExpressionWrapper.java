/*
 * Decorates a MethodExpression by forwarding every call to the expression given at construction,
 * so a subclass can override one method and reach the rest through super. Equality, hashing and
 * the string form also come from the wrapped expression.
 */
package com.talvetec.jsf.wrapper;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.MethodInfo;
import javax.faces.FacesWrapper;

public class MethodExpressionWrapper extends MethodExpression implements FacesWrapper<MethodExpression> {

    private static final long serialVersionUID = 1L;

    private MethodExpression wrapped;

    /**
     * The expression is stored as given; a null argument only fails, with a NullPointerException,
     * on the first forwarded call.
     */
    public MethodExpressionWrapper(MethodExpression wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public MethodExpression getWrapped() {
        return wrapped;
    }

    @Override
    public String getExpressionString() {
        return wrapped.getExpressionString();
    }

    @Override
    public MethodInfo getMethodInfo(ELContext context) {
        return wrapped.getMethodInfo(context);
    }

    @Override
    public Object invoke(ELContext context, Object[] params) {
        return wrapped.invoke(context, params);
    }

    @Override
    public boolean isLiteralText() {
        return wrapped.isLiteralText();
    }

    @Override
    public boolean isParmetersProvided() {
        return wrapped.isParmetersProvided();
    }

    @Override
    public boolean equals(Object obj) {
        // A wrapper argument is unwrapped one level first, so comparing against a wrapper compares
        // the two inner expressions; hashCode below returns the inner hash so it stays consistent
        // with this.
        return wrapped.equals(obj instanceof MethodExpressionWrapper ? ((MethodExpressionWrapper) obj).getWrapped() : obj);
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
