/*
 * Builds the statistics screen. It inflates the stats layout, shows the player name from
 * SettingsDataSource and the available and lifetime coins from ScoreDataSource, and adds the top
 * bar, back button and title logo. It then appends one inflated row per pack score record.
 * onResume applies button sounds to the resulting view.
 */
package net.evneza.instapoker.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.ScoreInfoModel;

public class StatsViewController extends BaseViewController {

    public StatsViewController(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public void onResume() {
        super.onResume();
        RelativeLayout layout = (RelativeLayout) getView();
        // Runs after super.onResume and works on the view createLayout built, so getView must
        // return that RelativeLayout for the cast to hold.
        SettingsDataSource.setAllButtonsSounds(layout);
    }

    public StatsViewController() {
    }

    @Override
    public RelativeLayout createLayout(LayoutInflater inflater, ViewGroup container,
                                       Bundle savedInstanceState) {
        RelativeLayout lRelativeLayout = (RelativeLayout)inflater.inflate(
                R.layout.stats_view_layout, container, false);
        LinearLayout mainStatsWindow = (LinearLayout) lRelativeLayout.findViewById(R.id.layout_main_stats_window);
        // Add the player name.
        TextView label = (TextView) lRelativeLayout.findViewById(R.id.label_stats_player_name);
        label.setText(SettingsDataSource.getName());
        // Add the number of pro coins and the lifetime pro coins.
        TextView coinsAvaliableLabel = (TextView) lRelativeLayout.findViewById(R.id.label_stats_number_of_pro_coins_available);
        TextView lifetimeCoinsLabel = (TextView) lRelativeLayout.findViewById(R.id.label_stats_number_of_pro_coins_lifetime);
        // addTopBar and addBackButton run before navBar is read for its logo and height.
        addTopBar(lRelativeLayout);
        // The back button and the title image in the navbar.
        addBackButton();
        navBar.setLogoImageResource(R.drawable.stats_title);
        // Finally set the main stats window to start below the navbar.
        int offsetFromTop = navBar.getLayoutParams().height - 28;
        mainStatsWindow.setPadding(0, offsetFromTop, 0, 0);
        ScoreDataSource datasource = new ScoreDataSource(context);

        coinsAvaliableLabel.setText(datasource.getAvaliableCoins().toString());
        lifetimeCoinsLabel.setText(datasource.getLifetimeCoins().toString());
        LinearLayout packStatLayout = null;
        try {
            // If this lookup throws, the screen is returned with name and coins filled in but no
            // pack rows.
            packStatLayout = (LinearLayout)lRelativeLayout.findViewById(R.id.pack_stat_layout);
        }
        catch (Exception e) {
            return lRelativeLayout;
        }
        // Now add each pack.
        List<ScoreInfoModel> scoreInfoModels = new ScoreDataSource(context).getPackScoresFromDatabase();
        // A null score list or a missing pack list view leaves the list without rows.
        if (packStatLayout != null && scoreInfoModels != null) {
            for (ScoreInfoModel packInfo : scoreInfoModels) {
                // Inflating with the list as parent but attachToRoot false gives the row its
                // layout params from that parent, and addView below attaches it once.
                LinearLayout lNewPackRow = (LinearLayout) inflater.inflate(R.layout.stat_pack_row, packStatLayout, false);
                TextView rowLabel = ((TextView)lNewPackRow.findViewById(R.id.label_stats_pack_best_score));
                rowLabel.setText(packInfo.getBestScore().toString());
                rowLabel = ((TextView)lNewPackRow.findViewById(R.id.label_stats_pack_current_score));
                rowLabel.setText(packInfo.getScore().toString());
                rowLabel = ((TextView)lNewPackRow.findViewById(R.id.label_stats_pack_first_score));
                rowLabel.setText(packInfo.getFirstScore().toString());
                rowLabel = ((TextView)lNewPackRow.findViewById(R.id.label_stats_pack_author));
                rowLabel.setText(packInfo.getAuthorName());
                rowLabel = ((TextView)lNewPackRow.findViewById(R.id.label_stats_pack_name));
                rowLabel.setText(packInfo.getPackName());
                rowLabel = ((TextView)lNewPackRow.findViewById(R.id.label_stats_pack_max_score));
                rowLabel.setText(packInfo.getMaxScore().toString());

                packStatLayout.addView(lNewPackRow);
            }
        }
        return lRelativeLayout;
    }
}
