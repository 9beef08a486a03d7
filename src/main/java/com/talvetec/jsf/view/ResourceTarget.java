/*
 * Names the two page sections a resource can target, "head" and "body".
 */
package com.talvetec.jsf.view;

public enum ResourceTarget {
  HEAD("head"),
  BODY("body");

  private String target;

  ResourceTarget(String target) {
    this.target = target;
  }

  public String getTarget() {
    return target;
  }
}
