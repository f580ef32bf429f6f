/*
 * Unchecked base of the HAL exceptions, built from a message or a cause.
 */
package fr.m2m.hal.exceptions;

public class HALException extends RuntimeException {

  public HALException(String pMessage) {
    super(pMessage);
  }

  public HALException(Throwable pCause) {
    super(pCause);
  }
}
