/*
 * Builds a read-only details screen for the pack that PackListDataSource holds as current. It
 * inflates pack_info_layout under a top bar with a logo title and a back button. It hands the
 * image view to PackDataSource to fill with the pack art, then fills in the title, author,
 * description and bonus text.
 */
package net.evneza.instapoker.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.controller.BaseViewController;
import net.evneza.instapoker.model.PackModel;

public class PackInfoView extends BaseViewController
{
    public PackModel currentPack;

    public PackInfoView()
    {
        super();
    }

    /**
     * The pack is read once here; the no-argument constructor leaves it null until createLayout
     * runs with saved state.
     */
    public PackInfoView(Context applicationContext, Activity activity)
    {
        super(applicationContext, activity);
        this.currentPack = PackListDataSource.getCurrentPackEntry();
    }

    @Override
    public View createLayout(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        // A restored instance comes from the no-argument constructor, so the pack must be re-read
        // from PackListDataSource. On a first run the value read by the constructor is used.
        if (savedInstanceState != null)
        {
            currentPack = PackListDataSource.getCurrentPackEntry();
        }

        // Inflate the layout for this fragment
        RelativeLayout rootView = (RelativeLayout) inflater.inflate(
                R.layout.pack_info_layout, container, false);

        addTopBar(rootView);
        this.navBar.setLogoTitle();
        addBackButton();

        TextView packTitleText = (TextView) rootView
                .findViewById(R.id.pack_store_text_pack_title);
        TextView authorName = (TextView) rootView
                .findViewById(R.id.details_author_name_text);
        TextView packDetailsText = (TextView) rootView
                .findViewById(R.id.pack_store_text_pack_details);
        ImageView packImage = (ImageView) rootView
                .findViewById(R.id.details_pack_image);

        new PackDataSource(context).getPackArt(currentPack.getImage_name(), packImage, activity);


        TextView coinMaxEarn = (TextView) rootView
                .findViewById(R.id.details_label_coin_max_earn);

        packTitleText.setText(currentPack.getName());
        authorName.setText(currentPack.getAuthor());
        packDetailsText.setText(currentPack.getDescription());
        // All these reads assume currentPack is non-null and has a bonus; otherwise they throw.
        coinMaxEarn.setText(currentPack.getBonus().toString());

        return rootView;
    }

}
