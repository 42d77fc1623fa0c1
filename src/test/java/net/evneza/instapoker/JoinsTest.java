/*
 * Checks that the activity reaches the parts it hands work to: the top-bar back button popping a
 * screen, device registration with the test server, the image loader's disc cache, the sounds
 * setting reaching the home buttons, and the upgrade popup's store link. Each test starts the
 * activity through the base class. It then reads the result from the fragment back stack, the
 * server's recorded requests, shared preferences, a view's state or the next started activity.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.utils.FileCache;

import org.junit.Test;

/**
 * The parts that the app's jobs call and that are now handed on: the top-bar back button, device
 * registration, the disc cache, the sounds setting's home refresh and the store link.
 */
public class JoinsTest extends AppTestBase {
    @Test
    public void topBarBackButtonLeavesTheScreen() throws Exception {
        start();
        click(R.id.bottom_bar_stats);
        // Opening stats adds one back stack entry, and the back button must remove it again.
        assertEquals(1, activity.getFragmentManager().getBackStackEntryCount());
        click(R.id.top_bar_back_button);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void startRegistersTheDeviceWithTheServer() throws Exception {
        start();
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("GET /api/v2/register?")));
        // The flag defaults to false when absent, so a registration that saved nothing fails here.
        assertTrue(activity.getSharedPreferences(InstaPokerActivity.SHARED_PREFERENCES_DEFAULT, Context.MODE_PRIVATE)
                .getBoolean(InstaPokerActivity.PREFERENCE_REGISTERED, false));
    }

    @Test
    public void imagesAreCachedInTheAppsFileCache() throws Exception {
        start();
        // Files compare by path, so the loader's cache must map the key to the same path that
        // FileCache gives.
        assertEquals(new FileCache(activity).getFile("pack.png"), ImageLoader.getInstance().getDiscCache().get("pack.png"));
    }

    @Test
    public void soundsSettingReachesTheHomeButtons() throws Exception {
        start();
        // Both values are set in turn, so a button fixed in either state fails.
        for (boolean on : new boolean[] {true, false}) {
            SettingsDataSource.setSounds(on);
            assertEquals(on, find(R.id.play_now_button).isSoundEffectsEnabled());
        }
    }

    @Test
    public void upgradeOpensTheAppsStorePage() throws Exception {
        start();
        activity.showUpgradePopup();
        idle();
        ok();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=net.evneza.instapoker", store.getDataString());
    }
}
