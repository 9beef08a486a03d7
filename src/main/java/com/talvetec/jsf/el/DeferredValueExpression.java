package com.talvetec.jsf.el;

import java.util.Map;
import java.util.UUID;

import javax.el.ELContext;
import javax.el.ValueExpression;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.FaceletContext;

/**
 * ValueExpression holding a value that changes while the expression is in use, e.g. the variable
 * of a loop. The value is kept in the current request, so the expression may be shared by the
 * handlers and views of all requests.
 */
public class DeferredValueExpression extends ValueExpression {

  private static final long serialVersionUID = 1L;

  private final String var;
  private final String key;

  private DeferredValueExpression(String var) {
    this.var = var;
    this.key = DeferredValueExpression.class.getName() + ":" + var + ":" + UUID.randomUUID();
  }

  /**
   * Maps the variable to a new expression in the VariableMapper of the facelet context.
   * 
   * @param ctx facelet context
   * @param var variable name
   * @param value initial value
   * @return expression
   */
  public static DeferredValueExpression push(FaceletContext ctx, String var, Object value) {
    DeferredValueExpression expression = new DeferredValueExpression(var);
    expression.setValue(value);
    ctx.getVariableMapper().setVariable(var, expression);
    return expression;
  }

  public void setValue(Object value) {
    Map<Object, Object> attributes = FacesContext.getCurrentInstance().getAttributes();
    if (value == null) {
      attributes.remove(key);
    } else {
      attributes.put(key, value);
    }
  }

  @Override
  public Object getValue(ELContext context) {
    return FacesContext.getCurrentInstance().getAttributes().get(key);
  }

  @Override
  public void setValue(ELContext context, Object value) {
    setValue(value);
  }

  @Override
  public boolean isReadOnly(ELContext context) {
    return false;
  }

  @Override
  public Class<?> getType(ELContext context) {
    Object value = getValue(context);
    return value == null ? Object.class : value.getClass();
  }

  @Override
  public Class<?> getExpectedType() {
    return Object.class;
  }

  @Override
  public String getExpressionString() {
    return "#{" + var + "}";
  }

  @Override
  public boolean isLiteralText() {
    return false;
  }

  @Override
  public boolean equals(Object obj) {
    return (obj instanceof DeferredValueExpression) && key.equals(((DeferredValueExpression) obj).key);
  }

  @Override
  public int hashCode() {
    return key.hashCode();
  }
}
