/*
 * Paints a grey page number centred as a placeholder over a transparent fill. In portrait the
 * stored page is zero-based and drawn plus one. In landscape it is a spread index, and up to two
 * numbers are drawn in the left and right halves. lastPage is static, so setLastPage affects every
 * instance.
 */
package com.torberio.reader;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

public class CustomDraw extends View {

	private int page;
	private static int lastPage;
	private Context mContext;

	public CustomDraw(Context context, int page) {
		super(context);
		this.page = page;
		mContext = context;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		Paint paint = new Paint();
		paint.setColor(Color.TRANSPARENT);
		paint.setStyle(Paint.Style.FILL);

		canvas.drawPaint(paint);
		// Draw the text.
		paint.setTextSize(canvas.getHeight() / 5);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(Color.GRAY);

		int xPos = (canvas.getWidth() / 2);
		int yPos = (int) ((canvas.getHeight() / 2) - ((paint.descent() + paint
				.ascent()) / 2));
		boolean isLandscape = mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
		if (isLandscape) {
			int leftPage = calculateLeftPage(page);
			
			// Spread 0 gives leftPage -1, so only "1" is drawn, at the right quarter.
			if(leftPage < 1){    // first page
				canvas.drawText(String.valueOf(leftPage + 2), canvas.getWidth()
						- (xPos / 2), yPos, paint);
			}
			else if(page == (lastPage-1) && lastPage%2 != 0){  // last page with a single page
				canvas.drawText(String.valueOf(leftPage + 1), xPos / 2, yPos, paint);
			}
			else{
				// On an 800-wide canvas xPos is 400, so the two numbers land at x=250 and x=550.
				// Spread 2 draws "4" and "5".
				canvas.drawText(String.valueOf(leftPage + 1), (xPos / 2)
						+ (xPos / 8), yPos, paint);
				canvas.drawText(String.valueOf(leftPage + 2), canvas.getWidth()
						- (xPos / 2) - (xPos / 8), yPos, paint);
			}
		} else {
			canvas.drawText(String.valueOf(page + 1), xPos, yPos, paint);
		}
		super.onDraw(canvas);
	}

	private int calculateLeftPage(int page) {
		int p = (page * 2) - 1;
		return p;
	}
	
	public static void setLastPage(int page){
		lastPage = page;
	}
}
