/*
 * During partial requests only, takes a script from the script attribute, or else from the
 * rendered output of the children, and passes it to Jsf.evaluate. During full requests nothing is
 * written.
 */
package com.talvetec.jsf.component.behavior;

import com.talvetec.jsf.Jsf;
import com.sun.faces.renderkit.Attribute;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;

@FacesComponent("talvetec.Script")
public class ScriptComponent extends UIComponentBase {
	private static final Collection<String> EVENT_NAMES = Collections.unmodifiableCollection(
		Arrays.asList("script"));
	
	/**
	 * Used only for its name, which serves both as the state key of the script property and as the
	 * default event name.
	 */
	public static final Attribute SCRIPT_ATTRIBUTE = Attribute.attr("script", "script");
	
	@Override
	public String getFamily() {
		return "talvetec.Script";
	}
	
	@Override
	public Collection<String> getEventNames() {
		return EVENT_NAMES;
	}
	
	@Override
	public String getDefaultEventName() {
		return SCRIPT_ATTRIBUTE.getName();
	}
	
	public String getScript() {
		return (String) getStateHelper().eval(SCRIPT_ATTRIBUTE.getName());
	}
	
	public void setScript(String script) {
		getStateHelper().put(SCRIPT_ATTRIBUTE.getName(), script);
	}
	
	/**
	 * Returning true makes the framework call encodeChildren below instead of encoding each child
	 * itself.
	 */
	@Override
	public boolean getRendersChildren() {
		return true;
	}
	
	@Override
	public void encodeChildren(final FacesContext context) throws IOException {
		PartialViewContext pvc = context.getPartialViewContext();
		if (!pvc.isPartialRequest()) {
			// scripts are only evaluated during partial requests
			return;
		}
		String script = getScript();
		// A non-empty script attribute wins and the children are never encoded; null or "" falls
		// back to them.
		if (script == null || "".equals(script)) {
			ResponseWriter orig = context.getResponseWriter();
			// render the children into a string and use it as script
			StringWriter stringWriter = new StringWriter();
			// The clone writes into the StringWriter, so the children's output is captured rather
			// than sent in the response.
			final ResponseWriter writer = orig.cloneWithWriter(stringWriter);
			// the text of the children is the script itself: written as it is, not escaped as markup
			context.setResponseWriter(new ResponseWriterWrapper() {
				@Override
				public ResponseWriter getWrapped() {
					return writer;
				}
				
				@Override
				public void writeText(Object text, String componentPropertyName) throws IOException {
					// Other writer calls still reach the wrapped clone, so any markup the children
					// write also ends up in the script string.
					write(text.toString());
				}
			});
			try {
				super.encodeChildren(context);
			} finally {
				// Restores the original writer even when a child throws, so later components write
				// to the response again.
				context.setResponseWriter(orig);
			}
			script = stringWriter.toString();
		}
		Jsf.evaluate(script);
	}
}
