/*
 * Wraps the application's view handler to add extra head resources, to record the request
 * parameters of the first GET render in the view map, to wrap each declaration language once per
 * class, and to keep the locale in a Locales bean. The static helpers read the recorded parameters
 * back, either as a query string fragment or as a map.
 */
package com.talvetec.jsf.view;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.navigation.Navigation;
import com.talvetec.jsf.util.Locales;
import com.talvetec.jsf.util.Update;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.faces.FacesException;
import javax.faces.application.ViewHandler;
import javax.faces.application.ViewHandlerWrapper;
import javax.faces.component.UIComponent;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewDeclarationLanguage;

public class ExtViewHandler extends ViewHandlerWrapper {

  /**
   * View map key for a LinkedHashMap copy of the request parameters, stored by renderView on
   * non-postback, non-Ajax requests.
   */
  public static final String VIEW_PARAMETER_MAP = "javax.faces.ParameterMap";

  private ViewHandler wrapped;

  /**
   * Keyed by the class of the underlying declaration language, so each implementation is wrapped
   * once and then reused; a concurrent map because one handler serves concurrent requests.
   */
  private Map<Class<?>, ViewDeclarationLanguage> viewDeclarationCache = new ConcurrentHashMap<>();

  public ExtViewHandler(ViewHandler wrapped) {
    this.wrapped = wrapped;
  }

  /**
   * Each key/value pair becomes "&" + encodeURL(key) + "=" + encodeURL(value), and multi-valued
   * keys repeat; e.g. {a:["1","2"]} yields "&" + enc(a) + "=" + enc(1) + "&" + enc(a) + "=" +
   * enc(2), and the result is "" when nothing was recorded.
   */
  public static String getViewParameters(UIViewRoot viewRoot) {
    Map<String, Object> viewMap = viewRoot.getViewMap(false);
    if (viewMap == null) {
      // getViewMap(false) does not create a view map, so a view without one yields an empty
      // string.
      return "";
    }

    @SuppressWarnings("unchecked") Map<String, String[]> parameterMap =
      (Map<String, String[]>) viewMap.get(ExtViewHandler.VIEW_PARAMETER_MAP);
    if (parameterMap == null) {
      return "";
    }

    StringBuilder buffer = new StringBuilder();
    for (Map.Entry<String, String[]> entry : parameterMap.entrySet()) {
      for (String value : entry.getValue()) {
        try {
          buffer.append("&").append(Navigation.encodeURL(entry.getKey())).append("=").append(Navigation.encodeURL(value));
        } catch (UnsupportedEncodingException exception) {
          throw new FacesException(exception);
        }
      }
    }
    return buffer.toString();
  }

  /**
   * Returns an immutable empty map when there is no view root, no view map or no recorded entry,
   * and otherwise the stored map itself.
   */
  public static Map<String, String[]> getViewParameterMap() {
    UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();
    if (viewRoot == null) {
      return Collections.emptyMap();
    }

    Map<String, Object> viewMap = viewRoot.getViewMap(false);
    if (viewMap == null) {
      return Collections.emptyMap();
    }

    @SuppressWarnings("unchecked") Map<String, String[]> viewParameterMap =
      (Map<String, String[]>) viewMap.get(ExtViewHandler.VIEW_PARAMETER_MAP);
    if (viewParameterMap == null) {
      return Collections.emptyMap();
    }

    return viewParameterMap;
  }

  @Override
  public ViewHandler getWrapped() {
    return wrapped;
  }

  @Override
  public ViewDeclarationLanguage getViewDeclarationLanguage(FacesContext context, String viewId) {
    ViewDeclarationLanguage viewDeclarationLanguage = super.getViewDeclarationLanguage(context, viewId);
    ViewDeclarationLanguage targetLanguage = viewDeclarationCache.get(viewDeclarationLanguage.getClass());
    if (targetLanguage == null) {
      targetLanguage = new ExtViewDeclarationLanguage(viewDeclarationLanguage);
      viewDeclarationCache.put(viewDeclarationLanguage.getClass(), targetLanguage);
    }
    return targetLanguage;
  }

  @Override
  public void renderView(FacesContext context, UIViewRoot viewToRender) throws IOException, FacesException {

    // ajax.js is added only when the view already has jsf.js as a head resource from the
    // javax.faces library.
    UIComponent jsfScript =
      Jsf.getResource(context, viewToRender, ResourceTarget.HEAD, "jsf.js", "javax.faces");
    if (jsfScript != null) {
      Jsf.addResource(context, viewToRender, ResourceType.SCRIPT, ResourceTarget.HEAD, "ajax.js", "ext-js");
    }

    Jsf.addResource(context, viewToRender, ResourceType.STYLESHEET, ResourceTarget.HEAD, "ext.css", "css");

    // Only an initial GET render records parameters, so postbacks and Ajax requests do not
    // overwrite the captured map.
    if (!context.isPostback() && !context.getPartialViewContext().isAjaxRequest()) {
      // The LinkedHashMap copy keeps the request's parameter order and is separate from the
      // request's own parameter map.
      Map<String, String[]> parameterMap = new LinkedHashMap<>(context.getExternalContext().getRequestParameterValuesMap());
      viewToRender.getViewMap().put(VIEW_PARAMETER_MAP, parameterMap);
    }

    super.renderView(context, viewToRender);
    Update.instance().processResources();
  }

  @Override
  public Locale calculateLocale(FacesContext context) {
    // The wrapped handler's calculation runs only while the bean has no locale; once one is set,
    // the stored locale is returned unchanged.
    Locales locales = Jsf.getBean(Locales.class);
    if (locales.getLocale() == null) {
      locales.setLocale(super.calculateLocale(context));
    }
    return locales.getLocale();
  }
}
