/*
 * Stand-in of the PDF renderer core behind the PDF reader (pdfreader.MuPDFActivity). It reads
 * nothing of the file: a file that exists opens, whatever the password, as one A4 page, which it
 * draws blank white and which holds no links.
 */
package com.torberio.pdfreader.core;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.File;

public class PdfCore {

	/** Opens the document; false when it cannot be opened. */
	public boolean openFile(String path, String password) {
		return path != null && new File(path).isFile();
	}

	public int countPages() {
		return 1;
	}

	/** The page's size in points. */
	public PointF pageSize(int page) {
		return new PointF(595f, 842f);
	}

	/** Draws the whole page scaled into the bitmap. */
	public void drawPage(Bitmap bitmap, int page) {
		bitmap.eraseColor(Color.WHITE);
	}

	/** The URI of the link at a point of the page (in points), or null. */
	public String linkAt(int page, PointF point) {
		return null;
	}
}
