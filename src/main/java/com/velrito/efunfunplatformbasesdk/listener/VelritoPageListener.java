package com.velrito.efunfunplatformbasesdk.listener;

/**
 * Receives the id of the page that was closed.
 */
public interface VelritoPageListener {
	void onPageClosed(int pageId);
}
