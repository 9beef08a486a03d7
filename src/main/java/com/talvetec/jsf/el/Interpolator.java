package com.talvetec.jsf.el;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.util.java.ClassUtils;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.el.ELContext;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.el.VariableMapper;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;

import org.apache.log4j.Logger;

/**
 * Interpolator utility to dynamically use EL expressions and JSF form data.
 */
public class Interpolator {

  private static Logger log = Logger.getLogger(Interpolator.class);

  /**
   * Reluctant match, so "#{a} and #{b}" yields two expressions rather than one span from the first
   * "#{" to the last "}".
   */
  public static final Pattern PATTERN_EXPRESSION = Pattern.compile("\\#\\{.*?\\}");

  /**
   * Interpolates any EL expression in the text.
   * 
   * @param text text with embedded EL expressions
   * @return Text with evaluated EL expressions to their textual form.
   */
  public static String interpolate(String text) {
    return interpolate(FacesContext.getCurrentInstance().getELContext(), text);
  }

  /**
   * Interpolates any EL expression in the text.
   * 
   * @param elContext context to evaluate embedded EL expressions
   * @param text text with embedded EL expressions
   * @return Text with evaluated EL expressions to their textual form.
   */
  public static String interpolate(ELContext elContext, String text) {
    StringBuilder buffer = new StringBuilder();
    Matcher matcher = PATTERN_EXPRESSION.matcher(text);
    int index = 0;
    while (matcher.find()) {
      if (index > matcher.start()) {
        index = matcher.start();
      }
      // Copy the literal text between the previous match and this one.
      buffer.append(text.substring(index, matcher.start()));
      String expression = matcher.group();
      try {
        Object value = evaluate(elContext, expression, Object.class);
        // A null result is appended as the text "null".
        buffer.append(value);
      } catch(Exception exception) {
        // evaluation error, appending original expression
        log.error("Error evaluating expression '" + expression + "'", exception);
        // On failure the expression stays in the output verbatim, so one bad expression does not
        // drop the rest of the text.
        buffer.append(expression);
      }
      index = matcher.end();
    }
    // Trailing text; for "Hi #{user.name}!" this appends "!", and text without expressions comes
    // back unchanged.
    buffer.append(text.substring(index));
    return buffer.toString();
  }

  /**
   * Parses and evaluates a full EL expression string such as "#{bean.value}" in the given context.
   */
  @SuppressWarnings("unchecked")
  public static <T> T evaluate(ELContext elContext, String expression, Class<T> type) {
    // Built against the supplied context, so its function and variable mappers resolve names in
    // the expression.
    ValueExpression valueExpression = create(elContext, expression, type);
    return (T) valueExpression.getValue(elContext);
  }

  /**
   * Creates ValueExpression instance in the context of current expression evaluation. Requires for
   * generic types.
   * 
   * @param elContext context of current expression evaluation
   * @param expression expression to create ValueExpression
   * @param type expected ValueExpression value type
   * @return expression
   */
  public static ValueExpression create(ELContext elContext, String expression, Class<?> type) {
    FacesContext context = FacesContext.getCurrentInstance();
    return context.getApplication().getExpressionFactory()
        .createValueExpression(elContext, expression, type);
  }

  public static <T> T evaluate(String attribute, Class<T> type) {
    return evaluate(attribute, type, null);
  }

  /**
   * Evaluates specified attribute of the current component. Returns supplied default value if the
   * attribute has no value expression.
   * 
   * @param attribute component attribute
   * @param type specified type supertype or NULL type
   * @param defaultValue a default value or NULL
   * @return component attribute value of specified type
   */
  public static <T> T evaluate(String attribute, Class<T> type, T defaultValue) {
    FacesContext context = FacesContext.getCurrentInstance();
    // Reads the component JSF has made current, so call this only while a component is being
    // processed.
    UIComponent component = UIComponent.getCurrentComponent(context);
    return evaluate(context.getELContext(), component, attribute, type, defaultValue);
  }

  public static <T> T evaluate(ELContext elContext, UIComponent component, String attribute,
      Class<T> type) {
    return evaluate(elContext, component, attribute, type, null);
  }

  /**
   * Evaluates specified component attribute. Returns supplied default value if the attribute has
   * no value expression.
   * 
   * @param elContext context to evaluate the attribute expression
   * @param component a component instance to evaluate attribute expression
   * @param attribute component attribute
   * @param type specified type supertype or NULL type
   * @param defaultValue a default value or NULL
   * @return component attribute value of specified type
   */
  public static <T> T evaluate(ELContext elContext, UIComponent component, String attribute,
      Class<T> type, T defaultValue) {
    ValueExpression expression = component.getValueExpression(attribute);
    // The default applies only when no expression is bound; an expression that evaluates to null
    // still returns null.
    if (expression == null) {
      return defaultValue;
    }
    Object value = expression.getValue(elContext);
    // Coerced with the EL rules, e.g. the string "5" becomes Integer 5 when type is Integer.
    return coerce(value, type);
  }

  /**
   * Creates MethodExpression instance. Requires for generic types and methods with parameters.
   * 
   * @param expression expression to create MethodExpression
   * @param returnType expected MethodExpression return type
   * @param paramTypes list of parameter types
   * @return MethodExpression
   */
  public static MethodExpression createMethodExpression(String expression, Class<?> returnType,
      Class<?>... paramTypes) {
    FacesContext context = FacesContext.getCurrentInstance();
    return context.getApplication().getExpressionFactory()
        .createMethodExpression(context.getELContext(), expression, returnType, paramTypes);
  }

