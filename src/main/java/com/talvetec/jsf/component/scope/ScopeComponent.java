/*
 * Naming container rendered as a div carrying its client id. It finds its scope in Scopes by
 * component id and pushes that scope around tree visits, the decode, validate and update phases,
 * event broadcast and child encoding. It pops the scope in finally with the value push returned.
 * Descendant events are wrapped in ExtEvent with this component as source, so they come back
 * through broadcast with the scope pushed. When no scope exists for the id, push and pop do
 * nothing.
 */
package com.talvetec.jsf.component.scope;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.Scopes;
import com.talvetec.jsf.event.ExtEvent;

import java.io.IOException;

import javax.faces.component.EditableValueHolder;
import javax.faces.component.FacesComponent;
import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.visit.VisitCallback;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;

/**
 * Container of a loaded scope: its scope is the current one while its children are processed.
 */
@FacesComponent("talvetec.Scope")
public class ScopeComponent extends UINamingContainer {

    /**
     * Reset the input components inside the scope.
     */
    public void processLoad() {
        // UIViewRoot.resetValues resets only the components with the given client ids, not their children
        FacesContext context = getFacesContext();
        // Goes through the overridden visitTree, so resets run with the scope pushed. A context
        // built without ids visits every descendant.
        visitTree(VisitContext.createVisitContext(context), new VisitCallback() {
            @Override
            public VisitResult visit(VisitContext visitContext, UIComponent target) {
                if (target instanceof EditableValueHolder) {
                    ((EditableValueHolder) target).resetValue();
                }
                // ACCEPT continues into children, so inputs nested in other components are reset
                // too.
                return VisitResult.ACCEPT;
            }
        });
    }

    @Override
    public boolean visitTree(VisitContext context, VisitCallback callback) {
        Scopes.Scope scope = getScope();
        // push returns the previously current value and pop restores it, so nested scope
        // components unwind back to the outer scope.
        Object previous = push(scope);
        try {
            return super.visitTree(context, callback);
        } finally {
            pop(scope, previous);
        }
    }

    @Override
    public void processDecodes(FacesContext context) {
        Scopes.Scope scope = getScope();
        Object previous = push(scope);
        try {
            super.processDecodes(context);
        } finally {
            pop(scope, previous);
        }
    }

    @Override
    public void processValidators(FacesContext context) {
        Scopes.Scope scope = getScope();
        Object previous = push(scope);
        try {
            super.processValidators(context);
        } finally {
            pop(scope, previous);
        }
    }

    @Override
    public void processUpdates(FacesContext context) {
        Scopes.Scope scope = getScope();
        Object previous = push(scope);
        try {
            super.processUpdates(context);
        } finally {
            pop(scope, previous);
        }
    }

    @Override
    public void queueEvent(FacesEvent event) {
        // The wrapper travels up to the view root with this component as its source, so the root
        // broadcasts it here. It keeps the wrapped event's phase.
        super.queueEvent(new ExtEvent(event, this));
    }

    @Override
    public void broadcast(FacesEvent event) throws AbortProcessingException {
        Scopes.Scope scope = getScope();
        Object previous = push(scope);
        try {
            // The cast expects the ExtEvent built in queueEvent.
            Jsf.broadcastWrapped(getFacesContext(), (ExtEvent) event);
        } finally {
            pop(scope, previous);
        }
    }

    @Override
    public void encodeBegin(FacesContext context) throws IOException {
        super.encodeBegin(context);
        ResponseWriter writer = context.getResponseWriter();
        // Opened after super.encodeBegin and closed in encodeEnd before super.encodeEnd, so the
        // div encloses exactly the children.
        writer.startElement("div", this);
        writer.writeAttribute("id", getClientId(context), "id");
    }

    @Override
    public boolean getRendersChildren() {
        // True so the lifecycle calls encodeChildren here, where the children encode inside the
        // pushed scope.
        return true;
    }

    @Override
    public void encodeChildren(FacesContext context) throws IOException {
        Scopes.Scope scope = getScope();
        Object previous = push(scope);
        try {
            super.encodeChildren(context);
        } finally {
            pop(scope, previous);
        }
    }

    @Override
    public void encodeEnd(FacesContext context) throws IOException {
        context.getResponseWriter().endElement("div");
        super.encodeEnd(context);
    }

    private Scopes.Scope getScope() {
        // Keyed by the component id, not the client id.
        return Scopes.instance().get(getId());
    }

    private static Object push(Scopes.Scope scope) {
        return scope == null ? null : scope.push();
    }

    private static void pop(Scopes.Scope scope, Object previous) {
        if (scope != null) {
            scope.pop(previous);
        }
    }
}
