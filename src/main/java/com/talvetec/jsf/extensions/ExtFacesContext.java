/*
 * A FacesContext wrapper that holds a parent context, a lifecycle and a State saying whether a
 * filter or a servlet is using it, and installs itself as the current instance when built.
 * release() depends on that state. While SERVLET_FILTERED, a release only moves the state to
 * FILTER_AFTER and keeps the context alive. Otherwise it completes Spring request attributes,
 * releases the wrapped context and makes the parent current again. update() swaps the underlying
 * servlet request and response.
 */
package com.talvetec.jsf.extensions;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextWrapper;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

import org.springframework.web.context.request.RequestContextListener;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ExtFacesContext extends FacesContextWrapper {

	/**
	 * Shared by all instances. Once a Spring release throws anything, for example because Spring
	 * classes cannot be loaded, no later release tries again.
	 */
	private static boolean skipSpring;

	public static class SpringHandler {

		/**
		 * Attribute key built from Spring's RequestContextListener class name plus
		 * ".REQUEST_ATTRIBUTES".
		 */
		public static final String REQUEST_ATTRIBUTES_ATTRIBUTE = RequestContextListener.class.getName()
			+ ".REQUEST_ATTRIBUTES";

		public static void release(ServletRequest request) {
			ServletRequestAttributes attributes = (ServletRequestAttributes) request
				.getAttribute(REQUEST_ATTRIBUTES_ATTRIBUTE);
			if (attributes != null) {
				// Only runs when the request carries that attribute; a request without it is left
				// alone.
				attributes.requestCompleted();
			}
		}
	}

	public enum State
	{
		FILTER_BEFORE,
		SERVLET_STANDALONE,
		SERVLET_FILTERED,
		FILTER_AFTER
	};

	private FacesContext wrapped;
	private FacesContext parent;
	private Lifecycle lifecycle;
	private State state;

	public ExtFacesContext(FacesContext wrapped, FacesContext parent, Lifecycle lifecycle, State state) {
		this.wrapped = wrapped;
		this.parent = parent;
		this.lifecycle = lifecycle;
		this.state = state;

		// Autoregister as current instance
		// Will override the setCurrentInstance of the parent constructor
		setCurrentInstance(this);
	}

	/**
	 * Public static entry point onto FacesContext's protected static setter, so other classes can
	 * set the current instance.
	 */
	public static void setCurrentInstance(FacesContext context) {
		FacesContext.setCurrentInstance(context);
	}

	@Override
	public FacesContext getWrapped() {
		return wrapped;
	}

	public FacesContext getParent() {
		return parent;
	}

	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	public State getState() {
		return state;
	}

	public void setState(State state) {
		this.state = state;
	}

	public void update(
		HttpServletRequest request,
		HttpServletResponse response) {
		ExternalContext externalContext = getExternalContext();
		((HttpServletRequestWrapper) externalContext.getRequest()).setRequest(request);
		((HttpServletResponseWrapper) externalContext.getResponse()).setResponse(response);
	}

	@Override
	public void release() {
		// If filtered and now released by servlet, avoid releasing parent
		if (state == State.SERVLET_FILTERED) {
			state = State.FILTER_AFTER;
			return;
		}

		// Release the Spring request attributes, if Spring is available
		if (!skipSpring) {
			try {
				SpringHandler.release((ServletRequest) getExternalContext().getRequest());
			} catch (Throwable exception) {
				skipSpring = true;
			}
		}
		super.release();

		// After release, set the parent as current instance again
		if (parent != null) {
			// Done after super.release() so the parent becomes current only once this context is
			// finished.
			FacesContext.setCurrentInstance(parent);
		}
	}
}
