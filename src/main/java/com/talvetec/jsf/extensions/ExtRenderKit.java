/*
 * Wraps a render kit in three ways. Each response writer it creates, including clones, becomes an
 * ExtResponseWriter. Renderer lookups prefer a renderer registered under the type with "Ext"
 * appended. The response state manager is wrapped once and reused for this render kit.
 */
package com.talvetec.jsf.extensions;

import java.io.Writer;

import javax.faces.context.ResponseWriter;
import javax.faces.render.RenderKit;
import javax.faces.render.RenderKitWrapper;
import javax.faces.render.Renderer;
import javax.faces.render.ResponseStateManager;

public class ExtRenderKit extends RenderKitWrapper {

	private RenderKit wrapped;
	private ExtResponseStateManager responseStateManager;

	public ExtRenderKit(RenderKit wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public RenderKit getWrapped() {
		return wrapped;
	}

	@Override
	public ResponseWriter createResponseWriter(
		Writer writer,
		String contentTypeList,
		String characterEncoding) {
		ResponseWriter responseWriter = wrapped.createResponseWriter(writer, contentTypeList, characterEncoding);

		// Wrap the response writer for extended functionality
		return new ExtResponseWriter(responseWriter);
	}

	@Override
	public Renderer getRenderer(
		String family,
		String rendererType) {
		// By default appends "Ext" to the renderer type to support extended renderers
		Renderer renderer = wrapped.getRenderer(family, rendererType + "Ext");
		if (renderer == null) {
			renderer = wrapped.getRenderer(family, rendererType);
		}
		return renderer;
	}

	@Override
	public ResponseStateManager getResponseStateManager() {
		// Created on the first call and kept, so later calls return the same wrapper.
		if (responseStateManager == null) {
			responseStateManager = new ExtResponseStateManager(wrapped.getResponseStateManager());
		}
		return responseStateManager;
	}
}
