/*
 * A filter panel for the store screen that keeps two filters in the app's shared preferences file:
 * a media type filter, and a store sort filter where 1 means latest and 2 means popular. A click
 * on a tagged button writes the new filter value and passes any new media type to the
 * StoreActivity. It asks the StoreActivity to refresh its grid only when a value changed. Button
 * backgrounds are then redrawn from the saved values, so the preferences, not any field, decide
 * which button shows as on. A dialog offers the same media choice and updates the label, store and
 * grid the same way.
 */
package com.torberio.scoop.store.element;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Logging;

/**
 * 
 * @FileName: StoreMiddle.java
 * @Directory: com/torberio/scoop/store/element
 * @Description: Represent store activity's filter panel.
 *               This panel is divided into two portion:
 *               a. Media Type filter
 *               b. Store filter
 * 
 */
public class StoreMiddle extends RelativeLayout implements
		android.view.View.OnClickListener {

	/**
	 * Class variable
	 */
	private boolean mIsPhone;
	private Button mButtonLeft, mButtonMiddle, mButtonRight, mButtonPopular,
			mButtonLatest;
	private Button mediaType;
	private ImageView mImgViewStoreLogo;
	private Context mContext;
	private StoreActivity mStore;
	/**
	 * Media type ids that the left, middle and right buttons select; each is compared with the
	 * saved media filter to decide whether that button shows as on.
	 */
	private int mediaTypeIdForBtnRight;
	private int mediaTypeIdForBtnMiddle;
	private int mediaTypeIdForBtnLeft;
	/**
	 * When 2, the media dialog lists two choices mapped to the left and right ids; otherwise list
	 * row i stands for media id i + 1.
	 */
	int MediaTypeMaxActivation;
	/**
	 * Labels for the media dialog rows, in the order that the row-to-id mapping in
	 * showSelectMediaDialog expects.
	 */
	CharSequence[] dialogItems;

	public StoreMiddle(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	/**
	 * Must be set before a media button is clicked, since onClick calls setStoreType on it with no
	 * null check.
	 */
	public void setStore(StoreActivity store) {
		mStore = store;
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		
		Util.log("click on store middle button");
		boolean needRefresh = false;
		
		// Every clicked view needs a String tag: 1, 2 and 5 pick media types, 3 selects popular
		// and 4 selects latest; a view with no tag throws here.
		if (v.getTag().equals("1")) {
			if (getFilterStatus(1) != mediaTypeIdForBtnLeft) {
				saveFilterStatus(1, mediaTypeIdForBtnLeft);
				mStore.setStoreType(mediaTypeIdForBtnLeft);
				needRefresh = true;
			}
		} else if (v.getTag().equals("2")) {
			if (getFilterStatus(1) != mediaTypeIdForBtnMiddle) {
				saveFilterStatus(1, mediaTypeIdForBtnMiddle);

				// show store corresponding to the type
				mStore.setStoreType(mediaTypeIdForBtnMiddle);
				needRefresh = true;
			}
		} else if (v.getTag().equals("3")) {
			// Pressing popular while the store filter is already 2, or latest while it is already
			// 1, leaves needRefresh false.
			if (getFilterStatus(2) == 1) {
				saveFilterStatus(2, 2);
				needRefresh = true;
			}
		} else if (v.getTag().equals("4")) {
			if (getFilterStatus(2) == 2) {
				saveFilterStatus(2, 1);
				Util.log("latest clicked");
				needRefresh = true;
			} 
		} else if (v.getTag().equals("5")) {
			if (getFilterStatus(1) != mediaTypeIdForBtnRight) {
				saveFilterStatus(1, mediaTypeIdForBtnRight);
				mStore.setStoreType(mediaTypeIdForBtnRight);
				needRefresh = true;
			}
		}

		// On a phone the three media buttons are not redrawn.
		if (!mIsPhone) {
			setDrawable(1, 1, mButtonLeft, mediaTypeIdForBtnLeft);
			setDrawable(1, 2, mButtonMiddle, mediaTypeIdForBtnMiddle);
			setDrawable(1, 3, mButtonRight, mediaTypeIdForBtnRight);
		}
		// Example: after tag 3 the store filter reads 2, so popular gets its on image and latest
		// its off image.
		setDrawable(2, 2, mButtonPopular);
		setDrawable(2, 1, mButtonLatest);

		// The grid reloads only when a filter value actually changed.
		if (mStore != null && needRefresh) {
			Util.log("refresh grid view");
			mStore.refreshGridView();
		}
	}

	/**
	 * Type 1 reads the media filter, defaulting to a resource integer; any other type reads the
	 * store filter, defaulting to 1 (latest).
	 */
	public int getFilterStatus(int type) {
		SharedPreferences preferences = getContext().getSharedPreferences("com.torberio.scoop", 0);
		if (type == 1) {
			return preferences.getInt("Prefs.Filter.Media",
					getResources().getInteger(R.integer.SCOOP_FEATURE_PERSISTENT_MEDIA_TYPE));
		} else {
			return preferences.getInt("Prefs.Filter.Store", 1);
		}
	}

	/**
	 * commit writes synchronously, so a getFilterStatus call right after sees the new value.
	 */
	public void saveFilterStatus(int type, int value) {
		SharedPreferences.Editor editor = getContext().getSharedPreferences("com.torberio.scoop", 0).edit();
		if (type == 1) {
			Util.log("save media=" + value);
			editor.putInt("Prefs.Filter.Media", value);
		} else {
			Util.log("value");
			editor.putInt("Prefs.Filter.Store", value);
		}
		editor.commit();
	}

	/**
	 * Overload for the store filter buttons, where mediaTypeId plays no part.
	 */
	public void setDrawable(int type, int state, Button button) {
		setDrawable(type, state, button, 0);
	}

	/**
	 * For type 1 the button is on when the saved media filter equals mediaTypeId, and state picks
	 * the magazine (1) or book (2) images; any other state sets no background. For type 2
	 * mediaTypeId is ignored and the button is on when the saved store filter equals state, with 2
	 * drawing popular and any other value latest.
	 */
	public void setDrawable(int type, int state, Button button, int mediaTypeId) {
		if (type == 1) {
			int status = getFilterStatus(type);
			if (status == mediaTypeId) {
				if (state == 1) {
					button.setBackgroundResource(R.drawable.button_magazine_on);
				} else if (state == 2) {
					button.setBackgroundResource(R.drawable.button_book_on);
				}
			} else {

				if (state == 1) {
					button.setBackgroundResource(R.drawable.button_magazine_off);
				} else if (state == 2) {
					button.setBackgroundResource(R.drawable.button_book_off);
				}
			}
		} else {
			int status = getFilterStatus(type);
			if (status == state) {
				if (state == 2) {
					button.setBackgroundResource(R.drawable.button_popular_on);
				} else {
					button.setBackgroundResource(R.drawable.button_latest_on);
				}
			} else {
				if (state == 2) {
					button.setBackgroundResource(R.drawable.button_popular_off);
				} else {
					button.setBackgroundResource(R.drawable.button_latest_off);
				}
			}
		}
	}

	/* All possible Media */
	private enum MEDIA_TYPE {
		all, magazine, book, newspaper
	}

	/**
	 * @function: Sets the media type button text from the saved media filter.
	 */
	private void setMediaTypeButtonText() {
		// The saved media id indexes MEDIA_TYPE directly (0 all, 1 magazine, 2 book, 3 newspaper);
		// a value outside 0 to 3 throws ArrayIndexOutOfBoundsException, and 0 leaves the text
		// unchanged.
		int filterStatus = getFilterStatus(1);
		MEDIA_TYPE mediaTypes[] = MEDIA_TYPE.values();

		switch (mediaTypes[filterStatus]) {
		case magazine:
			mediaType.setText(getResources().getString(R.string.magazine));
			break;
		case book:
			mediaType.setText(getResources().getString(R.string.book));
			break;
		case newspaper:
			mediaType.setText(getResources().getString(R.string.newspaper));
			break;
		default:
			break;
		}

	}

	/**
	 * @function: Shows the media type selection dialog.
	 */
	private int showSelectMediaDialog() {
		int selectedMediaId = 0;
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setTitle(getResources().getString(R.string.select_media_dialog_title));

			// The media button stays highlighted while the dialog is open; the item listener and
			// the cancel listener each restore the off image.
			mediaType.setBackgroundResource(R.drawable.button_media_type_on);

			// Example: with two choices the checked row is 0 if the saved media equals the left
			// id, else 1; otherwise a saved media id of 3 checks row 2.
			builder.setSingleChoiceItems(dialogItems, (MediaTypeMaxActivation == 2 ? (getFilterStatus(1) == mediaTypeIdForBtnLeft ? 0 : 1) : getFilterStatus(1) - 1),

			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int selectedIndex) {

					// Reverses the checked-row mapping: with two choices row 1 gives the right id,
					// otherwise row 1 gives media id 2.
					int MEDIA_TYPE_ID = (MediaTypeMaxActivation == 2 ? (selectedIndex == 0 ? mediaTypeIdForBtnLeft
							: mediaTypeIdForBtnRight)
							: selectedIndex + 1);

					// Picking the media that is already saved only unhighlights the button and
					// dismisses the dialog, with no save or refresh.
					if (getFilterStatus(1) != MEDIA_TYPE_ID) {

						saveFilterStatus(1, MEDIA_TYPE_ID);

						setMediaTypeButtonText();
						mStore.setStoreType(MEDIA_TYPE_ID);
						if (mStore != null) {
							mStore.refreshGridView();
						}
					}

					mediaType.setBackgroundResource(R.drawable.button_media_type_off);
					dialog.dismiss();
				}

			});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					/* Restore the unhighlighted background */
					mediaType.setBackgroundResource(R.drawable.button_media_type_off);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception ex) {
			// A failure while building or showing the dialog is logged, and the method still
			// returns.
			Logging.setLog(Logging.LOGTYPE.error, "", "show select media dialog in store middle.", ex);
		}
		return selectedMediaId;

	}

}
