/*
 * Extends Facelets component handling so that, once a page body has been built, the body gets a
 * "scope-container" child with one component per loaded, unbound scope, and PrimeFaces resources
 * when PrimeFaces is in use. applyNextHandler drives this for every tag: it pushes the component
 * onto ExtTag while the children are applied, then runs the body-only steps. applyScopeHandler
 * creates the scope components, includes their facelets, reports loads to partial requests and
 * prunes stale scopes. setAttributes separately wraps Facelets tag value expressions in
 * ExtValueExpression.
 */
package com.talvetec.jsf.extensions;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.Scopes;
import com.talvetec.jsf.component.scope.ScopeComponent;
import com.talvetec.jsf.component.scope.ScopeHandler;
import com.talvetec.jsf.view.ResourceType;
import com.talvetec.jsf.wrapper.ComponentHandlerWrapper;
import com.sun.faces.facelets.el.TagValueExpression;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import javax.el.ELException;
import javax.el.ValueExpression;
import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.ComponentHandler;
import javax.faces.view.facelets.FaceletContext;

public class ExtComponentHandler extends ComponentHandlerWrapper {

	public ExtComponentHandler(ComponentHandler wrapped) {
		super(wrapped);
	}

	@Override
	public void applyNextHandler(
		FaceletContext ctx,
		UIComponent component) throws IOException, FacesException, ELException {
		// The push comes before the wrapped handler so that nested tags applied inside it can see
		// this component via ExtTag; the matching pop is at the end of this method.
		ExtTag.push(component);
		wrapped.applyNextHandler(ctx, component);
		// Only components rendered as a body get the scope container and resources; every other
		// component just passes through the push and pop.
		if ("javax.faces.Body".equals(component.getRendererType())) {
			// Find the scope container, or create a new one otherwise
			UIComponent scopesComponent = component.findComponent("scope-container");
			if (scopesComponent == null) {
				scopesComponent = ctx.getFacesContext().getApplication().createComponent("talvetec.Scopes");
				scopesComponent.setId("scope-container");
				component.getChildren().add(scopesComponent);
			} else if (scopesComponent.getParent() == component) {
				// Keep it last: on a postback, the page's children are added again when the page is applied again
				component.getChildren().add(scopesComponent);
			}

			// Load scopes to respective containers
			applyScopeHandler(ctx, scopesComponent);

			// Apply primefaces
			applyPrimefacesResources(ctx.getFacesContext(), component);
		}
		// Balances the push above, so ExtTag's top matches the component being handled.
		ExtTag.pop();
	}

	/**
	 * Expects component to be the scope container; its children are treated as scope components
	 * and are removed at the end when their id has no entry in Scopes.
	 */
	public void applyScopeHandler(
		FaceletContext ctx,
		UIComponent component) {
		FacesContext context = ctx.getFacesContext();
		Scopes scopes = Scopes.instance();

		// Create containers for all loaded scopes, if not yet available
		for (Scopes.Scope scope : scopes.getList()) {
			// Bound scopes get no component here, but they stay in Scopes, so the clean-up loop
			// below keeps a child with such an id.
			if (Boolean.TRUE.equals(scope.get("scope.bind"))) {
				// Skip bindings
				continue;
			}
			String scopeId = (String) scope.get("id");
			String viewId = (String) scope.get("scope.viewId");
			String library = (String) scope.get("scope.library");

			// Get scope component or create a new one
			ScopeComponent scopeComponent = (ScopeComponent) context.getViewRoot().findComponent(scopeId);
			// The lookup runs over the whole view root, so a scope component found elsewhere in
			// the view is reused and not moved into this container.
			if (scopeComponent == null) {
				scopeComponent = (ScopeComponent) context.getApplication().createComponent("talvetec.Scope");
				scopeComponent.setId(scopeId);
				component.getChildren().add(scopeComponent);
			}

			// For page-bound scopes, include the viewId as partial facelet
			if (viewId != null) {
				// The scope is made current only while its facelet is included; finally restores
				// the previous value even when the include fails.
				Object previous = scope.push();
				try {
					ScopeHandler.includeFacelet(ctx, scopeComponent, viewId, library);
				} catch (Exception exception) {
					// A scope whose facelet cannot be loaded is unloaded before the error is
					// rethrown, so it leaves no entry behind.
					Scopes.instance().unload(scopeId);
					throw new FacesException("Error loading scope with viewId '" + viewId + "'", exception);
				} finally {
					scope.pop(previous);
				}
			}

			// Process load, and in case of a partial request, return the scope component as well
			Object load = scope.remove("scope.load");
			// Removing "scope.load" consumes it, so each load request is handled on one pass only.
			if (load != null) {
				if (context.getPartialViewContext().isPartialRequest()) {
					// A load value of TRUE goes through appendClientId; any other non-null value
					// goes through renderClientId.
					if (Boolean.TRUE.equals(load)) {
						Jsf.appendClientId(scopeId);
					} else {
						Jsf.renderClientId(scopeId);
					}
				}
				scopeComponent.processLoad();
			}
		}

		// Clean up all other scopes
		Iterator<UIComponent> iterator = component.getChildren().iterator();
		while (iterator.hasNext()) {
			UIComponent scopeComponent = iterator.next();
			String scopeId = scopeComponent.getId();
			// Any child whose id has no loaded scope is dropped, e.g. a scope unloaded after an
			// earlier request.
			if (scopes.get(scopeId) == null) {
				iterator.remove();
			}
		}
	}

	public void applyPrimefacesResources(
		FacesContext context,
		UIComponent body) {
		if (!Jsf.isPrimefaces()) {
			return;
		}
		UIComponent stylesheet = body.findComponent(Jsf.getResourceId("primefaces.css", "css"));
		// The stylesheet doubles as a marker: once present, all three resources are taken as
		// already added, so they are not duplicated on the body.
		if (stylesheet != null) {
			return;
		}
		body.getChildren().add(Jsf.createResource(context, ResourceType.STYLESHEET, "primefaces.css", "css"));
		body.getChildren().add(Jsf.createResource(context, ResourceType.SCRIPT, "util.js", "ext-js"));
		body.getChildren().add(Jsf.createResource(context, ResourceType.SCRIPT, "primefaces.js", "ext-js"));
	}

	@SuppressWarnings("unchecked")
	@Override
	public void setAttributes(
		FaceletContext ctx,
		Object instance) {
		wrapped.setAttributes(ctx, instance);

		// Wrap ValueExpression
		if ((instance == null) || !(instance instanceof UIComponent)) {
			return;
		}
		// No binding map means there is nothing to wrap.
		Map<String, Object> bindings = Jsf.getBindings((UIComponent) instance);
		if (bindings == null) {
			return;
		}
		for (String binding : bindings.keySet()) {
			Object object = bindings.get(binding);
			if ((object == null) || !(object instanceof TagValueExpression)) {
				continue;
			}
			// put on a key already in the map replaces only its value, so the keySet loop can go
			// on.
			object = new ExtValueExpression((ValueExpression) object);
			bindings.put(binding, object);
		}
	}
}
