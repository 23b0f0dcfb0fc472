/*
 * Shows a store item's detail panel: cover image, description, publisher, country, release date,
 * discount ribbon, and a slot of ten action button frames of which one is shown at a time.
 * Construction inflates the layout, caches the child views, picks phone-only or larger-screen
 * views from the screen size class, and hides and disables every action frame. setDetail then
 * fills the fields from a StoreDetailModel, computes a button state with Util.validateBtnState
 * (forced to the not-available state for parental-control locked items), shows only the matching
 * frame, and routes its clicks to the BuyButtonDetailListener. setActivity and
 * setBuyButtonListener need to be called before setDetail and before any tap, since image loading,
 * the downloaded-item lookup and every button click read those fields.
 */
package com.torberio.scoop.store.element;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.manager.BuffetManager;
import com.torberio.scoop.manager.OpenMagazineManager;
import com.torberio.scoop.model.LibraryItemModel;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.model.StoreDetailModel;
import com.torberio.scoop.parser.LibraryItemParser;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Acts as its own click listener only for the phone-layout More/Less toggle; the action frames get
 * separate anonymous listeners inside setDetail.
 */
public class StoreDetailDescriptionView extends LinearLayout implements OnClickListener {

	// declare frame button
	private FrameLayout layoutLoading, layoutDownloadOwned, layoutDownloadPremium, layoutPremium, layoutDownloading, layoutDownloaded, layoutPurchase, layoutFree, layoutNotAvailable, layoutPromo;

	/**
	 * Receiver for buy and open clicks. It is read inside each click handler when the user taps,
	 * not when setDetail runs, so it must be set before any action frame is tapped.
	 */
	BuyButtonDetailListener buyButtonListener;

	public static final Integer BUY_BUTTON_TAG = 1;

	private ImageView mImageCover;
	private LinearLayout layoutDescription;
	private LinearLayout layoutItemInformation;
	private FrameLayout lockParentalControlLayoutDetail;
	/**
	 * True for the small and normal screen size classes. It chooses the phone views (More/Less
	 * toggle and description labels) over the larger-screen publisher TextView, and so decides
	 * which of those fields end up non-null.
	 */
	boolean mIsPhone = false;

	/**
	 * Of these, moreDesc, txtDesc and txtPublisher are only looked up on phones and stay null on
	 * larger screens, so any new use of them needs the same mIsPhone guard.
	 */
	private CustomTextView mDescription, publisherTxtView, txtCountry, publishedDate, moreDesc, txtDesc, txtPublisher, txtPublished, txtInformation;
	private TextView mPublisherTextView;
	private Activity mActivity;

	/**
	 * Tags kept on moreDesc: MORE_TAG means the next tap expands the description, LESS_TAG means
	 * it collapses it.
	 */
	private static final Integer MORE_TAG = 3;
	private static final Integer LESS_TAG = 4;
	private static final Integer BACK_TAG = 5;
	/**
	 * Cover URL built in setDetail; it starts empty and keeps its previous value if building a new
	 * one throws.
	 */
	private String urlImage = "";

	public StoreDetailDescriptionView(Context context) {
		super(context);
		init();
	}

