/*
 * Bitmap helpers for rotating images, toggling an ImageView between two drawables, and loading and
 * scaling contact photos from the Contacts provider. They also encode bitmaps as PNG bytes or
 * Base64 text. getPhoto reads a photo stream by contact id. getPhotoUsingRawContactId instead goes
 * through openPhoto, which reads the photo blob from the Data table by raw contact id. Errors are
 * logged and turned into null or empty results instead of being thrown, and the methods share no
 * state.
 */
package com.torberio.scoop.component;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Base64;
import android.widget.ImageView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class ImageUtil {
	
	/**
	 * Rotates through a matrix with filtering on. The result takes the bounding box of the rotated
	 * image: 200x100 rotated by 90 gives 100x200. Any exception, such as a null source, yields
	 * null.
	 */
	public Bitmap rotateImage(Bitmap sourceBitmap, float angle){
		Bitmap rotatedBitmap = null;
		try {
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
		} catch (Exception e) {
			Util.log("ImageUtil (rotateImage): " + e.getMessage());
		}
		return rotatedBitmap;
	}
	
	public Bitmap rotateImage(Drawable sourceDrawable, float angle){
		Bitmap rotatedBitmap = null;
		try {
			// A Drawable that is not a BitmapDrawable throws ClassCastException here, which is
			// caught and gives null.
			Bitmap sourceBitmap = ((BitmapDrawable)sourceDrawable).getBitmap();
			int width = sourceBitmap.getWidth();
			int height = sourceBitmap.getHeight();

			Matrix matrix = new Matrix();
			matrix.postRotate(angle);

			rotatedBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0, width, height, matrix, true);
		} catch (Exception e) {
			Util.log("ImageUtil (rotateImage): " + e.getMessage());
		}
		return rotatedBitmap;
	}
	
	/**
	 * The tag acts as a two-state toggle: "1" shows res1 and sets "0", and any other tag shows
	 * res2 and sets "1", so repeated calls alternate. The tag must be non-null, because equals is
	 * called on it outside any try.
	 */
	public void changeImage(Context ctx, ImageView view, int res1, int res2){
		if(view.getTag().equals("1")){
			view.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), res1));
			view.setTag("0");
		}else{
			view.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), res2));
			view.setTag("1");
		}
	}
	
	/**
	 * Note the HEIGHT-then-WIDTH parameter order.
	 */
	public Bitmap getPhoto(Long dataID, ContentResolver contentResolver, int HEIGHT, int WIDTH){
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, dataID);
		Bitmap pic = null;

		try {
			InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(contentResolver, uri);
			pic = BitmapFactory.decodeStream(input);
			
			if(pic == null){
			    pic = null;
			}else{
				int Height = pic.getHeight();
			    int Width = pic.getWidth();

			    // Each axis is scaled on its own, so the aspect ratio is not kept. A 96x48 photo
			    // with HEIGHT 48 and WIDTH 48 gets scaleHeight 1.0 and scaleWidth 0.5, giving
			    // 48x48.
			    float scaleHeight = ((float) HEIGHT) / Height;
			    float scaleWidth = ((float) WIDTH) / Width;

			    Matrix matrix = new Matrix();

			    matrix.postScale(scaleWidth, scaleHeight);

			    pic = Bitmap.createBitmap(pic, 0, 0, Width, Height, matrix,true);
			}
		} catch (Exception e) {
			Util.log("@CustomContactListAdapter - getPhoto: " + e.getMessage());
			pic = null;
		}

		return pic;
	}
	
	/**
	 * Same scaling as getPhoto, but dataID is a raw contact id resolved through openPhoto.
	 */
	public Bitmap getPhotoUsingRawContactId(Long dataID, ContentResolver contentResolver, int HEIGHT, int WIDTH){
		Bitmap pic = null;

		try {
			InputStream input = openPhoto(contentResolver, dataID);
			pic = BitmapFactory.decodeStream(input);
			
			if(pic == null){
			    pic = null;
			}else{
				int Height = pic.getHeight();
			    int Width = pic.getWidth();

			    float scaleHeight = ((float) HEIGHT) / Height;
			    float scaleWidth = ((float) WIDTH) / Width;

			    Matrix matrix = new Matrix();

			    matrix.postScale(scaleWidth, scaleHeight);

			    pic = Bitmap.createBitmap(pic, 0, 0, Width, Height, matrix,true);
			}
		} catch (Exception e) {
			Util.log("@CustomContactListAdapter - getPhoto: " + e.getMessage());
			pic = null;
		}

		return pic;
	}
	
	public Uri getPhotoUri(ContentResolver contentResolver, Long contactId) {
	    Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	    Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
	    
	    // contactId is a Long, so concatenating it keeps the selection numeric; the mime type
	    // restricts rows to photo entries.
	    Cursor cursor = contentResolver.query(
	            ContactsContract.Data.CONTENT_URI,
	            null,
	            ContactsContract.Data.CONTACT_ID + "=" + contactId + " AND "
	                    + ContactsContract.Data.MIMETYPE + "='"
	                    + ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE + "'", null, null);
	    
	    if (cursor != null) {
	        try {
	            // Returns the contact's photo directory URI only when at least one photo row
	            // exists; the finally block closes the cursor on both paths.
	            if (cursor.moveToFirst()) {
	                return photoUri;
	            }
	        } finally {
	            cursor.close();
	        }
	    }
	    return null;
	}
	
	public InputStream openPhoto(ContentResolver contentResolver, long contactId) {
		InputStream photoInputstream = null;

		// Bound selection arguments match the raw contact id and the photo mime type.
		String selection = ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?";
		String [] selectionArgs = {String.valueOf(contactId), ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE};
		Cursor cursorphoto = contentResolver.query(ContactsContract.Data.CONTENT_URI, null, selection, selectionArgs, null);
		try {
			if (cursorphoto != null && cursorphoto.moveToFirst()) {
				int photoColumnIndex = cursorphoto.getColumnIndex(ContactsContract.Contacts.Photo.PHOTO);
				// Only the first matching row's blob is used. The result is null when there is no
				// row, the blob is null, or the query fails.
				byte[] photoData = cursorphoto.getBlob(photoColumnIndex);
				if (photoData != null) {
					photoInputstream = new ByteArrayInputStream(photoData);
				}
			}
		} catch (Exception e) {
			Util.customLog(e, "getPhoto", true);
		}finally{
			if(cursorphoto != null) 
				cursorphoto.close();
		}
		
	    return photoInputstream;
	}
	
	/**
	 * Encodes as lossless PNG, where the quality value of 100 has no effect. Any failure, such as
	 * a null bitmap, returns the initial empty array.
	 */
	public byte[] BitmapToByte(Bitmap bm){
		byte[] result = {};
		ByteArrayOutputStream blob = new ByteArrayOutputStream();         
        try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, blob);
			result = blob.toByteArray(); 
		} catch (Exception e) {
			Util.customLog(e, "BitmapToByte: ", true);			
		}
		return result;
	}
	
	public String BitmapToString(Bitmap bm){
		String result = "";
		ByteArrayOutputStream blob = new ByteArrayOutputStream();         
        try {
			bm.compress(Bitmap.CompressFormat.PNG, 100, blob);
			// Base64.DEFAULT wraps output with line breaks. On failure the result stays an empty
			// string.
			result = Base64.encodeToString(blob.toByteArray(), Base64.DEFAULT); 
		} catch (Exception e) {
			Util.customLog(e, "BitmapToByte: ", true);			
		}
		return result;
	}
}