  /**
   * Creates ValueExpression instance. Requires for generic types.
   * 
   * @param expression expression to create ValueExpression
   * @param type expected ValueExpression value type
   * @return expression
   */
  public static ValueExpression createValueExpression(String expression, Class<?> type) {
    FacesContext context = FacesContext.getCurrentInstance();
    return context.getApplication().getExpressionFactory()
        .createValueExpression(context.getELContext(), expression, type);
  }

  /**
   * Creates ValueExpression literal.
   * 
   * @param instance a literal object
   * @return ValueExpression literal
   */
  public static ValueExpression createLiteral(Object instance) {
    // A null literal is typed as Object since there is no class to take it from.
    return createLiteral(instance, instance == null ? Object.class : instance.getClass());
  }

  /**
   * Creates ValueExpression literal.
   * 
   * @param instance a literal object
   * @param type supertype of a literal object
   * @return ValueExpression literal
   */
  public static ValueExpression createLiteral(Object instance, Class<?> type) {
    FacesContext context = FacesContext.getCurrentInstance();
    return context.getApplication().getExpressionFactory()
        .createValueExpression(instance, type);
  }

  public static <Type> Type coerce(Object object, Class<Type> type) {
    // Null stays null; EL coercion alone would turn it into "" for String or 0 for numbers.
    if (object == null) {
      return null;
    }
    @SuppressWarnings("unchecked")
    Type result = (Type) FacesContext.getCurrentInstance().getApplication().getExpressionFactory()
        .coerceToType(object, type);
    return result;
  }

  /**
   * Changes EL-variable within the current EL call context bound to the current view.
   * 
   * @param name name of EL-variable
   * @param value value to set
   * @return previous assigned value expression
   */
  public static ValueExpression setVariable(String name, Object value) {
    FacesContext context = FacesContext.getCurrentInstance();
    VariableMapper variableMapper = context.getELContext().getVariableMapper();
    ValueExpression literal = createLiteral(value);
    // Returns the previous mapping, possibly null; pass it to restoreVariable afterwards,
    // typically in a finally block, to undo the change.
    return variableMapper.setVariable(name, literal);
  }

  /**
   * Restores previously assigned value to the EL-variable within the current EL call context.
   * 
   * @param name name of EL-variable
   * @param valueExpression value expression to set
   */
  public static void restoreVariable(String name, ValueExpression valueExpression) {
    restoreVariable(FacesContext.getCurrentInstance(), name, valueExpression);
  }

  /**
   * Restores previously assigned value to the EL-variable within the current EL call context.
   * 
   * @param context current faces context
   * @param name name of EL-variable
   * @param valueExpression value expression to set
   */
  public static void restoreVariable(FacesContext context, String name,
      ValueExpression valueExpression) {
    VariableMapper variableMapper = context.getELContext().getVariableMapper();
    variableMapper.setVariable(name, valueExpression);
  }

  /**
   * Returns value of bean property specified by EL-expression.
   * 
   * @param expression EL-expression
   * @param type expression type
   * @return value
   */
  @SuppressWarnings("unchecked")
  public static <Type> Type get(String expression, Class<Type> type) {
    ValueExpression valueExpression = createValueExpression(expression, type);
    return (Type) valueExpression.getValue(FacesContext.getCurrentInstance().getELContext());
  }

  /**
   * Assigns a value to bean property specified by EL-expression.
   * 
   * @param expression EL-expression
   * @param type expression type
   * @param value value to set
   */
  public static <Type> void set(String expression, Class<Type> type, Type value) {
    ValueExpression valueExpression = createValueExpression(expression, type);
    valueExpression.setValue(FacesContext.getCurrentInstance().getELContext(), value);
  }

  /**
   * Returns result of calling bean method specified by EL-expression.
   * 
   * @param expression EL-expression
   * @param returnType method result type
   * @param params method parameters
   * @return result
   */
  public static <Type> Type action(String expression, Class<Type> returnType, Object... params) {
    MethodExpression methodExpression = createMethodExpression(expression, returnType,
        ClassUtils.getTypes(params));
    @SuppressWarnings("unchecked")
    Type result = (Type) methodExpression.invoke(FacesContext.getCurrentInstance().getELContext(),
        params);
    return result;
  }

  /**
   * Creates MethodExpression from EL-method Java interface.
   */
  public static MethodExpression createMethodExpression(Method method) {
    String beanName = Jsf.getBeanName(method.getDeclaringClass());
    // For a bean named "orderBean" and a method save this yields "#{orderBean.save}"; return and
    // parameter types come from the reflected method.
    String expression = "#{" + beanName + "." + method.getName() + "}";

    return createMethodExpression(expression, method.getReturnType(),
        method.getParameterTypes());
  }

  /**
   * Converts a type of EL expression value to a String.
   */
  public static String convert(Object value) {
    if (value == null) {
      return null;
    }
    @SuppressWarnings("rawtypes")
    Converter converter = converterFor(value.getClass());
    if (converter == null) {
      // Without a converter registered for the type, falls back to EL coercion to String.
      return coerce(value, String.class);
    }
    FacesContext context = FacesContext.getCurrentInstance();
    // No specific component is at hand, so the view root stands in for the converter.
    return converter.getAsString(context, context.getViewRoot(), value);
  }

  /**
   * Returns JSF converter for class.
   */
  public static Converter converterFor(Class<?> type) {
    if (type == null) {
      return null;
    }
    // Looks up a converter registered by type; null when none is registered for this class.
    return FacesContext.getCurrentInstance().getApplication().createConverter(type);
  }
}
