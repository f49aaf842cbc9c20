package com.pelvonor.chat.modules.video;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;

/**
 * Plays a video (a local file or one on the file server) full screen over the current screen,
 * looping, with its cover shown until the first frame is ready. A tap closes it.
 */
public class VideoPlayer {

    private VideoPlayer() {
    }

    /**
     * coverView is the thumbnail that was tapped; its picture stands in for the cover while the
     * cover and the video load.
     */
    public static void playVideo(final Context context, ImageView coverView, String cover, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.r_video_player);
        final VideoView videoView = (VideoView) dialog.findViewById(R.id.vv_player);
        final ImageView ivCover = (ImageView) dialog.findViewById(R.id.iv_player_cover);
        final View loading = dialog.findViewById(R.id.pb_player);

        if (coverView != null && coverView.getDrawable() != null) {
            ivCover.setImageDrawable(coverView.getDrawable().getConstantState() != null
                    ? coverView.getDrawable().getConstantState().newDrawable() : coverView.getDrawable());
        }
        if (!TextUtils.isEmpty(cover)) {
            OtherUtils.displayImage(context, toUri(cover).toString(), ivCover);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setLooping(true);
                loading.setVisibility(View.GONE);
                ivCover.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                loading.setVisibility(View.GONE);
                ToastUtils.getInstance().showToast(context, "视频播放失败");
                return true;
            }
        });
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.fl_player_root).setOnClickListener(close);
        videoView.setOnClickListener(close);
        ivCover.setOnClickListener(close);
        dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(android.content.DialogInterface d) {
                videoView.stopPlayback();
            }
        });
        videoView.setVideoURI(toUri(url));
        dialog.show();
    }

    /**
     * A file on this device by its path, anything else through the file server's address.
     */
    private static Uri toUri(String path) {
        File file = new File(path);
        if (path.startsWith("/") && file.exists()) {
            return Uri.fromFile(file);
        }
        return Uri.parse(OtherUtils.getFileUrl(path));
    }
}
