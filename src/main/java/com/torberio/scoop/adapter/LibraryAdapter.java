/*
 * Supplies the library grid with one cell per library item, or with a few blank placeholder cells
 * when there are none. Callers must call calculateCount before the grid is drawn, since getCount
 * returns only the value it stores. They must also call loadBookmarkDB before real items are
 * bound, because getView reads the bookmark id list it fills. getView resets each recycled cell
 * and then layers on the cover image, bookmark flag, parental lock, download state, buffet access
 * overlay and delete button. Clicks on the premium icon and the delete button go to the registered
 * LibraryAdapterListener.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.model.LibraryItemModel;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.util.ImageCache;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Items are handed to ArrayAdapter through add(), but getItem and getCount are overridden, so the
 * grid reads arrItemModels and _count rather than the superclass's own storage.
 */
public class LibraryAdapter extends ArrayAdapter<LibraryItemModel> {
    private BuffetManager buffetManager;
    /**
     * Starts as readonly; in edit mode getView shows a delete button on each real item.
     */
    private Global.GRID_MODE _mode = Global.GRID_MODE.readonly;
    /**
     * Called from the click handlers that getView attaches, so it must be set before the user can
     * tap a premium icon or a delete button.
     */
    public LibraryAdapterListener libraryAdapterListener;
    private Activity activity;
    private boolean mIsPhone;
    /**
     * Holds the caller's list object itself, so later changes the caller makes to that list show
     * up in getItem and getView.
     */
    private ArrayList<LibraryItemModel> arrItemModels;
    private ImageCache imageCache;
    /**
     * Number of actual items passed to calculateCount; while it is 0, getView leaves every cell in
     * its blank reset state.
     */
    private int _realCount = 0;
    /**
     * Value that getCount reports; it stays 0 until calculateCount is called.
     */
    private int _count = 0;
    /**
     * Edition ids that have a bookmark; it is null until loadBookmarkDB runs.
     */
    private List<Integer> listEdition;

    public LibraryAdapter(Activity activity, ArrayList<LibraryItemModel> arrlLibraryItemModels, boolean isPhone, BuffetManager buffetManager) {
        super(activity, R.layout.grid_item_library);
        this.buffetManager = buffetManager;
        this.activity = activity;
        mIsPhone = isPhone;
        imageCache = new ImageCache(this.activity);
        arrItemModels = arrlLibraryItemModels;
        // Each model is also passed to add(), but none of the overridden methods read that copy.
        for (int i = 0; i < arrlLibraryItemModels.size() ; i++){
            add(arrlLibraryItemModels.get(i));
        }
    }

    @Override
    public LibraryItemModel getItem(int position) {
        // Reads the shared list, so a position past its end throws; with no data, getCount still
        // reports placeholder cells that have no item behind them.
        return arrItemModels.get(position);
    }

    @Override
    public int getCount() {
        // Not tied to the list size: with realCount 0 on a phone this is 2, so the grid draws two
        // empty cells.
        return _count;
    }

    public void setMode(Global.GRID_MODE _mode) {
        // Takes effect only the next time each cell is bound in getView.
        this._mode = _mode;
    }

    public Global.GRID_MODE getMode() {
        return _mode;
    }

