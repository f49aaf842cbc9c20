// Stand-in for the video player's (com.pili.pldroid.player) PLOnPreparedListener, which is not served here:
// PLVideoTextureView of stubs/ reports a source that is ready to play through it.
package com.pili.pldroid.player;

public interface PLOnPreparedListener {

    void onPrepared(int preparedTime);
}
