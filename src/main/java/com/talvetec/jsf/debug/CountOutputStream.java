/*
 * Discards the bytes written and only counts them; the array write adds len without reading the
 * array.
 */
package com.talvetec.jsf.debug;

import java.io.OutputStream;

/**
 * OutputStream counting the bytes written to it.
 */
public class CountOutputStream extends OutputStream {

  private int count;

  @Override
  public void write(int b) {
    count++;
  }

  @Override
  public void write(byte[] b, int off, int len) {
    count += len;
  }

  public int getCount() {
    return count;
  }

}
