/*
 * Serializable holder for one side-menu feature; serializing it also serializes the promo list,
 * whose elements must themselves be serializable.
 */
package com.torberio.scoop.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MainFeatureSideMenuModel implements Serializable {
	
	public int FEATURE_ID;
	public String	  FEATURE_NAME;
	public String FEATURE_COUNT;
	public ArrayList<CurrentPromoModel> ARR_CURRENT_PROMO_MODEL;

}
