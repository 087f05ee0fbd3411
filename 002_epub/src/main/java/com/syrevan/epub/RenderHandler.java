package com.syrevan.epub;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * The UI-thread side of caching: LOAD puts the next uncached page into a free capture view (or
 * ends the caching when none is left), CAPTURE draws a loaded capture view for the cache listener.
 */
class RenderHandler extends Handler {
	static final int LOAD = 0;
	static final int CAPTURE = 1;
	final ReaderView reader;

	RenderHandler(ReaderView reader) {
		this.reader = reader;
	}

	@Override
	public void handleMessage(Message message) {
		if (message.what == CAPTURE) {
			reader.processCapture((WebView) message.obj);
			reader.onRenderIdle();
			return;
		}
		WebViewForCapture capture = reader.getAvailableCaptureView();
		// No free capture view only pauses caching; the task stops only once the queue is empty.
		if (reader.pagesToCache.isEmpty() || capture == null) {
			reader.captureInProgress = false;
			if (reader.pagesToCache.isEmpty()) reader.stopCachingTask();
			return;
		}
		// Removed as it starts loading, so each queued page is loaded once.
		reader.loadPageForCapture(reader.pagesToCache.remove(0), capture);
		reader.addWeightedLoad(reader.cachingTaskWeight);
	}
}
