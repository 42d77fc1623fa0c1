/*
 * Checks that Positions.setup swaps in the coordinate tables for one aspect ratio, which the
 * static accessors and kButtonPosX then read. Because setup replaces static state, each block's
 * assertions hold only for the setup call just before it. The Robolectric runner supplies a
 * working android.graphics.Point, whose equals the comparisons rely on.
 */
package net.evneza.instapoker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PositionsTest {

    @Test
    public void givesEachAspectRatioItsTables() {
        Positions.setup(Positions.AspectRatio.ONE_POINT_FIVE_TO_ONE);
        // Whatever the ratio, the table of player positions has one entry for each of the
        // MAX_PLAYERS seats.
        assertEquals(Positions.MAX_PLAYERS, Positions.playerPositions.length);
        assertEquals(new Point(47, 86), Positions.player(3));
        assertEquals(new Point(273, 150), Positions.card(3));
        // The four button x positions for the 1.5:1 table, compared element by element.
        assertArrayEquals(new Integer[] {384, 287, 101, 6}, Positions.kButtonPosX);

        Positions.setup(Positions.AspectRatio.SIXTEEN_TO_NINE);
        assertEquals(new Point(284, 83), Positions.pot());
        assertEquals(new Point(365, 100), Positions.playerBid(5));
        assertArrayEquals(new Integer[] {428, 331, 145, 50}, Positions.kButtonPosX);

        Positions.setup(Positions.AspectRatio.FOUR_TO_THREE);
        assertEquals(new Point(256, 115), Positions.pot());
        assertEquals(new Point(274, 287), Positions.userCard(1));
        // Only the third button position is checked for 4:3. The cast unboxes the Integer so that
        // the int overload of assertEquals is used.
        assertEquals(107, (int) Positions.kButtonPosX[2]);
    }
}
