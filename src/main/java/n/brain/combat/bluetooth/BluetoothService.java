/*
 * Keeps at most one live worker thread for a single Bluetooth link: listening, connecting, or
 * exchanging data. start and connect cancel whatever runs and launch a new thread. The thread that
 * gets a socket calls connected, which hands the socket to a ConnectedThread that reads until the
 * link drops. Every worker checks itself against the current fields before it reports, so a
 * cancelled thread's late success or failure is ignored. Each state change and each byte read goes
 * to the Handler. Only write and getState are meant for outside callers while a link is up.
 */
package n.brain.combat.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

import n.brain.combat.R;

/**
 * One RFCOMM connection to the other player's device: it listens as a server (start), connects
 * as a client (connect), then reads and writes on the connected socket. It reports to its Handler
 * with the message codes BluetoothActivity declares.
 */
public class BluetoothService {

    private static final String NAME = "BrainCombat";
    /**
     * Both devices must use this same UUID, or the client's socket finds no service to connect to.
     */
    private static final UUID MY_UUID = UUID.fromString("8f3c1a52-6b1e-4d7a-9c2e-5a0b7d4e1f36");

    /**
     * These go out as arg1 of MESSAGE_STATE_CHANGE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    private final Context context;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    private AcceptThread acceptThread;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Guarded by the monitor. setState is called only from synchronized methods.
     */
    private int state = STATE_NONE;

    public BluetoothService(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * arg2 of the state message is 1 on the side that connected as client.
     */
    private void setState(int state, boolean client) {
        this.state = state;
        handler.obtainMessage(BluetoothActivity.MESSAGE_STATE_CHANGE, state, client ? 1 : 0).sendToTarget();
    }

    public synchronized int getState() {
        return state;
    }

    public synchronized void start() {
        cancelThreads();
        acceptThread = new AcceptThread();
        acceptThread.start();
        setState(STATE_LISTEN, false);
    }

    public synchronized void connect(BluetoothDevice device) {
        cancelThreads();
        connectThread = new ConnectThread(device);
        connectThread.start();
        setState(STATE_CONNECTING, true);
    }

    public synchronized void stop() {
        cancelThreads();
        setState(STATE_NONE, false);
    }

    /**
     * The reference is copied under the lock and the write runs outside it, so a slow socket write
     * doesn't block the worker threads that need the monitor.
     */
    public void write(byte[] out) {
        ConnectedThread thread;
        synchronized (this) {
            if (state != STATE_CONNECTED)
                return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Callers hold the lock. Cancelling closes sockets, which unblocks accept, connect or read in
     * those threads so they end.
     */
    private void cancelThreads() {
        if (acceptThread != null) {
            acceptThread.cancel();
            acceptThread = null;
        }
        if (connectThread != null) {
            connectThread.cancel();
            connectThread = null;
        }
        if (connectedThread != null) {
            connectedThread.cancel();
            connectedThread = null;
        }
    }

    /**
     * Called by the thread that got the socket; a thread that was cancelled meanwhile drops it.
     */
    private synchronized void connected(Thread from, BluetoothSocket socket, BluetoothDevice device, boolean client) {
        if (from != acceptThread && from != connectThread) {
            close(socket);
            return;
        }
        // These are cleared before cancelThreads so the winning thread isn't cancelled.
        // ConnectThread.cancel would otherwise close the very socket just handed over.
        acceptThread = null;
        connectThread = null;
        cancelThreads();
        connectedThread = new ConnectedThread(socket);
        connectedThread.start();

        Message msg = handler.obtainMessage(BluetoothActivity.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothActivity.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        handler.sendMessage(msg);
        // The device name is sent before the state so a listener has the name by the time it hears
        // CONNECTED.
        setState(STATE_CONNECTED, client);
    }

    /**
     * A connect that failed or a connection that was lost is told to the player, and the service
     * listens again; a thread that stop() or a new connection cancelled reports nothing.
     */
    private synchronized void failed(Thread from, int text) {
        // AcceptThread never calls this, so a failed listen is only logged.
        if (from != connectThread && from != connectedThread)
            return;
        Message msg = handler.obtainMessage(BluetoothActivity.MESSAGE_TOAST);
        Bundle bundle = new Bundle();
        bundle.putString(BluetoothActivity.TOAST, context.getString(text));
        msg.setData(bundle);
        handler.sendMessage(msg);
        // Listening again means the other player can reconnect without restarting anything.
        start();
    }

    private static void close(java.io.Closeable closeable) {
        try {
            if (closeable != null)
                closeable.close();
        } catch (IOException e) {
            Log.d("##########", "close failed", e);
        }
    }

    private class AcceptThread extends Thread {
        private BluetoothServerSocket serverSocket;

        AcceptThread() {
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e("##########", "listen failed", e);
            }
        }

        public void run() {
            try {
                // Blocks until a peer connects. If cancel closes the server socket, accept throws
                // and the thread ends through the catch.
                BluetoothSocket socket = serverSocket.accept();
                // Only one peer is accepted per listen.
                close(serverSocket);
                connected(this, socket, socket.getRemoteDevice(), false);
            } catch (Exception e) {
                Log.d("##########", "listening ended", e);
            }
        }

        void cancel() {
            close(serverSocket);
            interrupt();
        }
    }

    private class ConnectThread extends Thread {
        private final BluetoothDevice device;
        private BluetoothSocket socket;

        ConnectThread(BluetoothDevice device) {
            this.device = device;
            try {
                socket = device.createRfcommSocketToServiceRecord(MY_UUID);
            } catch (IOException e) {
                Log.e("##########", "create socket failed", e);
            }
        }

        public void run() {
            // Discovery still running slows the connection down.
            adapter.cancelDiscovery();
            try {
                socket.connect();
            } catch (Exception e) {
                close(socket);
                failed(this, R.string.bt_connect_failed);
                return;
            }
            connected(this, socket, device, true);
        }

        void cancel() {
            close(socket);
        }
    }

    private class ConnectedThread extends Thread {
        private final BluetoothSocket socket;

        ConnectedThread(BluetoothSocket socket) {
            this.socket = socket;
        }

        public void run() {
            byte[] buffer = new byte[1024];
            int bytes;
            try {
                InputStream in = socket.getInputStream();
                // read returns -1 at the end of the stream, which ends the loop. The link is then
                // reported lost.
                while ((bytes = in.read(buffer)) > 0) {
                    // Each read is sent as it arrives. One message from the peer may come split
                    // over reads or joined with the next.
                    handler.obtainMessage(BluetoothActivity.MESSAGE_READ, bytes, -1, new String(buffer, 0, bytes)).sendToTarget();
                }
            } catch (IOException e) {
                Log.d("##########", "connection ended", e);
            }
            // After cancel closes the socket, this thread is no longer current, so failed drops
            // the report.
            failed(this, R.string.bt_connection_lost);
        }

        void write(byte[] out) {
            try {
                socket.getOutputStream().write(out);
                // The sent bytes are echoed to the handler as MESSAGE_WRITE.
                handler.obtainMessage(BluetoothActivity.MESSAGE_WRITE, -1, -1, out).sendToTarget();
            } catch (IOException e) {
                Log.e("##########", "write failed", e);
            }
        }

        void cancel() {
            close(socket);
        }
    }
}
