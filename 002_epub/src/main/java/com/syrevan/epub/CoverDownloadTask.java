/*
 * Background task that downloads a cover image from the URL given as the first argument. It writes
 * the image as a JPEG at quality 90 to the path given as the second argument, then calls
 * stopServer on the book information.
 */
package com.syrevan.epub;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;

class CoverDownloadTask extends AsyncTask {
    final BookInformation information;
    
    CoverDownloadTask(BookInformation bookInformation) {
        this.information = bookInformation;
    }
    
    protected Void downloadCover(String... strArr) {
        try {
            String imageUrl = strArr[0];
            String coverPath = strArr[1];
            Bitmap bitmapFromURL = BookInformation.getBitmapFromURL(imageUrl);
            // A null bitmap ends the task at once and writes no file.
            if (bitmapFromURL == null) {
                information.stopServer();
                return null;
            }
            FileOutputStream fileOutputStream = new FileOutputStream(coverPath);
            bitmapFromURL.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
            fileOutputStream.close();
            // The bitmap is recycled after it is compressed, so it must not be drawn or read
            // afterwards.
            bitmapFromURL.recycle();
        }
        catch (IOException e){
            e.printStackTrace();
            information.stopServer();
        }
        information.stopServer();
        return null;
    }
    
    @Override
    protected Object doInBackground(Object... objects) {
        return downloadCover((String[]) objects);
    }
}
