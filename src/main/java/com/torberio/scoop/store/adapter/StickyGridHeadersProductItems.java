/*
 * Feeds store items to a grid with sticky headers, placing every cell under one shared header.
 * getHeaderView builds that header from the header page type given at construction, the saved
 * Filter selection, the phone flag and the global feature flags, and sends header taps to the
 * FilterStoreListener. getView casts each item to EditionProductModel, reuses cells through a
 * StoreEditionWrapper stored as the view tag, and computes a button state with
 * Util.validateBtnState. It then shows one action button for that state and sends taps to the
 * BuyButtonListener. Both listeners must be set before the user taps, because the click handlers
 * call them directly.
 */
package com.torberio.scoop.store.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.model.EditionProductModel;
import com.torberio.scoop.model.Filter;
import com.torberio.scoop.model.LibraryItemModel;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.parser.LibraryItemParser;
import com.torberio.scoop.store.element.DiagonalTextView;
import com.torberio.scoop.store.gridview_header_sticky.StickyGridHeadersSimpleAdapter;
import com.torberio.scoop.store.listener.BuyButtonListener;
import com.torberio.scoop.store.listener.FilterStoreListener;
import com.torberio.scoop.store.wrapper.StoreEditionWrapper;
import com.torberio.scoop.user.element.UserAuthView;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Store grid adapter with a single sticky header holding the premium banner
 * and the store filter selectors.
 */
