/*
 * Facelets resource resolver that serves view paths beginning with "/resources" from
 * "/META-INF/resources" on the classpath, as ExtFaceletFactory does, and passes every other path
 * to the wrapped resolver.
 */
package com.talvetec.jsf.view;

import java.net.URL;

import javax.faces.FacesException;
import javax.faces.FacesWrapper;
import javax.faces.view.facelets.ResourceResolver;

public class FaceletResourceResolver extends ResourceResolver implements FacesWrapper<ResourceResolver> {

  public static final String REQUEST_PREFIX = "/resources";
  public static final String RESOURCE_PREFIX = "/META-INF/resources";

  private ResourceResolver wrapped;

  public FaceletResourceResolver(ResourceResolver wrapped) {
    this.wrapped = wrapped;
  }

  @Override
  public ResourceResolver getWrapped() {
    return wrapped;
  }

  @Override
  public URL resolveUrl(String path) {
    // A mapped path with no classpath resource throws a FacesException instead of returning null,
    // so the wrapped resolver is never asked for it.
    if (path.startsWith(REQUEST_PREFIX)) {
      String urlPath = RESOURCE_PREFIX + path.substring(REQUEST_PREFIX.length());
      URL url = getClass().getResource(urlPath);
      if (url == null) {
        throw new FacesException("Error loading facelet '" + path + "' mapped to classpath '" + urlPath + "'");
      }
      return url;
    }
    return wrapped.resolveUrl(path);
  }
}
