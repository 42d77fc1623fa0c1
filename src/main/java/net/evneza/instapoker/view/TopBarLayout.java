/*
 * Top bar that inflates top_bar and offers methods that show and wire its buttons, title image and
 * title text. Each method looks up its view by id through parentGroup, makes it visible, and sets
 * its content or listener. The two AfterPressed methods disable a button for one second and then
 * re-enable it on a Handler.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evneza.instapoker.R;

/**
 * Every finder method looks up views through parentGroup: the given parent, or the bar itself
 * when it is inflated from a layout file. The (Context) and (Context, AttributeSet, int)
 * constructors inflate nothing and leave it null.
 */
public class TopBarLayout extends RelativeLayout {
    /**
     * Must be non-null before any method below is called, or the findViewById call throws.
     */
    public ViewGroup parentGroup = null;

    public TopBarLayout(Context context) {
        super(context);
    }

    public TopBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflated into this layout, so the bar's ids are looked up through it.
        inflate(context, R.layout.top_bar, this);
        this.parentGroup = this;
    }

    public TopBarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TopBarLayout(Context context, ViewGroup parent) {
        super(context);
        // Inflated into parent, which View.inflate attaches the views to when a root is given. The
        // bar's views therefore live in parent, and this instance itself stays empty.
        inflate(context, R.layout.top_bar, parent);
        this.parentGroup = parent;
    }

    public TopBarLayout(Context context, AttributeSet attrs, ViewGroup parent) {
        super(context, attrs);
        inflate(context, R.layout.top_bar, parent);
        this.parentGroup = parent;
    }

    /**
     * Each call replaces the back button's previous listener.
     */
    public void addBackButton(View.OnClickListener listener) {
        ImageButton backButton = (ImageButton) parentGroup.findViewById(R.id.top_bar_back_button);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(listener);
    }

    public void setHelpAfterPressed() {
        final ImageButton helpButton = (ImageButton) parentGroup.findViewById(R.id.top_bar_help_button);
        helpButton.setEnabled(false);

        // new Handler() binds to the calling thread's Looper, so this must run on a looper thread
        // such as the main thread. The re-enable runs there 1000 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                helpButton.setEnabled(true);
            }
        }, 1000);
    }

    public void setLogoImageResource(int imageResourceId) {
        ImageView titleImage = (ImageView) parentGroup.findViewById(R.id.top_bar_title_image);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(imageResourceId);
    }

    /**
     * Same as setLogoImageResource with the logo_title drawable.
     */
    public void setLogoTitle() {
        ImageView titleImage = (ImageView) parentGroup.findViewById(R.id.top_bar_title_image);
        titleImage.setVisibility(View.VISIBLE);
        titleImage.setImageResource(R.drawable.logo_title);
    }

    public void setSettingAfterPressed() {
        final ImageButton settingsButton = (ImageButton) parentGroup.findViewById(R.id.top_bar_settings_button);
        settingsButton.setEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                settingsButton.setEnabled(true);
            }
        }, 1000);
    }

    /**
     * Does not hide the title image, so a title text and an image can both be visible.
     */
    public void setTextTitle(String title) {
        TextView titleText = (TextView) parentGroup.findViewById(R.id.top_bar_title_text);
        titleText.setVisibility(View.VISIBLE);
        titleText.setText(title);
    }

    /**
     * Like the back button, the help, info and settings buttons are only made visible and wired
     * here; nothing in this class hides them again.
     */
    public void showHelpButton(View.OnClickListener listener) {
        ImageButton helpButton = (ImageButton) parentGroup.findViewById(R.id.top_bar_help_button);
        helpButton.setVisibility(View.VISIBLE);
        helpButton.setOnClickListener(listener);
    }

    public void showInfoButton(View.OnClickListener listener) {
        ImageButton infoButton = (ImageButton) parentGroup.findViewById(R.id.top_bar_info_button);
        infoButton.setVisibility(View.VISIBLE);
        infoButton.setOnClickListener(listener);
    }

    public void showSettingsButton(View.OnClickListener listener) {
        ImageButton settingsButton = (ImageButton) parentGroup.findViewById(R.id.top_bar_settings_button);
        settingsButton.setVisibility(View.VISIBLE);
        settingsButton.setOnClickListener(listener);
    }
}
