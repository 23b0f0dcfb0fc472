/*
 * Wraps one store edition item: its cover image, names, discount label, parental lock and ribbon
 * images, an item frame, and one FrameLayout per button state (loading, premium, download owned,
 * download premium, downloading, downloaded, purchase, free, not available, promo). Each getter
 * finds its child in the base view by id on its first call and keeps it in its own field, so
 * rebinding an item does at most one search per child. The getters are independent, and none of
 * them changes visibility, so which button frames are shown is decided outside this class.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.store.element.DiagonalTextView;
import com.torberio.scoop.view.CustomTextView;

public class StoreEditionWrapper {

    /**
     * Fixed by the constructor with no setter, so every cached child belongs to this one item view
     * for the wrapper's whole life.
     */
    private View _baseView;
    private ImageView imageView;
    private CustomTextView editionShortNameView;
    private TextView editionName;
    private DiagonalTextView discountLabel;
    private ImageView lockParentalControl;
    private ImageView imageRibbonDisc;
    private FrameLayout layoutItemFrame;
    private FrameLayout layoutBtnLoading;
    private FrameLayout layoutBtnDownloadOwned;
    private FrameLayout layoutBtnDownloading;
    private FrameLayout layoutBtnDownloaded;
    private FrameLayout layoutBtnPremium;
    private FrameLayout layoutBtnPurchase;
    private FrameLayout layoutBtnFree;
    private FrameLayout layoutBtnDownloadPremium;
    private FrameLayout layoutBtnNotAvailable;
    private FrameLayout LayoutBtnPromo;

    public StoreEditionWrapper(View base) {
        this._baseView = base;
    }

    /**
     * When grid_image is absent, the null result is not stored, so each call searches again and
     * returns null.
     */
    public ImageView getImageView() {
        if (imageView == null)
            this.imageView = (ImageView) _baseView.findViewById(R.id.grid_image);
        return imageView;
    }

    public FrameLayout getLayoutItemFrame() {
        if (layoutItemFrame == null)
            this.layoutItemFrame = (FrameLayout) _baseView.findViewById(R.id.layout_item_frame);
        return layoutItemFrame;
    }

    public CustomTextView getEditionShortName() {
        // The colour is applied in the first-lookup branch only, so it is set once per wrapper,
        // and a colour a caller sets later survives further calls.
        if (editionShortNameView == null) {
            this.editionShortNameView = (CustomTextView) _baseView.findViewById(R.id.grid_edition_short_name);
            // Requires grid_edition_short_name to exist in the layout, since setTextColor runs
            // directly on the lookup result.
            this.editionShortNameView.setTextColor(_baseView.getResources().getColor(R.color.text_color_edition_short_name));
        }
        return editionShortNameView;
    }

    public TextView getEditionName() {
        if (editionName == null)
            this.editionName = (TextView) _baseView.findViewById(R.id.txtEditionName);
        return editionName;
    }

    public DiagonalTextView getDiscountLabel() {
        if (discountLabel == null)
            this.discountLabel = (DiagonalTextView) _baseView.findViewById(R.id.discount_label);
        return discountLabel;
    }

    /**
     * Found by lock_parental_control; like the other getters, it returns null for as long as the
     * layout lacks that id.
     */
    public ImageView getLockParentalControlImg() {
        if (lockParentalControl == null)
            this.lockParentalControl = (ImageView) _baseView.findViewById(R.id.lock_parental_control);
        return lockParentalControl;
    }

    public ImageView getImageRibbonDisc() {
        if (imageRibbonDisc == null)
            this.imageRibbonDisc = (ImageView) _baseView.findViewById(R.id.ribbon_disc_label);
        return imageRibbonDisc;
    }

    /**
     * The button-state frames are plain FrameLayouts, so a view of another type at these ids makes
     * the cast throw ClassCastException.
     */
    public FrameLayout getLoadingButton() {
        if (layoutBtnLoading == null)
            this.layoutBtnLoading = (FrameLayout) _baseView.findViewById(R.id.layout_btn_loading);
        return layoutBtnLoading;
    }

    public FrameLayout getPremiumButton() {
        if (layoutBtnPremium == null)
            this.layoutBtnPremium = (FrameLayout) _baseView.findViewById(R.id.layout_btn_premium);
        return layoutBtnPremium;
    }

    public FrameLayout getDownloadOwnedButton() {
        if (layoutBtnDownloadOwned == null)
            this.layoutBtnDownloadOwned = (FrameLayout) _baseView.findViewById(R.id.layout_btn_download_owned);
        return layoutBtnDownloadOwned;
    }

    public FrameLayout getDownloadPremiumButton() {
        if (layoutBtnDownloadPremium == null)
            this.layoutBtnDownloadPremium = (FrameLayout) _baseView.findViewById(R.id.layout_btn_download_premium);
        return layoutBtnDownloadPremium;
    }

    public FrameLayout getDownloadingButton() {
        if (layoutBtnDownloading == null)
            this.layoutBtnDownloading = (FrameLayout) _baseView.findViewById(R.id.layout_btn_downloading);
        return layoutBtnDownloading;
    }

    /**
     * This frame's id is layout_downloaded_button, without the layout_btn_ prefix the other state
     * frames use.
     */
    public FrameLayout getDownloadedButton() {
        if (layoutBtnDownloaded == null)
            this.layoutBtnDownloaded = (FrameLayout) _baseView.findViewById(R.id.layout_downloaded_button);
        return layoutBtnDownloaded;
    }

    public FrameLayout getPurchaseButton() {
        if (layoutBtnPurchase == null)
            this.layoutBtnPurchase = (FrameLayout) _baseView.findViewById(R.id.layout_btn_purchase);
        return layoutBtnPurchase;
    }

    public FrameLayout getFreeButton() {
        if (layoutBtnFree == null)
            this.layoutBtnFree = (FrameLayout) _baseView.findViewById(R.id.layout_btn_free);
        return layoutBtnFree;
    }

    public FrameLayout getNotAvailableButton() {
        if (layoutBtnNotAvailable == null)
            this.layoutBtnNotAvailable = (FrameLayout) _baseView.findViewById(R.id.layout_btn_not_available);
        return layoutBtnNotAvailable;
    }

    public FrameLayout getPromoButton() {
        if (LayoutBtnPromo == null)
            this.LayoutBtnPromo = (FrameLayout) _baseView.findViewById(R.id.layout_btn_promo);
        return LayoutBtnPromo;
    }

}
