/*
 * Converts between text and Integer. Null or empty text becomes null, text that does not parse
 * fails with a message keyed navigation.notNumber that carries the value, and getAsString reverses
 * the conversion.
 */
package example.navigation;

import com.talvetec.jsf.error.ConverterResourceException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

/**
 * Whole numbers; other texts fail with the bundle's message navigation.notNumber.
 */
@FacesConverter("navigationConverter")
public class NavigationConverter implements Converter {

	@Override
	public Object getAsObject(FacesContext context, UIComponent component, String value) {
		// An empty field converts to null instead of raising a conversion error.
		if ((value == null) || value.isEmpty()) {
			return null;
		}
		try {
			// Integer.valueOf accepts an optional sign; 12a or an out-of-range 3000000000 throws
			// NumberFormatException.
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			throw new ConverterResourceException(e, "navigation.notNumber", value);
		}
	}

	@Override
	public String getAsString(FacesContext context, UIComponent component, Object value) {
		// Null renders as an empty string.
		return value == null ? "" : value.toString();
	}
}
