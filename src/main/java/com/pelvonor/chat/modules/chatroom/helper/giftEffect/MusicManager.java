/*
 * A process-wide singleton that plays effect sounds through one lazily built MySoundPool, limited
 * to musci_len streams. A start call plays at once when its key already has a sample id in
 * mCachedMusicId. Otherwise it records the wanted loop count in musicLoop and asks MusicLoader to
 * load the sound. The pool's load-complete listener then maps the finished sample id back to its
 * key and starts it with that count. Only endless (-1) plays are recorded in musicStreamIdArr,
 * which is what pause, resume and mute act on.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicManager {
    private static MusicManager instance;
	private MySoundPool soundPool;
	/**
	 * Used as the pool's stream limit.
	 */
	private int musci_len = 13;
	private boolean is_close = false;
	/**
	 * Maps sample id to stream id. It is filled only for endless plays.
	 */
	private HashMap<Integer, Integer> musicStreamIdArr = new HashMap<>();
	/**
	 * Maps key to the loop count the load-complete listener will use. No entry is ever removed.
	 */
	private HashMap<String, Integer> musicLoop = new HashMap<>();

	private MusicLoader musicLoader = null;

    private MusicManager() {
		musicLoader = new MusicLoader();
    }

    public static MusicManager getInstance() {
        if (instance == null) {
            synchronized (MusicManager.class) {
                if (instance == null) {
                    //instance初始化
                    instance = new MusicManager();
                }
            }
        }
        return instance;
    }

	private MySoundPool getSoundPool() {
		if (soundPool != null) {
			return soundPool;
		} else {
			soundPool = new MySoundPool(musci_len, AudioManager.STREAM_MUSIC, 0);
			soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
				@Override
				public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
					// Reverse lookup by linear scan. For example, if mCachedMusicId holds "a"
					// mapped to 3 and sample 3 completes, url becomes "a". If no entry matches,
					// url stays empty and the sound plays with loop 0.
					String url = "";
					Iterator<Map.Entry<String, Integer>> iter = MusicManager.this.soundPool.mCachedMusicId.entrySet().iterator();
					while (iter.hasNext()) {
						Map.Entry<String, Integer> entry = iter.next();
						Integer val = entry.getValue();
						if (val == sampleId) {
							url = entry.getKey();
							break;
						}
					}
					if (musicLoop.containsKey(url)) {
						start(sampleId, musicLoop.get(url));
					} else {
						start(sampleId, 0);
					}
				}
			});
			return soundPool;
		}
	}

	public void StartMusic(String MusicKey, int time) {
		// A key already in the pool plays directly, and its new count is not stored in musicLoop.
		if (getSoundPool().mCachedMusicId.containsKey(MusicKey)) {
			start(getSoundPool().mCachedMusicId.get(MusicKey), time);
		} else {
			musicLoop.put(MusicKey, time);
			musicLoader.LoadSound(MusicKey, getSoundPool(), false);
		}
	}

	public void startLocalMusic(String src, int time) {
		if (getSoundPool().mCachedMusicId.containsKey(src)) {
			start(getSoundPool().mCachedMusicId.get(src), time);
		} else {
			musicLoop.put(src, time);
			musicLoader.LoadSound(src, getSoundPool(), true);
		}
	}

	public void startLocalMusic(Context context, String src, int music_id, int time) {

		if (getSoundPool().mCachedMusicId.containsKey(src)) {
			start(getSoundPool().mCachedMusicId.get(src), time);
		} else {
			musicLoop.put(src, time);
			musicLoader.LoadSound(context, src, getSoundPool(), music_id);
		}
	}

	private void start(int music_id, int time) {
		// A recorded endless stream is resumed instead of played again, so repeated starts never
		// stack copies of a looping sound. time is ignored in that case.
		if (musicStreamIdArr.get(music_id) != null && musicStreamIdArr.get(music_id) > 0) {
			getSoundPool().resume((int) musicStreamIdArr.get(music_id));
		} else {
			// Priority is 100 - music_id, so samples loaded earlier (smaller ids) win when the
			// stream limit is reached. For example, sample 1 gets 99 and sample 5 gets 95.
			if (time == -1) {
				//-1为无限循环
				musicStreamIdArr.put(music_id, getSoundPool().play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - music_id, -1, 1));
			} else {
				// Finite plays are not recorded, so stop and closeMusic cannot reach them. Loop n
				// plays n+1 times, so time 2 plays the sound three times.
				getSoundPool().play(music_id, musicIsClose() ? 0 : 1, musicIsClose() ? 0 : 1, 100 - music_id, time, 1);
			}
		}
	}

	public void StopMusic(String key) {
		if (getSoundPool().mCachedMusicId.containsKey(key)) {
			// This only pauses the stream. The stream stays in musicStreamIdArr, so a later start
			// resumes it.
			stop(getSoundPool().mCachedMusicId.get(key));
		}
	}

	public void stop(int music_id) {
		if (musicStreamIdArr.get(music_id) != null && musicStreamIdArr.get(music_id) > 0) {
			getSoundPool().pause((int) musicStreamIdArr.get(music_id));
		}
	}

	public void stopAll() {
		if (soundPool != null) {
			soundPool.release();
		}
		soundPool = null;
		// Stream ids belong to the released pool, so they are dropped. musicLoop is kept and used
		// again by the next loads.
		musicStreamIdArr.clear();
	}


	public void closeMusic() {
		// Toggles the flag. New plays read it to choose volume 0 or 1.
		is_close = !musicIsClose();

		if (musicStreamIdArr != null && musicStreamIdArr.size() > 0) {
			// Only recorded endless streams change volume.
			for (Integer streamId : musicStreamIdArr.values()) {
				if (streamId != null) {
					if (is_close) {
						getSoundPool().setVolume(streamId, 0, 0);
					} else {
						getSoundPool().setVolume(streamId, 1, 1);
					}
				}
			}
		}
	}

	public boolean musicIsClose() {
		return is_close;
	}
}
