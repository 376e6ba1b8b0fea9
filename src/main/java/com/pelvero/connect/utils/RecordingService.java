package com.pelvero.connect.utils;

import android.app.Service;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.IBinder;

import java.io.IOException;

/**
 * Records the microphone into the file named by the "path" extra from start until the service is
 * stopped. The recorder is public so the screen can pause and resume it.
 */
public class RecordingService extends Service {

    public static MediaRecorder mRecorder;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mRecorder.release();
        }
        mRecorder = new MediaRecorder();
        mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mRecorder.setOutputFile(intent.getStringExtra("path"));
        try {
            mRecorder.prepare();
            mRecorder.start();
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                // stop throws when nothing was recorded yet, e.g. stopped right after the start.
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
        super.onDestroy();
    }
}
