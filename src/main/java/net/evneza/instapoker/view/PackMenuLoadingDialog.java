/*
 * Shows a modal loading message in a titleless dialog with a transparent background that touching
 * outside does not close. The message comes from the constructor or from setLoadingText and is
 * saved in the instance state under textKey. A dialog recreated through the no-argument
 * constructor therefore shows the same message again.
 */
package net.evneza.instapoker.view;

import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import net.evneza.instapoker.R;

public class PackMenuLoadingDialog extends DialogFragment
{
	public String loadingMessage;
	public TextView loadingTextView = null;

	public String textKey = "text";

	public PackMenuLoadingDialog()
	{
		super();
	}
	public PackMenuLoadingDialog(String message)
	{
		loadingMessage = message;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			loadingMessage = savedInstanceState.getString(textKey);
		}

		// With a non-null container, attaching makes inflate return the container, and the text
		// view is still found beneath it.
		View dialogRoot = inflater.inflate(R.layout.pack_loading_dialog, container, true);
		this.loadingTextView = (TextView)dialogRoot.findViewById(R.id.loading_dialog_text);
		try
		{
			loadingTextView.setText(loadingMessage);
		}
		catch(Exception e)
		{
			loadingTextView.setText("Loading Please Wait....");
		}

		return dialogRoot;
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
	  super.onSaveInstanceState(outState);
	  outState.putString(textKey, this.loadingMessage);
	}



	/**
	 * Can be called from any thread. The message is stored for later views and for saved state,
	 * and the text view update is posted to the main looper; the update is skipped when no view
	 * exists yet.
	 */
	public void setLoadingText(final String text)
	{
      this.loadingMessage = text;

      android.os.Handler mHandler = new android.os.Handler(Looper.getMainLooper());
      mHandler.post(new Runnable()
      {
        @Override
        public void run()
        {
          if (loadingTextView != null)
          {
            loadingTextView.setText(text);
          }
        }
      });

	}
}
