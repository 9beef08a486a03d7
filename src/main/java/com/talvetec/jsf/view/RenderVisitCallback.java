/*
 * Writes a partial response for given client ids during a tree visit. The constructor records all
 * three id lists as prefixes, so the visit only enters naming containers that lead to a listed id.
 * Each component is checked in turn: deleted ids are skipped, appended ids are written as an
 * insert under the parent's client id, and rendered ids as an update. Unlisted ids are accepted so
 * the visit goes on into their children. The response writer must be an ExtPartialResponseWriter,
 * or the cast fails.
 */
package com.talvetec.jsf.view;

import com.talvetec.jsf.extensions.ExtPartialResponseWriter;

import java.io.IOException;
import java.util.Collection;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;

public class RenderVisitCallback extends ExtVisitCallback {

  private Collection<String> renderIds;
  private Collection<String> appendIds;
  private Collection<String> deleteIds;

  public RenderVisitCallback(Collection<String> renderIds, Collection<String> appendIds, Collection<String> deleteIds) {
    this.renderIds = renderIds;
    this.appendIds = appendIds;
    this.deleteIds = deleteIds;
    addPrefixes(renderIds);
    addPrefixes(appendIds);
    addPrefixes(deleteIds);
  }

  @Override
  public VisitResult visit(VisitContext visitContext, UIComponent target) {

    FacesContext context = visitContext.getFacesContext();
    String clientId = target.getClientId(context);

    try {
      // Rejecting a naming container that is off every listed path prunes its whole subtree.
      if (!testClientId(context, target)) {
        return VisitResult.REJECT;
      }

      // if the id is in the delete list, it is not rendered
      if (deleteIds.contains(clientId)) {
        return VisitResult.REJECT;
      }

      // if the id is in the append list, we need to add it
      if (appendIds.contains(clientId)) {
        // Delete is checked first, so an id in both the delete and append lists is never written.
        // Append comes before render, so an id in both is only inserted.
        ExtPartialResponseWriter writer = (ExtPartialResponseWriter) context.getResponseWriter();
        String parentId = target.getParent().getClientId(context);
        writer.startInsert(parentId, clientId, "append");
        target.encodeAll(context);
        writer.endInsert();
        // encodeAll has already written the children, so rejecting stops the visit from writing
        // them a second time.
        return VisitResult.REJECT;
      }

      // if it's explicitly in the render list, we need to render it
      if (renderIds.contains(clientId)) {
        ExtPartialResponseWriter writer = (ExtPartialResponseWriter) context.getResponseWriter();
        writer.startUpdate(target.getClientId(context));
        target.encodeAll(context);
        writer.endUpdate();
        return VisitResult.REJECT;
      }
    } catch (IOException exception) {
      // The IOException is rethrown unchecked, naming the component's class and client id.
      throw new FacesException("Error rendering component type " + target.getClass().getName() +
        " with id '" + clientId + "'", exception);
    }

    return VisitResult.ACCEPT;
  }
}
