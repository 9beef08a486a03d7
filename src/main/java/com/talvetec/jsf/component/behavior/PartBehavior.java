/*
 * Client behavior whose script is its evaluated value attribute, withheld when rendered evaluates
 * to false. It also exposes an optional delimiter through both a plain getter and the
 * ClientBehaviorContext overload.
 */
package com.talvetec.jsf.component.behavior;

import javax.el.ELContext;
import javax.faces.component.behavior.ClientBehaviorContext;
import javax.faces.component.behavior.FacesBehavior;
import javax.faces.context.FacesContext;

@FacesBehavior("talvetec.PartBehavior")
public class PartBehavior extends ExtBehaviorBase {
	public static final String DEFAULT_DELIMTER = " ";
	
	@Override
	public String getScript(ClientBehaviorContext behaviorContext) {
		ELContext elContext = behaviorContext.getFacesContext().getELContext();
		if (!getRendered()) {
			return null;
		}
		// Returns the value unchanged, or null when none is set.
		return (String) eval(elContext, "value", null);
	}
	
	/**
	 * @return the delimiter
	 */
	public String getDelimiter() {
		return (String) eval(FacesContext.getCurrentInstance().getELContext(), "delimiter",
			null);
	}
	
	/**
	 * @param delimiter
	 *            the delimiter to set
	 */
	public void setDelimiter(String delimiter) {
		put("delimiter", delimiter);
	}
	
	/**
	 * Defaults to TRUE, so the script is withheld only when rendered is explicitly false. Reads
	 * the current FacesContext, so it needs an active request.
	 */
	public Boolean getRendered() {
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
	
	@Override
	public String getDelimiter(ClientBehaviorContext behaviorContext) {
		// Same lookup as getDelimiter() but through the EL context of the given behavior context;
		// returns null when unset.
		return (String) eval(behaviorContext.getFacesContext().getELContext(), "delimiter", null);
	}
}
