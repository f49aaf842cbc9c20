/*
 * Keeps three video slots (big, small, second small) in step with the ZegoLiveRoom instance, so
 * that each slot shows either the local preview or one remote play stream. A slot's stream ID is
 * the only record of what it shows, and an empty ID means the slot is free. Binding goes through
 * videoLiveViewSetStreamID and unbinding goes through releaseVideoLiveView. The release helpers
 * shift the remaining streams toward the big slot. initVariables and initViews must run before any
 * other method, because the rest read mLiveRoom and all three views without null checks.
 */
package com.pelvonor.chat.modules.room.manager;

import android.text.TextUtils;
import android.view.View;

import com.pelvonor.chat.modules.room.widgets.ViewLive;
import com.zego.livedemo5.ZegoApiManager;
import com.zego.zegoliveroom.ZegoLiveRoom;

/**
 * 直播间播放流的管理者
 */
public class BaseRoomManager {

    /**
     * The same mode value is passed to both setPreviewViewMode and setViewMode, so the preview and
     * played streams are scaled alike.
     */
    private static final int _VIDEO_VIEW_MODE_ = 1;//视图模式

    private ViewLive bigView;//视频MC
    private ViewLive smallView;//视频其他成员1
    private ViewLive smallViewOther;//视频其他成员2

    private ZegoLiveRoom mLiveRoom = null;//即构
    private ZegoLiveRoom mZegoLiveRoom = null;//即构

    private String hostStreamId = null;//主播流id
    private String myStreamID = null;//自己（动态改变）

    /**
     * 获取即构直播间实例
     */
    private void initVariables() {
        // Only mLiveRoom is read by the binding and release methods below.
        mLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
        mZegoLiveRoom = ZegoApiManager.getInstance().getZegoLiveRoom();
    }

    /**
     * 保存三个视频view
     */
    private void initViews(ViewLive bigView,ViewLive smallView,ViewLive smallViewOther) {
        this.bigView = bigView;
        this.smallView = smallView;
        this.smallViewOther = smallViewOther;
    }

    private ViewLive getBigView() {
        return bigView;
    }

    private ViewLive getSmallView() {
        return smallView;
    }

    private ViewLive getSmallViewOther() {
        return smallViewOther;
    }

    /**
     * 主播stream id
     */
    private String getHostStreamId() {
        return hostStreamId;
    }

    private void setHostStreamId(String hostStreamId) {
        this.hostStreamId = hostStreamId;
    }

    /**
     * 自己的流id：主播和连麦时用
     */
    private String getMyStreamID() {
        return myStreamID;
    }

    /**
     * 自己的流id
     */
    private void setMyStreamID(String myStreamID) {
        this.myStreamID = myStreamID;
    }


    /**
     * 获取一个位置进行播放或预览
     */
    private ViewLive getVideoLiveView() {
        // Slots are tried in the order big, small, second small, and the first one with an empty
        // ID is made visible and returned. If all three are occupied, the result is null, so
        // callers must check for it.
        ViewLive viewLive = null;
        if (TextUtils.isEmpty(bigView.getStreamID())) {
            viewLive = bigView;
            viewLive.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(smallView.getStreamID())) {
            viewLive = smallView;
            viewLive.setVisibility(View.VISIBLE);
        } else if (TextUtils.isEmpty(smallViewOther.getStreamID())) {
            viewLive = smallViewOther;
            viewLive.setVisibility(View.VISIBLE);
        }
        return viewLive;
    }

    /**
     * 播放中的视频view
     */
    private ViewLive getPlayVideoLiveView(){
        ViewLive viewLive = null;
        // If the big slot shows the host or your own stream, the small slot is returned even when
        // it already holds a stream. Otherwise the big slot is taken, whatever it shows.
        if (!TextUtils.isEmpty(bigView.getStreamID()) && (TextUtils.equals(bigView.getStreamID(), getHostStreamId()) || TextUtils.equals(bigView.getStreamID(), getMyStreamID()))) {//如果保存的有流的大视频窗口是主播，自己
            viewLive = smallView;
            viewLive.setVisibility(View.VISIBLE);
        } else {//播放在大窗口，把大窗口切到播放
            viewLive = bigView;
            viewLive.setVisibility(View.VISIBLE);
        }
        return viewLive;
    }

    /**
     * 根据流id获取一个视频view
     * @param streamID 流id
     */
    private ViewLive getVideoLiveViewByStreamID(String streamID) {
        ViewLive viewLive = null;
        // Only the big and small slots are compared. An empty ID or no match gives null.
        if (!TextUtils.isEmpty(streamID)) {
            if (TextUtils.equals(streamID, bigView.getStreamID())) {
                viewLive = bigView;
            } else if (TextUtils.equals(streamID, smallView.getStreamID())) {
                viewLive = smallView;
            }
        }
        return viewLive;
    }

    /**
     * 交换两个视频view的流
     * @param viewLiveBig 第一个视频view
     * @param viewLiveLittle 第二个视频view
     */
    private void exchangeView(ViewLive viewLiveBig, ViewLive viewLiveLittle) {
        //交换流id
        String streamID_big = viewLiveBig.getStreamID();
        String streamID_little = viewLiveLittle.getStreamID();
        // Both IDs were read just above because releasing sets them to null. Both views are
        // released before either is bound again.
        releaseVideoLiveView(viewLiveBig);
        releaseVideoLiveView(viewLiveLittle);
        // Example: with big showing "A" and small showing "B", big ends up with "B" and small with
        // "A". If one ID was empty, the other view is bound as the preview.
        videoLiveViewSetStreamID(viewLiveBig, streamID_little);
        viewLiveBig.setVisibility(View.VISIBLE);

        videoLiveViewSetStreamID(viewLiveLittle, streamID_big);
        viewLiveLittle.setVisibility(View.VISIBLE);
    }

