// Stand-in for the AppsFlyer SDK (the SDK and its servers are not here): an event is printed and
// kept in AppsFlyerLib.events as "eventName|eventValue", oldest first. Left out: every other
// member, install attribution and the upload.
package com.appsflyer;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsFlyerLib {

	/** Every event sent, as "eventName|eventValue", oldest first. */
	public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	public static void sendTrackingWithEvent(Context context, String eventName, String eventValue) {
		String event = eventName + "|" + eventValue;
		events.add(event);
		System.out.println("AppsFlyer event " + event);
	}
}
