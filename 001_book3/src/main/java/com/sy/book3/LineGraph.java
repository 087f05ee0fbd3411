/*
 * Wraps an achartengine line chart with a single time series. The constructor adds the series to a
 * dataset and configures a renderer with a fixed 0 to 24 hours x axis, labeled every 3, and pages
 * on the y axis. getView builds the chart from that dataset and renderer and keeps the view.
 * addNewPoints appends to the same series, so points added after getView appear once the view
 * repaints.
 */
package com.sy.book3;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class LineGraph {



    private TimeSeries data;                          // series = points = columns
    private XYMultipleSeriesDataset multiData;      // dataset
    private XYSeriesRenderer renderer;              // rendering points/column
    private XYMultipleSeriesRenderer multiRenderer; // rendering the whole graph
    private GraphicalView view;

    public LineGraph(){
        // The series title is empty, and it is the only series in the dataset.
        data = new TimeSeries("");
        multiData = new XYMultipleSeriesDataset();
        multiData.addSeries(data);

        renderer = new XYSeriesRenderer();
        renderer.setColor(Color.BLACK);
        renderer.setPointStyle(PointStyle.CIRCLE);
        renderer.setFillPoints(true);

        multiRenderer = new XYMultipleSeriesRenderer();

        multiRenderer.setApplyBackgroundColor(true);

        multiRenderer.setYAxisColor(Color.WHITE);
        multiRenderer.setZoomButtonsVisible(false);
        multiRenderer.setXTitle("Hours ");

        multiRenderer.setXAxisColor(Color.BLUE);


        multiRenderer.setYTitle("Pages ");
        multiRenderer.setXAxisMax(24);
        multiRenderer.setXAxisMin(0);
        multiRenderer.setXLabelsColor(Color.BLUE);
        multiRenderer.setYLabelsColor(0, Color.WHITE);
        multiRenderer.setTextTypeface(Typeface.DEFAULT_BOLD);
        // This size is overridden by the later call that sets 30.
        multiRenderer.setAxisTitleTextSize(16);
        multiRenderer.setBackgroundColor(Color.WHITE);
        multiRenderer.setMarginsColor(Color.WHITE);
        multiRenderer.setPanEnabled(false, false);

        multiRenderer.setZoomEnabled(false, false);
        multiRenderer.setInScroll(true);

        multiRenderer.setAxisTitleTextSize(30);
        multiRenderer.setLabelsTextSize(18);

        // Zero automatic x labels leaves only the custom text labels added below.
        multiRenderer.setXLabels(0);

        multiRenderer.addXTextLabel(0,"0");
        multiRenderer.addXTextLabel(3,"3");
        multiRenderer.addXTextLabel(6,"6");
        multiRenderer.addXTextLabel(9,"9");
        multiRenderer.addXTextLabel(12,"12");
        multiRenderer.addXTextLabel(15,"15");
        multiRenderer.addXTextLabel(18,"18");
        multiRenderer.addXTextLabel(21,"21");
        multiRenderer.addXTextLabel(24,"24");

        // Series and renderers are paired by index, so this renderer styles the single series.
        multiRenderer.addSeriesRenderer(renderer);
    }

    public GraphicalView getView(Context context){
        view = ChartFactory.getLineChartView(context, multiData, multiRenderer);
        return view;
    }

    public void addNewPoints(Point p){
        // x is read as the hour and y as the page count, matching the axis titles.
        data.add(p.x, p.y);
    }
}
