/*
 * Start-up screen that plays a bundled video and meanwhile fetches network time on a worker
 * thread, reads the stored profile and seeds the games table when it is empty. After a fixed delay
 * it opens either profile creation or Main2Activity. The worker thread and the delayed runnable
 * share only the volatile now field. That field stays 0 if the time request fails or has not
 * finished when the delay ends.
 */
package n.brain.combat.main;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.Date;

import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.model.Game;
import n.brain.combat.model.Profile;
import n.brain.combat.profile.MainProfileActivity;

import util.SntpClient;

public class SplashScreen extends AppCompatActivity {

    /**
     * Delay in milliseconds before leaving the splash screen.
     */
    private static int SPLASH_TIME_OUT = 9000;
    Cursor cursor;
    ArrayList<String> titles;
    VideoView videoView;
    /**
     * Written by the time thread and read on the main thread, hence volatile.
     */
    volatile long now = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SntpClient client = new SntpClient();
                    if(client.requestTime("0.pool.ntp.org",3000)){
                        // Current time is the NTP time plus the elapsed time since the response
                        // was received; for example, NTP time 1,000,000 ms with reference 50,000
                        // and elapsed clock 50,200 gives 1,000,200.
                        now = client.getNtpTime() + SystemClock.elapsedRealtime() - client.getNtpTimeReference();
                        Log.d("##########", new Date(now).toString());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        thread.start();

        setContentView(R.layout.activity_splash_screen);

        videoView = (VideoView)findViewById(R.id.videoView);
        String path = "android.resource://" + getPackageName() + "/" + R.raw.video_1;
        Uri videoPath = Uri.parse(path);
        videoView.setVideoURI(videoPath);

        videoView.requestFocus();
        videoView.start();

        Log.d("#########",this.getDatabasePath("brain.db").exists() + " 55555555555555555555555555");

        // Column lists for the profile and game tables in the content provider.
        String[] projection1 = new String[] {"_id","first_name", "last_name", "username", "password", "img_uri","points","title"};
        String[] projection2 = new String[] {"_id","name", "img_name", "path", "time"};

        cursor = this.getContentResolver().query(MyContentProvider.CONTENT_URI1,projection1,null,null,null);
        DbUtility dbUtility = new DbUtility();
        final Profile profile = dbUtility.getProfile(cursor);
        Cursor cursor2 = this.getContentResolver().query(MyContentProvider.CONTENT_URI2,projection2,null,null,null);
        ArrayList<Game> gameList = DbUtility.getAllGames(cursor2);
        // Seeds the games table only when the provider returns no rows, so later launches do not
        // insert the list again.
        if(gameList.size() == 0)
            insertAllGames();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A null profile from DbUtility sends the user to profile creation; otherwise the
                // main screen gets the network time as the timer extra.
                if(profile == null) {
                    Intent i = new Intent(SplashScreen.this, MainProfileActivity.class);
                    startActivity(i);
                }else{
                    Intent i = new Intent(SplashScreen.this, Main2Activity.class);
                    i.putExtra("timer",now);
                    startActivity(i);
                }
                // Finishing removes the splash screen from the back stack.
                finish();
            }
        }, SPLASH_TIME_OUT);

    }


    /**
     * Inserts each game from DbUtility's built-in list into the games table, one insert per game,
     * copying name, image name, path and time.
     */
    public void insertAllGames(){
        ArrayList<Game> games = DbUtility.getAllGames();
        for(int i = 0; i < games.size(); i++){
            ContentValues cv = new ContentValues();
            cv.put("name",games.get(i).getName());
            cv.put("img_name",games.get(i).getImgName());
            cv.put("path",games.get(i).getPath());
            cv.put("time",games.get(i).getTime());

            this.getContentResolver().insert(MyContentProvider.CONTENT_URI2,cv);
        }
    }
}
