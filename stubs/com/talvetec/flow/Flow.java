/*
 * Stand-in for the talvetec-flow library, a separate product that this project cannot have.
 * Compiled with the library for its callers, left out of its jar. It keeps no flows, so end() ends nothing.
 */
package com.talvetec.flow;

public class Flow {

  /**
   * Ends the current flow; this stand-in has none to end.
   */
  public static void end() {
  }
}
