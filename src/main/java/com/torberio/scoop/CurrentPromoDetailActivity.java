/*
 * Shows one promotion, rebuilt from the extras CurrentPromoActivity sends, with its title, banner
 * image and HTML terms, and acts on the promotion when its button is tapped. onClick routes by
 * banner type: a brand promo opens SearchActivity for that brand, a URL promo opens the browser,
 * and a landing-page promo first requests campaign details over the network. That request reports
 * back through the TaskConnection callbacks, which open a campaign search using the returned name
 * or a fallback. initView sets currentPromoModel and auth, which the later click and callback
 * paths read.
 */
package com.torberio.scoop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.torberio.scoop.component.banner.Banners;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.task.TaskConnection;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CurrentPromoDetailActivity extends Activity implements View.OnClickListener, TaskConnection.TaskConnectionListener {

	/**
	 * setTag and onClick share these Integer instances, so the == comparison matches; CAMPAIGN_TAG
	 * marks the campaign request in the network callbacks.
	 */
	private static final Integer BACK_BUTTON_TAG = 1;
	private static final Integer VIEW_PROMO_TAG = 2;
	private static final Integer CAMPAIGN_TAG = 3;
	private RelativeLayout mBackButtonLayout;
	private ImageButton btnBack;
	private CurrentPromoModel currentPromoModel;
	private CustomTextView txtTitlePromo;
	private FrameLayout layoutBtnCurrentPromo;
	private ImageView bannerImage;
	private CustomTextView txtTermCondition;
	private Auth auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_promo_detail_activity_main);
		initView();
	}

	private void initView() {
		Bundle extra = getIntent().getExtras();
	
		currentPromoModel = new CurrentPromoModel();
		// Created here because openSearchCampaign needs its authorization value.
		auth = new Auth(this);
		
		// Without extras the model keeps its default field values.
		if(extra != null){
			currentPromoModel.BANNER_ID = extra.getInt("banner_id");
			currentPromoModel.BANNER_TYPE_ID = extra.getInt("banner_type_id");
			currentPromoModel.DESCRIPTION = extra.getString("description");
			currentPromoModel.MEDIA_BASE_URL = extra.getString("media_base_url");
			currentPromoModel.ICON_IMAGE_NORMAL = extra.getString("icon_image_normal");
			currentPromoModel.PAYLOAD = extra.getString("payload");
			currentPromoModel.TERM_AND_CONDITION = extra.getString("term_and_condition");
			currentPromoModel.TITLE_NAME = extra.getString("title_name");
			currentPromoModel.VALID_TO = extra.getString("valid_to");
		}
		mBackButtonLayout = (RelativeLayout) findViewById(R.id.btn_back_layout);
		mBackButtonLayout.setOnClickListener(this);
		mBackButtonLayout.setTag(BACK_BUTTON_TAG);

		btnBack = (ImageButton) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setTag(BACK_BUTTON_TAG);
		
		txtTitlePromo = (CustomTextView)findViewById(R.id.txt_title_current_promo);
		txtTitlePromo.setText(currentPromoModel.TITLE_NAME);
		
		bannerImage = (ImageView)findViewById(R.id.banner_image);
		// The banner loads only when an icon name is present, and its URL is the base plus that
		// name; for example, base "m/" and icon "b.png" give "m/b.png". fit and centerCrop fill
		// the view and crop any overflow.
		if(!currentPromoModel.ICON_IMAGE_NORMAL
				.equals("")){
			Picasso.with(this)
					.load(currentPromoModel.MEDIA_BASE_URL
							+ currentPromoModel.ICON_IMAGE_NORMAL).fit()
					.centerCrop().into(bannerImage);
		}
		
		layoutBtnCurrentPromo = (FrameLayout)findViewById(R.id.layout_btn_current_promo);
		layoutBtnCurrentPromo.setOnClickListener(this);
		layoutBtnCurrentPromo.setTag(VIEW_PROMO_TAG);
		
		txtTermCondition = (CustomTextView)findViewById(R.id.txt_term_condition);
		// The terms arrive as HTML markup and are rendered as styled text.
		txtTermCondition.setText(Html.fromHtml(currentPromoModel.TERM_AND_CONDITION));
	}

	@Override
	public void onClick(View v) {
		if(v.getTag() == BACK_BUTTON_TAG){
			finish();
		}else if(v.getTag() == VIEW_PROMO_TAG){
			// Banner types not listed fall to default, and the tap does nothing.
			switch (currentPromoModel.BANNER_TYPE_ID) {
			case Banners.BANNER_BRAND_ID:
				// A one-element JSON array, serialized to the string ["BL"] for SearchActivity.
				JSONArray mPurchaseTracker = new JSONArray();
				mPurchaseTracker.put("BL");
	
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_BRAND_ID);
				intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
				intent.putExtra("name", currentPromoModel.TITLE_NAME);
				// For brand promos the payload carries the brand id, passed on as a string.
				intent.putExtra("brand_id", currentPromoModel.PAYLOAD);
				startActivity(intent);
				break;
			case Banners.BANNER_TYPE_LANDING_PAGE:
				// For landing pages the payload is appended to the campaign endpoint, and
				// navigation waits for the response.
				openSearchCampaign(currentPromoModel.PAYLOAD);
				break;
			case Banners.BANNER_TYPE_OPEN_URL:
				// For URL promos the payload is the address itself.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(currentPromoModel.PAYLOAD));
			    startActivity(browserIntent);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Results come back to this activity's TaskConnection callbacks, which recognise them by
	 * CAMPAIGN_TAG.
	 */
	private void openSearchCampaign(String payload){
		TaskConnection taskConnection = new TaskConnection(this);
		taskConnection.setNeedAuthorization(true);
		taskConnection.setAuthorizationValue(auth.getAuthorization());
		taskConnection.setRequestMethod("GET");
		taskConnection.setRequest("");
		taskConnection.setUrl(Global.COR_INDIVIDUAL_CAMPAIGN + payload);
		taskConnection.setTag(CAMPAIGN_TAG);
		taskConnection.setTaskConnectionListener(this);
		taskConnection.executeRequest();
	}

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onTaskRequestSuccess(Object tag, JSONObject response) {
		// Ignores responses to any other request tag.
		if (!tag.equals(CAMPAIGN_TAG)) return;
	    JSONArray mPurchaseTracker = new JSONArray();
		mPurchaseTracker.put("BL");
		// The fallback title is kept if the response has no "name" field; the JSONException is
		// only printed.
		String campaignName = "Campaign";
		try {
			campaignName = response.getString("name");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Intent intent = new Intent(this, SearchActivity.class);
		// The search gets the original payload; only the display name comes from the server.
		intent.putExtra("payload", currentPromoModel.PAYLOAD);
		intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_CAMPAIGN);
		intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
		intent.putExtra("name", campaignName);

		startActivity(intent);
	}

	/**
	 * On a connection failure with an error code nothing opens.
	 */
	@Override
	public void onTaskConnectionFailedWithErrorCode(Object tag, int responseCode) {
		
	}

	@Override
	public void onTaskRequestFailed(Object tag, JSONObject response) {
		// A failed request still opens the campaign search, with the same payload and the fixed
		// name "Campaign".
		if (!tag.equals(CAMPAIGN_TAG)) return;
	    JSONArray mPurchaseTracker = new JSONArray();
		mPurchaseTracker.put("BL");
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("payload", currentPromoModel.PAYLOAD);
		intent.putExtra("search_type", SearchActivity.SEARCH_TYPE_CAMPAIGN);
		intent.putExtra("purchase_tracker", mPurchaseTracker.toString());
		intent.putExtra("name", "Campaign");

		startActivity(intent);
		
	}

}
