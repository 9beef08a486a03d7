/*
 * Base visit callback that limits a tree visit to the naming containers on the way to a set of
 * client ids. addPrefixes records each id and every ancestor id, and testClientId passes any
 * component that is not a naming container.
 */
package com.talvetec.jsf.view;

import java.util.Collection;
import java.util.HashSet;

import javax.faces.component.UIComponent;
import javax.faces.component.UINamingContainer;
import javax.faces.component.visit.VisitCallback;
import javax.faces.context.FacesContext;

public abstract class ExtVisitCallback implements VisitCallback {

  private Collection<String> prefixes = new HashSet<>();

  /**
   * Example with separator ':': "form:table:row" adds "form:table:row", "form:table" and "form";
   * an id with no separator adds only itself.
   */
  public void addPrefixes(Collection<String> ids) {
    char separator = UINamingContainer.getSeparatorChar(FacesContext.getCurrentInstance());
    for (String id : ids) {
      while (true) {
        prefixes.add(id);
        int index = id.lastIndexOf(separator);
        if (index < 0) {
          break;
        }
        id = id.substring(0, index);
      }
    }
  }

  public boolean testClientId(FacesContext context, UIComponent target) {
    if (!(target instanceof UINamingContainer)) {
      return true;
    }
    String clientId = target.getClientId(context);
    return prefixes.contains(clientId);
  }
}
