package com.pelvonor.chat.modules.room.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvonor.chat.utils.OtherUtils;
import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * One video window of a room, call or date: the TextureView the SDK draws a stream into, and a
 * close icon for the small windows. It remembers which stream it shows and whether that is the
 * local preview (publish view) or a remote stream (play view); a view that shows nothing is free.
 */
public class ViewLive extends FrameLayout {

    /**
     * Told when the close icon of the window is tapped.
     */
    public interface CloseVideoListener {
        void onCloseVideo();
    }

    private TextureView textureView;
    private ImageView ivCloseVideo;

    private ZegoLiveRoom zegoLiveRoom;
    private CloseVideoListener closeVideoListener;

    private String streamID;
    private boolean publishView;
    private boolean playView;

    private boolean bigView = true;
    /**
     * The size and place this view has as the small window, taken from its layout the first time
     * it is made small.
     */
    private ViewGroup.LayoutParams smallParams;

    public ViewLive(Context context) {
        super(context);
        init(context);
    }

    public ViewLive(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLive(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        textureView = new TextureView(context);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ivCloseVideo = new ImageView(context);
        ivCloseVideo.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        int size = OtherUtils.dpToPx(24);
        LayoutParams lp = new LayoutParams(size, size, Gravity.TOP | Gravity.END);
        addView(ivCloseVideo, lp);
        ivCloseVideo.setVisibility(GONE);
        ivCloseVideo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (closeVideoListener != null) {
                    closeVideoListener.onCloseVideo();
                }
            }
        });
    }

    public void setZegoLiveRoom(ZegoLiveRoom zegoLiveRoom) {
        this.zegoLiveRoom = zegoLiveRoom;
    }

    public TextureView getTextureView() {
        return textureView;
    }

    public void setOnCloseVideoListener(CloseVideoListener listener) {
        closeVideoListener = listener;
    }

    public void showCloseVideoIcon() {
        ivCloseVideo.setVisibility(VISIBLE);
    }

    public void hideCloseVideoIcon() {
        ivCloseVideo.setVisibility(GONE);
    }

    public String getStreamID() {
        return streamID;
    }

    public void setStreamID(String streamID) {
        this.streamID = streamID;
    }

    public boolean isPublishView() {
        return publishView;
    }

    public void setPublishView(boolean publishView) {
        this.publishView = publishView;
        if (publishView) {
            playView = false;
        }
    }

    public boolean isPlayView() {
        return playView;
    }

    public void setPlayView(boolean playView) {
        this.playView = playView;
        if (playView) {
            publishView = false;
        }
    }

    /**
     * True when the view shows no stream and can be given one.
     */
    public boolean isFree() {
        return TextUtils.isEmpty(streamID) && !publishView && !playView;
    }

    /**
     * Lets go of the stream: a played stream is no longer drawn here, and the view is hidden until
     * it is given a stream again.
     */
    public void setFree() {
        if (playView && zegoLiveRoom != null && !TextUtils.isEmpty(streamID)) {
            zegoLiveRoom.updatePlayView(streamID, null);
        }
        streamID = null;
        publishView = false;
        playView = false;
        setVisibility(INVISIBLE);
    }

    public boolean isBigView() {
        return bigView;
    }

    /**
     * Makes this the big window (filling its parent) or the small one (its own small size from
     * the layout, or a quarter of the screen wide at the top right) in front of the other.
     */
    public void setBigView(boolean big) {
        ViewGroup.LayoutParams current = getLayoutParams();
        if (!big && current != null && smallParams == null
                && current.width != ViewGroup.LayoutParams.MATCH_PARENT
                && current.height != ViewGroup.LayoutParams.MATCH_PARENT) {
            smallParams = current;
        }
        bigView = big;
        if (big) {
            setLayoutParams(newParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
        } else {
            if (smallParams == null) {
                int width = OtherUtils.getScreenWidth(getContext()) / 4;
                int margin = OtherUtils.dpToPx(10);
                smallParams = newParams(width, width * 16 / 9, margin, OtherUtils.getStatusBarHeight(getContext()) + margin);
            }
            setLayoutParams(smallParams);
            bringToFront();
        }
    }

    /**
     * Layout params of the parent's kind, placed at the top right with the given margins.
     */
    private ViewGroup.LayoutParams newParams(int width, int height, int margin, int top) {
        ViewGroup.MarginLayoutParams lp;
        if (getParent() instanceof RelativeLayout) {
            RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width, height);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp = rlp;
        } else if (getParent() instanceof LinearLayout) {
            lp = new LinearLayout.LayoutParams(width, height);
        } else if (getParent() instanceof FrameLayout) {
            lp = new FrameLayout.LayoutParams(width, height, Gravity.TOP | Gravity.END);
        } else {
            lp = new ViewGroup.MarginLayoutParams(width, height);
        }
        lp.setMargins(margin, top, margin, margin);
        return lp;
    }
}
