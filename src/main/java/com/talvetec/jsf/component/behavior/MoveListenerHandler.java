/*
 * Makes the tag's "listener" attribute become a method expression taking one MoveEvent, with no
 * return type given in the rule, instead of a plain property value.
 */
package com.talvetec.jsf.component.behavior;

import com.talvetec.jsf.event.MoveEvent;
import com.sun.faces.facelets.tag.MethodRule;

import javax.faces.view.facelets.ComponentConfig;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.MetaRuleset;

/**
 * Hands the listener attribute of its tag to MoveListener as a method expression.
 */
public class MoveListenerHandler extends ComponentHandler {
	public MoveListenerHandler(ComponentConfig config) {
		super(config);
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	protected MetaRuleset createMetaRuleset(Class type) {
		return super.createMetaRuleset(type).addRule(
			new MethodRule("listener", null, new Class[] { MoveEvent.class }));
	}
}
