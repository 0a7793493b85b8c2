/*
 * Lets the user close an Activity by dragging its content to the right, with a shadow drawn along
 * the content's left edge. attachToActivity moves the window's content into this layout and must
 * run before any gesture. onInterceptTouchEvent claims the drag once it is clearly horizontal and
 * rightward. onTouchEvent then scrolls the content with the finger and, on release, either springs
 * back or slides off-screen through the Scroller, which computeScroll drives frame by frame.
 * refreshData, run on each layout change, finds the ViewPagers, HorizontalScrollViews and first
 * ScrollView, so swipes meant for those children are left to them.
 */
package com.calvotro.xhb.focusapp.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.calvotro.xhb.focusapp.R;

import java.util.LinkedList;
import java.util.List;

/**
 * 仿微信滑动返回界面
 */
public class SwipeBackLayout extends FrameLayout {

    /**
     * Scaled system touch slop in pixels; movement must exceed it before a drag counts as a swipe.
     */
    private   int mTouchSlop;//最小的滑动距离
    private   View    mContentView;   //整个ActivityView
    /**
     * Raw X of the previous touch event; onTouchEvent turns the change since then into each scroll
     * step.
     */
    private   int     tempX;    //临时值
    /**
     * Animates the release, either back to scrollX 0 or off to the right.
     */
    private   Scroller     mScroller;//滑动控制类
    /**
     * Captured in refreshData; it sets both the one-third release threshold and the slide-out
     * distance.
     */
    private   int          viewWidth;//控件的宽度
    private   Activity     mActivity;//需要滑动销毁页面的Activity
    private   Drawable     mShadowDrawable;//用于绘制阴影视图
    private   List<ViewPager> mViewPagers             = new LinkedList<>();   //手动查询到的ViewPager
    private   List<HorizontalScrollView> mHorizontalScrollViews = new LinkedList<>();   //手动查询到的HorizontalScrollView
    /**
     * Set on release and read by computeScroll, which finishes the Activity once the slide-out
     * animation ends.
     */
    private   boolean        isFinish;       //标志位,finish Activity
    /**
     * Latched true once a move passes the slop test, and cleared only on ACTION_UP.
     */
    private   boolean        isSilding;      //标记是否处于滑动状态
    /**
     * Raw screen coordinates of ACTION_DOWN, recorded in onInterceptTouchEvent.
     */
    private   int            downX, downY;   //按下的虚拟点
    private   ScrollView     scrollView;     //查询到的ScrollView
    private   boolean mEnable = true;   //是否启用滑动

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop =ViewConfiguration.get(context).getScaledTouchSlop();
        mScroller =new Scroller(context);
        // The shadow drawable is loaded once here and drawn in dispatchDraw.
        mShadowDrawable = getResources().getDrawable(R.drawable.shadow_left);
    }

    /**
     * 设置SwipeBackLayout的Activity
     * @param activity 需要滑动销毁的Activity
     */
    public void attachToActivity(Activity activity){
        mActivity = activity;
        // Reads the theme's windowBackground and puts it on the moved content, so the swiped view
        // is not transparent over the screen behind it.
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        final int resId = a.getResourceId(0, 0);
        a.recycle();
        final ViewGroup decorView = (ViewGroup)activity.getWindow().getDecorView();
        final ViewGroup child = (ViewGroup)decorView.getChildAt(0);
        child.setBackgroundResource(resId);
        // The child must leave the decor view before it can be added here, because a View can have
        // only one parent.
        decorView.removeView(child);
        this.addView(child);
        // Runs after addView because setContentView reads the child's parent, which by then is
        // this layout.
        setContentView(child);
        decorView.addView(this);
    }

    private void setContentView(View view) {
        // The parent is this SwipeBackLayout, so every scroll and position read on mContentView
        // moves this layout's whole content.
        mContentView =(View) view.getParent();
    }

    /**
     * 使Activity可滑动销毁
     * @param enable    是否可用
     */
    public void setEnableGesture(boolean enable) {
        mEnable = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // When disabled, no event is intercepted and the gesture never starts.
        if (!mEnable)
            return false;
        int action = event.getAction();

        // A touch on a ViewPager past its first page goes to the pager; swipe-back is offered only
        // while it shows item 0.
        ViewPager   vp  = getTouchViewPager(mViewPagers, event);
        if (vp != null && vp.getCurrentItem() != 0) {
            //在ViewPager中停止向下传递
            return super.onInterceptTouchEvent(event);
        }

        // Likewise, a HorizontalScrollView that is already scrolled keeps the touch.
        HorizontalScrollView hv = getTouchHorizontalScrollView(mHorizontalScrollViews, event);
        if (hv != null && hv.getScrollX() != 0) {
            //已经处于横向滑动的状态
            return super.onInterceptTouchEvent(event);
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // tempX starts at the down point, so the first move in onTouchEvent scrolls by the
                // distance moved since the down event.
                downX = tempX =(int) event.getRawX();
                downY =(int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int currentX = (int) event.getRawX();
                int currentY = (int) event.getRawY();
                // The drag is taken only when the finger has moved more than the slop to the right
                // and less than the slop vertically, e.g. with slop 16 a move of +40 in X and +5
                // in Y is intercepted.
                if (currentX - downX > mTouchSlop && Math.abs(currentY - downY) < mTouchSlop)
                    return true;
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mEnable){
            return false;
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                int moveX = (int) event.getRawX();
                // A rightward move gives a negative delta; for example tempX 300 and moveX 320
                // give -20, and scrollBy(-20) shifts the content 20 px to the right.
                int deltaX = tempX - moveX;
                tempX = moveX;
                int moveY = (int) event.getRawY();
                if (moveX - downX > mTouchSlop && Math.abs(moveY - downY) < mTouchSlop) {
                    isSilding = true;
                }
                // Scrolling happens only while the finger is at or right of the down point, so the
                // content never moves left of its start.
                if (moveX - downX >= 0 && isSilding) {
                    mContentView.scrollBy(deltaX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                isSilding = false;
                // The release point is one third of the width; with viewWidth 1080 the limit is
                // -360, so scrollX -400 slides out and finishes, while -300 springs back.
                if (mContentView.getScrollX() > -viewWidth/3) {
                    scrollOrigin();
                    isFinish =false;
                } else {
                    isFinish =true;
                    scrollRight();
                }
                break;
        }
        return true;
    }
    /**
     * 查询所有的ViewPager
     *
     * @param viewPagers   所有的ViewPager
     * @param parentLayout 父布局
     */
    private void getAlLViewPager(List<ViewPager> viewPagers, ViewGroup parentLayout) {
        // Depth-first search that does not descend into a ViewPager it has found; each hit is
        // appended to the shared list.
        int count = parentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = parentLayout.getChildAt(i);
            if (childView instanceof ViewPager) {
                viewPagers.add((ViewPager) childView);
            } else if (childView instanceof ViewGroup) {
                getAlLViewPager(viewPagers, (ViewGroup) childView);
            }
        }
    }

    /**
     * 获取所有ViewPager
     * @return  ViewPager 不为空
     */
    public List<ViewPager> getAlLViewPagers() {
        return mViewPagers;
    }

    /**
     * 获取所有的HorizontalScrollView
     * @return  HorizontalScrollView 不为空
     */
    public List<HorizontalScrollView> getAlLHorizontalScrollViews() {
        return mHorizontalScrollViews;
    }

    /**
     * 查询所有的HorizontalScroollView
     *
     * @param horizontalScrollViews 存放HorizontalScroollView
     * @param parentLayout          父布局
     */
    private void getAlLHorizontalScrollViews(List<HorizontalScrollView> horizontalScrollViews, ViewGroup parentLayout) {
        int count = parentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = parentLayout.getChildAt(i);
            if (childView instanceof HorizontalScrollView) {
                horizontalScrollViews.add((HorizontalScrollView) childView);
            } else if (childView instanceof ViewGroup) {
                getAlLHorizontalScrollViews(horizontalScrollViews, (ViewGroup) childView);
            }
        }
    }

    /**
     * 返回布局中的第一个ScrollView
     *
     * @param parentLayout 父布局
     * @return null 是没有找到ScrollView
     */
    private ScrollView getScrollView(ViewGroup parentLayout) {
        // Returns the first ScrollView in depth-first order; later ones are ignored.
        int count = parentLayout.getChildCount();
        for (int i = 0; i < count; i++) {
            View childView = parentLayout.getChildAt(i);
            if (childView instanceof ScrollView) {
                return (ScrollView) childView;
            } else if (childView instanceof ViewGroup) {
                ScrollView found = getScrollView((ViewGroup) childView);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * 返回点击的HorizontalScrollView
     * @param horizontalScrollViews   所有HorizontalScrollView
     * @param event                   触摸事件
     * @return                        null 表示点击的不是HorizontalScrollView
     */
    private HorizontalScrollView getTouchHorizontalScrollView(List<HorizontalScrollView> horizontalScrollViews, MotionEvent event) {
        if (horizontalScrollViews == null || horizontalScrollViews.size() == 0)
            return null;
        for (HorizontalScrollView horizontalScrollView : horizontalScrollViews) {
            int[] location = new int[2];    //获取左上角的（x,y）坐标
            // Window coordinates are shifted by the ScrollView's scroll so that the view's
            // position and the touch point are compared in the same scrolled space.
            horizontalScrollView.getLocationInWindow(location); //获取在当前窗口内的绝对坐标
            if (scrollView != null) {
                location[1] += scrollView.getScrollY();
            }
            Rect rect = new Rect(horizontalScrollView.getLeft(),
                    location[1],
                    horizontalScrollView.getWidth(),
                    location[1] + horizontalScrollView.getHeight());
            if (rect.contains((int) event.getX(), (int) (scrollView == null ? event.getY() : scrollView.getScrollY() + event.getY()))) {
                return horizontalScrollView;
            }
        }
        return null;
    }

    /**
     * 返回点击的ViewPager
     *
     * @param viewPagers 所有的ViewPager
     * @param event      触摸事件
     * @return 如果返回null，表示点击的不是ViewPager; 不为null，则是点击的ViewPager
     */
    private ViewPager getTouchViewPager(List<ViewPager> viewPagers, MotionEvent event) {
        if (viewPagers == null || viewPagers.size() == 0)
            return null;
        Rect rect = new Rect();
        for (ViewPager v : viewPagers) {
            // Uses the pager's on-screen visible rectangle, so it is tested against raw screen
            // coordinates and not view-local ones.
            v.getGlobalVisibleRect(rect);   //获取VIew的显示范围
            if (rect.contains((int) event.getRawX(), (int) event.getRawY()))
                return v;
        }
        return null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The child lists and width are refreshed only when the bounds have changed.
        if (changed) {
            refreshData();  //刷新数据
        }
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        // viewWidth is 0 until the first layout, so the release threshold and slide distance hold
        // only after layout.
        this.viewWidth = getWidth();
        //查询所有ViewPager
        getAlLViewPager(mViewPagers, this);
        //查询第一个ScrollView
        scrollView = getScrollView(this);
        //查询所有HorizontalScrollView
        getAlLHorizontalScrollViews(mHorizontalScrollViews, this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadowDrawable != null && mContentView != null) {
            // The shadow sits just left of the content's left edge, so it comes into view as the
            // content scrolls right.
            int left = mContentView.getLeft() - mShadowDrawable.getIntrinsicWidth();
            int right = left + mShadowDrawable.getIntrinsicWidth();
            //为阴影设置大小
            mShadowDrawable.setBounds(left, mContentView.getTop(), right, mContentView.getBottom());
            mShadowDrawable.draw(canvas);   //绘制阴影效果
        }
    }

    private void scrollRight() {
        // Slides from the current scrollX to about -viewWidth; e.g. with width 1080 and scrollX
        // -400, delta is -680, the scroll covers -679 px, and the duration is 680 ms, one
        // millisecond per pixel.
        final int delta = -(viewWidth +mContentView.getScrollX());
        mScroller.startScroll(mContentView.getScrollX(), 0, delta +1, 0, Math.abs(delta));
        postInvalidate();
    }

    private void scrollOrigin() {
        // Returns to scrollX 0; e.g. from -300 it scrolls +300 over 300 ms.
        int delta = -mContentView.getScrollX();
        mScroller.startScroll(mContentView.getScrollX(), 0, delta, 0,Math.abs(delta));
        postInvalidate();
    }


    @Override
    public void computeScroll() {
        // Called on each redraw; it applies the Scroller position and redraws until the animation
        // ends, then finishes the Activity if the release chose slide-out.
        if (mScroller.computeScrollOffset()) {
            mContentView.scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
            if (mScroller.isFinished() && isFinish) {
                mActivity.finish();
            }
        }
    }
}
