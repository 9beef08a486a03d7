/*
 * Hands every delegate request to the wrapped factory. For component handlers it passes an
 * ExtComponentHandler wrapped around the owner, except for stylesheet and script resource
 * handlers, which pass through unchanged. Validator, converter and behavior delegates are created
 * from their owners exactly as given.
 */
package com.talvetec.jsf.extensions;

import com.sun.faces.facelets.tag.jsf.html.ScriptResourceHandler;
import com.sun.faces.facelets.tag.jsf.html.StylesheetResourceHandler;

import javax.faces.view.facelets.BehaviorHandler;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.ConverterHandler;
import javax.faces.view.facelets.TagHandlerDelegate;
import javax.faces.view.facelets.TagHandlerDelegateFactory;
import javax.faces.view.facelets.ValidatorHandler;

public class ExtTagHandlerFactory extends TagHandlerDelegateFactory {

	private TagHandlerDelegateFactory wrapped;

	public ExtTagHandlerFactory(TagHandlerDelegateFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public TagHandlerDelegateFactory getWrapped() {
		return wrapped;
	}

	@Override
	public TagHandlerDelegate createComponentHandlerDelegate(ComponentHandler owner) {
		// Both handler types are implementation classes from the com.sun.faces package, so this
		// check requires that implementation on the classpath.
		if ((owner instanceof StylesheetResourceHandler) || (owner instanceof ScriptResourceHandler)) {
			// Stylesheet and script resource handlers are not wrapped
			return wrapped.createComponentHandlerDelegate(owner);
		} else {
			// By default wrap the ComponentHandler with ExtComponentHandler
			return wrapped.createComponentHandlerDelegate(new ExtComponentHandler(owner));
		}
	}

	@Override
	public TagHandlerDelegate createValidatorHandlerDelegate(ValidatorHandler owner) {
		// Validators, converters and behaviors get no extension; the owner is forwarded as is.
		return wrapped.createValidatorHandlerDelegate(owner);
	}

	@Override
	public TagHandlerDelegate createConverterHandlerDelegate(ConverterHandler owner) {
		return wrapped.createConverterHandlerDelegate(owner);
	}

	@Override
	public TagHandlerDelegate createBehaviorHandlerDelegate(BehaviorHandler owner) {
		return wrapped.createBehaviorHandlerDelegate(owner);
	}
}
