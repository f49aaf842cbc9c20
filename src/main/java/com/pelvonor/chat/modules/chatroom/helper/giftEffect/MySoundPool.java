/*
 * A SoundPool that also records, for each load made through its two added overloads, the returned
 * sample id under a key chosen by the caller. Callers use this map to find a loaded sound by URL
 * or path.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;

public class MySoundPool extends SoundPool{
    /**
     * A later load under the same key overwrites the id. Nothing in this class removes entries.
     */
    public HashMap<String, Integer> mCachedMusicId = new HashMap<String, Integer>();

    public MySoundPool(int maxStreams, int streamType, int srcQuality) {
        super(maxStreams, streamType, srcQuality);
    }
    public int load(String file_path, int priority,String url) {
        int music_id = super.load(file_path, priority);
        mCachedMusicId.put(url, music_id);
        return music_id;
    }
	public int load(Context context, String url,int resId, int priority) {
		// The key is url, not resId, so the same resource loaded under two keys is loaded twice.
		int music_id = super.load(context, resId,priority);
		mCachedMusicId.put(url, music_id);
		return music_id;
	}
}
