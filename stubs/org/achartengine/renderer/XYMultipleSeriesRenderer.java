/*
 * Draws the dataset as a line chart over a canvas, with the plot box inset from the edges by
 * amounts derived from the axis-title and label text sizes rather than from settable margins. Only
 * series that have a renderer at the same index are drawn. The y axis is always scaled from 0 to
 * the highest y value, and that value becomes 1 when every point is 0 or there are no points.
 */
package org.achartengine.renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Typeface;

import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for AChartEngine's chart renderer (the library is not served here): holds the chart's
 * colours, titles, x range and x text labels, and draws a line chart with them: the y range runs
 * from 0 to the highest point. Zoom, pan, scrolling and automatic labels are not rebuilt: those
 * settings are taken and ignored.
 */
public class XYMultipleSeriesRenderer {
	private final ArrayList<XYSeriesRenderer> seriesRenderers = new ArrayList<XYSeriesRenderer>();
	private final TreeMap<Double, String> xTextLabels = new TreeMap<Double, String>();
	private boolean applyBackgroundColor;
	private int backgroundColor = Color.BLACK;
	private int marginsColor = Color.BLACK;
	private int xAxisColor = Color.GRAY;
	private int yAxisColor = Color.GRAY;
	private int xLabelsColor = Color.GRAY;
	private int yLabelsColor = Color.GRAY;
	private String xTitle = "";
	private String yTitle = "";
	private double xMin = 0;
	private double xMax = 10;
	private Typeface typeface = Typeface.DEFAULT;
	private float axisTitleTextSize = 12;
	private float labelsTextSize = 10;

	public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
	public void setBackgroundColor(int color) { backgroundColor = color; }
	public void setMarginsColor(int color) { marginsColor = color; }
	public void setXAxisColor(int color) { xAxisColor = color; }
	public void setYAxisColor(int color) { yAxisColor = color; }
	public void setXLabelsColor(int color) { xLabelsColor = color; }
	/**
	 * The scale argument is ignored here, so one colour serves every y axis, unlike AChartEngine,
	 * which keeps a separate label colour for each scale.
	 */
	public void setYLabelsColor(int scale, int color) { yLabelsColor = color; }
	public void setXTitle(String title) { xTitle = title; }
	public void setYTitle(String title) { yTitle = title; }
	public void setXAxisMin(double min) { xMin = min; }
	public void setXAxisMax(double max) { xMax = max; }
	public void setTextTypeface(Typeface face) { typeface = face; }
	public void setAxisTitleTextSize(float size) { axisTitleTextSize = size; }
	public void setLabelsTextSize(float size) { labelsTextSize = size; }
	public void addXTextLabel(double x, String text) { xTextLabels.put(x, text); }
	public void addSeriesRenderer(XYSeriesRenderer renderer) { seriesRenderers.add(renderer); }
	public void setXLabels(int count) {}
	public void setZoomButtonsVisible(boolean visible) {}
	public void setPanEnabled(boolean x, boolean y) {}
	public void setZoomEnabled(boolean x, boolean y) {}
	public void setInScroll(boolean inScroll) {}

	/** Draws the axes, labels, titles and each series with its renderer over width x height. */
	public void draw(Canvas canvas, XYMultipleSeriesDataset dataset, int width, int height) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(typeface);
		float left = axisTitleTextSize * 1.5f + labelsTextSize * 2, top = labelsTextSize;
		float right = width - labelsTextSize, bottom = height - axisTitleTextSize * 1.5f - labelsTextSize;
		if (applyBackgroundColor) {
			canvas.drawColor(marginsColor);
			paint.setColor(backgroundColor);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		double yMax = 0;
		for (int s = 0; s < dataset.getSeriesCount(); s++)
			for (int i = 0; i < dataset.getSeriesAt(s).getItemCount(); i++) yMax = Math.max(yMax, dataset.getSeriesAt(s).getY(i));
		if (yMax == 0) yMax = 1;
		float xScale = (float) ((right - left) / (xMax - xMin)), yScale = (float) ((bottom - top) / yMax);

		paint.setStrokeWidth(2);
		paint.setColor(xAxisColor);
		canvas.drawLine(left, bottom, right, bottom, paint);
		paint.setColor(yAxisColor);
		canvas.drawLine(left, top, left, bottom, paint);

		paint.setTextSize(labelsTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(xLabelsColor);
		for (Map.Entry<Double, String> label : xTextLabels.entrySet())
			canvas.drawText(label.getValue(), left + (float) (label.getKey() - xMin) * xScale, bottom + labelsTextSize * 1.2f, paint);
		paint.setTextAlign(Paint.Align.RIGHT);
		paint.setColor(yLabelsColor);
		canvas.drawText("0", left - 4, bottom, paint);
		canvas.drawText(String.valueOf((long) Math.ceil(yMax)), left - 4, top + labelsTextSize, paint);

		paint.setTextSize(axisTitleTextSize);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(xLabelsColor);
		canvas.drawText(xTitle, (left + right) / 2, height - axisTitleTextSize / 3, paint);
		paint.setColor(yLabelsColor);
		canvas.save();
		canvas.rotate(-90, axisTitleTextSize, (top + bottom) / 2);
		canvas.drawText(yTitle, axisTitleTextSize, (top + bottom) / 2, paint);
		canvas.restore();

		for (int s = 0; s < dataset.getSeriesCount() && s < seriesRenderers.size(); s++) {
			TimeSeries series = dataset.getSeriesAt(s);
			XYSeriesRenderer r = seriesRenderers.get(s);
			paint.setColor(r.color);
			Path line = new Path();
			for (int i = 0; i < series.getItemCount(); i++) {
				float x = left + (float) (series.getX(i) - xMin) * xScale, y = bottom - (float) series.getY(i) * yScale;
				if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
			}
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawPath(line, paint);
			if (r.pointStyle == null) continue;
			paint.setStyle(r.fillPoints ? Paint.Style.FILL : Paint.Style.STROKE);
			for (int i = 0; i < series.getItemCount(); i++)
				canvas.drawCircle(left + (float) (series.getX(i) - xMin) * xScale, bottom - (float) series.getY(i) * yScale, 4, paint);
		}
	}
}
