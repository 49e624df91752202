/*
 * Parses an XML stream into one Record per element named Record, copying the text of its Address,
 * Port, ShowName, UserName and Password children into the matching setters. The tag names match
 * what WriteXML writes, so a saved list reads back with the same fields. Any parse or I/O failure
 * is printed, not thrown, and the caller gets whatever list was built, which is empty when parsing
 * itself fails.
 */
package com.QuateMex.History;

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
		List<Record> records = new ArrayList<Record>();
		
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(inStream);
			// getElementsByTagName searches all descendants in document order, not only direct
			// children of the root, so nested Record elements are collected too.
			NodeList items = dom.getDocumentElement().getElementsByTagName("Record");
			for (int i = 0; i < items.getLength(); i++) {
				Record record = new Record();
				Element recordNode = (Element) items.item(i);
				NodeList childsNodes = recordNode.getChildNodes();
				for (int j = 0; j < childsNodes.getLength(); j++) {
					Node node = childsNodes.item(j);
					// Whitespace text nodes between tags are skipped here, and unknown tag names
					// match no branch, so those fields stay null.
					if (node.getNodeType() == Node.ELEMENT_NODE) {
						Element childNode = (Element) node;
						if ("Address".equals(childNode.getNodeName())) {
							// An empty element such as <Port/> has no first child, so
							// getFirstChild returns null and the call throws; the catch stores ""
							// instead.
							try {
								record.setAd(childNode .getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setAd("");
							}
						} else if ("Port".equals(childNode.getNodeName())) {
							try {
								record.setPt(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setPt("");
							}
						} else if ("ShowName".equals(childNode.getNodeName())) {
							try {
								record.setSn(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setSn("");
							}
						} else if ("UserName".equals(childNode.getNodeName())) {
							try {
								record.SetUn(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.SetUn("");
							}
						} else if ("Password".equals(childNode.getNodeName())) {
							try {
								record.setPw(childNode.getFirstChild().getNodeValue());
							} catch (Exception e) {
								record.setPw("");
							}
						}
					}
				}
				// A Record is added even when none of the known children were present.
				records.add(record);
			}
			// Only on this success path is the caller's stream closed here.
			inStream.close();
			
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return records;
	}
	
}
