/*
 * Serialises a list of Record objects through Android's XmlSerializer as a Records root holding
 * one Record element per entry, with Address, Port, ShowName, UserName and Password children in
 * that order, the layout ReadXML parses back.
 */
package com.QuateMex.History;

import android.util.Xml;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class WriteXML {
	/**
	 * endDocument flushes the output, but the writer stays open for the caller to close.
	 */
	public static void Writeback(List<Record> records,
			OutputStreamWriter writerfile) throws IllegalArgumentException,
			IllegalStateException, IOException {
		XmlSerializer serialzer = Xml.newSerializer();

		serialzer.setOutput(writerfile);
		// The declaration only labels the encoding, so the writer must have been created as UTF-8;
		// true marks the document standalone.
		serialzer.startDocument("UTF-8", true);
		serialzer.startTag(null, "Records");
		for (Record rd : records) {
			serialzer.startTag(null, "Record");

			serialzer.startTag("", "Address");
			// String.valueOf turns a null field into the text "null", which ReadXML later reads
			// back as that word rather than as empty.
			serialzer.text(String.valueOf(rd.getAd()));
			serialzer.endTag("", "Address");

			serialzer.startTag("", "Port");
			serialzer.text(String.valueOf(rd.getPt()));
			serialzer.endTag("", "Port");

			serialzer.startTag("", "ShowName");
			serialzer.text(String.valueOf(rd.getSn()));
			serialzer.endTag("", "ShowName");

			serialzer.startTag("", "UserName");
			serialzer.text(String.valueOf(rd.getUn()));
			serialzer.endTag("", "UserName");

			serialzer.startTag("", "Password");
			serialzer.text(String.valueOf(rd.getPw()));
			serialzer.endTag("", "Password");

			serialzer.endTag(null, "Record");

		}
		serialzer.endTag(null, "Records");
		serialzer.endDocument();
	}
}