    /**
     * 根据要播放的流id设定要显示的（播放/预览）view
     * @param streamID 流id
     */
    private void videoLiveViewSetStreamID(ViewLive videoLiveView, String streamID) {
        videoLiveView.setStreamID(streamID);//保存流id

        // An empty ID is routed to the preview branch as well, so binding a view with no stream
        // attaches the camera preview to it.
        if (TextUtils.isEmpty(streamID) || TextUtils.equals(streamID, getMyStreamID())) {

            mLiveRoom.setPreviewView(videoLiveView.getTextureView());
            mLiveRoom.setPreviewViewMode(_VIDEO_VIEW_MODE_);

        } else {
            mLiveRoom.updatePlayView(streamID, videoLiveView.getTextureView());
            mLiveRoom.setViewMode(_VIDEO_VIEW_MODE_, streamID);
        }
    }

    /**
     * 释放一个view
     */
    private void releaseVideoLiveView(ViewLive videoLiveView) {
        // The old ID must be read before it is cleared, because it decides whether the preview or
        // a play view is detached.
        String streamID = videoLiveView.getStreamID();
        videoLiveView.setVisibility(View.INVISIBLE);
        videoLiveView.setStreamID(null);
        // A view that had no stream only gets hidden and makes no SDK call.
        if (!TextUtils.isEmpty(streamID)) {
            if (TextUtils.equals(streamID, getMyStreamID())) {
                mLiveRoom.setPreviewView(null);
            } else {//取消播放
                mLiveRoom.updatePlayView(streamID, null);
            }
        }
    }

    /**
     * 释放一条播放的流
     */
    private void releaseVideoLiveViewByStreamID(String streamID) {
        // The slots are checked in the order big, small, second small. An empty or unknown ID does
        // nothing.
        if (!TextUtils.isEmpty(streamID)) {
            if (TextUtils.equals(streamID, getBigView().getStreamID())) {//刚好在播放，就要切换视图来显示
                releaseBigView();
            } else if (TextUtils.equals(streamID, getSmallView().getStreamID())) {//刚好在播放，就要切换视图来显示
                releaseSmallView();
            } else if (TextUtils.equals(streamID, getSmallViewOther().getStreamID())) {//刚好在播放，就要切换视图来显示
                releaseSmallViewOther();
            }
        }
    }

    /**
     * 释放大窗口
     */
    private void releaseBigView() {
        releaseVideoLiveView(getBigView());
        // The small slot is promoted before the second one. Example: big "A", small "B", other
        // "C". Releasing big frees "A". Then releaseSmallView moves "C" into small, and "B" is
        // bound to big, leaving big "B", small "C" and other empty.
        if (getSmallView().getVisibility() == View.VISIBLE && !TextUtils.isEmpty(getSmallView().getStreamID())) {//如果小窗在播放，就切到大窗
            String streamID = getSmallView().getStreamID();
            releaseSmallView();
            // The ID was saved before releaseSmallView cleared it, so it can be rebound to the big
            // view.
            videoLiveViewSetStreamID(getBigView(), streamID);
            getBigView().setVisibility(View.VISIBLE);
        } else if (getSmallViewOther().getVisibility() == View.VISIBLE && !TextUtils.isEmpty(getSmallViewOther().getStreamID())) {//如果小窗在播放，就切到大窗
            String streamID = getSmallViewOther().getStreamID();
            releaseSmallViewOther();
            videoLiveViewSetStreamID(getBigView(), streamID);
            getBigView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 释放一个小窗口
     */
    private void releaseSmallView() {
        releaseVideoLiveView(getSmallView());
        // The second small slot is only moved if it has an ID, so the second slot ends up empty
        // and the first keeps any stream.
        if (!TextUtils.isEmpty(getSmallViewOther().getStreamID())) {//如果另一个小窗在播放，就切到这个小窗
            String streamID = getSmallViewOther().getStreamID();
            releaseVideoLiveView(getSmallViewOther());
            videoLiveViewSetStreamID(getSmallView(), streamID);
            getSmallView().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 释放另一个小窗口
     */
    private void releaseSmallViewOther() {
        releaseVideoLiveView(getSmallViewOther());
        // This moves the first small slot's stream into the second one. Example: small "B" and
        // other "C". Releasing other leaves small empty and other showing "B".
        if (!TextUtils.isEmpty(getSmallView().getStreamID())) {//如果第一个小窗在播放，就切到这个小窗
            String streamID = getSmallView().getStreamID();
            releaseVideoLiveView(getSmallView());
            videoLiveViewSetStreamID(getSmallViewOther(), streamID);
            getSmallViewOther().setVisibility(View.VISIBLE);
        }
    }

    /**
     * 释放所有视频view
     */
    private void releaseAllVideoLiveView() {
        // Each slot is unbound on its own with no promotion between them, so all three end up
        // hidden and have null IDs.
        releaseVideoLiveView(getBigView());
        releaseVideoLiveView(getSmallView());
        releaseVideoLiveView(getSmallViewOther());
    }

}
