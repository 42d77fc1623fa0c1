/*
 * Builds one list row per HandMenuEntry from hand_cell_xml. An unlocked entry shows its two card
 * images and its current, best and maximum scores, with the practice block hidden unless handMode
 * is practice. A locked entry hides the scores and shows card backs and a lock image on a locked
 * background. Card images come from getCardResource, which maps a card string to a drawable id by
 * name.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandEntry;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;

public class HandViewRowAdaptor extends ArrayAdapter<HandMenuEntry>
{
	public final Context              context;
	public final List<HandMenuEntry> entries;
	public final HandEntry.HandMode handMode;

	public HandViewRowAdaptor(Context context, List<HandMenuEntry> entries, HandEntry.HandMode _handMode)
	{
		super(context, R.layout.hand_cell_xml, entries);
		
		handMode = _handMode;
		this.context = context;
		this.entries = entries;
	}

	/**
	 * Looks up the drawable "card_" + card in this package, so card "x" gives "card_x".
	 * getIdentifier returns 0 when no such drawable exists, and that 0 is turned into -1.
	 */
	public final int getCardResource(String card)
	{
		String drawableName = "card_" + card;
		
		int resourceID = InstaPokerActivity.instance.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
		
		if (resourceID == 0)
		{
			resourceID = -1;
		}
		
		return resourceID;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call; convertView is never reused.
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View rowView = inflater.inflate(R.layout.hand_cell_xml, parent, false);
		
		TextView  handTitle = (TextView)  rowView.findViewById(R.id.hand_cell_hand_title);
		ImageView leftCard  = (ImageView) rowView.findViewById(R.id.hand_cell_left_card);
		ImageView rightCard = (ImageView) rowView.findViewById(R.id.hand_cell_right_card);
		
		handTitle.setText(entries.get(position).getName());
		if (entries.get(position).getState() != PackHand.HandState.HAND_LOCKED)
		{
			// The cards array must hold at least two entries, left card first, then right.
			String[] cards = entries.get(position).getPlayerCards();
			
			leftCard.setImageResource (getCardResource(cards[0]));
			rightCard.setImageResource(getCardResource(cards[1]));
			
			// INVISIBLE keeps the practice block's space in the row, so the layout doesn't shift
			// between modes.
			if	(this.handMode != HandEntry.HandMode.HAND_PRACTICE_MODE)
			{
				LinearLayout practiceLayout = (LinearLayout) rowView.findViewById(R.id.hand_cell_practice);
				practiceLayout.setVisibility(View.INVISIBLE);
			}
			
			TextView currentScoreLabel = (TextView) rowView.findViewById(R.id.label_hand_picker_current_score_number);
			// getScore, getBestScore and getMaxScore must return non-null values, because toString
			// is called on each.
			currentScoreLabel.setText(entries.get(position).getScore().toString());
			
			TextView bestScoreLabel = (TextView) rowView.findViewById(R.id.label_hand_picker_best_score_number);
			bestScoreLabel.setText(entries.get(position).getBestScore().toString());

			// Both "possible" labels show getMaxScore, so the current score and the best score are
			// shown out of the same total.
			TextView currentScorePossibleLabel = (TextView) rowView.findViewById(R.id.label_hand_picker_current_score_total_possible);
			currentScorePossibleLabel.setText(entries.get(position).getMaxScore().toString());

			TextView bestScorePossibleLabel = (TextView) rowView.findViewById(R.id.label_hand_picker_best_score_total_possible);
			bestScorePossibleLabel.setText(entries.get(position).getMaxScore().toString());
		}
		else
		{
			LinearLayout scoreLayout = (LinearLayout) rowView.findViewById(R.id.hand_cell_score_layout);
			scoreLayout.setVisibility(View.GONE);

			rowView.setBackgroundResource(R.drawable.hand_cell_locked);
			
			ImageView  lock = (ImageView) rowView.findViewById(R.id.hand_cell_locked_practice_image);
			lock.setImageResource(R.drawable.locked);
			
			TextView lockText = (TextView) rowView.findViewById(R.id.hand_cell_locked_practice_text);
			lockText.setVisibility(View.GONE);
			
			leftCard.setImageResource (R.drawable.card_back);
			rightCard.setImageResource(R.drawable.card_back);			
		}
		return rowView;
	}
}
