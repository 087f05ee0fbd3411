package com.syrevan.epub;

/** Tells the page-moved listener there is no page to turn to (isNext: forward). */
class FailedMoveRunnable implements Runnable {
	final ReaderView reader;
	final boolean isNext;

	FailedMoveRunnable(ReaderView reader, boolean isNext) {
		this.reader = reader;
		this.isNext = isNext;
	}

	@Override
	public void run() {
		// isNext is passed on as given: true when the turn forward failed, false when the turn
		// back did.
		reader.pageMovedListener.onFailedToMove(isNext);
	}
}
