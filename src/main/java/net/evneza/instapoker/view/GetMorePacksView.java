/*
 * Draws a fixed snapshot of the get_more_packs layout and swallows taps. initView inflates the
 * layout, tags it and adds it as a child. It then turns the child into a bitmap with
 * Utils.getBitmapFromView, sets that bitmap as the background and removes every child, so only the
 * bitmap is drawn. onMeasure and onLayout pass each child the same specs and bounds this view
 * receives.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Utils;

public class GetMorePacksView extends ViewGroup
{	
	public GetMorePacksView(Context context) {
		super(context);
		initView(context);
	}
	
	public void initView(Context context) {
	    
	    LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	    // Inflated with no parent, so the layout's root gets no layout params from a container.
	    View child = mInflater.inflate(R.layout.get_more_packs, null);
	    child.setTag(InstaPokerActivity.instance.getString(R.string.layout_get_more_hand_packs));
	    addView(child);
	    setBackgroundDrawable  (new BitmapDrawable(Utils.getBitmapFromView(child)));
	    
	    setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v)
			{
				// This is a trap so no function propagation to underlying views
			}});
	    
	    
	    // The children are dropped once the bitmap exists; from here on the measure and layout
	    // loops find no children unless some are added later.
	    removeAllViews();
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
	    
		int count = getChildCount();
		
	    for (int i = 0; i < count; i++) {
	        View view = getChildAt(i);
	        
	        view.layout(l, t, r, b);
	    }
	
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
	    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);

	    int count = getChildCount();
	    for (int i = 0; i < count; i++) {
	        View view = getChildAt(i);
	        if (view != null) 
	        {
	            view.measure(widthMeasureSpec, heightMeasureSpec);
	        }
	    }
	}
	
	public GetMorePacksView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
		
	public GetMorePacksView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
}