    @Override
    public View getView(int position,  View convertView, ViewGroup parent) {
        int edition_id= Global.ERROR_OPEN_ITEM;
        ViewHolder holder;

        try {
            if (convertView == null) {
                holder = new ViewHolder();
                // A new cell inflates the layout once and caches its child views in a ViewHolder
                // stored as the view's tag, so recycled cells skip the findViewById calls.
                convertView = activity.getLayoutInflater().inflate(R.layout.grid_item_library, null);

                holder.gridItemImage = (ImageView) convertView.findViewById(R.id.gridItemImage);
                holder.ribbonNew = (ImageView) convertView.findViewById(R.id.ribbon_new);
                holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.bookmark_icon);
                holder.overlay = (ImageView) convertView.findViewById(R.id.overlay);
                holder.overlay_parental_control = (ImageView) convertView.findViewById(R.id.overlay_parental_control);
                holder.lockParentalIcon = (ImageView) convertView.findViewById(R.id.img_lock_parental);
                holder.imgPremium = (ImageView) convertView.findViewById(R.id.img_premium);
                holder.progressDownloadShelves = (ProgressBar) convertView.findViewById(R.id.progress_download_shelves);
                holder.libraryDeleteMode = (ImageView) convertView.findViewById(R.id.library_delete_button);
                holder.editionTitle = (TextView) convertView.findViewById(R.id.edition_title);
                holder.extractingStatusMessage = (TextView) convertView.findViewById(R.id.extracting_status_message);
                holder.magazineOpened = new OpenMagazineModel();

                convertView.setTag(holder);

            } else {

                holder = (ViewHolder) convertView.getTag();
                // A recycled cell drops the previous item's opened-magazine model for a denied
                // placeholder one; real items overwrite it again at the end of binding.
                holder.magazineOpened = OpenMagazineManager.getOpenedMagazineModel(edition_id, "", Global.ACCESS_DENIED);
            }

            // Every overlay is hidden or reset before binding because a recycled view still shows
            // the previous item's state; placeholder cells end with these values.
            holder.gridItemImage.setVisibility(View.INVISIBLE);
            holder.ribbonNew.setVisibility(View.GONE);
            holder.bookmarkIcon.setVisibility(View.GONE);
            holder.overlay.setVisibility(View.GONE);
            holder.imgPremium.setVisibility(View.GONE);
            // The tag string joins a prefix with the edition id so the view can be found by that
            // string; here it uses the placeholder id and is set again once the real id is known.
            holder.progressDownloadShelves.setTag(new StringBuilder().append("prog").append(edition_id).toString());
            holder.progressDownloadShelves.setVisibility(View.INVISIBLE);
            holder.progressDownloadShelves.setProgress(0);
            holder.libraryDeleteMode.setVisibility(View.GONE);
            holder.editionTitle.setVisibility(View.GONE);
            holder.extractingStatusMessage.setVisibility(View.GONE);
            holder.extractingStatusMessage.setTag(new StringBuilder().append("extract").append(edition_id).toString());

            if (_realCount > 0) {
                final LibraryItemModel itemModel = arrItemModels.get(position);
                // The id is stored as a string; a non-numeric value throws here, and the catch
                // below leaves the cell in its reset state.
                edition_id = Integer.valueOf(itemModel.getEditionId());

                // The cover is loaded with false first; if that gives null, the call with true
                // supplies the displayed bitmap, but the padding below is only computed when the
                // first load succeeded.
                Bitmap imageTemp = imageCache.loadImage(itemModel.getCoverPath(), false);

                if (imageTemp != null) {
                    holder.gridItemImage.setImageBitmap(imageTemp);
                } else {
                    holder.gridItemImage.setImageBitmap(imageCache.loadImage(itemModel.getCoverPath(), true));
                }
                holder.gridItemImage.setTag(position);
                // Restores full opacity in case a recycled view was left dimmed.
                holder.gridItemImage.setAlpha(255);
                holder.gridItemImage.setVisibility(View.VISIBLE);

                if (imageTemp != null) {
                    // fit the cover into the image view and pad the unused space
                    float imageOriginalWidth = imageTemp.getWidth();
                    float imageOriginalHeight = imageTemp.getHeight();

                    float imageViewWidth = holder.gridItemImage.getWidth();
                    float imageViewHeight = holder.gridItemImage.getHeight();

                    // The narrower ratio decides which side has spare room. Example: a 600x800
                    // cover in a 300x300 view gives 0.75 < 1, so the horizontal gap is 300 -
                    // 600*300/800 = 75 and the top gap stays 0. Before the view is laid out its
                    // size is 0, the view ratio is 0/0 = NaN, the comparison is false, and both
                    // gaps come out as 0.
                    float imageRatio = imageOriginalWidth / imageOriginalHeight;
                    float imageViewRatio = imageViewWidth / imageViewHeight;
                    int wordwrapPaddingLeftRight = 0;
                    int wordwrapPaddingTopDown = 0;
                    if (imageRatio < imageViewRatio) {
                        wordwrapPaddingLeftRight = (int) (imageViewWidth - ((imageOriginalWidth * imageViewHeight) / imageOriginalHeight));
                    } else {
                        wordwrapPaddingTopDown = (int) (imageViewHeight - ((imageOriginalHeight * imageViewWidth) / imageOriginalWidth));
                    }
                    // The existing left padding is taken off the gap. Only the right padding is
                    // set to half of what remains, so with 0 left padding the example gives a
                    // right padding of 37.
                    wordwrapPaddingLeftRight -= holder.gridItemImage.getPaddingLeft();

                    holder.gridItemImage.setPadding(
                            holder.gridItemImage.getPaddingLeft(),
                            holder.gridItemImage.getPaddingTop(),
                            wordwrapPaddingLeftRight / 2,
                            holder.gridItemImage.getPaddingBottom()
                    );

                    // The ribbon and bookmark get the top gap and half the horizontal gap as
                    // padding, so they line up with the drawn cover's corner instead of the view's
                    // edge.
                    holder.ribbonNew.setPadding(
                            0, wordwrapPaddingTopDown,
                            wordwrapPaddingLeftRight / 2,
                            0);
                    holder.bookmarkIcon.setPadding(0, wordwrapPaddingTopDown, wordwrapPaddingLeftRight / 2, 0);

                    // The delete button gets the same offsets plus an extra 15 dp at the top.
                    int deleteButtonTopPadding = (int) Util.convertDpToPixels(getContext(), 15f);
                    holder.libraryDeleteMode.setPadding(0, wordwrapPaddingTopDown + deleteButtonTopPadding, wordwrapPaddingLeftRight / 2, 0);


                    // Despite its name, this value is the progress bar's fixed 22 dp height. The
                    // bar sits at the bottom centre, and its side margins of half the gap keep it
                    // within the cover's width.
                    int deviceHeight = (int) Util.convertDpToPixels(getContext(), 22f);
                    FrameLayout.LayoutParams progressParams = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            deviceHeight,
                            Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL
                    );

                    progressParams.setMargins(wordwrapPaddingLeftRight / 2, progressParams.topMargin, wordwrapPaddingLeftRight / 2, progressParams.bottomMargin);
                    holder.progressDownloadShelves.setLayoutParams(progressParams);

                    // The status text uses the same bottom-centred placement and side margins as
                    // the progress bar.
                    FrameLayout.LayoutParams extractStatusLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                    extractStatusLayoutParams.setMargins(wordwrapPaddingLeftRight / 2, extractStatusLayoutParams.topMargin, wordwrapPaddingLeftRight / 2, extractStatusLayoutParams.bottomMargin);
                    holder.extractingStatusMessage.setLayoutParams(extractStatusLayoutParams);
                } else { //if bitmap failed to decode
                    // When the cover cannot be decoded, the edition title is shown as text
                    // instead.
                    holder.editionTitle.setVisibility(View.VISIBLE);
                }

                // A missing listEdition makes this throw, which is why loadBookmarkDB has to run
                // first.
                holder.bookmarkIcon.setVisibility(listEdition.contains(Integer.valueOf(edition_id)) ? View.VISIBLE : View.GONE);

                holder.progressDownloadShelves.setTag(new StringBuilder().append("prog").append(edition_id).toString());
                holder.extractingStatusMessage.setTag(new StringBuilder().append("extract").append(edition_id).toString());

                holder.editionTitle.setText(itemModel.getEditionName());

                final String downloadStatus = itemModel.getDownloadStatus();
                int parental_control_id = itemModel.getParentalControlID();

                //======= check parental control ===========//
                if (parental_control_id == 2 && ParentalControlModel.isParentalControlEnable(activity)) {
                    holder.overlay_parental_control.setVisibility(View.VISIBLE);
                    holder.lockParentalIcon.setVisibility(View.VISIBLE);
                    holder.gridItemImage.setEnabled(false);
                } else {
                    // The new ribbon shows only while getMediaAlreadyOpen parses to 0.
                    holder.ribbonNew.setVisibility(Integer.valueOf(itemModel.getMediaAlreadyOpen()) == 0 ? View.VISIBLE : View.GONE);
                    holder.overlay_parental_control.setVisibility(View.GONE);
                    holder.lockParentalIcon.setVisibility(View.GONE);
                    holder.gridItemImage.setEnabled(true);

                    //======= if there is no parental control kicks , check the download process ===========//
                    if (downloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Complete.ordinal()))) {
                        holder.progressDownloadShelves.setVisibility(View.INVISIBLE);
                        holder.extractingStatusMessage.setVisibility(View.GONE);
                    } else if (downloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Pause.ordinal()))) {
                        holder.extractingStatusMessage.setText(Global.DOWNLOAD_STATUS.Pause.name());
                        holder.extractingStatusMessage.setVisibility(View.VISIBLE);
                    } else if (downloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Downloading.ordinal()))) {
                        holder.progressDownloadShelves.setVisibility(View.VISIBLE);
                        holder.progressDownloadShelves.setProgress(0);
                    } else if (downloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Sleep.ordinal()))) {
                        holder.progressDownloadShelves.setVisibility(View.VISIBLE);
                        holder.progressDownloadShelves.setProgress(0);
                    } else if (downloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Exception.ordinal()))) {
                        holder.extractingStatusMessage.setText(Global.DOWNLOAD_STATUS.Pause.name());
                        holder.extractingStatusMessage.setVisibility(View.VISIBLE);
                    } else if (downloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Extracting.ordinal()))) {
                        holder.extractingStatusMessage.setText(activity.getResources().getString(R.string.extracting));
                        holder.extractingStatusMessage.setVisibility(View.VISIBLE);
                    }

                    Log.i("", "LibraryAdapter getParentalControlID : " + itemModel.getParentalControlID());

                    // Type 1 is always granted. Type 2 asks BuffetManager using the offer id, and
                    // any other type leaves the model's permission as it was.
                    int purchaseType = Integer.valueOf(itemModel.getItemPurchaseType());
                    if (purchaseType == 1) {
                        itemModel.setAccessPermission(Global.ACCESS_GRANTED);
                    } else if (purchaseType == 2) {
                        int editionIdBuffet = Integer.valueOf(itemModel.getOfferId());
                        // Only the four listed failure results deny access and show the premium
                        // overlay; any other result leaves both the permission and the reset
                        // overlays unchanged.
                        final BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE grantPermission = buffetManager.grantPermission(purchaseType, editionIdBuffet);
                        if (grantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionGranted) {
                            itemModel.setAccessPermission(Global.ACCESS_GRANTED);
                            holder.overlay.setVisibility(View.GONE);
                            holder.imgPremium.setVisibility(View.GONE);
                            Logging.setLog(Logging.LOGTYPE.info, "", "Akses diterima untuk item : " + itemModel.getEditionName(), null);
                        } else if (grantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired
                                || grantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailServerSyncExpired
                                || grantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailIncosistentLocalTime
                                || grantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription) {
                            itemModel.setAccessPermission(Global.ACCESS_DENIED);
                            holder.overlay.setVisibility(View.VISIBLE);
                            holder.imgPremium.setVisibility(View.VISIBLE);
                            // The click listener captures this binding's result, so a tap reports
                            // why access was refused for this item.
                            holder.imgPremium.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    libraryAdapterListener.onClickBuffetListener(grantPermission);
                                }
                            });
                        }
                    }
                }
                // Outside edit mode the click listener is cleared so a recycled button cannot
                // report the previous item's edition id.
                if (getMode() == Global.GRID_MODE.edit) { //delete
                    holder.libraryDeleteMode.setVisibility(View.VISIBLE);
                    holder.libraryDeleteMode.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            libraryAdapterListener.onClickDeleteMagazineListener(Integer.valueOf(itemModel.getEditionId()));
                        }
                    });
                } else {
                    holder.libraryDeleteMode.setOnClickListener(null);
                    holder.libraryDeleteMode.setVisibility(View.GONE);
                }

                // Built from the real id, the thumbs path and whatever permission is stored on the
                // model; for a parental-locked item that permission was not updated during this
                // bind.
                holder.magazineOpened = OpenMagazineManager.getOpenedMagazineModel(edition_id, itemModel.getThumbsPath(), itemModel.getAccessPermission());
            }//end if real count > 0

        } catch (Exception ex) {
            // Errors in binding are only logged in debug mode, and the view is returned anyway
            // with whatever was bound before the failure.
            if (Global.DEBUG_MODE) {
                Logging.setLog(Logging.LOGTYPE.info, "", "showing grid item. ", ex);
                ex.printStackTrace();
            }
        }

        return convertView;
    }

    /**
     * Receives taps from the premium icon, with the buffet result, and from the delete button,
     * with the edition id.
     */
    public interface LibraryAdapterListener {
        void onClickBuffetListener(BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE grantPermission);
        void onClickDeleteMagazineListener(int editionId);
    }

    /**
     * Caches the child views of one grid cell; it is stored as the cell's tag.
     */
    public static class ViewHolder {
        ImageView gridItemImage;
        ImageView ribbonNew;
        ImageView bookmarkIcon;
        ImageView overlay;
        ImageView overlay_parental_control;
        ImageView lockParentalIcon;
        ImageView imgPremium;
        ProgressBar progressDownloadShelves;
        ImageView libraryDeleteMode;
        TextView editionTitle;
        TextView extractingStatusMessage;
        /**
         * Rebuilt on every bind, so it always describes the item currently shown in the cell.
         */
        public OpenMagazineModel magazineOpened;
    }

    public void loadBookmarkDB() {
        // The list is replaced before reading, so a failed load leaves only the ids added before
        // the failure, possibly none.
        listEdition = new ArrayList<>();
        try {
            JSONObject jsonObject = DatabasePersistentData.loadData(activity, DatabasePersistentData.PersistentTable.bookmarks, null,null);
            // Expects the bookmarks table to come back as response.data, an array of objects that
            // each carry an integer edition_id.
            JSONArray jsonArray = jsonObject.getJSONObject("response").getJSONArray("data");

            for (int i = 0 ; i < jsonArray.length() ; i ++) {
                int pageJson = jsonArray.getJSONObject(i).getInt("edition_id");
                listEdition.add(pageJson);
            }
        } catch (Exception e) {
            if (Global.DEBUG_MODE) {
                Logging.setLog(Logging.LOGTYPE.error, "", "view visble in grid view. ", e);
                e.printStackTrace();
            }
        }
    }

    /**
     * realCount 5 gives a count of 5, while realCount 0, or any negative value, gives 2 on a phone
     * and 4 otherwise. _realCount keeps the raw value so that getView can tell placeholder cells
     * from real ones.
     */
    public void calculateCount(int realCount) {
        _realCount = realCount;
        final int MIN_ITEM_IF_NO_DATA = 2;
        final int MIN_ITEM_IF_NO_DATA_TABLET_PORTRAIT = 4;  // water mark, for minimum number of grid item
        int minimumGridItem = mIsPhone ? MIN_ITEM_IF_NO_DATA : MIN_ITEM_IF_NO_DATA_TABLET_PORTRAIT;
        // check if there is data to be loaded to adapter
        // if not it will supply blank adapter with item count  = minimumGridItem
        if (realCount > 0) {
            _count = realCount;
        }
        else {
            _count = minimumGridItem;
        }
    }

    public void setLibraryAdapterListener(LibraryAdapterListener libraryAdapterListener) {
        this.libraryAdapterListener = libraryAdapterListener;
    }
}
