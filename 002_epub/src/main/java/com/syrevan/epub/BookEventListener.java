package com.syrevan.epub;

import java.util.ArrayList;

/** Hears the fixed-layout reader's page turns (from the curl view) and its media overlay. */
public interface BookEventListener extends CurlListener {
	/**
	 * Told when a page turn cannot happen; isNext gives its direction.
	 */
	void onFailedToMove(boolean isNext);

	void makeParallels(ArrayList dest);
	int getPageIndexForMediaOverlay();
	PageInformation getPageInformationForMediaOverlay();
	void onParallelStart(Parallel parallel);
	void onParallelCompleted(Parallel parallel);
	void onParallelsCompleted();
}
