/*
 * Holds the list of player profiles the app offers and finds one by name. The constructor asks
 * PlayerProfileDataSource for every stored player. Only when that list is empty does it call
 * seedProfiles, which builds a fixed default set and passes each entry to insertProfile. One
 * shared instance sits in the static playerProfiles field. profileWithName scans profileList in
 * order, comparing names after removing spaces and non-ASCII characters and ignoring case.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.evneza.instapoker.DataSources.PlayerProfileDataSource;
import net.evneza.instapoker.InstaPokerActivity;

public class PlayerProfiles  extends BaseModel {

    /**
     * Backing list for every lookup. The constructor fills it from the data source, and
     * seedProfiles replaces it with a new ArrayList.
     */
    public List<PlayerProfile> profileList;

    /**
     * Created during class initialization, so the constructor's database read happens the first
     * time PlayerProfiles is used and takes InstaPokerActivity.instance as it stands at that
     * moment.
     */
    public static PlayerProfiles playerProfiles = new PlayerProfiles();

    public PlayerProfiles() {

        // The context comes from the static activity instance rather than a parameter, which lets
        // the no-argument constructor serve the static field.
        InstaPokerActivity context = InstaPokerActivity.instance;

        // getAllPlayers must return a list, not null, because isEmpty is called on the result
        // directly.
        profileList = new PlayerProfileDataSource(context).getAllPlayers();

        // An empty result is the only trigger for seeding; a stored list of even one profile is
        // kept as is and nothing is inserted.
        if (profileList.isEmpty()) {
            seedProfiles(context);
        }
    }

    /**
     * Builds 36 default profiles in a fixed order and then persists them. The list is replaced,
     * not appended to, so profiles loaded earlier are dropped from memory. Calling this on a
     * populated instance also sends every default to insertProfile again. Being final keeps
     * subclasses from overriding a method the constructor calls.
     */
    public final void seedProfiles(Context context) {

        profileList = new ArrayList<>();

        PlayerProfile player = null;

        // Every entry follows the same pattern: a new PlayerProfile built with the given context,
        // three setters, then add. Reusing the single player variable works because add stores the
        // reference before the variable is reassigned.
        player = new PlayerProfile(context);
        player.setName("Unknown");
        player.setSkill("Unknown");
        player.setDescription("This player style is not known.");

        // Unknown is added first, so it sits at index 0 and is the first name profileWithName
        // checks.
        profileList.add(player);


        // The entries from here describe playing styles, and the skill string groups them; for
        // example, Clown, Donkey, Doormat and Maniac are all Weak.
        player = new PlayerProfile(context);
        player.setName("Clown");
        player.setSkill("Weak");
        player.setDescription("This player escaped from the local circus and has found his way to your poker table. He clearly" +
                " doesn't belong here, but he doesn't seem to know that. He will play a wide" +
                " variety of weak hands for all sorts of dim-witted reasons, and you can count" +
                " on him playing them all poorly. He won't have a logical basis for his plays," +
                " so look for spots where things just don't add up. You may recognize him by" +
                " his willingness to talk mindless poker strategy, his utter disregard for" +
                " logic, or his big red shoes.");

        profileList.add(player);



        player = new PlayerProfile(context);
        player.setName("Donkey");
        player.setSkill("Weak");
        player.setDescription("His loose, passive style makes him a great addition to the game and" +
                " one of the easiest to play against. His wide hand selection means he'll be" +
                " splashing around in a lot of pots, but will rarely put us to difficult" +
                " decisions since he's mostly calling. He's hard to bluff, so we should" +
                " generally be betting our value hands to get paid off. This player is" +
                " commonly referred to as a \"calling station\".");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Doormat");
        player.setSkill("Weak");
        player.setDescription("His tight, passive style makes him easy to walk all over. He will" +
                " mostly be playing good starting hands, and generally won't continue after" +
                " the flop without top pair or better or a big draw. His weak play makes him a" +
                " prime target for bluffing, but if he's sticking around he has something worth" +
                " playing. He won't be raising often, so they should be respected.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Maniac");
        player.setSkill("Weak");
        player.setDescription("His loose, aggressive style means he's playing a lot of pots and" +
                " generally raising or reraising. Because of his wide hand selection, he'll be" +
                " playing from behind a lot and will have to bluff somewhat frequently to make" +
                " his style work. He can dust off a lot of money very quickly, but when things" +
                " are going his way he can build up a pile faster than anyone. He can be very" +
                " dangerous so it's important to be aware of his position when he's in the pot.");

        profileList.add(player);


        // Scientist is the first entry whose skill is neither Weak nor Unknown; later style
        // entries also use Star and the Strong-prefixed labels.
        player = new PlayerProfile(context);
        player.setName("Scientist");
        player.setSkill("Strong-Tight");
        player.setDescription("His tight, aggressive style makes him a formidable opponent. He'll" +
                " be playing mostly solid hands, and generally putting pressure on opponents" +
                " when he enters a pot. He'll get out of line occasionally, but will mainly" +
                " play solid, strong poker.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Low-Stakes Pro");
        player.setSkill("Star");
        player.setDescription("Plays for a living but that doesn't mean he's the best. He's" +
                " experienced and plays fairly well fundamentally, but won't make many advanced" +
                " or overly risky plays. He has a style that works for him, and doesn't deviate" +
                " from it often. He will make mistakes, but play most of his hands well and is" +
                " especially adept at getting value from weak players.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Mid-Stakes Pro");
        player.setSkill("Star");
        player.setDescription("Your classic grinder. He plays well and makes his living from the" +
                " proverbial \"tourists\" who don't play for a living. He has his style where" +
                " he feels comfortable, but will deviate from it occasionally as he sees fit." +
                " He beats the mid-level games, but hasn't moved up to play against the top" +
                " players either for lack of money, courage, talent, or all three.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Top Pro");
        player.setSkill("Star");
        player.setDescription("He is the pro's pro. He can play all of the styles well, and will" +
                " adjust to the situations at hand. He is unpredictable, and willing to make any" +
                " play he believes is correct for the given situation. We're going to really have" +
                " to think to beat this player. Fortunately, we won't run into him all that often" +
                " unless we're in the biggest and toughest games.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Antonio");
        player.setSkill("Star");
        player.setDescription("Plays very loose and even more aggressively. Will take over a table" +
                " if his opponents let him, and will raise and reraise a very wide range of hands" +
                " preflop. His \"any two cards\" style makes him very hard to put on a hand, and" +
                " makes him very dangerous to play big pots with. Combat his talent by playing" +
                " better hands, preferably in position. If you do make a big hand, consider" +
                " trapping him, as weakness is occasionally not knowing when you give up on a" +
                " big bluff.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Elephant");
        player.setSkill("Weak");
        player.setDescription("Plays many pots but will avoid trash hands. Has great difficulties" +
                " to fold any hand with value regardless of clear evidence that stronger hands" +
                " likely to beat him. Raises only superior hands but will always call.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Mouse");
        player.setSkill("Weak");
        player.setDescription("Plays only top hands and rarely raises. Will fold to a bet if does" +
                " not hit the flop or if hits the flop but over cards are on the board.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Experienced");
        player.setSkill("Strong–Solid");
        player.setDescription("Knows the theory of poker plays position, probabilities, people and the cards" +
                " well. Not as good as an expert in reading people and extracting maximum value" +
                " from hands. Can get into tilt. Likes to keep pots small and will go all-in " +
                "only with very strong hands and will call all-in only with nuts. May have" +
                " difficulties folding strong hands to big bets because he hates to be bluffed.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Lion");
        player.setSkill("Strong-Loose");
        player.setDescription("Knows the theory of poker plays position, probabilities, people and cards well. Likes to target weaknesses and vulnerable stacks and aims at busting his opponents generating maximum value for himself. May enter a pot with any hand and bluff weak opponents out of the hand. May bluff all-in against tight opponent or may go all-in for the win against a loose opponent. Has a lot of patience and can wait for the right opportunities to attack.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Poker-Pro");
        player.setSkill("Star");
        player.setDescription("Expert in the theory of poker plays position, probabilities, people and cards well. Likes to target weaknesses and vulnerable stacks and aims at busting his opponents generating maximum value for himself. May enter a pot with any hand and bluff weak opponents out of the hand. May bluff all-in against tight opponent or may go all-in for the win against a loose opponent. Has a lot of patience and can wait for the right opportunities to attack.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Loose-Aggressive");
        player.setSkill("Strong-Loose");
        player.setDescription("Plays a lot of hands and raises and bluffs often");

        profileList.add(player);

        player = new PlayerProfile(context);
        // The name keeps a space after the hyphen. Because profileWithName strips spaces before
        // comparing, a query of loose-passive still finds it: Loose- Passive becomes
        // Loose-Passive, which equals loose-passive ignoring case.
        player.setName("Loose- Passive");
        player.setSkill("Weak");
        player.setDescription("Plays a lot of hands, calls other players bets but rarely raises or bluffs");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Tight-Passive");
        player.setSkill("Weak");
        player.setDescription("Plays only premium hands out of position and rarely speculative hands in position, calls other players bets but rarely raises or bluffs");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Tight-Aggressive");
        player.setSkill("Strong-Tight");
        player.setDescription("Plays only premium hands out of position and rarely speculative hands in position, raises and bluffs often");

        profileList.add(player);


        // The following eight entries are named individuals, all with skill Star and an empty
        // description.
        player = new PlayerProfile(context);
        player.setName("Antonio Esfandiari");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Sam Trickett");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Richard Yong");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("David Einhorn");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);

        player = new PlayerProfile(context);
        // This name contains a non-ASCII letter, which profileWithName deletes from both sides
        // before comparing. A query spelled with that accented letter matches, and so does one
        // with the letter left out. A query that writes a plain e in its place does not match.
        player.setName("Guy Laliberté");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Phil Hellmuth");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("Brian Rast");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Bobby Baldwin");
        player.setSkill("Star");
        player.setDescription("");

        profileList.add(player);


        // The last nine entries are table seats rather than player types, all with skill Star.
        // Their descriptions count the players still to act preflop, falling by one per seat from
        // 8 at UTG through 1 at SB to 0 at BB, which fits a nine-seat table.
        player = new PlayerProfile(context);
        player.setName("UTG");
        player.setSkill("Star");
        player.setDescription("Early Position - This seat is to the left of the Big Blind and is first to act preflop.  There are 8 players after this player who have not acted yet preflop.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("UTG+1");
        player.setSkill("Star");
        player.setDescription("Early Position - This seat is to the left of UTG and is second to act preflop.  There are 7 players after this player who have not acted yet preflop.");

        profileList.add(player);


        player = new PlayerProfile(context);
        player.setName("MP1");
        player.setSkill("Star");
        player.setDescription("Middle Position - This seat is the first middle position seat.  There are 6 players after this player who have not acted yet preflop.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("MP2");
        player.setSkill("Star");
        player.setDescription("Middle Position - This seat is the second middle position seat.  There are 5 players after this player who have not acted yet preflop.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Hijack");
        player.setSkill("Star");
        player.setDescription("Middle Position - The Hijack is the last middle position seat.  There are 4 players after this player who have not acted yet preflop.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Cutoff");
        player.setSkill("Star");
        player.setDescription("Late Position - The Cutoff is the first late position seat.  There are 3 players after this player who have not acted yet preflop.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("Button");
        player.setSkill("Star");
        player.setDescription("Late Position - The Button is the last late position seat.  There are 2 players after this player who have not acted yet preflop.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("SB");
        player.setSkill("Star");
        player.setDescription("The Small Blind is to the left of the Button.  Only the Big Blind is yet to act after this player preflop.");

        profileList.add(player);

        player = new PlayerProfile(context);
        player.setName("BB");
        player.setSkill("Star");
        player.setDescription("The Big Blind is two to the left of the Button.  There are no players after this player who have not acted yet preflop.");

        profileList.add(player);

        // Persists only after the whole list is built, in list order, creating a new
        // PlayerProfileDataSource with the same context for each profile.
        for (PlayerProfile p : profileList) {
            new PlayerProfileDataSource(context).insertProfile(p);
        }

    }

    /**
     * Returns the first profile in profileList whose name matches, or null when none does. name
     * must not be null, since compareTo is called on it first. Both sides lose every space and
     * every character outside 0x00 to 0x7F, then compare ignoring case. For example, low-stakes
     * pro becomes low-stakespro and matches Low-Stakes Pro, which becomes Low-StakesPro.
     */
    public PlayerProfile profileWithName(String name) {

        // Only the exact lowercase string unknown is rewritten to Unknown before normalizing;
        // other spellings reach the case-insensitive compare unchanged.
        if (name.compareTo("unknown") == 0 ) {
            name = "Unknown";
        }

        // replaceAll takes a regular expression, but a single space has no special meaning there,
        // so only literal spaces are removed; tabs and other whitespace stay.
        String newName = name.replaceAll(" ","");

        // The class [^\x00-\x7F] matches any char above 0x7F, so accented letters and typographic
        // dashes are deleted outright rather than mapped to an ASCII equivalent.
        newName = newName.replaceAll("[^\\x00-\\x7F]", "");

        // The scan is linear and stops at the first hit, so if two stored names normalize to the
        // same string, the earlier one in the list wins.
        for ( PlayerProfile profile : profileList) {
            String testName = profile.getName();

            // Stored names are normalized on every call rather than once, so profiles added to the
            // list later are matched by the same rules.
            testName = testName.replaceAll(" ","");

            testName = testName.replaceAll("[^\\x00-\\x7F]", "");

            // compareToIgnoreCase folds case character by character, so UTG+1 matches utg+1, while
            // symbols such as + and - must still match exactly.
            if (newName.compareToIgnoreCase(testName) == 0) {
                return profile;
            }
        }
        // null signals that no name matched, so callers must check for it before using the result.
        return null;

    }

    /**
     * Returns the live list object rather than a copy, so adding or removing through it changes
     * what profileWithName searches.
     */
    public List<PlayerProfile> profiles() {
        return profileList;
    }

    @Override
    public void deserialize(Gson gson, String payload) {

    }

    public BaseModel cursorToModel(Cursor cursor) {
        return null;
    }

    public ContentValues toContentValues() {
        return null;
    }

}
