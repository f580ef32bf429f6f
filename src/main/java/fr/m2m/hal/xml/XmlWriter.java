/*
 * Builds an XML tree under a root element that callers fill through getRoot, then writes it as one
 * JDOM document to a stream in JDOM's pretty, indented format.
 */
package fr.m2m.hal.xml;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

import java.io.IOException;
import java.io.OutputStream;

public class XmlWriter {

  private final Element root;

  public XmlWriter(String pRootName) {
    root = new Element(pRootName);
  }

  public Element getRoot() {
    return root;
  }

  public void write(OutputStream pOutputStream) throws IOException {
    new XMLOutputter(Format.getPrettyFormat()).output(new Document(root), pOutputStream);
  }
}
