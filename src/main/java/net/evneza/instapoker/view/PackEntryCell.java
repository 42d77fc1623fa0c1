/*
 * Draws a pack menu cell as an ImageView that shows a bitmap snapshot of an inflated
 * pack_entry_cell_layout instead of hosting that layout as live widgets. A cell gets its activity
 * and PackModel either from the constructors that take a pack or from initPackModel, and both of
 * those run initView. setImage and setImageBitmap need that state in place first. setImage renders
 * the kept packView into the background. setImageBitmap inflates a fresh layout, fills in the
 * score or the overlay according to purchase state, and renders the result as the image drawable.
 * setOverlay then darkens whatever is shown.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.evneza.instapoker.R;
import net.evneza.instapoker.model.PackEntry;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.Utils;

public class PackEntryCell extends ImageView
{

   public TextView scoreText = null;
   public View packView;
   public Activity activity;
   public PackModel pack;
   public Bitmap packArtImage;
   public ImageView packArtImageView;
   public PackEntryCell selfCell;

   /**
    * These constructors leave activity and pack null, so initPackModel must run before either
    * image setter is used.
    */
   public PackEntryCell(Context context)
   {
      super(context);
   }

   public PackEntryCell(Context context, AttributeSet attrs)
   {
      super(context, attrs);
   }

   public PackEntryCell(Context context, AttributeSet attrs,
         int defStyle)
   {
      super(context, attrs, defStyle);
   }

   public PackEntryCell(Context context, PackModel pack, Activity activity, PackEntry.MenuType menuType, ViewGroup parent)
   {
      super(context);
      this.activity = activity;
      this.initView(context, pack, parent);
   }

   /**
    * These two take the activity from the context, which must be one.
    */
   public PackEntryCell(Context context, AttributeSet attrs,
         PackModel pack, ViewGroup parent)
   {
      super(context, attrs);
      this.activity = (Activity) context;
      this.initView(context, pack, parent);
   }

   public PackEntryCell(Context context, AttributeSet attrs,
         int defStyle, PackModel pack, ViewGroup parent)
   {
      super(context, attrs, defStyle);
      this.activity = (Activity) context;
      this.initView(context, pack, parent);

   }

   public void initPackModel(Activity activity, PackModel pack, ViewGroup parent)
   {
      this.activity = activity;
      this.initView(this.getContext(), pack, parent);
   }

   /**
    * Inflates the layout with a null root, so packView is never part of the visible hierarchy and
    * only serves as the source for bitmap snapshots. The score reads 0 until something else sets
    * it.
    */
   public void initView(Context context, PackModel pack, ViewGroup parent)
   {
      this.pack = pack;
      activity.getLayoutInflater();
      this.packView = View.inflate(context, R.layout.pack_entry_cell_layout,
            null);
      packArtImageView = (ImageView) packView.findViewById(
            R.id.pack_entry_cell_pack_art);

      scoreText = (TextView) packView
            .findViewById(R.id.pack_menu_pack_score);
      scoreText.setText("0");
      this.selfCell = this;
   }

   public void setImage(Bitmap bitMap)
   {
      String tag = "setImage for " + pack.getWebName();

      ImageView packImageView = (ImageView) packView
            .findViewById(R.id.pack_entry_cell_pack_art);

      packImageView.setImageBitmap(bitMap);

      // The background is a snapshot taken after the art is set, so later changes to packView show
      // only after another call.
      selfCell.setBackgroundDrawable(new BitmapDrawable(
            Utils.getBitmapFromView(packView)));

   }

   /**
    * Each call inflates a new copy of the layout, so state from an earlier call, such as a visible
    * overlay, never carries over.
    */
   @Override
   public void setImageBitmap(Bitmap image)
   {
      this.packArtImage = image;
      LayoutInflater inflater = activity.getLayoutInflater();
      View view = inflater.inflate(R.layout.pack_entry_cell_layout, null);
      ImageView imageView = (ImageView) view.findViewById(R.id.pack_entry_cell_pack_art);
      imageView.setImageBitmap(image);

      // Free packs, and packs whose getPurchased() equals 1, show the score, games played and
      // total hands. Any other pack, whether in-app or not, hides the score block and shows the
      // new-pack overlay.
      if (pack.getPackType() == PackModel.PackType.PACK_FREE || pack.getPurchased() == 1)
      {
         CustomTextView packScoreText = (CustomTextView) view.findViewById(R.id.pack_menu_pack_score);
         packScoreText.setText(pack.getCurrentScore().toString());

         CustomTextView completedText = (CustomTextView) view.findViewById(R.id.pack_menu_pack_hands_completed);
         completedText.setText(pack.getNumberOfGamesPlayed().toString());

         CustomTextView totalText = (CustomTextView) view.findViewById(R.id.pack_menu_pack_hands_total);
         totalText.setText(pack.getNumberOfHands().toString());

      }
      else
      {
         if (pack.getPackType() == PackModel.PackType.PACK_INAPP)
         {
            view.findViewById(R.id.pack_entry_score_layout).setVisibility(View.GONE);

            ImageView cellOverlay = (ImageView) view.findViewById(R.id.pack_entry_cell_new_pack_overlay);
            cellOverlay.setVisibility(View.VISIBLE);
         }
         else
         {
            view.findViewById(R.id.pack_entry_score_layout).setVisibility(View.GONE);

            ImageView cellOverlay = (ImageView) view.findViewById(R.id.pack_entry_cell_new_pack_overlay);
            cellOverlay.setVisibility(View.VISIBLE);

         }
      }
      // The filled layout is flattened into one bitmap and set as this view's drawable, so the
      // cell shows a picture of the layout rather than live widgets.
      Bitmap viewBitmap = Utils.getBitmapFromView(view);

      this.setImageDrawable(new BitmapDrawable(this.getResources(), viewBitmap));
   }

   /**
    * Multiplies each pixel by a grey whose level is 255 minus alpha times 255. Alpha 0 leaves the
    * image unchanged and alpha 1 turns it black; for alpha 0.5 the level is 127.5, truncated to
    * 127, which roughly halves brightness. The channels stay within 0 to 255 only for alpha
    * between 0 and 1.
    */
   public void setOverlay(Float alpha)
   {
      Float imageInversion = 255f - (alpha * 255f);
      int rInt = imageInversion.intValue();
      int gInt = imageInversion.intValue();
      int bInt = imageInversion.intValue();

      this.setColorFilter(Color.rgb(rInt, gInt, bInt), PorterDuff.Mode.MULTIPLY);
   }

   int overLayColor = Color.argb(0, 0, 0, 0);

}
