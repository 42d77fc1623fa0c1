/*
 * Provides the base node of a tree of views drawn on an Android Canvas, moved by per-frame
 * animations and hit-tested by touch coordinates. Each node keeps its position relative to its
 * parent. onDraw shifts the canvas by that offset before drawing the node and its children, and
 * the touch handlers subtract it before passing coordinates down. Static fields hold the app
 * context, the screen scale and the frame time that onAnimate feeds into each queued
 * CanvasAnimation. So setContextAndScale must run before any scaled size or bitmap is made, and
 * setDeltaTime before each animation pass.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.evneza.instapoker.utils.Utils;

public abstract class BaseView {
	/**
	 * Factor from unscaled units to pixels used by scale(); until setContextAndScale runs it is 0,
	 * so every scaled size comes out as 0.
	 */
	public static float scale;
	public static Context appContext;
	
	/**
	 * Time step handed to every animation's doAnimation on each onAnimate call; shared by all
	 * views.
	 */
	public static float deltaTime;

	public static BaseView overlayView;
	
	public float rotation;
	public int x;
	public int y;
	public int width;
	public int height;
	/**
	 * Copy-on-write, so loops over it see a snapshot and a child added or removed mid-loop does
	 * not throw.
	 */
	public List<BaseView> children;
	public BaseView parent;
	public Paint paint;
	/**
	 * Opacity from 0 to 255, written by setAlpha and copied into paint at draw time.
	 */
	public int alpha;
	public boolean hidden;
	public boolean paused;

	public List<CanvasAnimation> animations;
	
	public BaseView(BaseView p, int x, int y, int w, int h) {
		super();
		parent = p;
		this.x = x;
		this.y = y;
		width = w;
		height = h;
		rotation = 0;
		hidden = false;
		paused = false;
		paint = new Paint();
		paint.setAntiAlias(true);
		alpha = 255;
		children = new CopyOnWriteArrayList<BaseView>();
		animations = new ArrayList<CanvasAnimation>();
		// Registering with the parent puts this view at the end of the parent's list, so it draws
		// over earlier siblings.
		if(parent != null) {
			parent.addChild(this);
		}
	}

	public static void setDeltaTime(float deltaTime) {
		BaseView.deltaTime = deltaTime;
	}

	public static void setOverlayView(BaseView overlayView) {
		BaseView.overlayView = overlayView;
	}

	public void animateTo(final Point target, float time){
		animations.add(new CanvasAnimation(time, null) {
			// The start centre is read when animateTo is called, not when the animation first
			// runs; e.g. x 10 and width 20 give a start x of 20.
			public final Point start = new Point(Math.round (x + width / 2), Math.round (y + height / 2));
			
			@Override
			public boolean animationFunction() {
				setCenter (Utils.lerp(start, target, progress));
				
				return true;
			}
		});
	}
	
	public void fadeIn(float time){
		// Unhidden at once so the view is drawn while its alpha climbs from its current value to
		// 255.
		hidden=false;
		animations.add(new CanvasAnimation(time, null) {
			public float startAlpha = alpha/255f;
			
			@Override
			public boolean animationFunction() {
				setAlpha(Utils.lerp(startAlpha, 1f, progress));
				return true;
			}
		});
	}
	
	public void fadeOut(float time){
		animations.add(new CanvasAnimation(time, null) {
			public float startAlpha = alpha/255f;
			
			@Override
			public boolean animationFunction() {
				setAlpha(Utils.lerp(startAlpha, 0f, progress));
				// Rounded alpha reaches 0 at the latest when progress is 1, so the view then stops
				// drawing and receiving touches.
				if(BaseView.this.alpha == 0)
					BaseView.this.hidden = true;
				return true;
			}
		});
	}
	
	public void addChild(BaseView child) {
		// Detaching from the old parent first keeps the view in only one list; re-adding to the
		// same parent moves it to the end of the draw order.
		if(child.parent != null)
			child.parent.children.remove(child);
		child.parent = this;
		children.add(child);
	}

	public void removeChild(BaseView child) {
		children.remove(child);		
	}

	public List<BaseView> getChildren(){
		return children;
	}
	
	public static Context getContext() {
		return appContext;
	}
	
	public static void setContextAndScale(Context context, float s) {
		appContext = context;
		scale = s;
		// Button hit padding is derived from scale, so it is recomputed whenever scale changes.
		ButtonView.setPadding();
	}

	public static int scale(float value){
		// Example: with scale 2.0, scale(18f) is 36 pixels.
		return Math.round(value*scale);
	}
	
	public static Point scale(Point point){
		return new Point(scale(point.x), scale(point.y));
	}
	
	public void setAlpha(float value){
		// Maps 0..1 to 0..255 and clamps: 0.5 gives 128 and 1.2 gives 255. Children get the same
		// value, overwriting their own alpha.
		alpha = Math.max(0, Math.min(255, Math.round(255*value)));
		for(BaseView view : children){
			view.setAlpha(value);
		}
	}

	public void moveY(int delta){
		y += delta;
	}

	public void setCenter(int x, int y){
		// Integer halving: a view 5 wide centred at 10 gets x = 8.
		this.x = x-width/2;
		this.y = y-height/2;
	}
	
	public void setCenter(Point point){
		setCenter(point.x, point.y);
	}
	
	public void setSize(int w, int h){
		width = w;
		height = h;
	}
	
	public void setWidth(int w){
		width = w;
	}
	
	public void setHeight(int h){
		height = h;
	}
	
	public void setHidden(boolean h){
		hidden = h;
	}

	public void onDraw(Canvas canvas) {
		// A hidden view skips drawing its children as well.
		if(hidden || paint == null)
			return;
		paint.setAlpha(alpha);
		// Children draw in this view's coordinate space; the opposite translate at the end
		// restores the parent's space.
		canvas.translate(x, y);
		if(rotation != 0) {
			// save and restore wrap only the rotation. The translation is undone by hand, so draw
			// and the children must leave the canvas as they found it.
			canvas.save();
			canvas.rotate(rotation, width/2f, height/2f);
		}
		
		draw(canvas);
		
		for(BaseView view : children)
			view.onDraw(canvas);
		if(rotation != 0) {
			canvas.restore();
		}
		canvas.translate(-x, -y);
	}
	
	public void draw(Canvas canvas) {
	}
	
	public void onAnimate(){
		if(paused)
			return;
		// set keeps the list size, so replacing entries while iterating is allowed; the resulting
		// nulls are dropped after the loop.
		for(CanvasAnimation animation : animations){
			if(animation != null){
				if(animation.doAnimation(deltaTime)){
					// A finished animation is replaced by its follow-up, or by null
					animations.set(animations.indexOf(animation), animation.next);
				}
			}
		}
		while(animations.remove(null));
		for(Object view : children.toArray()){
			((BaseView)view).onAnimate();
		}
	}
	
	public boolean onTouch(int screenX, int screenY) {
		if(hidden)
			return false;
		for(BaseView view : children){
			// Coordinates are moved into this view's space before reaching the children, and the
			// first child that claims the touch ends the search.
			if(view.onTouch(screenX - x, screenY - y))
				return true;
		}
		return false;
	}
	
	public boolean onRelease(int screenX, int screenY) {
		if(hidden)
			return false;
		for(BaseView view : children){
			if(view.onRelease(screenX - x, screenY - y))
				return true;
		}
		return false;
	}

	/**
	 * Deltas are relative, so they pass to the children unchanged.
	 */
	public void onMove(int deltaX, int deltaY) {
		if(hidden)
			return;
		for(BaseView view : children){
			view.onMove(deltaX, deltaY);
		}
	}
}
