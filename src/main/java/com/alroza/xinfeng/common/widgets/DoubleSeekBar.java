/*
 * Draws a horizontal range selector: a rounded gradient track with two bitmap thumbs, the part
 * outside the thumbs painted over in a dark colour. onSizeChanged fixes the vertical positions and
 * onLayout places both thumbs from their ratios and derives their values. onTouchEvent routes a
 * press to handleDown, which picks a thumb, and drags to handleMove, which moves that thumb,
 * recomputes both values and reports them to the listener. touchedThumb is the state shared
 * between press, drag and release.
 */
package com.alroza.xinfeng.common.widgets;

import com.alroza.xinfeng.R;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

/**
 * 新风数值SeekBar
 */
public class DoubleSeekBar extends View {

    // 画笔
    private Paint trackPaint;
    private Paint gradientPaint;
    private Paint strokePaint;
    private Paint bitmapPaint;
    private Paint textPaint;

    // View的控件宽高
    private int viewWidth, viewHeight;

    // 两端停留位置(比例)
    private float leftRatio, rightRatio;

    // 两端滑动条的左边坐标
    private float leftThumbX, rightThumbX;
    /**
     * Top edges of the thumbs, used only for hit testing in handleDown.
     */
    private float leftThumbY, rightThumbY;

    // bitmap的左边坐标最大值和最小值
    private float minX, maxX;
    // bitmap图片左边Y轴坐标
    private int bitmapY;

    /**
     * The constructor ends by setting these to 56 and 5.
     */
    private int maxValue, minValue;

    /**
     * Run from 0 up to maxValue minus minValue, since the mapping adds no offset of minValue.
     */
    private int leftValue, rightValue;// 选中区域的起点和终点值

    private float borderWidth; // 外边框的粗细

    private int trackY;// 轨道起点纵坐标

    private int touchedThumb = 0;// 0 - 没有滑块被按下,1 - 左边滑块被按下,2 - 右边滑块被按下

    private int trackHeight;

    private Bitmap leftBitmap, rightBitmap; // 两个滑块的bitmap


    /**
     * Also the distance the thumbs' outer limits keep from the view's edges.
     */
    private float paddingLeft, paddingRight;// 轨道左右内边距

    private int defaultWidth = 0;//默认宽度(在布局文件中使用wrap_content时)
    private int defaultHeight = 0;//默认高度(在布局文件中使用wrap_content时)

    private OnValueChangedListener listener; // 滑动监听器


    public DoubleSeekBar(Context context) {
        this(context, null);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DoubleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint = new Paint();

        // Only shifts the thumbs' hit areas up by half this width.
        this.borderWidth = dpToPx(context, 2d);

        leftBitmap = loadBitmap(R.mipmap.ic_thumb_value_left);
        rightBitmap = loadBitmap(R.mipmap.ic_thumb_value_right);

        paddingLeft = dpToPx(context, 17);// 设置内边距
        paddingRight = dpToPx(context, 17);// 设置内边距

        trackPaint.setColor(Color.parseColor("#252B38"));
        trackPaint.setStyle(Paint.Style.FILL);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(8f);

        strokePaint.setColor(Color.parseColor("#252B38"));
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeWidth(8f);

        gradientPaint.setStyle(Paint.Style.FILL);
        gradientPaint.setStrokeCap(Paint.Cap.ROUND);
        gradientPaint.setStrokeWidth(8f);

        //=====================初始化值=============================

        maxValue = 100;
        minValue = 0;
        leftValue = 0;
        rightValue = 100;

        // Both fields are still 0 here, so the default size is always 100dp by 32dp.
        if (defaultWidth == 0)
            defaultWidth = dpToPx(context, 100);
        if (defaultHeight == 0)
            defaultHeight = dpToPx(context, 32);

        trackHeight = dpToPx(context, 10);// 轨道高度
        // The later assignment wins, so the track is 24dp tall.
        trackHeight = dpToPx(context, 24);// 轨道高度

        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.parseColor("#252B38"));
        textPaint.setTextSize(dpToPx(context, 10));

        setLayerType(LAYER_TYPE_SOFTWARE, null);

