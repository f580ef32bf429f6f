/*
 * A UT partial setting; of its content, only the prf is declared.
 */
package fr.m2m.hal.settings.data.interfaces.partial;

public interface IPartialSettingsUT extends IPartialSettingsGeneratorData {
  double getPrf();
}
