/*
 * Session-scoped holder for the last error and the view it came from, so an error page can show it
 * and send the user back. error stores both values; back redirects and clears them.
 */
package com.talvetec.jsf.error;

import com.talvetec.jsf.Jsf;
import com.talvetec.jsf.navigation.Navigation;

import java.io.Serializable;

import javax.faces.bean.ManagedBean;
import javax.faces.bean.SessionScoped;

@ManagedBean
@SessionScoped
public class PageError implements Serializable {

  private static final long serialVersionUID = 1L;

  private Throwable exception;
  private String viewId;

  public static PageError instance() {
    return Jsf.getBean(PageError.class);
  }

  public Throwable getException() {
    return exception;
  }

  public String getViewId() {
    return viewId;
  }

  /**
   * With no recorded exception there is nothing to show, so the page redirects away at once.
   */
  public void init() {
    if (exception == null) {
      back();
    }
  }

  public void error(Throwable exception, String viewId) {
    this.exception = exception;
    this.viewId = viewId;
  }

  public void back() {
    // Falls back to /index.xhtml when no origin view was recorded; both fields are cleared after
    // the redirect is requested.
    Navigation.navigate(viewId == null ? "/index.xhtml" : viewId).redirect();
    exception = null;
    viewId = null;
  }

}
