/*
 * Sets the curl view to mode 2 when the page is wider than tall and the reader is double paged,
 * and to mode 1 otherwise. Margins are zeroed in both cases, and nothing happens when there is no
 * curl view.
 */
package com.syrevan.epub;

class PageSizeListener implements SizeChangeListener {

    EpubPageView reader;

    PageSizeListener(EpubPageView reader)
    {
        this.reader = reader;
    }

	@Override
	public void onPageSizeChanged(int pageWidth, int pageHeight) {
	   	if(pageWidth>pageHeight && reader.isDoublePaged())
    	{
    		if(reader.curlView!=null)reader.curlView.setViewMode(2);
    		if(reader.curlView!=null)reader.curlView.setMargins(0, 0, 0, 0);
    	}
    	else{
    		if(reader.curlView!=null)reader.curlView.setViewMode(1);
    		if(reader.curlView!=null)reader.curlView.setMargins(0, 0, 0, 0);
    	}
	}
}
