/*
 * Serializes a list of Record objects to XML with Android's XmlSerializer. It writes a Records
 * root with one Record element per entry, each holding five text children under the tag names
 * ReadXML reads, so the output can be loaded back.
 */
package com.FenmeRa.History;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WriteXML {
	public static void Writeback(List<Record> rel, OutputStreamWriter fos)
			throws IllegalArgumentException, IllegalStateException, IOException {
		XmlSerializer serialzer = Xml.newSerializer();
		serialzer.setOutput(fos);
		serialzer.startDocument("UTF-8", true);
		serialzer.startTag(null, "Records");

		for (Record record : rel) {

			serialzer.startTag(null, "Record");
			serialzer.startTag("", "Address");
			// String.valueOf turns a null field into the text "null", so an unset field is read
			// back as that string rather than as an empty one.
			serialzer.text(String.valueOf(record.getAd()));
			serialzer.endTag("", "Address");

			serialzer.startTag("", "Port");
			serialzer.text(String.valueOf(record.getPt()));
			serialzer.endTag("", "Port");

			serialzer.startTag("", "ShowName");
			serialzer.text(String.valueOf(record.getSn()));
			serialzer.endTag("", "ShowName");

			serialzer.startTag("", "UserName");
			serialzer.text(String.valueOf(record.getUn()));
			serialzer.endTag("", "UserName");

			serialzer.startTag("", "Password");
			serialzer.text(String.valueOf(record.getPw()));
			serialzer.endTag("", "Password");

			serialzer.endTag(null, "Record");
		}
		serialzer.endTag(null, "Records");
		// endDocument closes any open tags and flushes; the writer itself stays open for the
		// caller.
		serialzer.endDocument();
	}

}
