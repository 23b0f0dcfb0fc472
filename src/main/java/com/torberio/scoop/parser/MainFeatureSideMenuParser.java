/*
 * Wraps a list of current promo models into a single side-menu entry with feature id 0 and the
 * localized "current promo" title, returned as a one-element list.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.R;
import com.torberio.scoop.application.AppDelegate;
import com.torberio.scoop.model.CurrentPromoModel;
import com.torberio.scoop.model.MainFeatureSideMenuModel;

import java.util.ArrayList;

public class MainFeatureSideMenuParser {

    public static ArrayList<MainFeatureSideMenuModel> parsedArrayFromArray(
            ArrayList<CurrentPromoModel> arrModels) {
        ArrayList<MainFeatureSideMenuModel> resultParser = new ArrayList<MainFeatureSideMenuModel>();

        MainFeatureSideMenuModel data = addDefaultFeatureId(arrModels);
        resultParser.add(data);

        return resultParser;
    }

    private static MainFeatureSideMenuModel addDefaultFeatureId(
            ArrayList<CurrentPromoModel> arrModels) {
        MainFeatureSideMenuModel model = new MainFeatureSideMenuModel();
        // The title comes from a string resource through the application context. The promo list
        // is stored as the same reference, so later changes to the caller's list show in the menu
        // model.
        model.FEATURE_ID = 0;
        model.FEATURE_NAME = AppDelegate.getContext().getString(R.string.current_promo) ;
        model.ARR_CURRENT_PROMO_MODEL = arrModels;

        return model;
    }

}
