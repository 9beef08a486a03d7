/*
 * Turns queued JSF exceptions into navigation by first unwrapping each one to its innermost cause.
 * An expired view triggers a redirect. On a non-Ajax request, the cause is matched against
 * navigation cases whose from-outcome names a Throwable class. handle() walks the unhandled queue,
 * removes each event that handle(Throwable) reports as handled, and passes whatever is left to the
 * wrapped handler. The map from exception type to navigation case is built once per instance and
 * keeps insertion order, so the first matching type in that order wins.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.error.PageError;
import com.talvetec.jsf.navigation.Navigation;
import com.talvetec.jsf.util.java.ClassUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.faces.FacesException;
import javax.faces.application.ConfigurableNavigationHandler;
import javax.faces.application.NavigationCase;
import javax.faces.application.NavigationHandler;
import javax.faces.application.ViewExpiredException;
import javax.faces.context.ExceptionHandler;
import javax.faces.context.ExceptionHandlerWrapper;
import javax.faces.context.FacesContext;
import javax.faces.event.ExceptionQueuedEvent;

import org.apache.log4j.Logger;

public class ExtExceptionHandler extends ExceptionHandlerWrapper {

	private static final Logger log = Logger.getLogger(ExtExceptionHandler.class);
	public static final String FROM_ACTION = "EXCEPTION";

	private ExceptionHandler wrapped;
	/**
	 * Lazily filled cache of exception type to navigation case; null until the first
	 * getExceptionMap() call.
	 */
	private Map<Class<?>, NavigationCase> exceptionMap;

	public ExtExceptionHandler(ExceptionHandler wrapped) {
		this.wrapped = wrapped;
	}

	@Override
	public ExceptionHandler getWrapped() {
		return wrapped;
	}

	@SuppressWarnings("unchecked")
	public Map<Class<?>, NavigationCase> getExceptionMap() {
		// Building the map needs a current FacesContext. It also needs a navigation handler that
		// is a ConfigurableNavigationHandler, or the cast throws ClassCastException.
		if (exceptionMap == null) {
			exceptionMap = new LinkedHashMap<Class<?>, NavigationCase>();
			FacesContext context = FacesContext.getCurrentInstance();
			ConfigurableNavigationHandler navigationHandler = (ConfigurableNavigationHandler) context.getApplication()
				.getNavigationHandler();
			Map<String, Set<NavigationCase>> navigationCases = navigationHandler.getNavigationCases();
			for (Set<NavigationCase> caseSet : navigationCases.values()) {
				for (NavigationCase navigationCase : caseSet) {
					// The from-outcome is read as a class name. Outcomes for which
					// ClassUtils.forName yields null or a type that is not a Throwable are
					// skipped.
					Class<?> type = ClassUtils.forName(navigationCase.getFromOutcome());
					if ((type != null) && Throwable.class.isAssignableFrom(type)) {
						// If two cases name the same type, the later case replaces the value, but
						// the key keeps its first position in iteration order.
						exceptionMap.put(type, navigationCase);
					}
				}
			}
		}
		return exceptionMap;
	}

	@Override
	public final void handle() throws FacesException {
		Iterator<ExceptionQueuedEvent> iterator = getUnhandledExceptionQueuedEvents().iterator();
		while (iterator.hasNext()) {

			// Get (nested) cause
			ExceptionQueuedEvent event = iterator.next();
			Throwable exception = event.getContext().getException();
			// Stops at the deepest cause, or at a cause that points to itself. For example, a
			// FacesException wrapping an ELException wrapping MyException yields MyException.
			while ((exception.getCause() != null) && (exception.getCause() != exception)) {
				exception = exception.getCause();
			}

			// Handled exceptions are removed from the queue
			if (handle(exception)) {
				iterator.remove();
			}
		}
		// Runs after the loop, so the wrapped handler only sees events that were not removed
		// above.
		wrapped.handle();
	}

	public boolean handle(Throwable exception) {
		// Checked before the context and Ajax test, so an expired view is redirected on Ajax
		// requests too.
		if (exception instanceof ViewExpiredException) {
			// Redirect on expired view
			Navigation.navigate().redirect();
			return true;
		}

		FacesContext context = FacesContext.getCurrentInstance();

		// Only on standard request
		if ((context == null) || context.getPartialViewContext().isAjaxRequest()) {
			return false;
		}

		// Check if the exception matches a navigation case
		for (Map.Entry<Class<?>, NavigationCase> entry : getExceptionMap().entrySet()) {
			// isInstance also matches subclasses. If Exception was registered before IOException,
			// an IOException navigates by the Exception case.
			if (entry.getKey().isInstance(exception)) {
				log.info("Handled exception navigation", exception);
				PageError.instance().error(exception, Navigation.getViewId());
				NavigationHandler navigationHandler = context.getApplication().getNavigationHandler();
				// Navigates with a null from-action, using the case's target view id resolved
				// against the context as the outcome.
				navigationHandler.handleNavigation(context, null, entry.getValue().getToViewId(context));
				return true;
			}
		}
		return false;
	}
}
