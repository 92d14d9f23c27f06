// Stand-in for org.achartengine (not served): builds the chart views; only the time chart is used here.
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.TimeChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
    private ChartFactory() {
    }

    /**
     * A line chart over a time axis. Series and their renderers may be added to dataset and renderer
     * later; the view draws whatever they hold when it paints.
     *
     * @param format SimpleDateFormat pattern of the time labels
     */
    public static GraphicalView getTimeChartView(Context context, XYMultipleSeriesDataset dataset,
                                                 XYMultipleSeriesRenderer renderer, String format) {
        // Unlike AChartEngine, nothing checks that the series counts match.
        return new GraphicalView(context, new TimeChart(dataset, renderer, format), renderer);
    }
}
