package n.brain.combat.main;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import n.brain.combat.R;

/**
 * Loops the music track. Started, it plays when music is on in myPref; bound, it hands itself to
 * the activity, which pauses or stops it.
 */
public class MusicService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayer mPlayer;

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        createPlayer();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Music defaults to on. When it is off, a start command plays nothing.
        boolean musicOn = getSharedPreferences("myPref", MODE_PRIVATE).getBoolean("music", true);
        if (musicOn) {
            // The player is null after stopMusic, so a later start builds a new one.
            if (mPlayer == null)
                createPlayer();
            if (mPlayer != null && !mPlayer.isPlaying())
                mPlayer.start();
        }
        // The system does not restart the service on its own after killing it.
        return START_NOT_STICKY;
    }

    private void createPlayer() {
        mPlayer = MediaPlayer.create(this, R.raw.music);
        if (mPlayer != null) {
            // Looping keeps the track playing until it is paused or stopped.
            mPlayer.setLooping(true);
        }
    }

    public void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Stops and frees the player and ends the started service; a later start plays again.
     */
    public void stopMusic() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            // Nulling it stops onStartCommand from reusing a released player and stops onDestroy
            // from releasing it twice.
            mPlayer = null;
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
