/*
 * Screen with music and sound toggles: it loads them from the myPref preferences, writes them back
 * when the view sends SAVE, and then opens Main2Activity.
 */
package n.brain.combat.main;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import n.brain.combat.main.statistic.SettingsView;

public class SettingsActivity extends Activity {

    /**
     * Message code the settings view sends to request a save.
     */
    public static final int SAVE =  18;

    SettingsView settingsView;
    boolean musicOn;
    boolean soundOn;

    /**
     * Created while the activity is constructed, so it handles messages on the main thread's
     * looper.
     */
    private final Handler settingsHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SAVE:{
                    saveSettingsData();
                    Intent i = new Intent(SettingsActivity.this,Main2Activity.class);
                    startActivity(i);
                }break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadSettingsData();
        settingsView = new SettingsView(this);
        settingsView.setHandler(settingsHandler);
        settingsView.setMusic(musicOn);
        settingsView.setSound(soundOn);
        setContentView(settingsView);
    }

    void loadSettingsData(){
        SharedPreferences sp = getSharedPreferences("myPref",MODE_PRIVATE);
        // Both toggles default to on when nothing has been saved yet.
        musicOn = sp.getBoolean("music",true);
        soundOn = sp.getBoolean("sound", true);
    }

    void saveSettingsData(){
        SharedPreferences sp = getSharedPreferences("myPref",MODE_PRIVATE);
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("music",settingsView.isMusic());
        spe.putBoolean("sound",settingsView.isSound());
        // commit writes synchronously, so the values are stored before Main2Activity is started.
        spe.commit();
    }

}
