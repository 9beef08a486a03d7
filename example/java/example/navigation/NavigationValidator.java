/*
 * Rejects values whose text is shorter than 3 characters, with the message keyed
 * navigation.tooShort and the minimum 3 as its argument.
 */
package example.navigation;

import com.talvetec.jsf.error.ValidatorResourceException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.validator.FacesValidator;
import javax.faces.validator.Validator;

/**
 * Texts shorter than 3 characters fail with the bundle's message navigation.tooShort.
 */
@FacesValidator("navigationValidator")
public class NavigationValidator implements Validator {

	@Override
	public void validate(FacesContext context, UIComponent component, Object value) {
		// Null is skipped; the length of toString decides, so ab fails and abc passes.
		if ((value != null) && (value.toString().length() < 3)) {
			throw new ValidatorResourceException("navigation.tooShort", 3);
		}
	}
}
