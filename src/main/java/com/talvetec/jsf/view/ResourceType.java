/*
 * Maps each resource kind to a renderer type string in the javax.faces.resource namespace,
 * returned by getRendererId.
 */
package com.talvetec.jsf.view;

public enum ResourceType {
  BODY("javax.faces.resource.Body"),
  HEAD("javax.faces.resource.Head"),
  SCRIPT("javax.faces.resource.Script"),
  STYLESHEET("javax.faces.resource.Stylesheet"),
  COMPOSITE("javax.faces.resource.Composite");

  private String rendererId;

  ResourceType(String rendererId) {
    this.rendererId = rendererId;
  }

  public String getRendererId() {
    return rendererId;
  }
}
