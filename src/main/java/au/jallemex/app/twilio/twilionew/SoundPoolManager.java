package au.jallemex.app.twilio.twilionew;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.SoundPool;

import com.rsvp.app.R;

/**
 * The ringing of an incoming call: one looped sound, shared by the call screen and the incoming
 * call service.
 */
public class SoundPoolManager {
    private static SoundPoolManager instance;
    private SoundPool soundPool;
    private int ringingSoundId;
    private int ringingStreamId;
    private boolean loaded = false;
    private boolean playing = false;

    private SoundPoolManager(Context context) {
        soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();
        // A play asked for while the sound still loads starts once it is loaded.
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                loaded = true;
                if (playing) {
                    ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f);
                }
            }
        });
        ringingSoundId = soundPool.load(context.getApplicationContext(), R.raw.incoming, 1);
    }

    public static SoundPoolManager getInstance(Context context) {
        if (instance == null) {
            instance = new SoundPoolManager(context);
        }
        return instance;
    }

    public void playRinging() {
        if (!playing) {
            playing = true;
            if (loaded) {
                ringingStreamId = soundPool.play(ringingSoundId, 1f, 1f, 1, -1, 1f);
            }
        }
    }

    public void stopRinging() {
        if (playing) {
            playing = false;
            soundPool.stop(ringingStreamId);
        }
    }

    /**
     * Frees the sound; the next getInstance loads it again.
     */
    public void release() {
        stopRinging();
        soundPool.release();
        instance = null;
    }
}
