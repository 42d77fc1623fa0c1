/*
 * Fragment that shows the power-trainer-unlocked layout and wires its two buttons. OK queues a
 * back-stack pop and records through SettingsDataSource that the screen has been shown. Try pops
 * the fragment at once and then hands control to the activity's power trainer entry.
 */
package net.evneza.instapoker.view;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PowerTrainerUnlockedView extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(
				R.layout.power_trainer_unlocked, container, false);

		ImageButton back = (ImageButton) layout
				.findViewById(R.id.power_train_unlocked_ok_button);
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getFragmentManager().popBackStack();
				SettingsDataSource.setPowerTrainerUnlockedShown(true);
			}
		});

		ImageButton play = (ImageButton) layout
				.findViewById(R.id.power_train_unlocked_try_button);
		play.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The immediate pop completes the removal before powerTrainerSelected runs. This
				// path does not set the shown flag.
				getFragmentManager().popBackStackImmediate();
				InstaPokerActivity.instance.powerTrainerSelected();
			}
		});
		return layout;
	}
}
