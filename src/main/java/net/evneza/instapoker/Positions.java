/*
 * Holds the table-layout coordinates as static Points: nine seats with their bid and marker spots,
 * five board cards, two user cards, the pot, and four button x values. setup must run before any
 * accessor. It rebuilds every array from base coordinates and then shifts or scales them for the
 * given aspect ratio. Most accessors return the stored Point objects. The small-card helpers
 * return offset copies. An index at or above a method's limit yields a new Point at (0,0).
 */
package net.evneza.instapoker;

import android.graphics.Point;

import java.util.Arrays;

public class Positions {

  /**
   * ONE_POINT_FIVE_TO_ONE falls to the default branch of setup, so it keeps the base coordinates
   * unchanged.
   */
  public enum AspectRatio {
    ONE_POINT_FIVE_TO_ONE,
    FOUR_TO_THREE,
    SIXTEEN_TO_NINE
  }
  
  /**
   * setup's loops index the nine-entry seat arrays up to this value. Raising it without adding
   * coordinates makes setup throw.
   */
  public static int MAX_PLAYERS = 9;
  
  public static Point[] playerPositions;
  public static Point[] playerBidPositions;
  public static Point[] playerMarkerPositions;
  public static Point[] cardPositions;
  public static Point[] userCardPositions;
  public static Point potPosition;
  /**
   * Only x values are kept for the buttons. Both ratio adjustments change these four entries.
   */
  public static Integer[] kButtonPosX;

  /**
   * The stored Point itself is returned, so mutating the result moves that card for every later
   * caller.
   */
  public static Point userCard(int i) {
    if (i < 2)
      return userCardPositions[i];
    return new Point();
  }
  
  public static Point card(int i) {
    if (i < 5)
      return cardPositions[i];
    return new Point();
  }
  
  public static Point player(int table) {
    if (table < MAX_PLAYERS)
      return playerPositions[table];
    return new Point();
  }
  
  /**
   * Offset copies of the user cards. After setup with the default ratio, card 0 at (224,255) gives
   * (242,265), and card 1 at (257,255) gives (252,265).
   */
  public static Point userSmallCard(int i) {
    if (i >= 2)
      return new Point();
    
    Point offset;
    if (i == 0) {
      offset = new Point(userCardPositions[0]);
      offset.x += 18;
      offset.y += 10;
    } else {
      offset = new Point(userCardPositions[i]);
      offset.x -= 5;
      offset.y += 10;
    }
        
    return offset;
  }

  public static Point playerBid(int i) {
    if (i < MAX_PLAYERS)
      return playerBidPositions[i];
    return new Point();
  }

  public static Point playerMarker(int i) {
    if (i < MAX_PLAYERS)
      return playerMarkerPositions[i];
    return new Point();
  }

  /**
   * Seats 0 to 4 put the card to the right of the seat, and seats 5 to 8 put it to the left. Seat
   * 0 at (240,265) gives (275,286), and seat 5 at (339,48) gives (309,69).
   */
  public static Point playerSmallCard1(int i) {
    if (i < MAX_PLAYERS) {
      Point offset = new Point(player(i));
      if (i < 5) {
        offset.x += 35;
        offset.y += 21;
      } else {
        offset.x -= 30;
        offset.y += 21;
      }
        
      return offset;
    }
    
    return new Point();
  }

  public static Point playerSmallCard2(int i) {
    if (i < MAX_PLAYERS) {
      // Placed 8 px right and 1 px lower than the first small card. With the default ratio, seat 0
      // gives (283,287).
      Point offset = new Point(playerPositions[i]);
      if (i < 5) {
        offset.x += 43;
        offset.y += 22;
      } else {
        offset.x -= 23;
        offset.y += 22;
      }
      return offset;
    }
    return new Point();
  }

  public static Point pot() {
    return potPosition;
  }

  public static void initPlayerPositions()
  {
    Point[] pt_players = {new Point(240,265), new Point (141,240), new Point(47, 208), new Point(47, 86), new Point(141, 48), new Point(339, 48), new Point(433, 86), new Point(433, 208), new Point(339, 240)};
    // The literals create fresh Points on each call. Calling setup again therefore restarts from
    // the base values instead of compounding earlier shifts.
    playerPositions = Arrays.asList(pt_players).toArray(new Point[0]);
  }
  
