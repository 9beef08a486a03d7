/*
 * Decorates the exception-handler factory. Each getExceptionHandler call takes a new handler from
 * the wrapped factory and wraps it in an ExtExceptionHandler. The constructor receives the
 * previous factory in the chain.
 */
package com.talvetec.jsf.extensions;

import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerFactory;

public class ExtExceptionHandlerFactory extends ExceptionHandlerFactory {

	private ExceptionHandlerFactory wrapped;

	public ExtExceptionHandlerFactory(ExceptionHandlerFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ExceptionHandlerFactory getWrapped() {
		return wrapped;
	}

	@Override
	public ExceptionHandler getExceptionHandler() {
		return new ExtExceptionHandler(wrapped.getExceptionHandler());
	}
}
