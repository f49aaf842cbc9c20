package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.LruCache;

import com.pelvonor.common.log.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The emoji set: its keys (text such as "[微笑]" that stands for an emoji in messages) and their
 * images, read from the app's assets. assets/emoji/emoji.txt lists the set in display order, one
 * emoji a line: the key, a space, and the image file in assets/emoji/; lines starting with # are
 * comments. The set is read on the first call that brings a Context.
 */
public class EmojiManager {

    private static final String TAG = "EmojiManager";
    private static final String EMOJI_DIR = "emoji/";
    private static final String INDEX_FILE = EMOJI_DIR + "emoji.txt";

    /** A key: a bracket pair around up to eight characters that are not brackets. */
    private static final Pattern PATTERN = Pattern.compile("\\[[^\\[\\]]{1,8}\\]");

    private static final List<String> keys = new ArrayList<>();
    private static final Map<String, String> files = new HashMap<>();
    private static final LruCache<String, Bitmap> bitmapCache = new LruCache<>(64);
    private static boolean loaded;

    private static synchronized void load(Context context) {
        if (loaded || context == null) {
            return;
        }
        AssetManager assets = context.getApplicationContext() != null
                ? context.getApplicationContext().getAssets() : context.getAssets();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(assets.open(INDEX_FILE), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                int space = line.lastIndexOf(' ');
                if (space <= 0) {
                    continue;
                }
                String key = line.substring(0, space).trim();
                String file = line.substring(space + 1).trim();
                if (!files.containsKey(key)) {
                    keys.add(key);
                }
                files.put(key, file);
            }
            loaded = true;
        } catch (IOException e) {
            Log.e(TAG, "cannot read " + INDEX_FILE + ": " + e);
        }
    }

    /**
     * Pattern of an emoji key; a match still has to be a key of the set (getDrawable tells).
     */
    public static Pattern getPattern() {
        return PATTERN;
    }

    /**
     * Number of emoji in the picker; 0 until a call with a Context has read the set.
     */
    public static int getDisplayCount() {
        return keys.size();
    }

    public static String getDisplayText(int index) {
        return index >= 0 && index < keys.size() ? keys.get(index) : null;
    }

    public static Drawable getDisplayDrawable(Context context, int index) {
        load(context);
        String key = getDisplayText(index);
        return key == null ? null : getDrawable(context, key);
    }

    /**
     * The image of an emoji key, or null when the text is not a key of the set.
     */
    public static Drawable getDrawable(Context context, String key) {
        load(context);
        String file = files.get(key);
        if (file == null) {
            return null;
        }
        Bitmap bitmap = bitmapCache.get(file);
        if (bitmap == null) {
            try (InputStream in = context.getAssets().open(EMOJI_DIR + file)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                Log.e(TAG, "cannot read emoji " + file + ": " + e);
            }
            if (bitmap == null) {
                return null;
            }
            bitmapCache.put(file, bitmap);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
