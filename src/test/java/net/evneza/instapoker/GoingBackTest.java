/*
 * Walks from the main screen into the pack menu, the pack store, settings and stats, and checks
 * that each back press leaves one screen and that the back stack ends empty. The system back key
 * goes through AppTestBase's PlatformBack shadow.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/**
 * Going back: the top-bar back button and the system back key each leave the screen they
 * are on.
 */
public class GoingBackTest extends AppTestBase {
    @Test
    public void backButtonAndBackKeyLeaveTheScreen() throws Exception {
        start();
        click(R.id.get_hand_packs_button);
        // The pack menu appears only after a load, so the test waits for its button.
        waitFor(() -> find(R.id.pack_menu_left_button) != null);
        click(R.id.pack_menu_left_button);
        assertNotNull(find(R.id.pack_store_details_button_purchase_button));
        click(R.id.top_bar_back_button);
        assertNotNull(find(R.id.pack_menu_left_button));
        click(R.id.top_bar_back_button);
        // Leaving the pack menu returns to the main screen, with nothing left on the back stack.
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        click(R.id.top_bar_settings_button);
        click(R.id.top_bar_back_button);
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());

        click(R.id.bottom_bar_stats);
        // The press goes through PlatformBack, so the stats fragment is popped instead of the
        // activity finishing; idle lets the pop complete.
        activity.onBackPressed();
        idle();
        assertEquals(0, activity.getFragmentManager().getBackStackEntryCount());
        assertNotNull(find(R.id.play_now_button));
    }
}
