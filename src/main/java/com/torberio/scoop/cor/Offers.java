/*
 * Fetches display offers with an authorized GET request, and sorts offer JSON or models for
 * display. retrieveOffer builds the URL from the platform id resource and the comma-separated ids
 * given to setOfferIds, then hands the response to the listener set earlier. The static helpers
 * work on lists the caller already has: one orders a JSON array by offer type id, and the other
 * moves a type-4 offer to the front.
 */
package com.torberio.scoop.cor;

import android.content.Context;

import com.torberio.scoop.R;
import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.model.DisplayOfferModel;
import com.torberio.scoop.task.TaskConnection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Offers {

    private Context context ;

    /**
     * Inserted into the query string as given, so it should already be a comma-separated id list.
     */
    private String offerIds ;

    private TaskConnection.TaskConnectionListener listener ;

    private String  name = "";

    public Offers ( Context context ){
        this.context = context;
    }

    public void setOfferIds( String offerIds ){

        this.offerIds = offerIds ;
    }

    public void setTaskConnectionListener ( TaskConnection.TaskConnectionListener listener ) {
        this.listener = listener ;
    }

    /**
     * Call setOfferIds and setTaskConnectionListener first. An unset id list is concatenated as
     * "null" in the URL. The request has an empty body and the tag "Retrieve offers".
     */
    public void retrieveOffer() {

        Auth auth = new Auth(this.context);


        TaskConnection taskConnection = new TaskConnection(context);
        taskConnection.setNeedAuthorization(true);
        String authorizationValue = auth.getAuthorization();
        taskConnection.setAuthorizationValue(authorizationValue);
        taskConnection.setUrl(getOfferUrl());
        taskConnection.setRequestMethod("GET");
        taskConnection.setRequest("");
        taskConnection.setTag("Retrieve offers");
        taskConnection.setTaskConnectionListener(this.listener);
        taskConnection.executeRequest();


    }

    /**
     * Joins ids with commas and strips whitespace: [12, 34] gives "12,34," and then "12,34". The
     * list must not be empty, because substring(0, -1) throws.
     */
    private String getStringOfferId  ( List<Integer> listOffer ) {

        String strOfferId = "";
        for ( Integer offerId : listOffer ){
            strOfferId += String.valueOf(offerId)+",";

        }
        // remove whitespace
        strOfferId = strOfferId.replaceAll("\\s+","");

        return strOfferId.substring(0,strOfferId.length()-1);
    }

    private String getOfferUrl(){

        String offerUrl = Global.COR_RETRIEVE_OFFER+getOfferParameter() ;

        return offerUrl ;

    }

    /**
     * Asks for the listed offers with offer_status 7 that are active, with extended fields
     * expanded.
     */
    private String getOfferParameter() {

        String params = "platform_id="+context.getResources().getInteger(R.integer.PLATFORM_ID)+
                       "&offer_id="+offerIds+"&offer_status=7&expand=ext&is_active=true";

        return params ;
    }

    /**
     * Same filters as getOfferParameter, but it selects by offer_type_id 4 instead of by offer
     * ids.
     */
    private String getOfferScoopPremiumParameter() {

        String params = "platform_id="+context.getResources().getInteger(R.integer.PLATFORM_ID)+
                "&offer_type_id=4&offer_status=7&expand=ext&is_active=true";

        return params ;


    }

    public void setName ( String name ) {

        this.name = name;
    }

    public String getName () {

        return this.name;

    }



    // offer comparator
    public static class JsonComparator implements Comparator<JSONObject> {
        @Override
        public int compare(JSONObject lhs, JSONObject rhs) {
            int valOfferTypeA = 0;
            int valOfferTypeB = 0;
            try {
                valOfferTypeA = lhs.getJSONObject("offer_type").getInt("id");
                valOfferTypeB = rhs.getJSONObject("offer_type").getInt("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return  valOfferTypeA>valOfferTypeB ? 1 : valOfferTypeA==valOfferTypeB ? 0 : -1;
        }
    }

    // sort offer
    public static JSONArray getOfferAfterSort ( JSONArray jsArrayOffer ) {

        List<JSONObject> list = new ArrayList<JSONObject>();
        // Entries that are not JSON objects are skipped, so the result can be shorter than the
        // input.
        for (int i =0 ;i<jsArrayOffer.length();i++ ){
            try {
                list.add(jsArrayOffer.getJSONObject(i));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Collections.sort is stable, so offers with the same type id keep their original relative
        // order.
        Collections.sort(list, new JsonComparator());

        JSONArray jsOffers = new JSONArray(list);

        return jsOffers;
    }
    //    sort offer premium to top if it exists
    public static ArrayList<DisplayOfferModel> sortOfferPremium(ArrayList<DisplayOfferModel> displayOfferModels){
        // Moves only the first offer of type 4 to index 0, shifting the earlier entries down by
        // one. The list is changed in place, and the same list is returned.
        for(int i =0; i<displayOfferModels.size(); i++){
            DisplayOfferModel displayOfferModel = new DisplayOfferModel();
            displayOfferModel = displayOfferModels.get(i);
            if(displayOfferModel.getOfferTypeId() == 4){
                displayOfferModels.remove(i);
                displayOfferModels.add(0,displayOfferModel);
                break;
            }
        }
        return displayOfferModels;
    }

}
