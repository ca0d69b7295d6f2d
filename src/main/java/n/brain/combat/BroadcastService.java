/*
 * Runs a chain of countdown rounds numbered by currentTimer, which ends once the number reaches 4.
 * Each start command moves back one round, or jumps to the round and remaining time carried in the
 * intent. It then broadcasts the round and starts a CountDownTimer if the round is below 4. Each
 * tick broadcasts the whole seconds left and the round on COUNTDOWN_BR. Each finish adds one to
 * the round, rebroadcasts it on COUNTDOWN_CURRENT_TIMER and starts a full-length timer until 4 is
 * reached. The fields currentTimer, millisec and isCounting are shared by onStartCommand and the
 * timer callbacks.
 */
package n.brain.combat;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import n.brain.combat.main.Main2Activity;

public class BroadcastService extends Service
{
    private static final String TAG = "##########";
    public static final String COUNTDOWN_BR = "n.brain.combat.countdown_br";

    /**
     * One Intent is reused for every tick, and its extras are overwritten each time before
     * sending.
     */
    Intent	  bi 	                    = new Intent(COUNTDOWN_BR);
    public static final String COUNTDOWN_CURRENT_TIMER = "current_timer_broadcast";
    Intent sendCurrentTimerToMain = new Intent(COUNTDOWN_CURRENT_TIMER);
    CountDownTimer cdt 		  	= null;
    /**
     * Length of the next timer started from onStartCommand; onFinish resets it to the full length,
     * so a shortened time applies only to the round being resumed.
     */
    long millisec				= Main2Activity.ONE_CURRENT_MILISEC;
 	/**
 	 * Set on the first tick and cleared in onFinish; onStartCommand reads it to cancel the running
 	 * timer before making a new one.
 	 */
 	boolean isCounting;


    private int currentTimer;


    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onCreate()
    {
        super.onCreate();
        // Starting at 4 means the first command without a "currentTimer" extra lowers it to 3,
        // which is below 4 and so starts a timer.
        currentTimer = 4;

                Log.d(TAG, "onCreate");
        Log.d(TAG, "Starting timer..." );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // The decrement happens before the extra is read, so a supplied round replaces it; with no
        // extra, each command moves back one round.
        currentTimer--;
        int timerExtra = intent.getIntExtra("currentTimer", -1);

        // -1 is the default returned when the intent has no "currentTimer" extra.
        if(timerExtra != -1)
        {
            currentTimer = timerExtra;
            millisec = intent.getLongExtra("secLeft", Main2Activity.ONE_CURRENT_MILISEC);
            intent.removeExtra("currentTimer");
            intent.removeExtra("secLeft");
        }

        Log.d(TAG, "onStartCommand " + currentTimer);
        sendCurrentTimerToMain.putExtra("current_timer", currentTimer);
        sendBroadcast(sendCurrentTimerToMain);

        // Cancelling first keeps two timers from running at once, each of which would add one to
        // currentTimer when it finishes.
        if(isCounting)
            cdt.cancel();

        // At 4 or above no timer is made, so the chain stops here.
        if(currentTimer < 4) {
            createCountDownTimer(millisec);
            cdt.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy()
    {
        Log.d(TAG, "onDestroy");
        if(cdt != null)
            cdt.cancel();
        super.onDestroy();
    }

    private void createCountDownTimer(long m)
    {
        // Ticks come every 1000 ms, and millisUntilFinished/1000 truncates: 4500 ms left is sent
        // as 4.
        cdt = new CountDownTimer(m, 1000)
        {
            public void onTick(long millisUntilFinished)
            {
                isCounting = true;
                bi.putExtra("countdown", millisUntilFinished/1000);
                bi.putExtra("current_timer", currentTimer);
                sendBroadcast(bi);
            }

            public void onFinish()
            {
                Log.d(TAG, "Timer finished. Current timer: "+currentTimer );
                isCounting = false;
                millisec = Main2Activity.ONE_CURRENT_MILISEC;
                // Example: round 3 finishes and becomes 4, which is broadcast, and no further
                // timer is started.
                currentTimer = currentTimer + 1;
                sendCurrentTimerToMain.putExtra("current_timer", currentTimer);
                sendBroadcast(sendCurrentTimerToMain);
                if(currentTimer < 4)
                {
                    Log.d(TAG, currentTimer+" in service onFinish");
                    createCountDownTimer(Main2Activity.ONE_CURRENT_MILISEC);
                    cdt.start();
                }
            }
        };
    }

    @Override
    public IBinder onBind(Intent arg0)
    {
        // Returns null, so clients can only start the service and cannot bind to it.
        return null;
    }


    public int getCurrentTimer() {
        return currentTimer;
    }

    public void setCurrentTimer(int currentTimer) {
        this.currentTimer = currentTimer;
    }

    /**
     * Builds a notification whose tap opens Main2Activity, then promotes the service to the
     * foreground under notification id 1337.
     */
    private void runAsForeground(){
        Intent notificationIntent = new Intent(this, Main2Activity.class);
        PendingIntent pendingIntent=PendingIntent.getActivity(this, 0,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification=new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("foreground service notification")
                .setContentIntent(pendingIntent).build();

        startForeground(1337, notification);
    }
}
