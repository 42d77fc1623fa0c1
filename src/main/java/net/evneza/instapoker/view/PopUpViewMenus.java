/*
 * Shows a modal Android dialog fragment with an optional HTML-formatted title, subtitle and body
 * and up to two buttons. Each button dismisses the dialog and then runs its Invokable callback if
 * one is set. Callers pick a constructor for the texts and call addOkButton or addCancelButton
 * before the fragment is shown, because onCreateView reads those flags once when it builds the
 * layout. The window is made title-less and transparent, and the dialog is dismissed whenever its
 * state is saved; onCreateView returns no view when restoring.
 */
package net.evneza.instapoker.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.utils.Invokable;

/**
 * Pop-up user interaction view
 */
public class PopUpViewMenus extends DialogFragment {

	public static final String TAG = PopUpViewMenus.class.getSimpleName();
	public Invokable okCallback;
	public Invokable cancelCallback;

	public String title;
	public String subtitle;
	public String body = "";
	public String okText = "Continue";
	public String cancelText = "Cancel";
	/**
	 * Both buttons start hidden; onCreateView sets View.GONE on any button whose flag is still
	 * false.
	 */
	public boolean showOkButton = false;
	public boolean showCancelButton = false;
	/**
	 * Set to this fragment by each constructor that takes texts, and passed to the callbacks. The
	 * empty constructor leaves it null.
	 */
	public DialogFragment dialog;


	/**
	 * Android needs a public no-argument constructor to recreate fragments. This one leaves title
	 * and subtitle null, so both lines are hidden, and keeps the default body and button texts.
	 */
	public PopUpViewMenus() {
	}

	// New view with title, subtitle, body text, ok button with return callback
	public PopUpViewMenus(String title, String subTitle, String bodyText, final Invokable okCallback, final Invokable cancelCallback) {
		this.subtitle = subTitle;
		this.title = title;
		this.body = bodyText;
		this.okCallback = okCallback;
		this.cancelCallback = cancelCallback;
		this.dialog = this;
	}

	public PopUpViewMenus(String title, String subTitle, String bodyText, final Invokable okCallback) {
		this.subtitle = subTitle;
		this.title = title;
		this.body = bodyText;
		this.okCallback = okCallback;
		this.dialog = this;
	}

	public PopUpViewMenus(String title, String subTitle, String bodyText) {
		this.subtitle = subTitle;
		this.title = title;
		this.body = bodyText;
		this.dialog = this;
	}

	/**
	 * body keeps its default empty string here, so only the title and subtitle lines carry text.
	 */
	public PopUpViewMenus(String title, String subTitle) {
		this.subtitle = subTitle;
		this.dialog = this;
		this.title = title;
	}

	public void addOkButton() {
		showOkButton = true;
	}

	public void addOkButton(String okText) {
		this.okText = okText;
		showOkButton = true;
	}

	public void addCancelButton() {
		showCancelButton = true;
	}

	public void addCancelButton(String cancelText) {
		this.cancelText = cancelText;
		showCancelButton = true;
 	}


	@Override
	public void onCancel(DialogInterface dialog) {
		// Called when user taps outside of the dialog or presses the back button
		super.onCancel(dialog);
		// Pops the top fragment off the back stack when the dialog is cancelled by the back key or
		// an outside tap.
		getFragmentManager().popBackStack();
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState){
		//Do this when creating the dialog
		final Dialog dialog =  super.onCreateDialog(savedInstanceState);
		this.setRetainInstance(false);
		// A window feature must be requested before the dialog's content is set, which happens
		// later when the fragment attaches its view.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Disable default title
		//Make rest of window transparent
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
		this.setRetainInstance(false);
		//No view when restored from a saved state
		if(savedInstanceState != null){   return null;    }

		//Add all elements of view to inflater
		View view = inflater.inflate(R.layout.popup_view_layout, container, false);

		final TextView titleLabel = (TextView)view.findViewById(R.id.popup_title);
		final TextView subtitleLabel = (TextView)view.findViewById(R.id.popup_sub_title);
		final TextView bodyText = (TextView)view.findViewById(R.id.popup_text_body);

		// Button sounds are set up through SettingsDataSource for every button in the inflated
		// tree.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup)view;
			SettingsDataSource.setAllButtonsSounds(group);
		}

				// A null title or subtitle hides its line. Non-null text is parsed as HTML, so
				// markup such as <b> renders and a literal < must be escaped.
				if (title == null) {
					titleLabel.setVisibility(View.GONE);
				}
				else {
					titleLabel.setText(Html.fromHtml(title));
				}
				if (subtitle == null) {
					subtitleLabel.setVisibility(View.GONE);
				}
				else {

					subtitleLabel.setText(Html.fromHtml(subtitle));
				}
		bodyText.setText(Html.fromHtml(body));

		//Set buttons
		final Button button = (Button)view.findViewById(R.id.popup_bio_ok_button);
		if (showOkButton) {
			// If setting the custom text throws, the button falls back to "Ok".
			try {
				button.setText(okText);
			} catch (Exception exception) {
				button.setText("Ok");
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (okCallback != null) {
						// The fragment is dismissed before the callback runs, and the callback
						// receives this fragment through the dialog field.
						dismiss();
						okCallback.run(dialog);
					}
					else {
						dismiss();
					}
				}
			});
		}
		else {
			button.setVisibility(View.GONE);
		}

		final Button cancelButton = (Button)view.findViewById(R.id.popup_bio_cancel_button);
		if (showCancelButton) {
			cancelButton.setText(cancelText);
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancelCallback != null) {
						dismiss();
						cancelCallback.run(dialog);
					}
					else {
						dismiss();
					}
				}
			});
		}
		else {
			cancelButton.setVisibility(View.GONE);
		}

		return view;
	}

	//Make sure that if screen goes to background, dialog gets dismissed
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Dismissing here keeps the dialog from outliving a move to the background; any exception
		// thrown by dismiss is ignored.
		super.onSaveInstanceState(outState);
		try {
			dismiss();
		}catch (Exception e){ /* nothing */
		}
	}

}
