package com.syrevan.epub;

/** Notifies the listener that the selection ended; start and change are reported only in normal mode. */
class SelectionEndTask implements Runnable {

	final EPubView owner;
	SelectionEndTask(EPubView owner, SelectionMode paramMode){
		this.owner = owner;
		mode = paramMode;
	}
	private final SelectionMode mode;
	@Override
	public void run(){
		// Start and change are reported only in NORMAL mode; every other mode reports only the
		// end.
		if(mode==SelectionMode.NORMAL){
			owner.selectionListener.selectionStarted();
			owner.selectionListener.selectionChanged();
		}
		// selectionListener must be non-null here, because run never checks it.
		owner.selectionListener.selectionEnded();
	}
}
