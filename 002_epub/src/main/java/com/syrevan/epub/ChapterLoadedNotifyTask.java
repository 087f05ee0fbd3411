/*
 * Reports the current chapterIndex to the page-moved listener, then clears forceRedraw.
 * PostLayoutFollowUpTask posts this task only when that listener is non-null.
 */
package com.syrevan.epub;

class ChapterLoadedNotifyTask implements Runnable {
    final PostLayoutFollowUpTask parent;

    ChapterLoadedNotifyTask(PostLayoutFollowUpTask parent) {
        this.parent = parent;
    }

    public void run() {
        parent.parent.reader.pageMovedListener.onChapterLoaded(parent.parent.reader.chapterIndex);
        parent.parent.reader.forceRedraw = false;
    }
}
