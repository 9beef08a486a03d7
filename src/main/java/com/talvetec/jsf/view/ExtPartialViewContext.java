/*
 * Wraps the standard partial view context so that an Ajax render can also append components and
 * delete elements by client id. On construction it registers itself in the FacesContext
 * attributes, so the static instance() can find it later in the same request. In render response,
 * when not rendering everything and append or delete ids are queued, it takes over rendering: it
 * swaps in an extended partial writer, visits the tree with RenderVisitCallback, writes delete
 * commands, then the view state and client window updates. In every other case it delegates to the
 * wrapped context.
 */
package com.talvetec.jsf.view;

import com.talvetec.jsf.extensions.ExtPartialResponseWriter;
import com.sun.faces.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.List;

import javax.faces.component.UIViewRoot;
import javax.faces.component.visit.VisitContext;
import javax.faces.component.visit.VisitHint;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.context.PartialResponseWriter;
import javax.faces.context.PartialViewContext;
import javax.faces.context.PartialViewContextWrapper;
import javax.faces.context.ResponseWriter;
import javax.faces.event.PhaseId;
import javax.faces.lifecycle.ClientWindow;

public class ExtPartialViewContext extends PartialViewContextWrapper {

  /**
   * Attribute key for the writer that was active before processRenderPartial, read back by
   * cleanupAfterView to restore it.
   */
  private static final String ORIGINAL_WRITER = "com.sun.faces.ORIGINAL_WRITER";

  private PartialViewContext wrapped;

  /**
   * Created lazily by getPartialResponseWriter and then reused, so every caller in the request
   * writes through the same wrapper.
   */
  private ExtPartialResponseWriter writer;

  private List<String> evalBeforeList = new ArrayList<>();

  private List<String> evalAfterList = new ArrayList<>();

  /**
   * Client ids queued by callers through the live lists returned by getAppendIds and getDeleteIds;
   * any entry in either list routes rendering through processRenderPartial.
   */
  private List<String> appendIds = new ArrayList<>();
  private List<String> deleteIds = new ArrayList<>();

  public ExtPartialViewContext(PartialViewContext wrapped) {
    this.wrapped = wrapped;

    FacesContext context = FacesContext.getCurrentInstance();
    // Registration is per FacesContext, so instance() returns null in a request where no
    // ExtPartialViewContext was constructed.
    context.getAttributes().put(ExtPartialViewContext.class.getName(), this);
  }

  public static ExtPartialViewContext instance() {
    FacesContext context = FacesContext.getCurrentInstance();
    return (ExtPartialViewContext) context.getAttributes().get(ExtPartialViewContext.class.getName());
  }

  @Override
  public PartialViewContext getWrapped() {
    return wrapped;
  }

  @Override
  public void setPartialRequest(boolean partialRequest) {
    wrapped.setPartialRequest(partialRequest);
  }

  @Override
  public void processPartial(PhaseId phaseId) {

    // Example: in render response with renderAll false and appendIds ["a"], the custom path runs;
    // with both lists empty, or when rendering all, the wrapped context renders as usual.
    if (phaseId == PhaseId.RENDER_RESPONSE && !wrapped.isRenderAll()) {
      if (!appendIds.isEmpty() || !deleteIds.isEmpty()) {
        processRenderPartial();
        return;
      }
    }

    wrapped.processPartial(phaseId);
  }

