/*
 * A dialog shown after a profile is completed that thanks the user by name and renders the
 * bonus-points and free-magazine benefit texts. initView wires the title bar, hides its back and
 * skip areas, and leaves only the continue-shopping button visible of the three action buttons.
 * Clicks are routed by integer view tags: the library and store tags start those activities with
 * the stored context, and continue-shopping is passed to the optional CompleteProfileListener.
 * Call setName after construction, because it rebuilds the greeting.
 */
package com.torberio.scoop.user.element;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.torberio.scoop.LibraryActivity;
import com.torberio.scoop.R;
import com.torberio.scoop.StoreActivity;
import com.torberio.scoop.view.CustomButton;
import com.torberio.scoop.view.CustomTextView;

public class CompleteProfileView extends DialogDismissView implements  View.OnClickListener{

	private static int LAYOUT = R.layout.complete_profile_dialog;
	private static int LAYOUT_ID = R.id.complete_profile_scoop;
	
	/**
	 * setTag autoboxes these ints and onClick matches them with equals, so value equality, not
	 * identity, picks the branch.
	 */
	private final int GO_TO_LIBRARY_TAG = 1;
	private final int GO_STORE_TAG = 2;
	private final int SKIP_TAG = 3;
	private final int CONTINUE_SHOPPING = 4;
	private Context context;
	private CustomTextView txtCompleteProfileBar;
	private CustomTextView txtPointsBenefit;
	private CustomTextView txtMagazinesBenefit;
	private CustomTextView txtCongratulate;
	private CustomButton btnExplore;
	private CustomButton btnGoLibrary;
	private CustomButton btnContinueShopping;
	/**
	 * Starts empty, so the greeting built in initView formats with an empty name until setName is
	 * called.
	 */
	private String name = "";

	private CompleteProfileListener listener;

	public void setName(String name) {
		this.name = name;
		txtCongratulate.setText(String.format(context.getString(R.string.thank_you_with_name), this.name));
	}

	public CompleteProfileView(Context context) {
		super(context, LAYOUT, LAYOUT_ID);
		this.context = context;
		initView();
	}

	public CompleteProfileView(Context context, AttributeSet attrs) {
		super(context, attrs, LAYOUT, LAYOUT_ID);
		this.context = context;
		initView();
	}

	public CompleteProfileView(Context context, AttributeSet attrs, int layoutRes, int layoutId) {
		super(context, attrs, layoutRes, layoutId);
		this.context = context;
		initView();
	}

	private void initView()
	{
		super.setAlpha(255);
		// The view is not clickable until showView(true), so the hidden layout does not take
		// touches.
		this.setClickable(false);
						
		LinearLayout titleBarLayout = (LinearLayout) findViewById(R.id.title_bar);
		RelativeLayout backLayout = (RelativeLayout) titleBarLayout.findViewById(R.id.btn_back_layout);
		RelativeLayout skipLayout = (RelativeLayout) titleBarLayout.findViewById(R.id.skip_layout);
		
		skipLayout.setVisibility(View.INVISIBLE);
		
		backLayout.setVisibility(View.INVISIBLE);
		
		txtCompleteProfileBar = (CustomTextView) titleBarLayout.findViewById(R.id.txt_auth_title_bar);
		
		txtPointsBenefit = (CustomTextView) findViewById(R.id.benefit_points);
		txtMagazinesBenefit = (CustomTextView) findViewById(R.id.benefit_magazines);
		txtCongratulate = (CustomTextView) findViewById(R.id.txt_thank_you);
		btnExplore = (CustomButton) findViewById(R.id.btn_explore);
		btnGoLibrary = (CustomButton) findViewById(R.id.btn_go_library);
		btnContinueShopping = (CustomButton) findViewById(R.id.btn_continue_shopping);

		btnExplore.setTag(GO_STORE_TAG);
		btnExplore.setOnClickListener(this);
		// Explore and library start GONE, so only continue-shopping can be tapped, though
		// openIntent still handles their tags.
		btnExplore.setVisibility(View.GONE);

		btnGoLibrary.setTag(GO_TO_LIBRARY_TAG);
		btnGoLibrary.setOnClickListener(this);
		btnGoLibrary.setVisibility(View.GONE);
		
		btnContinueShopping.setTag(CONTINUE_SHOPPING);
		btnContinueShopping.setOnClickListener(this);
		btnContinueShopping.setVisibility(View.VISIBLE);

		txtCongratulate.setText(String.format(context.getString(R.string.thank_you_with_name), this.name));
		// Html.fromHtml renders the markup inside these string resources as styled text.
		txtPointsBenefit.setText(Html.fromHtml(context.getString(R.string.bonus_points_benefit)));
		txtMagazinesBenefit.setText(Html.fromHtml(context.getString(R.string.free_magazine_benefit)));
	}
	
	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		// Any tag other than SKIP_TAG goes to openIntent, where a tag that matches no branch does
		// nothing.
		if (tag.equals(SKIP_TAG))
		{
			showView(false, true);
		}
		else
		{
			openIntent(tag);
		}
	}

	private void openIntent(Object tag)
	{
		if (tag.equals(GO_TO_LIBRARY_TAG))
		{
			Intent libraryActivity =new Intent(context, LibraryActivity.class);
			context.startActivity(libraryActivity);
		}
		else if (tag.equals(GO_STORE_TAG))
		{
			Intent storeActivity = new Intent(context, StoreActivity.class);
			context.startActivity(storeActivity);
		}else if(tag.equals(CONTINUE_SHOPPING)){
			// With no listener set, tapping continue-shopping does nothing.
			if(listener!=null){
				listener.continueShopping();
			}
		}
	}
	
	@Override
	public void showView(boolean show, boolean animate){
		super.showView(show, animate);
		// Clickability follows visibility, matching the false set in initView.
		this.setClickable(show);
	}
	
	public void setListener(CompleteProfileListener listener){
		this.listener = listener;
	}
	
	public interface CompleteProfileListener {
		void continueShopping();
	}
}
