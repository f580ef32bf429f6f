/*
 * Calibration access for a platform; it declares no methods of its own.
 */
package fr.m2m.hal.calibration;

public interface ICalibrationManager {
}
