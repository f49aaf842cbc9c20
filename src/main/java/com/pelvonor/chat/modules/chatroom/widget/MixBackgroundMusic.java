/*
 * Opens a mono 16-bit microphone AudioRecord at the first of four sample rates that initializes,
 * and reads PCM frames from it. The constructor finds the recorder, starts it and reads one frame.
 * init then starts a thread that keeps reading frames until stop sets the volatile flag, after
 * which that thread releases the recorder. mRecord and mReading change under this object's
 * monitor, so stop releases the recorder itself only when no reading thread owns it.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.pelvonor.common.log.Log;

public class MixBackgroundMusic {
    private static String TAG = "JZJ";

    AudioRecord mRecord = null;
    volatile boolean mReqStop = false;
    private boolean mReading = false;

    /**
     * Holds the most recent frame and is replaced with a new array on every read.
     */
    byte[] buffer = new byte[0];

    /**
     * Bytes per read, taken from the recorder that initialized; stays 0 if none did.
     */
    private int kFrameSize = 0;

    private static final int TIMER_INTERVAL = 120;
    private static final int[] sampleRates = {
            44100, 22050, 11025, 8000
    };

    public MixBackgroundMusic() {

        findAudioRecord();

        if (mRecord != null) {
            mRecord.startRecording();
            buffer = new byte[kFrameSize];
            int num = mRecord.read(buffer, 0, kFrameSize);
            Log.d(TAG, "buffer = " + buffer.toString() + ", num = " + num);
        }
    }

    private AudioRecord initAudioRecord(int audioSource, int sampleRate, int channelConfig, int audioFormat) {
        try {
            int bSamples = (audioFormat == AudioFormat.ENCODING_PCM_16BIT) ? 16 : 8;
            int nChannels = (channelConfig == AudioFormat.CHANNEL_CONFIGURATION_MONO) ? 1 : 2;

            // Example: at 44100 Hz and 120 ms, framePeriod is 5292 samples and frameSize is 5292 *
            // 2 * 16 * 1 / 8 = 21168 bytes. The platform's minimum buffer size replaces it when
            // larger.
            int framePeriod = sampleRate * TIMER_INTERVAL / 1000;
            int frameSize = framePeriod * 2 * bSamples * nChannels / 8;
            if (frameSize < AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat)) {
                frameSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
                framePeriod = frameSize / (bSamples * 2 * nChannels / 8);
            }

            AudioRecord recorder = new AudioRecord(audioSource, sampleRate, channelConfig,
                    audioFormat, frameSize);
            switch (recorder.getState()) {
                case AudioRecord.STATE_INITIALIZED:
                    kFrameSize = frameSize;
                    break;
                case AudioRecord.STATE_UNINITIALIZED:
                    recorder.release();
                    recorder = null;
                    break;
            }
            // Null for an uninitialized recorder or for any exception, such as an unsupported
            // rate, so findAudioRecord moves on to the next rate.
            return recorder;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void findAudioRecord() {
        // Tries 44100, 22050, 11025 and 8000 Hz in that order; if all fail, mRecord stays null and
        // init does nothing.
        for (int rate : sampleRates) {
            mRecord = initAudioRecord(MediaRecorder.AudioSource.MIC, rate,
                    AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT);
            if (mRecord != null) {
                break;
            }
        }
    }

    public synchronized void init() {
        if (mRecord == null) {
            return;
        }
        mReading = true;
        Thread th = new Thread() {
            @Override
            public void run() {
                recordAndPlay();
            }
        };
        th.start();
    }

    private void recordAndPlay() {
        mRecord.startRecording();

        try {
            while (!mReqStop) {
                // Capture audio from the mic
                buffer = new byte[kFrameSize];
                int num = mRecord.read(buffer, 0, kFrameSize);
                Log.d(TAG, "buffer = " + buffer.toString() + ", num = " + num);
            }
            Log.d(TAG, "exit loop");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Dump PCM to file failed");
        }
        synchronized (this) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
            mReading = false;
        }

        Log.d(TAG, "clean up");
    }

    public synchronized void stop() {
        mReqStop = true;
        // While the reader thread runs, it performs the release after it sees mReqStop; otherwise
        // the recorder is released here.
        if (!mReading && mRecord != null) {
            mRecord.stop();
            mRecord.release();
            mRecord = null;
        }
    }
}