  public void processRenderPartial() {
    FacesContext context = FacesContext.getCurrentInstance();

    Collection<String> renderIds = getRenderIds();
    UIViewRoot viewRoot = context.getViewRoot();

    // save the original writer and then write
    try {

      // The extended writer must be installed on the context before startDocument so that
      // components rendered during the visit write into the partial response.
      ExtPartialResponseWriter writer = getPartialResponseWriter();
      ResponseWriter orig = context.getResponseWriter();
      context.getAttributes().put(ORIGINAL_WRITER, orig);
      context.setResponseWriter(writer);
      // set the content type and the character encoding
      ExternalContext exContext = context.getExternalContext();
      exContext.setResponseContentType("text/xml");
      exContext.addResponseHeader("Cache-Control", "no-cache");
      writer.startDocument();

      // Resetting values before the visit makes re-rendered inputs show model values rather than
      // submitted ones.
      if (this.isResetValues()) {
        viewRoot.resetValues(context, renderIds);
      }

      // && binds tighter than ||, so this reads as (render ids non-empty) or appends queued or
      // deletes queued.
      if (renderIds != null && !renderIds.isEmpty() || !appendIds.isEmpty() || !deleteIds.isEmpty()) {
        // set the visit hints
        EnumSet<VisitHint> hints = EnumSet.of(VisitHint.SKIP_UNRENDERED, VisitHint.EXECUTE_LIFECYCLE);
        // A null id collection visits the whole tree; the callback chooses which subtrees to
        // render, append or skip.
        VisitContext visitContext = VisitContext.createVisitContext(context, null, hints);

        // tell the component tree which subtrees to visit and render
        RenderVisitCallback visitCallback = new RenderVisitCallback(renderIds, appendIds, deleteIds);
        viewRoot.visitTree(visitContext, visitCallback);

        // Deletes are written after the visit, inside the same document, and before the view state
        // update.
        for (String deleteId : deleteIds) {
          writer.delete(deleteId);
        }
      }

      renderState(context);

      // Finish writing
      writer.endDocument();
    } catch (IOException exception) {
      cleanupAfterView(context);
    } catch (RuntimeException exception) {
      // Restores the previous writer before rethrowing, so later rendering does not reuse the
      // partial writer.
      cleanupAfterView(context);
      throw exception;
    }
  }

  /**
   * Writes the view state as an update keyed by the view state id, and the client window id too
   * when a ClientWindow exists; it takes the writer from the context's current partial view
   * context.
   */
  public void renderState(FacesContext context) throws IOException {
    PartialViewContext pvc = context.getPartialViewContext();
    PartialResponseWriter writer = pvc.getPartialResponseWriter();

    // Render ViewState
    String viewStateId = Util.getViewStateId(context);
    writer.startUpdate(viewStateId);
    String state = context.getApplication().getStateManager().getViewState(context);
    writer.write(state);
    writer.endUpdate();

    // Render ClientWindow
    ClientWindow window = context.getExternalContext().getClientWindow();
    if (null != window) {
      String clientWindowId = Util.getClientWindowId(context);
      writer.startUpdate(clientWindowId);
      writer.write(window.getId());
      writer.endUpdate();
    }
  }

  /**
   * Remove a stored writer from the context and restore the original writer.
   *
   * @param context The faces context
   */
  public void cleanupAfterView(FacesContext context) {
    // Restore the original response writer
    ResponseWriter orig = (ResponseWriter) context.getAttributes().get(ORIGINAL_WRITER);
    // Precondition: processRenderPartial must already have stored the original writer; the check
    // runs only when assertions are enabled.
    assert null != orig;
    context.setResponseWriter(orig);
  }

  @Override
  public ExtPartialResponseWriter getPartialResponseWriter() {
    if (writer == null) {
      writer = new ExtPartialResponseWriter(wrapped.getPartialResponseWriter());
    }
    return writer;
  }

  public void evalBefore(String script) {
    // Null and empty scripts are ignored; duplicates are kept in insertion order.
    if (script != null && !"".equals(script)) {
      evalBeforeList.add(script);
    }
  }

  /**
   * Returns the live list rather than a copy, so callers can change the queued scripts.
   */
  public List<String> getEvalBefore() {
    return evalBeforeList;
  }

  public void evalAfter(String script) {
    if (script != null && !"".equals(script)) {
      evalAfterList.add(script);
    }
  }

  public List<String> getEvalAfter() {
    return evalAfterList;
  }

  public Collection<String> getAppendIds() {
    return appendIds;
  }

  public List<String> getDeleteIds() {
    return deleteIds;
  }
}
