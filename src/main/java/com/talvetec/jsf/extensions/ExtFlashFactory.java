/*
 * Returns the wrapped factory's Flash when Jsf.isServlet30() is true, and otherwise one built by
 * ExtFlash from the current external context.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.Jsf;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.Flash;
import javax.faces.context.FlashFactory;

public class ExtFlashFactory extends FlashFactory {

	private FlashFactory wrapped;

	public ExtFlashFactory(FlashFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public FlashFactory getWrapped() {
		return wrapped;
	}

	@Override
	public Flash getFlash(boolean create) {
		// Read before the branch, so a current FacesContext is required on both paths.
		ExternalContext context = FacesContext.getCurrentInstance().getExternalContext();
		if (Jsf.isServlet30()) {
			return wrapped.getFlash(create);
		} else {
			return ExtFlash.getFlash(context, create);
		}
	}
}
