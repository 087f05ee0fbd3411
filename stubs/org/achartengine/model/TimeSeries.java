package org.achartengine.model;

import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's time series (the library is not served here): the (x, y) points of
 * one line in the order they were added. The title is not drawn.
 */
public class TimeSeries {
	private final ArrayList<double[]> points = new ArrayList<double[]>();

	public TimeSeries(String title) {
	}

	public void add(double x, double y) {
		points.add(new double[] { x, y });
	}

	public int getItemCount() {
		return points.size();
	}

	public double getX(int index) {
		return points.get(index)[0];
	}

	public double getY(int index) {
		return points.get(index)[1];
	}
}
