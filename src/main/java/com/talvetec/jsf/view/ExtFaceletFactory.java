/*
 * Loads Facelets either from the classpath or through the Mojarra facelet factory. resolveUrl maps
 * a view id that begins with "/resources" to a path under "/META-INF/resources". getFacelet and
 * getMetadataFacelet hand that URL to the factory, or hand it the plain view id when no mapping
 * applies. The factory is looked up once and kept in a static field that all callers share.
 */
package com.talvetec.jsf.view;

import com.sun.faces.application.ApplicationAssociate;
import com.sun.faces.facelets.impl.DefaultFaceletFactory;

import java.io.IOException;
import java.net.URL;

import javax.faces.FacesException;
import javax.faces.context.FacesContext;
import javax.faces.view.facelets.Facelet;

public class ExtFaceletFactory {

  public static final String PROTOCOL = "/resources";
  public static final String RESOURCE_PREFIX = "/META-INF/resources";

  /**
   * Set on the first call; every later call returns this instance whatever context is passed.
   */
  private static DefaultFaceletFactory faceletFactory;

  public static DefaultFaceletFactory getFaceletFactory(FacesContext context) {
    if (faceletFactory == null) {
      ApplicationAssociate associate = ApplicationAssociate.getInstance(context.getExternalContext());
      faceletFactory = associate.getFaceletFactory();
      assert faceletFactory != null;
    }
    return faceletFactory;
  }

  public static Facelet getMetadataFacelet(FacesContext context, String viewId) throws IOException {
    URL url = resolveUrl(viewId);
    Facelet facelet;
    if (url == null) {
      facelet = getFaceletFactory(context).getMetadataFacelet(context, viewId);
    } else {
      facelet = getFaceletFactory(context).getMetadataFacelet(context, url);
    }
    return facelet;
  }

  /**
   * Example: "/resources/x/page.xhtml" becomes "/META-INF/resources/x/page.xhtml", while
   * "/views/page.xhtml" returns null. A matched prefix with no classpath resource throws, so
   * callers never fall back to the view-id path for it.
   */
  public static URL resolveUrl(String path) {
    if (!path.startsWith(PROTOCOL)) {
      return null;
    }

    String urlPath = RESOURCE_PREFIX + path.substring(PROTOCOL.length());
    URL url = ExtFaceletFactory.class.getResource(urlPath);
    if (url == null) {
      throw new FacesException("Error loading facelet '" + path + "' mapped to classpath '" + urlPath + "'");
    }

    return url;
  }

  public static Facelet getFacelet(FacesContext context, String viewId) throws IOException {
    URL url = resolveUrl(viewId);
    Facelet facelet;
    if (url == null) {
      facelet = getFaceletFactory(context).getFacelet(context, viewId);
    } else {
      facelet = getFaceletFactory(context).getFacelet(context, url);
    }
    return facelet;
  }
}
