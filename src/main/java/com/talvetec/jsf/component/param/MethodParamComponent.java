package com.talvetec.jsf.component.param;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletContext;

/**
 * Parameter whose value is the reference of a method expression: its evaluated base and the method name.
 */
@FacesComponent("talvetec.MethodParam")
public class MethodParamComponent extends UIParameter {

    public MethodExpression getMethodExpression() {
        return (MethodExpression) getStateHelper().get("methodExpression");
    }

    public void setMethodExpression(MethodExpression methodExpression) {
        getStateHelper().put("methodExpression", methodExpression);
    }

    /**
     * The tag's <code>method</code> attribute comes as a ValueExpression; it is kept as a MethodExpression.
     */
    @Override
    public void setValueExpression(String name, ValueExpression binding) {
        if ("method".equals(name) && binding != null) {
            FacesContext context = getFacesContext();
            ELContext elContext = (ELContext) context.getAttributes().get(FaceletContext.FACELET_CONTEXT_KEY);
            if (elContext == null) {
                elContext = context.getELContext();
            }
            setMethodExpression(context.getApplication().getExpressionFactory().createMethodExpression(
                    elContext, binding.getExpressionString(), Object.class, new Class<?>[0]));
        } else {
            super.setValueExpression(name, binding);
        }
    }
}
