/*
 * Backs a library grid with one row per JSON item in the cloud list, and marks each row as locked,
 * in the cloud or downloaded. getView reads the row's "item" object for name, parental level and
 * cover URL. If the row is not locked, it looks up the edition in the local downloads and
 * magazines tables and shows the download state, the new ribbon and the bookmark flag. Bookmarked
 * edition ids are cached by loadBookmarkDB, which must run before rows are drawn. Download clicks
 * go to the listener set through setLibraryCloudAdapterListener.
 */
package com.torberio.scoop.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torberio.scoop.R;
import com.torberio.scoop.component.DatabasePersistentData;
import com.torberio.scoop.component.FileUtil;
import com.torberio.scoop.component.Util;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.OpenMagazineModel;
import com.torberio.scoop.model.ParentalControlModel;
import com.torberio.scoop.util.ImageCache;
import com.torberio.scoop.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Grid adapter for the library items kept in the cloud.
 */
public class LibraryCloudAdapter extends ArrayAdapter<JSONObject> {

	
	
	/**
	 * Owning activity; gives the inflater, resources and the context for database and image
	 * loading.
	 */
	private Activity activity;
	
	/**
	 * Edition ids that have a bookmark; only created by loadBookmarkDB, and read by getView for
	 * every downloaded row.
	 */
	private List<Integer> listEdition;
	/**
	 * Loads cover bitmaps for downloaded editions from their local path.
	 */
	private ImageCache imageCache;
	
