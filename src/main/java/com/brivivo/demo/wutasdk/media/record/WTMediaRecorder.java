/*
 * start creates the video encoder and muxer, then starts audio and a handler thread for video.
 * notifyVideoEncoder posts drains to that thread, and stop waits for the audio thread before
 * posting the final end-of-stream drain and finish. Both encoders go through one drain loop, and
 * muxerLock guards the muxer, its track indexes and its started flag, since the audio thread and
 * the video thread write samples at the same time. The muxer starts only once each encoder in use
 * has reported its output format, and write drops samples that come earlier. finish releases
 * everything, then reports either the file's length and the span of the written video timestamps,
 * or a failure.
 */
package com.brivivo.demo.wutasdk.media.record;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.brivivo.wutasdk.util.Size;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.nio.ByteBuffer;

/**
 * Records an MP4: H.264 video from an input surface the SDK draws into, and AAC audio from the
 * microphone when it can be opened. Video output is drained on the recorder's thread whenever
 * notifyVideoEncoder says a frame was drawn; audio runs on a thread of its own. Both stamp their
 * samples on the wall clock, as the SDK stamps its frames.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WTMediaRecorder {

    /**
     * Codes handed to onRecordFailed: ERR_VIDEO when the video encoder cannot be set up, ERR_MUXER
     * when the muxer cannot be created or no video sample reached the file.
     */
    public static final int ERR_VIDEO = 1;
    public static final int ERR_MUXER = 2;

    private static final String TAG = "WTMediaRecorder";
    private static final String VIDEO_MIME = "video/avc";
    private static final String AUDIO_MIME = "audio/mp4a-latm";
    private static final int FRAME_RATE = 25;
    private static final int SAMPLE_RATE = 44100;
    private static final int AUDIO_BIT_RATE = 64000;
    /**
     * Each dequeue call waits at most 10000 µs (10 ms) for a buffer.
     */
    private static final long TIMEOUT_US = 10000;

    /**
     * Held around every use of muxer, videoTrack, audioTrack, muxerStarted and the video
     * timestamps, because the audio thread and the video thread both reach them.
     */
    private final Object muxerLock = new Object();
    private MediaCodec videoEncoder;
    private MediaCodec audioEncoder;
    private AudioRecord audioRecord;
    private MediaMuxer muxer;
    /**
     * -1 until the encoder's output format has been added as a track; addTrack compares both
     * against 0 to decide when the muxer may start.
     */
    private int videoTrack = -1;
    private int audioTrack = -1;
    private boolean muxerStarted = false;
    /**
     * Becomes true only at the end of a fully successful audio set-up; while false, addTrack
     * starts the muxer on the video track alone.
     */
    private volatile boolean withAudio = false;

    private HandlerThread videoThread;
    private Handler videoHandler;
    private Thread audioThread;
    /**
     * Cleared by stop; the audio loop and notifyVideoEncoder read it on other threads.
     */
    private volatile boolean recording = false;

    private File file;
    private WTMediaRecorderListener listener;
    /**
     * Presentation times, in µs, of the first and last video samples written; -1 until one is
     * written, which finish reads as no video recorded.
     */
    private long firstVideoUs = -1;
    private long lastVideoUs = -1;

    /**
     * Starts recording into file at size (rounded down to even numbers); orientation (degrees) is
     * written as the video's rotation. Returns the surface to draw frames into, or null when the
     * video encoder or the file could not be set up (the listener hears why).
     */
    public Surface start(File file, Size size, int orientation, WTMediaRecorderListener listener) {
        this.file = file;
        this.listener = listener;
        // Clearing the lowest bit rounds down to even: 1081 becomes 1080, and 720 stays 720.
        int width = size.width & ~1;
        int height = size.height & ~1;
        Surface surface;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(VIDEO_MIME, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            // Four bits per pixel each second: 1280x720 gives 1280*720*4 = 3,686,400 bits/s.
            format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 4);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
            videoEncoder = MediaCodec.createEncoderByType(VIDEO_MIME);
            videoEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            // MediaCodec only allows createInputSurface after configure and before start.
            surface = videoEncoder.createInputSurface();
            videoEncoder.start();
        } catch (Exception e) {
            // Nothing else exists yet, so this only releases the encoder if it was made.
            releaseAll();
            fail(ERR_VIDEO, "video encoder: " + e.getMessage());
            return null;
        }
        try {
            muxer = new MediaMuxer(file.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            // The rotation is only metadata, and it must be set before the muxer starts, which
            // happens later in addTrack.
            muxer.setOrientationHint(orientation);
        } catch (Exception e) {
            releaseAll();
            fail(ERR_MUXER, "muxer: " + e.getMessage());
            return null;
        }
        // Set before startAudio, so the audio loop does not read a false flag on its first pass
        // and end at once.
        recording = true;
        startAudio();
        // All video drains run on this one thread, so the video encoder's output is only ever
        // dequeued from one place.
        videoThread = new HandlerThread(TAG + "_" + System.currentTimeMillis());
        videoThread.start();
        videoHandler = new Handler(videoThread.getLooper());
        if (listener != null) {
            listener.onRecordStarted(this);
        }
        return surface;
    }

    /**
     * A frame was drawn into the surface at timeMs: the video output is drained.
     */
    public void notifyVideoEncoder(long timeMs) {
        // Copied into a local because releaseAll can null the field on the video thread meanwhile.
        Handler handler = videoHandler;
        if (recording && handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    drainVideo(false);
                }
            });
        }
    }

    /**
     * Ends the recording: the encoders are flushed, the file closed, and the listener told.
     */
    public void stop() {
        // A second call, or a call after a failed start, does nothing.
        if (!recording) {
            return;
        }
        // The audio loop sees this on its next pass and queues its end of stream.
        recording = false;
        if (audioThread != null) {
            try {
                // Waits up to 2 s so the audio track is flushed before finish stops the muxer.
                audioThread.join(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Posted behind any drains already queued; finish runs even when signalling or draining
        // throws, so the listener always hears the outcome.
        videoHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    videoEncoder.signalEndOfInputStream();
                    drainVideo(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        });
    }

    private void startAudio() {
        try {
            // The record buffer is twice the platform minimum: a 3584-byte minimum gives 7168
            // bytes.
            int minBytes = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minBytes * 2);
            // The AudioRecord constructor does not throw when the microphone is unavailable, so
            // its state is checked instead.
            if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            // Mono 44.1 kHz AAC-LC at 64 kbit/s.
            MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
            audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME);
            audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            audioEncoder.start();
            // Recording begins only once the encoder has started and can take the PCM.
            audioRecord.startRecording();
            withAudio = true;
        } catch (Exception e) {
            // The clip is recorded without sound.
            Log.w(TAG, "no audio: " + e.getMessage());
            releaseAudio();
            return;
        }
        // Reached only when every audio step succeeded.
        audioThread = new Thread(new Runnable() {
            @Override
            public void run() {
                recordAudio();
            }
        }, TAG + "_audio");
        audioThread.start();
    }

    private void recordAudio() {
        // Timestamps come from one wall-clock start plus the count of samples read, so jitter in
        // read timing does not shift later samples.
        long startUs = System.currentTimeMillis() * 1000;
        long samples = 0;
        try {
            boolean ending = false;
            while (!ending) {
                // Taken before the dequeue: on the first pass after stop, an empty buffer flagged
                // end of stream is queued instead of PCM.
                ending = !recording;
                int index = audioEncoder.dequeueInputBuffer(TIMEOUT_US);
                if (index >= 0) {
                    ByteBuffer input = audioEncoder.getInputBuffers()[index];
                    input.clear();
                    // read gives a byte count, or a negative error code; nothing is read on the
                    // ending pass.
                    int read = ending ? 0 : audioRecord.read(input, input.capacity());
                    // Uses the samples queued before this buffer: after 44100 samples, ptsUs is
                    // startUs + 1,000,000.
                    long ptsUs = startUs + samples * 1000000L / SAMPLE_RATE;
                    if (read > 0) {
                        // 16-bit mono is 2 bytes per sample, so 2048 bytes advance the count by
                        // 1024.
                        samples += read / 2;
                    }
                    // A negative read is queued as an empty buffer, keeping the buffer index
                    // balanced.
                    audioEncoder.queueInputBuffer(index, 0, Math.max(read, 0), ptsUs,
                            ending ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                } else {
                    // No input buffer came free, so the end of stream waits for the next pass.
                    ending = false;
                }
                // With ending true, this blocks until the encoder hands back its end-of-stream
                // buffer.
                drain(audioEncoder, false, ending);
            }
        } catch (Exception e) {
            Log.e(TAG, "audio: " + e.getMessage());
        } finally {
            // The encoder and microphone are released even after an error, and the thread ends, so
            // stop's join returns.
            releaseAudio();
        }
    }

    /**
     * Errors are logged here so they do not escape into the handler thread's Looper.
     */
    private void drainVideo(boolean ending) {
        if (videoEncoder != null) {
            try {
                drain(videoEncoder, true, ending);
            } catch (Exception e) {
                Log.e(TAG, "video: " + e.getMessage());
            }
        }
    }

    /**
     * Writes the encoder's ready output to the muxer; until end of stream when ending.
     */
    private void drain(MediaCodec encoder, boolean video, boolean ending) {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // When not ending, no output yet means return; when ending, the loop keeps waiting for
            // end of stream.
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!ending) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // The format arrives once, before the first output buffer, and becomes this
                // encoder's track.
                addTrack(encoder.getOutputFormat(), video);
            } else if (index >= 0) {
                ByteBuffer output = encoder.getOutputBuffers()[index];
                // Codec config buffers are skipped, since the muxer takes that data from the track
                // format added above.
                boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (!config && info.size > 0) {
                    write(output, info, video);
                }
                // The buffer goes back to the encoder whether or not it was written.
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }

    private void addTrack(MediaFormat format, boolean video) {
        synchronized (muxerLock) {
            if (video) {
                videoTrack = muxer.addTrack(format);
            } else {
                audioTrack = muxer.addTrack(format);
            }
            // The muxer starts once every encoder in use has its track.
            if (videoTrack >= 0 && (audioTrack >= 0 || !withAudio)) {
                muxer.start();
                muxerStarted = true;
                // The first video output the muxer accepts is then a key frame, so the file can be
                // decoded from its start.
                requestKeyFrame();
            }
        }
    }

    /**
     * Video written before the muxer started is lost, so the clip begins at a fresh key frame.
     */
    private void requestKeyFrame() {
        // setParameters exists from API 19; earlier, the clip starts at the next regular key
        // frame, at most about one second later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && videoEncoder != null) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_REQUEST_SYNC_FRAME, 0);
            videoEncoder.setParameters(params);
        }
    }

    private void write(ByteBuffer output, MediaCodec.BufferInfo info, boolean video) {
        synchronized (muxerLock) {
            if (!muxerStarted) {
                return;
            }
            // Limits the buffer to the encoded bytes this BufferInfo describes.
            output.position(info.offset);
            output.limit(info.offset + info.size);
            muxer.writeSampleData(video ? videoTrack : audioTrack, output, info);
            if (video) {
                if (firstVideoUs < 0) {
                    firstVideoUs = info.presentationTimeUs;
                }
                lastVideoUs = info.presentationTimeUs;
            }
        }
    }

    private void finish() {
        boolean written;
        synchronized (muxerLock) {
            // Read under the lock because the audio thread may still be writing; audio alone does
            // not count as a recording.
            written = muxerStarted && firstVideoUs >= 0;
        }
        // Stopping the muxer here completes the file before file.length is read.
        releaseAll();
        if (listener == null) {
            return;
        }
        if (written) {
            // Duration is the span of video timestamps: samples from 1,000,000 to 5,000,000 µs
            // give 4000 ms.
            listener.onRecordFinished(this, file, file.length(), (lastVideoUs - firstVideoUs) / 1000);
        } else {
            listener.onRecordFailed(this, ERR_MUXER, "no video was recorded");
        }
    }

    private void releaseAudio() {
        try {
            if (audioRecord != null) {
                // AudioRecord.stop is called only while recording, since set-up may have failed
                // before startRecording.
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    audioRecord.stop();
                }
                audioRecord.release();
            }
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fields are cleared even when a release call threw.
        audioRecord = null;
        audioEncoder = null;
    }

    private void releaseAll() {
        try {
            if (videoEncoder != null) {
                // The video encoder stops before the muxer so no more output reaches it.
                videoEncoder.stop();
                videoEncoder.release();
                videoEncoder = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        synchronized (muxerLock) {
            try {
                if (muxer != null) {
                    // A muxer that never started is only released, not stopped.
                    if (muxerStarted) {
                        muxer.stop();
                    }
                    muxer.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            muxer = null;
            muxerStarted = false;
        }
        if (videoThread != null) {
            // quitSafely lets messages already due finish, including the finish task that called
            // this.
            videoThread.quitSafely();
            videoThread = null;
            videoHandler = null;
        }
    }

    private void fail(int err, String msg) {
        Log.e(TAG, msg);
        if (listener != null) {
            listener.onRecordFailed(this, err, msg);
        }
    }
}
