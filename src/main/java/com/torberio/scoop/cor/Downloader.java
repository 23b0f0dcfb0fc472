/*
 * Sends one authorized POST request to the downloads endpoint. Its body is built by
 * JsonBuilder.getDownloadRequest from the item JSON it is given.
 */
package com.torberio.scoop.cor;

import android.content.Context;

import com.torberio.scoop.config.Global;
import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

import org.json.JSONObject;

public class Downloader
{
    private Context context ;

    private TaskConnection taskConnection ;

    private Auth auth;

    private TaskConnection.TaskConnectionListener listener;


    public Downloader ( Context context ) {
        this.context = context ;
        // The same connection object is created once here and reconfigured on each requestDownload
        // call, so the latest call's listener and body replace the earlier ones.
        this.taskConnection = new TaskConnection(context);
        this.auth = new Auth(context);
    }

    public void requestDownload(JSONObject jsData, TaskConnection.TaskConnectionListener listener ) {

        // The body carries the user id, item id, timestamp, signature and country code; see
        // getDownloadRequest for how they are derived.
        String request = JsonBuilder.getDownloadRequest(context, jsData).toString();



        this.taskConnection.setTaskConnectionListener(listener);
        this.taskConnection.setNeedAuthorization(true);
        this.taskConnection.setAuthorizationValue(auth.getAuthorization());
        this.taskConnection.setRequestMethod("POST");
        this.taskConnection.setUrl(Global.COR_REQUEST_DOWNLOADS);
        this.taskConnection.setRequest(request);
        this.taskConnection.setTag("Downloads");
        this.taskConnection.executeRequest();

    }

}
