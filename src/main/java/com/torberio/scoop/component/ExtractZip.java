/*
 * Unpacks every entry of a zip archive into a parent directory with zip4j, setting the password
 * only when the archive is encrypted. extractFile walks the file headers in order, checks each
 * entry's path with isInsideDirectory, then either creates a directory or streams the entry's
 * bytes into a file, closing the streams through closeFileHandlers. Every failure ends as a
 * printed stack trace and a false result.
 */
package com.torberio.scoop.component;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;
import net.lingala.zip4j.unzip.UnzipUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

//ExtractZip class contains all method to extract zip file
public class ExtractZip {

	/**
	 * Each read copies up to this many bytes, so a 10000-byte entry takes reads of 4096, 4096 and
	 * 1808.
	 */
	private final int BUFF_SIZE = 4096;
	private boolean _extractWithFolder = true;
	private String _fileName = "";
	private String _parentDirectory = "";

	public ExtractZip(String fileName, String parentDirectory,boolean extractWithFolder) {
		this._fileName = fileName;
		this._parentDirectory = parentDirectory;
		this._extractWithFolder = extractWithFolder;
	}

	public boolean extractFile(String password) {

		ZipInputStream zipInputStream = null;
		OutputStream outputStream = null;

		try {
			ZipFile zipFile = new ZipFile(_fileName);
			if (zipFile.isEncrypted()) {
				zipFile.setPassword(password);
			}
			@SuppressWarnings("unchecked")
			List<FileHeader> fileHeaderList = zipFile.getFileHeaders();
			for (int i = 0; i < fileHeaderList.size(); i++) {
				FileHeader fileHeader = (FileHeader) fileHeaderList.get(i);
				
				if (fileHeader != null) {
					 String outFilePath = _parentDirectory+ System.getProperty("file.separator")+ fileHeader.getFileName();
					 File outFile = new File(outFilePath);
					 // The check runs before anything is created for the entry, so an escaping
					 // name such as ../x aborts the whole run with false, while entries already
					 // written stay on disk.
					 if (!isInsideDirectory(new File(_parentDirectory + System.getProperty("file.separator")), outFile)) {
						 throw new IOException("Entry is outside of the target directory: " + fileHeader.getFileName());
					 }

					if (fileHeader.isDirectory()) {
						outFile.mkdirs();
						continue;
					}

					File parentDir = outFile.getParentFile();
					if (!parentDir.exists()) {
						parentDir.mkdirs();
					}

					zipInputStream = zipFile.getInputStream(fileHeader);
					outputStream = new FileOutputStream(outFile);

					byte[] readBuff = new byte[BUFF_SIZE];
					int readLen = -1;

					while ((readLen = zipInputStream.read(readBuff)) != -1) {
						outputStream.write(readBuff, 0, readLen);
					}

					closeFileHandlers(zipInputStream, outputStream);
					UnzipUtil.applyFileAttributes(fileHeader, outFile);

				} else {
					continue;
				}
			}

			// Reached only after every header is handled; an exception on any entry skips the
			// remaining entries.
			return true;

		} catch (ZipException e) {
			e.printStackTrace();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				closeFileHandlers(zipInputStream, outputStream);
			} catch (IOException e) {
				e.printStackTrace();
				// A return inside finally replaces the try's return, so a failed close turns an
				// earlier true into false.
				return false;
			}
		}
		return false;
	}

	private boolean isInsideDirectory(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		if (targetPath.equals(basePath)) {
			return true;
		}
		// Appending the separator makes a base of /data/out accept /data/out/a but reject
		// /data/outside.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return targetPath.startsWith(basePath);
	}

	private void closeFileHandlers(ZipInputStream zipInputStream,
			OutputStream outputStream) throws IOException {
		if (outputStream != null) {
			outputStream.close();
		}
		if (zipInputStream != null) {
			zipInputStream.close();
		}
	}

}
