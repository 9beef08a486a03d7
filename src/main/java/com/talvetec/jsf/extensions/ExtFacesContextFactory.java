/*
 * Produces FacesContext instances wrapped in ExtFacesContext. A request with multipart form
 * content is first wrapped in MultipartRequest, unless the response is already committed. When an
 * ExtFacesContext created by a filter is current and still in its FILTER_BEFORE state, it is
 * updated with this request and response, marked SERVLET_FILTERED and returned instead of a new
 * one. Otherwise the wrapped factory builds the context, and it is wrapped as SERVLET_STANDALONE
 * with any current context as its parent.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.multipart.MultipartRequest;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ExtFacesContextFactory extends FacesContextFactory {

	/**
	 * The factory that actually creates contexts; calls not handled here go to it.
	 */
	private FacesContextFactory wrapped;

	public ExtFacesContextFactory(FacesContextFactory wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public FacesContextFactory getWrapped() {
		return wrapped;
	}

	@Override
	public FacesContext getFacesContext(
		Object context,
		Object request,
		Object response,
		Lifecycle lifecycle) throws FacesException {
		// In case of multipart request, wrap
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		// A committed response skips the multipart wrap.
		if (!httpResponse.isCommitted() && isMultipart(httpRequest)) {
			request = new MultipartRequest(httpRequest);
		}

		FacesContext parent = FacesContext.getCurrentInstance();
		if (parent != null) {
			// In case of a filter, use the existing context
			ExtFacesContext extContext = Jsf.unwrap(parent, ExtFacesContext.class);
			if ((extContext != null) && (extContext.getState() == ExtFacesContext.State.FILTER_BEFORE)) {
				// Passes the possibly multipart-wrapped request, so the filter's context sees the
				// parsed form.
				extContext.update((HttpServletRequest) request, httpResponse);
				extContext.setState(ExtFacesContext.State.SERVLET_FILTERED);
				return extContext;
			}
		}

		// Without filter, standalone servlet
		FacesContext facesContext = wrapped.getFacesContext(context, request, response, lifecycle);
		// parent is null when no context was current.
		return new ExtFacesContext(facesContext, parent, lifecycle, ExtFacesContext.State.SERVLET_STANDALONE);
	}

	public static boolean isMultipart(HttpServletRequest httpRequest) {
		String contentType = httpRequest.getContentType();
		if (contentType == null) {
			return false;
		}
		// The comparison ignores case and accepts parameters, e.g. "Multipart/Form-Data;
		// boundary=x" gives true.
		return contentType.toLowerCase().startsWith("multipart/form-data");
	}
}
