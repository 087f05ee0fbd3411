package com.syrevan.epub;

import android.os.AsyncTask;

/** Async task that runs the DRM control's initialisation or its follow-up processing in the background. */
class DrmControlTask extends AsyncTask{
	final SkyDRMControl control;
	DrmControlTask(SkyDRMControl control){
		this.control = control;
	}

	/** Background DRM initialisation or follow-up processing; marks the book as failed on error. */
	protected Void runDrmTask(Void... params) {
		try{
			// The first run initialises the control; every later run processes instead.
			if(control.initialized==false){
				control.initialize();
			}else{
				control.process();
			}
			return null;
		}catch(Exception e){
			e.printStackTrace();
			// Any failure flags the book as failed rather than passing the exception on to the
			// caller.
			control.book.failed = true;

			return null;
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		return runDrmTask((Void[]) params);
	}
}
