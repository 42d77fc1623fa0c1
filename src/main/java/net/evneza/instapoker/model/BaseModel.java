/*
 * Base for JSON-backed models: initWithUrl stores a file name, and loadFromGson reads that file
 * from app-private storage and passes the text to deserialize, which subclasses override.
 */
package net.evneza.instapoker.model;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import net.evneza.instapoker.InstaPokerActivity;

public abstract class BaseModel {
	public String url;
	public void initWithUrl(String url) {
		StringBuilder sb = new StringBuilder();
		sb.append("Url: ");
		sb.append(url);
		this.url = url;		
	}
	public void loadFromGson() {
		Gson lGson = new Gson();
		try {
			String jsonString = getStringFromFile(url);
			deserialize(lGson, jsonString);
		} catch (FileNotFoundException e) {
			String error = "BaseModel: Loading failed... File not found. " + url;
		}
	}
	public void deserialize(Gson gson, String jsonString) {
	}
	public String serialize(Gson gson) {
		return "";
	}

	/**
	 * Reads the file in 1024-byte chunks; a read error ends the loop, appends a newline and
	 * returns the text read so far.
	 */
	public String getStringFromFile(String url) throws FileNotFoundException {
		FileInputStream fis = InstaPokerActivity.instance.openFileInput(url);
		StringBuilder sb = new StringBuilder();
		byte[] buf = new byte[1024];
		int len;
		try (fis) {
			while ((len = fis.read(buf)) != -1) {
				sb.append(new String(buf, 0, len));
			}
		} catch (IOException e) {
			sb.append("\n");
		}
		return sb.toString();
	}
}
