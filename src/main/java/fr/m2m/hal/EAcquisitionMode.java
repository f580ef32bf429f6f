/*
 * The modes an acquisition engine can be started in or report.
 */
package fr.m2m.hal;

public enum EAcquisitionMode {
  Live, Recording
}
