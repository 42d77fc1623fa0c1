/*
 * Checks that the sync on every resume fills the three static pack lists on PackListDataSource,
 * stores the free pack and its hands, keeps a played hand's progress across a later sync, and
 * rebuilds the same lists from the database when the server is stopped. Each phase reads the
 * static lists that the resume before it left behind, so the phases must run in this order. The
 * final phase checks that clone gives a separate object with the same values.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import net.evneza.instapoker.DataSources.PackDataSource;
import net.evneza.instapoker.DataSources.PackHandDataSource;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.HandMenuEntry;
import net.evneza.instapoker.model.PackModel;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The pack sync that every resume runs, through InstaPokerActivity as the app starts itself,
 * against the pack server stand-in and its data.
 */
public class PackSyncTest extends AppTestBase {
    @Test
    public void resumeSyncsThePackLists() throws Exception {
        start();
        assertLists();
        // The supported version is stored in the settings by the sync, so it can be read here with
        // no further call.
        assertEquals(1, (int) SettingsDataSource.getSupportedVersion());
        PackModel starter = PackListDataSource.getPurchasedPacks().get(0);
        // Hands are looked up in the database by the pack's id. The free pack stores two of them.
        List<HandMenuEntry> hands = new PackHandDataSource(activity).getHandEntriesForPackId(starter.getId());
        assertEquals(2, hands.size());
        // The stored pack reads back by its web name and by its id.
        PackDataSource stored = new PackDataSource(activity);
        assertEquals(starter.getId(), stored.getPackByWebName("STARTER").getId());
        assertEquals("STARTER", stored.getPackFromId(starter.getId()).getWebName());
        // By assertLists, the first non-purchased pack is BLUFFING, and its hand count comes back
        // as 2.
        assertEquals(2, PackListDataSource.getNonPurchasedPacks().get(0).getNumberOfHands().intValue());

        // Progress: a hand of the free pack is played, and the next sync keeps it.
        recordStarterHand(3);
        // Pausing and resuming takes the activity through onResume again, which starts a new sync.
        // sync() is called before any list is read.
        controller.pause().resume();
        sync();
        PackModel again = PackListDataSource.getPurchasedPacks().get(0);
        assertEquals(starter.getId(), again.getId());
        // One hand was recorded, so one game counts as played, and its score of 3 becomes the best
        // score.
        assertEquals(1, again.getNumberOfGamesPlayed().intValue());
        assertEquals(3, again.getBestScore().intValue());

        // Offline: the lists come back from the database alone.
        server.stop();
        // Emptying all three lists first means that assertLists below passes only if the resume
        // rebuilds them, not if they were left over from the last sync.
        PackListDataSource.setPurchasedPacks(new ArrayList<>());
        PackListDataSource.setNonPurchasedPacks(new ArrayList<>());
        PackListDataSource.setBonusPacks(new ArrayList<>());
        controller.pause().resume();
        sync();
        assertLists();
        // The game count recorded before going offline is read back from the stored pack.
        assertEquals(1, PackListDataSource.getPurchasedPacks().get(0).getNumberOfGamesPlayed().intValue());

        // A copy of the synced pack holds its values.
        PackModel copy = again.clone();
        // A clone is a distinct object, yet the assertions below find it carries the same id and
        // best score.
        assertNotSame(again, copy);
        assertEquals(again.getId(), copy.getId());
        assertEquals(again.getBestScore(), copy.getBestScore());
    }

    /**
     * The lists are compared by position, so the order matters as well as the names: BLUFFING must
     * come before BUNDLE.
     */
    static void assertLists() {
        assertEquals(List.of("STARTER"), names(PackListDataSource.getPurchasedPacks()));
        assertEquals(List.of("BLUFFING", "BUNDLE"), names(PackListDataSource.getNonPurchasedPacks()));
        assertEquals(List.of("ALLIN"), names(PackListDataSource.getBonusPacks()));
    }

    /**
     * Maps each pack to its web name and keeps the list's order. An empty list gives an empty
     * list.
     */
    static List<String> names(List<PackModel> packs) {
        return packs.stream().map(PackModel::getWebName).collect(Collectors.toList());
    }
}
