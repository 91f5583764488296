/*
 * Sends the request paths queued by NSTrackManager as HTTP GETs, oldest first. Each path stays at
 * the queue head until its request returns, so a failure ends the pass and leaves it for a later
 * run.
 */
package com.telriza.nstracker.android;

import android.util.Log;

import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

class UploadTrackRunnable implements Runnable {

	public void run() {
		if(NSTrackManager.queue.isEmpty()) {
			return;
		}
		
		URI url;
		
		// Set before the loop so tracking calls made meanwhile do not schedule a second drain.
		NSTrackManager.isUploading = true;

		while(true) {
			String reqstr = NSTrackManager.queue.peek(); // Don't remove unless it was successful
			if (reqstr == null) {
				break;
			}
			
			// A fresh client per request; its connections are shut down on both paths.
			HttpClient client = new DefaultHttpClient();
			try {
				client.getParams().setParameter("http.socket.timeout",
						new Integer(3000)); // 3 seconds timeout

				url = new URI("http://tracker.example:8018" + reqstr);

				HttpGet get = new HttpGet(url);
				
				get.getParams()
						.setParameter("http.socket.timeout", new Integer(3000));
				
				HttpResponse response = client.execute(get);
				int responseCode = response.getStatusLine().getStatusCode();
				
				// Release the client's connections
				client.getConnectionManager().shutdown();
				
				synchronized (NSTrackManager.queueLock) {
					NSTrackManager.queue.poll(); // Remove only after a successful request
				}
				
				if (NSTrackManager.isLoggable()) {
					Log.d("NST", String.format("Track complete (%d) : %s ", responseCode, reqstr));
				}
			} catch (Exception e) {
				if(NSTrackManager.isLoggable()) {
					Log.d("NST", e.toString());
					Log.d("NST", "Track error: " + reqstr);
				}
				client.getConnectionManager().shutdown();
				// Breaking keeps the failed path queued; the next tracking call with network
				// available retries it.
				break;
			}
		}

		// Cleared whether the queue emptied or a request threw.
		NSTrackManager.isUploading = false;

	}
}
