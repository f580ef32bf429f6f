/*
 * A simulated coder, described only by its speed.
 */
package fr.m2m.hal.settings.data.interfaces;

public interface ICoderSimu {
  double getSpeed();
}
