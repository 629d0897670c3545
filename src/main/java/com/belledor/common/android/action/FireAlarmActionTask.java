/*
 * Raises an alarm as a background task: it starts a 10-second vibration, sets the music stream to
 * its maximum volume, plays the alarm sound and then waits, checking once a second whether the
 * task is quitting. Quitting stops the sound and the vibration and reports cancelled. Any
 * exception releases the player and reports failed; otherwise the player is released and the task
 * reports success.
 */
package com.belledor.common.android.action;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.belledor.amdm.android.common.R;
import com.belledor.common.android.util.ArandaLog;
import com.telly.groundy.GroundyTask;
import com.telly.groundy.TaskResult;

public class FireAlarmActionTask extends GroundyTask {

    private final long VIBRATOR_TIME = 10000;
    private final int TASK_TIME = 10;

    private MediaPlayer mp;

    @Override
    protected TaskResult doInBackground() {

        ArandaLog.d("Execute Alarm Action");

        try {
            AudioManager audio = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);

            vibrator.vibrate(VIBRATOR_TIME);

            int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

            audio.setStreamVolume(AudioManager.STREAM_MUSIC, max,
                    AudioManager.FLAG_VIBRATE | AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

            mp = MediaPlayer.create(getContext(), R.raw.alarm);

            mp.start();

            //wait
            for( int second = 0; second <= TASK_TIME ;  second++ ) {
                Thread.sleep(1000);

                //is quitting ?
                if ( isQuitting() ){

                    closeMediaPlayer();
                    vibrator.cancel();

                    return cancelled();
                }

            }

        } catch (Exception ex) {
            ArandaLog.e("Error executing FireAlarmAction", ex);
            closeMediaPlayer();

            return failed();
        }

        closeMediaPlayer();
        return succeeded();
    }

    /**
     * The null check covers an exception thrown before the player was assigned.
     */
    private void closeMediaPlayer(){
        if (mp != null) {
            mp.stop();
            mp.reset();
            mp.release();
        }
    }
}
