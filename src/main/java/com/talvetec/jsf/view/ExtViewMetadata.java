/*
 * Builds the metadata view for a view id. It creates an empty root through the view handler and
 * applies only the metadata facelet to it, loaded through ExtFaceletFactory so classpath-mapped
 * "/resources" views work. getViewId is passed to the delegate.
 */
package com.talvetec.jsf.view;

import java.io.IOException;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewMetadata;
import javax.faces.view.facelets.Facelet;

public class ExtViewMetadata extends ViewMetadata {

  private ViewMetadata delegate;

  public ExtViewMetadata(ViewMetadata delegate) {
    this.delegate = delegate;
  }

  @Override
  public String getViewId() {
    return delegate.getViewId();
  }

  @Override
  public UIViewRoot createMetadataView(FacesContext context) {

    String viewId = delegate.getViewId();
    UIViewRoot result = null;
    try {
      // System events stay off while the metadata is applied, and the finally block turns them
      // back on even when loading fails.
      context.setProcessingEvents(false);
      ViewHandler vh = context.getApplication().getViewHandler();
      result = vh.createView(context, viewId);

      // The view id is kept in the context attributes while the metadata facelet is applied.
      context.getAttributes().put("com.sun.faces.viewId", viewId);

      // The facelet is looked up by the id on the created root rather than by the requested id.
      Facelet f = ExtFaceletFactory.getMetadataFacelet(context, result.getViewId());
      f.apply(context, result);

    } catch (IOException ioe) {
      throw new FacesException(ioe);
    } finally {
      // Removing the attribute in finally keeps the id from outliving this call when loading or
      // apply throws.
      context.getAttributes().remove("com.sun.faces.viewId");
      context.setProcessingEvents(true);
    }

    return result;
  }
}