  public static void initPlayerBidPositions()
  {
    Point[] pt_bids = {new Point(240,195), new Point (163,188), new Point(115, 173), new Point(115, 121), new Point(162, 100), new Point(321, 100), new Point(361, 121), new Point(361, 173), new Point(321, 188)};
    playerBidPositions = Arrays.asList(pt_bids).toArray(new Point[0]);
  }
  
  public static void initPlayerMarkerPositions()
  {
    Point[] pt_markers = {new Point(218,199), new Point (140,188), new Point(91, 168), new Point(91, 130), new Point(137, 96), new Point(345, 96), new Point(389, 130), new Point(389, 168), new Point(340, 188)};
    playerMarkerPositions = Arrays.asList(pt_markers).toArray(new Point[0]);
  }
  
  public static void initCardPositions()
  {
    Point[] pt_cards = {new Point(174,150), new Point (207,150), new Point(240, 150), new Point(273, 150), new Point(306, 150)};
    cardPositions = Arrays.asList(pt_cards).toArray(new Point[0]);
  }
  
  public static void initUserCardPositions()
  {
    Point[] pt_cards = {new Point(224,255), new Point (257, 255)};
    userCardPositions = Arrays.asList(pt_cards).toArray(new Point[0]);
  }

  public static void initPotPosition()
  {
    potPosition = new Point(240, 83);
  }

  public static void initButtonPositions()
  {
    Integer[] tmpPositions = {384, 287, 101, 6};
    kButtonPosX = Arrays.asList(tmpPositions).toArray(new Integer[0]);
  }

	public static void setup( AspectRatio ar)
	{

    // Every array is rebuilt first, so the ratio adjustments below always start from the base
    // layout.
    initButtonPositions();
		initPlayerPositions();
		initPlayerBidPositions();
		initPlayerMarkerPositions();
		initCardPositions();
		initUserCardPositions();
		initPotPosition();
		switch (ar) {
		case SIXTEEN_TO_NINE:
      for (int i = 0; i < MAX_PLAYERS; i++) {
        // 16:9 shifts only x by 44. Seat 0 moves from (240,265) to (284,265).
        playerPositions[i].x = playerPositions[i].x + 44;
        playerBidPositions[i].x = playerBidPositions[i].x + 44;
        playerMarkerPositions[i].x = playerMarkerPositions[i].x + 44;
      }
      
      for (int i = 0; i < 5; i++) {
        cardPositions[i].x = cardPositions[i].x + 44;
      }

      for (int i = 0; i < 2; i++) {
        userCardPositions[i].x = userCardPositions[i].x + 44;
      }

      // The pot moves from (240,83) to (284,83).
      potPosition.x = potPosition.x + 44;

      for (int i = 0; i < 4; i++) {
        kButtonPosX[i] = kButtonPosX[i] + 44;
      }
      
			break;
    case FOUR_TO_THREE:
      for (int i = 0; i < MAX_PLAYERS; i++) {
        // Dividing by 0.9375 multiplies by 16/15, and the int cast truncates. Seat 1 goes from x
        // 141 to 150 (150.4), and its y goes from 240 to 272.
        playerPositions[i].x = (int)(playerPositions[i].x / 0.9375f);
        playerPositions[i].y += 32;
        playerBidPositions[i].x = (int)(playerBidPositions[i].x / 0.9375f);
        playerBidPositions[i].y += 32;
        playerMarkerPositions[i].x = (int)(playerMarkerPositions[i].x / 0.9375f);
        playerMarkerPositions[i].y += 32;
      }
      
      for (int i = 0; i < 5; i++) {
        cardPositions[i].x = (int)(cardPositions[i].x / 0.9375f);
        cardPositions[i].y += 32;
      }

      for (int i = 0; i < 2; i++) {
        userCardPositions[i].x = (int)(userCardPositions[i].x / 0.9375f);
        userCardPositions[i].y += 32;
      }

      // The pot moves from (240,83) to (256,115).
      potPosition.x = (int)(potPosition.x / 0.9375f);
      potPosition.y += 32;

      for (int i = 0; i < 4; i++) {
        // The buttons are scaled on x only. 384 becomes 409, truncated from 409.6.
        kButtonPosX[i] = (int)(kButtonPosX[i] / 0.9375f);
      }
      
      break;
		default:
			break;
		}
	}
}
