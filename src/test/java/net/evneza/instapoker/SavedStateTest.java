package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import net.evneza.instapoker.DataSources.PackListDataSource;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Saving and restoring the activity's state keeps the current pack.
 */
public class SavedStateTest extends AppTestBase {
    @Test
    public void restoredStateMakesTheSavedPackCurrent() throws Exception {
        start();
        click(R.id.play_now_button);
        waitFor(() -> find(R.id.pack_menu_left_button) != null);
        assertEquals("STARTER", PackListDataSource.getCurrentPackEntry().getWebName());

        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        assertEquals("STARTER", state.getString(activity.currentPackBundleKey));
        PackListDataSource.setCurrentPackEntry(null);
        assertNull(PackListDataSource.getCurrentPackEntry());

        Robolectric.buildActivity(InstaPokerActivity.class).setup(state);
        assertEquals("STARTER", PackListDataSource.getCurrentPackEntry().getWebName());
    }
}
