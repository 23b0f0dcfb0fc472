/*
 * Runs Facebook Graph requests and logout through AsyncFacebookRunner and hands every outcome to
 * one FBGraphListener. The runner reports results on its own thread; each callback posts a
 * Runnable to the Handler made in the constructor, so listener methods run on the thread that
 * built this object. A successful response that holds an error object is reported as a failure
 * rather than a success. The listener is read when the posted Runnable runs, so one set later
 * still receives results already queued.
 */
package com.torberio.scoop.component;

import android.content.Context;
import android.os.Handler;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Controller that processes requests to facebook sdk's graph API.
 * It takes a graph path in string form and processes it to the FB Graph.
 * 
 * This is also a bridge to communicate the events thru. intermediary interface observable.
 */
public class FBGraph {
    private AsyncFacebookRunner mAsyncRunner;
    private Context mContext;
    private Handler mHandler;
    private FBGraphListener mListener = null;
    
    /**
     * @param facebook is a reusable facebook instance object from another module
     */
	public FBGraph(Context context, Facebook facebook) {
    	mContext 	 = context;
        mAsyncRunner = new AsyncFacebookRunner(facebook);
        // The no-argument Handler binds to the constructing thread's Looper, so this object must
        // be created on a thread that has one, typically the main thread.
        mHandler     = new Handler();
    }
	
    /**
     * Initiates a graph request for the given path.
     * @param graph : graph url to be requested to Facebook
     */
    public void request(final String graph) {
        mAsyncRunner.request(graph, new AsyncFacebookRunner.RequestListener() {

            public void onComplete(final String response, final Object state) {
            	/**
            	 * Parse the JSON Object and check for Keys in the object.
            	 * If it contains an 'error' key. Intercept it and deliver
            	 * the error message.
            	 * 
            	 */
	            try {
	            	JSONObject jsonObject = new JSONObject(response);
	            	
	            	// getJSONObject throws JSONException when the error key is absent or the
	            	// response is not a JSON object, so ordinary responses reach the catch and
	            	// then fall through to the success post below.
	            	if (jsonObject.getJSONObject("error")!=null) {
	            		final String errorString = jsonObject.getJSONObject("error").getString("message") ;
	            		mHandler.post(new Runnable() {
	                        public void run() {
	                        	if(mListener!=null) {
	                        		mListener.onFBRequestFailed(graph, errorString, state);
	                        	}
	                        }
	                    });
	            		// Returning here keeps an error response from also being reported as a
	            		// success.
	            		return; 
	            	}
	            	
	            } catch (JSONException e) {
	            	e.printStackTrace();
	            }
                
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBRequestSuccess(graph, response, state);
                    	}
                    }
                });
            }
            
            public void onIOException(final IOException e, final Object state) {
                mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		// String.valueOf turns a null message into the text "null" instead of
                    		// passing null to the listener.
                    		mListener.onFBRequestFailed(graph, String.valueOf(e.getLocalizedMessage()), state);
                    	}
                    }
                });
            }

            public void onFileNotFoundException(final FileNotFoundException e, final Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBRequestFailed(graph, String.valueOf(e.getLocalizedMessage()), state);
                    	}
                    }
                });
            }

            public void onMalformedURLException(final MalformedURLException e, final Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBRequestFailed(graph, String.valueOf(e.getLocalizedMessage()), state);
                    	}
                    }
                });
            }

            public void onFacebookError(final FacebookError e, final Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBRequestFailed(graph, e.getLocalizedMessage().toString(), state);
                    	}
                    }
                });
            }
        });
    }
    
    
    /**
     * This component invokes a sign out and deauthorizes the current session.
     * This is bound with @mContext Module.
     */
    public void logout()  {

        // Logout results come back through the same Handler and listener as requests, using the
        // logout callbacks.
        mAsyncRunner.logout(mContext,new AsyncFacebookRunner.RequestListener() {

            public void onComplete(final String response, final Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener != null) {
                    		mListener.onFBLogoutSuccess(response, state);
                    	}
                    }
                });
            }

            @Override
            public void onIOException(final IOException e, final java.lang.Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBLogoutFailed(String.valueOf(e.getLocalizedMessage()), state);
                    	}
                    }
                });
            }

            @Override
            public void onFileNotFoundException(
                           final FileNotFoundException e,
                           final java.lang.Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBLogoutFailed(String.valueOf(e.getLocalizedMessage()), state);
                    	}
                    }
                });
            }

            @Override
            public void onMalformedURLException(
                           final MalformedURLException e,
                           final java.lang.Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBLogoutFailed(String.valueOf(e.getLocalizedMessage()), state);
                    	}
                    }
                });
            }

            @Override
            public void onFacebookError(final FacebookError e, final java.lang.Object state) {
            	mHandler.post(new Runnable() {
                    public void run() {
                    	if(mListener!=null) {
                    		mListener.onFBLogoutFailed(e.getLocalizedMessage().toString(), state);
                    	}
                    }
                });
            }
        });
    }
    
    public void setFBGraphListener(FBGraphListener listener) {
    	// Replacing the listener redirects results that are already posted but not yet run; null
    	// silences them.
    	mListener = listener;
    }
    
    /**
     * Callbacks arrive on the Handler's thread; graph is the path passed to request, and state is
     * whatever the runner returned with the result.
     */
    public interface FBGraphListener {
    	public void onFBRequestSuccess(String graph, String response, Object state);
    	public void onFBRequestFailed(String graph, String error, Object state);
    	public void onFBLogoutSuccess(String response, Object state);
    	public void onFBLogoutFailed(String error, Object state);
    }
}
