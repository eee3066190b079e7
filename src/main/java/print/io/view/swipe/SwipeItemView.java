/*
 * Base class for list rows whose content can be swiped sideways to reveal edit and delete buttons.
 * The constructor inflates a shared layout, sizes the content and the scroll view to the screen
 * width, and measures the reveal width on the first layout. It also wires a touch listener that
 * turns short, nearly still touches into taps on the content, edit or delete area. The
 * CustomHorizontalScrollView reports flings and released drags, and the row then settles fully
 * open or fully closed. Subclasses inflate their own views into contentView and bind the item, and
 * a SwipeGroup, when set, is told about each touch down.
 */
package print.io.view.swipe;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import print.io.R;

import unnamed.SwipeGroup;
import unnamed.SwipeScrollCallback;
import unnamed.AppUtils;

@SuppressLint({"NewApi", "ClickableViewAccessibility"})
public abstract class SwipeItemView<I, L extends SwipeItemView.ItemListener<I>> extends LinearLayout {

    // Receives taps and swipe-button actions for the bound item; subclasses narrow L to add their
    // own callbacks.
    public interface ItemListener<I> {

        void onSwipeTouch(OnTouchListener onTouchListener);

        void onContentTap(I item);

        void onEdit(I item);

        void onDelete(I item);
    }

    // Cached once for all instances, with -1 meaning not yet read; touchSlop is AppUtils.dpToPx of
    // 10 and limits how far a touch may move and still count as a tap.
    private static Integer screenWidth = -1;
    private static int touchSlop = -1;

    protected I item;
    protected CustomHorizontalScrollView scrollView;
    protected ViewGroup contentView;
    protected L itemListener;

    // Total width of the visible swipe buttons, measured once on the first layout; it is 0 until
    // then.
    private int revealWidth;
    // True from a touch down on this row until up, cancel, or any open or close call; while it is
    // false, move events are swallowed.
    private boolean touching = false;
    private View editButton;
    private View deleteButton;

    private SwipeGroup swipeGroup;

    public SwipeItemView(Context context) {
        this(context, null);
    }

    public SwipeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        synchronized (screenWidth) {
            if (screenWidth == -1) {
                screenWidth = AppUtils.getScreenWidth(context);
                touchSlop = AppUtils.dpToPx(context, 10);
            }
        }

        inflate(getContext(), R.layout.swipe_item_view, this);

        editButton = findViewById(R.id.swipe_edit);
        deleteButton = findViewById(R.id.swipe_delete);
        contentView = (ViewGroup) findViewById(R.id.swipe_content);

        // Force the content width to the screen width
        final LayoutParams params = (LayoutParams) contentView.getLayoutParams();
        // The content matches the scroll view's width, so at scroll offset 0 it fills the row and
        // the buttons come into view only by scrolling.
        params.width = screenWidth;

        addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs only once: later visibility changes to the buttons do not update
                // revealWidth or the margin.
                removeOnLayoutChangeListener(this);
                // Example: an edit button of 120 px and a delete button of 150 px, both shown,
                // give 270; with edit hidden, the result is 150.
                revealWidth = (editButton.isShown() ? editButton.getWidth() : 0) +
                        (deleteButton.isShown() ? deleteButton.getWidth() : 0);
                params.rightMargin = revealWidth;
            }
        });

        editButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onEdit(item);
                }
            }
        });

        deleteButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    itemListener.onDelete(item);
                }
            }
        });

        scrollView = (CustomHorizontalScrollView) findViewById(R.id.scrollview_container);
        scrollView.getLayoutParams().width = screenWidth;
        scrollView.setOnTouchListener(new OnTouchListener() {

            private Rect contentRect = new Rect();
            private Rect editRect = new Rect();
            private Rect deleteRect = new Rect();

            private View pressedView;
            private boolean pressed;
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The rects are read again on every event because scrolling moves the content and
                // buttons on screen.
                contentView.getGlobalVisibleRect(contentRect);
                editButton.getGlobalVisibleRect(editRect);
                deleteButton.getGlobalVisibleRect(deleteRect);

                int x = (int) event.getRawX();
                int y = (int) event.getRawY();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (swipeGroup != null) {
                            swipeGroup.onItemTouched(SwipeItemView.this);
                        }
                        touching = true;
                        pressed = true;
                        downX = event.getRawX();
                        downY = event.getRawY();
                        // The press highlight goes to whichever of the three areas holds the down
                        // point.
                        if (contentRect.contains(x, y)) {
                            pressedView = contentView;
                        } else if (editRect.contains(x, y)) {
                            pressedView = editButton;
                        } else if (deleteRect.contains(x, y)) {
                            pressedView = deleteButton;
                        }
                        pressedView.setPressed(pressed);
                        break;
                    }
                    case MotionEvent.ACTION_CANCEL: {
                        touching = false;
                        // Cancel clears the press without dispatching anything.
                        pressedView.setPressed(false);
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        // A tap fires only if the finger stayed within touchSlop and touching was
                        // not cleared mid-gesture; the target is chosen by where the finger lifts,
                        // not by where it went down.
                        if (touching && pressed && itemListener != null) {
                            if (contentRect.contains(x, y)) {
                                itemListener.onContentTap(item);
                            } else if (editRect.contains(x, y)) {
                                itemListener.onEdit(item);
                            } else if (deleteRect.contains(x, y)) {
                                itemListener.onDelete(item);
                            }
                        }
                        touching = false;
                        pressedView.setPressed(false);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        if (pressed) {
                            // Once either axis drifts past touchSlop, pressed stays false for the
                            // rest of the gesture. With touchSlop 30, a 20 px move keeps it and a
                            // 40 px move drops it.
                            pressed &= Math.abs(event.getRawX() - downX) <= touchSlop;
                            pressed &= Math.abs(event.getRawY() - downY) <= touchSlop;
                        }
                        pressedView.setPressed(touching && pressed);
                        if (!touching) {
                            // Consuming the move keeps the scroll view from dragging after the row
                            // was opened or closed during this gesture.
                            return true;
                        }
                        break;
                    }
                }
                // Returning false lets the scroll view handle the event too, so drags and flings
                // still reach its detector.
                return false;
            }
        });

        scrollView.setScrollListener(new SwipeScrollCallback() {
            @Override
            public void onScrollEnded() {
                // Settles to the nearer side: with revealWidth 270, scrollX 140 opens because it
                // is over 135, and scrollX 130 closes.
                if (scrollView.getScrollX() > revealWidth / 2) {
                    openSwipe();
                } else {
                    closeSwipe();
                }
            }

            @Override
            public void onSwiped(boolean swipedLeft) {
                // A left fling opens the row and a right fling closes it, whatever the current
                // offset.
                if (swipedLeft) {
                    openSwipe();
                } else {
                    closeSwipe();
                }
            }
        });
        applySwipeState(true);
    }

    public void openSwipe() {
        scrollView.smoothScrollToEnd();
    }

    // Both paths also clear touching, so the touch listener swallows any remaining move events of
    // the current gesture.
    public void applySwipeState(boolean immediately) {
        if (immediately) {
            scrollView.scrollToStartImmediately();
        } else {
            scrollView.smoothScrollToStart();
        }
        touching = false;
    }

    public void closeSwipe() {
        applySwipeState(false);
    }

    // Call this before the first layout for it to affect revealWidth, which is measured only once.
    public void setDeleteButtonVisibility(boolean visibility) {
        AppUtils.setViewsVisible(visibility, deleteButton);
    }

    public void setEditButtonVisibility(boolean visibility) {
        AppUtils.setViewsVisible(visibility, editButton);
    }

    // Only stores the item; subclasses override this to rebind their views.
    public void setItem(I item) {
        this.item = item;
    }

    public void setItemListener(L itemListener) {
        this.itemListener = itemListener;
    }

    // The group is told about each touch down on this row through onItemTouched.
    public void setSwipeGroup(SwipeGroup swipeGroup) {
        this.swipeGroup = swipeGroup;
    }
}
