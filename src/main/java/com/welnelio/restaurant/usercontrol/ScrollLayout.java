/*
 * Horizontal pager that lays its children side by side and moves between them by scrolling its own
 * content. A drag scrolls directly. Lifting the finger snaps to a page with a Scroller animation
 * that computeScroll advances each frame. Every page change goes through setCurScreen, so the
 * callback fires once per real change.
 */
package com.welnelio.restaurant.usercontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup {
	private Scroller mScroller;
	private int mCurScreen = 0;
	private int mTouchSlop;
	private float mLastMotionX;
	private float mDownX;
	private boolean mDragging;
	private ScrollPageCallback mScrollPageCallback;

	public interface ScrollPageCallback {
		public void onScrollPage(int index);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollPageCallback(ScrollPageCallback callback) {
		mScrollPageCallback = callback;
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
		// Scrolls back to the current page after a size change; for example, page 2 at width 480
		// scrolls to 960.
		scrollTo(mCurScreen * MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int left = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() != View.GONE) {
				int width = child.getMeasuredWidth();
				child.layout(left, 0, left + width, child.getMeasuredHeight());
				left += width;
			}
		}
	}

	/**
	 * 滚动到下一页，最后一页之后直接回到第一页
	 */
	public void snapToNextScreen() {
		// Past the last page it jumps straight to page 0. It stops any running animation first so
		// that the animation cannot keep scrolling after the jump.
		if (mCurScreen >= getChildCount() - 1) {
			mScroller.forceFinished(true);
			scrollTo(0, 0);
			setCurScreen(0);
		} else {
			snapToScreen(mCurScreen + 1);
		}
	}

	private void snapToScreen(int whichScreen) {
		whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int delta = whichScreen * getWidth() - getScrollX();
		// The duration is twice the pixel distance, in ms. From scrollX 0 to page 1 at width 480,
		// delta is 480 and the animation lasts 960 ms.
		mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta) * 2);
		setCurScreen(whichScreen);
		invalidate();
	}

	private void setCurScreen(int whichScreen) {
		boolean changed = whichScreen != mCurScreen;
		mCurScreen = whichScreen;
		if (changed && mScrollPageCallback != null) {
			mScrollPageCallback.onScrollPage(whichScreen);
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = mLastMotionX = ev.getX();
			mDragging = false;
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - mDownX) > mTouchSlop) {
			// Once the finger has moved more than the touch slop from where it went down, the
			// gesture is taken from the children and later events go to onTouchEvent.
			mDragging = true;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mScroller.forceFinished(true);
			mDownX = mLastMotionX = x;
			break;
		case MotionEvent.ACTION_MOVE:
			scrollBy((int) (mLastMotionX - x), 0);
			mLastMotionX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 拖动超过一页的四分之一则翻页
			int whichScreen = mCurScreen;
			// At width 480 the threshold is 120. A 150 px drag to the left advances one page and a
			// 100 px drag snaps back. snapToScreen clamps at either end.
			if (mDownX - x > getWidth() / 4) {
				whichScreen++;
			} else if (x - mDownX > getWidth() / 4) {
				whichScreen--;
			}
			snapToScreen(whichScreen);
			mDragging = false;
			break;
		}
		return true;
	}
}
