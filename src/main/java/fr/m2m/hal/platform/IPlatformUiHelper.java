/*
 * Lets platform code show a message through the user interface.
 */
package fr.m2m.hal.platform;

public interface IPlatformUiHelper {
  void showMessage(String pMessage);
}
