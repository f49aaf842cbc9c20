package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.SeekBar;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;
import com.zego.zegoliveroom.constants.ZegoBeauty;

/**
 * The beauty panel used when the app's own beauty capture is not available: smoothing and
 * whitening levels (0-100) for the camera of rooms, calls and dates. The levels are kept on the
 * device across panels and sessions, and go to the streaming SDK's own beauty when changed and
 * when a room, call or date starts publishing (applyLevels).
 */
public class BeautyDialogFragment3 extends DialogFragment {

    private static final String PREFS = "beauty_simple";
    private static final String KEY_SMOOTH = "smooth";
    private static final String KEY_WHITEN = "whiten";
    private static final int DEFAULT_LEVEL = 50;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = ConnectDialogFragment.bottomDialog(getActivity(), R.layout.r_dialog_beauty_simple);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
        }
        final SharedPreferences prefs = getActivity().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        bind((SeekBar) dialog.findViewById(R.id.sb_beauty_smooth), prefs, KEY_SMOOTH);
        bind((SeekBar) dialog.findViewById(R.id.sb_beauty_whiten), prefs, KEY_WHITEN);
        return dialog;
    }

    /**
     * Applies the kept levels to the shared ZegoLiveRoom: smoothing as its polish step (1-16),
     * whitening as its whiten factor (0-1), each feature on while its level is above 0. With the
     * app's own beauty capture on, that does the beauty and nothing is applied here.
     */
    public static void applyLevels(Context context) {
        if (MyApplication.wtEnabled) {
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        int smooth = prefs.getInt(KEY_SMOOTH, DEFAULT_LEVEL);
        int whiten = prefs.getInt(KEY_WHITEN, DEFAULT_LEVEL);
        ZegoLiveRoom zegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
        zegoLiveRoom.enableBeautifying((smooth > 0 ? ZegoBeauty.POLISH : 0) | (whiten > 0 ? ZegoBeauty.WHITEN : 0));
        zegoLiveRoom.setPolishStep(1 + smooth * 15 / 100f);
        zegoLiveRoom.setWhitenFactor(whiten / 100f);
    }

    private void bind(SeekBar seekBar, final SharedPreferences prefs, final String key) {
        seekBar.setMax(100);
        seekBar.setProgress(prefs.getInt(key, DEFAULT_LEVEL));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    prefs.edit().putInt(key, progress).apply();
                    applyLevels(seekBar.getContext());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }
}
