/*
 * Declares one boolean query that tells callers whether performance is limited.
 */
package fr.m2m.hal;

public interface IPerformanceMonitoring {
  boolean isPerformanceLimited();
}