	public StoreDetailDescriptionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Inflates the item layout into this view and caches child views. Both constructors call it,
	 * so every field set here exists before setDetail runs.
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.store_detail_element_description, this);

		layoutItemInformation = (LinearLayout)findViewById(R.id.layoutItemInformation);
		
		// layoutDescription is only present in some layout variants; when absent the field stays
		// null, and configViewParentalControl checks for that before choosing how to hide the
		// blocks.
		if (findViewById(R.id.layoutDescription) != null) {
			layoutDescription = (LinearLayout) findViewById(R.id.layoutDescription);
		}
		
		mImageCover = (ImageView) findViewById(R.id.cover);
		// Shows the default magazine icon until setDetail loads the real cover.
		mImageCover.setImageResource(R.drawable.icon_magazine_default);
		lockParentalControlLayoutDetail = (FrameLayout)findViewById(R.id.lock_parental_control_layout_detail);
		
		// Masks the size bits of screenLayout and compares them to two size classes; for example a
		// normal-size handset yields SCREENLAYOUT_SIZE_NORMAL and sets mIsPhone, while large and
		// xlarge screens leave it false.
		mIsPhone = ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) || ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) ? true : false;

		if (mIsPhone) {
			moreDesc = (CustomTextView) findViewById(R.id.txtMoreDesc);
			txtDesc = (CustomTextView) findViewById(R.id.txtDes);
			txtPublisher = (CustomTextView) findViewById(R.id.txtPublisher);
			// The toggle starts in the expand state; onClick flips the tag on each tap, so the
			// label and the tag always change together.
			moreDesc.setOnClickListener(this);
			moreDesc.setTag(MORE_TAG);

		} else {
			// On larger screens the vendor name also goes into this plain TextView; setDetail only
			// touches it when mIsPhone is false.
			mPublisherTextView = (TextView) findViewById(R.id.txtPublisher_link);
		}

		// set frame buy button
		layoutLoading = (FrameLayout) findViewById(R.id.layout_btn_loading);
		// Ten frames share the action button slot; each branch of the switch in setDetail shows
		// exactly one of them and hides the other nine.
		layoutPremium = (FrameLayout) findViewById(R.id.layout_btn_premium);
		layoutDownloadOwned = (FrameLayout) findViewById(R.id.layout_btn_download_owned);
		layoutDownloadPremium = (FrameLayout) findViewById(R.id.layout_btn_download_premium);
		layoutDownloading = (FrameLayout) findViewById(R.id.layout_btn_downloading);
		layoutDownloaded = (FrameLayout) findViewById(R.id.layout_downloaded_button);
		layoutPurchase = (FrameLayout) findViewById(R.id.layout_btn_purchase);
		layoutFree = (FrameLayout) findViewById(R.id.layout_btn_free);
		layoutNotAvailable = (FrameLayout) findViewById(R.id.layout_btn_not_available);
		layoutPromo = (FrameLayout) findViewById(R.id.layout_btn_promo);

		// set all frame buy buttons to gone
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
		
		// set not clickable
		layoutLoading.setClickable(false);
		// Frames start not clickable. The setOnClickListener calls in setDetail make the
		// listener-bearing frames clickable again, while the loading, downloading and
		// not-available frames never get a listener.
		layoutPremium.setClickable(false);
		layoutDownloadOwned.setClickable(false);
		layoutDownloadPremium.setClickable(false);
		layoutDownloading.setClickable(false);
		layoutDownloaded.setClickable(false);
		layoutPurchase.setClickable(false);
		layoutFree.setClickable(false);
		layoutNotAvailable.setClickable(false);
		layoutPromo.setClickable(false);

		txtInformation = (CustomTextView) findViewById(R.id.txtInformation);
		// On larger screens this is the same view already stored in mPublisherTextView, so there
		// the plain vendor text set later in setDetail replaces the underlined text set through
		// this field.
		publisherTxtView = (CustomTextView) findViewById(R.id.txtPublisher_link);

		txtCountry = (CustomTextView) findViewById(R.id.txtCountry_name);
		publishedDate = (CustomTextView) findViewById(R.id.txtPublished_date_content);
		mDescription = (CustomTextView) findViewById(R.id.description);
	}

	/**
	 * Holds the activity used as the Picasso context and for reading downloaded magazines from the
	 * database; removeActivity clears it, so setDetail must not run after that.
	 */
	public void setActivity(Activity context) {
		mActivity = context;
	}

	public void removeActivity() {
		mActivity = null;
	}

	/**
	 * Fills the detail view and configures the buy buttons for the given item.
	 */
	public void setDetail(final boolean dataFromService, final StoreDetailModel storeDetailModel, BuffetManager buffetManager, String callfrom) {
        String desc = "";
        JSONArray purchases = new JSONArray();

        // Text fields are only filled when the model came from the service; otherwise publisher,
        // country and date keep whatever they held, and desc stays empty so the description
        // renders blank.
        if (dataFromService) {
            boolean isReadyToPurchase = storeDetailModel.isAvailable();
            String country_name = storeDetailModel.getCountry_name();
            String release_date = storeDetailModel.getRelease_date();
            // Keeps only the part of the timestamp before the first 'T', so a combined date-time
            // value shows just its date portion.
            String strRelease_date = release_date.substring(0,release_date.indexOf("T"));
            String productName = storeDetailModel.getProductName();
            // A null description becomes empty so the later replace calls and Html.fromHtml get a
            // string to work on.
            desc = storeDetailModel.getDescription()==null ? "":storeDetailModel.getDescription();
            String vendor = storeDetailModel.getVendor_name();
            SpannableString makeLinkPublisher = new SpannableString(vendor);
            // Underlines the whole vendor name, from index 0 to its length, so it reads as a link.
            makeLinkPublisher.setSpan(new UnderlineSpan(),0,makeLinkPublisher.length(),0);

            publisherTxtView.setText(makeLinkPublisher);

            publishedDate.setText(strRelease_date);
            txtCountry.setText(country_name);

            if (!mIsPhone) {
                mPublisherTextView.setText(vendor);
                mPublisherTextView.setVisibility(View.VISIBLE);
            }
        }

	        // Concatenates the media base URL with the high-resolution thumbnail name; if this
	        // throws, urlImage keeps the value from an earlier call.
	        try {
	        	urlImage = storeDetailModel.getMedia_base_url() + storeDetailModel.getThumb_image_highres();	
	        } catch (Exception e) {
	        	e.printStackTrace();
	        }
	        
	        DiagonalTextView discLabel = (DiagonalTextView) findViewById(R.id.discount_label);
	        ImageView ribbon_disc_label = (ImageView) findViewById(R.id.ribbon_disc_label);
	        String discount_name = "";
	        // The label text is only taken when both the discount name and the discount tag are
	        // set; a name without a tag leaves it empty, and the check below hides the ribbon
	        // again. A name longer than 15 characters, for example one of 20, is replaced by the
	        // fixed text PROMO.
	        if (storeDetailModel.getDiscount_name() != null) {
                discount_name = (storeDetailModel.getDiscountTag() == null) ? "" : storeDetailModel.getDiscount_name();
                if(discount_name.length() > 15) {
                    discount_name = "PROMO";
                }
                discLabel.setVisibility(View.VISIBLE);
                ribbon_disc_label.setVisibility(View.VISIBLE);
	        }

	        // This check decides the final ribbon visibility: whatever was set above is overridden
	        // to GONE whenever the label text ended up empty.
	        if (discount_name.equals("")) {
                Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "disc label empty:"+ discount_name, null);
                discLabel.setVisibility(View.GONE);
                ribbon_disc_label.setVisibility(View.GONE);
            } else {
                Logging.setLog(Logging.LOGTYPE.debug, "com.torberio.scoop", "disc label:" + discount_name, null);
                discLabel.setText(discount_name);
                discLabel.setVisibility(View.VISIBLE);
                ribbon_disc_label.setVisibility(View.VISIBLE);
            }



	        Logging.setLog(Logging.LOGTYPE.info, "store detail description", desc, null);
	        mDescription.setVisibility(View.VISIBLE);
	        // Newlines are turned into <br> before HTML parsing, because Html.fromHtml treats raw
	        // newlines as whitespace. CRLF is replaced first so a \r\n pair becomes one break
	        // instead of a stray \r followed by a break.
	        mDescription.setText(Html.fromHtml(desc.replace("\r\n", "<br>").replace("\n", "<br>")));

        // cek desc lebih dari 8 wrap otomatis dibawah 
        Layout mlayout = mDescription.getLayout();
        // Reads the line count from the description's current text layout; at eight or more lines
        // the underlined More toggle is shown on phones, and nothing changes on larger screens.
        if (mlayout.getLineCount() >= 8) {
            {
            	SpannableString textUnderlined = new SpannableString("More");
            	textUnderlined.setSpan(new UnderlineSpan(), 0, textUnderlined.length(), 0);
            	if (mIsPhone) {
            		moreDesc.setText(textUnderlined);
            		moreDesc.setVisibility(View.VISIBLE);
            	}
            }
        }
        
        // determine if item is promo
        boolean isPromo = false;
        // isPromo only needs a non-empty discount name, unlike the ribbon label above, which also
        // requires a discount tag.
        if (storeDetailModel.getDiscount_name() != null && storeDetailModel.getDiscount_name().length() > 0) {
            isPromo = true;
        }

        // With the buffet purchase feature switched off, the model is marked as not buffet before
        // the state is computed, so validateBtnState receives false for that flag.
        if (!Global.FEATURE_ENABLE_PURCHASE_BUFFET) {
            storeDetailModel.setISBuffet(false);
        }
        // validateBtnState combines price, availability, promo, buffet, latest, ownership and
        // offer data into a state number; it is stored on the model, which the switch below reads
        // and which every buy callback receives.
        int stateButton = Util.validateBtnState(storeDetailModel.isFree(), storeDetailModel.isAvailable(), isPromo, storeDetailModel.isBuffet(), storeDetailModel.isLatest(), String.valueOf(storeDetailModel.getProductID()), storeDetailModel.getItem_type_id(), storeDetailModel.isOwnBuffet(), storeDetailModel.isUserItem(), storeDetailModel.getOfferIds());
        storeDetailModel.setStateButton(stateButton);

        //parental control restriction
        if(ParentalControlModel.isParentalControlEnable(getContext()) && storeDetailModel.getParentalControlId() == 2){
            // Items locked by parental control hide the cover, show the lock overlay and are
            // forced to state 8, the not-available frame, replacing the computed state; their
            // cover image is never requested.
            mImageCover.setVisibility(View.GONE);
            lockParentalControlLayoutDetail.setVisibility(View.VISIBLE);
            // not available
            storeDetailModel.setStateButton(8);

        }else{
            mImageCover.setVisibility(View.VISIBLE);
            lockParentalControlLayoutDetail.setVisibility(View.GONE);
            // The cover is only requested for unlocked items with a non-blank URL; otherwise the
            // image view keeps its current drawable.
            if(urlImage!= null && urlImage.trim().length() > 0){
            	loadImageCover(urlImage);
            }
        }
        if (Global.DEBUG_MODE) {
            Logging.setLog(Logging.LOGTYPE.info, "STATE BUTTON", Global.getButtonName(storeDetailModel.getStateButton()) + " for item " + storeDetailModel.getProductName(), null);
        }

        // Only assigned in the downloaded case, where the click listener for the downloaded frame
        // captures it.
        OpenMagazineModel openMagazine;

        // Each numbered case shows one frame and hides the other nine, making the shown frame
        // clickable where the user can act; any state number outside 1 to 9 falls through to the
        // loading frame.
        switch (storeDetailModel.getStateButton()) {
            case 1:

                //premium
                layoutPremium.setVisibility(View.VISIBLE);
                layoutPremium.setClickable(true);

                layoutLoading.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;
            case 2:

                //download owned
                layoutDownloadOwned.setVisibility(View.VISIBLE);
                layoutDownloadOwned.setClickable(true);

                layoutLoading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;
            case 3:

                //download premium
                layoutDownloadPremium.setVisibility(View.VISIBLE);
                layoutDownloadPremium.setClickable(true);

                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;

            case 4: {
                // downloading
                layoutDownloading.setVisibility(View.VISIBLE);

                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;
            }

            case 5: {
                // downloaded
                layoutDownloaded.setVisibility(View.VISIBLE);

                layoutDownloading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                ArrayList<LibraryItemModel> downloadedLibraryItemModel = new ArrayList<LibraryItemModel>();
                // try to parsed downloaded list from DB
                downloadedLibraryItemModel = LibraryItemParser.parsedArrayFromArray(OpenMagazineManager.loadMagazinesFromDB(mActivity, 1));

                // Access starts denied and only a matching downloaded entry can grant it; if no
                // entry matches, the thumbnail path also stays empty.
                int access_permission = Global.ACCESS_DENIED;
                String path_thumbsNail = "";

                //loop through downloaded list
                for (int i = 0; i < downloadedLibraryItemModel.size(); i++) {
                    LibraryItemModel downloadedItem = downloadedLibraryItemModel.get(i);

                    // if downloaded id is the same with clicked item--
                    if (downloadedItem.getEditionId().equals(String.valueOf(storeDetailModel.getProductID()))) {

                        //get thumbsnail path where ever downloaded
                        path_thumbsNail = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + downloadedItem.getMagazineThumbFolder() + "/thumbs/" + "1" + ".png";
                        // Purchase type 1 grants access directly; type 2 asks BuffetManager and
                        // grants only on buffetPermissionGranted, while the listed failure results
                        // keep it denied. Any other type leaves it denied. Integer.valueOf throws
                        // NumberFormatException for non-numeric purchase type or offer id text.
                        int purchase_type = Integer.valueOf(downloadedItem.getItemPurchaseType());

                        //purchase type 1 is always granted
                        if (purchase_type == 1) {
                            access_permission = Global.ACCESS_GRANTED;
                        //purchase type 2 needs buffet permission
                        } else if (purchase_type == 2) {
                            int offerId = Integer.valueOf(downloadedItem.getOfferId());
                            BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE grantPermissionResult = buffetManager.grantPermission(purchase_type, offerId);

                            if (grantPermissionResult == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionGranted) {
                                access_permission = Global.ACCESS_GRANTED;
                                Logging.setLog(Logging.LOGTYPE.info, "", "Akses diterima untuk item : "+ downloadedItem.getEditionName(), null);
                            } else if (grantPermissionResult == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailSubscriptionExpired
                                    || grantPermissionResult == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailServerSyncExpired
                                    || grantPermissionResult == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailIncosistentLocalTime
                                    || grantPermissionResult == BuffetManager.BUFFET_GRANT_PERMISSION_HANDLE.buffetPermissionFailNoSubscription) {
                                access_permission = Global.ACCESS_DENIED;
                            }
                        }
                        // Stops at the first entry whose edition id equals the product id, so a
                        // later duplicate entry is never examined.
                        break;
                    }
                }

                String path_cover = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + "covers/" + storeDetailModel.getProductID() + ".png";
                // Builds the model the reader receives from the product id, the first-page
                // thumbnail path and the access decision made above.
                openMagazine = OpenMagazineManager.getOpenedMagazineModel(storeDetailModel.getProductID(),
                        path_thumbsNail, access_permission);
                // The downloaded frame gets its own listener that opens the item through
                // OpenItemOnDetail with the prepared model, instead of the buy callback used by
                // the other frames.
                layoutDownloaded.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        buyButtonListener.OpenItemOnDetail(layoutDownloaded, openMagazine);
                    }
                });

                break;

            }

            case 6:

                //text purchase
                layoutPurchase.setVisibility(View.VISIBLE);
                layoutPurchase.setClickable(true);

                layoutDownloaded.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;

            case 7:

                //text free
                layoutFree.setVisibility(View.VISIBLE);
                layoutFree.setClickable(true);

                layoutPurchase.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;

            case 8:

                //text not_available
                layoutNotAvailable.setVisibility(View.VISIBLE);

                layoutFree.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);
                layoutPromo.setVisibility(View.GONE);

                break;

            case 9:
                //promo
                layoutPromo.setVisibility(View.VISIBLE);
                layoutPromo.setClickable(true);

                layoutNotAvailable.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutLoading.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);

                break;
            default:
                layoutLoading.setVisibility(View.VISIBLE);

                layoutPromo.setVisibility(View.GONE);
                layoutNotAvailable.setVisibility(View.GONE);
                layoutFree.setVisibility(View.GONE);
                layoutPurchase.setVisibility(View.GONE);
                layoutDownloaded.setVisibility(View.GONE);
                layoutDownloading.setVisibility(View.GONE);
                layoutDownloadPremium.setVisibility(View.GONE);
                layoutDownloadOwned.setVisibility(View.GONE);
                layoutPremium.setVisibility(View.GONE);

                break;
        }

        // These six listeners are set on every call whatever the state, each passing the same
        // model together with its own frame, so the receiver can tell from the frame argument
        // which button was tapped.
        layoutPremium.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                buyButtonListener.BuyButtonClickOnDetail(storeDetailModel,layoutPremium);

            }
        });

        layoutDownloadOwned.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButtonListener.BuyButtonClickOnDetail(storeDetailModel, layoutDownloadOwned);
            }
        });

        layoutDownloadPremium.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                buyButtonListener.BuyButtonClickOnDetail(storeDetailModel, layoutDownloadPremium);

            }
        });

        layoutPurchase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                buyButtonListener.BuyButtonClickOnDetail(storeDetailModel, layoutPurchase);
            }
        });

        layoutFree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                buyButtonListener.BuyButtonClickOnDetail(storeDetailModel, layoutFree);
            }
        });

        layoutPromo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                buyButtonListener.BuyButtonClickOnDetail(storeDetailModel, layoutPromo);
            }
        });
        
        // Runs last so that for locked items the description and information blocks are hidden
        // after they were filled above.
        configViewParentalControl(storeDetailModel);
	}
	
	/**
	 * Uses the same lock condition as setDetail. With layoutDescription present both blocks become
	 * INVISIBLE and keep their space; without it only the information block is removed from the
	 * layout with GONE.
	 */
	private void configViewParentalControl(StoreDetailModel storeDetailModel) {		
		//parental control restriction
        if(ParentalControlModel.isParentalControlEnable(getContext()) && storeDetailModel.getParentalControlId() == 2){        	
			if(layoutDescription != null){
				layoutDescription.setVisibility(View.INVISIBLE);
				layoutItemInformation.setVisibility(View.INVISIBLE);
			}else{
				layoutItemInformation.setVisibility(View.GONE);
			}	
        }
	}

    /**
     * Picasso scales the image to fit the ImageView and shows the default magazine icon while
     * loading and on failure; mActivity supplies the Picasso context.
     */
    private void loadImageCover(String strUrl) {
        Logging.setLog(Logging.LOGTYPE.verbose, "image Url", "loadImageDetail image url :"+strUrl, null);
        Picasso.with(mActivity).load(strUrl).fit().placeholder(R.drawable.icon_magazine_default).error(R.drawable.icon_magazine_default).into(mImageCover);
    }

	@Override
	public void onClick(View v) {
		// Only moreDesc has this view as its listener. Expanding lifts the line cap with
		// Integer.MAX_VALUE; collapsing sets it back to 8, matching the eight-line threshold in
		// setDetail, and each tap swaps both label and tag.
		if (v.getTag().equals(MORE_TAG)) {
			mDescription.setMaxLines(Integer.MAX_VALUE);
			moreDesc.setText(getUnderLineString("Less"));
			moreDesc.setTag(LESS_TAG);
		} else if (v.getTag().equals(LESS_TAG)) {
			mDescription.setMaxLines(8);
			moreDesc.setText(getUnderLineString("More"));
			moreDesc.setTag(MORE_TAG);
		}
	}

	private String getBusKey() {
		return this.toString();
	}

	/**
	 * Wraps the text in a SpannableString underlined from its first to its last character.
	 */
	private SpannableString getUnderLineString(String mString) {
		SpannableString textUnderlined = new SpannableString(mString);
		textUnderlined.setSpan(new UnderlineSpan(), 0, textUnderlined.length(), 0);
		return textUnderlined;
	}

	/**
	 * Returns the publisher view's Y position relative to its parent, including translation,
	 * truncated to int; it reads 0 until layout has run.
	 */
	public int getTextPublisherY() {
		return (int) publisherTxtView.getY();
	}

	public void setBuyButtonListener(BuyButtonDetailListener buyButtonListener) {
		this.buyButtonListener = buyButtonListener;
	}

	/**
	 * Callbacks for the action frames: BuyButtonClickOnDetail receives the item model and the
	 * tapped purchase-type frame, OpenItemOnDetail receives the downloaded frame and the prepared
	 * OpenMagazineModel.
	 */
	public interface BuyButtonDetailListener {
		void BuyButtonClickOnDetail(StoreDetailModel storeModel, FrameLayout btnStatus);
		void OpenItemOnDetail(FrameLayout btnStatus, OpenMagazineModel openMagazine);
	}
}
