/*
 * Wraps one payment-gateway item and gives callers its text, image and price button, finding each
 * by id in the base view on first use and reusing the cached reference afterwards.
 */
package com.torberio.scoop.store.wrapper;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torberio.scoop.R;

public class PaymentGatewayWrapper {

    private View _baseView;
    private Button _mGridPrice;
    private TextView _textView;
    private ImageView mImageView;

    public PaymentGatewayWrapper(View base) {
        this._baseView = base;
    }

    public TextView getTextView() {
        if (_textView == null)
            this._textView = (TextView) _baseView.findViewById(R.id.payment_gateway_text);
        return _textView;
    }

    public ImageView getImageView() {
        if (mImageView == null)
            this.mImageView = (ImageView) _baseView.findViewById(R.id.payment_gateway_image);
        return mImageView;
    }

    /**
     * Looks up grid_price, the id EditionWrapper also uses for its price, but casts it to plain
     * Button.
     */
    public Button getGridPrice() {
        if (_mGridPrice == null)
            this._mGridPrice = (Button) _baseView.findViewById(R.id.grid_price);
        return _mGridPrice;
    }
}
