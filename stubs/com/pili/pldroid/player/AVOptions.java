// Stand-in for the video player's (com.pili.pldroid.player) AVOptions, which is not served here:
// the player's named integer options, kept as given.
package com.pili.pldroid.player;

import java.util.HashMap;
import java.util.Map;

public class AVOptions {

    private final Map<String, Integer> integers = new HashMap<>();

    public void setInteger(String key, int value) {
        integers.put(key, value);
    }
}
