/*
 * Lays out its children as a horizontal row of square cells spaced one item height apart, scrolled
 * by an integer pixel offset; an offset of k times itemHeight centres child k. Dragging moves the
 * offset directly, and release snaps a target to the nearest child. Each onDraw steps the offset
 * toward that target, and scrollContent requests layout and redraw, so the animation keeps itself
 * going until it arrives. onLayout shrinks and dims children by their distance from the centre,
 * storing bounds and overlay values in lists kept parallel to the children.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class GalleryView extends ViewGroup implements View.OnTouchListener, View.OnClickListener {
	public interface GalleryViewListener {
		/**
		 * Notifies the listener that the gallery has scrolled.
		 * 
		 * @param switcherOpacity
		 *            1 at the ends of the gallery, otherwise the distance from
		 *            the nearest item relative to half an item height
		 * @param currentVisiblePack
		 *            the index of the pack nearest to the current scroll
		 */
		public void onGalleryChange(float switcherOpacity, int currentVisiblePack);
		
		public void onActivate(int targetChild);
		
	}
	/**
	 * Longest time in milliseconds from press to release that still counts as a tap activating the
	 * centred child.
	 */
	public static final long PRESS_ACTION_CLICK_MAX_DELAY = 800;
    
    public int currentScroll;
    public int targetScroll;
    
    /**
     * Set by onLayout to the height minus vertical padding, and also used as the horizontal
     * spacing. Scroll and pack calculations divide by it, so layout must run before any scroll or
     * click.
     */
    public int itemHeight;
    
    public boolean touching;
    public boolean moved = false;
    public float lastRawX;
    public long lastFrameNanos;
    public long lastReleaseTime = 0;
    public long lastPressTime = 0;
    
    /**
     * Both lists hold one entry per child at the child's index; addView appends to them and
     * onLayout updates them.
     */
    public List<Rect> childBounds;
    public List<Float> childOverlays;
    
    public Paint overlayPaint;
    
    public GalleryViewListener listener;

    
    /**
     * Subtracts amount from the offset, so a positive amount brings earlier children toward the
     * centre. It reports an opacity of 0 when a child is centred, rising to 1 halfway between
     * children, and 1 beyond half an item past either end. Example with itemHeight 200: offset 250
     * leaves remainder 50, so the opacity is 50/100 = 0.5. The listener is called unchecked, so
     * one must be set first.
     */
    public void scrollContent (int amount) {
    	
		currentScroll -= amount;
		// Adding itemHeight before the modulo keeps the remainder non-negative for offsets down to
		// minus one item height.
		float scroll = (currentScroll + itemHeight) % itemHeight;
		float distanceToItem = (scroll > itemHeight/2f) ? (itemHeight-scroll) : scroll;
		float opacity = ((currentScroll + itemHeight/2 <= 0) || (currentScroll - itemHeight/2 >= (getChildCount()-1)*itemHeight)) ?
				1f : distanceToItem/(itemHeight/2f);
		this.listener.onGalleryChange(opacity, getCurrentPack());

    	
		requestLayout();
		invalidate();
	}
    

    
    
    public GalleryView(Context context, AttributeSet attrs) {
      super(context, attrs);

      setWillNotDraw(false);
      setOnTouchListener(this);
      
      currentScroll = 0;
      targetScroll = 0;
      this.childBounds = new ArrayList<Rect>();
      this.childOverlays = new ArrayList<Float>();
      this.overlayPaint = new Paint();
    }
    /**
     * The tag stores the child's index for onClick, and the new Rect and overlay slots keep the
     * lists aligned with the children.
     */
    @Override
    public void addView(View child) {
    	super.addView(child);
        final int currentPack = getChildCount() - 1;
        child.setTag(currentPack);
        child.setOnTouchListener(this);
        child.setOnClickListener(this);
        child.setSoundEffectsEnabled(false);
        
        this.childBounds.add(new Rect());
        this.childOverlays.add(0f);
    }
    @Override
    public void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
        for (int i = 0; i < getChildCount(); i++) {
        	float opacity = this.childOverlays.get(i).floatValue();
        	// A zero overlay is set too, so a cell centred after being dimmed loses its dim.
        	if (getChildAt(i) instanceof PackEntryCell) {
        		this.overlayPaint.setColor(Color.argb((int)(opacity * 255), 0, 0, 0));
                try {
                	((PackEntryCell)getChildAt(i)).setOverlay(opacity);
                }  catch (Exception e) {
                	
                }
        	}
        }
    	
    }
    /**
     * Rounds the offset to the nearest child index, clamped to the child range. With itemHeight
     * 200, offset 450 gives 2 (remainder 50), while offset 560 gives 2 plus one, because its
     * remainder 160 is over 100.
     */
    public int getCurrentPack() {
        int currentPack = Math.max(0, Math.min(currentScroll/itemHeight, getChildCount() - 1));
        if (currentScroll % itemHeight > itemHeight /2) {
        	currentPack = Math.min(currentPack+1, getChildCount()-1);
        }
        return(currentPack);
    }
    @Override
    public void onClick(View v) {
        if (currentScroll != targetScroll) return;
        // With itemHeight 200 and five children, the top target of 799 becomes 800 and so index 4,
        // instead of 3.
        int target = currentScroll + 1 /*accounting for integer division*/;
        int targetChild = target/itemHeight;
        final int childIndex = (Integer)v.getTag();
    	
        // Nothing happens mid-animation. A quick, undragged tap on the centred child activates it;
        // a tap on any other child moves one item toward its side, whatever its distance.
        if ((childIndex == targetChild) && (!this.moved && (lastReleaseTime-lastPressTime < PRESS_ACTION_CLICK_MAX_DELAY))) {
    		if (this.listener != null) {
	        	this.listener.onActivate(childIndex);
        	}
        } else {
            if(childIndex < targetChild) {
            	setTargetScroll(currentScroll - itemHeight);
            } else {
            	setTargetScroll(currentScroll + itemHeight);
            }
        }
    }

    
    @Override
    public void onDraw(Canvas canvas) {
    	// The offset steps only while no finger is down; lastFrameNanos is reset on release so the
    	// first step does not use a stale interval.
    	if (!touching) {
            long curFrame = System.nanoTime();
            final float delta = 0.000000001f * (curFrame - lastFrameNanos);
            lastFrameNanos = curFrame;
            // move five item heights per second
            if (targetScroll != currentScroll) {
                // Rounded up, so every frame moves at least one pixel; with itemHeight 200, a 16
                // ms frame moves ceil(0.016 × 1000) = 16 pixels. Clamping to the remaining
                // distance lands exactly on the target.
                final int scrollDelta = (int) Math.ceil(delta * itemHeight * 5);
                    if (targetScroll > currentScroll) {
                    	// positive scroll
                        scrollContent(Math.max(-scrollDelta, currentScroll-targetScroll));
                    } else {
                    	// negative scroll
                        scrollContent(Math.min(scrollDelta, currentScroll-targetScroll));
                    }
            }
        }
    }
    
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    int width = r-l;
    int height = b-t;
    
    
    itemHeight = height - (getPaddingTop() + getPaddingBottom());
    
    for (int i = 0; i < getChildCount(); i++) {
        int centerInViewML = itemHeight * i - currentScroll + width / 2;
        // After the reflection below, this is 1 for the centred child and falls by 1 per item
        // height either way. With itemHeight 200 and offset 200, child 1 gets 1, while children 0
        // and 2 get 0.
        float centerDiff = (float) (itemHeight * (i + 1) - currentScroll) / itemHeight;
                
        
        if (centerDiff > 1) {
        	centerDiff = 1f - (centerDiff-1f);
        }

        
        float exponentialCenter = centerDiff;
				// The side length is the full itemHeight at the centre and 0.8 of it one item
				// away, shrinking further beyond that.
				int deltaMarginLeftRight = Math.round(itemHeight * (0.8f + 0.2f * exponentialCenter));
				
				
				int childWidth = deltaMarginLeftRight; // we want the view to be square.
				int childHeight = deltaMarginLeftRight;
				
				int startMarginTop = height / 2;
	        int startMarginLeft = centerInViewML - childWidth / 2;
	        int endMarginRight = centerInViewML + childWidth / 2;
	        int endMarginBottom = startMarginTop + childHeight / 2;
	        
	        View child = getChildAt(i);
	        
	        if (child == null) { 
	        	this.childOverlays.set(i, 0f); // no overlay
	        } else if (!(endMarginRight <= 0 && startMarginLeft >= width) && (!child.getClass().equals(GetMorePacksView.class))) {
	        	// Dim the children away from the center.
	        	float overlayOpacity = (1f-exponentialCenter) * 0.5f;
	        	// Half of one minus centerDiff gives 0 at the centre and 0.5 one item away;
	        	// farther children are capped at 1.
	        	overlayOpacity = Math.min(overlayOpacity, 1f);
	        	this.childOverlays.set(i, overlayOpacity);
	        	
	        	Rect bound = this.childBounds.get(i);
	        	
	        	bound.set(startMarginLeft, startMarginTop - childHeight / 2, endMarginRight, endMarginBottom);
	        	
	        	this.childBounds.set(i, bound); // syncing this bounds
	            
	            child.layout(bound.left, bound.top, bound.right, bound.bottom);
	        } else {
	        	// GetMorePacksView children get the same size and position but never an overlay.
	        	if (child.getClass().equals(GetMorePacksView.class)) {
	        		
	        		this.childOverlays.set(i, new Float(0f));
	        	
		        	
		        	Rect bound = this.childBounds.get(i);
		        	
		        	bound.set(startMarginLeft, startMarginTop - childHeight / 2, endMarginRight, endMarginBottom);
		        	
		        	this.childBounds.set(i, bound); // syncing this bounds
		            
		            child.layout(bound.left, bound.top, bound.right, bound.bottom);
	        	}
	        }
        	
                
    }
        invalidate(); // we need to redraw the overlays
    }
    @Override
    public void onMeasure(int wspec, int hspec) {
        // Children get the height spec for both dimensions, matching the square bounds that
        // onLayout gives them.
        setMeasuredDimension(wspec, hspec);
        for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child != null) {
                    child.measure(hspec, hspec);
                }
        }
    }
    

    @Override
    public boolean onTouch(View v, MotionEvent event) {
    	// Touches on a child are handled as the gallery's own, and returning false still lets the
    	// child receive its click.
    	if (v != this) {
    		// delegate to self.
    		onTouch(this, event);
    		return false;
    	}
    	
    	if (event.getAction() == MotionEvent.ACTION_DOWN) {
    		lastPressTime = SystemClock.uptimeMillis();
    		lastRawX = event.getRawX();
            touching = true;
            return true;
    	} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            touching = false;
            moved = false;
            lastReleaseTime = SystemClock.uptimeMillis();
            lastFrameNanos = System.nanoTime();
            
            // Uses the same rounding as getCurrentPack; setTargetScroll then clamps the target and
            // the draw loop animates to it.
            final int currentPack = Math.max(0, Math.min(currentScroll/itemHeight, getChildCount() - 1));
            int nearestPack;
            if (currentScroll % itemHeight > itemHeight /2) {
            	nearestPack = Math.min(currentPack+1, getChildCount()-1);
            } else {
            	nearestPack = currentPack;
            }
            
            	setTargetScroll(nearestPack * itemHeight);

            return true;
    	} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
    		moved = true;
    		// The offset follows raw screen x one to one, so dragging right lowers it.
    		float delta = event.getRawX() - lastRawX;
    		lastRawX = event.getRawX();
    		scrollContent((int)delta);
            return true;
    	}
    	return false;
    }

    public void setGalleryViewListener(GalleryViewListener listener) {
    	this.listener = listener;
    }
	public void setTargetScroll(int targetScroll) {
		// Clamps the target to between -(itemHeight-1) and (childCount-1)·itemHeight-1, for
		// example -199 to 799 for itemHeight 200 and five children. scrollContent(0) then notifies
		// the listener and relays out without moving.
		this.targetScroll = Math.min((getChildCount() -1) * itemHeight -1, Math.max(targetScroll, -(itemHeight-1)));
		scrollContent(0);
	}
	
}
