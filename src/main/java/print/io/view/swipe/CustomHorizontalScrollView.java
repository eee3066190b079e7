/*
 * Turns a horizontal scroll view into a swipe row that reports flings and released drags, so the
 * caller can choose where the row settles. Each touch event goes first to a gesture detector. A
 * fast horizontal fling is reported through onSwiped, a mostly vertical drag is consumed without
 * scrolling, and any other drag sets scrolling so that the following up or cancel reports
 * onScrollEnded. Callers then settle the position with the three scroll methods, which post
 * prebuilt runnables so the scroll runs on a later pass of the message queue instead of inside the
 * touch callback.
 */
package print.io.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.ViewTreeObserver.OnScrollChangedListener;
import android.widget.HorizontalScrollView;

import unnamed.SwipeScrollCallback;

@SuppressLint("ClickableViewAccessibility")
public class CustomHorizontalScrollView extends HorizontalScrollView {
    /**
     * Built once in the constructor so the same instance can be posted and later removed with
     * removeCallbacks; a new object on each call could not be cancelled.
     */
    private Runnable smoothScrollToStartRunnable;
    private Runnable scrollToStartRunnable;
    private Runnable smoothScrollToEndRunnable;

    /**
     * Set by the detector's onScroll once a drag starts. It is cleared by the next up or cancel,
     * or by a fling, so a gesture reports either onSwiped or onScrollEnded, never both.
     */
    private boolean scrolling = false;

    private GestureDetector gestureDetector;

    private SwipeScrollCallback scrollListener;

    private OnScrollChangedListener scrollChangedListener;

    public CustomHorizontalScrollView(Context context) {
        this(context, null);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        // Every event reaches this detector before the scroll view's own handling; see
        // onTouchEvent.
        gestureDetector = new GestureDetector(context, new SwipeGestureListener());
        setFadingEdgeLength(0);

        smoothScrollToStartRunnable = new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(0, 0);
            }
        };
        scrollToStartRunnable = new Runnable() {
            @Override
            public void run() {
                scrollTo(0, 0);
            }
        };
        smoothScrollToEndRunnable = new Runnable() {
            @Override
            public void run() {
                // HorizontalScrollView clamps the target getWidth() to its maximum scroll offset,
                // so this lands at the end.
                smoothScrollTo(getWidth(), 0);
            }
        };
    }

    private void notifySwipe(boolean swipedLeft) {
        // The fling settles the drag, and the detector takes its ACTION_UP, so the drag ends here.
        scrolling = false;
        if (scrollListener != null) {
            scrollListener.onSwiped(swipedLeft);
        }
    }

    private void notifyScrollEnded() {
        if (scrollListener != null) {
            scrollListener.onScrollEnded();
        }
    }

    public void smoothScrollToEnd() {
        // Compares against the unclamped target getWidth(), not the actual end offset.
        if (getScrollX() != getWidth()) {
            post(smoothScrollToEndRunnable);
        }
    }

    public void smoothScrollToStart() {
        if (getScrollX() != 0) {
            // Dropping a pending copy first means repeated calls queue at most one scroll to the
            // start.
            removeCallbacks(smoothScrollToStartRunnable);
            post(smoothScrollToStartRunnable);
        }
    }

    public void scrollToStartImmediately() {
        if (getScrollX() != 0) {
            removeCallbacks(smoothScrollToStartRunnable);
            // Posting at the front of the queue makes the jump run before runnables already
            // waiting; cancelling the pending smooth scroll avoids a second, animated scroll to
            // the same place.
            getHandler().postAtFrontOfQueue(scrollToStartRunnable);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because of the short-circuit, the detector only sees events for which super already
        // chose to intercept.
        if (super.onInterceptTouchEvent(ev) && gestureDetector.onTouchEvent(ev)) {
            return true;
        }
        return false;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector handles, such as a qualifying fling on ACTION_UP or a mostly
        // vertical drag, bypass the scroll view's own handling, so such a drag never moves the
        // row.
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // Only a drag that the detector saw as a scroll and that did not end in a
                // qualifying fling arrives here with scrolling set, so a plain tap reports
                // nothing.
                if (scrolling) {
                    scrolling = false;
                    notifyScrollEnded();
                }
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener scrollChangedListener) {
        this.scrollChangedListener = scrollChangedListener;
    }

    public void setScrollListener(SwipeScrollCallback scrollListener) {
        this.scrollListener = scrollListener;
    }

    class SwipeGestureListener extends SimpleOnGestureListener {

        /**
         * Thresholds in pixels and pixels per second: a fling must travel more than 5 px
         * horizontally at more than 300 px/s.
         */
        private static final float MIN_FLING_DISTANCE = 5f;
        private static final float MIN_FLING_VELOCITY = 300f;
        /**
         * A move step counts as vertical when its y distance is more than three times its x
         * distance.
         */
        private static final float MIN_SCROLL_DISTANCE = 3f;

        /**
         * Stands in for onFling's first event when the detector passes null for it.
         */
        private MotionEvent lastDownEvent = null;

        @Override
        public boolean onDown(MotionEvent e) {
            // A copy, as the framework recycles the event after dispatch.
            lastDownEvent = MotionEvent.obtain(e);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            MotionEvent event1 = e1 == null ? lastDownEvent : e1;
            if (event1 != null && e2 != null) {
                // Positive when the finger moved left. Example: down at x=400 and up at x=200
                // gives 200, so with velocityX -1200 the first branch reports a left swipe; the
                // same path at -250 px/s matches neither branch and returns false, leaving
                // onTouchEvent to report onScrollEnded.
                final float distanceX = event1.getX() - e2.getX();
                if (distanceX > MIN_FLING_DISTANCE && velocityX < -MIN_FLING_VELOCITY) {
                    notifySwipe(true);
                    return true;
                } else if (e2.getX() - event1.getX() > MIN_FLING_DISTANCE && velocityX > MIN_FLING_VELOCITY) {
                    notifySwipe(false);
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Marks the gesture as a drag even when the result below is true.
            scrolling = true;
            // Example: distanceX 2 and distanceY 10 gives 10 > 6, so true and onTouchEvent
            // consumes the event; distanceX 10 and distanceY 5 gives false, and the scroll view
            // scrolls.
            return Math.abs(distanceY) > MIN_SCROLL_DISTANCE * Math.abs(distanceX);
        }
    }
}
