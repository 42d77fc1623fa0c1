/*
 * Builds the request URLs for a web service (device registration, pack list, pack preview,
 * download and purchase, images), fetches them over HTTP and turns the JSON replies into pack
 * data. Every URL except image URLs ends with buildQueryString, which adds a timestamp and the
 * device id to the static queryString, so setDownloadArgs changes all later requests. getPack and
 * buyPack parse with a Gson adapter, then fill in what the JSON lacks: web name, a fresh random
 * id, each hand's position, image and maximum score, the first hand's state and the hand count.
 * Device registration runs on an AsyncTask worker and marks the device registered back on the UI
 * thread.
 */
package net.evneza.instapoker.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import net.evneza.instapoker.DataSources.PackListDataSource;
import net.evneza.instapoker.InstaPokerActivity;
import net.evneza.instapoker.InstaPokerApplication;
import net.evneza.instapoker.R;
import net.evneza.instapoker.model.Action;
import net.evneza.instapoker.model.GsonReturnType;
import net.evneza.instapoker.model.PackHand;
import net.evneza.instapoker.model.PackModel;

public class ApiController 
{
	/**
	 * Shared base of every request query; buildQueryString appends to it and setDownloadArgs
	 * replaces it for all requests built afterwards.
	 */
	public static String queryString = "?ver=1.0&key=YOUR_API_KEY";
	
	/**
	 * Filled by plain Gson in getListOfPacks; the hyphenated JSON keys are mapped onto camel-case
	 * fields through SerializedName.
	 */
	public static class PackListResponse
	{
		@SerializedName("lowest-version")
		public String lowestVersion;
		@SerializedName("pack-list")
		public ArrayList<String> packList;
		@SerializedName("all-pack-list")
		public ArrayList<String> allPackList;
		@SerializedName("packs")
		public ArrayList<PackName> packs;
	}
	
	public static class PackName
	{
		@SerializedName("name")
		public String name;
		/**
		 * Starts empty and gets a real value from fromCursor or setPackId.
		 */
		public String packId = "";
		
		@SerializedName("version")
		public Double version;
		@SerializedName("type")
		public String type;
		
		/**
		 * Resolved once when PackName is first loaded, from the static
		 * InstaPokerActivity.instance, so that activity must exist before this class is touched or
		 * class initialisation fails.
		 */
		public static String[] columns =
			{
				InstaPokerActivity.instance.getString(R.string.database_pack_column_id),
				InstaPokerActivity.instance.getString(R.string.database_pack_column_web_name),
				InstaPokerActivity.instance.getString(R.string.database_pack_column_version),
				InstaPokerActivity.instance.getString(R.string.database_pack_column_pack_type)
			};
		
