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

        Bitmap frontBitmap = null;
        Bitmap backBitmap = null;
        frontBitmap = reader.getFrontBitmapByCurlIndex(index);
        backBitmap = reader.getBackBitmapByCurlIndex(index);


        if (frontBitmap != null && frontBitmap.isRecycled() == false) {
            renderer.setTexture(frontBitmap, 1);
        } else {
            renderer.setColor(reader.backgroundColor, 1);
        }
        if (backBitmap != null && (backBitmap.isRecycled() == false)) {
            renderer.setTexture(backBitmap, 2);
        } else {
            // A single page with no back bitmap shows its front texture on the back, tinted with
            // coverColor.
            if (reader.isDoublePaged() == false) {
                if (frontBitmap != null) {
                    renderer.setTexture(frontBitmap, 2);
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
