/*
 * Hosts the poker table screen as one Android view that draws a tree of BaseView objects. The
 * first size change from 0 by 0 runs layoutViews, which picks a design resolution from the aspect
 * ratio, sets the shared BaseView scale and builds every table subview, then calls
 * onGameViewInitialized. setGameModel fills in those subviews, so it needs that step done. onTouch
 * queues touches and the next onDraw replays them, animates, draws and schedules another frame
 * about 16 ms later until pause is called.
 */
package net.evneza.instapoker.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PlayerProfileDataSource;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.PlayerModel;

public class GameView extends View implements View.OnTouchListener {    
	
	public final static String TAG = "IP-" + GameView.class.getSimpleName();
	
	
	/**
	 * For move events, x and y hold the change since the previous touch rather than a position.
	 */
	public class TouchEvent {
		public int action;
		public float x;
		public float y;
		
		public TouchEvent(int action, float x, float y) {
			this.action = action;
			this.x = x;
			this.y = y;
		}
	}
	public PotView potView;
	public ScoreView scoreView;
	public HandView handView;
	public ChoiceView choiceView;
	public TableCardsView tableCardsView;
	public BoardView boardView;
	public DealerButtonView dealerButton;
	public BiddingView biddingView;
	public SmallCardsView cardsView;
	public CardsView showCardsView;
	
	public BaseView baseView;
	public BaseView overlayView;
	
	public PlayerView playerView[] = null;
	public QuitButtonGameScreen quitButton;
	
	public GameModel gameModel;

	public int width;
	public int height;
	public long lastFrameTime;
	public boolean initialized = false;
	public boolean paused = false;
	public List<TouchEvent> pendingTouches = new ArrayList<TouchEvent>();
	public Runnable onGameViewInitialized;
	public float lastTouchX;
	public float lastTouchY;
	
	public PackModel packModel;
	public void log(String string) {
		String prefix = "InstaPoker: ";
	    string = prefix + string;
		
	}
	
	public void setEditMode(boolean value) {
	}
	
	public GameView(Context context, PackModel pack, Integer maxPlayers) {
		super(context);
		this.packModel = pack;
		
		// Positions.MAX_PLAYERS is static, so every GameView and the Positions seat lookup share
		// it; the player view array is sized from it.
		Positions.MAX_PLAYERS = maxPlayers.intValue();
		playerView = new PlayerView[Positions.MAX_PLAYERS];
		
	    setOnTouchListener(this);
     }

