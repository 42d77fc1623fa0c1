/*
 * Draws one seat at the poker table as a tappable cell with a background image, an action label
 * and icon, the player's name, their stack and a level badge. Callers fill it through setName,
 * setStack, the amount field and setState, and setState turns the player state into label text and
 * an icon. setAsMainPlayer rebuilds all the children in a taller layout for the user's own seat.
 * Tapping the cell queues a zero-length animation on the shared overlay. That animation builds a
 * detail popup from the saved profile matching the shown name and from the per-seat
 * profileComment.
 */
package net.evneza.instapoker.view;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandInfo;
import net.evneza.instapoker.model.PlayerModel;
import net.evneza.instapoker.model.PlayerProfile;
import net.evneza.instapoker.model.PlayerProfiles;
import net.evneza.instapoker.utils.Utils;

public class PlayerView extends ButtonView {

	/**
	 * Only reads the mainPlayer flag, which setAsMainPlayer sets to true; nothing in this class
	 * clears it again.
	 */
	public static boolean isMainPlayer(PlayerView pv) {
		if (pv.mainPlayer) {
			return true;
		}
		return false;
	}

	public PlayerModel playerModel;
	public HandInfo handInfo;
	public PlayerProfile playerProfile;
	/**
	 * Last state passed to setState. PLAYER_FOLD also overwrites the stack label, so a later
	 * setStack is needed to show the amount again.
	 */
	public PlayerModel.PlayerState state;
	public boolean editMode = false;
	public boolean mainPlayer = false;

	public String profileComment;

	public LabelView nameLabel;
	public LabelView stackLabel;
	public LabelView actionLabel;
	// Created before the constructor body runs, so it is the first child
	public BitmapImageView actionIcon = new BitmapImageView(this, 0, 0, scale(82), scale(20), R.drawable.think_opt);
	public LevelView levelView;

	/**
	 * Bet or raise size that setState shows for PLAYER_RAISE and PLAYER_BET. Set it before calling
	 * setState, because the text is built at that moment.
	 */
	public int amount = 0;
	public int stack = 0;

	// Create a new PlayerView at x, y of width and height and with the specified identifier
	// Sets positions of all subviews using x,y as the top left corner
	public PlayerView(BaseView parentView, int _x, int _y, int _width, int _height, int tag) {
		super(parentView,tag, _x, _y, _width, _height);

		//add children
		int playerWidth = scale(82);
		new BitmapImageView(this, 0, scale(18), playerWidth, scale(48), R.drawable.player_cell);
		actionLabel = new LabelView(this, 0, scale(2), playerWidth, scale(20), "default", 10, 0xffffffff);
		actionLabel.setText("Check");

		nameLabel = new LabelView(this, 0, scale(18), playerWidth, scale(20), "default",  9,0xffffffff);
		nameLabel.setText("Experienced");

		stackLabel =  new LabelView(this, 0, scale(42), playerWidth, scale(20), "default", 11,0xffffffff);
		stackLabel.setText("7,735");

		//set state of user
		setState(PlayerModel.PlayerState.PLAYER_INIT);

		// An empty comment means the popup falls back to the stored profile description alone.
		profileComment = "";
		levelView = new LevelView(this, -scale(3), scale(3), scale(45), scale(20));
	}

	public String getName() {
		// An empty label stands for an unknown player, because setName stores "Unknown" as an
		// empty string. Returning "Unknown" here lets onActivate look the profile up under that
		// name.
		if (nameLabel.getText().compareTo("") == 0) {
			return "Unknown";
		}
		return nameLabel.getText();
	}

	public PlayerModel.PlayerState getState() {
		return this.state;
	}

	public LevelView level(){
		return this.levelView;
	}

	@Override	//Show Popup view
	public void onActivate() {
		// The popup is built inside a zero-duration animation on the shared overlay rather than at
		// once, and every path through it returns true.
		BaseView.overlayView.animations.add(new CanvasAnimation(0, null){
			@Override
			public boolean animationFunction() {

				//popup
				PlayerDetailView popUp = new PlayerDetailView(null, overlayView.width/2 - scale(181), overlayView.height/2 - scale(122), scale(362), scale(244), overlayView.width, overlayView.height, null);

				//get profile of name
				PlayerProfiles profiles = new PlayerProfiles();
				// The lookup goes by the displayed name, so an empty name label searches for
				// "Unknown". When no profile matches, a blank default is used whose name is "", so
				// it takes the named-player branch below.
				PlayerProfile profile = profiles.profileWithName(PlayerView.this.getName());

				//create default
				if (profile == null) {
					profile = new PlayerProfile(getContext());
					profile.setName("");
					profile.setDescription("");
				}

				//profile skill
				String skillText = "";
				if (profile.getSkill() != null) {
					skillText = profile.getSkill();
				}
				// Worked cases: an "Unknown" profile with no comment shows nothing for the main
				// player and otherwise shows its own name and description. With a comment such as
				// "Tight", an "Unknown" profile gets an empty name and "Tight" as its description.
				// A named profile with that comment gets "Tight", a blank line, then its stored
				// description.
				popUp.setSkill(skillText);

				//profile description
				if (profile.getName().compareTo("Unknown") == 0) { //unknown player
					if (profileComment == null || profileComment.compareTo("") == 0) {
						if (PlayerView.isMainPlayer(PlayerView.this)) { //never show profile for me
							return true;
						} else {
							popUp.setName(profile.getName());
							popUp.setDescription(profile.getDescription());
						}
					} else {
						popUp.setName("");
						popUp.setDescription(profileComment);
					}
				} else { //named player
					popUp.setName(profile.getName());
					if (profileComment == null || profileComment.compareTo("") == 0) {
						popUp.setDescription(profile.getDescription());
					} else {
						popUp.setDescription(profileComment + "\n\n" + profile.getDescription());
					}
				}
				// An empty description leaves nothing worth showing, so no popup is added to the
				// overlay.
				if (popUp.getDescription().compareTo("") == 0) {
					return true;
				}

				//show popup
				popUp.showInView(overlayView);
				// showInView already starts from alpha 0 with a half-second fade; these two calls
				// reset alpha and fade again with 1 as the argument.
				popUp.setAlpha(0);
				popUp.fadeIn(1);

				return true;
			}});
	}

