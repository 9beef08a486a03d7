/*
 * Wraps a ValueExpression through the inherited wrapper, adding only a constructor and the
 * serialization version id.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.wrapper.ValueExpressionWrapper;

import javax.el.ValueExpression;

public class ExtValueExpression extends ValueExpressionWrapper {

	private static final long serialVersionUID = 1L;

	public ExtValueExpression(ValueExpression wrapped) {
		super(wrapped);
	}
}
