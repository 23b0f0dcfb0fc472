package com.torberio.scoop.component;

import com.torberio.scoop.config.Global;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	/** Deletes a file or a folder with all that it holds. */
	public static boolean deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			if (children != null) {
				for (String child : children) {
					deleteDir(new File(dir, child));
				}
			}
		}
		return dir.delete();
	}

	/** Makes the app's download folder and its covers folder. */
	public static void defaultCreateFolder() {
		new File(Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/covers/").mkdirs();
	}

	/** The number of files in a folder, 0 when it does not exist. */
	public static int fileCount(String dir) {
		String[] names = new File(dir).list();
		return names == null ? 0 : names.length;
	}

	/** Copies the files of one folder into another; false when one fails. */
	public static boolean copyFolderFiles(String srcDir, String dstDir) {
		File[] files = new File(srcDir).listFiles();
		if (files == null)
			return false;
		new File(dstDir).mkdirs();
		try {
			for (File file : files) {
				if (file.isFile())
					copyFile(file, new File(dstDir, file.getName()));
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void copyFile(File src, File dst) throws IOException {
		InputStream in = new FileInputStream(src);
		OutputStream out;
		try {
			out = new FileOutputStream(dst);
		} catch (IOException e) {
			in.close();
			throw e;
		}
		try {
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
		} finally {
			in.close();
			out.close();
		}
	}

	/** The parts of a file path. */
	public static class Filename {
		private String fullPath;
		private char pathSeparator;

		public Filename(String fullPath, char pathSeparator, char extensionSeparator) {
			this.fullPath = fullPath;
			this.pathSeparator = pathSeparator;
		}

		/** The folder part with its last separator (".../SCOOP/5/thumbs/1.png" gives ".../SCOOP/5/thumbs/"). */
		public String path() {
			int sep = fullPath.lastIndexOf(pathSeparator);
			return fullPath.substring(0, sep + 1);
		}
	}
}