	/**
	 * Receives download-button clicks; must be set before a user can press a download button.
	 */
	public LibraryCloudAdapterListener libraryCloudAdapterListener; 
	
	
	/**
	 * Copies each element of items into the adapter in order; an element that is not a JSON object
	 * is skipped after its stack trace is printed.
	 */
	public LibraryCloudAdapter(Activity activity, JSONArray items) {
		super(activity, R.layout.grid_item_library);		
		this.activity = activity;
		imageCache = new ImageCache(this.activity);
		for (int i = 0; i < items.length(); i++) {
			try {
				add(items.getJSONObject(i));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// These locals start as "no item" defaults and are only filled once the row is known to be
		// downloaded.
		ViewHolder holder = null;
		int item_id = Global.ERROR_OPEN_ITEM;
		String thumbsPath = "";
		String coverPath = "";
		String downloadCoverUrl = "";
		boolean isCoverExists = false;		
		Bitmap imageTemp = null;
		
		if (convertView == null) {
			holder = new ViewHolder();
			LayoutInflater inflater = activity.getLayoutInflater();
			convertView = inflater.inflate(R.layout.grid_item_library, null);

			holder.gridItemImage = (ImageView)convertView.findViewById(R.id.gridItemImage);
			holder.btnDownload = (Button)convertView.findViewById(R.id.btn_download);
			holder.btnSuccess = (Button)convertView.findViewById(R.id.btn_success);
			holder.overlayCloud = (ImageView)convertView.findViewById(R.id.overlay);
			holder.overlay_parental_control = (ImageView)convertView.findViewById(R.id.overlay_parental_control);
			holder.lockParentalIcon = (ImageView)convertView.findViewById(R.id.img_lock_parental);
			holder.txtEditionName = (CustomTextView)convertView.findViewById(R.id.edition_name);
			holder.ribbonNew = (ImageView)convertView.findViewById(R.id.ribbon_new);
			holder.bookmarkIcon = (ImageView) convertView.findViewById(R.id.bookmark_icon);
			
			holder.magazineOpened = new OpenMagazineModel();			
			holder.progressDownloadShelves = (ProgressBar) convertView.findViewById(R.id.progress_download_shelves);
			holder.extractingStatusMessage = (TextView) convertView.findViewById(R.id.extracting_status_message);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();						
			// A recycled row's holder is reset to a denied model with the error item id, so a
			// previous row's access is not carried over.
			holder.magazineOpened = getOpenedMagazineModel(item_id,thumbsPath,coverPath,downloadCoverUrl,isCoverExists,Global.ACCESS_DENIED);
		} 
		// Ribbon, bookmark, progress bar and status text are hidden first because a recycled view
		// may still show them from its last row.
		holder.ribbonNew.setVisibility(View.GONE);
		holder.bookmarkIcon.setVisibility(View.GONE);
		// item_id is still the error value here; downloaded rows get their real tags again further
		// down.
		holder.progressDownloadShelves.setTag("prog"+item_id);
		holder.progressDownloadShelves.setVisibility(View.INVISIBLE);
		holder.progressDownloadShelves.setProgress(0);
		holder.extractingStatusMessage.setVisibility(View.GONE);
		
		holder.extractingStatusMessage.setTag("extract"+item_id);
	
		final JSONObject jsData = getItem(position);
		Logging.setLog(Logging.LOGTYPE.info, "js data library", "js data="+jsData.toString(), null);
		if (jsData != null) {
			int parental_control_id = 0;
			String edition_name="";
			String coverImage = "";
			try {
				// Any missing key in "item" stops the remaining reads, so a later value such as
				// downloadCoverUrl stays empty.
				parental_control_id = Integer.valueOf(jsData.getJSONObject("item").getInt("parental_control_id"));
				edition_name= jsData.getJSONObject("item").getString("name");
				String aseAssetUrl = jsData.getJSONObject("item").getString("media_base_url");
				coverImage = jsData.getJSONObject("item").getString("thumb_image_normal");
				downloadCoverUrl = aseAssetUrl + coverImage;
			} catch (JSONException e) {
				e.printStackTrace();
			} 
			
			// Level 2 with parental control on is the only case that locks a row.
			if (ParentalControlModel.isParentalControlEnable(activity) && parental_control_id == 2) {
				Log.i("", "LibraryCloud ==> parental_control_id:" + parental_control_id + " name :" + edition_name);
			}
			
			holder.gridItemImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
			holder.gridItemImage.setImageDrawable(activity.getResources().getDrawable(R.drawable.icon_magazine_default));
			holder.btnDownload.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					// Passes the whole row object, not just its id, to the listener.
					libraryCloudAdapterListener.onClickBtnDownloadFromCloudListener(jsData);
				}
			});
			// Tags join a fixed prefix with the edition name, so editions with equal names get
			// equal tags.
			holder.btnSuccess.setTag("image success + " + edition_name);
			holder.btnDownload.setTag("downloadButton + " + edition_name);
			
			// An empty URL means the cover keys were not read; cancelling the Picasso request
			// stops an older load from landing in this recycled view.
			if (downloadCoverUrl.equals("")){
				Picasso.with(activity).cancelRequest(holder.gridItemImage);
				holder.gridItemImage.setTag(null);
			}else{
				// The default magazine icon shows until Picasso has the remote thumbnail.
				Picasso.with(activity).load(downloadCoverUrl).
				placeholder(activity.getResources().getDrawable(R.drawable.icon_magazine_default)).into(holder.gridItemImage);
			}
			
			
			try {
				jsData.getInt("download_status");
			} catch (Exception e) {
				e.printStackTrace();
			}			
			try {
				// Locked rows hide the download button and disable the cover, and skip the
				// database lookup.
				if(parental_control_id == 2 && ParentalControlModel.isParentalControlEnable(activity)) {
					holder.overlay_parental_control.setVisibility(View.VISIBLE);
					holder.lockParentalIcon.setVisibility(View.VISIBLE);
					holder.btnDownload.setVisibility(View.GONE);
					holder.gridItemImage.setEnabled(false);				
				}else{
					item_id = jsData.getInt("item_id");
					// Same edition filter is used on both the downloads and the magazines tables.
					String query = "edition_id = '"+item_id+"'";
					JSONObject jsItems = DatabasePersistentData.loadData(activity,DatabasePersistentData.PersistentTable.downloads, query, null);
					Logging.setLog(Logging.LOGTYPE.info, "js Items cloud", "js items="+jsItems, null);
				     // Code 200 from the downloads table is taken as the edition being downloaded;
				     // any other code falls to the cloud branch.
				     if (jsItems.getJSONObject("response").getInt("code") == 200) {						
							JSONObject jsMagazine = DatabasePersistentData.loadData(activity, DatabasePersistentData.PersistentTable.magazines, query, null);
							JSONObject jsResponse =jsMagazine.getJSONObject("response");
							if(jsResponse.getInt("code") == 200){								
								JSONArray magazines = jsResponse.getJSONArray("data"); 
								JSONObject magazine = (JSONObject) magazines.get(0);
								
								String magazineThumbFolder = magazine.getString("magazine_thumb_folder");
								// Cover path is covers/<item_id>.png and the thumbs path is
								// <magazine_thumb_folder>/thumbs/1.png, both under
								// DEFAULT_DOWNLOAD_PATH plus "SCOOP/".
								coverPath = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + "covers/"
								          + item_id + ".png";
								thumbsPath = Global.DEFAULT_DOWNLOAD_PATH + "SCOOP/" + magazineThumbFolder + "/"
								           + "thumbs/" + "1.png";
								
								// A local cover replaces the Picasso image; without one the remote
								// image stays.
								imageTemp = imageCache.loadImage(coverPath, false);							
								
								if (imageTemp != null) {
									if(imageTemp == null){
										imageTemp = imageCache.loadImage(coverPath,true);
									}
										holder.gridItemImage.setImageBitmap(imageTemp);
										holder.gridItemImage.setTag(position);
										holder.gridItemImage.setAlpha(255);
										holder.gridItemImage.setVisibility(View.VISIBLE);
									
									// Get how much space after scale on bitmap original
									float realCoverWidth = imageTemp.getWidth();
									float realCoverHeight = imageTemp.getHeight();
									// Get image width/height after scale 
									float imageViewWidth = holder.gridItemImage.getWidth();
									float imageViewHeight = holder.gridItemImage.getHeight();
									
									// Finds the blank space FIT_CENTER leaves around the cover,
									// e.g. a 300x400 cover in a 600x400 view: cover ratio 0.75 <
									// view ratio 1.5, so spaceWidth = 600 - 300*400/400 = 300 and
									// spaceHeight = 0.
									float realCoverRatio = realCoverWidth / realCoverHeight;
									float imageViewRatio = imageViewWidth / imageViewHeight;
									int spaceWidth = 0, spaceHeight = 0;
									if (realCoverRatio < imageViewRatio) {
										spaceWidth = (int)(imageViewWidth - (realCoverWidth * imageViewHeight / realCoverHeight));
									} else {
										spaceHeight = (int)(imageViewHeight - (realCoverHeight * imageViewWidth / realCoverWidth));
									}
									// With left padding 0 the example gives spaceWidth 300, a
									// right padding of 150, and the ribbon and bookmark shifted
									// 150 in and spaceHeight down so they sit on the cover's edge.
									spaceWidth = spaceWidth - holder.gridItemImage.getPaddingLeft();
									holder.gridItemImage.setPadding(holder.gridItemImage.getPaddingLeft(), 
											holder.gridItemImage.getPaddingTop(), spaceWidth / 2, holder.gridItemImage.getPaddingBottom());
									holder.ribbonNew.setPadding(0, spaceHeight, spaceWidth / 2, 0); 
									holder.bookmarkIcon.setPadding(0, spaceHeight, spaceWidth / 2, 0);
									
									// Progress bar is 22 dp high, pinned to the bottom, with the
									// same side margins as the cover so it spans only the image.
									int heightLayoutParam  = (int)Util.convertDpToPixels(getContext(), 22.0f);
									FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
							                FrameLayout.LayoutParams.MATCH_PARENT, heightLayoutParam, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
							        params.setMargins(spaceWidth / 2, params.topMargin, spaceWidth / 2, params.bottomMargin);
							        holder.progressDownloadShelves.setLayoutParams(params);
							        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
						                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
									params1.setMargins(spaceWidth / 2, params1.topMargin, spaceWidth / 2, params1.bottomMargin);
									holder.extractingStatusMessage.setLayoutParams(params1);							
							     	
								}
								
								// Bookmarked editions show the bookmark icon.
								holder.bookmarkIcon.setVisibility(listEdition.contains(item_id) ? View.VISIBLE : View.GONE);
								// media_already_open of 0 marks the edition as never opened and
								// shows the new ribbon.
								int isNew = jsItems.getJSONObject("response").getJSONArray("data").getJSONObject(0).getInt("media_already_open");						
								holder.ribbonNew.setVisibility(isNew == 0 ? View.VISIBLE : View.GONE);
							    holder.progressDownloadShelves.setTag("prog"+item_id);	
							    holder.extractingStatusMessage.setTag("extract"+item_id);	
								
							    // Status is stored as the text of a DOWNLOAD_STATUS ordinal, so it
							    // is compared with String.valueOf of each ordinal.
							    String sDownloadStatus = jsItems.getJSONObject("response").getJSONArray("data").getJSONObject(0).getString("download_status");
						        // Complete hides both indicators; Downloading and Sleep show an
						        // empty progress bar; Pause, Exception and Extracting show a text
						        // label.
						        if (sDownloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Complete.ordinal()))) {
									holder.progressDownloadShelves.setVisibility(View.INVISIBLE);
									holder.extractingStatusMessage.setVisibility(View.GONE);
								} else if (sDownloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Pause.ordinal()))) {
									holder.extractingStatusMessage.setText(Global.DOWNLOAD_STATUS.Pause.name());
									holder.extractingStatusMessage.setVisibility(View.VISIBLE);
								} else if (sDownloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Downloading.ordinal()))) {
									holder.progressDownloadShelves.setVisibility(View.VISIBLE);
									holder.progressDownloadShelves.setProgress(0);
								} else if (sDownloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Sleep.ordinal()))) {
									holder.progressDownloadShelves.setVisibility(View.VISIBLE);
									holder.progressDownloadShelves.setProgress(0);
								}else if (sDownloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Exception.ordinal()))) {
									holder.extractingStatusMessage.setText(Global.DOWNLOAD_STATUS.Pause.name());
									holder.extractingStatusMessage.setVisibility(View.VISIBLE);
								}else if (sDownloadStatus.equals(String.valueOf(Global.DOWNLOAD_STATUS.Extracting.ordinal()))) {
									holder.extractingStatusMessage.setText(activity.getResources().getString(R.string.extracting));
									holder.extractingStatusMessage.setVisibility(View.VISIBLE);
								}
								
							}
							// Any row found in downloads loses the cloud overlay and download
							// button, whether or not the magazines lookup succeeded.
							holder.overlayCloud.setVisibility(View.GONE);
							holder.btnDownload.setVisibility(View.GONE);									
							holder.lockParentalIcon.setVisibility(View.GONE);
							holder.overlay_parental_control.setVisibility(View.GONE);							
							holder.gridItemImage.setEnabled(true);
							// Only this path grants access; the flag passed says whether a local
							// cover was loaded.
							holder.magazineOpened = getOpenedMagazineModel(item_id,thumbsPath,coverPath,downloadCoverUrl,imageTemp != null,Global.ACCESS_GRANTED);
						}else{
						    // Not downloaded: cloud overlay and download button are shown and the
						    // cover stays clickable.
						    holder.overlayCloud.setVisibility(View.VISIBLE);
							holder.btnDownload.setVisibility(View.VISIBLE);
							holder.lockParentalIcon.setVisibility(View.GONE);
							holder.overlay_parental_control.setVisibility(View.GONE);
							holder.gridItemImage.setEnabled(true);
						}
				}
				// Name is set for locked rows too; if the key is missing the exception is caught
				// and the recycled view keeps its old label.
				holder.txtEditionName.setText(jsData.getJSONObject("item").getString("name"));				
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return convertView;
	}

	
	
	 /**
	  * Rebuilds the bookmark id list from scratch with a null query to the bookmarks table, taking
	  * edition_id from each row. If anything fails, the list holds the ids read so far, and the
	  * error is logged only in debug mode.
	  */
	 public void loadBookmarkDB(){
		 listEdition = new ArrayList<Integer>();
	        String query = null; 
	        try {			
				JSONArray jsData = DatabasePersistentData.loadData(activity,DatabasePersistentData.PersistentTable.bookmarks, query, null)
								   .getJSONObject("response").getJSONArray("data");			
				for(int i=0;i<jsData.length();i++){
					JSONObject bookmark = jsData.getJSONObject(i);
					int pageJson = bookmark.getInt("edition_id");
					listEdition.add(pageJson);					
				}			
			} catch (Exception ex) {
				if (Global.DEBUG_MODE) {
					Logging.setLog(Logging.LOGTYPE.error,"", "view visble in grid view. ", ex);
					ex.printStackTrace();
				}
			}
	 }
	
	
	/**
	 * Builds the row's open model from the edition id, access flag and, when path is not empty,
	 * the path() of a FileUtil.Filename split on '/' and '.'; an empty path stores an empty thumbs
	 * path. Errors are caught and the partly filled model is still returned.
	 */
	private static OpenMagazineModel getOpenedMagazineModel(int editionId,String path,String coverPath,String downloadCoverUrl,boolean coverExist,int accessPermission){
		OpenMagazineModel magazineOpened = new OpenMagazineModel();
		try {
			magazineOpened.setEditionId(editionId);
			if(!path.equals("")){
				FileUtil.Filename fileName = new FileUtil.Filename(path,'/','.'); 				
				magazineOpened.setThumbsPath(fileName.path());
			}else{
				magazineOpened.setThumbsPath("");
			}									
			magazineOpened.setAccessPermission(accessPermission);
		} catch (Exception ex) {
			 if (Global.DEBUG_MODE) {
					Logging.setLog(Logging.LOGTYPE.error,"", "getPathValue. ", ex);
					ex.printStackTrace();
				}
		}		
		return magazineOpened;
	} 
	/**
	 * Caches a row's child views in the view's tag so recycled rows skip findViewById;
	 * magazineOpened is public so code holding the tag can read it.
	 */
	public static class ViewHolder{
		public OpenMagazineModel magazineOpened;
		ImageView overlayCloud;
		Button btnDownload,btnSuccess;		
        ImageView gridItemImage;
        CustomTextView txtEditionName;
        ImageView lockParentalIcon;
        ImageView overlay_parental_control;
        ImageView ribbonNew;
        ImageView bookmarkIcon;
        
        ProgressBar progressDownloadShelves;
		TextView extractingStatusMessage;
	}
	
	
	
	   /**
	    * Callback for the download button of a cloud row.
	    */
	   public interface LibraryCloudAdapterListener {
	        void onClickBtnDownloadFromCloudListener(JSONObject jsData);
	    }

	    public void setLibraryCloudAdapterListener(LibraryCloudAdapterListener listener) {
	        this.libraryCloudAdapterListener = listener;
	    }
	
	
	
	
}
