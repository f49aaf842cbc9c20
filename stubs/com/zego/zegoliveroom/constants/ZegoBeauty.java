// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) beauty features, which are not
// served here: the flags ZegoLiveRoom.enableBeautifying takes, combined with "|".
package com.zego.zegoliveroom.constants;

public final class ZegoBeauty {

    /** Skin smoothing. */
    public static final int POLISH = 1;
    /** Whitening. */
    public static final int WHITEN = 2;

    private ZegoBeauty() {
    }
}
