/*
 * Holds the target URL, HTTP method and listener for one kind of authorized request. Subclasses
 * set the URL and method through the protected setters, and callers attach a listener. Each
 * executeRequest call then copies these settings, together with the current authorization value,
 * onto a new TaskConnection and starts it.
 */
package com.torberio.scoop.cor;

import android.content.Context;

import com.torberio.scoop.model.Auth;
import com.torberio.scoop.task.TaskConnection;

public class BaseCor {

    private Context context ;

    private Auth auth;

    private TaskConnection.TaskConnectionListener listener;

    private String method ;

    private String url ;

    private boolean isHttp ;

    public BaseCor ( Context context ) {

        this.context = context ;
        // One Auth is kept per instance, but the authorization value is read from it on every
        // executeRequest call rather than stored here.
        this.auth = new Auth(context);

    }

    public void setListener ( TaskConnection.TaskConnectionListener listener ) {

        this.listener = listener ;

    }

    /**
     * Subclasses must call this and setRequestMethod before executeRequest; otherwise the
     * connection receives null for the URL or method.
     */
    protected void setUrl( String url ) {

        this.url = url ;
    }

    protected void setRequestMethod ( String method ) {

        this.method = method ;

    }

    protected void isHttp ( boolean isHttp ){

        this.isHttp = isHttp ;

    }

    public void executeRequest ( String request , Object tag) {

        // A new connection is built on every call, so two requests from the same instance never
        // share connection state.
        TaskConnection taskConnection = new TaskConnection(context);
        taskConnection.setTaskConnectionListener(listener);
        taskConnection.setNeedAuthorization(true);

        String authorizationValue = auth.getAuthorization();
        taskConnection.setAuthorizationValue(authorizationValue);
        taskConnection.setUrl(url);
        taskConnection.setRequestMethod(method);
        taskConnection.setRequest(request);
        taskConnection.setTag(tag);

        taskConnection.executeRequest();


    }


}
