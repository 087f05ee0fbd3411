package com.syrevan.epub;

import java.util.TimerTask;

class BringTask extends TimerTask {

    EpubPageView reader;

	BringTask(EpubPageView reader)
    {
        this.reader = reader;
    }

	public void run()
	{
		// Runs at most once per arming: the isBringDone flag set below makes any later tick
		// return early, and the curl animation also suppresses it.
		if(reader.isBringDone)return;
		if(reader.isCurlAnimating)return;
		
		
        reader.bringHandler.obtainMessage(1).sendToTarget();
		
		reader.postInvalidate();
		if(reader.isHardware)
		{
			
			reader.currentWebView.postInvalidate();
		}
		reader.isBringDone = true;
		reader.stopBringTask();
	}
}
