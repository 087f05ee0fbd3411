package org.achartengine.renderer;

import android.graphics.Color;

import org.achartengine.chart.PointStyle;

/**
 * Stand-in for AChartEngine's series renderer (the library is not served here): the colour of one
 * line and how its points are marked.
 */
public class XYSeriesRenderer {
	int color = Color.BLUE;
	PointStyle pointStyle;
	boolean fillPoints;

	public void setColor(int color) {
		this.color = color;
	}

	public void setPointStyle(PointStyle style) {
		pointStyle = style;
	}

	public void setFillPoints(boolean fill) {
		fillPoints = fill;
	}
}
