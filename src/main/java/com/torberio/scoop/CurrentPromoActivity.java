/*
 * Lists current promotions and opens a detail screen for the one tapped. onCreate creates the
 * CurrentPromoListView helper, registers this activity as its tap listener and starts its data
 * load. Only then does initView bind the helper's adapter to the ListView, so the helper must
 * exist before initView runs. A tap arrives in onCurrentPromoListViewDidTap, which hands the
 * promo's fields to CurrentPromoDetailActivity as extras.
 */
package com.torberio.scoop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.MainFeatureSideMenuModel;
import com.torberio.scoop.store.element.CurrentPromoListView;

import java.util.ArrayList;

public class CurrentPromoActivity extends Activity implements CurrentPromoListView.CurrentPromoListViewListener, View.OnClickListener {

	/**
	 * Both back views get this same Integer instance as tag, so the reference comparison with ==
	 * in onClick matches.
	 */
	private static final Integer BACK_BUTTON_TAG = 1;
	private ImageButton btnBack;
	private CurrentPromoListView mCurrentPromoListView;
	private RelativeLayout mBackButtonLayout;
	private MainFeatureSideMenuModel mainFeatureSideMenuModel;
	private ArrayList<CurrentPromoModel> arrCurrentPromoModels;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.current_promo_activity_main);
		
		mCurrentPromoListView = new CurrentPromoListView(this);
		mCurrentPromoListView.setCurrentPromoListViewListener(this);
		mCurrentPromoListView.loadData();
		
		initView();
	}
	
	private void initView(){
		mBackButtonLayout = (RelativeLayout)findViewById(R.id.btn_back_layout);
		mBackButtonLayout.setOnClickListener(this);
		mBackButtonLayout.setTag(BACK_BUTTON_TAG);
		
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnBack.setTag(BACK_BUTTON_TAG);
		
		ListView listSide = (ListView)findViewById(R.id.current_promo_list);
		listSide.setVerticalFadingEdgeEnabled(false);
		listSide.setDivider(getResources().getDrawable(R.drawable.list_divider));
		listSide.setDividerHeight(1);
		// The adapter comes from the helper created in onCreate, so the list shows whatever that
		// helper loads.
		listSide.setAdapter(mCurrentPromoListView.getCurrentPromoAdapter());
	}

	@Override
	public void onCurrentPromoListViewDidTap(CurrentPromoModel currentPromoModel) {
		// These extra keys must match the ones CurrentPromoDetailActivity.initView reads back; a
		// renamed key would leave that field at its default there.
		Intent i = new Intent(this, CurrentPromoDetailActivity.class);
		i.putExtra("banner_id", currentPromoModel.BANNER_ID);
		i.putExtra("banner_type_id", currentPromoModel.BANNER_TYPE_ID);
		i.putExtra("description", currentPromoModel.DESCRIPTION);
		i.putExtra("media_base_url", currentPromoModel.MEDIA_BASE_URL);
		i.putExtra("icon_image_normal", currentPromoModel.ICON_IMAGE_NORMAL);
		i.putExtra("payload", currentPromoModel.PAYLOAD);
		i.putExtra("term_and_condition", currentPromoModel.TERM_AND_CONDITION);
		i.putExtra("title_name", currentPromoModel.TITLE_NAME);
		i.putExtra("valid_to", currentPromoModel.VALID_TO);
		startActivity(i);
	}

	@Override
	public void onClick(View v) {
		if(v.getTag() == BACK_BUTTON_TAG){
			finish();
		}
	}
}
