/*
 * Adds horizontal dragging, flinging and edge-glow overscroll to a View whose subclass reports its
 * content width through getContentWidth. onTouchEvent tracks one active pointer and a
 * VelocityTracker, moves the view with overScrollBy while dragging, and pulls the edge effects. On
 * release or cancel it hands a fling or a spring-back to the shared OverScroller. computeScroll
 * steps that scroller each frame, onOverScrolled applies the positions, and draw paints the glows
 * over the content. Whether the parent may intercept is decided during each gesture from the
 * scroll position and allowInterceptTouchEvent.
 */
package com.alroza.xinfeng.ui.weather;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.EdgeEffect;
import android.widget.OverScroller;

import androidx.core.view.ViewCompat;

import java.lang.reflect.Field;

public abstract class WeatherHorizontalScrollView extends View {
    /**
     * Drives fling and spring-back. computeScroll reads it every frame, and onOverScrolled checks
     * whether it is finished to decide how to apply a position.
     */
    private OverScroller scroller;

    /**
     * Becomes true once a move passes touchSlop mostly horizontally; only then does the view
     * scroll, and UP and CANCEL act only while it is set.
     */
    private boolean isDragging = false;
    /**
     * Pointer whose x drives the drag; -1 when no gesture is active.
     */
    private int activePointerId = -1;
    /**
     * Set only on ACTION_DOWN, so dy in ACTION_MOVE is the total vertical travel since the touch
     * began.
     */
    private int lastTouchY;
    /**
     * Updated on DOWN, on a pointer hand-off and on each dragging move, so before a drag starts dx
     * is the total horizontal travel since DOWN.
     */
    private int lastTouchX;
    private int maximumFlingVelocity;
    private int minimumFlingVelocity;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    /**
     * Overshoot limit for fling frames in computeScroll; overscrollDistance below limits dragging
     * instead.
     */
    private int overflingDistance;
    private int overscrollDistance;
    private EdgeEffect leftEdge;
    private EdgeEffect rightEdge;
    /**
     * When true, the parent may take the gesture if a drag starts at either end of the range, and
     * on any move that does not start a drag; when false, only on mostly vertical moves.
     */
    private boolean allowInterceptTouchEvent = true;

    public WeatherHorizontalScrollView(Context context) {
        this(context, null);
    }

    /**
     * Gives a new gesture an empty tracker, reusing the existing one if present.
     */
    private void resetVelocityTracker() {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else {
            velocityTracker.clear();
        }
    }

    private void ensureVelocityTracker() {
        // 速率获取
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
    }

