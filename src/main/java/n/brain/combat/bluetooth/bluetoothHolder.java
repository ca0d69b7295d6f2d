package n.brain.combat.bluetooth;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import n.brain.combat.bluetooth.btView.PickGameActivity;

/**
 * The application object: owns the one BluetoothService, hands each of its messages on to the
 * screen that set the inner handler, and opens PickGameActivity when the devices are connected.
 */
public class bluetoothHolder extends Application {

    /**
     * One service serves the whole app, so the connection outlives any single screen.
     */
    public BluetoothService bluetoothService;
    private Handler innerHandler;
    private String deviceName;

    @Override
    public void onCreate() {
        super.onCreate();
        bluetoothService = new BluetoothService(this, handler);
    }

    public void setInnerHandler(Handler innerHandler) {
        this.innerHandler = innerHandler;
    }

    /**
     * Bound to the main looper, so forwarding and startActivity run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The name is kept because it arrives before STATE_CONNECTED and is needed in the
            // intent below.
            if (msg.what == BluetoothActivity.MESSAGE_DEVICE_NAME)
                deviceName = msg.getData().getString(BluetoothActivity.DEVICE_NAME);

            if (innerHandler != null)
                innerHandler.sendMessage(Message.obtain(msg));

            // arg2 is 1 on the side that connected as client: the challenger picks first.
            if (msg.what == BluetoothActivity.MESSAGE_STATE_CHANGE && msg.arg1 == BluetoothService.STATE_CONNECTED) {
                Intent i = new Intent(bluetoothHolder.this, PickGameActivity.class);
                // Starting an activity from the Application context requires NEW_TASK.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("challenger", msg.arg2 == 1);
                i.putExtra(BluetoothActivity.DEVICE_NAME, deviceName);
                startActivity(i);
            }
        }
    };
}
