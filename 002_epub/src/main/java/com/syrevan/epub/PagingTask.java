package com.syrevan.epub;

import java.util.TimerTask;

class PagingTask extends TimerTask {
    EpubPageView reader;

	PagingTask(EpubPageView reader)
    {
        this.reader = reader;
    }

	public void run()
	{
		if(reader.isReady==false)return;
		if(reader.isPagingPaused==true)return;
		if(reader.isChapterPaging==true)return;
		
		// Stops once every queued chapter index has been dispatched; pagingProgress indexes
		// chapterIndicesToPage.
		if(reader.pagingProgress >= reader.chapterIndicesToPage.size())
		{
			reader.stopPagingTask();
			return;
		}
		int chapterIndex = reader.chapterIndicesToPage.get(reader.pagingProgress);
		reader.pagingChapterIndex = chapterIndex;
		// Set here as well as by the start runnable, so a tick before that runs waits too.
		reader.isChapterPaging = true;
		// The start runnable reads pagingChapterIndex, so it is set before posting.
		reader.uiHandler.postDelayed(reader.pagingStartRunnable, 1);
		reader.pagingProgress=reader.pagingProgress+1;
	}
	

}
