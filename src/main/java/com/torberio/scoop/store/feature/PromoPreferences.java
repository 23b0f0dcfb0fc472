/*
 * Mirrors three promo flags from the app's shared preferences file, stored as strings where 1
 * means false and 2 means true. The constructor reads all three keys and passes them through the
 * setters, which write back as they set the fields, so reading can also rewrite stored values.
 * Callers then read the flags with the is methods and change them with the setters.
 */
package com.torberio.scoop.store.feature;

import android.content.Context;
import android.content.SharedPreferences;

import com.torberio.scoop.config.Logging;

/**
 * @ Promo Preferences Model Class.
 */

public class PromoPreferences {
	private Context _context;
	
	// Properties.
	private boolean _promo;
	private boolean _promoDialogShown;
	private boolean _promoSigned;
	
	/**
	 * One editor is kept for the object's life, and each setter commits its own change.
	 */
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	public PromoPreferences(Context context) {
		setContext(context);
		preferences = getContext().getSharedPreferences("com.torberio.scoop", 0);
		editor = getContext().getSharedPreferences("com.torberio.scoop", 0).edit();
		promoPreferencesCheck();
	}
	private void promoPreferencesCheck() {
		try {
			
			// Get All preferences.
			String dialogPromo = preferences.getString("Prefs.Dialog.Promo", null);
			String promo = preferences.getString("Prefs.Samsung.Promo", null);
			String promoActivated = preferences.getString("Prefs.Promo.Active", null);
			
			// Set preferences for dialog promo.
			if (dialogPromo == null)
				setPromoDialogShown(false);
			else
				setPromoDialogShown(true);
			
			// Set preferences for promo.
			if (promo == null) {
				// A missing promo key is written as 1, so the key exists after construction; a
				// value other than 1 or 2 matches no branch and leaves the field false without
				// writing.
				setPromo(false);
			} else if (promo.equals("1")) {
				setPromo(false);
			} else if (promo.equals("2")) {
				setPromo(true);
			}
			
			// Set preferences for promo activated or not
			if (promoActivated == null) {
				// A missing or 1 active value is not written back, since setPromoSigned stores
				// only true.
				setPromoSigned(false);
			} else if (promoActivated.equals("1")){
				setPromoSigned(false);
			} else if (promoActivated.equals("2")) {
				setPromoSigned(true);
			}
			
		} catch (Exception ex) {
			Logging.setLog(Logging.LOGTYPE.error, "Promo preferences check.", "Logging ", ex);
		}
	}

	/*
	 * @ Public getter and setter methods.
	 */
	
	public void setPromo(boolean promo) {
		if (promo) {	
			editor.putString("Prefs.Samsung.Promo", "2");			
		} else {
			editor.putString("Prefs.Samsung.Promo", "1");
		}
		editor.commit();
		this._promo = promo;
	}
	public boolean isPromo() {
		return _promo;
	}	
	
	public void setContext(Context context) {
		this._context = context;
	}
	public Context getContext() {
		return _context;
	}
	/**
	 * Any stored dialog value, not only 2, counts as shown and is rewritten as 2; passing false
	 * changes only the field, never the stored value.
	 */
	public void setPromoDialogShown(boolean promoDialogShown) {
		if (promoDialogShown) {
			editor.putString("Prefs.Dialog.Promo", "2");
			editor.commit();
		}
		this._promoDialogShown = promoDialogShown;
	}
	public boolean isPromoDialogShown() {
		return _promoDialogShown;
	}
	/**
	 * As with the dialog flag, false clears only the field; a stored 2 remains and sets the flag
	 * true again on the next construction.
	 */
	public void setPromoSigned(boolean promoSigned) {
		if (promoSigned) {
			editor.putString("Prefs.Promo.Active", "2");
			editor.commit();
		}
		this._promoSigned = promoSigned;
	}
	public boolean isPromoSigned() {
		return _promoSigned;
	}
}
