/*
 * Builds the rows of a slide-out menu list from SlideMenuModel entries, inflating target_item
 * afresh for every position instead of reusing convertView. Group-header entries get the bare
 * layout with nothing filled in. Other entries get an icon rescaled to px(22) square and a white,
 * black-shadowed title in the font from GeneralUtil.
 */
package com.sy.book3;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class SlideMenuAdapter extends ArrayAdapter<SlideMenuModel> {
    private final Context context;
    private final ArrayList<SlideMenuModel> modelsArrayList;

    public SlideMenuAdapter(Context context, ArrayList<SlideMenuModel> modelsArrayList) {

        // The layout given to the superclass is not what draws rows, since getView inflates each
        // row itself.
        super(context, R.layout.target_item, modelsArrayList);

        this.context = context;
        this.modelsArrayList = modelsArrayList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater 
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // 2. Get rowView from inflater
        if(modelsArrayList.get(position).isGroupHeader()){
            // Header rows come back with no icon or title set from their model.
            return inflater.inflate(R.layout.target_item, parent, false);
        }else{
            View rowView = inflater.inflate(R.layout.target_item, parent, false);
 
            // 3. Get icon & title views from the rowView
            ImageView iconView = (ImageView)rowView.findViewById(R.id.item_icon);
            iconView.setBackgroundColor(Color.TRANSPARENT);
            // An icon of 0 means no drawable resource, so the image is cleared instead.
            if(modelsArrayList.get(position).getIcon() != 0){
                Drawable resizedimage = null;

                // Any failure here, such as a drawable that is not a BitmapDrawable, is swallowed
                // and leaves the icon view without an image.
                try {
                    resizedimage = context.getResources()
                            .getDrawable(modelsArrayList.get(position).getIcon());
                    resizedimage.setBounds(0, 0, px(22), px(22));
                    Bitmap tempBitmap=((BitmapDrawable)resizedimage).getBitmap();
                    // The bitmap itself is rescaled to px(22) on each side without filtering;
                    // setImageBitmap wraps it in a new drawable, so the bounds set above do not
                    // affect what is shown.
                    Bitmap tmpBitmap = Bitmap.createScaledBitmap(tempBitmap, px(22), px(22), false);

                    iconView.setImageBitmap(tmpBitmap);
                    iconView.setVisibility(View.VISIBLE);
                } catch (Exception e) {

                }
            }else{
                iconView.setImageResource(0);
            }

            TextView titleView = (TextView) rowView.findViewById(R.id.item_title);
            // The typeface comes from GeneralUtil, while the white text and black shadow are the
            // same for every row.
            Typeface font = GeneralUtil.getFontType(context);
            titleView.setTypeface(font);
            titleView.setTextColor(Color.WHITE);
            titleView.setShadowLayer(3, 1, 1, Color.BLACK);
            // 4. Set the text for textView
            titleView.setText(modelsArrayList.get(position).getTitle());
 
            // 5. return rowView
            return rowView;
        }
 

    }

    /**
     * Converts a size through SyUtility.getPX with this adapter's context.
     */
    public int px(int value){
        return SyUtility.getPX(context, value);
    }
}
