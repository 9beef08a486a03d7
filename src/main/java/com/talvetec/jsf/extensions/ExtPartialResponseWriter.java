/*
 * Writes the whole partial-response body itself on the wrapped writer. Each change method opens
 * the changes element on first use and a flag keeps it to one, while redirect, startError and
 * endDocument close it. startDocument writes the getEvalBefore scripts as eval elements first, and
 * endDocument writes the getEvalAfter scripts before closing changes. Each start call must be
 * matched by its end call before the next change. endInsert and startError rely on state kept by
 * startInsert and startUpdate.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.view.ExtPartialViewContext;

import java.io.IOException;
import java.util.Map;

import javax.faces.context.PartialResponseWriter;
import javax.faces.context.ResponseWriter;

/**
 * Extended PartialResponseWriter.
 * <ul>
 * <li>Inserts into a parent element: startInsert(parentId, id, position)</li>
 * <li>Writes the scripts of ExtPartialViewContext.getEvalBefore() first and getEvalAfter() last</li>
 * </ul>
 * The changes element is opened here (the one of the wrapped writer cannot be reached by an insert),
 * so every change is written here on the wrapped writer.
 */
public class ExtPartialResponseWriter extends PartialResponseWriter {

	private boolean inChanges;
	private boolean inUpdate;
	private String insertPosition;

	public ExtPartialResponseWriter(PartialResponseWriter wrapped) {
		super(wrapped);
	}

	@Override
	public void startDocument() throws IOException {
		// Reset so a reused writer opens a fresh changes element.
		inChanges = false;
		getWrapped().startDocument();
		// These evals open the changes element, so they come before any update or insert.
		for (String script : ExtPartialViewContext.instance().getEvalBefore()) {
			writeEval(script);
		}
	}

	@Override
	public void endDocument() throws IOException {
		for (String script : ExtPartialViewContext.instance().getEvalAfter()) {
			writeEval(script);
		}
		// Closes changes only if something opened it.
		endChanges();
		getWrapped().endDocument();
	}

	/**
	 * startInsert("list", "item3", "after") writes an insert element with id item3, then an after
	 * element with id list, then opens CDATA. The position becomes the element name, and a null id
	 * omits the id attribute.
	 */
	public void startInsert(
		String parentId,
		String id,
		String position) throws IOException {
		startChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("insert", null);
		if (id != null) {
			writer.writeAttribute("id", id, null);
		}
		writer.startElement(position, null);
		writer.writeAttribute("id", parentId, null);
		writer.startCDATA();
		// Kept so endInsert closes the same element; one insert can be open at a time.
		insertPosition = position;
	}

	@Override
	public void startInsertBefore(String targetId) throws IOException {
		// The standard inserts pass the target as parentId and no id.
		startInsert(targetId, null, "before");
	}

	@Override
	public void startInsertAfter(String targetId) throws IOException {
		startInsert(targetId, null, "after");
	}

	@Override
	public void endInsert() throws IOException {
		ResponseWriter writer = getWrapped();
		writer.endCDATA();
		writer.endElement(insertPosition);
		writer.endElement("insert");
		insertPosition = null;
	}

	@Override
	public void startUpdate(String targetId) throws IOException {
		startChanges();
		// Lets startError close an update that is still open.
		inUpdate = true;
		ResponseWriter writer = getWrapped();
		writer.startElement("update", null);
		writer.writeAttribute("id", targetId, null);
		writer.startCDATA();
	}

	@Override
	public void endUpdate() throws IOException {
		ResponseWriter writer = getWrapped();
		writer.endCDATA();
		writer.endElement("update");
		inUpdate = false;
	}

	@Override
	public void updateAttributes(
		String targetId,
		Map<String, String> attributes) throws IOException {
		startChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("attributes", null);
		writer.writeAttribute("id", targetId, null);
		for (Map.Entry<String, String> entry : attributes.entrySet()) {
			// One attribute element per entry, with name and value as attributes.
			writer.startElement("attribute", null);
			writer.writeAttribute("name", entry.getKey(), null);
			writer.writeAttribute("value", entry.getValue(), null);
			writer.endElement("attribute");
		}
		writer.endElement("attributes");
	}

	@Override
	public void delete(String targetId) throws IOException {
		startChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("delete", null);
		writer.writeAttribute("id", targetId, null);
		writer.endElement("delete");
	}

	@Override
	public void redirect(String url) throws IOException {
		// A redirect stands beside changes, not inside it, so the changes element is closed first.
		endChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("redirect", null);
		writer.writeAttribute("url", url, null);
		writer.endElement("redirect");
	}

	@Override
	public void startEval() throws IOException {
		startChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("eval", null);
		writer.startCDATA();
	}

	@Override
	public void endEval() throws IOException {
		ResponseWriter writer = getWrapped();
		writer.endCDATA();
		writer.endElement("eval");
	}

	@Override
	public void startExtension(Map<String, String> attributes) throws IOException {
		startChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("extension", null);
		if (attributes != null) {
			for (Map.Entry<String, String> entry : attributes.entrySet()) {
				// Entries become attributes of the extension element; content written after this
				// goes inside it.
				writer.writeAttribute(entry.getKey(), entry.getValue(), null);
			}
		}
	}

	@Override
	public void endExtension() throws IOException {
		getWrapped().endElement("extension");
	}

	@Override
	public void startError(String errorName) throws IOException {
		// An error raised mid-update first closes the CDATA and the update, then the changes
		// element, so the error is written outside changes.
		if (inUpdate) {
			endUpdate();
		}
		endChanges();
		ResponseWriter writer = getWrapped();
		writer.startElement("error", null);
		writer.startElement("error-name", null);
		writer.write(errorName);
		writer.endElement("error-name");
		writer.startElement("error-message", null);
		writer.startCDATA();
	}

	@Override
	public void endError() throws IOException {
		ResponseWriter writer = getWrapped();
		writer.endCDATA();
		writer.endElement("error-message");
		writer.endElement("error");
	}

	private void writeEval(String script) throws IOException {
		// For example, "a]]>b" becomes "a]]]><![CDATA[]>b". The first section holds "a]" and the
		// second "]>b", which read together give "a]]>b".
		startEval();
		// "]]>" would end the CDATA section: split it there, as Mojarra does (jsf.js joins the sections)
		getWrapped().write(script.replace("]]>", "]]]><![CDATA[]>"));
		endEval();
	}

	private void startChanges() throws IOException {
		// Only the first change of a document opens the element.
		if (!inChanges) {
			getWrapped().startElement("changes", null);
			inChanges = true;
		}
	}

	private void endChanges() throws IOException {
		if (inChanges) {
			getWrapped().endElement("changes");
			inChanges = false;
		}
	}
}
