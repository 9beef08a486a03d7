/*
 * Lets WriteComponent children of a component write into that component's element, and lets code
 * queue output to appear right after the current element closes. startElement pushes one Entry per
 * element, attaching the component only the first time its client id is seen, and runs the
 * children's startElement. endElement pops that Entry, runs the children's endElement before the
 * closing tag, then writes any deferred output created through getEndElementWriter. Start and end
 * calls must pair up for entries to line up with elements.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.api.WriteComponent;
import com.talvetec.jsf.util.DeferredResponseWriter;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;
import java.util.Stack;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.context.ResponseWriterWrapper;

/**
 * Wrapped response writer.
 * <ul>
 * <li>Support WriteComponent children</li>
 * <li>Defer writing until end-element</li>
 * </ul>
 */
public class ExtResponseWriter extends ResponseWriterWrapper {

	/**
	 * One per open element; the component is null when the element had none or its client id was
	 * already handled.
	 */
	public static class Entry {

		private UIComponent component;
		private DeferredResponseWriter endElementWriter;

		public UIComponent getComponent() {
			return component;
		}

		public void setComponent(UIComponent component) {
			this.component = component;
		}

		public DeferredResponseWriter getEndElementWriter() {
			return endElementWriter;
		}

		public void setEndElementWriter(DeferredResponseWriter endElementWriter) {
			this.endElementWriter = endElementWriter;
		}
	}

	private ResponseWriter wrapped;
	private Stack<Entry> stack = new Stack<Entry>();
	/**
	 * Client ids whose children have already run. It is per writer, so a writer from
	 * cloneWithWriter starts with an empty set.
	 */
	private Set<String> written = new HashSet<String>();

	public ExtResponseWriter(ResponseWriter wrapped) {
		this.wrapped = wrapped;
	}

	public static ExtResponseWriter getCurrentInstance(ResponseWriter responseWriter) {
		// Finds the ExtResponseWriter inside the given writer's wrapper chain.
		return Jsf.unwrap(responseWriter, ExtResponseWriter.class);
	}

	public static DeferredResponseWriter getEndElementWriter() {
		return getEndElementWriter(FacesContext.getCurrentInstance().getResponseWriter());
	}

	public static DeferredResponseWriter getEndElementWriter(ResponseWriter responseWriter) {
		ExtResponseWriter extResponseWriter = getCurrentInstance(responseWriter);
		// Uses the innermost open element. Stack.peek throws EmptyStackException when no element
		// is open.
		Entry entry = extResponseWriter.stack.peek();
		if (entry.getEndElementWriter() == null) {
			// Created once per entry, so repeated calls within one element share one buffer. It is
			// written after that element's end tag.
			entry.setEndElementWriter(new DeferredResponseWriter(extResponseWriter.wrapped));
		}
		return entry.getEndElementWriter();
	}

	@Override
	public ResponseWriter getWrapped() {
		return wrapped;
	}

	@Override
	public void startElement(
		String name,
		UIComponent component) throws IOException {
		super.startElement(name, component);
		Entry entry = new Entry();

		// Run the startElement on the components once
		if ((component != null) && written.add(component.getClientId())) {
			entry.setComponent(component);
			callStartElement(component);
		}
		// Pushed even without a component, so every endElement pops the entry of its own element.
		stack.push(entry);

		// Write enhancements for IE
		if ("head".equals(name)) {
			// Goes through super, which bypasses this override, so the meta element pushes no
			// stack entry.
			super.startElement("meta", null);
			super.writeAttribute("http-equiv", "X-UA-Compatible", null);
			super.writeAttribute("content", "IE=9; IE=8", null);
			super.endElement("meta");
		}
	}

	@Override
	public void endElement(String name) throws IOException {
		// With no open entry the tag is still closed, but no children run and nothing deferred is
		// written.
		Entry entry = stack.isEmpty() ? null : stack.pop();

		// Run the endElement on the components, before writing the deferred endElement
		if ((entry != null) && (entry.getComponent() != null)) {
			callEndElement(entry.getComponent());
		}
		super.endElement(name);

		// Write the deferred endElement
		if (entry != null) {
			writeEndElement(entry.getEndElementWriter());
		}
	}

	@Override
	public ResponseWriter cloneWithWriter(Writer writer) {
		ResponseWriter responseWriter = wrapped.cloneWithWriter(writer);
		// The clone gets its own empty stack and written set.
		return new ExtResponseWriter(responseWriter);
	}

	private void callStartElement(UIComponent component) throws IOException {
		for (UIComponent child : component.getChildren()) {
			// Children receive the wrapped writer, so their output skips this class's stack
			// handling.
			if (child instanceof WriteComponent && child.isRendered()) {
				((WriteComponent) child).startElement(wrapped, component);
			}
		}
	}

	private void callEndElement(UIComponent component) throws IOException {
		for (UIComponent child : component.getChildren()) {
			if (child instanceof WriteComponent && child.isRendered()) {
				((WriteComponent) child).endElement(wrapped, component);
			}
		}
	}

	private void writeEndElement(DeferredResponseWriter endElementWriter) throws IOException {
		if (endElementWriter != null) {
			endElementWriter.writeTo(wrapped);
		}
	}
}
