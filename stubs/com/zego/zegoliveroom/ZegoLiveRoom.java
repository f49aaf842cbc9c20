// Stand-in for the live-streaming SDK's ZegoLiveRoom (com.zego.zegoliveroom: rooms, publishing and
// playing audio/video streams), which is not served here. No camera, microphone, network or media
// is used: rooms live in a process-wide registry, so a stream published by one ZegoLiveRoom is
// announced to the other instances logged into the same room, and playing it succeeds once it is
// there. Preview, play-view, device and beauty settings are kept as given. Every callback is posted
// on the main Looper, and one queued for a login that has since ended is dropped.
// Before loginRoom is accepted, initSDK and setUser must have been called on the instance.
package com.zego.zegoliveroom;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zego.zegoliveroom.callback.IZegoAudioPrepCallback;
import com.zego.zegoliveroom.callback.IZegoDeviceEventCallback;
import com.zego.zegoliveroom.callback.IZegoLivePlayerCallback;
import com.zego.zegoliveroom.callback.IZegoLivePublisherCallback;
import com.zego.zegoliveroom.callback.IZegoLoginCompletionCallback;
import com.zego.zegoliveroom.callback.IZegoRoomCallback;
import com.zego.zegoliveroom.constants.ZegoAvConfig;
import com.zego.zegoliveroom.entity.ZegoStreamInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ZegoLiveRoom {

    /** onStreamUpdated types, as the room callbacks of the app switch on them. */
    private static final int STREAM_ADDED = 2001;
    private static final int STREAM_DELETED = 2002;

    /** Publish state: 0 published; a stream id that another member of the room already publishes. */
    private static final int STATE_OK = 0;
    private static final int STATE_STREAM_ID_TAKEN = 1;

    /** The rooms of this process by room id. Guarded by itself. */
    private static final Map<String, Room> ROOMS = new HashMap<>();

    private static Handler sMainHandler;

    private static final class Room {
        final String roomID;
        final List<ZegoLiveRoom> members = new ArrayList<>();
        final Map<String, ZegoStreamInfo> streams = new LinkedHashMap<>();

        Room(String roomID) {
            this.roomID = roomID;
        }
    }

    private static final class PlayState {
        Object view;
        String params;
        int viewMode;
        boolean audioActive = true;
        boolean videoActive = true;
        int volume = 100;
    }

    private long appID;
    private byte[] appSignature;
    private boolean inited;
    private ZegoAvConfig avConfig;
    private String userID;
    private String userName;

    private IZegoRoomCallback roomCallback;
    private IZegoLivePublisherCallback publisherCallback;
    private IZegoLivePlayerCallback playerCallback;
    private IZegoDeviceEventCallback deviceEventCallback;
    private IZegoAudioPrepCallback audioPrepCallback;

    private Room room;
    private int role;
    /** Raised on every login and logout; a callback queued under an older value is dropped. */
    private int session;

    private Object previewView;
    private int previewViewMode;
    private boolean previewing;
    private boolean frontCam;
    private boolean cameraEnabled = true;
    private boolean micEnabled = true;
    private boolean speakerEnabled = true;
    private boolean builtInSpeakerOn;
    private boolean loopbackEnabled;
    private boolean aecEnabled;
    private int trafficControlProperties;
    private boolean trafficControlEnabled;
    private int appOrientation;
    /** ZegoBeauty flags; the smoothing step (1-16) and whitening factor (0-1) they work with. */
    private int beautifyFeature;
    private float polishStep = 4f;
    private float whitenFactor = 0.5f;

    private ZegoStreamInfo publishing;
    private String publishTitle;
    private int publishFlag;

    private final Map<String, PlayState> playing = new LinkedHashMap<>();

    public boolean initSDK(long appID, byte[] appSignature) {
        this.appID = appID;
        this.appSignature = appSignature;
        inited = true;
        return true;
    }

    /**
     * The user this instance logs in and publishes as. An empty id is refused.
     */
    public boolean setUser(String userID, String userName) {
        if (TextUtils.isEmpty(userID)) {
            return false;
        }
        this.userID = userID;
        this.userName = userName;
        return true;
    }

    public boolean setAVConfig(ZegoAvConfig config) {
        if (config == null) {
            return false;
        }
        avConfig = config;
        return true;
    }

    public void setZegoRoomCallback(IZegoRoomCallback callback) {
        roomCallback = callback;
    }

    public void setZegoLivePublisherCallback(IZegoLivePublisherCallback callback) {
        publisherCallback = callback;
    }

    public void setZegoLivePlayerCallback(IZegoLivePlayerCallback callback) {
        playerCallback = callback;
    }

    public void setZegoDeviceEventCallback(IZegoDeviceEventCallback callback) {
        deviceEventCallback = callback;
    }

    public void setZegoAudioPrepCallback(IZegoAudioPrepCallback callback) {
        audioPrepCallback = callback;
    }

    /**
     * Enters the room (leaving the one this instance is in) and reports 0 with the streams the
     * room's other members publish. Returns false, with no callback, before initSDK and setUser or
     * for an empty room id.
     */
    public boolean loginRoom(String roomID, int role, final IZegoLoginCompletionCallback callback) {
        if (!inited || TextUtils.isEmpty(userID) || TextUtils.isEmpty(roomID)) {
            return false;
        }
        final ZegoStreamInfo[] streams;
        synchronized (ROOMS) {
            leaveRoom();
            Room joined = ROOMS.get(roomID);
            if (joined == null) {
                joined = new Room(roomID);
                ROOMS.put(roomID, joined);
            }
            joined.members.add(this);
            room = joined;
            this.role = role;
            session++;
            streams = copyOf(joined.streams.values());
        }
        if (callback != null) {
            post(session, new Runnable() {
                @Override
                public void run() {
                    callback.onLoginCompletion(0, streams);
                }
            });
        }
        return true;
    }

    /**
     * Stops publishing and playing and leaves the room. Callbacks not yet delivered are dropped.
     */
    public boolean logoutRoom() {
        synchronized (ROOMS) {
            leaveRoom();
            session++;
        }
        return true;
    }

    private void leaveRoom() {
        if (room == null) {
            return;
        }
        stopPublishing();
        playing.clear();
        room.members.remove(this);
        if (room.members.isEmpty()) {
            ROOMS.remove(room.roomID);
        }
        room = null;
    }

    // ------------------------------------------------------------------ publishing

    /**
     * Publishes streamID in the room: reports state 0 with its stream info and announces it to
     * the room's other members. A stream id another member publishes gets a non-zero state.
     * Returns false when not in a room, for an empty id, or while already publishing.
     */
    public boolean startPublishing(final String streamID, String title, int flag) {
        synchronized (ROOMS) {
            if (room == null || TextUtils.isEmpty(streamID) || publishing != null) {
                return false;
            }
            final HashMap<String, Object> streamInfo = new HashMap<>();
            streamInfo.put("streamID", streamID);
            // No CDN here, so there is no address to share.
            streamInfo.put("rtmpList", new String[0]);
            streamInfo.put("hlsList", new String[0]);
            if (room.streams.containsKey(streamID)) {
                postPublishState(STATE_STREAM_ID_TAKEN, streamID, streamInfo);
                return true;
            }
            ZegoStreamInfo info = new ZegoStreamInfo();
            info.userID = userID;
            info.userName = userName;
            info.streamID = streamID;
            info.extraInfo = "";
            room.streams.put(streamID, info);
            publishing = info;
            publishTitle = title;
            publishFlag = flag;
            postPublishState(STATE_OK, streamID, streamInfo);
            for (ZegoLiveRoom member : room.members) {
                if (member != this) {
                    member.onRoomStream(STREAM_ADDED, info);
                }
            }
        }
        return true;
    }

    /**
     * Withdraws the published stream and announces its deletion to the room's other members.
     */
    public boolean stopPublishing() {
        synchronized (ROOMS) {
            if (publishing == null) {
                return false;
            }
            ZegoStreamInfo info = publishing;
            publishing = null;
            if (room != null && room.streams.get(info.streamID) == info) {
                room.streams.remove(info.streamID);
                for (ZegoLiveRoom member : room.members) {
                    if (member != this) {
                        member.onRoomStream(STREAM_DELETED, info);
                    }
                }
            }
        }
        return true;
    }

    /**
     * Sets the published stream's extra info and tells the room's other members.
     */
    public boolean updateStreamExtraInfo(String extraInfo) {
        synchronized (ROOMS) {
            if (publishing == null || room == null) {
                return false;
            }
            publishing.extraInfo = extraInfo;
            for (ZegoLiveRoom member : room.members) {
                if (member != this) {
                    member.onRoomStreamExtraInfo(publishing);
                }
            }
        }
        return true;
    }

    private void postPublishState(final int stateCode, final String streamID, final HashMap<String, Object> streamInfo) {
        post(session, new Runnable() {
            @Override
            public void run() {
                if (publisherCallback != null) {
                    publisherCallback.onPublishStateUpdate(stateCode, streamID, streamInfo);
                }
            }
        });
    }

    // ------------------------------------------------------------------ room events

    /** Called with ROOMS held, for a stream another member published or withdrew. */
    private void onRoomStream(final int type, ZegoStreamInfo info) {
        final String roomID = room.roomID;
        final ZegoStreamInfo[] list = copyOf(Collections.singletonList(info));
        post(session, new Runnable() {
            @Override
            public void run() {
                if (roomCallback != null) {
                    roomCallback.onStreamUpdated(type, list, roomID);
                }
            }
        });
        PlayState state = playing.get(info.streamID);
        if (type == STREAM_ADDED && state != null) {
            postPlaying(info.streamID, state);
        }
    }

    /** Called with ROOMS held. */
    private void onRoomStreamExtraInfo(ZegoStreamInfo info) {
        final String roomID = room.roomID;
        final ZegoStreamInfo[] list = copyOf(Collections.singletonList(info));
        post(session, new Runnable() {
            @Override
            public void run() {
                if (roomCallback != null) {
                    roomCallback.onStreamExtraInfoUpdated(list, roomID);
                }
            }
        });
    }

    // ------------------------------------------------------------------ playing

    public boolean startPlayingStream(String streamID, Object view) {
        return startPlayingStream(streamID, view, null);
    }

    /**
     * Plays streamID into view: state 0 is reported at once when the stream is in the room, or
     * when it gets published there later. Returns false when not in a room or for an empty id.
     */
    public boolean startPlayingStream(String streamID, Object view, String params) {
        synchronized (ROOMS) {
            if (room == null || TextUtils.isEmpty(streamID)) {
                return false;
            }
            PlayState state = new PlayState();
            state.view = view;
            state.params = params;
            playing.put(streamID, state);
            if (room.streams.containsKey(streamID)) {
                postPlaying(streamID, state);
            }
        }
        return true;
    }

    public boolean stopPlayingStream(String streamID) {
        synchronized (ROOMS) {
            return playing.remove(streamID) != null;
        }
    }

    private void postPlaying(final String streamID, final PlayState state) {
        post(session, new Runnable() {
            @Override
            public void run() {
                boolean current;
                synchronized (ROOMS) {
                    current = playing.get(streamID) == state;
                }
                if (current && playerCallback != null) {
                    playerCallback.onPlayStateUpdate(0, streamID);
                }
            }
        });
    }

    /**
     * Moves a playing stream to another view; null detaches it from its view.
     */
    public boolean updatePlayView(String streamID, Object view) {
        PlayState state = playState(streamID);
        if (state == null) {
            return false;
        }
        state.view = view;
        return true;
    }

    public boolean setViewMode(int mode, String streamID) {
        PlayState state = playState(streamID);
        if (state == null) {
            return false;
        }
        state.viewMode = mode;
        return true;
    }

    public boolean activateAudioPlayStream(String streamID, boolean active) {
        PlayState state = playState(streamID);
        if (state == null) {
            return false;
        }
        state.audioActive = active;
        return true;
    }

    public boolean activateVideoPlayStream(String streamID, boolean active) {
        PlayState state = playState(streamID);
        if (state == null) {
            return false;
        }
        state.videoActive = active;
        return true;
    }

    public boolean setPlayVolume(int volume, String streamID) {
        PlayState state = playState(streamID);
        if (state == null) {
            return false;
        }
        state.volume = volume;
        return true;
    }

    private PlayState playState(String streamID) {
        synchronized (ROOMS) {
            return streamID == null ? null : playing.get(streamID);
        }
    }

    /**
     * No sound is received here, so every stream is silent.
     */
    public float getSoundLevelOfStream(String streamID) {
        return 0f;
    }

    // ------------------------------------------------------------------ preview and devices

    public boolean setPreviewView(Object view) {
        previewView = view;
        return true;
    }

    public boolean setPreviewViewMode(int mode) {
        previewViewMode = mode;
        return true;
    }

    public boolean startPreview() {
        previewing = true;
        return true;
    }

    public boolean stopPreview() {
        previewing = false;
        return true;
    }

    public boolean setFrontCam(boolean front) {
        frontCam = front;
        return true;
    }

    public boolean enableCamera(boolean enable) {
        cameraEnabled = enable;
        return true;
    }

    public boolean enableMic(boolean enable) {
        micEnabled = enable;
        return true;
    }

    public boolean enableSpeaker(boolean enable) {
        speakerEnabled = enable;
        return true;
    }

    public boolean setBuiltInSpeakerOn(boolean on) {
        builtInSpeakerOn = on;
        return true;
    }

    public boolean enableLoopback(boolean enable) {
        loopbackEnabled = enable;
        return true;
    }

    public boolean enableAEC(boolean enable) {
        aecEnabled = enable;
        return true;
    }

    public void enableTrafficControl(int properties, boolean enable) {
        trafficControlProperties = properties;
        trafficControlEnabled = enable;
    }

    public boolean setAppOrientation(int rotation) {
        appOrientation = rotation;
        return true;
    }

    /**
     * Turns the beauty features on the captured video on (ZegoBeauty flags; 0 turns them off).
     */
    public boolean enableBeautifying(int feature) {
        beautifyFeature = feature;
        return true;
    }

    /**
     * The smoothing step, 1 to 16; refused outside.
     */
    public boolean setPolishStep(float step) {
        if (step < 1f || step > 16f) {
            return false;
        }
        polishStep = step;
        return true;
    }

    /**
     * The whitening factor, 0 to 1; refused outside.
     */
    public boolean setWhitenFactor(float factor) {
        if (factor < 0f || factor > 1f) {
            return false;
        }
        whitenFactor = factor;
        return true;
    }

    /**
     * No microphone is opened here, so the captured level is silence.
     */
    public float getCaptureSoundLevel() {
        return 0f;
    }

    // ------------------------------------------------------------------ helpers

    private static ZegoStreamInfo[] copyOf(Collection<ZegoStreamInfo> infos) {
        ZegoStreamInfo[] copies = new ZegoStreamInfo[infos.size()];
        int i = 0;
        for (ZegoStreamInfo info : infos) {
            ZegoStreamInfo copy = new ZegoStreamInfo();
            copy.userID = info.userID;
            copy.userName = info.userName;
            copy.streamID = info.streamID;
            copy.extraInfo = info.extraInfo;
            copies[i++] = copy;
        }
        return copies;
    }

    /** Runs r on the main Looper unless this instance has logged in or out since. */
    private void post(final int postedSession, final Runnable r) {
        Handler handler;
        synchronized (ROOMS) {
            if (sMainHandler == null) {
                sMainHandler = new Handler(Looper.getMainLooper());
            }
            handler = sMainHandler;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                boolean current;
                synchronized (ROOMS) {
                    current = session == postedSession;
                }
                if (current) {
                    r.run();
                }
            }
        });
    }
}
