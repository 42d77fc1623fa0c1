/*
 * Wraps the bottom_bar layout resource in a RelativeLayout. The constructors differ in where that
 * layout goes: into this view, into a given parent, or nowhere.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.evneza.instapoker.R;

public class BottomBarLayout extends RelativeLayout {
	
	public BottomBarLayout(Context context, AttributeSet attrs, ViewGroup parent) {
		super(context, attrs);
		// Inflated into the given parent, not into this layout.
		inflate(context, R.layout.bottom_bar, parent);
	}

	public BottomBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Inflated into this layout, as when the bar is inflated from a layout file.
		inflate(context, R.layout.bottom_bar, this);
	}

	public BottomBarLayout(Context context, ViewGroup parent) {
		super(context);
		inflate(context, R.layout.bottom_bar, parent);
	}

	public BottomBarLayout(Context context, AttributeSet attrs, int defStyle) {
		// These last two constructors inflate nothing, so the bar starts empty.
		super(context, attrs, defStyle);
	}

	public BottomBarLayout(Context context) {
		super(context);
	}
}
