/*
 * Gives callers the children of an edition grid item: the image, names, discount label and ribbon,
 * and a set of buttons for price, download, downloaded, subscription, promo, not-available and
 * view. Each getter searches the base view by id on its first call and caches the result in its
 * own field, so binding the same item again does one search per child. No getter depends on
 * another, so they can be called in any order.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.store.element.DiagonalTextView;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

public class EditionWrapper {
	
	/**
	 * Set once in the constructor, so every lookup is scoped to this view and a child with the
	 * same id in another item is never returned.
	 */
	private View _baseView;
	private ImageView imageView;
	private CustomButton priceView;
    private CustomTextView editionShortNameView;
    private CustomButton downloadedButtonView;
    private CustomButton downloadButtonView;
    private TextView editionName;
    private DiagonalTextView discountLabel;
    private ImageView imageRibbonDisc;
    private CustomButton subscriptionButton;
    private CustomButton promoButton;
    private CustomButton notAvailableButton;
    private Button viewButtonView;

	public EditionWrapper(View base) {
		this._baseView = base;
	}
	
	/**
	 * If the layout has no grid_image, findViewById yields null, the field stays null and the
	 * search repeats on every call.
	 */
	public ImageView getImageView() {
		if (imageView == null)
			this.imageView = (ImageView) _baseView.findViewById(R.id.grid_image);
		return imageView;
	}
	
	public CustomTextView getEditionShortName() {
        // The colour is set only inside this branch, so it is applied once, when the view is first
        // found, and a colour a caller sets later is not overwritten by further calls.
        if (editionShortNameView == null) {
            this.editionShortNameView = (CustomTextView) _baseView.findViewById(R.id.grid_edition_short_name);
            // Needs grid_edition_short_name in the layout, because setTextColor is called on the
            // lookup result straight away.
            this.editionShortNameView.setTextColor(_baseView.getResources().getColor(R.color.text_color_edition_short_name));
        }
        return editionShortNameView;
    }

    public CustomButton getPriceView() {
        if (priceView == null)
            this.priceView = (CustomButton) _baseView.findViewById(R.id.grid_price);
        return priceView;
    }

    public CustomButton getDownloadButtonView() {
        if (downloadButtonView == null)
            this.downloadButtonView = (CustomButton) _baseView.findViewById(R.id.grid_download_button);
        return downloadButtonView;
    }

    public CustomButton getDownloadedButtonView() {
        if (downloadedButtonView == null)
            this.downloadedButtonView = (CustomButton) _baseView.findViewById(R.id.grid_downloaded_button);
        return downloadedButtonView;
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

    public ImageView getImageRibbonDisc() {
        if (imageRibbonDisc == null)
            this.imageRibbonDisc = (ImageView) _baseView.findViewById(R.id.ribbon_disc_label);
        return imageRibbonDisc;
    }

    public CustomButton getSubscriptionButton() {
        if (subscriptionButton == null)
            this.subscriptionButton = (CustomButton) _baseView.findViewById(R.id.btn_grid_subscription);
        return subscriptionButton;
    }

    public CustomButton getPromoButton() {
        if(promoButton == null)
            promoButton = (CustomButton)_baseView.findViewById(R.id.promo_button);
        return promoButton;
    }

    public CustomButton getNotAvailableButton()
    {
        if(notAvailableButton == null)
            notAvailableButton = (CustomButton)_baseView.findViewById(R.id.not_available_button);
        return notAvailableButton;
    }

    /**
     * Unlike the other buttons, this one is cast to plain Button, so any Button subclass at
     * grid_view_button fits.
     */
    public Button getViewButtonView() {
        if (viewButtonView == null)
            this.viewButtonView = (Button) _baseView.findViewById(R.id.grid_view_button);
        return viewButtonView;
    }
}
