/*
 * Estimates an object's serialized size by writing it through Java serialization into a counting
 * stream.
 */
package com.talvetec.jsf.debug;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class DebugUtils {

  public static int sizeof(Serializable object) throws IOException {
    CountOutputStream countOutputStream = new CountOutputStream();
    ObjectOutputStream outputStream = new ObjectOutputStream(countOutputStream);
    outputStream.writeObject(object);
    // Closing flushes buffered serialization data first, so the count is complete.
    outputStream.close();
    return countOutputStream.getCount();
  }

}
