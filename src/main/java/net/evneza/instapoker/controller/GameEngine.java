/*
 * Replays one scripted poker hand on screen as a timer-driven state machine. Each phase runs one
 * step, then queues the next StateTask on the Timer. The phases are setup, an optional prelude,
 * antes, blinds, dealing, then the hand's scripted actions. At a choice action the chain stops
 * until the user picks an option. The pick is scored and explained in a feedback popup, and
 * dismissing that popup plays the next action. The shared fields gameState, step, actionIndex,
 * promptShown, streetCollected and currentBet carry the progress between steps, so callers
 * construct the engine, set the delegate, then call startHand.
 */
package net.evneza.instapoker.controller;

import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.evneza.instapoker.DataSources.PerfomanceDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.Positions;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.Action;
import net.evneza.instapoker.model.Action.ActionType;
import net.evneza.instapoker.model.GameModel;
import net.evneza.instapoker.model.HandEntry.HandMode;
import net.evneza.instapoker.model.Option;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.model.PlayerModel.PlayerState;
import net.evneza.instapoker.model.PlayerProfile;
import net.evneza.instapoker.utils.Invokable;
import net.evneza.instapoker.view.AnimationView;
import net.evneza.instapoker.view.AnimationView.AnimationType;
import net.evneza.instapoker.view.BaseView;
import net.evneza.instapoker.view.ChoiceView;
import net.evneza.instapoker.view.ContinueView;
import net.evneza.instapoker.view.FeedbackView;
import net.evneza.instapoker.view.GameView;
import net.evneza.instapoker.view.LevelView.Level;
import net.evneza.instapoker.view.PlayerView;
import net.evneza.instapoker.view.PopupView;

/**
 * Implements the choice-button, feedback-popup, continue-popup and coin-animation callbacks, so
 * every user reply and animation event comes back into this one object.
 */
