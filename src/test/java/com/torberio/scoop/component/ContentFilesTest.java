/*
 * Covers item password derivation in MainClass and the ZipFile-based extraction in ExtractZip.
 * Archives are built in a temporary folder, with zip4j for the encrypted case and java.util.zip
 * for the plain one, and ExtractZip's boolean result is checked against the files left on disk.
 */
package com.torberio.scoop.component;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.torberio.scoop.MainClass;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentFilesTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void passwordsDependOnTheItemAndFallBackWithoutVersion() {
		MainClass main = new MainClass();
		// The password is 64 characters long, is the same on every call with the same arguments,
		// and changes when the third argument changes.
		String pdf = main.getPassword("3", "100", "21");
		assertEquals(64, pdf.length());
		assertEquals(pdf, main.getPassword("3", "100", "21"));
		assertNotEquals(pdf, main.getPassword("3", "100", "22"));
		assertNotEquals(pdf, main.getZipPassword("3", "100", "21"));
		// With an empty first argument, the zip password is the fixed ZIP_PASSWORD constant.
		assertEquals(MainClass.ZIP_PASSWORD, main.getZipPassword("", "100", "21"));
	}

	@Test
	public void extractsZipEncryptedWithTheZipPassword() throws Exception {
		String password = new MainClass().getZipPassword("3", "100", "21");
		File page = folder.newFile("1.pdf");
		Files.write(page.toPath(), "page one".getBytes("UTF-8"));
		File zip = new File(folder.getRoot(), "21.zip");
		// Standard zip encryption with the derived zip password, the kind of archive ExtractZip is
		// expected to open.
		ZipParameters parameters = new ZipParameters();
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		parameters.setPassword(password);
		new ZipFile(zip).addFile(page, parameters);

		File out = folder.newFolder("out");
		// A wrong password makes extractFile return false instead of throwing.
		assertFalse(new ExtractZip(zip.getPath(), out.getPath(), true).extractFile("wrong"));
		assertTrue(new ExtractZip(zip.getPath(), out.getPath(), true).extractFile(password));
		assertEquals("page one", new String(Files.readAllBytes(new File(out, "1.pdf").toPath()), "UTF-8"));
	}

	@Test
	public void refusesEntryOutsideItsFolder() throws Exception {
		File zip = new File(folder.getRoot(), "evil.zip");
		ZipOutputStream stream = new ZipOutputStream(new FileOutputStream(zip));
		// The entry name climbs one level above whatever folder the archive is unpacked into.
		stream.putNextEntry(new ZipEntry("../evil.txt"));
		stream.write("x".getBytes("UTF-8"));
		stream.closeEntry();
		stream.close();

		File out = folder.newFolder("target");
		// Extraction returns false and writes nothing into the parent of the target folder.
		assertFalse(new ExtractZip(zip.getPath(), out.getPath(), true).extractFile(""));
		assertFalse(new File(folder.getRoot(), "evil.txt").exists());
	}
}
