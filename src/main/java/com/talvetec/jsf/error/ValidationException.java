/*
 * Bean Validation exception whose text is formatted from a resource key and arguments, unlike the
 * JSF exceptions beside it, which carry a FacesMessage.
 */
package com.talvetec.jsf.error;

import com.talvetec.jsf.messages.Resource;

public class ValidationException extends javax.validation.ValidationException {

  private static final long serialVersionUID = 1L;

  public ValidationException(String key, Object... arguments) {
    super(
        Resource.getFormat(key, arguments)
    );
  }

  public ValidationException(Throwable cause, String key, Object... arguments) {
    super(
        Resource.getFormat(key, arguments),
        cause
    );
  }

}
