package com.syrevan.epub;

import android.graphics.Bitmap;

class CurlPageSource implements CurlPageSourceInterface {

    EpubPageView reader;

    CurlPageSource(EpubPageView reader)
    {
        this.reader = reader;
    }

    /**
     * Until the first chapter is laid out a fixed two pages are reported; then chapter pages plus
     * two, or plus three when double paged.
     */
    public int getPageCount()
    {

        if (reader.isReady == false) {
            return 2;
        }

        if (reader.isDoublePaged()) {
            return reader.chapterPageCount + 3;
        } else {
            return reader.chapterPageCount + 2;
        }
    }

    public void drawCurlPage(CurlRenderer renderer, int width, int height, int index) {
        // background color tinted for the back side of a single page
        int coverColor = reader.backgroundColor | (0x30 << 24) | (0xa0 << 16) | (0xa0 << 8) | (0xa0);

        if(reader.pageTransition!= PageTransition.Curl)
        {
            renderer.setColor(reader.backgroundColor, 1);
            renderer.setColor(reader.backgroundColor, 2);
            return;
        }

        // Any state other than a normal curl once laid out draws plain background on both
        // sides.
        if (reader.state != State.NORMAL) {
            renderer.setColor(reader.backgroundColor, 1);
            renderer.setColor(reader.backgroundColor, 2);
            return;
        }

        if (reader.isLoadingChapter) {
            renderer.setColor(reader.backgroundColor, 1);
            renderer.setColor(reader.backgroundColor, 2);
            return;
        }

        if (reader.isReady == false) {
            renderer.setColor(reader.backgroundColor, 1);
            renderer.setColor(reader.backgroundColor, 2);
            return;
        }

        Bitmap bitmap1 = null;
        Bitmap bitmap2 = null;
        bitmap1 = reader.getFrontBitmapByCurlIndex(index);
        bitmap2 = reader.getBackBitmapByCurlIndex(index);


        if (bitmap1 != null && bitmap1.isRecycled() == false) {
            renderer.setTexture(bitmap1, 1);
        } else {
            renderer.setColor(reader.backgroundColor, 1);
        }
        if (bitmap2 != null && (bitmap2.isRecycled() == false)) {
            renderer.setTexture(bitmap2, 2);
        } else {
            // A single page with no back bitmap shows its front texture on the back, tinted with
            // coverColor.
            if (reader.isDoublePaged() == false) {
                if (bitmap1 != null) {
                    renderer.setTexture(bitmap1, 2);
                    renderer.setColor(coverColor, 2);
                } else {
                    renderer.setColor(reader.backgroundColor, 2);
                }

            } else {
                renderer.setColor(reader.backgroundColor, 2);
            }
        }

    }
}
