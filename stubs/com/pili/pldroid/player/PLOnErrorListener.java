// Stand-in for the video player's (com.pili.pldroid.player) PLOnErrorListener, which is not served here:
// PLVideoTextureView of stubs/ reports an error of the player through it.
package com.pili.pldroid.player;

public interface PLOnErrorListener {

    boolean onError(int errorCode);
}
