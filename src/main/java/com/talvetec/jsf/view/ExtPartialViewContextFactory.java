/*
 * Decorates the partial view context factory: it takes the context the wrapped factory creates and
 * returns it wrapped in an ExtPartialViewContext, so callers of this factory always receive the
 * wrapper.
 */
package com.talvetec.jsf.view;

import javax.faces.context.FacesContext;
import javax.faces.context.PartialViewContext;
import javax.faces.context.PartialViewContextFactory;

public class ExtPartialViewContextFactory extends PartialViewContextFactory {

  private PartialViewContextFactory wrapped;

  public ExtPartialViewContextFactory(PartialViewContextFactory wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public PartialViewContextFactory getWrapped() {
    return wrapped;
  }

  @Override
  public PartialViewContext getPartialViewContext(FacesContext context) {
    PartialViewContext partialViewContext = wrapped.getPartialViewContext(context);
    return new ExtPartialViewContext(partialViewContext);
  }
}