        // Replaces the 0 to 100 range set above, giving values a span of 51.
        setMaxValue(56);
        setMinValue(5);
    }

    public static int dpToPx(Context context, double dp) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Adding 0.5 before truncating rounds to nearest; 17dp at density 2.75 gives 46.75 plus
        // 0.5, stored as 47.
        return (int) (dp * dm.density + 0.5);
    }

    /**
     * 轨道
     */
    private void drawTrack(Canvas canvas) {
        trackPaint.setAntiAlias(true);

        float l = paddingLeft + 0;
        float r = viewWidth - paddingRight;

        int[] colors = new int[]{Color.parseColor("#00FE89"), Color.parseColor("#00BF28")};
        float[] positions = new float[]{0.012f, 1f};
        // The gradient runs across the whole measured width, not just the track, so the colours at
        // the track ends depend on the padding.
        LinearGradient shader = new LinearGradient(0, 0, getMeasuredWidth(), 0, colors, positions, Shader.TileMode.CLAMP);
        gradientPaint.setShader(shader);

        // Gradient fill first, then the outline, then dark caps one thumb wide at each end, so the
        // caps always hide the track beneath thumbs at their limits.
        canvas.drawRoundRect(l, trackY, r, trackHeight + trackY, 70f, 70f, gradientPaint);
        canvas.drawRoundRect(l, trackY, r, trackHeight + trackY, 70f, 70f, strokePaint);
        canvas.drawRoundRect(l, trackY, leftBitmap.getWidth() + l, trackHeight + trackY, 70f, 70f, trackPaint);
        canvas.drawRoundRect(r - leftBitmap.getWidth(), trackY, r, trackHeight + trackY, 70f, 70f, trackPaint);

        // Thumb centres; the dark fill below reaches them, leaving only the selected stretch in
        // gradient.
        int l2 = (int) (leftThumbX + leftBitmap.getWidth() / 2); // 左端点X坐标
        int r2 = (int) (rightThumbX + rightBitmap.getWidth() / 2); // 右端点X坐标

        // The 50 pixel offset starts the fill inside the rounded cap so the cap's curve stays
        // visible.
        if (l2 > l) {
            canvas.drawRect(l + 50, trackY, l2, trackHeight + trackY, trackPaint);
        }

        if (r2 < r) {
            canvas.drawRect(r2, trackY, r - 50, trackHeight + trackY, trackPaint);
        }
    }

    /**
     * 左边滑块
     */
    private void drawLeftThumb(Canvas canvas) {
        if (touchedThumb == 1) {
            canvas.drawBitmap(leftBitmap, leftThumbX, bitmapY, bitmapPaint);
        } else {
            canvas.drawBitmap(leftBitmap, leftThumbX, bitmapY, bitmapPaint);
        }
    }

    /**
     * 右边滑块
     */
    private void drawRightThumb(Canvas canvas) {
        if (touchedThumb == 2) {
            canvas.drawBitmap(rightBitmap, rightThumbX, bitmapY, bitmapPaint);
        } else {
            canvas.drawBitmap(rightBitmap, rightThumbX, bitmapY, bitmapPaint);
        }
    }

    /**
     * Renders the drawable at its intrinsic size into an ARGB_8888 bitmap, so any drawable
     * resource can serve as a thumb.
     */
    private Bitmap loadBitmap(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        Canvas canvas = new Canvas();
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * 判断滑块移动
     */
    private boolean handleMove(MotionEvent event) {
        float x = event.getX();

        // When the thumbs are within 10 pixels and the finger is right of the left thumb, control
        // goes to the right thumb so overlapping thumbs can still be pulled apart.
        if (rightThumbX - leftThumbX <= 10 && x > leftThumbX && x < maxX) {
            touchedThumb = 2;
        }

        if (touchedThumb == 1) {
            // Strict bounds keep the left thumb between minX and the right thumb; a pointer
            // outside them leaves it where it is.
            if (x < rightThumbX && x > minX) {
                leftThumbX = x;
            }
        } else if (touchedThumb == 2) {
            if (x > leftThumbX && x < maxX) {
                rightThumbX = x;
            }
        }
        // Linear map from pixels to value; with span 51, minX 47, maxX 800 and leftThumbX 423.5,
        // 51 times 376.5 over 753 is 25.5, truncated to 25, reported below as 300.
        leftValue = (int) ((maxValue - minValue) * (leftThumbX - minX) / (maxX - minX));
        rightValue = (int) ((maxValue - minValue) * (rightThumbX - minX) / (maxX - minX));
        if (listener != null) {
            listener.onValueChanged(leftValue * 10 + 50, rightValue * 10 + 50);
        }

        postInvalidate();
        // Always true, so every drag event is consumed.
        return true;
    }

    /**
     * 判断滑块按下
     */
    private boolean handleDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();

        // A press must land strictly inside a thumb's bitmap; the left thumb is tested first and
        // wins where the two overlap.
        if (x < leftThumbX + leftBitmap.getWidth() && x > leftThumbX
                && y > leftThumbY && y < leftThumbY + leftBitmap.getHeight()) {
            touchedThumb = 1;
            return true;
        }

        if (x < rightThumbX + rightBitmap.getWidth() && x > rightThumbX
                && y > rightThumbY && y < rightThumbY + rightBitmap.getHeight()) {
            touchedThumb = 2;
            return true;
        }
        // No thumb hit: the event falls through to the default View handling.
        touchedThumb = 0;
        return false;
    }

    /*=========================================== onDraw(), onMeasure(), onLayout(), onTouchEvent()等系统方法 ==========================================*/

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawTrack(canvas);

        drawLeftThumb(canvas); // 左边滑块

        drawRightThumb(canvas); // 右边滑块
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = getWidth();
        viewHeight = getHeight();

        minX = paddingLeft;
        // leftRatio is a fraction of the track width from the left; at 0 the thumb sits at minX.
        leftThumbX = minX + leftRatio * (viewWidth - minX - paddingRight) - leftBitmap.getWidth() * 0;
        leftThumbY = viewHeight / 2 - borderWidth / 2f - leftBitmap.getHeight() / 2;

        // The right thumb's left edge stops one bitmap width before the right padding so the whole
        // bitmap stays in view.
        maxX = viewWidth - paddingRight - rightBitmap.getWidth();
        // rightRatio is measured from the right end, so at 0 the thumb sits at maxX and rightValue
        // becomes the full span of 51.
        rightThumbX = maxX - rightRatio * (viewWidth - paddingLeft - paddingRight);
        rightThumbY = viewHeight / 2 - borderWidth / 2f - rightBitmap.getHeight() / 2;

        // Each layout pass puts the thumbs back at their ratio positions and recalculates both
        // values from them.
        leftValue = (int) ((maxValue - minValue) * (leftThumbX - minX) / (maxX - minX));
        rightValue = (int) ((maxValue - minValue) * (rightThumbX - minX) / (maxX - minX));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        // AT_MOST, as with wrap_content, uses the default size; when both modes are EXACTLY or
        // UNSPECIFIED the size from super.onMeasure stands.
        if (widthMode == MeasureSpec.AT_MOST && heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, defaultHeight);
        } else if (widthMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(defaultWidth, heightSize);
        } else if (heightMode == MeasureSpec.AT_MOST) {
            setMeasuredDimension(widthSize, defaultHeight);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        trackY = (h - trackHeight) / 2; // 轨道在控件中垂直居中
        // The left bitmap's height centres both thumbs.
        bitmapY = (h - leftBitmap.getHeight()) / 2;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops a scrolling parent from intercepting a drag that has started on the bar.
        getParent().requestDisallowInterceptTouchEvent(true);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (handleDown(event)) {
                    postInvalidate();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (handleMove(event)) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                // Releasing clears the selection so the next drag needs a new press on a thumb.
                touchedThumb = 0;
                postInvalidate();
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * 设置最大值
     */
    public void setMaxValue(int maxValue) {
        // Negative values clamp to 0; nothing checks the maximum against the minimum.
        this.maxValue = maxValue < 0 ? 0 : maxValue;
    }

    /**
     * 设置最小值
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue < 0 ? 0 : minValue;
    }

    /**
     * 设置滑动监听器
     */
    public void setOnChanged(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public interface OnValueChangedListener {
        /**
         * left and right arrive as each value times 10 plus 50.
         */
        void onValueChanged(int left, int right);
    }
}
