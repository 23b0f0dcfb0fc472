package com.torberio.scoop.component;

import com.torberio.scoop.config.Global;

import java.io.File;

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
}
