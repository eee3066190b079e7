/*
 * Stand-in for com.slidingmenu.lib.SlidingMenu of the SlidingMenu library (jfeinstein10), which no
 * registry serves. A small working version: a menu view lying behind the content view; opening the
 * menu slides the content aside, leaving the behind offset of it visible. It opens and closes by
 * call or by a horizontal drag (per touch mode), from the left or the right side.
 */
package com.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A content view over a menu view; the content slides aside to show the menu.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	/** A drag opens the menu only from the content's edge. */
	public static final int TOUCHMODE_MARGIN = 0;
	/** A drag anywhere opens or closes the menu. */
	public static final int TOUCHMODE_FULLSCREEN = 1;
	/** Dragging does nothing. */
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250;
	/** Width of the edge, in dp, where a drag may start in TOUCHMODE_MARGIN. */
	private static final int MARGIN_DP = 48;

	/**
	 * Called when the menu has closed.
	 */
	public interface OnClosedListener {
		void onClosed();
	}

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private int mode = LEFT;
	private int behindOffset;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	private int touchModeBehind = TOUCHMODE_MARGIN;
	private boolean slidingEnabled = true;
	private boolean menuShowing;
	private OnClosedListener onClosedListener;

	// State of the current drag
	private boolean tracking;
	private boolean dragging;
	private float downX;
	private float downY;
	private float downTranslation;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		above = new FrameLayout(context);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behind.setVisibility(View.INVISIBLE);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getMenu() {
		return behind.getChildAt(0);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public View getContent() {
		return above.getChildAt(0);
	}

	/**
	 * @param mode LEFT (menu on the left side) or RIGHT
	 */
	public void setMode(int mode) {
		this.mode = mode;
		layoutBehind();
	}

	public int getMode() {
		return mode;
	}

	/**
	 * @param offset width in pixels of the content that stays visible while the menu shows
	 */
	public void setBehindOffset(int offset) {
		behindOffset = offset;
		layoutBehind();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setTouchModeBehind(int touchMode) {
		touchModeBehind = touchMode;
	}

	/**
	 * While disabled the menu neither opens by call nor by drag.
	 */
	public void setSlidingEnabled(boolean enabled) {
		slidingEnabled = enabled;
	}

	public boolean isSlidingEnabled() {
		return slidingEnabled;
	}

	public void setOnClosedListener(OnClosedListener listener) {
		onClosedListener = listener;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		toggle(true);
	}

	public void toggle(boolean animate) {
		if (menuShowing) {
			showContent(animate);
		} else {
			showMenu(animate);
		}
	}

	public void showMenu() {
		showMenu(true);
	}

	public void showMenu(boolean animate) {
		if (!slidingEnabled)
			return;
		menuShowing = true;
		behind.setVisibility(View.VISIBLE);
		slideTo(openTranslation(), animate);
	}

	public void showContent() {
		showContent(true);
	}

	public void showContent(boolean animate) {
		boolean wasShowing = menuShowing;
		menuShowing = false;
		slideTo(0, animate);
		if (wasShowing && onClosedListener != null)
			onClosedListener.onClosed();
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	private float openTranslation() {
		return mode == LEFT ? menuWidth() : -menuWidth();
	}

	// The menu covers the side it opens from, up to the behind offset.
	private void layoutBehind() {
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.leftMargin = mode == RIGHT ? behindOffset : 0;
		params.rightMargin = mode == LEFT ? behindOffset : 0;
		behind.setLayoutParams(params);
	}

	private void slideTo(final float translation, boolean animate) {
		above.animate().cancel();
		Runnable end = new Runnable() {
			@Override
			public void run() {
				// The menu is hidden once the content covers it again.
				if (!menuShowing && translation == 0)
					behind.setVisibility(View.INVISIBLE);
			}
		};
		if (animate) {
			above.animate().translationX(translation).setDuration(ANIMATION_DURATION).withEndAction(end);
		} else {
			above.setTranslationX(translation);
			end.run();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (menuShowing)
			above.setTranslationX(openTranslation());
	}

	// True when x lies on the part of the content that stays visible while the menu shows.
	private boolean isOnContent(float x) {
		float left = above.getLeft() + above.getTranslationX();
		return x >= left && x < left + above.getWidth();
	}

	private boolean isOnEdge(float x) {
		float margin = MARGIN_DP * getResources().getDisplayMetrics().density;
		return mode == LEFT ? x < margin : x > getWidth() - margin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!slidingEnabled)
			return false;
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				downTranslation = above.getTranslationX();
				dragging = false;
				int touchMode = menuShowing ? touchModeBehind : touchModeAbove;
				tracking = touchMode != TOUCHMODE_NONE
						&& (touchMode == TOUCHMODE_FULLSCREEN || menuShowing || isOnEdge(downX));
				// While the menu shows, a touch on the visible content belongs to the menu: it closes it.
				return menuShowing && isOnContent(downX);
			case MotionEvent.ACTION_MOVE:
				float dx = event.getX() - downX;
				if (tracking && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(event.getY() - downY)) {
					dragging = true;
					return true;
				}
				return false;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				return tracking || menuShowing;
			case MotionEvent.ACTION_MOVE:
				if (tracking && Math.abs(event.getX() - downX) > touchSlop)
					dragging = true;
				if (dragging) {
					float open = openTranslation();
					float translation = downTranslation + event.getX() - downX;
					// Kept between closed (0) and fully open.
					translation = open > 0 ? Math.max(0, Math.min(open, translation)) : Math.min(0, Math.max(open, translation));
					behind.setVisibility(View.VISIBLE);
					above.setTranslationX(translation);
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Released past half way, the menu opens; otherwise it closes.
					if (Math.abs(above.getTranslationX()) > menuWidth() / 2f) {
						showMenu(true);
					} else {
						showContent(true);
					}
				} else if (menuShowing && isOnContent(event.getX())) {
					showContent(true);
				}
				dragging = false;
				tracking = false;
				return true;
			default:
				return true;
		}
	}
}
