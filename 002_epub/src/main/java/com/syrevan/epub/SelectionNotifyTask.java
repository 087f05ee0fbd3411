package com.syrevan.epub;

/** Notifies the listener of selection start, change, and end on the UI thread. */
class SelectionNotifyTask implements Runnable {

	final EPubView owner;
	SelectionNotifyTask(EPubView owner){
		this.owner = owner;
	}
	@Override
	public void run(){
		// The listener must be non-null, and the events always arrive in the order start, change,
		// end.
		owner.selectionListener.selectionStarted();
		owner.selectionListener.selectionChanged();
		owner.selectionListener.selectionEnded();
	}
}
