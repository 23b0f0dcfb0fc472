/*
 * Shows a dialog listing apps that accept plain-text sends, minus a few excluded packages, and
 * sends the stored text to the chosen app in a form suited to it. Facebook entries open the feed
 * dialog through FacebookShareHelper. Mail apps get the subject plus the description and body,
 * Twitter gets the description with a fixed suffix, and any other app gets the description alone.
 * If no Facebook app is installed, isContainFacebook adds a placeholder entry so the list still
 * offers a Facebook choice.
 */
package com.torberio.scoop.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.torberio.scoop.R;
import com.torberio.scoop.adapter.ShareIntentListAdapter;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.facebook.LoginActivity;
import com.facebook.android.Facebook;

import java.util.List;

public class ShareHelper {
	Context context;
	/**
	 * body is used only by the mail branch and the Facebook helper; defaultDesc is the text sent
	 * to every other app.
	 */
	String body, subject, cover, link, defaultDesc;
	Facebook facebook;
	public ShareHelper(	Context context,
						String subject,
						String body,
						String defaultDesc,
						String cover,
						String link){

		this.context = context;
		this.subject = subject;
		this.body = body;
		this.defaultDesc = defaultDesc;
		this.cover = cover;
		this.link = link;
		facebook = null;

	}
	
	/**
	 * context must be an Activity, because it is cast to one for the adapter and for each
	 * startActivity call. The method returns the facebook field, which only the constructor
	 * assigns, to null.
	 */
	public Facebook share(){
		final ShareIntentListAdapter adapter;
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
      
		sendIntent.setType("text/plain");
 
		List<ResolveInfo> activityList =  context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);
		
		// Each of these loops removes only the first entry whose description contains its string.
		// A second activity from the same package stays in the list.
		for( int i = 0 ; i < activityList.size() ; i++)
		{
			if(activityList.get(i).toString().contains("com.google.android.apps.docs"))
			{
				activityList.remove(i);
				break;
			}
		} 
		
		for( int i = 0 ; i < activityList.size() ; i++)
		{
			if(activityList.get(i).toString().contains("com.tencent"))
			{
				activityList.remove(i);
				break;
			}
		}
		
		for( int i = 0 ; i < activityList.size() ; i++)
		{
			if(activityList.get(i).toString().contains("com.bbm"))
			{
				activityList.remove(i);
				break;
			}
		}
		
		for( int i = 0 ; i < activityList.size() ; i++)
		{
			if(activityList.get(i).toString().contains("DMActivity"))
			{
				activityList.remove(i);
				break;
			}
		}
		
		for( int i = 0 ; i < activityList.size() ; i++)
		{
			if(activityList.get(i).toString().contains("com.estrongs"))
			{
				activityList.remove(i);
				break;
			}
		}

		// The return value is not used; this call only matters because it may add a placeholder
		// entry to activityList.
		isContainFacebook(activityList);

    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
    	builder.setTitle(context.getString(R.string.Share_with));
    	
    	
    	adapter =new ShareIntentListAdapter((Activity) context, R.layout.basic_listview,activityList.toArray());
    	 
			builder.setAdapter( adapter, new DialogInterface.OnClickListener() {
	    	    public void onClick(DialogInterface dialog, int item) {
	    	    	// Items are either ResolveInfo from the query or the placeholder Intent that
	    	    	// isContainFacebook adds; the else branch handles the placeholder.
	    	    	if(adapter.getItem(item) instanceof ResolveInfo)
	    	    	{
		    	    	ResolveInfo resolveInfo = (ResolveInfo) adapter.getItem(item);
	                    // when facebook is detected 
	                    if (resolveInfo.activityInfo.packageName.contains("facebook")) {
							Auth.setConnectWithFacebookTemporary(context, true);
	                    	publishFeedDialog();
	                    }else if(resolveInfo.activityInfo.packageName.contains("com.google.android.gm") || resolveInfo.activityInfo.packageName.contains("mail")){
	                      
	                        // For a description "Read X" and body "Y", the mail text is "Read
	                        // X\nY".
	                        String _body = defaultDesc + "\n" + body;
	                        
	                    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    			sendIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			                sendIntent.setType("text/plain");
			                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			                sendIntent.putExtra(Intent.EXTRA_TEXT, _body);
			           
			                ((Activity) context).startActivity(sendIntent);
	                    }else if(resolveInfo.activityInfo.packageName.contains("twitter")){

	                    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    			sendIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			                sendIntent.setType("text/plain");
			                sendIntent.putExtra(Intent.EXTRA_TEXT,defaultDesc + ". "+ context.getResources().getString(R.string.scoop_twitter));
	                        ((Activity) context).startActivity(sendIntent);
	                    	
	                    } else {
	                    	Intent sendIntent = new Intent(Intent.ACTION_SEND);
			    			sendIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
			                sendIntent.setType("text/plain");
			                sendIntent.putExtra(Intent.EXTRA_TEXT, defaultDesc);
			                ((Activity) context).startActivity(sendIntent);
							}
	    	    	}else{
	    	    		// The placeholder Facebook entry opens the same feed dialog as an
	    	    		// installed Facebook app.
	    	    		Intent intent = (Intent)adapter.getItem(item);
	    	    		publishFeedDialog();
	    	    		
	    	    	}
	    	    }
	    	});
			AlertDialog alert = builder.create();
		    alert.show();
		    return facebook;
	}
	

	/**
	 * Queries activities for an Intent that has only the text/plain type, and checks whether any
	 * package name starts with either Facebook prefix. If none matches, it appends a new empty
	 * Intent to the caller's list. Exceptions are logged, not thrown.
	 */
	private boolean isContainFacebook(List activityList) {
		/***********check the existence of FaceBook application in the system**/
		
		boolean inContain = false;
		
		try{
		
			final String facebookApps[] = {"com.facebook.android","com.facebook.katana"};
			
			Intent sendIntent = new Intent();
			sendIntent.setType("text/plain");
			
			List<ResolveInfo> activityList1 =  context.getPackageManager().queryIntentActivities(sendIntent, PackageManager.MATCH_DEFAULT_ONLY);

			for(int k=0; k< facebookApps.length;k++)
				for(ResolveInfo facebook : activityList1){
					
					final String fBook = facebook.activityInfo.packageName;
					
					if (fBook != null && fBook.startsWith(facebookApps[k])){ 
						inContain = true;
					}
				}
			
			if(inContain==false){
				
				Intent facebookI = new Intent();
				sendIntent.setClass(context, LoginActivity.class);
				
				activityList.add(facebookI);		
			    }
			} catch (Exception ex) {
				Logging.setLog(Logging.LOGTYPE.error
						,""
						,"is contain facebook."
						, ex);
			}
			return inContain;
	}

	
	/**
	 * Builds a new FacebookShareHelper from the stored subject, body, cover and link on every call
	 * and opens its feed dialog.
	 */
	public void publishFeedDialog() {
		
		FacebookShareHelper face = new FacebookShareHelper(context, subject, body, "", cover, link);
		face.publishFeedDialog();
		
	}
}
