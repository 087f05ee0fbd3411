package org.achartengine.model;

import java.util.ArrayList;

/**
 * Stand-in for AChartEngine's dataset (the library is not served here): the series of one chart,
 * drawn with the series renderers of the same index.
 */
public class XYMultipleSeriesDataset {
	private final ArrayList<TimeSeries> series = new ArrayList<TimeSeries>();

	public void addSeries(TimeSeries s) {
		series.add(s);
	}

	public int getSeriesCount() {
		return series.size();
	}

	public TimeSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
