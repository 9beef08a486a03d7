/*
 * Validator failure carrying an error-severity FacesMessage built from a resource key and
 * arguments, so validators can reject input by key.
 */
package com.talvetec.jsf.error;

import com.talvetec.jsf.messages.Resource;

import javax.faces.application.FacesMessage;
import javax.faces.validator.ValidatorException;

public class ValidatorResourceException extends ValidatorException {

  private static final long serialVersionUID = 1L;

  public ValidatorResourceException(String key, Object... arguments) {
    super(
        Resource.getMessage(FacesMessage.SEVERITY_ERROR, key, arguments)
    );
  }

  /**
   * Also records the causing exception alongside the keyed message.
   */
  public ValidatorResourceException(Throwable cause, String key, Object... arguments) {
    super(
        Resource.getMessage(FacesMessage.SEVERITY_ERROR, key, arguments),
        cause
    );
  }

}
