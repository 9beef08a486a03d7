/*
 * Writes, as text through the response writer, the value that Behaviors.getValueWithBehaviors
 * produces for the onbehavior attribute and the client behaviors attached to the component's
 * single event, "behavior".
 */
package com.talvetec.jsf.component.behavior;

import com.talvetec.jsf.util.Behaviors;
import com.sun.faces.renderkit.Attribute;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.component.behavior.ClientBehaviorHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

@FacesComponent("talvetec.OutputBehavior")
public class OutputBehavior extends UIComponentBase implements ClientBehaviorHolder {
	private static final Collection<String> EVENT_NAMES = Collections.unmodifiableCollection(
		Arrays.asList("behavior"));
	
	/**
	 * Pairs the attribute name onbehavior with the behavior event name it feeds.
	 */
	public static final Attribute BEHAVIOR_ATTRIBUTE = Attribute.attr("onbehavior", "behavior");
	
	@Override
	public Collection<String> getEventNames() {
		return EVENT_NAMES;
	}
	
	@Override
	public String getDefaultEventName() {
		return "behavior";
	}
	
	@Override
	public String getFamily() {
		return "talvetec.OutputBehavior";
	}
	
	@Override
	public void encodeBegin(FacesContext context) throws IOException {
		super.encodeBegin(context);
		// super.encodeBegin runs even when the component is not rendered; only the text output is
		// skipped.
		if (!isRendered()) {
			return;
		}
		ResponseWriter writer = context.getResponseWriter();
		String behavior = Behaviors.getValueWithBehaviors(this, BEHAVIOR_ATTRIBUTE);
		writer.writeText(behavior, "onbehavior");
	}
}
