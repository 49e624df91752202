/*
 * Reads a small XML config file into a string and pulls connection values out of it. getXml loads
 * the file text, parseXml runs a KXmlParser pull loop over that text, and startElement copies the
 * server, port, username, password and information attributes of Item tags into the public fields.
 * The fields start empty and stay empty for any attribute that never appears.
 */
package com.QuateMex;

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

public class ConfigXml{
   
	public String server = "";
	public String port = "";
	public String username = "";
	public String password = "";
	public String information = "";
	
	/**
	 * Name of the tag last opened; characters resets it to null.
	 */
	private String key = null;

	/**
	 * Returns the bytes of one read of at most 10 KiB, decoded with the platform charset. An empty
	 * file or any error, such as a missing file, gives null, with the error printed.
	 */
	public String getXml(String fileName) throws IOException {

		String content = null;
		ByteBuffer pInBuffer;
		try
		{
			File Configfile = new File(fileName);
			InputStream Configfilestream = new FileInputStream(Configfile);
			pInBuffer = ByteBuffer.allocate(10 * 1024);
			pInBuffer.position(0);
			int datalength =  Configfilestream.read(pInBuffer.array(), pInBuffer.position(), 10 * 1024);
			Configfilestream.close();
			pInBuffer.position(0);
			if(datalength > 0)
			{
				
				byte[] bdata = new byte[datalength];
				pInBuffer.get(bdata, 0, datalength);
				content = new String(bdata);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
        return content;
	}

	public boolean parseXml(String xml) {
		boolean blReturn = false;
		
		if (xml == null) {
			blReturn = false;
		}
		else
		{

			ByteArrayInputStream bytes = new ByteArrayInputStream(xml.getBytes());
			try {

				InputStreamReader reader = new InputStreamReader(bytes);		
				KXmlParser parser = new KXmlParser();
				
				boolean _continue = true;
				parser.setInput(reader);
				// Loops until END_DOCUMENT. A parse error leaves through the catch and returns
				// false, and the fields keep whatever was set before the error.
				while (_continue)
				{
					switch (parser.next()) {
					case XmlPullParser.START_DOCUMENT:
						Log.d("KXmlParser", "起始节点：" + parser.getName());
						break;
					case XmlPullParser.START_TAG:
						startElement(parser);
						break;
					case XmlPullParser.TEXT:
						characters(parser);
						break;
					case XmlPullParser.END_DOCUMENT:
						_continue = false;
					default:
						break;
					}
				// 解析器的事件往后继续
				}
				blReturn = true;
			}
			catch (Exception e) {
				blReturn = false;
			}
		}

		return blReturn;
	}

	public void startElement(KXmlParser parser) throws Exception {
		// 获取文档的节点名称
		String xmlName = parser.getName();
		key = xmlName;
		// Attribute names are matched exactly and case-sensitively; with several Item tags, the
		// last value seen for each attribute wins.
		if (key.equals("Item"))
		{			
			
			int count = parser.getAttributeCount();
			Log.d("KXmlParser", "count" + count);
			for (int i = 0; i < count; i++) {
				String AttributeName = parser.getAttributeName(i);
				if (AttributeName.equals("server")) {
					server = parser.getAttributeValue(i);
				} else if (AttributeName.equals("port")) {
					port = parser.getAttributeValue(i);
				} else if (AttributeName.equals("username")) {
					username = parser.getAttributeValue(i);
				} else if (AttributeName.equals("password")) {
					password = parser.getAttributeValue(i);
				}
				else if (AttributeName.equals("information")) {
					information = parser.getAttributeValue(i);
				}
			}

			
		}
	}

	public void endElement(KXmlParser parser)
	{

	}

	public void characters(KXmlParser parser)
	{
		String xmlText = parser.getText();
		key = null;
	}

}
