package org.achartengine.chart;

/**
 * Stand-in for AChartEngine's point style (the library is not served here): the one style the app
 * asks for, a circle drawn at each point.
 */
public enum PointStyle {
	CIRCLE
}
