/*
 * Visit callback that records which of a given collection of client ids a component tree visit
 * actually reaches. The constructor registers the ids with ExtVisitCallback through addPrefixes,
 * visit rejects a component's subtree when testClientId fails, and each visited component whose
 * client id is in the collection is added to collectedIds in visit order.
 */
package com.talvetec.jsf.util;

import com.talvetec.jsf.view.ExtVisitCallback;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitResult;
import javax.faces.context.FacesContext;

/**
 * Collects the ids of a Collection that a visit reaches.
 */
public class CollectionCallback extends ExtVisitCallback {

    private Collection<String> ids;
    /**
     * Filled by visit; getCollectedIds returns this list itself, not a copy.
     */
    private List<String> collectedIds = new ArrayList<String>();

    public CollectionCallback(Collection<String> ids) {
        this.ids = ids;
        addPrefixes(ids);
    }

    public Collection<String> getCollectedIds() {
        return collectedIds;
    }

    @Override
    public VisitResult visit(VisitContext visitContext, UIComponent target) {
        FacesContext context = visitContext.getFacesContext();

        if (!testClientId(context, target)) {
            return VisitResult.REJECT;
        }

        String clientId = target.getClientId(context);
        if (ids.contains(clientId)) {
            collectedIds.add(clientId);
        }
        return VisitResult.ACCEPT;
    }
}