public class StickyGridHeadersProductItems<T> extends BaseAdapter implements
        StickyGridHeadersSimpleAdapter {

    protected static final String TAG = StickyGridHeadersProductItems.class.getSimpleName();
    /**
     * Header page type from the constructor. A value of 1 hides the banner, the buffet toggle and
     * the filter list; a value of 2 shows the filter list and decides the rest by media type; any
     * other value leaves the header layout's own visibility.
     */
    private int HEADER_TYPE_VALUE;
    private int mItemResId;
    /**
     * Reassigned on every getHeaderView call, so they refer to the most recently inflated header;
     * the header click handlers read these fields rather than locals.
     */
    ImageView btnAllStore, btnBuffetStore;
    View filterStoreList;
    private LayoutInflater mInflater;
    private Context context;
    /**
     * Kept as passed in, not copied; with the array constructor this is the Arrays.asList view, so
     * it is fixed-size and reads the caller's array directly.
     */
    private List<T> mItems;
    /**
     * Banner image URL; null, empty or blank leaves the layout's default banner image in place.
     */
    private String dynamicBannerPremium = "";
    /**
     * Asked for permission only while binding a cell in state 5 whose local library entry has
     * purchase type 2.
     */
    private BuffetManager buffetManager;
    private boolean isEmptyItem = false;
    /**
     * These button fields are overwritten with the current cell's views on each getView call, so
     * they carry no per-row state between calls.
     */
    private FrameLayout layoutLoading;
    private FrameLayout layoutDownloadOwned;
    private FrameLayout layoutDownloadPremium;
    private FrameLayout layoutDownloading;
    private FrameLayout layoutDownloaded;
    private FrameLayout layoutPremium;
    private FrameLayout layoutPurchase;
    private FrameLayout layoutFree;
    private FrameLayout layoutPromo;
    private FrameLayout layoutNotAvailable;
    /**
     * Used only in header type 2 with media type 1, where the banner is shown on phones and hidden
     * otherwise.
     */
    private boolean mIsPhone;

    public StickyGridHeadersProductItems(Context context, List<T> items, int headerPageType, int itemResId, boolean mIsPhone, BuffetManager buffetAuth) {

        init(context, items, headerPageType, itemResId, mIsPhone, buffetAuth);
    }

    /**
     * Wraps the array with Arrays.asList, so the adapter sees later writes to the array's
     * elements.
     */
    public StickyGridHeadersProductItems(Context context, T[] items, int headerPageType, int itemResId, boolean mIsPhone, BuffetManager buffetAuth) {
        init(context, Arrays.asList(items), headerPageType, itemResId, mIsPhone, buffetAuth);
    }

    protected class HeaderViewHolder {

        public TextView textView;

    }

    protected class ViewHolder {

        public TextView textView;

    }

    /**
     * Takes effect only when the header is next inflated; this setter does not ask the grid to
     * redraw.
     */
    public void setDynamicBannerPremium(String dynamicBannerPremium) {
        this.dynamicBannerPremium = dynamicBannerPremium;
    }

    /**
     * Returning false tells the grid that some positions may be disabled; isEnabled is not
     * overridden, so BaseAdapter still reports each position as enabled.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public int getCount() {
        // Counts item cells only; the single sticky header is not included in this count.
        return mItems.size();
    }

    @Override
    public long getHeaderId(int position) {

        // Returning the same id for every position puts all cells in one header group. Returning
        // different ids would split the grid into sections, each with its own header view.
        return 1l;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        // Inflated fresh on each call and convertView is ignored, so the header is rebuilt from
        // Filter every time and reflects the latest saved selection.
        View vHeaderMenu = mInflater.inflate(R.layout.header_menu_store, parent, false);
        final ImageView banner_baffet = (ImageView) vHeaderMenu.findViewById(R.id.layout_buffet_banner_store);

        // A URL such as " " trims to length 0 and skips loading. Otherwise Picasso shows
        // banner_premium while loading and again if the load fails.
        if (dynamicBannerPremium != null && dynamicBannerPremium.trim().length() != 0) {
            Log.i("", "dynamicBannerPremium:" + dynamicBannerPremium);
            Picasso.with(context).load(dynamicBannerPremium).fit().centerCrop()
                    .placeholder(R.drawable.banner_premium)
                    .error(R.drawable.banner_premium).into(banner_baffet);
        }
        filterStoreList = vHeaderMenu.findViewById(R.id.filter_store_list);
        btnAllStore = (ImageView) vHeaderMenu.findViewById(R.id.btnStoreAll);
        btnBuffetStore = (ImageView) vHeaderMenu.findViewById(R.id.btnStoreBuffet);
        final View filterStoreBuffetLayout = (View) vHeaderMenu.findViewById(R.id.filter_store_buffet);

        // The filter values are read once per header inflation and captured by the click handlers
        // below.
        Filter filter = new Filter(context);

        int mediaTypeValue = filter.getFilterMediaType();
        final int storeTypeValue = filter.getFilterStoreType();
        final boolean isBuffet = filter.isFilterBuffetStore();

        if (HEADER_TYPE_VALUE == 1) {
            banner_baffet.setVisibility(View.GONE);
            filterStoreBuffetLayout.setVisibility(View.GONE);
            filterStoreList.setVisibility(View.GONE);

        } else if (HEADER_TYPE_VALUE == 2) {
            filterStoreList.setVisibility(View.VISIBLE);
            // Only media type 1 gets the buffet toggle. The phone flag decides the banner, and the
            // saved buffet choice decides which button gets the selected drawable.
            if (mediaTypeValue == 1) {
                if (mIsPhone) {
                    banner_baffet.setVisibility(View.VISIBLE);
                } else {
                    banner_baffet.setVisibility(View.GONE);
                }
                filterStoreBuffetLayout.setVisibility(View.VISIBLE);
                filterStoreBuffetLayout.setEnabled(true);
                if (isBuffet) {
                    btnAllStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_store_all_unselected));
                    btnBuffetStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_store_buffet_selected));
                } else {
                    btnAllStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_store_all_selected));
                    btnBuffetStore.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.btn_store_buffet_unselected));
                }
            } else {
                // Any media type other than 1 hides both the banner and the buffet toggle, even
                // though the filter list stays visible.
                banner_baffet.setVisibility(View.GONE);
                filterStoreBuffetLayout.setVisibility(View.GONE);
                filterStoreBuffetLayout.setEnabled(true);
            }
        }

        // Store types 1, 2 and 3 map to the latest, popular and free labels; any other value
        // leaves the label text from the layout.
        final CustomTextView titleFilterStoreSelected = (CustomTextView) filterStoreList.findViewById(R.id.txt_filter_store);

        if (storeTypeValue == 1) {
            titleFilterStoreSelected.setText(context.getResources().getString(R.string.latest));
        } else if (storeTypeValue == 2) {
            titleFilterStoreSelected.setText(context.getResources().getString(R.string.popular));
        } else if (storeTypeValue == 3) {
            titleFilterStoreSelected.setText(context.getResources().getString(R.string.free_button));
        }

        btnAllStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both backgrounds are cleared here, and the listener receives both buttons so
                // that it can apply the new selected and unselected drawables.
                btnAllStore.setBackgroundDrawable(null);
                btnBuffetStore.setBackgroundDrawable(null);

                mFilterStoreListener.onFilterStoreBuffet(false, btnAllStore, btnBuffetStore);
            }
        });

        btnBuffetStore.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                btnAllStore.setBackgroundDrawable(null);
                btnBuffetStore.setBackgroundDrawable(null);

                mFilterStoreListener.onFilterStoreBuffet(true, btnAllStore, btnBuffetStore);
            }
        });

        banner_baffet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mFilterStoreListener.onBannerHeaderStoreClick();
            }
        });

        filterStoreList.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // isBuffet is the value read when this header was inflated, not the value at the
                // moment of the tap.
                mFilterStoreListener.onFilterStoreClick(isBuffet, filterStoreList);
            }
        });

        Log.i("", "Global.FEATURE_ENABLE_BANNER_PREMIUM_MAGAZINE:" + Global.FEATURE_ENABLE_BANNER_PREMIUM_MAGAZINE);

        // The feature flags are checked after the header type logic so that they override it. For
        // example, header type 2 with media type 1 on a phone shows the banner above, but a false
        // flag hides it here.
        if (Global.FEATURE_ENABLE_BANNER_PREMIUM_MAGAZINE == false) {
            banner_baffet.setVisibility(View.GONE);
            filterStoreBuffetLayout.setVisibility(View.GONE);
        }

        if (Global.FEATURE_ENABLE_STORE_FILTER_SELECTOR == false) {
            filterStoreList.setVisibility(View.GONE);
        }

        return vHeaderMenu;
    }

    public void hiddenPhoneBennerAndPremiumFilter() {

    }


    @Override
    public T getItem(int position) {
        // Throws IndexOutOfBoundsException for a position outside 0..getCount()-1.
        return mItems.get(position);


    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires every item to be an EditionProductModel, or a ClassCastException is
        // thrown. A null element gives a blank cell whose click still passes null to the listener.
        final EditionProductModel editionProductModel = (EditionProductModel) getItem(position);
        context.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);

        final StoreEditionWrapper wrapper;
        View rowView = convertView;
        // A new cell gets a wrapper stored as its tag; a recycled cell reuses that wrapper instead
        // of looking up its child views again.
        if (rowView == null) {

            rowView = mInflater.inflate(R.layout.grid_store, null);
            wrapper = new StoreEditionWrapper(rowView);
            rowView.setTag(wrapper);

        } else {
            wrapper = (StoreEditionWrapper) rowView.getTag();
        }


        FrameLayout frameLayoutItem = wrapper.getLayoutItemFrame();
        // Reset to white first because a recycled cell may still have the grey background of a
        // parental-locked item.
        frameLayoutItem.setBackgroundColor(Color.WHITE);

        ImageView imageRibbonDisc = wrapper.getImageRibbonDisc();
        ImageView lockParentalControlimgView = wrapper.getLockParentalControlImg();
        ImageView imgView = wrapper.getImageView();
        DiagonalTextView discLabelView = wrapper.getDiscountLabel();
        TextView txtShortNameTemp = wrapper.getEditionName();
        CustomTextView txtShortname = wrapper.getEditionShortName();
        layoutLoading = wrapper.getLoadingButton();
        layoutPremium = wrapper.getPremiumButton();
        layoutDownloadOwned = wrapper.getDownloadOwnedButton();
        layoutDownloadPremium = wrapper.getDownloadPremiumButton();
        layoutDownloading = wrapper.getDownloadingButton();
        layoutDownloaded = wrapper.getDownloadedButton();
        layoutPurchase = wrapper.getPurchaseButton();
        layoutFree = wrapper.getFreeButton();
        layoutNotAvailable = wrapper.getNotAvailableButton();
        layoutPromo = wrapper.getPromoButton();

        // Every button is hidden and made non-clickable before one is chosen, because a recycled
        // cell keeps whatever the previous item showed.
        imgView.setVisibility(View.GONE);
        layoutLoading.setVisibility(View.GONE);
        layoutPremium.setVisibility(View.GONE);
        layoutDownloadOwned.setVisibility(View.GONE);
        layoutDownloadPremium.setVisibility(View.GONE);
        layoutDownloading.setVisibility(View.GONE);
        layoutDownloaded.setVisibility(View.GONE);
        layoutPurchase.setVisibility(View.GONE);
        layoutFree.setVisibility(View.GONE);
        layoutNotAvailable.setVisibility(View.GONE);
        layoutPromo.setVisibility(View.GONE);

        layoutLoading.setClickable(false);
        layoutPremium.setClickable(false);
        layoutDownloadOwned.setClickable(false);
        layoutDownloadPremium.setClickable(false);
        layoutDownloading.setClickable(false);
        layoutDownloaded.setClickable(false);
        layoutPurchase.setClickable(false);
        layoutFree.setClickable(false);
        layoutNotAvailable.setClickable(false);
        layoutPromo.setClickable(false);


        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // access item clicked
                mBuyButtonListener.onItemAdapterClick(editionProductModel);

            }
        });

        // For a null model the cell keeps all buttons and the cover hidden, and only the row click
        // remains.
        if (editionProductModel != null) {
            boolean isPromo = false;

            // A non-empty discount name marks the item as a promo for the state calculation and
            // shows the ribbon below.
            if (editionProductModel.getDiscountName() != null && editionProductModel.getDiscountName().length() > 0) {
                isPromo = true;
            }

            // With buffet purchase turned off, the model itself is changed before the state is
            // computed, so the value persists on the item after binding.
            if (Global.FEATURE_ENABLE_PURCHASE_BUFFET == false) editionProductModel.setBuffet(false);
            // Check state of button
            final int stateButton = Util.validateBtnState(editionProductModel.isFree(),
                    editionProductModel.isAvailable(),
                    isPromo,
                    editionProductModel.isBuffet(),
                    editionProductModel.isLatest(),
                    editionProductModel.getProductID(),
                    editionProductModel.getItemTypeId(),
                    editionProductModel.isOwnBuffet(),
                    editionProductModel.isUserItem(),
                    editionProductModel.getOfferIds());

            // Stored on the model so that the debug log, the switch below and any later reader of
            // the model see the same state.
            editionProductModel.setButtonState(stateButton);
            final String priceUSD = new StringBuilder(String.valueOf(editionProductModel.getDiscountPriceUSD())).append("|").toString();
            String price = "";
            if (editionProductModel.getDiscountPriceUSD() != null) {
                price = editionProductModel.getDiscountPriceUSD();
            } else {
                price = editionProductModel.getPriceUSD();
            }
            String priceForDisplay = new StringBuilder(context.getString(R.string.USD)).append(" ").append(price).toString();
            String strDiscLabel = "";

            if (editionProductModel.getDiscountName() != null && !editionProductModel.getDiscountName().equals("")) {
                strDiscLabel = editionProductModel.getDiscountName();
                // Names longer than 15 characters become PROMO. For example, a 16-character name
                // shows PROMO, while a 15-character name shows unchanged.
                if (strDiscLabel.length() > 15) strDiscLabel = "PROMO";
                discLabelView.setText(strDiscLabel);
                discLabelView.setVisibility(View.VISIBLE);
                imageRibbonDisc.setVisibility(View.VISIBLE);
            } else {
                discLabelView.setVisibility(View.GONE);
                imageRibbonDisc.setVisibility(View.GONE);
            }

            // Plain string concatenation, so a null base URL or thumbnail name appears as the text
            // "null" inside the URL.
            String imageUrl = editionProductModel.getMediaBaseUrl() + editionProductModel.getThumbImageHighres();
            String mediaEditionName = editionProductModel.getIssueNumber();

            // Item type 2 shows the author name in place of the issue number.
            if (editionProductModel.getItemTypeId() == 2)
                mediaEditionName = editionProductModel.getAuthorName();
            // A null issue number or author name is caught here and clears both labels.
            try {
                txtShortNameTemp.setText(mediaEditionName.toUpperCase());
                txtShortname.setText(mediaEditionName.toUpperCase());
            } catch (Exception e) {
                txtShortNameTemp.setText("");
                txtShortname.setText("");
            }

            //--------- disc_layout ribbon layoutParam
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT,
                    Gravity.RIGHT | Gravity.TOP
            );


            // The -2 dp top margin and 13 dp right margin are converted for screen density. One
            // params object is shared so that the label and the ribbon line up at the top-right
            // corner.
            int topPadding = (int) Util.convertDpToPixels(context, -2);
            int rightPadding = (int) Util.convertDpToPixels(context, 13);
            params.setMargins(0, topPadding, rightPadding, 0);

            discLabelView.setLayoutParams(params);
            imageRibbonDisc.setLayoutParams(params);

            // When parental control is on and the item's parental control id is 2, the cover is
            // replaced by the lock and the background turns grey. The state is then forced to 8,
            // overriding validateBtnState, so the switch shows only the not-available button.
            if (ParentalControlModel.isParentalControlEnable(context)) {
                if (editionProductModel.getParentalControlId() == 2) {
                    imgView.setVisibility(View.GONE);
                    lockParentalControlimgView.setVisibility(View.VISIBLE);

                    frameLayoutItem.setBackgroundColor(Color.parseColor("#cccccc"));
                    layoutNotAvailable.setVisibility(View.VISIBLE);
                    editionProductModel.setButtonState(8);

                } else {
                    Picasso.with(context).load(imageUrl).fit().placeholder(R.drawable.icon_magazine_default)
                            .error(R.drawable.icon_magazine_default)
                            .into(imgView);
                    imgView.setVisibility(View.VISIBLE);
                    lockParentalControlimgView.setVisibility(View.GONE);
                    frameLayoutItem.setBackgroundColor(Color.WHITE);
                }
            } else {
                Picasso.with(context).load(imageUrl).fit().placeholder(R.drawable.icon_magazine_default)
                        .error(R.drawable.icon_magazine_default)
                        .into(imgView);
                imgView.setVisibility(View.VISIBLE);
                lockParentalControlimgView.setVisibility(View.GONE);
                frameLayoutItem.setBackgroundColor(Color.WHITE);
            }

            if (Global.DEBUG_MODE) Logging.setLog(Logging.LOGTYPE.info, " STATE BUTTON", Global.getButtonName(editionProductModel.getButtonState()) + " for item " + editionProductModel.getProductName(), null);

            // Each listed state makes one button visible. States 4 and 8 stay non-clickable, and
            // any unlisted state falls to the loading view.
            switch (editionProductModel.getButtonState()) {
                case 5:

                    // The library is loaded from the local database and scanned linearly every
                    // time a state-5 cell binds.
                    ArrayList<LibraryItemModel> resultStoreFromDB = LibraryItemParser.parsedArrayFromArray(OpenMagazineManager.loadMagazinesFromDB(context, 1));
                    String thumbsPath = "";
                    // Stays denied when no library entry matches this product or when the matching
                    // entry's purchase type is neither 1 nor 2.
                    int AccessPermission = Global.ACCESS_DENIED;
                    for (int i = 0; i < resultStoreFromDB.size(); i++) {

                        LibraryItemModel libraryItemModel = resultStoreFromDB.get(i);
                        // The first entry whose edition id equals the product id sets the
                        // thumbnail path and access, then the loop stops.
                        if (libraryItemModel.getEditionId().equals(editionProductModel.getProductID())) {

                            thumbsPath = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + libraryItemModel.getMagazineThumbFolder() + "/"
                                    + "thumbs/"
                                    + "1.png";
                            // Integer.valueOf throws NumberFormatException if the stored purchase
                            // type or offer id is not numeric.
                            int itemTypeId = Integer.valueOf(libraryItemModel.getItemPurchaseType());

                            // Purchase type 1 is granted directly. Type 2 depends on the buffet
                            // manager's answer for the entry's offer id.
                            if (itemTypeId == 1) {
                                AccessPermission = Global.ACCESS_GRANTED;

                            } else if (itemTypeId == 2) {  //item buffet
                                int buffet_offer_id = Integer.valueOf(libraryItemModel.getOfferId());
                                BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE buffetgrantPermission = buffetManager.grantPermission(itemTypeId, buffet_offer_id);

                                // Only buffetPermissionGranted grants access; the listed failures
                                // and any other handle leave the access denied.
                                if (buffetgrantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionGranted) {
                                    AccessPermission = Global.ACCESS_GRANTED;
                                    Logging.setLog(Logging.LOGTYPE.info, "", "Akses diterima untuk item : " + libraryItemModel.getEditionName(), null);

                                } else if (buffetgrantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired
                                        || buffetgrantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailServerSyncExpired
                                        || buffetgrantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailIncosistentLocalTime
                                        || buffetgrantPermission == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription) AccessPermission = Global.ACCESS_DENIED;
                            }

                            break;
                        }
                    }

                    String imageZoomUrl = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + "covers/" + Integer.valueOf(editionProductModel.getProductID()) + ".png";
                    // The opened-magazine model is built at bind time, so a tap opens the item
                    // with the access decided during this bind.
                    final OpenMagazineModel magazineOpened = OpenMagazineManager.getOpenedMagazineModel(Integer.valueOf(editionProductModel.getProductID()), thumbsPath, AccessPermission);
                    layoutDownloaded.setVisibility(View.VISIBLE);
                    layoutDownloaded.setClickable(true);

                    layoutDownloaded.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // The tapped downloaded button and the model captured for this cell
                            // are passed on, so the tap uses this cell's data rather than the
                            // shared fields.
                            mBuyButtonListener.OpenItemListener((FrameLayout) arg0, magazineOpened);
                        }
                    });

                    break;

                case 1:
                    layoutPremium.setVisibility(View.VISIBLE);
                    layoutPremium.setClickable(true);
                    break;

                case 2:
                    layoutDownloadOwned.setVisibility(View.VISIBLE);
                    layoutDownloadOwned.setClickable(true);

                    break;

                case 3:
                    layoutDownloadPremium.setVisibility(View.VISIBLE);
                    layoutDownloadPremium.setClickable(true);
                    break;

                // The downloading button gets no listener in this method and stays non-clickable,
                // so taps on it do nothing here.
                case 4:
                    layoutDownloading.setVisibility(View.VISIBLE);
                    break;

                case 6:
                    layoutPurchase.setVisibility(View.VISIBLE);
                    layoutPurchase.setClickable(true);

                    break;

                case 7:
                    layoutFree.setVisibility(View.VISIBLE);
                    layoutFree.setClickable(true);
                    break;

                case 8:
                    layoutNotAvailable.setVisibility(View.VISIBLE);

                    break;

                case 9:
                    layoutPromo.setVisibility(View.VISIBLE);
                    layoutPromo.setClickable(true);
                    break;

                default:

                    // Shown for any state not listed above, for example an unknown value from
                    // validateBtnState.
                    layoutLoading.setVisibility(View.VISIBLE);
                    break;
            }

            // The layout fields point at the most recently bound row, so pass the clicked view itself
            layoutPremium.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBuyButtonListener.BuyButtonClick(editionProductModel, (FrameLayout) arg0);

                }
            });

            // setOnClickListener makes a view clickable again, so these listeners undo the earlier
            // setClickable(false). The hidden buttons still get no taps only because they are
            // GONE.
            layoutDownloadOwned.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBuyButtonListener.BuyButtonClick(editionProductModel, (FrameLayout) arg0);

                }
            });

            layoutDownloadPremium.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBuyButtonListener.BuyButtonClick(editionProductModel, (FrameLayout) arg0);

                }
            });

            layoutPurchase.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBuyButtonListener.BuyButtonClick(editionProductModel, (FrameLayout) arg0);
                }
            });

            layoutFree.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBuyButtonListener.BuyButtonClick(editionProductModel, (FrameLayout) arg0);
                }
            });

            layoutPromo.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    mBuyButtonListener.BuyButtonClick(editionProductModel, (FrameLayout) arg0);

                }
            });
        }

        // Returned for every position, including null items, so the grid always gets a cell back.
        return rowView;
    }

    /**
     * Keeps the references as given; the inflater comes from the same context that is used for
     * resources, Picasso and Filter.
     */
    private void init(Context context, List<T> items, int headerPageType, int itemResId, boolean mIsPhone, BuffetManager buffetAuth) {

        this.mIsPhone = mIsPhone;
        mItems = items;
        HEADER_TYPE_VALUE = headerPageType;
        mItemResId = itemResId;
        this.context = context;
        this.buffetManager = buffetAuth;
        mInflater = LayoutInflater.from(context);
    }

    UserAuthView.UserAuthViewListener mAuthListener;

    public void setUserAuthListener(UserAuthView.UserAuthViewListener mAuthListener) {
        this.mAuthListener = mAuthListener;
    }

    /**
     * Called by row taps, by the downloaded button and by the buy buttons; it must be set before
     * the first tap.
     */
    BuyButtonListener mBuyButtonListener;

    public void setBuyButtonListener(BuyButtonListener mBuyButtonListener) {
        this.mBuyButtonListener = mBuyButtonListener;
    }

    /**
     * Called by the header's buffet toggle, banner and filter list taps; it must be set before the
     * header can be tapped.
     */
    FilterStoreListener mFilterStoreListener;

    public void setOnFilterStoreListener(FilterStoreListener mFilterStoreListener) {
        this.mFilterStoreListener = mFilterStoreListener;
    }

}
