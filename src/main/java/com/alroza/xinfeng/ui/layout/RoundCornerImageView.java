/*
 * Draws an image clipped to a rounded rectangle whose four corner radii can be set separately from
 * XML. Each corner without its own value falls back to the shared radius. The view size is
 * captured in onLayout. onDraw builds the clip path from that size and the radii before the image
 * itself is drawn.
 */
package com.alroza.xinfeng.ui.layout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.alroza.xinfeng.R;

/**
 * 可支持四个独立圆角设置的ImageView
 */
public class RoundCornerImageView extends androidx.appcompat.widget.AppCompatImageView {

    private int defaultRadius = 0;//默认圆角大小

    /**
     * Captured in onLayout. Both are 0 before the first layout, so nothing is clipped until then.
     */
    private float width, height;//图片的宽高
    private int cornerRadius;//四个圆角半径 (xml布局)
    private int topLeftRadius;//左上圆角半径
    private int topRightRadius;//右上圆角半径
    private int bottomLeftRadius;//左下圆角半径
    private int bottomRightRadius;//右下圆角半径

    public RoundCornerImageView(Context context) {
        this(context, null);
        readAttributes(context, null);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // clipPath on a hardware canvas needs API 18, so older versions draw this view in
        // software.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // 使用软件绘制
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RoundCornerImageView);
        cornerRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_radius, defaultRadius);
        topLeftRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_top_radius, defaultRadius);
        topRightRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_top_radius, defaultRadius);
        bottomRightRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_right_bottom_radius, defaultRadius);
        bottomLeftRadius = ta.getDimensionPixelOffset(R.styleable.RoundCornerImageView_left_bottom_radius, defaultRadius);

        // A corner left at 0 takes the shared radius. For example, radius=8px with
        // left_top_radius=16px gives TL 16 and 8 for the others. An explicit 0 cannot be told
        // apart from unset, so it also becomes 8.
        if (defaultRadius == topLeftRadius)
            topLeftRadius = cornerRadius;
        if (defaultRadius == topRightRadius)
            topRightRadius = cornerRadius;
        if (defaultRadius == bottomRightRadius)
            bottomRightRadius = cornerRadius;
        if (defaultRadius == bottomLeftRadius)
            bottomLeftRadius = cornerRadius;

        ta.recycle();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The clip applies only if the corners fit. For example, TL 10, TR 20, BL 30, BR 5 need
        // width >= 30+20=50 and height > 20+30=50; otherwise the image is drawn unclipped.
        int wMaxRadius = Math.max(topLeftRadius, bottomLeftRadius) + Math.max(topRightRadius, bottomRightRadius);
        int hMaxRadius = Math.max(topLeftRadius, topRightRadius) + Math.max(bottomLeftRadius, bottomRightRadius);
        if (width >= wMaxRadius && height > hMaxRadius) {
            Path path = new Path();
            // Each corner is a quadratic curve whose control point is the rectangle's corner,
            // which gives a rounded but not exactly circular edge.
            path.moveTo(topLeftRadius, 0);
            path.lineTo(width - topRightRadius, 0);
            path.quadTo(width, 0, width, topRightRadius);
            path.lineTo(width, height - bottomRightRadius);
            path.quadTo(width, height, width - bottomRightRadius, height);
            path.lineTo(bottomLeftRadius, height);
            path.quadTo(0, height, 0, height - bottomLeftRadius);
            path.lineTo(0, topLeftRadius);
            path.quadTo(0, 0, topLeftRadius, 0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        width = getWidth();
        height = getHeight();
    }
}
