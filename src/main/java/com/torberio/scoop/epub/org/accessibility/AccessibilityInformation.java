package com.torberio.scoop.epub.org.accessibility;

/**
 * The notification is a plain Object, so each implementation decides which types it accepts.
 */
public interface AccessibilityInformation {

	/**
	 * Send a notification to the accessibility device. The notification is
	 * passed as an Object.
	 *
	 * @param aTextNotification
	 */
	public void sendAccessibilityInformation(Object aTextNotification);
}
