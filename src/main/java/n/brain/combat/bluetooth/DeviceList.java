/*
 * Shows a picker of Bluetooth devices: paired ones are listed at once, and ones found by discovery
 * are added as their broadcasts arrive. A tap stops discovery and returns the chosen address as
 * the activity result.
 */
package n.brain.combat.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import n.brain.combat.R;

/**
 * Lists the paired devices and those that discovery finds; the tapped one goes back to the
 * caller as "device_address".
 */
public class DeviceList extends AppCompatActivity {

    BluetoothAdapter bluetoothAdapter;
    ArrayAdapter<String> devicesAdapter;
    /**
     * Parallel to the adapter's rows, so a tapped position indexes its address.
     */
    ArrayList<String> addresses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);

        devicesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.deviceList);
        listView.setAdapter(devicesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stops discovery before returning, so it doesn't slow the caller's connect.
                bluetoothAdapter.cancelDiscovery();
                Intent i = new Intent();
                i.putExtra("device_address", addresses.get(position));
                setResult(RESULT_OK, i);
                finish();
            }
        });

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices())
            addDevice(device);

        // The receiver is registered before discovery starts, so no found device is missed.
        // onDestroy unregisters it.
        registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bluetoothAdapter.cancelDiscovery();
        unregisterReceiver(receiver);
    }

    private void addDevice(BluetoothDevice device) {
        // A paired device can also turn up in discovery, and discovery may report a device more
        // than once. Keying on the address shows each device once.
        if (!addresses.contains(device.getAddress())) {
            addresses.add(device.getAddress());
            devicesAdapter.add(device.getName() + "\n" + device.getAddress());
        }
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            addDevice((BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE));
        }
    };
}
