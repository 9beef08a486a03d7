/*
 * Wraps a ResponseStateManager through the inherited wrapper; this class adds nothing beyond its
 * constructor.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.wrapper.ResponseStateManagerWrapper;

import javax.faces.render.ResponseStateManager;

public class ExtResponseStateManager extends ResponseStateManagerWrapper {

	public ExtResponseStateManager(ResponseStateManager wrapped) {
		super(wrapped);
	}
}
