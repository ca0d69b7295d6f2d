/*
 * Shows the user's bluetooth duel record as win, loss and draw counts and as a pie chart, counted
 * from win rows whose mode is "bluetooth". The challenge button opens DeviceList, and the address
 * it returns is passed to a BluetoothService held by the application object. onStart refreshes the
 * stats and then warns that there is no adapter, asks to enable bluetooth, or takes the service.
 * onResume starts the service when its state is STATE_NONE, and onDestroy stops it.
 * bluetoothService stays null until bluetooth is on, either in onStart or after the enable request
 * succeeds.
 */
package n.brain.combat.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.model.Wins;
import n.brain.combat.myCanvas.PieChart;

public class BluetoothActivity extends AppCompatActivity{

    public static final String TOAST = "toast";
    public static final String DEVICE_NAME = "device_name";
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    Button challangeBtn;
    /**
     * Request codes that tell the two results apart in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    bluetoothHolder bth;
    ArrayList<String> devices;
    String connectedDeviceName = null;
    BluetoothAdapter bluetoothAdapter = null;
    BluetoothService bluetoothService = null;
    TextView winsBtTxt;
    TextView lossesBtTxt;
    TextView drawsBtTxt;
    PieChart pieChart;

    /*draw wins losses*/
    float percentLosses;
    float percentWins;
    float percentDraws;
    float circlePercentLosses;
    float circlePercentWins;
    float circlePercentDraws;
    int numOfGames;
    int numOfRandomGames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth);
        pieChart = (PieChart)findViewById(R.id.piechart);
        challangeBtn = (Button)findViewById(R.id.challangeBtn);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // The cast needs the app's Application class to be bluetoothHolder, or it throws
        // ClassCastException.
        bth = (bluetoothHolder)getApplication();
        bth.getApplicationContext();

        challangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a bluetooth adapter the button does nothing.
                if(bluetoothAdapter != null)
                {
                    Intent  i = new Intent(BluetoothActivity.this, DeviceList.class);
                    startActivityForResult(i, REQUEST_CONNECT_DEVICE);
                }
            }
        });
    }

    // Read each time the screen shows, so a duel just played is counted.
    private void showBtGames() {
        DbUtility dbUtility = new DbUtility();
        Integer[] winsLossesDraws;
        ArrayList<Wins> allGames = getBtGames();
        /*if we didn't play any game yet*/
        if(allGames.size()>0) {
            winsLossesDraws = dbUtility.getWinsLossesDraws(allGames);
        }
        else {
            winsLossesDraws = new Integer[]{0, 0, 0};
        }

        winsBtTxt = (TextView) findViewById(R.id.winsBt);
        winsBtTxt.setText(winsLossesDraws[0] + "");
        lossesBtTxt = (TextView) findViewById(R.id.lossesBt);
        lossesBtTxt.setText(winsLossesDraws[1] + "");
        drawsBtTxt = (TextView) findViewById(R.id.drawsBt);
        drawsBtTxt.setText(winsLossesDraws[2] + "");

        // Index 0 holds wins, 1 losses and 2 draws; the total is the divisor for every percentage.
        numOfGames = winsLossesDraws[0] + winsLossesDraws[1] + winsLossesDraws[2];

        // Example: 3 wins, 1 loss and 0 draws give 75, 25 and 0.
        percentWins = getPercent(winsLossesDraws[0], numOfGames);
        percentLosses = getPercent(winsLossesDraws[1], numOfGames);
        percentDraws = getPercent(winsLossesDraws[2], numOfGames);

        // Converts each percentage to degrees of the circle: 75 becomes 270.
        circlePercentWins = getCirclePercent(percentWins);
        circlePercentLosses = getCirclePercent(percentLosses);
        circlePercentDraws = getCirclePercent(percentDraws);

        // Degrees are truncated to int for the chart, so the slices may sum to slightly under 360.
        pieChart.setWins((int) (circlePercentWins));
        pieChart.setLosses((int) (circlePercentLosses));
        pieChart.setDraws((int) (circlePercentDraws));
        pieChart.setPercentWin(percentWins);
    }

    @Override
    public void  onStart(){
        super.onStart();
        // Runs on every start, so the counts include a duel just finished.
        showBtGames();
        if(bluetoothAdapter == null)
        {
            Toast.makeText(this, "Your blouetooth isn' available",Toast.LENGTH_LONG).show();
        }
        else if(!bluetoothAdapter.isEnabled())
        {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // The user's answer comes back in onActivityResult under REQUEST_ENABLE_BT.
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        }
        else  if(bluetoothService == null)
        {
            // The service is taken only when bluetooth is already enabled.
            bluetoothService = bth.bluetoothService;
        }
    }


    @Override
    public synchronized void onResume()
    {
        super.onResume();

        if(bluetoothService != null)
        {
            // start() is called only when the service is in STATE_NONE.
            if(bluetoothService.getState() == BluetoothService.STATE_NONE)
            {
                bluetoothService.start();
            }
        }
    }

    @Override
    public  void onDestroy()
    {
        super.onDestroy();
        // Stops the service shared through the application object when this activity is destroyed.
        if(bluetoothService != null)
            bluetoothService.stop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The same layout is reloaded for either orientation.
        int orientation = this.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            this.setContentView(R.layout.activity_bluetooth);
        } else {
            this.setContentView(R.layout.activity_bluetooth);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        switch (requestCode)
        {
            case REQUEST_CONNECT_DEVICE:

                if(resultCode == RESULT_OK)
                {
                    // DeviceList returns the chosen device under the "device_address" extra.
                    String address = data.getExtras().getString("device_address");
                    BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                    // bluetoothService is only set once bluetooth is enabled (onStart or the
                    // enable request's result).
                    bluetoothService.connect(device);
                }
                break;
            case  REQUEST_ENABLE_BT:

                if(resultCode == RESULT_OK)
                {bluetoothService = bth.bluetoothService;}
                else
                {
                    Toast.makeText(this, "You can't play without bluetooth",Toast.LENGTH_SHORT).show();
                }
        }

    }


    /**
     * count*100/numOfGames uses integer division before the result becomes a float, so 2 of 3
     * gives 66. Zero games return 0 and avoid dividing by zero.
     */
    private float getPercent(int count, int numOfGames){
        float percent;
        if(numOfGames==0){
            percent=0;
        }
        else
            percent=(count*100)/numOfGames;
        return percent;
    }

    private float getCirclePercent(float percent){
        // Maps 0–100 percent onto 0–360 degrees.
        return 360*percent/100;
    }

    private ArrayList<Wins> getBtGames(){
        // Only rows whose mode equals "bluetooth" are read; a null cursor yields an empty list.
        Cursor cursor1=getContentResolver().query(MyContentProvider.CONTENT_URI3, DbUtility.win_projection, "mode=?", new String[]{"bluetooth"}, null);
        DbUtility dbUtility = new DbUtility();
        ArrayList<Wins> w;
        if(cursor1!=null)
            w = dbUtility.getAllWins(cursor1);
        else
            w=new ArrayList<>();
        return w;
    }

}
