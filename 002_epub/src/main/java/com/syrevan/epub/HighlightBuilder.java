/*
 * Turns the current text selection into a Highlight record and its list of rectangles.
 * buildHighlight reads the start and end positions from selectionReader's top highlight layer and
 * copies them, with the book code and chapter, into a new Highlight. It then fills text and rects
 * directly from reader, or asks the web view for both through two script callbacks. In the
 * asynchronous case those callbacks write into the same Highlight and rect list this builder
 * holds, after buildHighlight has returned.
 */
package com.syrevan.epub;

import java.util.Locale;

public class HighlightBuilder {
    public Highlight highlight;
    public HighlightRectList rects;
    public EpubPageView reader;

    /**
     * selectionReader supplies the selection handles and web view; reader supplies book data and rect
     * queries.
     */
    EpubPageView selectionReader;

    public HighlightBuilder(EpubPageView selectionReader, EpubPageView reader)
    {
        this.selectionReader = selectionReader;
        this.highlight = null;
        this.rects = null;
        this.reader = reader;

    }
	public void buildHighlight() {
        this.highlight = new Highlight();
        this.rects= new HighlightRectList(reader);
        int startIndex = this.selectionReader.highlightLayerTop.getStart().index;
        int startOffset = this.selectionReader.highlightLayerTop.getStart().offset;
        int endIndex = this.selectionReader.highlightLayerTop.getEnd().index;
        int endOffset = this.selectionReader.highlightLayerTop.getEnd().offset;
        Highlight newHighlight = this.highlight;
        newHighlight.bookCode = reader.bookCode;
        newHighlight.chapterIndex = reader.chapterIndex;
        newHighlight.startIndex = startIndex;
        newHighlight.endIndex = endIndex;
        newHighlight.startOffset = startOffset;
        newHighlight.endOffset = endOffset;
        // cache keeps the newly created list. In the synchronous branch rects is replaced by
        // reader's result, so only the asynchronous branch fills cache.
        HighlightRectList cache = rects;
        if (reader.shouldBeAsynchronous()==false) {
            newHighlight.text = this.selectionReader.cleanScriptString(reader.getSelectedText());
            this.rects = reader.getRects(startIndex, startOffset, endIndex, endOffset, false);

        } else {

            String jsString = "";
            // Whichever handle is flagged isFirst supplies the first index and offset, and the
            // other handle supplies the end. The end offset is passed plus one, so handle offsets
            // 3 and 10 become 3 and 11.
            if (this.selectionReader.highlightLayerTop.handles[0].isFirst) {
                jsString = String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", this.selectionReader.highlightLayerTop.handles[0].index, this.selectionReader.highlightLayerTop.handles[0].offset, this.selectionReader.highlightLayerTop.handles[1].index, this.selectionReader.highlightLayerTop.handles[1].offset + 1);
            } else {
                jsString = String.format(Locale.US, "getTextByUniqueIndexes(%d,%d,%d,%d)", this.selectionReader.highlightLayerTop.handles[1].index, this.selectionReader.highlightLayerTop.handles[1].offset, this.selectionReader.highlightLayerTop.handles[0].index, this.selectionReader.highlightLayerTop.handles[0].offset + 1);
            }

            // Both scripts return later via callbacks, so text and rects are not ready when
            // buildHighlight returns.
            selectionReader.currentWebView.evaluateJavascript(jsString, new HighlightTextCallback(this,newHighlight));
            String jsonString = String.format(Locale.US, "getRects(%d,%d,%d,%d)", startIndex, startOffset, endIndex, endOffset);
            if (cache != null) cache.clear();


            selectionReader.currentWebView.evaluateJavascript(jsonString,new SelectionRectsCallback(this, cache));
        }
    }
}
