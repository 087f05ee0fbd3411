package com.syrevan.epub;

import android.os.AsyncTask;

// Background book info loader
class BookInfoLoadTask extends AsyncTask<Void, Void, Void> {
    /**
     * Loads book information off the UI thread. The loader is picked by parseNavMapEnabled.
     */
    final BookInformation information;
    /** What the load threw, for the loader waiting on the book; null while there is none. */
    volatile Exception error;

    BookInfoLoadTask(BookInformation information) {
        this.information = information;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // When nav-map parsing is off, loadEpub runs; when it is on, loadEpubWithNavMap runs.
            if (!information.parseNavMapEnabled) {
                information.loadEpub();
            } else {
                information.loadEpubWithNavMap();
            }
        } catch (Exception e) {
            // Load errors are logged and kept for the waiting loader, which throws them; the result
            // is always null.
            e.printStackTrace();
            error = e;
        }
        return null;
    }
}
