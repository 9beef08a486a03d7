package com.talvetec.jsf.component.scope;

import com.talvetec.jsf.view.ExtFaceletFactory;

import java.io.IOException;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.Facelet;
import javax.faces.view.facelets.FaceletContext;

/**
 * Includes the facelet of a scope.
 */
public class ScopeHandler {

    /**
     * Apply the facelet to the parent. Children of an earlier build are reused (the facelet marks and
     * removes the ones it no longer creates).
     *
     * @param ctx     facelet context
     * @param parent  parent component
     * @param viewId  view id, relative to the library when one is given
     * @param library library in /resources or null
     * @throws IOException if the facelet cannot be read
     */
    public static void includeFacelet(FaceletContext ctx, UIComponent parent, String viewId, String library)
            throws IOException {
        String path = viewId;
        if (library != null) {
            path = ExtFaceletFactory.PROTOCOL + "/" + library + "/" + viewId;
        }
        FacesContext context = ctx.getFacesContext();
        Facelet facelet = ExtFaceletFactory.getFacelet(context, path);
        facelet.apply(context, parent);
        // the facelet put its own context in the FacesContext, the caller's one applies again
        context.getAttributes().put(FaceletContext.FACELET_CONTEXT_KEY, ctx);
    }
}
