/*
 * Reads an XML configuration file into a string and copies connection settings from the attributes
 * of an Item element into public fields. getXml returns the file text, or null when nothing was
 * read or reading failed. parseXml then walks the pull parser's events, sending each start tag to
 * startElement and each text node to characters. The key field holds the latest start tag's name
 * and is reset on text.
 */
package com.FenmeRa;

import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

public class ConfigXml {

	/**
	 * These fields start empty and stay empty when the matching attribute is absent.
	 */
	public String server = "";
	public String port = "";
	public String username = "";
	public String password = "";
	public String information = "";

	private String key = null;

	public String getXml(String fileName) throws IOException {
		String str = null;
		try {
			File f = new File(fileName);
			InputStream ins = new FileInputStream(f);
			// A single read fills at most 10240 bytes of this buffer; datalength is the count that
			// read returned, or -1 at end of file.
			ByteBuffer rdata = ByteBuffer.allocate(1024 * 10);
			rdata.position(0);
			int offset = 0;
			int datalength = ins.read(rdata.array(), rdata.position(),
					rdata.capacity() - offset);
			ins.close();
			rdata.position(0);

			// An empty file gives -1 or 0 here, so str stays null.
			if (datalength > 0)
			{
				byte[] bdata = new byte[datalength];
				rdata.get(bdata, 0, datalength);
				// Bytes are decoded with the platform default charset.
				str = new String(bdata);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Returns false for null input or any parse exception, true once END_DOCUMENT is reached;
	 * fields set before a failure keep their new values.
	 */
	public boolean parseXml(String pXmlData) {
		if (null == pXmlData)
			return false;

		ByteArrayInputStream bytes = new ByteArrayInputStream(
				pXmlData.getBytes());

		try {
			InputStreamReader reader = new InputStreamReader(
					bytes);

			KXmlParser parser = new KXmlParser();
			parser.setInput(reader);
			boolean parsing = true;
			while (parsing) {
				switch (parser.next()) {
				case XmlPullParser.START_DOCUMENT: {
					Log.d("KXmlParser", "起始节点："
							+ parser.getName());
					break;
				}
				case XmlPullParser.START_TAG: {
					this.startElement(
							parser);
					break;
				}
				case XmlPullParser.TEXT: {
					this.characters(
							parser);
					break;
				}
				case XmlPullParser.END_DOCUMENT: {
					parsing = false;
					break;
				}
				default: {
					break;
				}
				}
			}

		} catch (Exception e) {
			return false;
		}

		return true;
	}

	public void startElement(KXmlParser parser) throws Exception {
		String xmlName = parser.getName();
		this.key = xmlName;

		// Only Item tags are read; other attribute names are ignored, and a later Item overwrites
		// values from an earlier one.
		if (key.equals("Item")) {
			int count = parser.getAttributeCount();
			Log.d("KXmlParser", "count" + count);
			for (int i = 0; i < count; i++) {
				String AttributeName = parser
						.getAttributeName(i);
				if (AttributeName.equals("server")) {
					this.server = parser.getAttributeValue(i);
				} else if (AttributeName.equals("port")) {
					this.port = parser.getAttributeValue(i);
				} else if (AttributeName.equals("username")) {
					this.username = parser.getAttributeValue(i);
				} else if (AttributeName.equals("password")) {
					this.password = parser.getAttributeValue(i);
				} else if (AttributeName.equals("information")) {
					this.information = parser.getAttributeValue(i);
				}
			}
		}
	}

	public void endElement(KXmlParser parser) {
	}

	/**
	 * Called for text nodes; the text is read and the current key is cleared.
	 */
	public void characters(KXmlParser parser) {
		String value = parser.getText();
		key = null;
	}
}
