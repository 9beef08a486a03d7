/*
 * Renders an inline script that registers a mouse listener on a target element. On each call, the
 * script gathers the element's position and size from client-side expressions and sends them in an
 * Ajax request whose source is this component's client id. On that request, decode turns the
 * parameters into a MoveEvent queued for the invoke application phase, and broadcast hands it to
 * the listener method expression. With move set to true, the script also repositions the element
 * under the pointer.
 */
package com.talvetec.jsf.component.behavior;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.event.MoveEvent;

import java.io.IOException;
import java.util.Map;

import javax.el.MethodExpression;
import javax.faces.application.ResourceDependencies;
import javax.faces.application.ResourceDependency;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.event.PhaseId;

@FacesComponent("talvetec.MoveListener")
@ResourceDependencies({ @ResourceDependency(name = "util.js", library = "ext-js"),
	@ResourceDependency(name = "jsf.js", library = "javax.faces")
})
public class MoveListener extends UIComponentBase {
	@Override
	public String getFamily() {
		return "talvetec.MoveListener";
	}
	
	public String getFor() {
		return (String) getStateHelper().eval("for");
	}
	
	public void setFor(String _for) {
		getStateHelper().put("for", _for);
	}
	
	// When set, targetNode is written verbatim as a script expression in place of the quoted
	// target id, so it must be valid JavaScript.
	public String getTargetNode() {
		return (String) getStateHelper().eval("targetNode");
	}
	
	public void setTargetNode(String targetNode) {
		getStateHelper().put("targetNode", targetNode);
	}
	
	public MethodExpression getListener() {
		// Uses get rather than eval, so the stored MethodExpression is returned as it is, not
		// evaluated.
		return (MethodExpression) getStateHelper().get("listener");
	}
	
	public void setListener(MethodExpression listener) {
		getStateHelper().put("listener", listener);
	}
	
	public String getLeft() {
		// left, top, width, height and zIndex are JavaScript expressions spliced into the
		// generated script, not numbers. Their defaults read properties of the element variable
		// that the script declares, and whatever they yield is sent back as the matching request
		// parameter.
		return (String) getStateHelper().eval("left", "element.offsetLeft");
	}
	
	public void setLeft(String left) {
		getStateHelper().put("left", left);
	}
	
	public String getTop() {
		return (String) getStateHelper().eval("top", "element.offsetTop");
	}
	
	public void setTop(String top) {
		getStateHelper().put("top", top);
	}
	
	public String getWidth() {
		return (String) getStateHelper().eval("width", "element.offsetWidth");
	}
	
	public void setWidth(String width) {
		getStateHelper().put("width", width);
	}
	
	public String getHeight() {
		return (String) getStateHelper().eval("height", "element.offsetHeight");
	}
	
	public void setHeight(String height) {
		getStateHelper().put("height", height);
	}
	
	public String getZIndex() {
		return (String) getStateHelper().eval("zIndex", "element.style.zIndex");
	}
	
	public void setZIndex(String zIndex) {
		getStateHelper().put("zIndex", zIndex);
	}
	
	public Boolean getMove() {
		return (Boolean) getStateHelper().eval("move");
	}
	
	public void setMove(Boolean move) {
		getStateHelper().put("move", move);
	}
	
