package com.torberio.stubs.pdfcore;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the PDF renderer core that the PDF reader (com.torberio.pdfreader, reader/*) draws
 * through; no renderer is served here. It opens the file with the edition's password, counts the
 * page objects, reads the first MediaBox as the size of every page (US Letter when none), and
 * draws each page as a blank white page of that size. The password is taken as given: nothing is
 * decrypted.
 */
public class PdfCore {
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
	private static final String NUMBER = "(-?(?:\\d+\\.?\\d*|\\.\\d+))";
	private static final Pattern MEDIA_BOX = Pattern.compile(
			"/MediaBox\\s*\\[\\s*" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s+" + NUMBER + "\\s*\\]");
	/** Longer than any match, so a match cut by a read boundary is found whole in the next pass. */
	private static final int OVERLAP = 256;

	private int pageCount;
	private boolean sized;
	private float pageWidth = 612;
	private float pageHeight = 792;

	public PdfCore(String path, String password) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			byte[] buffer = new byte[64 * 1024];
			String carry = "";
			int read;
			while ((read = in.read(buffer)) != -1) {
				String text = carry + new String(buffer, 0, read, "ISO-8859-1");
				// Matches starting in the last OVERLAP characters are left for the next pass.
				int limit = Math.max(text.length() - OVERLAP, 0);
				scan(text, limit);
				carry = text.substring(limit);
			}
			scan(carry, carry.length());
		} finally {
			in.close();
		}
		if (pageCount == 0) {
			// Pages kept in compressed object streams are not seen; the file still shows one page.
			pageCount = 1;
		}
	}

	/** Counts the pages and reads the first MediaBox among the matches starting before limit. */
	private void scan(String text, int limit) {
		Matcher page = PAGE.matcher(text);
		while (page.find() && page.start() < limit) {
			pageCount++;
		}
		Matcher box = MEDIA_BOX.matcher(text);
		if (!sized && box.find() && box.start() < limit) {
			pageWidth = Math.abs(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
			pageHeight = Math.abs(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
			sized = true;
		}
	}

	public int countPages() {
		return pageCount;
	}

	/** The page's size in points (1/72 inch). */
	public PointF getPageSize(int page) {
		return new PointF(pageWidth, pageHeight);
	}

	/** Draws the page, scaled to the bitmap, as a blank white page. */
	public void drawPage(Bitmap bitmap, int page) {
		bitmap.eraseColor(Color.WHITE);
	}
}
