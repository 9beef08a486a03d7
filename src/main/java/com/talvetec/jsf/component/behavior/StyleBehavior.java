/*
 * Client behavior whose script is a single declaration built from its name and value attributes,
 * or null when rendered evaluates to false.
 */
package com.talvetec.jsf.component.behavior;

import javax.el.ELContext;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.FacesBehavior;
import javax.faces.context.FacesContext;

@FacesBehavior("talvetec.StyleBehavior")
public class StyleBehavior extends ExtBehaviorBase {
	@Override
	public String getScript(ClientBehaviorContext behaviorContext) {
		ELContext elContext = behaviorContext.getFacesContext().getELContext();
		if (!getRendered()) {
			return null;
		}
		// Example: name "color" and value "red" give "color: red " with a trailing space.
		StringBuilder script = new StringBuilder();
		script.append(eval(elContext, "name", null));
		script.append(": ");
		script.append(eval(elContext, "value", null));
		script.append(" ");
		return script.toString();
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
