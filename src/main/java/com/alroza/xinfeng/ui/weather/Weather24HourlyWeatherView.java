/*
 * Draws a horizontally scrolling hourly forecast: a smoothed temperature curve over a gradient
 * fill, a dashed marker with a temperature bubble that moves across the columns as the view
 * scrolls, and a sky icon and time label under each column. setData stores the list and empties
 * curvePath. onMeasure then fixes chartTop, the height, contentWidth and the degree-to-pixel
 * scale. The first onDraw after that rebuilds curvePath and samples it into pointYMap, which
 * drawIndicator reads to put its bubble on the line. Dragging, flinging and the scroll range come
 * from WeatherHorizontalScrollView, which reads the width through getContentWidth.
 */
package com.alroza.xinfeng.ui.weather;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.alroza.xinfeng.R;
import com.alroza.xinfeng.model.weather.Skycon;
import com.alroza.xinfeng.model.weather.Weather;
import com.alroza.xinfeng.util.AirLevelHelper;
import com.alroza.xinfeng.util.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Weather24HourlyWeatherView extends WeatherHorizontalScrollView {
    private float textSize;
    private Paint linePaint;
    private Paint textPaint;
    /**
     * Decoded icons keyed by Skycon id, filled on first use in drawSkycon and kept for the life of
     * the view.
     */
    private Map<Integer, Bitmap> bitmapCache = new HashMap<>();
    private int screenWidth;
    private float strokeWidth;
    private List<Weather> weatherList;
    private float temperatureScale;
    private TimeFormatter timeFormatter;
    private float labelGap;
    private float iconSize;
    private float iconMargin;
    /**
     * Y of the top of the chart area, paddingTop plus headerHeight, set in onMeasure; the highest
     * temperature is plotted on this line.
     */
    private int chartTop;
    private int textColor;
    private float headerHeight;

    private List<Object> pendingItems = new ArrayList<>();
    private int lineColor;
    private Path curvePath;

    private Paint dashPaint;
    private float textHeight;
    // 温度样本点：x,y
    private HashMap<Integer, Integer> pointYMap = new HashMap<>();
    /**
     * Column width in pixels (60dp). Column x positions, the visible range in onDraw and
     * contentWidth are multiples of it.
     */
    private int itemWidth;
    private int chartHeight;
    private float maxTemperature;

    private final String nowLabel;
    /**
     * Height chosen in onMeasure; drawCurve uses it as the bottom edge of the gradient fill
     * region.
     */
    private int measuredHeight;
    /**
     * Scrollable width set in onMeasure, never below screenWidth, and handed to the base class
     * through getContentWidth.
     */
    private int contentWidth;

    public Weather24HourlyWeatherView(Context context) {
        this(context, null);
    }

    /**
     * Turns one sample into a point on the path and returns it so the next call can join to it.
     * Both control points sit at the midpoint x, one at the previous y and one at the current y,
     * so the curve is flat at each sample and bends between samples; index 0 only moves the pen.
     * Example with itemWidth 120 and no padding: index 2 lands at x 300, and from (180, 40) the
     * control points are (240, 40) and (240, y).
     */
    private PointF addCurvePoint(int index, float temperature, Path path, PointF lastPoint) {
        float y = (maxTemperature - temperature);
        // Warmer samples get smaller y. Example: max 26, scale 11.25, chartTop 75, so 22 degrees
        // maps to 75 + 4 × 11.25 = 120; the int cast drops any fraction.
        y = (int) (chartTop + y * temperatureScale);
        int realX = getPaddingLeft() + index * itemWidth + itemWidth / 2;

        if (index == 0) {
            path.moveTo(realX, y);
        } else if (index >= 1 && lastPoint != null) {
            float lastX = lastPoint.x;
            float lastY = lastPoint.y;

            float sx = (lastX + realX) / 2;
            float ex = sx;
            float csy = lastY;
            float cey = y;

            path.cubicTo(sx, csy, ex, cey, realX, y);
        }

        return new PointF(realX, y);
    }

    /**
     * Derives temperatureScale, the pixels per degree, so that the coldest to warmest sample spans
     * chartHeight, and records the maximum for addCurvePoint. Example: temperatures 18 to 26 with
     * chartHeight 90 give a delta of 8 and a scale of 11.25.
     */
    private void updateTemperatureScale() {
        if (weatherList == null) {
            return;
        }

        // 确定线的斜率
        float min = Integer.MAX_VALUE;
        float max = Integer.MIN_VALUE;
        for (Weather weather : weatherList) {
            float temperature = weather.getTemperature();
            if (temperature > max) {
                max = temperature;
                maxTemperature = temperature;
            }
            if (temperature < min) {
                min = temperature;
            }
        }

        float delta = (max - min) * 1f;
        // When every sample is equal, delta is forced to 1 to avoid dividing by zero, and all
        // points then sit on chartTop.
        if (delta == 0) {
            delta = 1f;
        }
        temperatureScale = chartHeight / delta;
    }

    /**
     * Truncates the scaled value toward zero; dipToPxFloat keeps the fraction.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static float dipToPxFloat(Context context, float dip) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Draws the curve and, from API 19 up, a gradient fill under it. The path is built only while
     * curvePath is empty, which is after construction and after each setData, so later frames
     * reuse it; the same pass fills pointYMap. The save/restore pair keeps the clip inside this
     * method, so the indicator and labels drawn later are not clipped.
     */
    private void drawCurve(Canvas canvas) {
        canvas.save();

        // 如果还没有计算曲线，计算一下
        if (curvePath.isEmpty()) {
            PointF lastPoint = null;
            for (int i = 0; i < weatherList.size(); i++) {
                Weather weather = weatherList.get(i);
                PointF current = addCurvePoint(i, weather.getTemperature(), curvePath, lastPoint);
                lastPoint = current;
            }

            // Walks the curve one pixel of arc length at a time and stores each position as
            // integer x to integer y; where several samples share an x, the last one wins. Because
            // sampling stops short of the full length, the curve's last x may only have a
            // neighbouring key, and lookupY's ±1 tries cover that.
            final PathMeasure measure = new PathMeasure(curvePath, false);
            final float total = measure.getLength();
            float[] temp = new float[2];
            for (int w = 0; w < total; w++) {
                measure.getPosTan(w, temp, null);
                pointYMap.put((int) temp[0], (int) temp[1]);
            }
        }
        canvas.drawPath(curvePath, linePaint);

        // Copies the curve and runs it down to measuredHeight at x = contentWidth - itemWidth/2,
        // then across to x = itemWidth/2, and closes it. It clips to that region and paints a
        // top-to-bottom gradient from lineColor to transparent, so only the area under the curve
        // is tinted.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 渐变色
            Path path = new Path(curvePath);
            // 往右侧移动
            path.lineTo(contentWidth - itemWidth / 2, measuredHeight);
            // 往左侧移动
            path.lineTo(itemWidth / 2, measuredHeight);
            path.close();
            // 在这个path的区域内绘制
            canvas.clipPath(path);
            //创建一个线性渐变
            GradientDrawable drawable = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM,
                    new int[]{lineColor, Color.TRANSPARENT});
            // The gradient's bounds end at the chart bottom, so the fill has faded out by chartTop
            // + chartHeight even though the clip reaches measuredHeight.
            drawable.setBounds(0, 0, contentWidth, chartTop + chartHeight);
            drawable.draw(canvas);
        }

        canvas.restore();
    }

    // 辅助线目前不绘制
    private void drawGuide(Canvas canvas, float bottom) {
    }

    /**
     * Draws the dashed vertical marker and the temperature bubble for the column that matches the
     * scroll position. It takes the curve height from pointYMap, so drawCurve must have run
     * earlier in the same onDraw.
     */
    private void drawIndicator(Canvas canvas) {
        // 中间位置
        int centerX = (int) ((getScrollX() * 1f) / ((float) getScrollRange()) * (contentWidth - itemWidth - getPaddingLeft() - getPaddingRight()));
        // scrollX / scrollRange is the scroll fraction, stretched over the span from the first
        // column centre to the last. Example: 24 columns of 120 px, no padding, contentWidth 2880
        // and range 1800; scrollX 900 gives 0.5 × 2760 = 1380, so centerX is 1440, column 12. With
        // a zero range the division gives NaN, which casts to 0, so the marker rests on the first
        // column.
        centerX = getPaddingLeft() + itemWidth / 2 + centerX;

        final Integer centerY = lookupY(centerX, pointYMap);
        // No sample at or next to centerX, as when the position falls outside the sampled curve,
        // means nothing is drawn this frame.
        if (centerY == null) {
            return;
        }

        Path path = new Path();
        path.moveTo(centerX, chartTop - headerHeight / 2 + 10);
        path.lineTo(centerX, chartTop + chartHeight);
        canvas.drawPath(path, dashPaint);

        // Column index from an absolute x that includes the left padding. The padding is
        // subtracted before dividing.
        int index = (centerX - getPaddingLeft()) / itemWidth;
        Weather weather = weatherList.get(index);
        // The bubble text is drawn at 90% size. The shared textPaint and linePaint settings are
        // put back at the end because onDraw and drawCurve reuse them.
        textPaint.setTextSize(textSize * 0.9f);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float height = (float) Math.ceil(fontMetrics.bottom - fontMetrics.top);

        // 圆角矩形气泡
        int horizontalGap = dipToPx(getContext(), 5);
        int verticalGap = horizontalGap;
        // Rounded to whole degrees, so 22.6 shows as 23℃.
        String temperatureString = Math.round(weather.getTemperature()) + "℃";
        float width = textPaint.measureText(temperatureString) + horizontalGap * 2;
        linePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(lineColor);
        // The bubble box is one text line tall and sits verticalGap (5dp) above the curve point.
        canvas.drawRoundRect(new RectF(centerX - width / 2, centerY - height - verticalGap, centerX + width / 2, centerY - verticalGap),
                dipToPx(getContext(), 2),
                dipToPx(getContext(), 2),
                linePaint);

        textPaint.setColor(Color.WHITE);
        // Puts the bottom of the text 2 px above the bottom edge of the box.
        drawLabel(canvas, centerX, centerY - verticalGap - 2, temperatureString, textPaint);
        // 恢复
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Draws the label centred on centerX, since textPaint aligns CENTER, with its descent line at
     * centerY, so centerY acts as the bottom of the text. The offset always comes from textPaint's
     * current metrics. An empty or null label is skipped.
     */
    private void drawLabel(Canvas canvas, float centerX, float centerY, String label, Paint paint) {
        if (TextUtils.isEmpty(label)) {
            return;
        }

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        canvas.drawText(label, 0, label.length(),
                centerX,
                centerY - fontMetrics.descent, paint);
    }

    /**
     * Draws the sky icon scaled into an iconSize square centred on cx, with its top at top. A null
     * skycon draws nothing, and a failed load is not cached, so it is tried again on the next
     * frame.
     */
    private void drawSkycon(Canvas canvas, Weather weather, float cx, float top) {
        Skycon skycon = weather.getSkycon();
        if (skycon == null) {
            return;
        }

        // 如果没有bitmap, 现在创建一个，保存到缓存中
        Bitmap bitmap = bitmapCache.get(skycon.getId());
        if (bitmap == null) {
            bitmap = loadSkyconBitmap(weather, iconSize, iconSize);
            if (bitmap != null) {
                bitmapCache.put(skycon.getId(), bitmap);
            }
        }

        if (bitmap != null) {
            canvas.drawBitmap(bitmap, null, new RectF(cx - iconSize / 2, top, cx + iconSize / 2, top + iconSize), null);
        }
    }

    /**
     * Tries x, then x + 1, then x - 1, and returns null when none of the three has a sample.
     */
    private Integer lookupY(int wantedX, Map<Integer, Integer> pointYMap) {
        Integer result = pointYMap.get(wantedX);
        if (result == null) {
            result = pointYMap.get(wantedX + 1);
        }
        if (result == null) {
            result = pointYMap.get(wantedX - 1);
        }
        return result;
    }

    /**
     * Decodes the icon for the weather's skycon in two passes: first bounds only, then pixels with
     * inSampleSize set to the larger of the rounded width and height ratios. Example: a 200 × 200
     * icon for a 60 px slot gives round(3.33) = 3. A resource id of 0 returns null, and icons
     * already within bounds decode at full size. drawSkycon scales whatever comes back into its
     * square.
     */
    private Bitmap loadSkyconBitmap(Weather weather, float width, float height) {
        int id = AirLevelHelper.INSTANCE.skyconIconRes(weather.getSkycon());
        if (id == 0) {
            return null;
        }

        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), id, opts);
        // 读取起始宽度
        int w = opts.outWidth;
        int h = opts.outHeight;
        opts.inSampleSize = 1;

        if (w > width || h > height) {
            int wr = Math.round(w / (width));
            int hr = Math.round(h / (height));
            opts.inSampleSize = Math.max(wr, hr);
        }
        opts.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(getResources(), id, opts);
    }

    /**
     * Sets up three paints: the curve stroke, the centred label text, and the 1dp dashed marker
     * with 3dp dashes and 1.5dp gaps, each cut to whole pixels. They read strokeWidth, lineColor,
     * textSize and textColor, so the constructor assigns those first.
     */
    private void initPaints(Context context) {
        // 初始化折线笔
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStrokeWidth(strokeWidth);
        linePaint.setColor(lineColor);
        linePaint.setStyle(Paint.Style.STROKE);

        // 初始化文字笔
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // 初始化虚线笔
        dashPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dashPaint.setColor(lineColor);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth((float) dipToPx(getContext(), 1));
        // 虚线：线段长度、间隔
        float[] pepInts = {
                dipToPx(getContext(), 3),
                (int) (dipToPx(getContext(), 1.5f))};
        DashPathEffect dashPathEffect = new DashPathEffect(pepInts, 0);

        dashPaint.setPathEffect(dashPathEffect);

    }

    /**
     * Reads screenWidth, which bounds the visible column range and the minimum contentWidth. It
     * sets iconSize to half the column width and textHeight from textPaint's metrics, so it needs
     * initPaints to have run.
     */
    private void initSizes(Context context) {
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int screenHeight = getResources().getDisplayMetrics().heightPixels;

        iconSize = itemWidth / 2;

        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        textHeight = (float) Math.ceil(fontMetrics.bottom - fontMetrics.top);
    }

    public static int spToPx(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    @Override
    protected int getContentWidth() {
        return contentWidth;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (weatherList == null || weatherList.isEmpty()) {
            return;
        }

        // Draws the curve and fill, then the indicator, then the icon and time label stacked under
        // each visible column.
        int curScrollX = getScrollX();
        // 绘制曲线
        drawCurve(canvas);
        // 绘制最中间的一条线
        drawIndicator(canvas);

        // The visible range ignores padding and adds one column to cover a partly shown one.
        // Example: itemWidth 120, scrollX 250 and screenWidth 1080 give columns 2 through 11, with
        // an exclusive end of 12.
        int startIndex = curScrollX / itemWidth;
        int endIndex = (screenWidth + curScrollX) / itemWidth + 1;
        canvas.save();

        for (int index = startIndex; index < weatherList.size() && index < endIndex; index++) {
            Weather weather = weatherList.get(index);

            float cx = getPaddingLeft() + itemWidth * index; // 长方形左侧
            float centerX = cx + itemWidth / 2;

            // 时间轴
            float top = getPaddingTop();
            drawGuide(canvas, top);

            // Skips past the header and the chart; when weather data is shown, the icon is placed
            // iconMargin below the chart.
            top += headerHeight + chartHeight;
            if (this.drawWeatherData) {
                drawGuide(canvas, top);
                top += iconMargin;
                drawSkycon(canvas, weather, centerX, top);
                top += iconSize;
            }

            // Starts as the current time, so a date that fails to parse still gets a label; with
            // the default formatter that label is the now text.
            Date date = new Date();
            try {
                // 使 catch ParseException 可以编译
                if (false) {
                    throw (ParseException) null;
                }
                date = DateUtils.parseDate(weatherList.get(index).getDate(), "yyyy-MM-dd HH:mm");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            drawGuide(canvas, top);
            // top becomes the bottom of the label text, labelGap plus one text line below the
            // icon, or below the chart when icons are off.
            top += labelGap + textHeight;
            drawLabel(canvas, centerX, top, timeFormatter.formatTime(date.getTime()), textPaint);
        }

        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is the exact spec when one is given. Otherwise it is the sum of padding, header,
        // chart, icon block and label block, or the chart plus 2dp without weather data. With no
        // data yet the method returns here and keeps super's measurement.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Used as the exact height.
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
        final int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthMeasuredSize = MeasureSpec.getSize(widthMeasureSpec);

        chartTop = (int) (getPaddingTop() + headerHeight);
        if (heightSpecMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSpecSize;
        } else {
            // 计算高度
            if (this.drawWeatherData) {
                measuredHeight = (int) (chartTop + chartHeight + (iconSize + iconMargin) + (textHeight + labelGap) + getPaddingBottom());
            } else {
                measuredHeight = chartTop + chartHeight + getPaddingBottom() + dipToPx(getContext(), 2);
            }
        }

        if (weatherList == null) {
            return;
        }

        // 基于宽度
        int w = 0;
        // Width is the columns plus padding, or 0 for fewer than two items, and never less than
        // screenWidth. Example: 24 items of 120 px with no padding give 2880.
        if (weatherList.size() > 1) {
            w = getPaddingLeft() + getPaddingRight() + itemWidth * weatherList.size();
        }
        w = Math.max(screenWidth, w);
        contentWidth = w;

        setMeasuredDimension(widthMeasuredSize, measuredHeight);

        updateTemperatureScale();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Recomputes iconSize, textHeight and the scale after a size change.
        initSizes(getContext());
        updateTemperatureScale();
    }

    /**
     * Replaces the data and empties curvePath so the next draw rebuilds the curve and its samples.
     * A null argument is ignored and the old list kept, and the list is held by reference.
     */
    public void setData(List<Weather> weathers) {
        if (weathers == null) {
            return;
        }
        this.weatherList = weathers;
        pendingItems.clear();
        curvePath.reset();
        refreshLayout();
    }

    private boolean drawWeatherData = true;

    /**
     * Changes what onMeasure and onDraw lay out but does not request layout itself; call
     * refreshLayout afterwards for the height to follow.
     */
    public void setDrawWeatherData(boolean drawWeatherData) {
        this.drawWeatherData = drawWeatherData;
    }

    /**
     * Null selects ShortDateTimeFormatter (month/day) rather than the hour formatter the
     * constructor installs.
     */
    public void setTimeFormat(TimeFormatter timeFormatter) {
        if (timeFormatter == null) {
            this.timeFormatter = new ShortDateTimeFormatter();
        } else {
            this.timeFormatter = timeFormatter;
        }
    }

    /**
     * Does nothing until data has been set; after that it remeasures and redraws.
     */
    public void refreshLayout() {
        if (weatherList == null) {
            return;
        }
        requestLayout();
        invalidate();
    }

    public Weather24HourlyWeatherView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Weather24HourlyWeatherView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Sizes are fixed here in dp or sp and converted to pixels once; measuring and drawing
        // read these fields.
        itemWidth = dipToPx(context, 60);
        chartHeight = dipToPx(context, 45);

        textSize = spToPx(context, 13);
        textColor = getResources().getColor(R.color.colorTextNormal);
        headerHeight = dipToPx(context, 25);

        iconMargin = dipToPx(context, 24);
        labelGap = dipToPx(context, 16);

        strokeWidth = dipToPxFloat(context, 3);
        lineColor = getResources().getColor(R.color.colorLine);

        curvePath = new Path();

        nowLabel = getResources().getString(R.string.weather_now);

        // Default labels show the now text when the timestamp's hour of day equals the current
        // hour, and HH:mm otherwise. Only the hour is compared, so a sample at 14:00 on another
        // day also shows the now text during the 14:00 hour.
        timeFormatter = new TimeFormatter() {
            @Override
            public String formatTime(long timestamp) {
                Date now = new Date();
                Date current = new Date(timestamp);
                if (now.getHours() == current.getHours()) {
                    return nowLabel;
                } else {
                    String time = new SimpleDateFormat("HH:mm").format(new Date(timestamp));
                    return time;
                }
            }
        };
        // Order matters: initSizes reads textPaint, which initPaints creates.
        initPaints(context);
        initSizes(context);
    }
}
