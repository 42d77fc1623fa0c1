/*
 * Each getView call inflates a new row rather than reusing convertView, requests the pack art
 * through PackDataSource and looks the pack up in selectedPacks. Because the selection list is the
 * same one the pack select screen toggles on click, rows redrawn while scrolling keep their marks.
 * Bitmaps delivered to imageLoadedCallback are applied through a runnable posted to the UI thread.
 */
package net.evneza.instapoker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.ImageLoader;

/**
 * Lists packs to choose from, with art, name and author per row, and the picked ones
 * (selectedPacks) marked. It also implements ImageLoadCallback and applies loaded bitmaps on the
 * UI thread.
 */
public class PowerTrainerPackSelectListAdaptor extends ArrayAdapter<PackModel> implements ImageLoader.ImageLoadCallback {

    public final List<PackModel> packs;
    public final Context context;
    /**
     * The constructor does not set this list, yet getView calls contains on it, so it has to be
     * assigned before the list is drawn. PackLoadTask assigns the screen's own list before handing
     * the adapter over.
     */
    public List<PackModel> selectedPacks;
    public static final String TAG ="IP-PowerTrainerPackSelectListAdaptor";

    public PowerTrainerPackSelectListAdaptor(Context context, List<PackModel> array) {
        super(context, R.layout.power_trainer_row_layout, array);
        this.packs = array;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.power_trainer_row_layout, parent, false);

        ImageView imageView = (ImageView) rowView.findViewById(R.id.power_train_image_pack_art);
        new PackDataSource(this.context).getPackArt(this.packs.get(position).getImage_name(), imageView,InstaPokerActivity.instance);

        TextView textView = (TextView)rowView.findViewById(R.id.power_train_text_pack_name);
        textView.setText(this.packs.get(position).getName());

        TextView authorTextView = (TextView)rowView.findViewById(R.id.power_train_text_pack_author);
        authorTextView.setText(this.packs.get(position).getAuthor());

        // A picked pack's row is drawn as the row click listener draws it when picked.
        if (selectedPacks.contains(this.packs.get(position))) {
            rowView.setBackgroundResource(R.drawable.hand_cell);
            ((ImageView) rowView.findViewById(R.id.power_train_button_selected)).setImageResource(R.drawable.check);
        }

        return rowView;
    }

    @Override
    public void imageLoadedCallback(Bitmap imageBitmap,ImageView imageView) {
        // Posts through the activity's static instance, since runOnUiThread belongs to Activity
        // and the adapter holds only a Context.
        InstaPokerActivity.instance.runOnUiThread(new PackArtUpdateRunnable(imageBitmap,imageView));
    }

    /**
     * Applies one bitmap to one ImageView when run.
     */
    public class PackArtUpdateRunnable implements Runnable {
        public Bitmap bitmap;
        public ImageView imageView;

        public PackArtUpdateRunnable(Bitmap bitmap, ImageView view) {
            this.bitmap = bitmap;
            this.imageView = view;
        }
        @Override
        public void run() {
            this.imageView.setImageBitmap(this.bitmap);
        }
    }
}
