/*
 * Creates no component. On the first build of its parent only, it passes the id
 * talvetec.ScriptBehavior to TagContext.applyEvent.
 */
package com.talvetec.jsf.component.behavior;

import com.talvetec.jsf.component.ComponentHandlerBase;
import com.talvetec.jsf.tag.TagContext;

import javax.faces.view.facelets.ComponentConfig;

public class ScriptHandler extends ComponentHandlerBase {
	public ScriptHandler(ComponentConfig config) {
		super(config);
	}
	
	@Override
	public void apply(TagContext context) {
		context.applyEvent("talvetec.ScriptBehavior");
	}
}
