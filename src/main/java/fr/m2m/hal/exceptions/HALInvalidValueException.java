/*
 * Reports a bad value as "Invalid value for <name>: <value>".
 */
package fr.m2m.hal.exceptions;

public class HALInvalidValueException extends HALException {

  public HALInvalidValueException(String pName, String pValue) {
    super("Invalid value for " + pName + ": " + pValue);
  }
}
