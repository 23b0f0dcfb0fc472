// Stand-in for Play services GCM's GoogleCloudMessaging: register hands out a local registration id
// (no push server is reached), unregister drops it; messages are typed from the intent.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private static GoogleCloudMessaging instance;

	private String registrationId;

	public static synchronized GoogleCloudMessaging getInstance(Context context) {
		if (instance == null)
			instance = new GoogleCloudMessaging();
		return instance;
	}

	/** The same id until unregister; no sender id gives none. */
	public synchronized String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0)
			throw new IOException("no sender id");
		if (registrationId == null)
			registrationId = "standin-" + UUID.randomUUID();
		return registrationId;
	}

	public synchronized void unregister() throws IOException {
		registrationId = null;
	}

	/** The intent's "message_type" extra, a plain message when it has none. */
	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