		/**
		 * The cursor must already sit on a row holding all four pack columns; each value is looked
		 * up by column name, not position, and the version is read as a double.
		 */
		public void fromCursor(Cursor cursor) 
		{
			name = cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_web_name)));
			packId = cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_id)));
			version = cursor.getDouble(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_version)));
			type = cursor.getString(cursor.getColumnIndex(InstaPokerActivity.instance.getString(R.string.database_pack_column_pack_type)));
		}
	
		/**
		 * Uppercases on the way in; a null name throws here.
		 */
		public void setName(String name) 
		{
			this.name = name.toUpperCase();
		}

		public void setPackId(String packId) 
		{
			this.packId = packId;
		}

		public void setVersion(Double version) 
		{
			this.version = version;
		}

		public void setType(String type) 
		{
			this.type = type;
		}
		
		/**
		 * Uppercases again on the way out because fromCursor and Gson write the field directly,
		 * bypassing setName.
		 */
		public String getName() {
			return this.name.toUpperCase();
		}

		public String getPackId() {
			return packId;
		}

		public Double getVersion() {
			return version;
		}

		public String getType() {
			return type;
		}
		
	}
	
	/**
	 * Holds no state; every useful member is static.
	 */
	public ApiController(Context context)
	{
		
	}
	
	public static String getRegisterUrl(Context context)
	{
		String query = buildQueryString();
		return new String(InstaPokerApplication.REGISTER_BASE_URL + query);
	}
	
	/**
	 * With queryString "?ver=1.0&key=K", a clock of 1000 ms since the epoch and device id "D",
	 * this returns "?ver=1.0&key=K&ts=1000&apn=D"; the apn part is left off when getApid returns
	 * null.
	 */
	public static String buildQueryString()
	{
		Date date = new Date();
		String query = queryString + "&ts=" + Long.valueOf(date.getTime()).toString();
		String deviceId = InstaPokerApplication.getApid();
		if(deviceId != null)
			query += "&apn=" + deviceId;
		return query;
	}
	
	public static String buildImageUrl(String image_name)
	{
		return InstaPokerApplication.IMAGES_BASE_URL + image_name;
	}
	
	/**
	 * doInBackground does the blocking GET on a worker thread; onPostExecute runs on the UI thread
	 * and ignores the returned string.
	 */
	public static class RegisterDeviceTask extends AsyncTask<Void, Integer, String> 
	{
		@Override
	    public String doInBackground(Void... params) 
	    {
	    	return registerDeviceWithServer(InstaPokerActivity.instance);
	    }

	    @Override
	    public void onPreExecute() 
	    {
	    	super.onPreExecute();
	    }

	    @Override
	    public void onPostExecute(String result) 
	    {
	    	InstaPokerActivity.setDeviceAsRegistered();
	    }
	}

	/**
	 * A new task is made on each call because an AsyncTask instance can be executed only once;
	 * execute must be called from the UI thread.
	 */
	public static void registerDeviceAsync()
	{
		RegisterDeviceTask task = new RegisterDeviceTask();
		task.execute();
	}
	
	/**
	 * Blocks until the GET finishes, so it must not run on the UI thread.
	 */
	public static String registerDeviceWithServer(Context context)
	{
		String url = ApiController.getRegisterUrl(context); 
		return web.http.client.util.HttpRequests.get(url);
	}
	
	public static void setDownloadArgs(String newQueryString) {
		queryString = newQueryString;
	}
	
	/**
	 * Every type other than PREVIEW, FULL_PACK included, maps to "download". For pack "aces",
	 * PREVIEW and a null extra the result is FULL_PACK_BASE_URL + "/aces/preview" + query.
	 */
	public static String getPackUrl(String packName, PackListDataSource.FetchType type, String extra)
	{
		String strType;
		if(type == PackListDataSource.FetchType.PREVIEW)
			strType = "preview";
		else 
			strType = "download";
		
		String query = buildQueryString();
		String restOfUrl = extra;
		if(extra == null)
			restOfUrl = "";
		return new String(InstaPokerApplication.FULL_PACK_BASE_URL + "/" + packName + "/" + strType + query + restOfUrl);
	}
	
	public static GsonReturnType getPack(Context context, String packName, PackListDataSource.FetchType type)
	{
		return getPack(context, packName, type, null);
	}
	
	/**
	 * Returns null when the GET yields null, when the body contains "Forbidden" or when parsing
	 * throws; otherwise returns the parsed result after filling in pack and hand fields.
	 */
	public static GsonReturnType getPack(Context context, String packName, PackListDataSource.FetchType type, String extra)
	{
		GsonReturnType result;
		PackModel pack;
		List<PackHand> hands;
		Gson gson = null;
		
		String jsonResponse;
		
		
		GsonBuilder gsonb = new GsonBuilder();
 
        result = new GsonReturnType();
        hands = new ArrayList<PackHand>();
 
        /*Create handlers for each of the child classes*/
        Object packHandler = new PackModel();
 
        /* Associate the handlers to the super class*/
        gsonb.registerTypeAdapter(GsonReturnType.class, packHandler);
        gson = gsonb.create();
		
		String url = getPackUrl(packName, type, extra);
		jsonResponse = web.http.client.util.HttpRequests.get(url);
		
		if(jsonResponse != null)
		{
			
			// Any body containing the word, wherever it appears, is treated as a refusal.
			if(!jsonResponse.contains("Forbidden"))
			{
				try
				{
					result  = gson.fromJson(jsonResponse, GsonReturnType.class);
					pack = result.pack;
					// set all necessary properties which cant be done in json
					hands = result.hands;
				}
				catch(Exception e)
				{
					String message = "Could not get pack responce = " + jsonResponse + " e = " + e.toString();
					return null;
				}
				
				// Only a full-pack fetch marks the pack as purchased; previews stay unpurchased.
				if(type == PackListDataSource.FetchType.FULL_PACK)
					pack.setPurchased(1);
				pack.setWebName(packName);
				// Each fetch makes a new id, so fetching one pack twice gives two unrelated ids;
				// every hand below is tied to this id.
				pack.setId(UUID.randomUUID().toString());
				int handIndex = 0;
				for (PackHand hand : hands)
				{
					hand.setPackID(pack.getId());
					hand.setPositionInPack(handIndex);
					hand.setImage(pack.getImage_name());
					// A hand's maximum score is 3 per choice action; a hand with 4 actions of
					// which 2 are ACTION_CHOICE gets 6.
					Integer score  = 0;
					for(Action a : hand.getActionSet().actions())
					{
						if(a.type().equals(Action.ActionType.ACTION_CHOICE))
							score +=3;
					}
					hand.setMaxScore(score);
					handIndex++;
				}
				// Only the first hand is set to not played; the rest keep whatever state the parse
				// gave them.
				if (hands.size() > 0)
					hands.get(0).setState(PackHand.HandState.HAND_NOT_PLAYED);
				
				pack.setNumberOfHands(hands.size());
			}
			else
				result = null;
		}
		else
			result = null;
		
		return result;
		
	}
	
	public static String getBuyPackUrl(String packName, String extra)
	{
		String query = buildQueryString();
		// extra is appended as given, after the query; "aces" and "&x=1" give FULL_PACK_BASE_URL +
		// "/aces/buy" + query + "&x=1".
		return new String(InstaPokerApplication.FULL_PACK_BASE_URL + "/" + packName + "/" + "buy" + query + extra);
	}
	
	/**
	 * POSTs body to the buy URL and post-processes the reply like getPack, except that parse
	 * exceptions are not caught, a null pack returns null and setPurchased is never called.
	 */
	public static GsonReturnType buyPack(Context context, String packName, String extra, String body)
	{
		GsonReturnType result;
		PackModel pack;
		List<PackHand> hands;
		
		PackListDataSource.FetchType type = PackListDataSource.FetchType.FULL_PACK;
		Gson gson = null;
		
		String jsonResponse;
		
		GsonBuilder gsonb = new GsonBuilder();
 
        result = new GsonReturnType();
        hands = new ArrayList<PackHand>();
 
        /*Create handlers for each of the child classes*/
        Object packHandler = new PackModel();
 
        /* Associate the handlers to the super class*/
        gsonb.registerTypeAdapter(GsonReturnType.class, packHandler);
        gson = gsonb.create();
		
		String url = ApiController.getBuyPackUrl(packName, extra);
		jsonResponse = web.http.client.util.HttpRequests.post(url, body);
		if(jsonResponse == null || jsonResponse.contains("Forbidden"))
			return null;
		else
		{
			result  = gson.fromJson(jsonResponse, GsonReturnType.class);
			pack = result.pack;
			// set all necessary properties which cant be done in json
			hands = result.hands;
			
			if (pack == null)
				return null;
			pack.setWebName(packName);
			pack.setId(UUID.randomUUID().toString());
			int handIndex = 0;
			for (PackHand hand : hands)
			{
				hand.setPackID(pack.getId());
				hand.setPositionInPack(handIndex);
				Integer score  = 0;
				for(Action a : hand.getActionSet().actions())
				{
					if(a.type().equals(Action.ActionType.ACTION_CHOICE))
						score +=3;
				}
				hand.setImage(pack.getImage_name());
				hand.setMaxScore(score);
				handIndex++;
			}
			if (hands.size() > 0)
				hands.get(0).setState(PackHand.HandState.HAND_NOT_PLAYED);
			
			pack.setNumberOfHands(hands.size());
		}
		
		return result;
		
	}


	public static String getPackListUrl()
	{
		new String();
		String query = buildQueryString();
		return new String(InstaPokerApplication.PACK_LIST_URL + query);
	}

	/**
	 * Returns null only when the GET yields null; if parsing or the request throws, the empty
	 * PackListResponse made at the start is returned with all fields null.
	 */
	public static PackListResponse getListOfPacks()
	{
		PackListResponse response = new PackListResponse();
		String url = ApiController.getPackListUrl();
		
		try
		{
		
			String jsonResponse;
	
			jsonResponse = web.http.client.util.HttpRequests.get(url);
			
			if (jsonResponse == null)
				return null;
			
			try
			{
				Gson gson = new Gson();
				response = gson.fromJson(jsonResponse, PackListResponse.class);
			}
			catch(Exception e)
			{
				String message = "Could not parse Json Stack Trace = " + e.toString();
			}
			
		}
		catch(Exception e)
		{
			String message = "getListOfPacks exception " + e.toString();
			e.printStackTrace();
		}

		return response;
	}
	
	
	
}
