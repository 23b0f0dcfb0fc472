/*
 * Writes one JPEG thumbnail per page of a document to external storage, in a folder named from the
 * document's file name. The first call on an instance wipes a folder left from an earlier run, and
 * later calls only add files, so one instance fits the pages of one document. Nothing is written
 * while external storage is not mounted.
 */
package com.torberio.scoop.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.torberio.scoop.component.FileUtil;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;

import java.io.File;

/*********************************************
 * 
 * Saves page thumbnails under SCOOP/<MD5 of the pdf file name>/
 * on the external storage, creating the folders when missing.
 * 
 *********************************************/
public class ThumbsCreator {

	// saveImage needs no context.
	private ImageCache imageCache = new ImageCache(null);
	private Context _context = null;
	private SharedPreferences options;
	private Activity _activity = null;
	private int colorMode= Color.TRANSPARENT;
	private int pageCount = 0;
	/**
	 * A single flag for the whole instance rather than one per file name, so only the first folder
	 * an instance meets can be cleared.
	 */
	private boolean alreadyDelete = false;


	public void iterateThroughPDF(String filename, int i,
			Bitmap bitmap) {

		String dirname = MD5.md5(filename);

		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				//ready for read & write
				final File sdcard = Environment.getExternalStorageDirectory();

				String ROOT_PATH =
					new StringBuilder().append(sdcard.getAbsolutePath())
					.append("/").append(dirname).append("/").toString();

				File subDir = new File(new StringBuilder()
						.append(sdcard.getAbsolutePath()).append("/")
						.append("SCOOP/").toString());
				if (!subDir.exists()) {
					subDir.mkdirs();
				}

				File subSubDir = new File(new StringBuilder()
						.append(sdcard.getAbsolutePath()).append("/")
						.append("SCOOP/").append("/").append(dirname)
						.toString());

				// mkdir creates only the last folder level, which works because SCOOP was created
				// just above.
				if (!subSubDir.exists()) {
					subSubDir.mkdir();
					alreadyDelete = true;
				} else {
					// Clearing old thumbnails matters because saveImage skips files that already
					// exist, so stale pages would otherwise stay.
					if (alreadyDelete == false) {
						FileUtil.deleteDir(subSubDir);
						subSubDir.mkdir();
						alreadyDelete = true;
					}
				}

				// For page 3 the file name ends in <dirname>/3.jpg.
				String fileCreation  = new StringBuilder()
				.append(sdcard.getAbsolutePath()).append("/")
				.append("SCOOP/").append("/")
				.append(dirname).append("/")
				.append(i).append(".jpg").toString();

				// The save result is ignored, and the info log below is written on every pass,
				// outside debug mode too.
				imageCache.saveImage(bitmap, fileCreation);
				Logging.setLog(Logging.LOGTYPE.info, "", "thumb saving. ", null);
			}
		} catch (SecurityException ex) {
			if (Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "",
						"security folder problem. ", ex);
		} catch (Exception ex) {
			if (Global.DEBUG_MODE)
				Logging.setLog(Logging.LOGTYPE.error, "",
						"iterating. ", ex);
		}
	} 
}
