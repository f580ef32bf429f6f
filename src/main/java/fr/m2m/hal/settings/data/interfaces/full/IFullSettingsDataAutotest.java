/*
 * Marks Autotest full settings; SettingsDataExporter writes these with the type "autotest".
 */
package fr.m2m.hal.settings.data.interfaces.full;

public interface IFullSettingsDataAutotest extends IFullSettingsData {
}
