/*
 * Wraps a view declaration language to run extra steps around building a view. Its view metadata
 * is wrapped in ExtViewMetadata, so metadata facelets load through ExtFaceletFactory.
 */
package com.talvetec.jsf.view;

import com.talvetec.jsf.Scopes;
import com.talvetec.jsf.event.Event;
import com.talvetec.jsf.wrapper.ViewDeclarationLanguageWrapper;

import java.io.IOException;

import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewDeclarationLanguage;
import javax.faces.view.ViewMetadata;

public class ExtViewDeclarationLanguage extends ViewDeclarationLanguageWrapper {

  public ExtViewDeclarationLanguage(ViewDeclarationLanguage delegate) {
    super(delegate);
  }

  @Override
  public void buildView(FacesContext context, UIViewRoot root) throws IOException {
    // Runs before the delegate builds the tree, so it is done before any component of this view
    // exists.
    Scopes.instance().cleanup();

    super.buildView(context, root);

    // When Event.instance() is null no events are processed; otherwise they run once the full tree
    // is built.
    if (Event.instance() != null) {
      Event.instance().processEvents();
    }
  }

  @Override
  public ViewMetadata getViewMetadata(FacesContext context, String viewId) {
    return new ExtViewMetadata(super.getViewMetadata(context, viewId));
  }
}
