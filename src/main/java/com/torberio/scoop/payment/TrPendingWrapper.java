/*
 * Wraps one row view of the pending-transaction list and caches its four TextViews, each found by
 * id with findViewById on its first getter call and returned from the field after that.
 */
package com.torberio.scoop.payment;

import android.view.View;
import android.widget.TextView;

import com.torberio.scoop.R;

public class TrPendingWrapper {
	private View mBaseView;
	private TextView mTitle;
	private TextView mTransactionCode;
	private TextView mFormattedPrice;
	private TextView mPurchaseStatusMsg;



	/**
	 * baseView must be the inflated row holding the title, transaction_code, formatted_price and
	 * purchase_status_message ids; every getter searches only inside it.
	 */
	public TrPendingWrapper(View baseView) {
		this.mBaseView = baseView;
	}

	public TextView getTitle() {
		if (mTitle == null)
			mTitle = (TextView) mBaseView.findViewById(R.id.title);
		return mTitle;
	}
	
	public TextView getTransactionCode() {
		if (mTransactionCode == null) 
			mTransactionCode = (TextView) mBaseView.findViewById(R.id.transaction_code);
		return mTransactionCode;
	}
	
	public TextView getFormattedPrice() {
		if (mFormattedPrice == null) 
			mFormattedPrice = (TextView) mBaseView.findViewById(R.id.formatted_price);
		
		return mFormattedPrice;
	}
	
	public TextView getPurchaseStatusMsg() {
		if (mPurchaseStatusMsg == null) 
			mPurchaseStatusMsg = (TextView) mBaseView.findViewById(R.id.purchase_status_message);
		
		return mPurchaseStatusMsg;
	}
}