    /**
     * When the active pointer lifts, the other of the first two pointers takes over. Its x becomes
     * lastTouchX and the velocity history is cleared, so the jump between fingers is not read as
     * speed. Lifting a pointer that is not active changes nothing.
     */
    private void onSecondaryPointerUp(MotionEvent ev) {
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == activePointerId) {
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            lastTouchX = (int) ev.getX(newPointerIndex);
            activePointerId = ev.getPointerId(newPointerIndex);
            if (velocityTracker != null) {
                velocityTracker.clear();
            }
        }
    }

    /**
     * Returns the tracker to the pool; the next event obtains a new one.
     */
    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * 惯性滑动
     */
    public void fling(int velocityX) {

        // Fling bounds run from 0 to the scroll range, with an overshoot of half the viewport past
        // either end. Example: content 2880 and viewport 1080 give maxX 1800 and up to 540 px of
        // overshoot.
        int width = getWidth() - getPaddingRight() - getPaddingLeft();
        int right = getContentWidth();
        // 每次飞行（滚动） 都会多次回调 computeScroll() 函数
        scroller.fling(getScrollX(),
                getScrollY(),
                velocityX,
                // velocityY 沿Y轴的fling角速度，本例超出可滚动范围的话是不能滚动的，所以传0即可
                0,
                // minX 沿X轴的最小fling范围
                0,
                // maxX 沿X轴的最大fling范围
                Math.max(0, right - width),
                // minY,maxY 限制沿Y轴的fling范围，本例超出可滚动范围的话是不能滚动的
                0, 0,
                // overX，沿X轴fling的过量边界
                width / 2,
                // overY，沿Y轴不允许过量
                0
        );
        // Starts the per-frame computeScroll loop that moves the view.
        ViewCompat.postInvalidateOnAnimation(this);
    }


    @Override
    protected int computeHorizontalScrollExtent() {
        return super.computeHorizontalScrollExtent();
    }

    /**
     * 控制滚动的系数
     * 0 - computeHorizontalScrollRange
     */
    @Override
    protected int computeHorizontalScrollOffset() {
        // A negative overscroll reports offset 0, so the scrollbar stays at the start.
        return Math.max(0, getScrollX());
    }

    /**
     * 最大的偏移量
     */
    @Override
    protected int computeHorizontalScrollRange() {
        // While overscrolled, the reported range grows by the overscroll amount, so the scrollbar
        // thumb shrinks. Example: content 2880 and viewport 1080 give range 1800; scrollX -100
        // reports 2980, and so does scrollX 1900.
        final int contentWidth = getContentWidth();
        final int viewportWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int scrollX = getScrollX();

        final int scrollRange = Math.max(0, contentWidth - viewportWidth);
        // 当left边缘超出  0时，计算偏移
        if (scrollX < 0) {
            return contentWidth - scrollX;
        } else
            // 当right边缘大于 scrollRange，时候，计算偏移
            if (scrollX > scrollRange) {
                return contentWidth + (scrollX - scrollRange);
            } else {
                return contentWidth;
            }
    }

    // 根据 OverScroller 的计算结果更新滚动位置
    @Override
    public void computeScroll() {
        // Works only while a fling or spring-back is active; computeScrollOffset advances it to
        // the current frame.
        if (scroller.computeScrollOffset()) {
            // 获取 View 原始的滚动位置
            int oldX = getScrollX();
            int oldY = getScrollY();

            // 更新 View 放置的位置
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();

            if (oldX != x || oldY != y) {
                final int range = getScrollRange();
                final int overScrollMode = getOverScrollMode();
                final boolean canOverScroll = overScrollMode == OVER_SCROLL_ALWAYS ||
                        (overScrollMode == OVER_SCROLL_IF_CONTENT_SCROLLS && range > 0);

                // Moves through overScrollBy, which allows up to overflingDistance past the range
                // and calls onOverScrolled to set the position.
                overScrollBy(x - oldX, y - oldY, oldX, oldY, range, 0,
                        overflingDistance, 0, false);
                onScrollChanged(getScrollX(), getScrollY(), oldX, oldY);

                // The glow absorbs the remaining speed only on the frame that first crosses an
                // edge from inside. canOverScroll needs a mode other than NEVER, which are the
                // modes for which setOverScrollMode keeps edge effects.
                if (canOverScroll) {
                    if (x < 0 && oldX >= 0) {
                        leftEdge.onAbsorb((int) scroller.getCurrVelocity());
                    } else if (x > range && oldX <= range) {
                        rightEdge.onAbsorb((int) scroller.getCurrVelocity());
                    }
                }
            }

            // awakenScrollBars 没有触发重绘时，手动请求下一帧
            if (!awakenScrollBars()) {
                ViewCompat.postInvalidateOnAnimation(this);
            }
        }
    }

    /**
     * Paints the edge glows over the content after the normal draw. Each EdgeEffect draws along
     * its own top edge, so the canvas is rotated to lay that edge on the view's left or right
     * side; with mode NEVER there are no effects and this is skipped.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (this.leftEdge != null) {
            final int scrollX = getScrollX();
            if (!this.leftEdge.isFinished()) {
                final int restoreCount = canvas.save();
                canvas.rotate(-90);

                int height = getHeight() - getPaddingTop() - getPaddingBottom();

                // Lays the glow along the left side, shifted by scrollX only when that is
                // negative, so it stays at the visible left edge while overscrolled.
                canvas.translate(-height - getPaddingTop(), Math.min(0, scrollX));
                leftEdge.setSize(height, getWidth());
                boolean repost = this.leftEdge.draw(canvas);
                if (repost) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }
                canvas.restoreToCount(restoreCount);
            }

            if (!this.rightEdge.isFinished()) {
                final int restoreCount = canvas.save();
                final int width = getWidth();
                final int height = getHeight() - getPaddingTop() - getPaddingBottom();

                canvas.rotate(90);
                // Puts the right glow at the visible right edge: range + width normally, or
                // scrollX + width when overscrolled past the range.
                canvas.translate(getPaddingTop(), -(Math.max(getScrollRange(), scrollX) + width));
                rightEdge.setSize(height, width);

                if (rightEdge.draw(canvas)) {
                    ViewCompat.postInvalidateOnAnimation(this);
                }

                canvas.restoreToCount(restoreCount);
            }
        }
    }

    /**
     * Largest in-range scrollX, the content width minus the padded viewport, never negative;
     * Weather24HourlyWeatherView also uses it to place its indicator.
     */
    public int getScrollRange() {
        return Math.max(0,
                getContentWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
    }

    /**
     * Total content width in pixels; the scroll range, fling bounds and scrollbar range all derive
     * from it.
     */
    protected abstract int getContentWidth();

    /**
     * 如果onOverScrolled方法被触发，那么我们使用Scroller.springBack来执行弹性回弹效果。
     */
    @Override
    protected void onOverScrolled(int x, int y, boolean clampedX, boolean clampedY) {
        // During a fling or spring-back, the position is written straight into View's mScrollX and
        // mScrollY fields by reflection instead of through scrollTo, then reported with
        // onScrollChanged. If a field cannot be found or set, the error is printed and that
        // coordinate keeps its value, while onScrollChanged still reports the new one. With no
        // scroller animation running, as during a drag, scrollTo applies the position.
        if (!scroller.isFinished()) {
            final int oldX = getScrollX();
            final int oldY = getScrollY();

            // 通过反射直接设置 mScrollX、mScrollY
            try {
                Field mScrollX = View.class.getDeclaredField("mScrollX");
                mScrollX.setAccessible(true);
                mScrollX.setInt(this, x);
                Field mScrollY = View.class.getDeclaredField("mScrollY");
                mScrollY.setAccessible(true);
                mScrollY.setInt(this, y);
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }

            // Must be set before onScrollChanged to ensure getX(), getY() work.
            onScrollChanged(x, y, oldX, oldY);
            // A clamped x means the fling reached its overshoot limit, so the scroller springs
            // back into the range from 0 to getScrollRange.
            if (clampedX) {
                scroller.springBack(x, y, 0, getScrollRange(), 0, 0);
            }
        } else {
            super.scrollTo(x, y);
        }

        // Shows the scrollbars after every position change.
        awakenScrollBars();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is fed to the velocity tracker first, so the fling speed covers the whole
        // gesture; the method always returns true and consumes all touches.
        ensureVelocityTracker();
        velocityTracker.addMovement(event);

        final int actionMask = event.getAction() & MotionEvent.ACTION_MASK;

        switch (actionMask) {
            // A new touch first keeps the parent from intercepting, stops any fling, and resets
            // tracking for this pointer.
            case MotionEvent.ACTION_DOWN: {
                final ViewParent parent = getParent();
                if (parent != null) {
                    // requestDisallowInterceptTouchEvent(boolean disallowIntercept)
                    // Requesting true for this method sets
                    // FLAG_DISALLOW_INTERCEPT on this view parent for this view tree
                    // until the end of the current MotionEvent stream.
                    parent.requestDisallowInterceptTouchEvent(true);
                }

                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }

                // X Y
                lastTouchX = (int) event.getX();
                lastTouchY = (int) event.getY();

                // 将第一个手指保存，当 在onSecondaryPointerUp 时作为当前手指
                activePointerId = event.getPointerId(0);
                resetVelocityTracker();
                velocityTracker.addMovement(event);

                // 当被fling的时候，及时停下来，继续滑动
                isDragging = !scroller.isFinished();

                break;
            }
            case MotionEvent.ACTION_MOVE: {
                int activePointerIndex = event.findPointerIndex(activePointerId);
                // The active pointer is not in this event, as when its DOWN was never seen; the
                // move is logged and ignored.
                if (activePointerIndex == -1) {
                    // if pointer-down event is not captured, skip it.
                    // if this happens, gesture handing is wrong.
                    Log.e("WeatherScrollView", "Invalid pointerId=" + activePointerId + " in onTouchEvent");
                    break;
                }

                final int x = (int) event.getX(activePointerIndex);
                final int y = (int) event.getY(activePointerIndex);

                // Delta
                int dx = lastTouchX - x;
                // A positive dx means the finger moved left, which scrolls the content toward
                // larger scrollX.
                int dy = lastTouchY - y;

                //判断是否可以滚动了，是通过touchSlop来判断的
                if (!this.isDragging) {
                    // 当X方向移动距离大于最小间距，才会响应事件
                    if (Math.abs(dx) > touchSlop &&
                            Math.abs(dy) < Math.abs(dx)) {
                        // A drag starts after more than touchSlop of horizontal travel that also
                        // exceeds the vertical travel. Strictly inside the range the parent is
                        // kept out; at either end, with allowInterceptTouchEvent set, the parent
                        // may take the gesture.
                        final int scrollX = getScrollX();
                        // 刚好位于0 && RealRange时不分配，否则 allowInterceptTouchEvent申请
                        if ((scrollX > 0) && (scrollX < getScrollRange())) {
                            final ViewParent parent = getParent();
                            if (parent != null) {
                                // 禁止父View的拦截事件
                                parent.requestDisallowInterceptTouchEvent(true);
                            }
                        } else if (this.allowInterceptTouchEvent) {
                            // 申请拦截
                            final ViewParent parent = getParent();
                            if (parent != null) {
                                // 允许父View的拦截事件
                                parent.requestDisallowInterceptTouchEvent(false);
                            }
                        }

                        isDragging = true;

                        // Taking the slop off keeps the content from jumping by touchSlop on the
                        // first dragging frame. Example: slop 24 and dx 30 scroll by 6.
                        if (dx > 0) {
                            // 扣除 touchSlop
                            dx -= touchSlop;
                        } else {
                            // 扣除 touchSlop
                            dx += touchSlop;
                        }
                        ensureVelocityTracker();
                        velocityTracker.addMovement(event);
                    } else if (this.allowInterceptTouchEvent || Math.abs(dy) > Math.abs(dx)) {
                        // 响应Y轴
                        final ViewParent parent = getParent();
                        if (parent != null) {
                            // 允许父View的拦截事件
                            parent.requestDisallowInterceptTouchEvent(false);
                        }
                    }
                }

                if (isDragging) {
                    //true 表示正在滑动

                    lastTouchX = x;
                    int oldX = getScrollX();
                    int oldY = getScrollY();
                    int range = getScrollRange();

                    // The last argument marks this as a touch scroll, limited to
                    // overscrollDistance past either end. A true result means the move was clamped
                    // at that limit, and the velocity history is then cleared.
                    if (overScrollBy(dx, 0, getScrollX(), 0, range,
                            0, overscrollDistance, 0, true)) {
                        // used the horizontal dir.
                        velocityTracker.clear();
                    }

                    // 在Android O上，边缘视觉效果进一步了解滚动。每次事件的滚动偏移量被用来确定运动的方向，边缘光效是“推”在屏幕中开始导致运动的运动方向

                    // 是否允许越界效果
                    final int overScrollMode = getOverScrollMode();
                    final boolean canScrollHorizontal =
                            overScrollMode == View.OVER_SCROLL_ALWAYS || (overScrollMode ==
                                    View.OVER_SCROLL_IF_CONTENT_SCROLLS && range > 0);

                    // Edges are pulled only for modes other than NEVER, the modes in which
                    // setOverScrollMode has created them.
                    if (canScrollHorizontal) {
                        // The pull is dx as a fraction of the view width. Left and right use
                        // mirrored touch positions (1 - y/height against y/height) because their
                        // canvases are rotated in opposite directions. Pulling one edge releases
                        // the other.
                        final int pulledOutX = oldX + dx;
                        if (pulledOutX < 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // 第一个参数是偏移量，第二个是触摸点
                                leftEdge.onPull((float) dx / getWidth(), 1 - event.getY(activePointerIndex) / getHeight());
                            } else {
                                // 第一个参数是偏移量
                                leftEdge.onPull((float) dx / getWidth());
                            }
                            if (!rightEdge.isFinished()) {
                                rightEdge.onRelease();
                            }
                        } else if (pulledOutX > range) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                rightEdge.onPull((float) dx / getWidth(), event.getY(activePointerIndex) / getHeight());
                            } else {
                                rightEdge.onPull((float) dx / getWidth());
                            }
                            if (!leftEdge.isFinished()) {
                                leftEdge.onRelease();
                            }
                        }

                        // Keeps frames coming while either glow is animating.
                        if (leftEdge != null && (!leftEdge.isFinished() || !rightEdge.isFinished())) {
                            ViewCompat.postInvalidateOnAnimation(this);
                        }
                    }
                }


                break;
            }
            // On cancel, a drag springs back into range and all gesture state is cleared; a cancel
            // before any drag started changes nothing.
            case MotionEvent.ACTION_CANCEL:
                // 手势被取消时回弹
                if (isDragging) {
                    if (scroller.springBack(getScrollX(), getScrollY(), 0, getScrollRange(), 0, 0)) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }
                    this.activePointerId = -1;
                    this.isDragging = false;
                    recycleVelocityTracker();
                    if (this.leftEdge != null) {
                        this.leftEdge.onRelease();
                        this.rightEdge.onRelease();
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // 非最后一个手指离开
                onSecondaryPointerUp(event);
                break;
            case MotionEvent.ACTION_UP:
                if (isDragging) {


                    final VelocityTracker velocityTracker = this.velocityTracker;
                    // scroller.fling 在调用之前注意调用
                    // velocityTracker.computeCurrentVelocity
                    velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);

                    // Velocity is in pixels per second (the 1000 ms unit), capped at
                    // maximumFlingVelocity, and taken for the active pointer only.
                    int initialVelocity = (int) velocityTracker.getXVelocity(activePointerId);

                    // The fling gets the negated velocity: a finger moving right gives a positive
                    // velocity but must lower scrollX. A slower release springs back if the view
                    // is overscrolled.
                    if (Math.abs(initialVelocity) > minimumFlingVelocity) {
                        // 速度足够时交给 Scroller 做惯性滑动，由 computeScroll 驱动位置更新
                        fling(-initialVelocity);

                    } else if (scroller.springBack(getScrollX(), getScrollY(), 0, getScrollRange(), 0, 0)) {
                        ViewCompat.postInvalidateOnAnimation(this);
                    }

                    this.activePointerId = -1;
                    this.isDragging = false;
                    recycleVelocityTracker();
                    if (this.leftEdge != null) {
                        this.leftEdge.onRelease();
                        this.rightEdge.onRelease();
                    }
                }
                break;
        }
        return true;
    }

    public WeatherHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Reads the platform's scaled slop, fling speeds and overscroll limits once.
     * setWillNotDraw(false) makes sure this View's onDraw is called.
     */
    public WeatherHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new OverScroller(getContext());
        setFocusable(true);
        setWillNotDraw(false);

        // 获取最小间距
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        overscrollDistance = configuration.getScaledOverscrollDistance();
        overflingDistance = configuration.getScaledOverflingDistance();
    }

    /**
     * Read on each move before a drag starts; see the allowInterceptTouchEvent field.
     */
    public void setAllowInterceptTouchEvent(boolean allowInterceptTouchEvent) {
        this.allowInterceptTouchEvent = allowInterceptTouchEvent;
    }

    /**
     * Creates the pair of edge effects once for any mode except NEVER, and drops them for NEVER.
     * draw and the touch and fling code check leftEdge or the mode before using them.
     */
    @Override
    public void setOverScrollMode(int overScrollMode) {
        if (overScrollMode != OVER_SCROLL_NEVER) {
            if (leftEdge == null) {
                Context context = getContext();
                leftEdge = new EdgeEffect(context);
                rightEdge = new EdgeEffect(context);
            }
        } else {
            leftEdge = null;
            rightEdge = null;
        }
        super.setOverScrollMode(overScrollMode);
    }
}
