/*
 * Draws each horizontal grid line from 15dp left of the content area to its right edge, replacing
 * the standard left and right Y-axis renderers. Grid lines are drawn one path each, and only when
 * grid drawing is enabled; the zero line is drawn independently.
 */
package com.alroza.xinfeng.ui.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.renderer.YAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ViewPortHandler;

public class MyLineChart extends LineChart {

	public MyLineChart(Context context) {
		super(context);
	}

	class AxisLineRenderer extends YAxisRenderer {

		public AxisLineRenderer(ViewPortHandler viewPortHandler, YAxis axis, Transformer trans) {
			super(viewPortHandler, axis, trans);
		}

		@Override
		public void renderGridLines(Canvas c) {
			// Nothing is drawn for a disabled axis. The canvas is saved and restored around the
			// grid so paint changes cannot leak into later drawing.
			if (mYAxis.isEnabled()) {
				boolean clipLineContent = mYAxis.isDrawGridLinesEnabled();


				if (clipLineContent) {
					int clipRestoreCount = c.save();
					float[] position = getTransformedPositions();
					mGridPaint.setColor(mYAxis.getGridColor());
					mGridPaint.setStrokeWidth(mYAxis.getGridLineWidth());
					mGridPaint.setPathEffect(mYAxis.getGridDashPathEffect());
					Path p = mRenderGridLinesPath;
					p.reset();

					// The transformed positions hold x,y pairs, so the loop steps by 2 and
					// linePath reads the y at index + 1. The path is reset after each line so
					// every line is drawn on its own.
					for (int i = 0; i < position.length; i += 2) {
						linePath(p, i, position);

						c.drawPath(p, mGridPaint);
						p.reset();
					}

					c.restoreToCount(clipRestoreCount);
				}

				// Drawn even when grid lines are disabled, as long as the zero line is enabled.
				if (mYAxis.isDrawZeroLineEnabled()) {
					drawZeroLine(c);
				}
			}
		}

		// lines start 15dp left of the content area
		@Override
		protected Path linePath(Path outputPath, int positionIndex, float[] position) {
			outputPath.moveTo(mViewPortHandler.contentLeft() -
					Utils.convertDpToPixel(15), position[positionIndex + 1]);
			outputPath.lineTo(mViewPortHandler.contentRight(), position[positionIndex + 1]);
			return outputPath;
		}
	}

	/**
	 * super.init creates the axes, transformers and default renderers, so these replacements must
	 * come after it. init runs from the library's chart constructors, so charts built by all three
	 * constructors get these renderers.
	 */
	@Override
	protected void init() {
		super.init();
		mAxisRendererLeft = new AxisLineRenderer(mViewPortHandler, mAxisLeft, mLeftAxisTransformer);
		mAxisRendererRight = new AxisLineRenderer(mViewPortHandler, mAxisRight, mRightAxisTransformer);
	}

	public MyLineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLineChart(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
