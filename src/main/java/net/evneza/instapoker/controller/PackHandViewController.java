/*
 * Runs one hand of a pack as a fragment. onCreate loads the current hand entry's hand into a
 * GameModel, createLayout adds a GameView, and once that view reports it is initialized a
 * GameEngine is built over the view and model and started. The engine reports back through
 * gameCompleted, which records the result once per hand according to the hand mode and shows a
 * popup whose buttons lead to the next hand, the pack-finished screen or back out. The
 * restartedApp flag, set when the hand cannot be loaded, makes the later lifecycle methods skip
 * work that needs the hand, while onStart and onStop resume and pause the view and engine.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.view.GameOverView;
import net.evneza.instapoker.view.GameView;
import net.evneza.instapoker.view.PopUpViewMenus;
import net.evneza.instapoker.view.PopupView;
import net.evneza.instapoker.view.QuitButtonGameScreen;

public class PackHandViewController extends BaseViewController implements GameEngine.GameEngineDelegate, GameOverView.GameOverViewDelegate
{
    public static final String TAG = PackHandViewController.class.getSimpleName();
	
    // UI Views
    public RelativeLayout layout;
    public GameView gameView;
    public QuitButtonGameScreen quitButton;
	
	/// App data
    public GameModel gameModel = new GameModel();
    /**
     * Null until the GameView reports it is initialized, which is why onStart and onStop check it.
     */
    public GameEngine gameEngine;
    public PackHand hand = null;
	/**
	 * Decides how a completed hand is recorded and whether the completion popup offers Continue.
	 */
	public HandEntry.HandMode handMode;
    
    /// Controller data
	public String handIdKey = "handid";
	public HandMenuViewController.PlayHandCallback playHandCallback;
    
    /**
     * Passed to the GameEngine through getScreenshotTask.
     */
    public Invokable screenshotTask;

    public PackHandViewController() {}
    
    public PackHandViewController(Context context, Activity activity, HandEntry.HandMode handMode, HandMenuViewController.PlayHandCallback playHandCallback)
    {
        super(context, activity);
		this.handMode = handMode;
		this.playHandCallback = playHandCallback;
        // Renders the game view into a new ARGB_8888 bitmap of its current size, hiding the quit
        // button and table overlay first so they are not drawn into it and showing them again
        // afterwards.
        screenshotTask = new Invokable()
        {
            @Override
            public void run(Object args)
            {
                // Hide the table overlay
                quitButton.setHidden(true);
                gameView.overlayView.setHidden(true);
                //  Need to create the bitmap to write to.
                Bitmap bitmap = Bitmap.createBitmap(gameView.getWidth(), gameView.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                gameView.draw(canvas);
                gameView.overlayView.setHidden(false);
                quitButton.setHidden(false);
            }
        };
    }
    
    public static Invokable getScreenshotTask(PackHandViewController controller)
    {
        return controller.screenshotTask;
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        if (!restartedApp)
        {
            try
            {
                // A missing current hand entry or hand throws NullPointerException here; that is
                // treated as a cleaned-up app, so restartedApp is set and later lifecycle methods
                // skip work that needs hand.
                hand = PackListDataSource.getHand(PackListDataSource.getCurrentHandEntry().getHandId());
                gameModel.initialize(hand);
            }
            catch (NullPointerException e)
            {
                restartedApp = true;
                onAppCleanedUp();
            }
        }
	}
	
	@Override
	public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		layout = new RelativeLayout(context);
        
        if (!restartedApp)
        {
            // hand is non-null here because restartedApp stays false only when onCreate loaded it;
            // the player count from the hand info sizes the table.
            gameView = new GameView(context, PackListDataSource.getCurrentPackEntry(), Integer.valueOf(hand.getHandInfo().numberOfPlayers()));
            
            // The engine is created only when the GameView calls back, so gameEngine stays null
            // until the view is ready.
            gameView.onGameViewInitialized = new Runnable() {
                @Override
                public void run()
                {
                    gameEngine = new GameEngine(gameView, gameModel, PackListDataSource.getCurrentPackEntry(), handMode, getScreenshotTask(PackHandViewController.this));
                    // handNumber is one more than the hand's position in the pack, so position 0
                    // is shown as hand 1.
                    gameEngine.handNumber = hand.getPositionInPack().intValue() + 1;
                    gameEngine.delegate = PackHandViewController.this;
                    gameEngine.startHand();
                }
            };
            
            
            layout.addView(gameView);
        }
        
		return layout;
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        if (restartedApp) return;

        SettingsDataSource.setAllButtonsSounds(layout);
    }

    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (restartedApp) return;

        // Guarded by restartedApp because hand is null when loading failed.
        outState.putString(handIdKey, hand.getId());
    }

	@Override
	public void gameFailed(GameEngine engine)
	{
        
	}

	@Override
	public void gameCompleted(GameEngine engine)
	{
        int score = 0;
        
        // Record the result only the first time the hand is completed
        if (hand.getState() != PackHand.HandState.HAND_COMPLETED)
        {
            // The state is set before the score is read, so if scoreView throws the hand is still
            // marked completed and a score of 0 is reported.
            try
            {
                hand.setState(PackHand.HandState.HAND_COMPLETED);
                score = gameView.scoreView.score();
            }
            catch (Exception e) {}
            
            // Only play and power-train modes report the score; preview and practice completions
            // change nothing but the hand state.
            if (handMode == HandEntry.HandMode.HAND_PLAY_MODE)
            {
				PackListDataSource packListDataSource = new PackListDataSource(context);
				packListDataSource.gameCompete(score);
            }
			else if (handMode == HandEntry.HandMode.HAND_POWER_TRAIN_MODE)
			{
				PackListDataSource packListDataSource = new PackListDataSource(context);
				packListDataSource.powerTrainHandComplete(score);
			}
        }
        
        String message = gameModel.handInfo.summary();
        
        // Quit: leaves the game screen, using the activity's fragment manager when this fragment
        // is already detached. In play mode a pack whose played count has reached its hand count,
        // for example 10 of 10, then shows the pack-finished screen.
        Invokable doneButton = new Invokable() {
            @Override
            public void run(Object args)
            {
                FragmentManager manager = getFragmentManager();
                if (manager == null)
                {
                    manager = InstaPokerActivity.instance.getFragmentManager();
                }
                manager.popBackStack();
                if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed().intValue()
                        >= PackListDataSource.getCurrentPackEntry().getNumberOfHands().intValue())
                {
                    if (handMode == HandEntry.HandMode.HAND_PLAY_MODE)
                    {
                        activity.showPackFinishedFragment();
                    }
                }
            }
        };
        
        // Continue: while fewer games are played than the pack has hands, for example 3 of 10, the
        // callback plays the current hand entry in the same mode; otherwise play mode shows the
        // pack-finished screen. A failed pop is ignored.
        Invokable nextHand = new Invokable() {
            @Override
            public void run(Object args)
            {
                FragmentManager manager = getFragmentManager();
                try { manager.popBackStack(); } catch (Exception e) {}
                if (PackListDataSource.getCurrentPackEntry().getNumberOfGamesPlayed().intValue()
                        < PackListDataSource.getCurrentPackEntry().getNumberOfHands().intValue())
                {
                    playHandCallback.playCurrentHand(handMode);
                }
                else
                {
                    if (handMode == HandEntry.HandMode.HAND_PLAY_MODE)
                    {
                        activity.showPackFinishedFragment();
                    }
                }
            }
        };
        
        PopUpViewMenus popupMenu = new PopUpViewMenus("Congratulations!", "You completed this hand", message, nextHand, doneButton);
		// Preview and practice hands get no Continue button.
		if (handMode != HandEntry.HandMode.HAND_PREVIEW_MODE && handMode != HandEntry.HandMode.HAND_PRACTICE_MODE)
		{
			popupMenu.addOkButton("Continue?");
		}
        popupMenu.addCancelButton("Quit");

        FragmentManager manager = getFragmentManager();
        // A detached fragment shows no popup at all.
        if (manager != null)
        {
            popupMenu.show(manager, "gamecomplete");
        }
    }

	
	@Override
	public void onStart()
	{
		super.onStart();
        if (restartedApp) return;
            
        if (gameView != null)
        {
            gameView.resume();
        }
        if (gameEngine != null)
        {
            gameEngine.resume();
        }
	}
    
    @Override
    public void onStop()
    {
        super.onStop();
        // No restartedApp check is needed because gameView and gameEngine both stay null when the
        // hand failed to load.
        if (gameView != null)
        {
            gameView.pause();
        }
        if (gameEngine != null)
        {
            gameEngine.pause();
        }
    }
    
    @Override
    public void popupChallengePressed(PopupView viewPopupWindow)
    {
    }

    @Override
    public void popupDonePressed(PopupView viewPopupWindow)
    {
        // Removes the popup, then leaves this screen at once rather than queuing the pop.
        viewPopupWindow.removeFromView();
        activity.getFragmentManager().popBackStackImmediate();
    }

	/**
	 * Both game-over choices close the game-over view and leave this screen the same way.
	 */
	@Override
	public void gameOverContinue(GameOverView gameOver)
    {
        gameOver.removeFromView();
        activity.getFragmentManager().popBackStackImmediate();
    }

	@Override
	public void gameOverExit(GameOverView gameOver)
    {
        gameOver.removeFromView();
        activity.getFragmentManager().popBackStackImmediate();
    }
}
