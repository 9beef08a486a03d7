/*
 * JSF converter between enum constants and their names. The enum class comes from the type of the
 * component's "value" expression, so one converter serves any enum-typed property.
 */
package com.talvetec.jsf.converter;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.ConverterException;
import javax.faces.convert.FacesConverter;

@FacesConverter("talvetec.EnumConverter")
public class EnumConverter<Type extends Enum<Type>> implements Converter {

  @SuppressWarnings("unchecked")
  @Override
  public Type getAsObject(FacesContext context, UIComponent component, String value)
      throws ConverterException {
    // An empty submission maps to null rather than failing the lookup.
    if ((value == null) || ("".equals(value))) {
      return null;
    }
    ValueExpression expression = component.getValueExpression("value");
    Class<Type> type = (Class<Type>) expression.getType(context.getELContext());
    try {
      return Enum.valueOf(type, value);
    } catch (IllegalArgumentException exception) {
      // An unknown or wrongly cased name becomes a ConverterException.
      throw new ConverterException(exception);
    }
  }

  @Override
  public String getAsString(FacesContext context, UIComponent component, Object value)
      throws ConverterException {
    return value == null ? null : value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
  }

}