	public GameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(this);
	}
	
	 @Override
     public void onSizeChanged(int w, int h, int oldw, int oldh) {
		 super.onSizeChanged(w, h, oldw, oldh);
		 // A previous size of 0 by 0 marks the first real sizing, when getWidth and getHeight are
		 // usable.
		 if (oldw == 0 && oldh == 0) { // initial is 0,0
			 this.initializeOnce();
		 }		 
	 }
	 /**
	  * The callback runs before initialized is set, so onGameViewInitialized must be assigned
	  * before the view is first sized.
	  */
	 public final void initializeOnce() {
		 if (initialized) return;
		 layoutViews();  
		 onGameViewInitialized.run();
		 initialized = true;
	 }
	 
	public void layoutViews() {
			width  = this.getWidth();
		 	height = this.getHeight();
		 	int offset = 0;
		 	int targetWidth;
		 	int targetHeight;
		 	float ratio = (float)width/height;
		 	log("Ratio: " + ratio);
		 	
		 	// The thresholds sit halfway between 4/3 and 3/2, and between 3/2 and 16/9, so each
		 	// screen gets the nearest of three design sizes. Only 4:3 shifts the table views down
		 	// by 32 design units.
		 	if (ratio < 1.41666666666666666667f) { // 4:3
		 		Positions.setup(Positions.AspectRatio.FOUR_TO_THREE);
		 		targetWidth = 512;
		 		log("Targetting 4:3 Ratio screen");
		 		targetHeight = 384;
		 		offset = 16 * 2;
		 	} else if(ratio > 1.63888888888888888889f) { // 16:9
		 		Positions.setup(Positions.AspectRatio.SIXTEEN_TO_NINE);
		 		log("Targetting 16:9 Ratio screen");
		 		targetWidth = 568;
		 		targetHeight = 320;
		 		
		 	} else { // 3:2
		 		Positions.setup(Positions.AspectRatio.ONE_POINT_FIVE_TO_ONE);
		 		targetWidth = 480;
		 		log("Targetting 1.5:1 Ratio screen");
		 		targetHeight = 320;
		 	}
		 	
		 	log("Screen Dim Width: " + width + " Height: " + height);

		 	 
		 	float rw = 1.0f;
		 	float rh = 1.0f;
		 	final float scx = (float)getWidth()/targetWidth;
		 	final float scy = (float)getHeight()/targetHeight;
		 	// Shrinks the larger axis so the drawn area keeps the design aspect ratio, centred
		 	// between black bars. Example: 1280×800 picks 480×320, and since scx 2.667 exceeds scy
		 	// 2.5, rw is 0.9375. That gives width 1200, offsetX 40, offsetY 0 and scale 2.5.
		 	if (scx > scy) // we are wider than the original, then scale width.
		 		rw = scy/scx;
		 	else if (scx < scy) // we are narrower than the original, then scale height.
		 		rh = scx/scy;
		 	log("Ratio Width: " + rw + " Ratio Height: " + rh);
		
		 	width = (int)(getWidth() * rw);
		 	height = (int)(getHeight() * rh);
		 	int offsetX = 0;
		 	offsetX = (getWidth() - width) / 2;
		 	int offsetY = 0;
		 	
		 	offsetY = (getHeight() - height) / 2;
		 	
		 	float density = 1.0f;
		 	float scale = width / (float)(targetWidth);
		 	float scaleY = height / (float)(targetHeight);
		 	log("Scales x: " + scale + " y: " + scaleY);
		 	// Integer truncation can leave the two scales slightly different; the smaller one is
		 	// kept so the scene fits.
		 	if (scale != scaleY) {
		 		log("IP-ScreenRatio: Ratio adjustments failed. Using smaller scale");
		 		scale = Math.min(scale, scaleY);
		 	}
		 	
		 	
		 	try {
		 		density = getContext().getResources().getDisplayMetrics().density;
		 	} catch (NullPointerException e) {
		 	}
		 	

		 	log("Density Scale Density Scale: " + density);
		 	// This is set before any subview is built, because every position below goes through
		 	// BaseView.scale.
		 	BaseView.setContextAndScale(this.getContext(), scale);
		 	
		 	
		 	log("Actual Screen Dim Width: " + this.getWidth() + " Height: " + this.getHeight());
		 	log("Screen Dim Width: " + width + " Height: " + height);
		 	
		 	log("Screen Offset x: " + offsetX + " y: " + offsetY);
		 	log("Scale" + scale);
		 	
		 	// From here on, width and height are design units, such as 480×320.
		 	width = targetWidth;
		 	height = targetHeight;
		 	
		 	// baseView carries the letterbox offset, while overlayView starts at 0,0 and becomes a
		 	// child of baseView at the end.
		 	baseView = new BaseView(null, offsetX, offsetY, BaseView.scale(width), BaseView.scale(height)) {
		 		
		 	};
		 	
	    	this.overlayView = new BaseView(null, 0,0, BaseView.scale(width), BaseView.scale(height)) {

			};
			BaseView.setOverlayView(this.overlayView);
	        new BitmapImageView(baseView, 0, 0, BaseView.scale(width), BaseView.scale(height), R.drawable.game_bg);
	        
	    	
	    	new BitmapImageView(baseView, BaseView.scale(width/2) - BaseView.scale(212), BaseView.scale(35)+ BaseView.scale(offset), BaseView.scale(424), BaseView.scale(230), R.drawable.poker_table);
	    	
	    	// Center of Screen
	    	
	    	potView = new PotView(baseView, BaseView.scale(width/2) - BaseView.scale(52), BaseView.scale(60)+BaseView.scale(offset), BaseView.scale(105), BaseView.scale(41));
	    	scoreView = new ScoreView(baseView, 0, BaseView.scale(130)+BaseView.scale(offset), BaseView.scale(84), BaseView.scale(56));
	    	if (packModel != null) handView = new HandView(baseView, BaseView.scale(width)-BaseView.scale(84), BaseView.scale(130)+BaseView.scale(offset), BaseView.scale(84), BaseView.scale(56));
	    	
	    	boardView = new BoardView(baseView, BaseView.scale(width/2) - BaseView.scale(100), BaseView.scale(+offset), BaseView.scale(200), BaseView.scale(50));
	    	dealerButton = new DealerButtonView(baseView, 0, 0, BaseView.scale(width), BaseView.scale(height));
	    	
	    	// Now setup the seat positions for different players
	    	
	    	for (int i = 1; i < Positions.MAX_PLAYERS; i++) {
	    		playerView[i] = new PlayerView(baseView, 0, 0, BaseView.scale(82), BaseView.scale(66), i);
		    	playerView[i].setCenter(BaseView.scale(Positions.player(i)));
	    	}
	    	
	    	// Cards Positions bottom center
	    	// player 0 is the current player always
	    	

	    	choiceView = new ChoiceView(baseView, 0, BaseView.scale(height - 36), BaseView.scale(width), BaseView.scale(36));
	    	playerView[0] = new PlayerView(baseView, BaseView.scale(width/2) - BaseView.scale(41), BaseView.scale(215)+BaseView.scale(offset),BaseView.scale(82), BaseView.scale(100), 0);
	    	playerView[0].setAsMainPlayer();
	    	tableCardsView = new TableCardsView(baseView, 0, 0, BaseView.scale(width), BaseView.scale(height));
	    	cardsView = new SmallCardsView(baseView, 0, 0, BaseView.scale(width), BaseView.scale(height));
	    	
	    	showCardsView = new CardsView(baseView, 0, 0, BaseView.scale(width), BaseView.scale(height));
	    	// Bidding View
	    	biddingView = new BiddingView(baseView,0, 0, BaseView.scale(width), BaseView.scale(height));
	    	
	    	this.baseView.addChild(overlayView);

	    	AnimationView.initializeCoinAnimations();
	 }

     @Override
     public void onDraw(Canvas canvas) {
    	long time = System.nanoTime();
    	if (!this.paused) {
    	 	// The first frame gets a delta of 0 because lastFrameTime starts at 0. Later deltas
    	 	// are in seconds, and lastFrameTime advances even while paused.
    	 	BaseView.setDeltaTime(lastFrameTime == 0 ? 0 : (time - lastFrameTime) * 0.000000001f);
	    	
	    	for (TouchEvent event : this.pendingTouches) {
	    		if (event.action == MotionEvent.ACTION_DOWN) {
	    			// While the overlay has children, presses and releases go only to it, shifted
	    			// by baseView's offset. Moves always go to baseView, and cancel events are
	    			// dispatched to neither.
	    			if (this.overlayView.children.size() > 0) {
	    				overlayView.onTouch((int)event.x - this.baseView.x, (int)event.y - this.baseView.y);
	    			} else {
	    					  baseView.onTouch((int)event.x, (int)event.y);
	    			}
	    		} else if (event.action == MotionEvent.ACTION_MOVE) {
	    				baseView.onMove(Math.round(event.x), Math.round(event.y));
	    			
	    			
	    		} else if (event.action == MotionEvent.ACTION_UP) {
	    			if (this.overlayView.children.size() > 0) {
	    					overlayView.onRelease((int)event.x - this.baseView.x, (int)event.y - this.baseView.y);	
	    			} else {
	    				baseView.onRelease((int)event.x, (int)event.y);	
	    			}
	    		}

	    	}
	    	// onTouch and onDraw both run on the UI thread, so the queue is filled and cleared
	    	// without locking.
	    	this.pendingTouches.clear();
	    	baseView.onAnimate();
    	}
    	this.lastFrameTime = time;
    	
    	canvas.drawColor(Color.BLACK);
    	// Clipping to baseView's rectangle keeps the letterbox bars black.
    	canvas.clipRect(this.baseView.x, this.baseView.y, this.baseView.x + this.baseView.width, this.baseView.y + this.baseView.height);
    	baseView.onDraw(canvas);
    	if (!this.paused) {
    		// A frame is scheduled only while unpaused; resume restarts the loop with
    		// postInvalidate.
    		postInvalidateDelayed(16); // 1000ms / 60 = ~16
		}
    }

	@SuppressLint("ClickableViewAccessibility")
	@Override
     public boolean onTouch(View view, MotionEvent event) {
     	if (!this.paused) {
	     	float x = event.getX();
	     	float y = event.getY();
	     	int action = event.getAction();
	
	     	// lastTouch is updated on every event, so the first move's delta is measured from the
	     	// press: a press at x 100 followed by a move to 110 queues -10.
	     	this.pendingTouches.add(new TouchEvent(action, action == android.view.MotionEvent.ACTION_MOVE ? lastTouchX - x : x,
	     			action == android.view.MotionEvent.ACTION_MOVE ? lastTouchY - y : y));
	
	     	lastTouchX = x;
	     	lastTouchY = y;
     	}
     	return true;
     }

	public void pause() {
		this.paused = true;	
	}
	public void resume() {
		this.paused = false;
		this.postInvalidate();
	}

	public void setGameModel(GameModel gm) {
		this.gameModel = gm;
		// Each subview gets the part of the model it draws; all of them come from layoutViews, so
		// initialization must have run.
		this.potView.board = gm.board();
		this.scoreView.board = gm.board();
		this.boardView.handInfo = gm.handInfo;
		this.biddingView.model = gm;
		this.dealerButton.gameModel = gm;
		this.cardsView.model = gm;
		this.showCardsView.model = gm;
		this.tableCardsView.board = gm.board();
		
		int index = 0;

		// Players map to seats by list order, so the model may hold at most MAX_PLAYERS players.
		// Each seat's profile is loaded by the name that handInfo gives for that index.
		for (PlayerModel player : gm.players()) {
			this.playerView[index].playerModel = player;
			String profileName = gm.handInfo.profileForPlayer(index);
			this.playerView[index].playerProfile = new PlayerProfileDataSource(this.getContext()).getProfileFromName(profileName);
			this.playerView[index].handInfo = gm.handInfo;
			index++;
		}
	}
}