	@Override
	public void encodeEnd(FacesContext context) throws IOException {
		String clientId = getClientId(context);
		String _for = getFor();
		String targetId;
		if (_for != null) {
			// support relative ids
			targetId = Jsf.resolveId(this, _for);
		} else {
			targetId = getParent().getClientId(getFacesContext());
		}
		String targetNode = getTargetNode();
		// Example: for="panel" resolving to "form:panel" with no targetNode makes target the
		// quoted literal 'form:panel'.
		String target = targetNode == null ? "'" + targetId + "'" : targetNode;
		ResponseWriter writer = context.getResponseWriter();
		writer.startElement("script", this);
		writer.writeAttribute("type", "text/javascript", null);
		writer.writeText("ext.util.addMouseListener(" + target + ", function(event) {\r\n", this, null);
		writer.writeText("    var element = document.getElementById('" + targetId + "');\r\n", this, null);
		writer.writeText("    if (element != null) {\r\n", this, null);
		writer.writeText("        var position = {\r\n", this, null);
		writer.writeText("            left: " + getLeft() + ",\r\n", this, null);
		writer.writeText("            top: " + getTop() + ",\r\n", this, null);
		writer.writeText("            width: " + getWidth() + ",\r\n", this, null);
		writer.writeText("            height: " + getHeight() + ",\r\n", this, null);
		writer.writeText("            zIndex: " + getZIndex() + "\r\n", this, null);
		writer.writeText("        };\r\n", this, null);
		// The position object goes into the request options, and decode reads its entries back as
		// the parameters left, top, width, height and zIndex. The clientId used as source is found
		// in the page through the hidden div written below.
		writer.writeText("        jsf.ajax.request('" + clientId + "', event, position);\r\n", this, null);
		writer.writeText("    }\r\n", this, null);
		writer.writeText("}\r\n", this, null);
		// Only an explicit true appends the second function; null or false leaves it out. Example:
		// clientX 300 and offsetX 20 put the element's left edge at 280px, keeping the grabbed
		// point under the pointer.
		if (Boolean.TRUE.equals(getMove())) {
			writer.writeText(", function(event) {\r\n", this, null);
			writer.writeText("\tvar element = document.getElementById('" + targetId + "');\r\n", this, null);
			writer.writeText("\telement.style.position = 'fixed';\r\n", this, null);
			writer.writeText("\telement.style.left = (event.clientX - event.offsetX) + 'px';\r\n", this, null);
			writer.writeText("\telement.style.top = (event.clientY - event.offsetY) + 'px';\r\n", this, null);
			writer.writeText("}\r\n", this, null);
		}
		// Closes the addMouseListener call whether or not the second function was appended.
		writer.writeText(");\r\n", this, null);
		writer.endElement("script");
		
		// Hidden placeholder that carries this component's client id, so the id used as the Ajax
		// source names a real element in the page.
		writer.startElement("div", this);
		writer.writeAttribute("id", clientId, null);
		writer.writeAttribute("style", "display: none;", null);
		writer.endElement("div");
	}
	
	public void decode(FacesContext context) {
		// Acts only when this component's client id is among the execute ids of the partial
		// request.
		if (context.getPartialViewContext().getExecuteIds().contains(getClientId(context))) {
			MoveEvent event = new MoveEvent(this);
			Map<String,String> params = context.getExternalContext().getRequestParameterMap();
			String left = params.get("left");
			// A missing or empty parameter leaves that event field unset; an element with no
			// inline z-index, for instance, sends an empty zIndex. Any other non-integer text
			// makes Integer.parseInt throw NumberFormatException.
			if (left != null && !"".equals(left)) {
				event.setLeft(Integer.parseInt(left));
			}
			String top = params.get("top");
			if (top != null && !"".equals(top)) {
				event.setTop(Integer.parseInt(top));
			}
			String width = params.get("width");
			if (width != null && !"".equals(width)) {
				event.setWidth(Integer.parseInt(width));
			}
			String height = params.get("height");
			if (height != null && !"".equals(height)) {
				event.setHeight(Integer.parseInt(height));
			}
			String zIndex = params.get("zIndex");
			if (zIndex != null && !"".equals(zIndex)) {
				event.setZIndex(Integer.parseInt(zIndex));
			}
			// Queued for invoke application, so the listener runs after the update model values
			// phase.
			event.setPhaseId(PhaseId.INVOKE_APPLICATION);
			queueEvent(event);
		}
	}
	
	@Override
	public void broadcast(FacesEvent event) throws AbortProcessingException {
		// Without a listener the event is dropped; with one, the listener is called with the event
		// as its single argument.
		MethodExpression listener = getListener();
		if (listener != null) {
			listener.invoke(getFacesContext().getELContext(), new Object[]{event});
		}
	}
}
