/*
 * Converter failure whose error-severity FacesMessage is built from a resource key and format
 * arguments, so converters can reject input by key.
 */
package com.talvetec.jsf.error;

import com.talvetec.jsf.messages.Resource;

import javax.faces.application.FacesMessage;
import javax.faces.convert.ConverterException;

public class ConverterResourceException extends ConverterException {

  private static final long serialVersionUID = 1L;

  public ConverterResourceException(String key, Object... arguments) {
    super(
        Resource.getMessage(FacesMessage.SEVERITY_ERROR, key, arguments)
    );
  }

  /**
   * Also keeps the underlying exception as the cause, while the message still comes from the key.
   */
  public ConverterResourceException(Throwable cause, String key, Object... arguments) {
    super(
        Resource.getMessage(FacesMessage.SEVERITY_ERROR, key, arguments),
        cause
    );
  }
}
