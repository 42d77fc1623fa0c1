/*
 * Adapts the Power Trainer hand list: each row shows a hand's name and pack art and is styled by
 * the hand's state. Completed hands get the open cell background and a score over the maximum
 * score. Not played and every other state get the locked background with the score hidden. Each
 * call inflates a new row rather than reusing convertView.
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

import java.util.HashMap;
import java.util.List;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackHand;

public class PowerTrainerHandSelectListAdaptor extends ArrayAdapter<HandMenuEntry> {

    /**
     * The same list handed to ArrayAdapter; getView reads it directly by position.
     */
    public final List<HandMenuEntry> handEntries;
    public final Context context;
    final HashMap<Integer,ImageView> viewDictionary = new HashMap<>();

    public static final String TAG ="IP-PowerTrainerPackSelectListAdaptor";

    public PowerTrainerHandSelectListAdaptor(Context context, List<HandMenuEntry> array) {
        super(context, R.layout.power_trainer_hand_row, array);
        this.handEntries = array;
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.power_trainer_hand_row, parent, false);
        TextView textView = (TextView) rowView.findViewById(R.id.power_train_text_hand_row_hand_name);
        ImageView imageView = (ImageView)rowView.findViewById(R.id.power_train_image_hand_row_pack_art);
        // Example: a completed hand with score 7 and max score 10 shows 7 and 10 in the two score
        // fields.
        if (handEntries.get(position).getState() == PackHand.HandState.HAND_COMPLETED) {
            rowView.setBackgroundResource(R.drawable.hand_cell);
            LinearLayout scoreLayout = (LinearLayout)rowView.findViewById(R.id.power_train_hand_row_score_layout);
            scoreLayout.setVisibility(View.VISIBLE);
            TextView maxScoreNumber = (TextView)rowView.findViewById(R.id.power_train_text_hand_row_max_score);
            maxScoreNumber.setText(handEntries.get(position).getScore().toString());
            TextView maxScoreSlash = (TextView)rowView.findViewById(R.id.power_train_text_hand_row_max_score_possible);
            maxScoreSlash.setText(handEntries.get(position).getMaxScore().toString());
        } else if (handEntries.get(position).getState() == PackHand.HandState.HAND_NOT_PLAYED) {
            rowView.setBackgroundResource(R.drawable.hand_cell_locked);
            LinearLayout scoreLayout = (LinearLayout)rowView.findViewById(R.id.power_train_hand_row_score_layout);
            scoreLayout.setVisibility(View.GONE);
        } else {
            rowView.setBackgroundResource(R.drawable.hand_cell_locked);
            LinearLayout scoreLayout = (LinearLayout)rowView.findViewById(R.id.power_train_hand_row_score_layout);
            scoreLayout.setVisibility(View.GONE);
        }

        // An empty name leaves whatever text the row layout gives the name field.
        if (!handEntries.get(position).getName().equals("")) {
            textView.setText(handEntries.get(position).getName());
        }
        // The art view's id is set to the row position before the art request, so each row's image
        // view carries a different id.
        imageView.setId(position);
        new PackDataSource(this.context).getPackArt(handEntries.get(position).getImage(), imageView, InstaPokerActivity.instance);
        return rowView;
    }

}
