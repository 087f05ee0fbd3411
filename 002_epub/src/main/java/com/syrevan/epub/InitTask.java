/*
 * Runs the reader's initializeInBackground on an AsyncTask worker thread, with no result and no
 * progress.
 */
package com.syrevan.epub;

import android.os.AsyncTask;

class InitTask extends AsyncTask<Void,Integer,Void>{

    EpubPageView reader;

    InitTask(EpubPageView reader)
    {
        this.reader = reader;
    }

	@Override
	protected Void doInBackground(Void... params) {
		reader.initializeInBackground();
		return null;
	}
}
