/*
 * Checks ConfigXml's two steps: getXml reads a file into a string, and parseXml fills the public
 * fields from an Item element's attributes. One well-formed file is read back; empty, missing and
 * broken input must give no entry.
 */
package com.FenmeRa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ConfigXmlTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsAServerEntryFromAConfigFile() throws Exception {
		File file = folder.newFile("ConfigXml.xml");
		// One Item element carries all five attributes, and each comes back as a string, the port
		// included.
		Files.write(file.toPath(), ("<Config><Item server=\"127.0.0.5\" port=\"37777\" username=\"admin\""
				+ " password=\"1234\" information=\"Shop\"/></Config>").getBytes("UTF-8"));
		ConfigXml config = new ConfigXml();

		// getXml's string feeds straight into parseXml, which returns true once the fields are
		// filled.
		assertTrue(config.parseXml(config.getXml(file.getPath())));
		assertEquals("127.0.0.5", config.server);
		assertEquals("37777", config.port);
		assertEquals("admin", config.username);
		assertEquals("1234", config.password);
		assertEquals("Shop", config.information);
	}

	@Test
	public void emptyMissingOrBrokenFilesGiveNoEntry() throws Exception {
		ConfigXml config = new ConfigXml();
		// An empty file and a missing one both give null, and parseXml treats null and an unclosed
		// Item element as failure.
		assertNull(config.getXml(folder.newFile("empty.xml").getPath()));
		assertNull(config.getXml(new File(folder.getRoot(), "missing.xml").getPath()));
		assertFalse(config.parseXml(null));
		assertFalse(config.parseXml("<Config><Item server=\"x\"></Config>"));
	}
}