	/**
	 * Rebuilds the seat for the local user. Clearing children drops the cell, labels, icon and
	 * badge made by the constructor. Each is then recreated at taller offsets and assigned to the
	 * same fields, so those fields now point at the new views.
	 */
	public void setAsMainPlayer() {
		//clear all current views
		children.clear();

		int playerWidth = scale(82);
		//add children
		new BitmapImageView(this, 0, 0, playerWidth, scale(100), R.drawable.user_cell);

		actionIcon = new BitmapImageView(this, 0, scale(55), playerWidth, scale(20), R.drawable.think_opt);

		actionLabel = new LabelView(this, 0, scale(57), playerWidth, scale(20), "default", 10, 0xffffffff);
		actionLabel.setText("Check");

		nameLabel = new LabelView(this, 0, scale(2), playerWidth, scale(20), "default",  9,0xffffffff);
		nameLabel.setText("Experienced");

		stackLabel =  new LabelView(this, 0, scale(76), playerWidth, scale(20), "default", 11,0xffffffff);
		stackLabel.setText("7,735");

		levelView = new LevelView(this, -scale(3), -scale(13), scale(45), scale(20));

		//set state of user
		mainPlayer = true;
		// Resetting the state after the labels are recreated makes the new action label start
		// blank and the new icon start hidden.
		setState(PlayerModel.PlayerState.PLAYER_INIT);
	}


	public void setEditMode(boolean mode) {
		editMode = mode;
	}


	public void setName(String name) {
		// Either spelling of unknown is stored as an empty label, which getName maps back to
		// "Unknown".
		if (name.compareTo("Unknown") == 0 || name.compareTo("unknown") == 0) {
			nameLabel.setText("");
		}
		else {
			nameLabel.setText(name);
		}
	}

	// Player stack amount
	public void setStack(int stack) {
		this.stack = stack;
		String amount = Utils.toAmount(Integer.toString(stack));

		// When the formatted amount is longer than six characters, the compact form from
		// Utils.toShortAmount is shown instead.
		if (amount.length() > 6) {
			amount = Utils.toShortAmount(Integer.toString(this.stack));
		}
		stackLabel.setText(amount);
	}

	// Set action
	public void setState(PlayerModel.PlayerState state) {
		this.state = state;
		// The icon is made visible first, so every state except PLAYER_INIT shows it. PLAYER_FOLD
		// clears its image with 0 instead of hiding it.
		actionIcon.hidden = false;
		switch (state) {
			case PLAYER_INIT:
				actionLabel.setText("");
				actionIcon.hidden = true;
				break;
			case PLAYER_THINKING:
				actionLabel.setText("Thinking");
				actionIcon.setImage(R.drawable.think_opt);
				break;
			case PLAYER_RAISE:
				// In edit mode the raise reads as a total: amount 200 gives "Raise to 200",
				// otherwise "Raise 200".
				if (editMode) actionLabel.setText("Raise to "  + Integer.toString(amount));
				else actionLabel.setText("Raise " + Integer.toString(amount));
				actionIcon.setImage(R.drawable.raise_opt);
				break;
			case PLAYER_BET:
				actionLabel.setText("Bet " + Integer.toString(amount));
				actionIcon.setImage(R.drawable.raise_opt);
				break;
			case PLAYER_ALL_IN:
				actionLabel.setText("Go all-in");
				actionIcon.setImage(R.drawable.raise_opt);
				break;
			case PLAYER_CHECK:
				actionLabel.setText("Check");
				actionIcon.setImage(R.drawable.call_opt);
				break;
			case PLAYER_CALL:
				actionLabel.setText("Call");
				actionIcon.setImage(R.drawable.call_opt);
				break;
			case PLAYER_FOLD:
				actionLabel.setText("");
				// A fold replaces the stack figure rather than the action text.
				stackLabel.setText("Fold");
				actionIcon.setImage(0);
				break;
			case PLAYER_WIN:
				actionLabel.setText("Win");
				actionIcon.setImage(R.drawable.win_opt);
				break;
			case PLAYER_NEXT:
				actionLabel.setText("Next");
				actionIcon.setImage(R.drawable.think_opt);
				break;
			default:
				break;
		}
	}

	public int stack() {
		return stack;
	}
}
