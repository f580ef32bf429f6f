/*
 * Parses an XML stream with JDOM's SAXBuilder once, inside the static read factory, and keeps only
 * the root element for callers to walk.
 */
package fr.m2m.hal.xml;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

import java.io.IOException;
import java.io.InputStream;

public class XmlReader {

  private final Element root;

  private XmlReader(Element pRoot) {
    root = pRoot;
  }

  public static XmlReader read(InputStream pInputStream) throws JDOMException, IOException {
    return new XmlReader(new SAXBuilder().build(pInputStream).getRootElement());
  }

  public Element getRoot() {
    return root;
  }
}
