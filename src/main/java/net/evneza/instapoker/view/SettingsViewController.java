/*
 * Builds the settings screen from home_settings_layout and binds each control directly to
 * SettingsDataSource, so every change is stored as it happens with no save step. The name field
 * saves on each keystroke and, on Done, falls back to a default name if it was left blank. Two
 * switches store the sound and fast-animation flags, three toggle buttons act as one choice of
 * power-trainer pack count, and a restore button starts a background pack reload when online. The
 * top and bottom bars are added last.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.utils.Utils;

public class SettingsViewController extends BaseViewController {

    public EditText nameField;
    /**
     * Loaded from SettingsDataSource in createLayout; these defaults only hold until then.
     */
    public boolean fastAnimations = false;
    public boolean sounds = true;
    /**
     * Null until createLayout inflates it. The sound switch listener also passes it to
     * setAllButtonsSounds.
     */
    public RelativeLayout layout = null;

    public SettingsViewController(Context context, Activity activity) {
        super(context, activity);

    }

    /**
     * createLayout dereferences context and activity, so with this constructor they must be set
     * before it runs.
     */
    public SettingsViewController() {
    }

    @Override
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {

        layout = (RelativeLayout) inflater.inflate(R.layout.home_settings_layout, container, false);

        nameField = (EditText) layout.findViewById(R.id.setting_name_field);
        // The stored name appears as a hint, so the field looks filled while its text is empty.
        nameField.setHint(SettingsDataSource.getName());
        nameField.setHintTextColor(context.getResources().getColor(R.color.white));

        nameField.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Stores the whole current text on every change, including an empty string when the
            // field is cleared, then refreshes the hint from the stored value.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (nameField == null) {
                    return;
                }

                SettingsDataSource.setName(nameField.getText().toString());

                nameField.setHint(SettingsDataSource.getName());
            }

        });

        nameField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action is handled here. Any other action returns false so the
                // default handling runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Handle username input in here:
                    if (SettingsDataSource.getName().toString().trim().equals("")) {
                        // A name that trims to empty, e.g. "   ", is replaced both in storage and
                        // in the field. setText fires onTextChanged, which stores the same value
                        // again.
                        SettingsDataSource.setName("Poker Player");
                        nameField.setText("Poker Player");
                    }

                    InputMethodManager mgr = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // toggleSoftInput(0, 0) toggles the keyboard, hiding it when it is showing
                    // after Done.
                    mgr.toggleSoftInput(0, 0);

                    return true;
                } else {
                    return false;
                }
            }
        });

        final ToggleButton trainerFiveButton = (ToggleButton) layout.findViewById(R.id.trainer_five_button);
        final ToggleButton trainerTenButton = (ToggleButton) layout.findViewById(R.id.trainer_ten_button);
        final ToggleButton trainerTwentyButton = (ToggleButton) layout.findViewById(R.id.trainer_twnty_button);

        // Loaded from assets on each createLayout call; only the restore button uses it.
        Typeface font = Typeface.createFromAsset(activity.getAssets(), "fonts/LucidaSans-Demi.ttf");

        Button restoreButton = (Button) layout.findViewById(R.id.setting_restore);
        restoreButton.setTypeface(font);

        fastAnimations = SettingsDataSource.getFastAnimation();
        sounds = SettingsDataSource.getSounds();

        final Switch soundsToggle = (Switch) layout.findViewById(R.id.sounds_switch);
        soundsToggle.setChecked(sounds);

        final Switch animationsToggle = (Switch) layout.findViewById(R.id.animations_switch);
        animationsToggle.setChecked(fastAnimations);

        // Counts 5 and 10 check their own button, and every other stored value, not just 20,
        // checks the twenty button. Only the checked button gets white text here, and none is made
        // unclickable.
        if (SettingsDataSource.getPowerTrainerNumberPacks() == 5) {
            trainerFiveButton.setChecked(true);
            trainerFiveButton.setTextColor(context.getResources().getColor(R.color.white));
        } else if (SettingsDataSource.getPowerTrainerNumberPacks() == 10) {
            trainerTenButton.setChecked(true);
            trainerTenButton.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            trainerTwentyButton.setChecked(true);
            trainerTwentyButton.setTextColor(context.getResources().getColor(R.color.white));
        }

        if (soundsToggle != null) {
            soundsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDataSource.setSounds(isChecked);
                    // Re-applies the new sound setting to the buttons of both the settings layout
                    // and the nav bar.
                    SettingsDataSource.setAllButtonsSounds(layout);
                    SettingsDataSource.setAllButtonsSounds(navBar);
                }
            });
        }

        if (animationsToggle != null) {
            animationsToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SettingsDataSource.setFastAnimations(isChecked);
                }
            });
        }

        // The three handlers together keep exactly one button checked. Each stores its count, then
        // setToggleStateOf checks, whitens and locks the chosen button and unchecks, blackens and
        // unlocks the other two. E.g. tapping ten stores 10 and leaves only trainerTenButton
        // checked.
        trainerFiveButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsDataSource.setPowerTrainerNumberPacks(5);
                setToggleStateOf(trainerFiveButton, true,
                        context.getResources().getColor(R.color.white));
                setToggleStateOf(trainerTenButton, false,
                        context.getResources().getColor(R.color.black));
                setToggleStateOf(trainerTwentyButton, false,
                        context.getResources().getColor(R.color.black));
            }
        });

        trainerTenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsDataSource.setPowerTrainerNumberPacks(10);
                setToggleStateOf(trainerFiveButton, false,
                        context.getResources().getColor(R.color.black));
                setToggleStateOf(trainerTenButton, true,
                        context.getResources().getColor(R.color.white));
                setToggleStateOf(trainerTwentyButton, false,
                        context.getResources().getColor(R.color.black));
            }
        });

        trainerTwentyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                SettingsDataSource.setPowerTrainerNumberPacks(20);
                setToggleStateOf(trainerFiveButton, false,
                        context.getResources().getColor(R.color.black));
                setToggleStateOf(trainerTenButton, false,
                        context.getResources().getColor(R.color.black));
                setToggleStateOf(trainerTwentyButton, true,
                        context.getResources().getColor(R.color.white));
            }
        });


        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception thrown here, including by CheckInternet or the reload call, is
                // caught and goes no further.
                try {
                    InstaPokerActivity act = InstaPokerActivity.instance;
                    if (Utils.CheckInternet()) {
                        // The reload runs in the background; the toast only reports that it
                        // started, not its result.
                        new PackListDataSource(act).reloadPurchasedPacksAsync();
                        Toast toast = new Toast(act);
                        toast.makeText(act, "Packs will now be refreshed in the background...",
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast toast = new Toast(act);
                        toast.makeText(act, "Could not connect to the internet...",
                                Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    String msg = "SettingsViewController: " + ex.toString();
                }


                return;
            }
        });

        // The bars and back button are added after all controls are wired, and then the nav bar is
        // given the settings caption image.
        addTopBar(layout);
        addBackButton();
        navBar.setLogoImageResource(R.drawable.settings_caption);
        addBottomBar(layout);

        return layout;
    }

    /**
     * Marks one toggle of the group. A checked button is made unclickable so tapping it again
     * cannot uncheck it, and an unchecked one is made clickable again.
     */
    public final void setToggleStateOf(ToggleButton toggleButton, boolean state, int textColor) {
        toggleButton.setClickable(!state);
        toggleButton.setChecked(state);
        toggleButton.setTextColor(textColor);
    }
}
