/*
 * Timer task that calls notifyPageChanged once, then sets isSelectionLocked and calls
 * stopSyncTask; ticks while locked do nothing.
 */
package com.syrevan.epub;

import java.util.TimerTask;

class SyncTask extends TimerTask {
    EpubPageView reader;

	SyncTask(EpubPageView reader)
    {
        this.reader = reader;
    }

	public void run()
	{

		if(reader.isSelectionLocked==true)return;
		reader.notifyPageChanged();
		reader.isSelectionLocked = true;
		reader.stopSyncTask();
	}
}
