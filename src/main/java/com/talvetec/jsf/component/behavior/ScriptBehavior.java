/*
 * Client behavior that returns its script attribute, evaluated through EL, as the client script,
 * or null when rendered evaluates to false.
 */
package com.talvetec.jsf.component.behavior;

import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.FacesBehavior;
import javax.faces.context.FacesContext;

@FacesBehavior("talvetec.ScriptBehavior")
public class ScriptBehavior extends ExtBehaviorBase {
	@Override
	public String getScript(ClientBehaviorContext behaviorContext) {
		if (!getRendered()) {
			return null;
		}
		return (String) eval(behaviorContext.getFacesContext().getELContext(),
			"script", null);
	}
	
	public Boolean getRendered() {
		// rendered defaults to TRUE when unset.
		return (Boolean) eval(FacesContext.getCurrentInstance().getELContext(), "rendered",
			Boolean.TRUE);
	}
	
	/**
	 * @param rendered
	 *            the rendered to set
	 */
	public void setRendered(Boolean rendered) {
		put("rendered", rendered);
	}
}
