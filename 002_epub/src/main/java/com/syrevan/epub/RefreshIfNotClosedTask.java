/*
 * Ends the transition and resumes selection only when anchorIndex is not 8, the reverse of the
 * check in PostLayoutFollowUpTask.
 */
package com.syrevan.epub;

class RefreshIfNotClosedTask implements Runnable {
    final EpubPageView reader;

    RefreshIfNotClosedTask(EpubPageView reader) {
        this.reader = reader;
    }

    public void run() {
        if (reader.anchorIndex != 8) {
            reader.endTransition();
            reader.resumeSelection();
        }
    }
}
