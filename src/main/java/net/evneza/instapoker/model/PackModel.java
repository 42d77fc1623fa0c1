/*
 * Holds one pack's catalog data and its local play progress, and moves them between three forms:
 * JSON read by deserialize, a database row written by toContentValues, and a row read back by
 * fromCursor. Enum fields go to the database as ordinals and return by indexing values(), so the
 * declared order of PackType and PackState is part of the stored format. Scores are linked:
 * setCurrentScore, reached from handComplete and updateScore, raises bestScore and, while
 * firstPlay is 1, copies each score into firstScore. Column names are string resources read
 * through InstaPokerActivity.instance, which must exist before the class is first initialised.
 */
package net.evneza.instapoker.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.R;

public class PackModel extends BaseModel implements JsonDeserializer<GsonReturnType>, Cloneable {
    /**
     * Resolved once, during static initialisation, from the activity's string resources; each
     * entry is a pack table column name.
     */
    public static String[] columns = {
            InstaPokerActivity.instance.getString(R.string.database_pack_column_id),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_author),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_description),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_bio),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_image_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_level),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_order_in_list),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_price),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_sku),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_version),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_bonus),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_first_play),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_pack_type),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_state),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_first_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_best_score),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_purchased),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_web_name),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_new_pack),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_number_of_hands),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_number_of_games_played),
            InstaPokerActivity.instance.getString(R.string.database_pack_column_bundle_pack_list)};

    /**
     * toContentValues stores ordinal(), and fromCursor and toPackType turn a stored int back with
     * values()[n], so inserting or reordering constants here or in PackState changes what existing
     * rows mean.
     */
    public enum PackType { PACK_INAPP, PACK_FREE, PACK_BONUS, PACK_SUBSCRIPTION, PACK_BUNDLE, PACK_POWER_TRAINER };

	/**
	 * The Enum PackState.
	 */
	public enum PackState {PACK_NOT_LOADED, PACK_LOADING_PREVIEW, PACK_PREVIEW, PACK_LOADING_FULL, PACK_NOT_PLAYED, PACK_PLAYING,  PACK_COMPLETED, PACK_LOADING_FULL_INAPP};	
	
	@Expose @SerializedName("id") public String packId;
	@Expose @SerializedName("name") public String packName;
	@Expose @SerializedName("author") public String packAuthor;
	@Expose @SerializedName("description") public String packDescription;
	@Expose @SerializedName("bio") public String bio;
	@Expose @SerializedName("image") public String imageName;
	@Expose @SerializedName("level") public Integer level;
    @Expose @SerializedName("price") public Float price;
	@Expose @SerializedName("sku") public Integer sku;
	@Expose @SerializedName("version") public Double version;
	@Expose @SerializedName("bonus_pack_overlay") public Integer bonusPackOverlay;
	/**
	 * While this is 1, setCurrentScore copies every new score into firstScore.
	 */
	@Expose @SerializedName("new") public Integer firstPlay;
	@Expose @SerializedName("type") public PackType packType;
	/**
	 * A non-empty value marks the pack as a bundle for isBundle; deserialize fills it with the
	 * JSON text of the packs entry.
	 */
	@Expose @SerializedName("packs") public String bundlePackList;
	
	@Expose @SerializedName("belong_to_bundle") public Integer belongToBundle;
	/**
	 * Sort key for CustomComparator; -1 until set.
	 */
	public Integer orderInList;
	
	public int numberOfGamesPlayed;
	/**
	 * Starts as PACK_NOT_PLAYED and is stored by ordinal.
	 */
	public PackState state;
	public int currentScore;
	public Integer firstScore;
	public int bestScore;
	public String title;
	public Integer purchased;
	/**
	 * Kept upper-cased by setWebName.
	 */
	public String webName;
	public Integer numberOfHands;
	public Integer newPack;

    /**
     * Orders packs by ascending orderInList, e.g. values 2 and 5 put the 2 first, and a pack left
     * at the default -1 comes before both. Being a non-static inner class, it needs a PackModel
     * instance to be created.
     */
    public class CustomComparator implements Comparator<PackModel> {
    @Override
    public int compare(PackModel o1, PackModel o2) {
    	return o1.getOrderInList().compareTo(o2.getOrderInList());
    }
}
	
	/**
	 * Fills every field except webName with a non-null default; fromCursor and deserialize start
	 * from these values and overwrite what they read. The id is a fresh random UUID, which a pack
	 * built by deserialize keeps because that method never sets packId.
	 */
	public PackModel(){
		packId = UUID.randomUUID().toString();
		packName = "unnamed";
		packAuthor = "unknown";
		packDescription = "A Great New Pack";
		bio = "";
		imageName = "";
		level = -1;
		price = new Float(0);
		sku = 0;
		version = 1.0;
		bonusPackOverlay = 0;
		firstPlay = 1;
		packType = PackType.PACK_INAPP;
		bundlePackList = "";
		belongToBundle = 0;
		numberOfGamesPlayed = 0;
		state = PackState.PACK_NOT_PLAYED;
		firstScore = 0;
		currentScore = 0;
		bestScore = 0;
		title = "Title";
		purchased = 0;
		webName = null;
		numberOfHands = 0; //number of hands in the pack
		newPack = 0;
		orderInList = -1;
	}
	
	@Override
	public PackModel clone(){
		try {
			return (PackModel) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
	
	/**
	 * Null gives PACK_FREE; any other value is an ordinal, so 0 gives PACK_INAPP and 4 gives
	 * PACK_BUNDLE, while anything outside 0 to 5 throws ArrayIndexOutOfBoundsException.
	 */
	public PackType toPackType(Integer packType){
		if(packType == null){
			return PackType.PACK_FREE;
		}
		
		return PackType.values()[packType];
	}
	
    /**
     * Maps four text codes to types and returns null for anything else, so PACK_SUBSCRIPTION and
     * PACK_POWER_TRAINER are never produced here. Because equals is called on the argument, a null
     * string throws NullPointerException, unlike setPackType(String).
     */
    public static PackType packTypeFromString(String packType){
        if(packType.equals("inapp"))
            return PackType.PACK_INAPP;
        else if(packType.equals("free"))
            return PackType.PACK_FREE;
        else if(packType.equals("bonus_pack_overlay"))
            return PackType.PACK_BONUS;
        else if(packType.equals("bundle"))
            return PackType.PACK_BUNDLE;

        return null;
    }
	
	/**
	 * True once the bundle list has been set to non-empty text; the constructor's default gives
	 * false.
	 */
	public boolean isBundle(){
		return !(getBundlePackList().isEmpty());
	}
	
	public String getAuthor() {
		return packAuthor;
	}
	
	public Integer getBelongToBundle() {
		return belongToBundle;
	}
	
	public Integer getBestScore() {
		return bestScore;
	}	
	public String getBio() {
		return bio;
	}	
	public Integer getBonus() {
		return bonusPackOverlay;
	}	
	public String getBundlePackList() {
		return bundlePackList;
	}
	public Integer getCurrentScore() {
		return currentScore;
	}
	
	public String getDescription() {
		return packDescription;
	}
	public Integer getFirstPlay() {
		return firstPlay;
	}

	public Integer getFirstScore() {
		return firstScore;
	}
	
	public String getId(){
		return packId;
	}	
	public String getImage_name() {
		return imageName;
	}
	public Integer getLevel() {
		return level;
	}
	public String getName(){
		return packName;
	}	
		
	public Integer getNewPack() {
		return newPack;
	}

	public Integer getNumberOfGamesPlayed() {
		return numberOfGamesPlayed;
	}
	
	public Integer getNumberOfHands() {
		return numberOfHands;
	}
	
	public Integer getOrderInList() {
		return orderInList;
	}
	
	public PackType getPackType() {
		return packType;
	}
	
	public Float getPrice() {
        return price;
    }

	public Integer getPurchased() {
		return purchased;
	}
	
	public Integer getSku() {
	        return sku;
    }
	
	public PackState getState(){
		return state;
	}	
	public String getTitle() {
		return title;
	}
	
	public Double getVersion() {
		return version;
	}
	
	public String getWebName() {
		return webName;
	}
	
    /**
     * The score goes through updateScore first, so bestScore and firstScore are updated before the
     * games counter rises.
     */
    public void handComplete(Integer score) {
        updateScore(score);
        numberOfGamesPlayed += 1;
    }
	
	//placeholder, returns an empty list
	public List<String> downloadFullPack(){
		return new ArrayList<String>();
	}
	
	public int numberOfGamesToPlay(){
		return 1;			
	}
	
	/**
	 * Clears only the games counter and currentScore; bestScore, firstScore and state keep their
	 * values.
	 */
	public void resetPack(){
		numberOfGamesPlayed = 0;
		currentScore = 0;
	}
	
	public void setAuthor(String author) {
            this.packAuthor = author;
    }
	   
        public void setBelongToBundle(Integer belongToBundle) {
            this.belongToBundle = belongToBundle;
    }
	
        public void setBestScore(Integer bestScore) {
            this.bestScore = bestScore;
    }
	
        public void setBio(String bio) {
             this.bio = bio;
    }
	
        public void setBonus(Integer bonus){
            this.bonusPackOverlay = bonus;
    }
	
	public void setBundlePackList(String packlist){
		this.bundlePackList = packlist;
	}
	
	/**
	 * Stores the score, then raises bestScore only when the new score beats it: with bestScore 40,
	 * a score of 55 makes it 55 while 30 leaves it at 40.
	 */
	public void setCurrentScore(int score) {
        this.currentScore = score;
        if(this.bestScore < currentScore) {
            applyBestScore(currentScore);
        }

        // firstScore keeps tracking each score for as long as firstPlay stays 1.
        if(firstPlay == 1) {
            firstScore = currentScore;
        }
    }
	
	public void setDescription (String description){
		this.packDescription = description;
	}

        public void setFirstPlay(Integer firstPlay) {
            this.firstPlay = firstPlay;
    }
	
	public void setFirstScore(Integer score) {
            this.firstScore = score;
    }
	
	public void setId(String id){
		this.packId = id;
	}
	
        public void setImageUrl(String imageUrl){
            this.imageName = imageUrl;
    }
	
        public void setLevel(Integer level){
            this.level = level;
    }
	
        public void setName(String name){
            this.packName = name;
    }
	
        public void setNewPack(Integer newpack) {
           this.newPack = newpack;
    }
	
        public void setNumberOfGamesPlayed(int numplays){
            this.numberOfGamesPlayed = numplays;
    }
	
	public void setNumberOfHands(Integer hands){
		this.numberOfHands = hands;
	}
	
	public void setOrderInList(Integer order) {
        orderInList = order;
    }
	
	/**
	 * A null type is ignored, so the previous type stays.
	 */
	public void setPackType(PackType packType) {
	    if(packType == null) {
	        return;
	    }
		this.packType = packType;
	}
	
        /**
         * Constant-first equals lets a null argument through; null or unrecognised text leaves the
         * type unchanged, and only four of the six types can be set this way.
         */
        public void setPackType(String packType){
            if("inapp".equals(packType))
                this.packType =  PackType.PACK_INAPP;
            else if("bonus_pack_overlay".equals(packType))
                this.packType =  PackType.PACK_BONUS;
            else if("free".equals(packType))
                this.packType =  PackType.PACK_FREE;
            else if("bundle".equals(packType))
                this.packType =  PackType.PACK_BUNDLE;
    }
	
        public void setPrice(Float price) {
            this.price = price;
    }	
	
        public void setPurchased(Integer purchased) {
            this.purchased = purchased;
    }

	public void setSku(Integer sku) {
            this.sku = sku;
    }
	
	public void setState(PackState state) {
		this.state = state;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
	
	public void setVersion(Double version) {
		this.version = version;
	}
	
	/**
	 * Stores the name upper-cased, e.g. "abc" becomes "ABC"; a null argument throws
	 * NullPointerException.
	 */
	public void setWebName(String webName) {
		this.webName = webName.toUpperCase();
	}
	
    /**
     * The Integer is unboxed on the way to setCurrentScore, so null throws NullPointerException.
     */
    public void updateScore(Integer score) {
		setCurrentScore(score);
	}
        
        /**
         * Builds the row for the pack table, keyed by the same column-name resources that
         * fromCursor reads, so a value written here comes back through fromCursor.
         */
        public ContentValues toContentValues(){
            final Context context = InstaPokerActivity.instance;
            ContentValues values = new ContentValues();

            // With no activity there is no way to resolve column names, so an empty set of values
            // is returned.
            if(context == null)
                return values;

            values.put(context.getString(R.string.database_pack_column_id), getId());
            values.put(context.getString(R.string.database_pack_column_name), getName());
            values.put(context.getString(R.string.database_pack_column_author), getAuthor());
            values.put(context.getString(R.string.database_pack_column_description), getDescription());
            values.put(context.getString(R.string.database_pack_column_bio), getBio());
            values.put(context.getString(R.string.database_pack_column_image_name), getImage_name());
            values.put(context.getString(R.string.database_pack_column_level), getLevel());
            values.put(context.getString(R.string.database_pack_column_order_in_list), getOrderInList());
            values.put(context.getString(R.string.database_pack_column_price), getPrice());
            values.put(context.getString(R.string.database_pack_column_sku), getSku());
            values.put(context.getString(R.string.database_pack_column_version), getVersion());
            values.put(context.getString(R.string.database_pack_column_bonus), getBonus());
            values.put(context.getString(R.string.database_pack_column_first_play), getFirstPlay());
            // Types and states are written as ordinals, which fromCursor turns back with
            // values()[n].
            values.put(context.getString(R.string.database_pack_column_pack_type), getPackType().ordinal());
            values.put(context.getString(R.string.database_pack_column_state), getState().ordinal());
            values.put(context.getString(R.string.database_pack_column_first_score), getFirstScore());
            values.put(context.getString(R.string.database_pack_column_score), getCurrentScore());
            values.put(context.getString(R.string.database_pack_column_best_score), getBestScore());
            values.put(context.getString(R.string.database_pack_column_purchased), getPurchased());
            values.put(context.getString(R.string.database_pack_column_web_name), getWebName());
            values.put(context.getString(R.string.database_pack_column_new_pack), getNewPack());
            values.put(context.getString(R.string.database_pack_column_number_of_hands), getNumberOfHands());
            values.put(context.getString(R.string.database_pack_column_number_of_games_played), getNumberOfGamesPlayed());
            values.put(context.getString(R.string.database_pack_column_bundle_pack_list), getBundlePackList());
            // fromCursor reads this column only if the table has it, so rows from tables without
            // it load with belongToBundle 0.
            values.put(context.getString(R.string.database_pack_column_belong_to_bundle), getBelongToBundle());

            return values;
        }
        
        /**
         * Reads the row the cursor currently points at, looking each column up by name, so the
         * caller must position the cursor first and column order in the query does not matter.
         * Column names come from InstaPokerActivity.instance, which must be set.
         */
        public static PackModel fromCursor(Cursor cursor){
            final Context context = InstaPokerActivity.instance;
            PackModel pack = new PackModel();

            pack.setId(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_id))));
            pack.setName(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_name))));
            pack.setAuthor(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_author))));
            pack.setDescription(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_description))));
            pack.setBio(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_bio))));
            pack.setImageUrl(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_image_name))));
            pack.setLevel(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_level))));
            pack.setPrice(cursor.getFloat(cursor.getColumnIndex(context.getString(R.string.database_pack_column_price))));
            pack.setSku(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_sku))));		
            pack.setVersion(cursor.getDouble(cursor.getColumnIndex(context.getString(R.string.database_pack_column_version))));
            pack.setBonus(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_bonus))));	
            pack.setOrderInList(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_order_in_list))));
            // firstPlay is set before the score lines below because setCurrentScore consults it.
            pack.setFirstPlay(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_first_play))));
            // Stored ordinals index values(), so a number outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            pack.setPackType(PackType.values()[cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_pack_type)))]);
            pack.setState(PackState.values()[cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_state)))]);
            // The order of these three score calls decides the result: setCurrentScore may
            // overwrite the firstScore just applied, and applyBestScore runs last so the stored
            // best replaces whatever setCurrentScore computed. For a row with first play 1, first
            // score 10, score 25 and best score 40, the pack ends with firstScore 25, currentScore
            // 25 and bestScore 40.
            pack.applyFirstScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_first_score))));
            pack.setCurrentScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_score))));		
            pack.applyBestScore(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_best_score))));
            pack.setPurchased(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_purchased))));
            // setWebName upper-cases the stored name and needs it non-null.
            pack.setWebName(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_web_name))));	
            pack.setNewPack(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_new_pack))));
            pack.setNumberOfHands(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_number_of_hands))));
            pack.setNumberOfGamesPlayed(cursor.getInt(cursor.getColumnIndex(context.getString(R.string.database_pack_column_number_of_games_played))));
            pack.setBundlePackList(cursor.getString(cursor.getColumnIndex(context.getString(R.string.database_pack_column_bundle_pack_list))));
            // getColumnIndex gives -1 for a missing column, in which case belongToBundle keeps the
            // constructor's 0.
            int columnNumber = cursor.getColumnIndex(context.getString(R.string.database_pack_column_belong_to_bundle));

            // older tables may lack this column
            if(columnNumber != -1){
                pack.setBelongToBundle(cursor.getInt(columnNumber));
            }

            return pack;
        }
		
         /**
          * Sets bestScore directly, without the comparison setCurrentScore makes, so it can lower
          * the value.
          */
         public void applyBestScore(int bestscore){
            bestScore = bestscore;
        }
    
         /**
          * Sets firstScore directly, regardless of firstPlay.
          */
         public void applyFirstScore(int firstscore){
             firstScore = firstscore;
         }

    /**
     * Gson adapter for one pack object: builds a fresh PackModel from the JSON fields, parses the
     * hands array with a separate Gson that uses PackHand as the adapter for each hand, and
     * returns both in a GsonReturnType.
     */
    @Override
    public GsonReturnType deserialize(JsonElement json, Type typeOfT,
                                 JsonDeserializationContext context) {
        PackModel model = new PackModel();
        JsonObject packJSONObject = json.getAsJsonObject();

        GsonBuilder gsonBuilder = new GsonBuilder();
        List<PackHand> packHands = new ArrayList<>();
        gsonBuilder.registerTypeAdapter(PackHand.class, new PackHand());
        Gson gson = gsonBuilder.create();

        // Fields are read in order; a missing key makes get return null, the next call throws, and
        // the catch ends the block there, so the remaining fields keep constructor defaults and
        // parsing carries on to the hands.
        try {
            model.setName(packJSONObject.get("name").getAsString());
            model.setAuthor(packJSONObject.get("author").getAsString());
            model.setDescription(packJSONObject.get("description").getAsString());
            model.setBio(packJSONObject.get("bio").getAsString());
            model.setImageUrl(packJSONObject.get("image").getAsString());
            model.setLevel(packJSONObject.get("level").getAsInt());
            model.setPrice(packJSONObject.get("price").getAsFloat());
            model.setSku(packJSONObject.get("sku").getAsInt());
            model.setVersion(packJSONObject.get("version").getAsDouble());
            model.setBonus(packJSONObject.get("bonus").getAsInt());
            model.setNewPack(packJSONObject.get("new").getAsInt());

            // type is optional and arrives as an ordinal, e.g. 1 becomes PACK_FREE via toPackType;
            // without it the pack stays PACK_INAPP.
            if (packJSONObject.get("type") != null) {
                model.setPackType(toPackType(packJSONObject.get("type").getAsInt()));
            }

            // Free packs are recorded as already purchased.
            if (model.getPackType() == PackType.PACK_FREE) {
                model.setPurchased(1);
            }

            if (model.getPackType() == PackType.PACK_BUNDLE) {
                // Keeps the packs entry as raw JSON text, e.g. an array is kept as its bracketed
                // text, which also makes isBundle true.
                model.setBundlePackList(packJSONObject.get("packs").toString());
            }

            setBelongToBundle(0);
        } catch (Exception exception) {
            exception.getMessage();
            String error_msg = "Couldn't decipher json message = " + exception.getMessage() + " Stack trace = " + exception.toString();
        }

        // Bundles carry no hands of their own. For any other type the hands array is required, and
        // since this runs outside the try, a missing array throws out of deserialize.
        if (model.getPackType() != PackType.PACK_BUNDLE) {
            JsonArray jsonPackHands = packJSONObject.get("hands").getAsJsonArray();

            for (JsonElement pack_hand : jsonPackHands) {
                // Each element goes through the PackHand adapter registered above.
                PackHand hand = gson.fromJson(pack_hand, PackHand.class);
                packHands.add(hand);
            }
        }

        // Derived from the parsed hands, e.g. twelve hands give 12 and a bundle gives 0.
        model.setNumberOfHands(packHands.size());

        // Pairs the pack with its hands so the caller receives both from one parse.
        GsonReturnType returnType = new GsonReturnType();
        returnType.hands = packHands;
        returnType.pack = model;

        return returnType;
    }
}
