/*
 * Registers this device with the RMS service. registerRMS collects coordinates from
 * LocationGPSManager, or from stored preferences when no live location is available. It adds the
 * push registration id, the user id as an alias when the credentials are valid, the city, the
 * timezone string and the device id. These are written onto the shared RMSModel, and
 * RMSRequestManager then sends the request. Responses and failures are only logged.
 */
package com.torberio.scoop.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torberio.scoop.component.Util;
import com.torberio.scoop.component.gcm.CloudMessaging;
import com.torberio.scoop.config.Logging;
import com.torberio.scoop.model.Auth;
import com.example.com.appsfoundry.rms.RMSModel;
import com.example.com.appsfoundry.rms.RMSRequestManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONObject;

public class RMSManager {

    static String TAG = RMSManager.class.getName();

    public static void registerRMS(Context activity, final String callFrom) {
        // A null context is logged and registration is skipped entirely.
        if (activity == null) {
            Logging.setLog(Logging.LOGTYPE.error, TAG, "contect is null => " +activity, null);
            return;
        }

        LocationGPSManager g = new LocationGPSManager(activity);
        double latitude, longitude;
        String city;

        if (g.canGetLocation()) {

            latitude = g.getLatitude();
            longitude = g.getLongitude();
            city = g.getLocationCityName(latitude, longitude);

            Logging.setLog(Logging.LOGTYPE.info, "", "RMS_PARAM latitude :" + latitude + " longitude:" + longitude + " city:" + city, null);

        } else {
            SharedPreferences scoopPreferences = activity.getSharedPreferences("com.torberio.scoop", Context.MODE_PRIVATE);
            // Stored coordinates default to "0", so with nothing saved the request carries
            // latitude and longitude 0.0.
            String latitudeStr = scoopPreferences.getString("pref.scoop.json.location.latitude", "0");
            String longitudeStr = scoopPreferences.getString("pref.scoop.json.location.longitude", "0");

            latitude = Double.parseDouble(latitudeStr);
            longitude = Double.parseDouble(longitudeStr);
            Logging.setLog(Logging.LOGTYPE.info, "", "RMS_PARAM can't get location, this data from scoopGS longitudeStr:" + longitudeStr + " latitudeStr :" + latitudeStr, null);
        }

        String register_gcm_id = null;
        try {
            CloudMessaging cloudMessaging = new CloudMessaging(activity);
            register_gcm_id = cloudMessaging.getRegistrationId(activity);
            Log.i("", "RMS_PARAM  register_gcm_id" + register_gcm_id);
        } catch (NullPointerException ex) {
            Log.i("", "RMS_PARAM  Exception register_gcm_id" + ex.getMessage());
        }

        RMSModel rmsModel = RMSModel.getRMSModel(activity);
        Auth auth = new Auth(activity);

        // With valid credentials the user id becomes the single alias; otherwise the aliases are
        // cleared to null.
        if (auth.isCredentialValid()) {
            ArrayList<String> aliases = new ArrayList<>();
            aliases.add(auth.getUserId());
            rmsModel.setAliases(aliases);
        }else{
            rmsModel.setAliases(null);
        }

        // Recomputed for both branches, so the fallback path from preferences also gets a city
        // from its coordinates.
        city = g.getLocationCityName(latitude, longitude);

        rmsModel.setAutoRegister(true);
        rmsModel.setPlatfrom("2");
        rmsModel.setCity(city);
        rmsModel.setTimezone(getCurrentTimezoneOffset());
        rmsModel.setLatitude(latitude);
        rmsModel.setLongitude(longitude);
        rmsModel.setDeviceID(Util.getDeviceId(activity));
        rmsModel.setPushToken(register_gcm_id);

        RMSRequestManager.getRMSManager().requestRegisterDevice(activity, callFrom, "YOUR_RMS_APP_KEY", new RMSRequestManager.OnRMSListener() {
            @Override
            public void onRMSesponse(JSONObject response) {
                Logging.setLog(Logging.LOGTYPE.info, TAG, "registerRMS onRMSesponse: " + response, null);
            }

            @Override
            public void onRMSFailed(JSONObject response, int requestCode) {
                Logging.setLog(Logging.LOGTYPE.error, TAG, "registerRMS onRMSFailed: " + requestCode, null);

            }
        });
    }


    /**
     * Uses the offset in effect at the current moment, so daylight saving is included. Example:
     * +19800000 ms gives 5 hours and (330 % 60) = 30 minutes, which formats as "GMT+05:30". For
     * -12600000 ms, the divisions give -3 and -30, and abs turns them into "GMT-03:30".
     */
    public static String getCurrentTimezoneOffset() {
        TimeZone tz = TimeZone.getDefault();
        Calendar cal = GregorianCalendar.getInstance(tz);
        int offsetInMillis = tz.getOffset(cal.getTimeInMillis());

        String offset = String.format("%02d:%02d", Math.abs(offsetInMillis / 3600000), Math.abs((offsetInMillis / 60000) % 60));
        offset = "GMT" + (offsetInMillis >= 0 ? "+" : "-") + offset;

        return offset;
    }
}
