/*
 * Walks the pack menus under Robolectric with native graphics, so pack art and cell drawings are
 * real bitmaps that can be compared pixel for pixel. Helpers read the gallery only after its cells
 * and art exist, tap or swipe it as a user would, and count hand rows only once the hand adapter
 * is set. Other helpers open a store page and run the billing purchase screen so that its result
 * reaches onActivityResult. After each action, pack state is read back from the database by web
 * name. Two kinds of static state outlive a test: purchases marked in BillingStoreService and a
 * stopped server. Both are undone in finally blocks.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.vending.billing.BillingBuyActivity;
import com.android.vending.billing.BillingStoreService;
import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.DataSources.ScoreDataSource;
import net.evneza.instapoker.DataSources.SettingsDataSource;
import net.evneza.instapoker.model.PackModel;
import net.evneza.instapoker.utils.InAppPurchaseService;
import net.evneza.instapoker.utils.Utils;
import net.evneza.instapoker.view.BottomBarLayout;
import net.evneza.instapoker.view.GalleryView;
import net.evneza.instapoker.view.GetMorePacksView;
import net.evneza.instapoker.view.HandViewRowAdaptor;
import net.evneza.instapoker.view.PackEntryCell;
import net.evneza.instapoker.view.TopBarLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import packserver.PackServer;

/**
 * The pack menus from home (My Packs, the store, ProCoins bonus packs), buying and redeeming
 * packs, and the upgrade block, each through InstaPokerActivity as the app starts itself.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PackMenusTest extends AppTestBase {
    /** The gallery in front, once its cells are built and their art is shown. */
    GalleryView gallery(int cells) throws InterruptedException {
        GalleryView gallery = (GalleryView) find(R.id.pack_menu_gallery);
        // The wait ends only when the gallery holds exactly the number of cells asked for and the
        // first cell has its art bitmap. Reading the gallery earlier could see it half built.
        waitFor(() -> gallery.getChildCount() == cells && ((PackEntryCell) gallery.getChildAt(0)).packArtImage != null);
        return gallery;
    }

    /**
     * Taps the gallery's cell at this index: a side cell is tapped first to scroll it to the
     * centre, with a frame drawn for the scroll, and the centred cell is then tapped to open it.
     */
    static void tap(GalleryView gallery, int index) {
        // The index is compared with getCurrentPack. The child index must therefore match the
        // pack's position in the gallery.
        if (index != gallery.getCurrentPack()) {
            gallery.getChildAt(index).performClick();
            // A 1x1 bitmap is enough to run the gallery's draw pass between the two taps.
            gallery.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        }
        gallery.getChildAt(index).performClick();
        idle();
    }

    /** Swipes the gallery one cell to the left. */
    static void swipe(GalleryView gallery) {
        // The down event lands at x 300. After the first event, x becomes 300 minus itemHeight, so
        // move and up both land one itemHeight further left. With an itemHeight of 120, for
        // example, they land at 180. The y is always 10.
        int x = 300;
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            gallery.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
            x = 300 - gallery.itemHeight;
        }
        idle();
    }

    /** The rows of the hand menu in front, once its hands are loaded. */
    int rows() throws InterruptedException {
        ListView list = (ListView) find(R.id.hand_cell_layout);
        // The wait is for a HandViewRowAdaptor specifically, so the count is read from the hand
        // rows and not from any earlier adapter.
        waitFor(() -> list.getAdapter() instanceof HandViewRowAdaptor);
        return list.getAdapter().getCount();
    }

    PackModel stored(String webName) {
        // A new data source reads the database on each call, so every check sees the latest stored
        // state of the pack.
        return new PackListDataSource(activity).getPackModelFromWebNameFromDatabase(webName);
    }

    /** Opens the store's page of its first pack through a tap on its cell. */
    void storeDetails(int cells) throws InterruptedException {
        click(R.id.get_hand_packs_button);
        tap(gallery(cells), 0);
        // The wait ends once the purchase button's text starts with "Get for", the priced form
        // checked in the store tests.
        waitFor(() -> text(R.id.pack_store_details_button_purchase_button).startsWith("Get for"));
    }

    /** The store's purchase screen, as the host runs it, and its result handed back to the app. */
    void pay() {
        // The purchase intent is taken from the application's shadow rather than the activity's,
        // so it was started through the application.
        Intent buy = shadowOf(activity.getApplication()).getNextStartedActivity();
        // setup runs the buy screen through its lifecycle, where it sets a result code and result
        // intent.
        ActivityController<BillingBuyActivity> screen = Robolectric.buildActivity(BillingBuyActivity.class, buy).setup();
        // The app receives the purchase request code together with whatever result the buy screen
        // set. Whether the product was marked as purchased therefore decides the outcome the app
        // sees.
        activity.onActivityResult(InAppPurchaseService.IN_APP_PURCHASE_RESULT_CODE,
                shadowOf(screen.get()).getResultCode(), shadowOf(screen.get()).getResultIntent());
    }

    /** Starts the stopped pack server again on its port, which the app read once. */
    static void restartServer() throws Exception {
        // The property's value ends in ":port". The greedy pattern drops everything up to the last
        // colon, so "…:8123" becomes 8123. The same port is reused because the app read the value
        // once.
        server = PackServer.start(Integer.parseInt(System.getProperty(PackServer.SERVER_PROPERTY).replaceAll(".*:", "")));
    }

    @Test
    public void playNowOpensMyPacks() throws Exception {
        start();
        recordStarterHand(3);
        click(R.id.play_now_button);
        // Two cells are expected: the purchased pack and the get-more-packs tile.
        GalleryView gallery = gallery(2);
        assertEquals("Starter Drills", text(R.id.pack_details_name));
        assertEquals("House Coach", text(R.id.pack_details_author));
        // The cell shows the pack's art with its score and hands played of its total.
        PackEntryCell cell = (PackEntryCell) gallery.getChildAt(0);
        // A new cell layout gets the same art plus the expected score 3 and 1 hand done out of 2.
        // It is then rendered to a bitmap. sameAs compares size, config and every pixel, so a
        // wrong number on the real cell fails.
        View expected = activity.getLayoutInflater().inflate(R.layout.pack_entry_cell_layout, null);
        ((ImageView) expected.findViewById(R.id.pack_entry_cell_pack_art)).setImageBitmap(cell.packArtImage);
        ((TextView) expected.findViewById(R.id.pack_menu_pack_score)).setText("3");
        ((TextView) expected.findViewById(R.id.pack_menu_pack_hands_completed)).setText("1");
        ((TextView) expected.findViewById(R.id.pack_menu_pack_hands_total)).setText("2");
        assertTrue(Utils.getBitmapFromView(expected).sameAs(((BitmapDrawable) cell.getDrawable()).getBitmap()));

        // The left button opens a hand list with 2 rows and the right button one with 1 row. Back
        // returns to the gallery after each.
        click(R.id.pack_menu_left_button);
        assertEquals(2, rows());
        click(R.id.top_bar_back_button);
        click(R.id.pack_menu_right_button);
        assertEquals(1, rows());
        click(R.id.top_bar_back_button);

        // The last tile: "get more packs" opens the store.
        tap(gallery, 1);
        // The store's gallery also has 2 cells, and Bluffing is the pack in the centre.
        gallery(2);
        assertEquals("Bluffing", text(R.id.pack_details_name));
    }

    @Test
    public void completedPackAsksToFollowFirst() throws Exception {
        start();
        recordStarterHand(3);
        // Two recorded hands fill the starter pack's 2 hands.
        recordStarterHand(4);
        // Completing the pack armed the prompt; each answer leads on to My Packs.
        for (int button : new int[] {R.id.twitter_later_button, R.id.twitter_follow_button, R.id.twitter_no_thanks_button}) {
            click(R.id.play_now_button);
            // With the prompt up, no gallery exists yet.
            assertNull(find(R.id.pack_menu_gallery));
            click(button);
            gallery(2);
            click(R.id.top_bar_back_button);
            // Both flags are reset so that the prompt appears again on the next pass. This lets
            // all three answers be tried.
            SettingsDataSource.setTwitterShown(false);
            SettingsDataSource.setTwitterShouldShow(true);
        }
        // The Later answer came first and started nothing, so the next started activity must be
        // the follow link built from the handle string.
        assertEquals("https://twitter.com/" + activity.getString(R.string.twitter_handle),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void storeShowsPriceBioAndPreview() throws Exception {
        start();
        click(R.id.get_hand_packs_button);
        // Cell 1 of the store gallery is the bundle, and Bluffing sits in the centre.
        assertEquals("BUNDLE", ((PackEntryCell) gallery(2).getChildAt(1)).pack.getWebName());
        assertEquals("Bluffing", text(R.id.pack_details_name));
        // In the store, the left button opens the details page of the centred pack.
        click(R.id.pack_menu_left_button);
        assertEquals("Bluffing", text(R.id.pack_store_text_pack_title));
        // The price label is only checked after waiting, since it is read as it appears.
        waitFor(() -> text(R.id.pack_store_details_button_purchase_button).equals("Get for $1.99"));
        assertTrue(find(R.id.pack_store_details_button_purchase_button).isEnabled());
        assertEquals(View.VISIBLE, find(R.id.pack_store_details_button_bio_button).getVisibility());
        click(R.id.pack_store_details_button_bio_button);
        assertEquals("House Coach", popupText(R.id.popup_title));
        // The popup body must match the bio stored for BLUFFING, with its author as the title.
        assertEquals(stored("BLUFFING").getBio(), ((TextView) popup().findViewById(R.id.popup_text_body)).getText().toString());
        ok();

        click(R.id.pack_store_details_button_preview_button);
        // Both the hand controller and its game engine must exist before the preview is checked.
        waitFor(() -> activity.packHandController != null && activity.packHandController.gameEngine != null);
        assertEquals(stored("BLUFFING").getId(), PackListDataSource.getCurrentHandEntry().getPackId());
        // Position 0 is the first hand of the previewed pack.
        assertEquals(0, activity.packHandController.hand.getPositionInPack().intValue());
        // At the hand's end only Quit is offered, and nothing is recorded.
        activity.packHandController.gameCompleted(activity.packHandController.gameEngine);
        idle();
        assertEquals(View.GONE, popup().findViewById(R.id.popup_bio_ok_button).getVisibility());
        assertEquals(0, stored("BLUFFING").getNumberOfGamesPlayed().intValue());
    }

    @Test
    public void unpaidPurchaseFails() throws Exception {
        start();
        storeDetails(2);
        // No product is marked as purchased, so the purchase fails without the buy screen being
        // run.
        click(R.id.pack_store_details_button_purchase_button);
        assertEquals("Purchase Failed", popupText(R.id.popup_title));
        assertEquals(0, stored("BLUFFING").getPurchased().intValue());
        // A failed purchase must send no POST to the server.
        assertFalse(server.requests.stream().anyMatch(request -> request.startsWith("POST")));
    }

    @Test
    public void paidPurchaseStoresPackAndBundle() throws Exception {
        start();
        // Both products are marked so that the buy screen reports each of them as paid.
        BillingStoreService.markPurchased("net.evneza.instapoker.bluffing");
        BillingStoreService.markPurchased("net.evneza.instapoker.bundle");
        try {
            storeDetails(2);
            click(R.id.pack_store_details_button_purchase_button);
            pay();
            // After a paid purchase, the app opens the bought pack's hand list.
            waitFor(() -> find(R.id.hand_cell_layout) != null);
            assertEquals("Bluffing", text(R.id.top_bar_title_text));
            assertEquals(2, rows());
            assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("POST /api/v2/packs/BLUFFING/buy?")));
            assertEquals(1, stored("BLUFFING").getPurchased().intValue());

            click(R.id.top_bar_back_button);
            // With Bluffing owned, the store shows 1 cell, so index 0 is now the bundle.
            storeDetails(1);
            click(R.id.pack_store_details_button_purchase_button);
            pay();
            // The app goes back home, and the bundle's packs are stored with it.
            waitFor(() -> activity.getFragmentManager().getBackStackEntryCount() == 0);
            for (String pack : new String[] {"BUNDLE", "POSITION", "TELLS"}) {
                assertEquals(1, stored(pack).getPurchased().intValue());
            }
        } finally {
            // The marked purchases are static, so they are cleared even when an assertion fails.
            BillingStoreService.purchases.clear();
        }
    }

    @Test
    public void proCoinsRedeemABonusPack() throws Exception {
        start();
        click(R.id.redeem_pro_coins_button);
        // The bonus gallery holds a single pack.
        tap(gallery(1), 0);
        assertEquals("All-In Moves", text(R.id.pack_store_text_pack_title));
        assertEquals("6 ProCoins", text(R.id.pack_store_details_button_purchase_button));
        click(R.id.pack_store_details_button_purchase_button);
        // With no ProCoins earned yet, the 6-coin price cannot be paid.
        assertEquals("Not Enough ProCoins", popupText(R.id.popup_title));
        popup().findViewById(R.id.popup_bio_cancel_button).performClick();

        // Seven ProCoins earned; the Purchase button's one-second lock passes.
        recordStarterHand(3);
        recordStarterHand(4);
        // Moving the main looper clock forward 1 second releases the button's lock before the
        // second tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        click(R.id.pack_store_details_button_purchase_button);
        // With enough coins, a confirming Purchase popup appears, and OK goes ahead with the
        // purchase.
        assertEquals("Purchase", popupText(R.id.popup_title));
        ok();
        waitFor(() -> find(R.id.hand_cell_layout) != null);
        assertEquals("All-In Moves", text(R.id.top_bar_title_text));
        assertEquals(1, rows());
        // A bonus pack is fetched with a GET download request, not the POST buy request of paid
        // packs.
        assertTrue(server.requests.stream().anyMatch(request -> request.startsWith("GET /api/v2/packs/ALLIN/download?")));
        assertEquals(1, stored("ALLIN").getPurchased().intValue());
        // Seven coins minus the price of 6 leaves 1.
        assertEquals(1, new ScoreDataSource(activity).getAvaliableCoins().intValue());
    }

    /**
     * With the server gone once the pack is open, a paid purchase fails and the pack stays stored,
     * not bought.
     */
    @Test
    public void purchaseWithTheServerGoneKeepsThePack() throws Exception {
        start();
        BillingStoreService.markPurchased("net.evneza.instapoker.bluffing");
        try {
            storeDetails(2);
            // The server is stopped only after the details page has loaded, so only the purchase
            // itself meets the missing server.
            server.stop();
            click(R.id.pack_store_details_button_purchase_button);
            pay();
            // The failure popup is waited for, since it appears only after the request fails.
            waitFor(() -> popup() != null && popup().findViewById(R.id.popup_title) != null);
            assertEquals("Purchase failed...", popupText(R.id.popup_title));
            assertEquals(0, stored("BLUFFING").getPurchased().intValue());
        } finally {
            BillingStoreService.purchases.clear();
            // The server is restarted on the same port so that later tests find it.
            restartServer();
        }
    }

    /** So does a bonus pack, and it costs no ProCoins. */
    @Test
    public void bonusPackWithTheServerGoneStays() throws Exception {
        start();
        recordStarterHand(3);
        recordStarterHand(4);
        click(R.id.redeem_pro_coins_button);
        tap(gallery(1), 0);
        // The server goes down after the bonus page is open and before the purchase.
        server.stop();
        try {
            click(R.id.pack_store_details_button_purchase_button);
            ok();
            waitFor(() -> popup() != null && popup().findViewById(R.id.popup_title) != null);
            assertEquals("Purchase failed...", popupText(R.id.popup_title));
            assertEquals(0, stored("ALLIN").getPurchased().intValue());
            // Coins stay at 7, so none are taken when the download fails.
            assertEquals(7, new ScoreDataSource(activity).getAvaliableCoins().intValue());
        } finally {
            restartServer();
        }
    }

    @Test
    public void outdatedAppIsAskedToUpgrade() throws Exception {
        start();
        // With 13 stored as the supported version, each of the four buttons shows the popup
        // instead of opening its menu.
        SettingsDataSource.setSupportedVersion(13);
        for (int button : new int[] {R.id.play_now_button, R.id.get_hand_packs_button, R.id.redeem_pro_coins_button, R.id.power_trainer_button}) {
            click(button);
            assertEquals("Version Not Supported", popupText(R.id.popup_title));
        }
        // No menu opened from any of the buttons.
        assertNull(find(R.id.pack_menu_gallery));
        ok();
        // OK on the last popup opens the app's store page.
        assertEquals("market://details?id=net.evneza.instapoker", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void connectionErrorClosesTheLoadingDialog() throws Exception {
        start();
        // Setting the static load status directly makes both menus meet a connection error.
        PackListDataSource.packsLoaded = PackListDataSource.loadingStatus.CONNECTION_ERROR;
        for (int button : new int[] {R.id.redeem_pro_coins_button, R.id.get_hand_packs_button}) {
            click(button);
            assertEquals(activity.getString(R.string.label_connection_error_popup_title), popupText(R.id.popup_title));
            // The error popup is the only dialog on screen: the loading dialog is gone.
            assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count());
            ok();
        }
        // Neither menu opened after the error.
        assertNull(find(R.id.pack_menu_gallery));
    }

    @Test
    public void anotherVisitShowsTheSwipedPack() throws Exception {
        start();
        click(R.id.get_hand_packs_button);
        // One swipe is made on each of two visits, and the second visit must end on Position and
        // Tells.
        swipe(gallery(2));
        click(R.id.top_bar_back_button);
        click(R.id.get_hand_packs_button);
        swipe(gallery(2));
        assertEquals("Position and Tells", text(R.id.pack_details_name));
        // A bundle has no hands to preview.
        assertEquals(View.GONE, find(R.id.pack_menu_right_button).getVisibility());
        // The left button opens the store page of the centred bundle.
        click(R.id.pack_menu_left_button);
        assertEquals("Position and Tells", text(R.id.pack_store_text_pack_title));
    }

    /**
     * The bars and a pack cell built from attributes, as a layout file builds them, hold their
     * views; the get-more-packs tile takes a tap itself, so the views under it get none.
     */
    @Test
    public void barsCellAndTileBuiltFromAttributes() throws Exception {
        start();
        // An empty attribute set stands in for a layout file's attributes.
        AttributeSet attrs = Robolectric.buildAttributeSet().build();
        RelativeLayout parent = new RelativeLayout(activity);
        TopBarLayout top = new TopBarLayout(activity, attrs);
        top.setTextTitle("Inflated");
        assertEquals("Inflated", ((TextView) top.findViewById(R.id.top_bar_title_text)).getText().toString());
        // The three-argument constructor places its views in the given parent, so the title is
        // found through the parent.
        new TopBarLayout(activity, attrs, parent).setTextTitle("In its parent");
        assertEquals("In its parent", ((TextView) parent.findViewById(R.id.top_bar_title_text)).getText().toString());
        assertNotNull(new BottomBarLayout(activity, attrs).findViewById(R.id.bottom_bar_stats));
        PackEntryCell cell = new PackEntryCell(activity, attrs, PackListDataSource.getPurchasedPacks().get(0), parent);
        cell.setImageBitmap(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // Setting a bitmap gives the cell a drawable.
        assertNotNull(cell.getDrawable());
        GetMorePacksView tile = new GetMorePacksView(activity);
        tile.layout(0, 0, 100, 100);
        // dispatchTouchEvent returns true when the event is consumed. A down event inside the tile
        // must therefore be taken by the tile.
        assertTrue(tile.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }
}
