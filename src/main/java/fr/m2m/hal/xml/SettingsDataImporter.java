/*
 * Rebuilds full settings from the XmlReader's root element. It checks that the root is named
 * "full", creates the family named by the type attribute, then parses the prf, the trigger and an
 * optional coder simulation speed into the new object's public fields.
 */
package fr.m2m.hal.xml;

import fr.m2m.hal.exceptions.HALInvalidValueException;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsData;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataATFM;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataAutotest;
import fr.m2m.hal.settings.data.implementations.full.FullSettingsDataGeneric;

import org.jdom2.Element;

/** Reads the full settings that SettingsDataExporter wrote. */
public class SettingsDataImporter {

  public Object importData(XmlReader pXmlReader) {
    Element root = pXmlReader.getRoot();
    if (!"full".equals(root.getName()))
      throw new HALInvalidValueException("Settings root", root.getName());

    // A missing type attribute gives null, which matches no family and throws as "Invalid value
    // for Settings type: null".
    String type = root.getAttributeValue("type");
    FullSettingsData data = "generic".equals(type) ? new FullSettingsDataGeneric() :
            "atfm".equals(type) ? new FullSettingsDataATFM() :
            "autotest".equals(type) ? new FullSettingsDataAutotest() : null;
    if (data == null)
      throw new HALInvalidValueException("Settings type", type);

    // A missing prf or trigger attribute makes parseDouble throw NullPointerException, and a
    // malformed one throws NumberFormatException.
    data.prf = Double.parseDouble(root.getAttributeValue("prf"));
    data.trigger = Double.parseDouble(root.getAttributeValue("trigger"));
    String coderSimuSpeed = root.getAttributeValue("coderSimuSpeed");
    if (coderSimuSpeed != null) {
      double speed = Double.parseDouble(coderSimuSpeed);
      // The lambda captures the parsed value, so the resulting coder simulation only answers
      // getSpeed; for example, the text "2.5" gives a speed of 2.5.
      data.coderSimu = () -> speed;
    }
    // The return type is Object, though the value is always a non-null FullSettingsData subclass.
    return data;
  }
}
