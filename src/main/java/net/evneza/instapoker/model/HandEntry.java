/*
 * Names the four modes a hand can run in: play, practice, power-train and preview.
 */
package net.evneza.instapoker.model;

public class HandEntry  {
	public enum HandMode {
		HAND_PLAY_MODE,
		HAND_PRACTICE_MODE,
		HAND_POWER_TRAIN_MODE,
		HAND_PREVIEW_MODE
	}
}
