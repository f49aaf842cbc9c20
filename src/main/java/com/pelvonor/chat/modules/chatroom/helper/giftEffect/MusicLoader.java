/*
 * Gets a sound into a MySoundPool by one of three routes. A local path is loaded directly. A
 * remote URL is loaded from MusicCache when a fresh copy exists. Otherwise the URL is downloaded
 * on a five-thread pool into the web cache directory under its MD5 name. After a successful
 * download the pool loads that file 200 ms later through mHandler, still keyed by the original
 * URL.
 */
package com.pelvonor.chat.modules.chatroom.helper.giftEffect;

import android.content.Context;
import android.os.Handler;

import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.utils.OtherUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;

public class MusicLoader {
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this loader, and
     * that is where delayed loads run.
     */
    private Handler mHandler = new Handler();

	private ExecutorService executorService;
	public MusicLoader(){
		executorService=Executors.newFixedThreadPool(5);
	}

	public void LoadSound(String MusicUrl, MySoundPool soundPool, boolean isLocal) {
         if (isLocal){
				// For a local sound, the path itself is the lookup key.
				soundPool.load(MusicUrl, 1, MusicUrl);
         }else {
			 String path=MusicCache.getSound(MusicUrl);
			 if(path!=null){
				 // The cached file's path is loaded, but the key stays the URL, so callers
				 // checking mCachedMusicId by URL find the sound.
				 soundPool.load(path, 1, MusicUrl);
			 }
			 else
			 {
				 queueSound(MusicUrl, soundPool);
			 }
		 }
	}

	public void LoadSound(Context context, String src, MySoundPool soundPool, int music_id) {
		// Loads the resource music_id. src serves only as its key in mCachedMusicId.
		soundPool.load(context, src, music_id, 1);
	}

	private void queueSound(String url, MySoundPool soundPool) {
		SoundToLoad p=new SoundToLoad(url, soundPool);
		executorService.submit(new SoundLoader(p));
	}

	private class SoundToLoad {
		public String url;
		public MySoundPool soundPool;

		public SoundToLoad(String u, MySoundPool sp) {
			url = u;
			soundPool = sp;
		}
	}

	class SoundLoader implements Runnable {
		SoundToLoad soundToload;
		SoundLoader(SoundToLoad soundToload){
			this.soundToload=soundToload;
		}
		@Override
		public void run() {

			try{

				// onError is empty, so a failed download leaves nothing loaded for this URL. A
				// later start of the same URL queues it again.
				OkHttpUtils
						.get()
						.url(this.soundToload.url)
						.build()
						.execute(new FileCallBack(AppHelper.getLBWebCachePathDir(), OtherUtils.md5_code(this.soundToload.url)) {
							@Override
							public void onError(Call call, Exception e, int id) {
							}
							@Override
							public void onResponse(File response, int id) {
								// The pool load is posted to mHandler with a 200 ms delay instead
								// of running inside the download callback.
								mHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										if (soundToload != null && soundToload.soundPool != null)
											soundToload.soundPool.load(AppHelper.getLBWebCachePathDir() + File.separator + OtherUtils.md5_code(soundToload.url), 1, soundToload.url);
									}
								}, 200);
							}
						});

		}catch(Exception ex){
			ex.printStackTrace();
		}
		}
	}

}
