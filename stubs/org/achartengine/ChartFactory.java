package org.achartengine;

import android.content.Context;

import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

/**
 * Stand-in for AChartEngine's chart factory (the library is not served here): a line chart is a
 * GraphicalView over the dataset and its renderer.
 */
public class ChartFactory {
	/**
	 * Unlike AChartEngine, which throws IllegalArgumentException, this stub never checks that the
	 * dataset and renderer are non-null and hold as many series.
	 */
	public static GraphicalView getLineChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer) {
		return new GraphicalView(context, dataset, renderer);
	}
}
