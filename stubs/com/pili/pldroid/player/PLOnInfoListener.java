// Stand-in for the video player's (com.pili.pldroid.player) PLOnInfoListener, which is not served here:
// PLVideoTextureView of stubs/ reports a player event (what 3: video rendering started) through it.
package com.pili.pldroid.player;

public interface PLOnInfoListener {

    void onInfo(int what, int extra);
}
