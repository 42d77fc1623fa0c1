/*
 * Both tests open the free pack's menu from Play Now, save the activity's state into a Bundle
 * while taking it down, and build a new activity from that Bundle. The first test clears the
 * static current pack in between, so its restore can only have come from the Bundle. The second
 * saves while inside a hand and checks which fragments come back.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.controller.PackMenuViewController;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Saving and restoring the activity's state keeps the current pack, and a state saved in a hand
 * comes back at its pack menu.
 */
public class SavedStateTest extends AppTestBase {
    @Test
    public void restoredStateMakesTheSavedPackCurrent() throws Exception {
        start();
        click(R.id.play_now_button);
        waitFor(() -> find(R.id.pack_menu_left_button) != null);
        assertEquals("STARTER", PackListDataSource.getCurrentPackEntry().getWebName());

        Bundle state = new Bundle();
        // saveInstanceState comes after pause and before stop and destroy, the order a real
        // teardown follows. The pack is stored under currentPackBundleKey as its web name.
        controller.pause().saveInstanceState(state).stop().destroy();
        assertEquals("STARTER", state.getString(activity.currentPackBundleKey));
        // Clearing the static pack means that the restored value can only have come from the
        // Bundle.
        PackListDataSource.setCurrentPackEntry(null);
        assertNull(PackListDataSource.getCurrentPackEntry());

        // setup(state) passes the Bundle into the new activity's creation, which makes STARTER
        // current again.
        Robolectric.buildActivity(InstaPokerActivity.class).setup(state);
        assertEquals("STARTER", PackListDataSource.getCurrentPackEntry().getWebName());
    }

    @Test
    public void stateSavedInAHandRestoresItsPackMenu() throws Exception {
        start();
        click(R.id.play_now_button);
        waitFor(() -> find(R.id.pack_menu_left_button) != null);
        click(R.id.pack_menu_left_button);
        // Continue on the pack menu starts a hand, and the wait below holds until its controller
        // exists.
        click(R.id.continue_button);
        waitFor(() -> activity.packHandController != null);
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        InstaPokerActivity restored = Robolectric.buildActivity(InstaPokerActivity.class).setup(state).get();
        // The back stack is popped down to its bottom entry, the pack menu, which is built again.
        assertEquals(1, restored.getFragmentManager().getBackStackEntryCount());
        // The fragment found by its class name has a view, so it was built again, not merely
        // restored in the back stack.
        assertNotNull(restored.getFragmentManager().findFragmentByTag(PackMenuViewController.class.getSimpleName()).getView());
    }
}
