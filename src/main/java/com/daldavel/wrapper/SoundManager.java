package com.daldavel.wrapper;

import android.app.Activity;
import android.media.MediaPlayer;

import java.util.Vector;

/**
 * Plays the game's music and effects. Ids index the sounds it holds; nothing in this build loads
 * one, so every query answers that nothing plays.
 */
public class SoundManager {
	private static SoundManager soundManager = new SoundManager();

	private Activity activity;
	private final Vector<MediaPlayer> sounds = new Vector<MediaPlayer>();
	private int currentBGM = -1;
	private int currentEffect = -1;

	public static SoundManager getInstance() {
		return soundManager;
	}

	public void setActivity(Activity _activity) {
		activity = _activity;
	}

	// stops every effect, and the music too when withBGM is set
	public void StopAll(boolean withBGM) {
		for (int i = 0; i < sounds.size(); i++) {
			if (withBGM || i != currentBGM)
				sounds.get(i).stop();
		}
		currentEffect = -1;
		if (withBGM)
			currentBGM = -1;
	}

	// stops the music when isBGM is set, otherwise the current effect
	public void StopCurrent(boolean isBGM) {
		int id = GetCurrentPlaying(isBGM);
		if (id != -1)
			sounds.get(id).stop();
		if (isBGM)
			currentBGM = -1;
		else
			currentEffect = -1;
	}

	// the id of the music when isBGM is set, otherwise of the current effect; -1 for none
	public int GetCurrentPlaying(boolean isBGM) {
		return isBGM ? currentBGM : currentEffect;
	}

	// 0 while the sound plays, 1 when it does not, -1 for no such sound
	public int GetCurrentState(int id) {
		if (id < 0 || id >= sounds.size())
			return -1;
		return sounds.get(id).isPlaying() ? 0 : 1;
	}

	public void SoundPause(int id) {
		sounds.get(id).pause();
	}

	public void SoundResume(int id) {
		sounds.get(id).start();
	}
}
