/*
 * Supplies a two-page ViewPager of reading statistics. Page 0 fills a card for the last-read book
 * with its progress, cover and a read-now button, then adds totals, finished-book percentage and
 * hour/page averages read from app.sd. Page 1 builds a line chart of time-sheet data with
 * LineGraph. Each page is inflated and added to the container in instantiateItem. destroyItem
 * removes each page by casting it to the layout type that isViewFromObject also checks. The
 * read-now button hands off to openBookViewer, which starts a reader activity with the book and
 * the app settings as extras.
 */
package com.sy.book3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.custom.view.CircularProgressBar;
import com.syrevan.epub.BookInformation;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.achartengine.GraphicalView;

public class FullScreenImageAdapter extends PagerAdapter {

    /**
     * Used to inflate layouts, read resources, open the database and start reader activities.
     */
    private Activity _activity;

    /**
     * Supplies the statistics store sd and the reader settings passed as extras.
     */
    private SyApplication app;

    // constructor
    public FullScreenImageAdapter(Activity activity,
            ArrayList<String> imagePaths, SyApplication app) {
        this._activity = activity;
        this.app=app;
    }

    /**
     * Fetched again on every instantiateItem call before it is used.
     */
    private LayoutInflater inflater;


    @Override
    public int getCount() {
        // The page count is fixed at two: the summary page and the chart page.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
    	
    	// Compares identity after casting the object to ScrollView, then to LinearLayout. If both
    	// casts fail, the result is false.
    	try{
    		
    		return view == ((ScrollView) object);
    		
    	}catch (Exception e){
    		
    		try{
    		
    			return view == ((LinearLayout) object);
    		
    		}catch (Exception e2){
    			return false;
    		}
    		
    	}

    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View viewLayout;



            inflater = (LayoutInflater) _activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Both branches below inflate a different layout in place of this one.
            viewLayout = inflater.inflate(R.layout.layout_fullscreen_image,
                    container, false);


        if(position==0)
{

    viewLayout=inflater.inflate(R.layout.statistics_1,container,false);
    final BookInformation lastBook=new SyDatabase(_activity).fetchLastReadBookInformation();

    // The progress card is filled only for a downloaded last-read book. Otherwise its views keep
    // their layout defaults while the totals below still load.
    if(lastBook!=null && lastBook.isDownloaded){


        ProgressBar progressBar = (ProgressBar) viewLayout.findViewById(R.id.progressBar);
        progressBar.setProgressDrawable(GeneralUtil.getProgressDrawable(_activity));

        TextView completedProgress = (TextView) viewLayout.findViewById(R.id.progresscomplete);
        ImageView book = (ImageView) viewLayout.findViewById(R.id.progressbook);
        TextView book_name = (TextView) viewLayout.findViewById(R.id.progressbook_text);
        TextView comment = (TextView) viewLayout.findViewById(R.id.progressbook_caption);
        Button readnow_btn=(Button) viewLayout.findViewById(R.id.readnow);


        // readPosition is treated as a 0 to 1 fraction, so 0.42 gives 42. A value like 0.995 gives
        // 99, which the next line shows as 100.
        final int progressPercent = (int)( lastBook.readPosition*100 );

        int currentProgress = progressPercent >= 99 ? 100:progressPercent;

        // Zero progress leaves the bar's visibility as the layout sets it and resets the progress
        // to 0.
        if(currentProgress > 0){

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(currentProgress);
        } else{
            progressBar.setProgress(0);
        }
        completedProgress.setText(currentProgress + "% "+_activity.getResources().getString(R.string.completed));

        // There are two cover candidates: a .jpg in the storage covers folder named after the book
        // file, and the cover path stored for the book code.
        final String newFilename = this.app.sd.getFileNameByBookCode(lastBook.bookCode).replace(".epub", ".jpg");
        String coverPath = SySetting.getStorageDirectory()+"/covers/"+newFilename;
        File coverFile = new File(coverPath);

        final String bookCoverPath = this.app.sd.getCoverPathByBookCode(lastBook.bookCode);
        File bookCoverFile = new File(bookCoverPath);


        // Within this block the book is downloaded. The stored cover is used when that file
        // exists, else the covers-folder .jpg. With neither file, the background stays unchanged.
        if(coverFile.exists() && !lastBook.isDownloaded) {
            book.setBackground(new BitmapDrawable(coverPath));

        } else if((bookCoverFile.exists()  || coverFile.exists()) && lastBook.isDownloaded) {

            if(bookCoverFile.exists()) {
                book.setBackground(new BitmapDrawable(bookCoverPath));
            }
            else{
                book.setBackground(new BitmapDrawable(coverPath));
            }
        }

        book_name.setText(lastBook.title);
        comment.setText(lastBook.creator);
        readnow_btn.setBackgroundColor(GeneralUtil.getNavigationBackgroundColor(_activity));
        readnow_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openBookViewer(lastBook);
            }
        });


        }


            // These totals load whether or not a last-read book exists.
            Integer completedBooks = this.app.sd.getTotalFinished();

            Integer totalBooks = this.app.sd.getCountTotalBooks();


            // This uses float division. For example, 3 finished out of 8 gives 37.5, which is
            // truncated to 37 for both the circle and its text.
            float percentage = (float) (completedBooks * 100) / (float) totalBooks;


            // A failure while finding or styling the circle is swallowed, so the rest of the page
            // still fills.
            try {
                final CircularProgressBar completedCircle = (CircularProgressBar) viewLayout.findViewById(R.id.completedcircle);

                completedCircle.setProgress((int) percentage);

                Paint progressPaint = completedCircle.getmProgressColorPaint();
                progressPaint.setColor(GeneralUtil.getNavigationBackgroundColor(_activity));

                TextView progressText=(TextView) viewLayout.findViewById(R.id.progresscompletetext);
                progressText.setText((int) percentage + "% "+_activity.getResources().getString(R.string.progresscomplete));
            }catch (Exception e){}



            try {
                int totalhours,avg_hours,pages_hour,pages_session;

                totalhours = this.app.sd.getTotalHoursBooksRead();
                // Negative counts are clamped to 0. The zero guards below then prevent division by
                // zero.
                totalhours = totalhours<0 ? 0:totalhours;

                int sessions = this.app.sd.getTotalSessions();
                sessions = sessions<0 ? 0:sessions;

                // Hours per reading session.
                avg_hours=sessions==0 ? 0 : totalhours/sessions;

                int pages=this.app.sd.getTotalPages();

                pages = pages<0 ? 0:pages;

                int totalsessions = this.app.sd.getTotalSessions();
                totalsessions = totalsessions<0 ? 0:totalsessions;

                // For example, 250 pages over 10 hours and 4 sessions gives 25 pages per hour and
                // 62 per session.
                pages_hour= totalhours==0? 0:pages/totalhours;
                pages_session=totalsessions==0? 0:pages/totalsessions;

                TextView total_hours=(TextView) viewLayout.findViewById(R.id.totalhours);
                // Each stat number is colored with the navigation background color.
                total_hours.setTextColor(GeneralUtil.getNavigationBackgroundColor(_activity));
                total_hours.setText(totalhours+"");

                TextView average_hours=(TextView) viewLayout.findViewById(R.id.average_hours);
                average_hours.setTextColor(GeneralUtil.getNavigationBackgroundColor(_activity));
                average_hours.setText(avg_hours+"");

                TextView pages_hours=(TextView) viewLayout.findViewById(R.id.pages_hour);
                pages_hours.setTextColor(GeneralUtil.getNavigationBackgroundColor(_activity));
                pages_hours.setText(pages_hour+"");

                TextView pages_sess=(TextView) viewLayout.findViewById(R.id.pages_session);
                pages_sess.setTextColor(GeneralUtil.getNavigationBackgroundColor(_activity));
                pages_sess.setText(pages_session+"");
            }catch (Exception e){}

            ((ViewPager) container).addView(viewLayout);

        }

        else if(position==1){
            viewLayout=inflater.inflate(R.layout.statistics,container,false);
            try {

                RelativeLayout chartLayout = (RelativeLayout) viewLayout.findViewById(R.id.graphholder);
                // getView must run before points are added. The graph then reads the same series,
                // so repaint shows new points.
                final LineGraph lineGraph=new LineGraph();


                final GraphicalView graph = lineGraph.getView(_activity);

                _activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HashMap<Integer,Integer> timeSheetData= app.sd.getTimeSheetData();
                        // Keys 0 through size-1 are looked up. Each entry becomes point (key,
                        // value), and the graph repaints after each point.
                        for(int i = 0; i<timeSheetData.size() ; i++){
                            lineGraph.addNewPoints(new Point(i,timeSheetData.get(i)));
                            graph.repaint();
                        }

                    }
                });


                graph.setVisibility(View.VISIBLE);

                // The chart is shown by attaching it to the graphholder layout.
                chartLayout.addView(graph);
            }catch (Exception e){}


            ((ViewPager) container).addView(viewLayout);

        }
        return viewLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Page 1 is removed as a LinearLayout and any other page as a ScrollView, matching the
        // casts in isViewFromObject.
        if(position==1){
            ((ViewPager) container).removeView((LinearLayout) object);
        }
        else{
            ((ViewPager) container).removeView((ScrollView) object);
        }
    }

    /**
     * Returns without action for a book that is not downloaded or that GeneralUtil reports as
     * expired. Fixed-layout books open MagazineActivity and all others open BookViewActivity.
     */
    public void openBookViewer( BookInformation bi )
    {

        if ( ! bi.isDownloaded ) {

            return ;

        }

        if ( GeneralUtil.isExpired( bi ) ) {

            return ;

        }

        Intent intent = null;

        if ( !bi.isFixedLayout )
        {
            intent = new Intent(_activity, BookViewActivity.class);
        }
        else
        {
            intent = new Intent(_activity, MagazineActivity.class);
        }

        intent.putExtra( "BOOKCODE", bi.bookCode );
        intent.putExtra( "TITLE", bi.title );
        intent.putExtra( "AUTHOR", bi.creator );
        intent.putExtra( "BOOKNAME", bi.fileName );

        if(bi.isRTL && !bi.isRead){
            // An RTL book not yet read opens at position 1.0 instead of its saved position.
            intent.putExtra( "POSITION", 1.0 );
        }else{
            intent.putExtra( "POSITION", bi.position );
        }
        // Theme, paging, transition and pagination come from the app-wide settings, not from the
        // book.
        intent.putExtra( "THEMEINDEX", app.setting.theme );
        intent.putExtra( "DOUBLEPAGED", app.setting.doublePaged );
        intent.putExtra( "transitionType", app.setting.transitionType );
        intent.putExtra( "GLOBALPAGINATION", app.setting.globalPagination );
        intent.putExtra( "RTL", bi.isRTL );
        intent.putExtra( "VERTICALWRITING", bi.isVerticalWriting );
        intent.putExtra( "SPREAD", bi.spread );
        intent.putExtra( "ORIENTATION", bi.orientation );
        _activity.startActivity( intent );


    }

}
