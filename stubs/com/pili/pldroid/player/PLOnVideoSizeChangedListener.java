// Stand-in for the video player's (com.pili.pldroid.player) PLOnVideoSizeChangedListener, which is not served here:
// PLVideoTextureView of stubs/ decodes no video, so it never reports a size.
package com.pili.pldroid.player;

public interface PLOnVideoSizeChangedListener {

    void onVideoSizeChanged(int width, int height);
}
