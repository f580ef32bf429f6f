/*
 * Turns a full settings object into attributes on the XmlWriter's root element: a type name chosen
 * by interface, the prf, the trigger, and the coder simulation speed when there is one.
 */
package fr.m2m.hal.xml;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsData;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataATFM;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataAutotest;
import fr.m2m.hal.settings.data.interfaces.full.IFullSettingsDataGeneric;

import org.jdom2.Element;

/** Writes full settings as attributes of the writer's root; SettingsDataImporter reads them back. */
public class SettingsDataExporter {

  public void exportData(IFullSettingsData pSettings, XmlWriter pXmlWriter) {
    Element root = pXmlWriter.getRoot();
    // The tests run in the order generic, atfm, autotest, so an object implementing several is
    // written as the first match; an unknown family throws before the root is touched.
    String type = pSettings instanceof IFullSettingsDataGeneric ? "generic" :
            pSettings instanceof IFullSettingsDataATFM ? "atfm" :
            pSettings instanceof IFullSettingsDataAutotest ? "autotest" : null;
    if (type == null)
      throw new HALInvalidValueException("Settings type", pSettings.getClass().getName());
    root.setAttribute("type", type);
    // Double.toString writes infinity and NaN as text that Double.parseDouble reads back
    // unchanged.
    root.setAttribute("prf", Double.toString(pSettings.getPrf()));
    root.setAttribute("trigger", Double.toString(pSettings.getTrigger()));
    // With no coder simulation, the attribute is left out, and the importer then leaves coderSimu
    // null.
    if (pSettings.getCoderSimu() != null)
      root.setAttribute("coderSimuSpeed", Double.toString(pSettings.getCoderSimu().getSpeed()));
  }
}
