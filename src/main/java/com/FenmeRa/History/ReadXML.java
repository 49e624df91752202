/*
 * Parses an XML stream into a list of Record objects, one for each "Record" element under the
 * root. The text of each record's Address, Port, ShowName, UserName and Password children goes
 * into the matching Record setter. Any parse or I/O failure is printed and the list built so far
 * is returned, so the result is never null but may be empty.
 */
package com.FenmeRa.History;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReadXML {
	public static List<Record> ReadoutXML(FileInputStream inStream) {
		List<Record> tempList = new ArrayList<Record>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			Element root = dom.getDocumentElement();
			// getElementsByTagName searches all descendants in document order, so nested Record
			// elements are picked up too.
			NodeList recordts = root.getElementsByTagName("Record");
			for (int i = 0; i < recordts.getLength(); i++) {
				// Children that are missing from the XML leave their fields null, since the
				// no-argument constructor sets nothing.
				Record rec = new Record();
				Element record = (Element) recordts.item(i);
				NodeList recchildNodes = record.getChildNodes();
				for (int j = 0; j < recchildNodes.getLength(); j++) {
					Node recnode = recchildNodes.item(j);
					// Skips the whitespace text nodes between child elements; any element name not
					// matched below is ignored.
					if (recnode.getNodeType() == Node.ELEMENT_NODE) {
						Element childrecnode = (Element) recnode;
						if ("Address".equals(childrecnode.getNodeName())) {
							try {
								// An empty element such as <Address/> has no first child, so
								// getNodeValue throws and the catch stores an empty string
								// instead.
								rec.setAd(childrecnode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								rec.setAd("");
							}
						} else if ("Port".equals(childrecnode.getNodeName())) {
							try {
								rec.setPt(childrecnode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								rec.setPt("");
							}
						} else if ("ShowName".equals(childrecnode.getNodeName())) {
							try {
								rec.setSn(childrecnode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								rec.setSn("");
							}
						} else if ("UserName".equals(childrecnode.getNodeName())) {
							try {
								rec.SetUn(childrecnode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								rec.SetUn("");
							}
						} else if ("Password".equals(childrecnode.getNodeName())) {
							try {
								rec.setPw(childrecnode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								rec.setPw("");
							}
						}
					}
				}
				tempList.add(rec);
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return tempList;
	}
}
