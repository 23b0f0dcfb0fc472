/*
 * Parses a JSON array of premium brand objects into PremiumListItemModel entries holding brand id
 * and name. Null entries are skipped, and the result is sorted by brand name before being
 * returned.
 */
package com.torberio.scoop.parser;

import com.torberio.scoop.model.PremiumListItemModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PremiumListItemParser {

    public static ArrayList<PremiumListItemModel> parsedArrayFromArray(JSONArray arrJson) {
        ArrayList<PremiumListItemModel> resultParser = new ArrayList<PremiumListItemModel>();

        try {
            for (int i = 0; i < arrJson.length(); i++) {
                if (arrJson.get(i).toString() == null
                        || arrJson.get(i).toString().equals(null)
                        || arrJson.get(i).toString().equals("null")) {
                    continue;
                }
                JSONObject jsonObject = (JSONObject) arrJson.get(i);
                PremiumListItemModel resultData = parsedJsonObjectCategory(jsonObject);
                if (resultData != null) {
                    resultParser.add(resultData);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Sorts case-insensitively by brand name, e.g. "beta", "Alpha", "Gamma" becomes "Alpha",
        // "beta", "Gamma". The sort runs even when parsing stopped early on a JSONException, so a
        // partial list still comes back ordered.
        Collections.sort(resultParser, new Comparator<PremiumListItemModel>() {
            @Override
            public int compare(PremiumListItemModel lhs, PremiumListItemModel rhs) {
                String a1 = lhs.BRAND_NAME;
                String a2 = rhs.BRAND_NAME;
                return a1.compareToIgnoreCase(a2);
            }
        });

        return resultParser;
    }

    private static PremiumListItemModel parsedJsonObjectCategory(JSONObject data) {

        PremiumListItemModel premiumListItemModel = new PremiumListItemModel();

        try {
            // getInt accepts a number or numeric string. If the id or name is missing, the
            // exception is printed and the model is returned with the remaining fields at their
            // defaults.
            premiumListItemModel.BRAND_ID = data.getInt(PremiumListItemModel.SCOOP_SERVICE_BRAND_ID);
            premiumListItemModel.BRAND_NAME = data.getString(PremiumListItemModel.SCOOP_SERVICE_BRAND_NAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return premiumListItemModel;
    }

}