public class GameEngine implements ChoiceView.ChoiceViewProtocol, FeedbackView.FeedbackViewDelegate,
		ContinueView.ContinueViewDelegate, AnimationView.AnimationViewDelegate {

	/**
	 * Phases in the order the hand runs them. INIT falls through into SETUP, and END has no case
	 * of its own, so reaching it stops the chain.
	 */
	public static enum GameState {
		GAME_STATE_INIT, 
		GAME_STATE_SETUP,
		GAME_STATE_PRELUDE,
		GAME_STATE_ANTE,
		GAME_STATE_BLINDS,
		GAME_STATE_DRAW_CARDS, 
		GAME_STATE_ACTIONS,
		GAME_STATE_END
	}

	public PackModel packModel;
	public GameModel gameModel;
	/**
	 * Shown as the first number of the pack counter built in updateHandView, e.g. 3 of a 10-hand
	 * pack gives "3/10".
	 */
	public Integer handNumber = 0;

	/**
	 * Amount every seat must match on the current street. Blinds, bets and raises set it, and
	 * flop, turn and river reset it to 0.
	 */
	public int currentBet;
	/**
	 * One-based counter inside the ante, blinds and dealing phases. Each begin method resets it to
	 * 1 before the first step.
	 */
	public int step;
	/**
	 * Run with a null argument when the feedback popup's challenge button is pressed.
	 */
	public Invokable challengeAction;
	public FeedbackView feedbackView;
	public GameView gameView;
	public GameState gameState;
	/**
	 * True when the picked option has neither analysis nor note, so the feedback popup is
	 * dismissed in code instead of being shown.
	 */
	public boolean feedbackViewSkip;
	public Timer timer;
	/**
	 * Latest queued step, kept so that pause can cancel it before it fires.
	 */
	public TimerTask pendingTask;
	public int dealerPosition;
	/**
	 * Seconds a player shows the thinking state before their action plays. Zero until
	 * updateHandView sets it to 0.5.
	 */
	public float thinkDelay;
	public float defaultDelay;
	public int playerCount;
	/**
	 * Index into gameModel.actionSet.actions(). It only advances in applyAction, and only for an
	 * action whose next value is empty.
	 */
	public int actionIndex;
	public HandMode handMode;
	public ContinueView continueView;
	public List<String> buttons;
	public boolean paused;
	/**
	 * Action of the option the user picked, or of the scripted option. It is played once the
	 * matching popup is dismissed.
	 */
	public Action pendingAction;
	/**
	 * Two-pass flag for player actions: the first pass shows the thinking state and returns, and
	 * the second pass plays the action and clears the flag.
	 */
	public boolean promptShown;
	/**
	 * Two-pass flag for win, flop, turn and river: the first pass gathers the street's bids into
	 * the pot, and the second pass does the street's work.
	 */
	public boolean streetCollected;
	public MediaPlayer applausePlayer;
	/**
	 * Makes only the first answer to a choice score. It is cleared again when the feedback flow
	 * ends.
	 */
	public boolean choiceScored;

	/**
	 * finishGame calls gameCompleted on it when a pack is loaded.
	 */
	public interface GameEngineDelegate {
		public void gameCompleted (GameEngine myGame);
		public void gameFailed (GameEngine myGame);
	};
	
	/**
	 * Must be set before a pack hand reaches finishGame, which calls it without a null check.
	 */
	public GameEngineDelegate delegate;

	/**
	 * Registers itself as the choice view's delegate, so button taps reach choiceSelected. The
	 * Timer made here runs every step queued by scheduleStep.
	 */
	public GameEngine (GameView gameView, GameModel model, PackModel packModel,
			HandMode mode, Invokable action)
	{
		this.packModel = packModel;
		challengeAction = action;
		this.gameView = gameView;
		gameModel = model;
		gameView.choiceView.delegate = this;
		handMode = mode;
				
		// always start a new hand in setup mode
		gameState = GameState.GAME_STATE_INIT;
		
		// a new choice
		choiceScored = false;
		
		// java.util.Timer runs its tasks on its own background thread, so every step after the
		// first runs off the caller's thread.
		timer = new Timer ();
		paused = false;
	}

	/**
	 * Runs the first step at once on the calling thread; that step then queues the rest on the
	 * timer.
	 */
	public void startHand ()
	{
		// start the state machine
		new StateTask ().run ();
	}

	public void pause () 
	{
		paused = true;
		// drop the step already on the timer; resume runs it
		if (pendingTask != null) {
			pendingTask.cancel ();
		}
	}
	
	/**
	 * Runs the step that gameState and step point to at once, replacing the task that pause
	 * cancelled, instead of waiting out its delay.
	 */
	public void resume () 
	{
		paused = false;
		
		// make sure we run
		new StateTask ().run ();
	}
	
	/**
	 * A new instance is made for every step, because a TimerTask can be scheduled only once.
	 */
	public class StateTask extends TimerTask {
		@Override
		public void run () 
		{
			// switch, basically a jump table
			switch (gameState) {
			case GAME_STATE_INIT:
				gameState = GameState.GAME_STATE_SETUP;
				// fall through
			case GAME_STATE_SETUP:
				updateHandView ();
				setupPlayers ();
				startPrelude ();
				break;
			case GAME_STATE_PRELUDE:
				showPrelude ();
				break;
			case GAME_STATE_ANTE:
				advanceAnte ();
				break;
				
			case GAME_STATE_BLINDS:
				advanceBlinds ();
				break;
			case GAME_STATE_DRAW_CARDS:
				dealNextCard ();
				break;
				
			case GAME_STATE_ACTIONS:
				// Reading past the end of the action list means the script is done. A choice waits
				// for the user, with nothing queued. Any other action is played by applyAction,
				// which queues the step after it.
				Action nextAction = actionIndex < gameModel.actionSet.actions().size () ? 
						gameModel.actionSet.actions().get (actionIndex) : null;
				
				// if no next action, finish the game
				if (nextAction == null) {
					finishGame ();
				} else if (nextAction.type() == ActionType.ACTION_CHOICE) {
					// let the user choose
					showChoices ();
				} else {
					applyAction (nextAction);
				}
			
				break;
				
			// END and any other state do nothing, so no further step is queued.
			default:
				break;
			}
		}
	}
	
	/**
	 * While paused nothing new is queued, so the chain of steps stops, and pause cancels the task
	 * already on the timer. Example: 0.3 seconds becomes a 300 ms delay.
	 */
	public void scheduleStep(float seconds)
	{
		if (!paused) {
			float millis = Math.round (seconds * 1000);
			pendingTask = new StateTask ();
			timer.schedule (pendingTask, Math.round (millis));
		}
	}

	/**
	 * The coin animation plays between the choice and its feedback. The feedbackView built in
	 * choiceSelected is shown here, or dismissed straight away when feedbackViewSkip is set.
	 */
	@Override
	public void animationComplete (AnimationView view)
	{
		gameView.overlayView.removeChild (view);
		if (feedbackViewSkip) {
			popupDonePressed (feedbackView);
		} else {
			feedbackView.showInView (gameView.overlayView);
		}
	}

	/**
	 * Each coin event adds one point, so a three-coin animation raises the score by three.
	 */
	@Override
	public void animationEvent (AnimationView view)
	{
		// one point per coin
		gameView.scoreView.setScore (gameView.scoreView.score () + 1);
	}

	@Override
	public void animationLoaded (AnimationView view)
	{
		view.start ();
	}
	
	/**
	 * Fills seats 0 to playerCount minus 1 from handInfo and shows them. The dealer seat is then
	 * passed to the button, the hole-card view and the table-card view, because later seat
	 * arithmetic counts from it.
	 */
	public void setupPlayers ()
	{
		playerCount = gameModel.handInfo.numberOfPlayers ();
		for (int currentPosition = 0; currentPosition < playerCount; currentPosition++) {
			String profile = gameModel.handInfo.profileForPlayer (currentPosition);
			int stack = gameModel.handInfo.stackForPlayer (currentPosition);
			PlayerView playerView = gameView.playerView[currentPosition];
			PlayerProfile playerProfile = gameModel.handInfo.profileWithName (profile);
			// An empty profile comment shows the skill level as unknown, and any non-empty comment
			// shows it as expert.
			if (gameModel.handInfo.profileCommentForPlayer (currentPosition).compareTo ("") == 0) {
				playerView.level().setSkillLevel (Level.LEVEL_UNKNOWN);
			} else {
				playerView.level().setSkillLevel (Level.LEVEL_EXPERT);				
			}
			playerView.setName (playerProfile.getName ());
			playerView.profileComment = gameModel.handInfo.profileCommentForPlayer (currentPosition);
			playerView.setStack (stack);
			playerView.setHidden (false);
		}
		
		this.dealerPosition = gameModel.handInfo.positionDealer ();
		gameView.dealerButton.setDealerPosition (dealerPosition);
		gameView.cardsView.setDealerPosition (dealerPosition);
		gameView.tableCardsView.setDealerPosition (dealerPosition);
	}
	
	/**
	 * An empty prelude goes straight to antes. Otherwise the prelude popup appears after one
	 * second, and its done button calls beginAnte through popupDonePressed.
	 */
	public void startPrelude ()
	{
		if (InstaPokerActivity.TIMING) {
			PerfomanceDataSource.endTimingGameEntry ();
		}
		boolean havePrelude = gameModel.handInfo.prelude ().compareTo ("") == 0 ? false : true;
		if (!havePrelude) {
			beginAnte ();
		} else {
			gameState = GameState.GAME_STATE_PRELUDE;
			step = 1;
			scheduleStep (1.0f);
		}
	}
	
	/**
	 * Returns early if any feedbackView already exists, and this file never clears that field, so
	 * the prelude is built once per engine. The popup queues no step; the hand only continues when
	 * the user dismisses it.
	 */
	public void showPrelude ()
	{
		String prelude = gameModel.handInfo.prelude ();
		
		if ((prelude == null) || (prelude.compareTo ("") == 0) || (feedbackView != null)) {
			return;
		} else {
			// Centres a 362 by 244 box, e.g. a width of 480 gives x = 240 - 181 = 59 before
			// scaling.
			feedbackView = new FeedbackView (gameView.overlayView, BaseView.scale (gameView.width / 2 - 362 / 2),
					BaseView.scale (gameView.height / 2 - 244 / 2), BaseView.scale (362), BaseView.scale (244), 
					BaseView.scale (gameView.width), BaseView.scale (gameView.height), this,
					false);
			feedbackView.setTitle (gameModel.handInfo.tournament ());
			feedbackView.setNote (prelude);
			feedbackView.setAnalysis ("");
			// popupDonePressed reads this tag to start the antes.
			feedbackView.userInfo = "prelude";
		}
	}
	
	// ante: every seat posts in turn
	public void beginAnte ()
	{
		// if no ante, set blinds
		if (gameModel.handInfo.ante () != 0) {
			gameState = GameState.GAME_STATE_ANTE;
			step = 1;
			scheduleStep (1.0f);
		} else {
			beginBlinds ();
		}
	}
	
	/**
	 * Seats at or past Positions.MAX_PLAYERS are ignored. Otherwise the ante is shown as a bid and
	 * moved from the seat's stack into the pot.
	 */
	public void  postAnte (int position)
	{
		if (position >= Positions.MAX_PLAYERS) {
			return;
		}

		int ante = gameModel.handInfo.ante ();
		PlayerView playerView = gameView.playerView[position];
		
		gameView.biddingView.bid (ante, position);
		playerView.setStack (playerView.stack () - ante);
		gameView.potView.setAmount (gameView.potView.amount () + ante);
	}
	
	/**
	 * Runs steps 1 to Positions.MAX_PLAYERS, 0.3 s apart, each on seat (dealer + step) %
	 * playerCount. E.g. dealer 4 with 6 players gives seat 5, then seat 0. After the last step the
	 * bids go to the pot and the blinds begin.
	 */
	public void advanceAnte ()
	{
		int lastStep = Positions.MAX_PLAYERS;
		if (step <= lastStep) {
			int position = (dealerPosition +  step) % playerCount;
			postAnte (position);
			step += 1;
			scheduleStep (0.3f);
		} else {
			gameView.biddingView.collectBids ();
			beginBlinds ();
		}
	}
	
	public void beginBlinds ()
	{
		// if no blinds, just draw cards
		if (gameModel.handInfo.blind () != 0) {
			gameState = GameState.GAME_STATE_BLINDS;
			step = 1;
			scheduleStep (1.1f);
		} else {		
			beginDrawCards ();
		}
	}
	
	public void  postBlind (int position, int blind)
	{
		if (position >= Positions.MAX_PLAYERS) {
			return;
		}
		
		PlayerView playerView = gameView.playerView[position];

		gameView.biddingView.bid (blind, position);
		playerView.setStack (playerView.stack () - blind);
		gameView.potView.setAmount (gameView.potView.amount () + blind);
	}
	
	/**
	 * Shows the amount as a raise on top of the seat's existing bid, and moves it from the stack
	 * to the pot.
	 */
	public void raiseForPlayer(int position, int amount)
	{
		if (step >= Positions.MAX_PLAYERS) {
			return;
		}
		
		PlayerView playerView = gameView.playerView[position];

		gameView.biddingView.raise (amount, position);
		playerView.setStack (playerView.stack () - amount);
		gameView.potView.setAmount (gameView.potView.amount () + amount);	
	}
	
	/**
	 * Step 1 posts the small blind and step 2 the big blind, 0.3 s apart, and then dealing begins.
	 * E.g. dealer 0 with 6 players posts at seats 1 and 2. Heads-up adds one seat, so dealer 0
	 * gives (0+1+1)%2 = 0 for the small blind and seat 1 for the big blind.
	 */
	public void advanceBlinds ()
	{
		int lastStep = 2;
		int blind = gameModel.handInfo.blind ();
		int bigBlind = gameModel.handInfo.bigBlind ();
		
		if (step == 1) {
			// Clears the bid display once, before the first blind.
			gameView.biddingView.reset ();
		}
	
		if (step <= lastStep) {
			// heads-up shifts the blinds by one seat
			int position = (dealerPosition + step + (playerCount == 2 ? 1 : 0)) % playerCount;
			currentBet = blind * step;
			// currentBet ends as the small blind after step 1 and the big blind after step 2,
			// which later calls match against.
			if (step == 1) {
				currentBet = blind;
			} else {
				currentBet = bigBlind;
			}
			postBlind (position, currentBet);
			step += 1;
			scheduleStep (0.3f);
		} else {			
			beginDrawCards ();
		}
	}
	
	// dealing the cards
	public void beginDrawCards ()
	{
		gameState = GameState.GAME_STATE_DRAW_CARDS;			
		step = 1;
		scheduleStep (0.25f);
	}
	
	/**
	 * Deals one seat per step, starting left of the dealer and ending on the dealer. E.g. dealer 2
	 * with 4 players gives 3, 0, 1, 2. The two cards in handInfo.cards() are then opened and the
	 * scripted actions start.
	 */
	public void dealNextCard ()
	{		
		int lastStep = playerCount;
		if (step <= lastStep) {
			int position = (dealerPosition +  step) % playerCount;
			drawPlayerCards (position);
			step += 1;
			scheduleStep (0.3f);
		} else {
			// now, we open the user card
			String[] cards = gameModel.handInfo.cards ();
			gameView.cardsView.openUserCard (cards[0], cards[1]);
			beginActions ();
		}
	}
	
	public void drawPlayerCards (int position)
	{
		// Skips seats past playerCount.
		if (position > playerCount) {
			return;
		}

		gameView.cardsView.drawCardsForPlayer (position);
	}

	// playing the scripted actions
	public void beginActions ()
	{
		gameState = GameState.GAME_STATE_ACTIONS;
		step = 1;
		actionIndex = 0;
		promptShown = false;
		scheduleStep (0.5f);
	}
	
	/**
	 * Puts seat 0 into the thinking state and fills the buttons with the option titles in list
	 * order, so a button's index is the option index that choiceSelected receives. No step is
	 * queued.
	 */
	public void showChoices ()
	{
		gameView.playerView[0].setState (PlayerState.PLAYER_THINKING);
		Action action = gameModel.actionSet.actions ().get (actionIndex);
		List <Option> options = action.options ();

		List<String> theTexts = new ArrayList<String> ();
		for (Option option : options) {
			theTexts.add (option.title);
		}
		gameView.choiceView.textForButtons = theTexts;
		buttons = theTexts;
		gameView.choiceView.updateButtons ();
		gameView.choiceView.animateIn ();
	}
	
	/**
	 * Plays one scripted action and, unless it returns early, queues the next step after the
	 * action's own delay, or after defaultDelay when it has none. bet is what this seat has
	 * already put in on the current street.
	 */
	public void applyAction (Action action)
	{
		int position = action.player ();
		ActionType theType = action.type ();
		int amount = action.amount ();
		String next = action.getNext ();
		float delay = defaultDelay;
		Float aDelay = action.actionDelay ();
		if (aDelay != null) {
			delay = aDelay;
		}
		PlayerView playerView = gameView.playerView[position];
		
		int bet = gameView.biddingView.betForPlayer (position);
		int amountToSubstract;
		
		// player actions first show the player thinking, the next step plays them
		switch (theType) {
		case ACTION_CHECK:
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}
			playerView.setState (PlayerState.PLAYER_CHECK);
			break;
			
		case ACTION_FOLD:
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}
			playerView.setState (PlayerState.PLAYER_FOLD);
			playerView.setAlpha (0.3f);
			gameView.cardsView.foldPlayer (position);
			break;
			
		case ACTION_BET:
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}
			// bets are amounts, not raise to
			// this also sets the new total bet
			playerView.amount = amount;
			currentBet = amount;
			postBlind (position, amount);
			playerView.setState (PlayerState.PLAYER_BET);
			break;

		case ACTION_ALL_IN:
			// the all-in amount is the remaining stack plus the current bet
			amount = playerView.stack() + bet;
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}
			
			currentBet = amount;
			playerView.amount = amount;
			if (bet == 0) {
				// this one is a blind or a bet, just post
				postBlind (position, amount);
			} else {
				// player already bet, post the difference
				raiseForPlayer (position, amount - bet);
			}
			playerView.setState (PlayerState.PLAYER_ALL_IN);
			break;
			
		case ACTION_RAISE_TO:
			// raises are raise to, not amounts for player amount
			// this also sets the new total bet
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}
			
			// amount is the new total. E.g. currentBet 100 and amount 300 record a raise of 200;
			// with 100 already bet, 200 more is posted.
			playerView.amount = amount - currentBet;
			currentBet = amount;
			// the engine hands the raised to bet size,
			// so we subtract the existing bet (can be zero)
			if (bet == 0) {
				// this one is a blind or a bet, just post
				postBlind (position, amount);
			} else {
				// player already bet, post the difference
				raiseForPlayer (position, amount - bet);
			}
			playerView.setState (PlayerState.PLAYER_RAISE);
			break;
			
		case ACTION_CALL:
			// calls are to the bet, not amounts
			amountToSubstract = (currentBet - bet);
			// call may exceed stack
			if (amountToSubstract > playerView.stack()) {
				amountToSubstract = playerView.stack();
			}
			
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}

			playerView.setState (PlayerState.PLAYER_CALL);
			if (bet == 0) {
				// this one is a blind or a bet, just post
				postBlind (position, amountToSubstract);
			} else {
				// player already bet, post the difference
				raiseForPlayer (position, amountToSubstract);
			}
			break;
			
		case ACTION_RAISE:
			// raises are amounts, not raise to for player amount
			if (!promptShown)  {
				promptShown = true;
				playerView.setState (PlayerState.PLAYER_THINKING);
				scheduleStep (thinkDelay);
				return;
			}

			// this also sets the new total bet
			currentBet += amount;
			playerView.amount = amount;
			if (bet == 0) {
				// this one is a blind or a bet, just post
				postBlind (position, currentBet);
			} else {
				// player already bet, post the difference
				raiseForPlayer (position, currentBet - bet);
			}
			playerView.setState (PlayerState.PLAYER_RAISE);
			break;
		
		// The first pass gathers the bids and waits 2 s, and the second pass sends the pot to the
		// winner.
		case ACTION_WIN:
			if (!streetCollected) {
				streetCollected = true;
				gameView.biddingView.collectBids ();
				resetPlayerStates ();
				scheduleStep (2.0f);
				return;
			}
			// winner does the pot descent, the pot is drawn above the table cards
			int potIndex = gameView.baseView.getChildren().indexOf(gameView.potView);
			int tableCardIndex = gameView.baseView.getChildren().indexOf(gameView.tableCardsView);
			// The two children are swapped only when the pot comes first in the child list.
			if (potIndex < tableCardIndex) {
				gameView.baseView.getChildren().set(potIndex, gameView.tableCardsView);
				gameView.baseView.getChildren().set(tableCardIndex, gameView.potView);
			}
			
			gameView.potView.animatePotToPlayer (BaseView.scale (Positions.playerBid (position)));
			// The pot amount is added to the winner's stack.
			int stack = playerView.stack ();
			stack += gameView.potView.amount ();
			playerView.setStack (stack);
			playerView.setState (PlayerState.PLAYER_WIN);
			break;
			
		case ACTION_SHOW_HAND:
			// Seat 0's cards are not opened by this action.
			if (position != 0 /* heroPosition */) {
				gameView.cardsView.openCardsForPlayer (position, action.cards ());
			}
			break;

		case ACTION_SHOW_HANDS:
			for (int p : action.players()) {
				// Skips seats past the player count, card lists that are not exactly two cards
				// long, and any pair with a card back.
				if (p >= gameModel.handInfo.numberOfPlayers()) continue;
				String[] cards = gameModel.handInfo.cardsForPlayer(p);
				if (cards.length != 2) continue;
				else if (cards[0].equals("card_back") || cards[1].equals("card_back")) continue;
				else gameView.cardsView.openCardsForPlayer(p, cards);
			}
			break;
			
		case ACTION_COLLECT:
			gameView.biddingView.collectBids ();
			resetPlayerStates ();
			delay = 2.0f;	
			break;
			
		// streetCollected turns true after the bids are gathered and back to false after the cards
		// are dealt, so each later street gathers again first.
		case ACTION_FLOP:
			if (!streetCollected) {
				streetCollected = true;
				gameView.biddingView.collectBids ();
				resetPlayerStates ();
				scheduleStep (2.0f);
				return;
			} else {
				streetCollected = false;
			}
			
			// new betting round
            currentBet = 0;
			gameView.biddingView.reset ();
			
			gameView.tableCardsView.flopWithCards (action.cards ());
			delay = 2.0f;
			break;
			
		case ACTION_TURN:
			if (!streetCollected) {
				streetCollected = true;
				gameView.biddingView.collectBids ();
				resetPlayerStates ();
				scheduleStep (2.0f);
				return;
			} else {
				streetCollected = false;
			}
			
			// new betting round
            currentBet = 0;
			gameView.biddingView.reset ();
			
			gameView.tableCardsView.turnWithCard (action.card ());
			delay = 1.0f;
			break;

		case ACTION_RIVER:
			if (!streetCollected) {
				streetCollected = true;
				gameView.biddingView.collectBids ();
				resetPlayerStates ();
				scheduleStep (2.0f);
				return;
			} else {
				streetCollected = false;
			}
			
			// new betting round
            currentBet = 0;
			gameView.biddingView.reset ();
			
			gameView.tableCardsView.riverWithCard (action.card ());
			delay = 1.0f;
			break;

		case ACTION_SMALL_BLIND:
			currentBet = amount;
			// The small blind sits one seat past the dealer, e.g. dealer 5 with 6 players gives
			// seat 0.
			postBlind ((dealerPosition + 1) % playerCount, amount);
			break;
			
		case ACTION_BIG_BLIND:
			currentBet = amount;
			postBlind ((dealerPosition + 2) % playerCount, amount);
			break;	
			
		// Shows the buttons and returns without advancing. The script continues only through
		// choiceSelected and the popups.
		case ACTION_CHOICE:
			playerView.setState (PlayerState.PLAYER_THINKING);
			List <Option> options = action.options ();

			List<String> theTexts = new ArrayList<String> ();
			for (Option option : options) {
				theTexts.add (option.title);
			}
			gameView.choiceView.textForButtons = theTexts;
			buttons = theTexts;
			gameView.choiceView.animateIn ();
			return;

		default:
			break;
		}
		
		// Reached only once an action has actually been played, so the next player action starts
		// with its thinking pass.
		promptShown = false;
		
		// schedule the next action only if the action does not name a next one
		if (next.compareTo ("") == 0) {
			actionIndex += 1;
			scheduleStep (delay); 
		} else if (next.compareTo ("terminate") == 0) {
			
		}
	}
	
	/**
	 * Folded players keep their fold state, and everyone else returns to the initial state for the
	 * new street.
	 */
	public void resetPlayerStates ()
	{
		for (int current = 0; current < playerCount; current++) {
			PlayerView playerView = gameView.playerView[current];
			if (playerView.getState()!= PlayerState.PLAYER_FOLD) {
				playerView.setState (PlayerState.PLAYER_INIT);
			}
		}	
	}
	
	/**
	 * The scripted playSelection decides how the hand continues. When it is null or out of range,
	 * the best option is used instead.
	 */
	public Option playerSelectedOption ()
	{
		Action action = gameModel.actionSet.actions ().get (actionIndex);
		Integer selection = action.playSelection;
		if (selection == null) {
			return findBestOption ();
		}
		int theSelection = selection;
		List <Option> options = action.options ();
		if (theSelection < options.size ()) {
			return options.get (theSelection);
		} else {
			return findBestOption ();
		}		
	}

	/**
	 * isTwoChoice is false here and true for the second-to-last variant. It is only passed on to
	 * the feedback view's best-choice display.
	 */
	@Override
	public void choiceSelected (int index)
	{
		choiceSelected (index, false);
	}
	

	@Override
	public void secondToLastChoiceSelected (int index)
	{
		choiceSelected (index, true);
	}

	
	/**
	 * Counts options whose title is exactly "Hidden".
	 */
	public int countHiddenOptions (List<Option> options)
	{
		int hiddenCount = 0;
		for (Option option : options) {
			if (option.title.compareTo ("Hidden") == 0) {
				++hiddenCount;
			}
		}
		return hiddenCount;
	}
	
	/**
	 * Runs when the user taps a button. It scores the pick, stores its action as pendingAction,
	 * and shows feedback through a coin animation, a popup, or an immediate dismissal. The hand
	 * moves on only when popupDonePressed runs.
	 */
	public void choiceSelected (int index, boolean isTwoChoice)
	{
		Action action = actionIndex < gameModel.actionSet.actions ().size () ? 
				gameModel.actionSet.actions ().get (actionIndex) : null;
		List <Option> options = action == null ? null : action.options ();
		
		if (options == null) {
			return;
		}

		Option option = options.get (index);		
		Option bestOption = findBestOption ();
		
		// in practice mode, a wrong choice gets its button disabled
		if ((handMode == HandMode.HAND_PRACTICE_MODE) && (option != bestOption))  {
			gameView.choiceView.disableButton (option.title);
		}

		// edge case: exactly one hidden option and neither analysis nor note,
		// the option is played right away
		int hiddenCount = countHiddenOptions (options);
		// When exactly one option is hidden and there is nothing to explain, the option's action
		// plays at once without scoring. promptShown is set first so a player action skips its
		// thinking pass.
		if ((hiddenCount == 1) && (action.analysis.compareTo ("") == 0) && (option.note == null || option.note.compareTo ("") == 0)) {
			gameView.choiceView.animateOut ();
			promptShown = true;
			applyAction (option.action);
			pendingAction = option.action;
			choiceScored = false;
			return;
		}

		// determine the points, only the first answer to a choice scores
		int addOnPoints = option.points;
		if (!choiceScored) {
			choiceScored = true;
		} else {
			// A repeat answer to the same choice carries -1 points. Only positive points are ever
			// added to the score.
			addOnPoints = -1;
		}

		// update header
        if(packModel != null)
		gameView.scoreView.setLevelScore (packModel.getCurrentScore());
		
		// we wait with advancing
		pendingAction = option.action;
		String analysis = action.analysis;
		String note = option.note;
		
		// create and render the feedback
		feedbackView = new FeedbackView (null, BaseView.scale (gameView.width / 2 - 362 / 2),
				BaseView.scale (gameView.height / 2 - 244 / 2), BaseView.scale (362), BaseView.scale (244), 
				BaseView.scale (gameView.width), BaseView.scale (gameView.height), this,
				true);
		feedbackView.setFeedback (option.feedback);
		feedbackView.setPoints (addOnPoints);
		feedbackView.setNote (note);
		feedbackView.setAnalysis (analysis);
		// Outside practice mode the pick is always displayed as the best choice.
		if (handMode != HandMode.HAND_PRACTICE_MODE || bestOption == option) {
			feedbackView.setBestChoice (true, isTwoChoice);
		} else {
			feedbackView.setBestChoice (false, isTwoChoice);
		}

		// All three branches tag the popup "selectedChoice"; only a "Best" pick inside a pack
		// plays applause, and only when sounds are on.
		boolean isDrillPack = this.packModel != null;
		if (option.feedback.compareTo ("Bad") == 0 && isDrillPack) {
			feedbackView.userInfo = "selectedChoice";
		} else if (option.feedback.compareTo ("Best") == 0 && isDrillPack) {
			if (SettingsDataSource.getSounds ()) {
				// MediaPlayer.create returns null when the player cannot be created, so the start
				// is guarded. Each player is released once its applause has played.
				applausePlayer = MediaPlayer.create (BaseView.getContext(), R.raw.applause);
				if (applausePlayer != null) {
					applausePlayer.setOnCompletionListener (MediaPlayer::release);
					applausePlayer.start();
				}
			}
			feedbackView.userInfo = "selectedChoice";
		} else {
			feedbackView.userInfo = "selectedChoice";
		}

		feedbackViewSkip = false;
		
		// nothing to explain, skip the feedback
		if (analysis.compareTo ("") == 0 && (note == null || note.compareTo ("") == 0)) {
			feedbackViewSkip = true;
		}
		
		promptShown = true;
		// Zero or negative points, or practice mode, add the points at once and show or skip the
		// feedback right away. Otherwise a coin animation runs, and animationComplete shows the
		// feedback. E.g. 2 points outside practice gives PAIR_COINS.
		if (!(addOnPoints > 0) || handMode == HandMode.HAND_PRACTICE_MODE) {
			if (addOnPoints > 0) {
				gameView.scoreView.setScore (gameView.scoreView.score () + addOnPoints);
			}
			if (feedbackViewSkip) {
				popupDonePressed (feedbackView);
			} else {
				feedbackView.showInView (gameView.overlayView);			
			}
		} else {
			//	create the animation view
			AnimationType type = AnimationType.SINGLE_COIN;
			if (addOnPoints > 1) {
				type = AnimationType.PAIR_COINS;			
			}
			if (addOnPoints > 2) {
				type = AnimationType.TRIPLE_COINS;
			}
			AnimationView animationView = new AnimationView (null,
					BaseView.scale (50), BaseView.scale (92), BaseView.scale (480), BaseView.scale (320),
					type, this);
			
			// render it
			animationView.setCenter (BaseView.scale (gameView.width / 2), BaseView.scale (gameView.height / 2));
			gameView.overlayView.addChild (animationView);			
		}
	}
	
	/**
	 * An option with "Best" feedback wins outright. Otherwise the non-hidden option with the most
	 * points wins, and on a tie the earlier one is kept. maxPoints starts at -1, so when every
	 * option is hidden or scores -1 or less the result is null.
	 */
	public Option findBestOption ()
	{
		Action action = gameModel.actionSet.actions ().get (actionIndex);
		List <Option> options = action.options ();
		if (options == null) {
			return null;
		}
		
		int maxPoints = -1;
		Option bestOption = null;
		
		// an option marked as Best wins outright
		for (Option option : action.options ()) {
			if (option.feedback.compareTo ("Best") == 0) {
				return option;
			}
		}

		// otherwise the visible option with the most points
		for (Option optionSearch : action.options ()) {
            if (optionSearch.title.compareTo ("Hidden") == 0) {
    	        continue;
            }
			if (optionSearch.points > maxPoints) {
				maxPoints = optionSearch.points;
				bestOption = optionSearch;
			}
		}
		return bestOption;
	}

	@Override
	public void popupChallengePressed (PopupView popup)
	{
		challengeAction.run (null);
	}

	// this handler depends on what we pushed in the userInfo field
	@Override
	public void popupDonePressed (PopupView popup)
	{
		try {
			if (popup.userInfo.compareTo ("tryAgainChoice") == 0) {
				// just close the popup
				popup.removeFromView ();
			} else if (popup.userInfo.compareTo ("playedAction") == 0) {
				// push the state machine on by one
				if (pendingAction != null) {
					applyAction (pendingAction);
				}
				choiceScored = false;
			} else if (popup.userInfo.compareTo ("selectedChoice") == 0) {
				gameView.choiceView.animateOut ();

				// Compares the action the user picked with the action the script plays. When they
				// are the same object, it plays at once. Otherwise a continue popup explains the
				// switch, and its done button plays the scripted action.
				Option currentOption = playerSelectedOption ();
				if (pendingAction == currentOption.action) {
					applyAction (pendingAction);
				} else {
					// the hand goes on with the scripted action, tell the user
					Action action = gameModel.actionSet.actions ().get (actionIndex);
					Option bestOption = findBestOption ();

					continueView = new ContinueView (null, BaseView.scale (gameView.width / 2 - 362 / 2),
							BaseView.scale (gameView.height / 2 - 244 / 2), BaseView.scale (362), BaseView.scale (244),
							BaseView.scale (gameView.width), BaseView.scale (gameView.height), this);
					
					if (handMode != HandMode.HAND_PRACTICE_MODE) {
						continueView.setTitle ("Continuing with Other Action");
						continueView.setChoice (currentOption.title);
					} else {
						continueView.setTitle (String.format ("The Best choice is: %s", bestOption.title));
						continueView.setChoicePractice (currentOption.title);
						String theNote = currentOption.note;
						if (theNote != null && theNote.compareTo ("") != 0) {
							continueView.setAnalysis (String.format ("%s\n\n%s", theNote, action.analysis));
						} else {
							continueView.setAnalysis (action.analysis);
						}
					}
					continueView.userInfo = "playedAction";
					
					continueView.showInView (gameView.overlayView);
				}
				// Stores the scripted option's action so that the continue popup's done branch
				// plays it.
				pendingAction = currentOption.action;
				choiceScored = false;
			} else if (popup.userInfo.compareTo ("completedHand") == 0) {
				// hand is done
				choiceScored = false;
			} else if (popup.userInfo.compareTo ("prelude") == 0) {
				// start ante, if none ante, start blinds
				beginAnte ();
				choiceScored = false;
			}
		} catch (Exception exception) {
			// do not fail in the hand
		}
	}
	
	/**
	 * With a pack loaded the delegate is notified. Otherwise the summary is read but nothing is
	 * done with it.
	 */
	public void finishGame ()
	{
		if (packModel != null) {
			// notify completed
			delegate.gameCompleted (this);
		} else {
			// the summary is currently not shown
			String theSummary = gameModel.handInfo.summary ();
			if (theSummary == null || theSummary.compareTo ("") == 0) {
			} else {
			}
		}
	}

	public boolean isFeedbackViewSkip() {
		return feedbackViewSkip;
	}

	public void setFeedbackViewSkip(boolean feedbackViewSkip) {
		this.feedbackViewSkip = feedbackViewSkip;
	}

	/**
	 * Called at setup, before the players are placed. It binds the board to this hand, shows the
	 * pack counter, clears the score and sets both delays to 0.5 s.
	 */
	public void updateHandView() {
		gameView.boardView.handInfo = gameModel.handInfo;
		gameView.boardView.update();

		// show the hand counter of the pack
		if (packModel != null) {
			gameView.handView.setHandInfo (String.format ("%d/%d", handNumber, packModel.getNumberOfHands ()));
		}

		gameView.scoreView.setScore (0);
		this.thinkDelay = 0.5f;
		this.defaultDelay = 0.5f;
	}

}
