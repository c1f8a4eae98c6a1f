/*
 * Runs a two-phone RFCOMM link as a small state machine. start() opens a listening thread and
 * connect() opens an outgoing one. Whichever gets a socket first hands it to connected(), which
 * stops the others and starts the single thread that reads and writes. The thread fields and
 * mState are guarded by this object's monitor. Each worker re-checks under that lock that it is
 * still the current thread before acting, and a replaced one closes its socket instead. The caller
 * learns of state changes, the device name, reads, writes and failures only as handler messages.
 * After a failure or a loss the service listens again.
 */
package com.cocos.game.cocos;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Sets up and manages the RFCOMM connection between two phones: one thread listens for an incoming
 * connection, one opens an outgoing connection, and one carries the data once connected. Every
 * change of state and every message goes to the handler, with the codes in Constants.
 */
@SuppressLint("MissingPermission")
public class BluetoothChatService {
    private static final String TAG = "BluetoothChatService";

    // Name and UUID of the app's service record; both phones use the same.
    private static final String NAME = "BluetoothChatService";
    /**
     * Both phones must use this same UUID, or the outgoing connect cannot find the listening
     * service.
     */
    private static final UUID MY_UUID = UUID.fromString("5f3b8a52-9c1e-4d7a-b6e0-2a41c9d8f317");

    // States sent to BluetoothTools.mHandler with MESSAGE_STATE_CHANGE
    static final int STATE_NONE = 0;
    /**
     * Each state travels in arg1 of a MESSAGE_STATE_CHANGE message.
     */
    static final int STATE_LISTEN = 1;
    static final int STATE_CONNECTING = 2;
    static final int STATE_CONNECTED = 3;

    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * After construction it is changed only through setState, and it is read under the monitor.
     */
    private int mState;

    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mState = STATE_NONE;
        mHandler = handler;
    }

    /**
     * Each change is logged and sent as MESSAGE_STATE_CHANGE with the new state in arg1; arg2 is
     * unused (-1).
     */
    private synchronized void setState(int state) {
        Log.d(TAG, "setState() " + mState + " -> " + state);
        mState = state;
        mHandler.obtainMessage(Constants.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * Ends any attempt or connection and listens for a phone that connects.
     */
    public synchronized void start() {
        // Cancelling first lets start() also serve as the reset after a failed or lost link. An
        // existing accept thread is kept, so a second start() opens no second server socket.
        cancelConnectThreads();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        setState(STATE_LISTEN);
    }

    /**
     * Ends any attempt or connection and connects to the device.
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // An earlier attempt or open link is closed, but the accept thread keeps listening. An
        // incoming phone can still win the race, and whichever reaches connected() first stops the
        // other.
        cancelConnectThreads();
        mConnectThread = new ConnectThread(device, secure);
        mConnectThread.start();
        setState(STATE_CONNECTING);
    }

    /**
     * Called under the monitor by the worker that got the socket. It tears down every other thread
     * before starting the data thread, so at most one ConnectedThread exists.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnectThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();

        // The device name goes in a Bundle under Constants.DEVICE_NAME. It is queued before the
        // CONNECTED state, so the handler receives the name first.
        Message msg = mHandler.obtainMessage(Constants.MESSAGE_DEVICE_NAME);
        Bundle bundle = new Bundle();
        bundle.putString(Constants.DEVICE_NAME, device.getName());
        msg.setData(bundle);
        mHandler.sendMessage(msg);
        setState(STATE_CONNECTED);
    }

    /**
     * Closes every connection and stops listening.
     */
    public synchronized void stop() {
        cancelConnectThreads();
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
        setState(STATE_NONE);
    }

    /**
     * Writes to the connected phone; does nothing while not connected.
     */
    public void write(byte[] out) {
        // The thread is picked under the lock, but the write runs outside it. A slow socket write
        // therefore does not hold up connect, stop or the workers' state checks.
        ConnectedThread r;
        synchronized (this) {
            if (mState != STATE_CONNECTED) return;
            r = mConnectedThread;
        }
        r.write(out);
    }

    /**
     * Not synchronized itself; start, connect, connected and stop all call it while holding the
     * monitor.
     */
    private void cancelConnectThreads() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    /**
     * The identity check drops reports from an attempt that connect() or stop() has already
     * replaced. Only the current attempt reports CONNECTION_FAILED and restarts listening.
     */
    private synchronized void connectionFailed(ConnectThread thread) {
        if (mConnectThread != thread) return;
        mConnectThread = null;
        mHandler.obtainMessage(Constants.CONNECTION_FAILED).sendToTarget();
        start();
    }

    /**
     * As with connectionFailed, a data thread that was already replaced neither reports
     * CONNECTION_LOST nor restarts listening.
     */
    private synchronized void connectionLost(ConnectedThread thread) {
        if (mConnectedThread != thread) return;
        mConnectedThread = null;
        mHandler.obtainMessage(Constants.CONNECTION_LOST).sendToTarget();
        start();
    }

    /**
     * Close errors are only logged, so the cleanup paths never throw.
     */
    private static void close(Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "close() failed", e);
        }
    }

    // Listens until a phone connects or it is cancelled.
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        /**
         * A failed listen leaves mmServerSocket null, which both run() and cancel() check for.
         */
        AcceptThread() {
            BluetoothServerSocket tmp = null;
            try {
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, MY_UUID);
            } catch (IOException e) {
                Log.e(TAG, "listen() failed", e);
            }
            mmServerSocket = tmp;
        }

        public void run() {
            if (mmServerSocket == null) return;
            BluetoothSocket socket;
            try {
                // accept() blocks until a phone connects. When cancel() closes the server socket,
                // accept() throws and the thread ends quietly.
                socket = mmServerSocket.accept();
            } catch (IOException e) {
                Log.i(TAG, "accept() ended", e);
                return;
            }
            synchronized (BluetoothChatService.this) {
                // A thread that stop() or connected() has already replaced closes the accepted
                // socket rather than taking over.
                if (mAcceptThread == this) {
                    connected(socket, socket.getRemoteDevice());
                } else {
                    close(socket);
                }
            }
        }

        void cancel() {
            if (mmServerSocket != null) close(mmServerSocket);
        }
    }

    // Opens an outgoing connection to one device.
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final boolean mmSecure;
        /**
         * It is volatile because run() sets it on this thread while cancel() reads it from the
         * caller's thread.
         */
        private volatile BluetoothSocket mmSocket;

        ConnectThread(BluetoothDevice device, boolean secure) {
            mmDevice = device;
            mmSecure = secure;
        }

        public void run() {
            try {
                // secure chooses an authenticated, encrypted link; otherwise the insecure variant
                // is used.
                mmSocket = mmSecure
                        ? mmDevice.createRfcommSocketToServiceRecord(MY_UUID)
                        : mmDevice.createInsecureRfcommSocketToServiceRecord(MY_UUID);
                mmSocket.connect();
            } catch (IOException e) {
                Log.e(TAG, "connect() failed", e);
                // Creating the socket can fail before mmSocket is set, hence the null check.
                if (mmSocket != null) close(mmSocket);
                connectionFailed(this);
                return;
            }
            synchronized (BluetoothChatService.this) {
                // A newer connect() or a stop() may have replaced this attempt while it was
                // connecting. In that case the new socket is closed unused.
                if (mConnectThread != this) {
                    close(mmSocket);
                    return;
                }
                // Cleared before connected() so that its cancelConnectThreads does not close the
                // socket that just connected.
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        void cancel() {
            if (mmSocket != null) close(mmSocket);
        }
    }

    // Carries the data of one connection.
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private InputStream mmInStream;
        private OutputStream mmOutStream;

        ConnectedThread(BluetoothSocket socket) {
            mmSocket = socket;
            try {
                mmInStream = socket.getInputStream();
                mmOutStream = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, "streams not created", e);
            }
        }

        public void run() {
            // Each read yields up to 1024 bytes, sent as one MESSAGE_READ string with the byte
            // count in arg1. Longer data, or data the stream splits, arrives as several messages.
            byte[] buffer = new byte[1024];
            while (true) {
                int bytes;
                try {
                    bytes = mmInStream.read(buffer);
                } catch (IOException e) {
                    // A read error is treated like end of stream. cancel() closing the socket also
                    // lands here, and connectionLost then ignores it because this thread was
                    // already replaced.
                    bytes = -1;
                }
                if (bytes < 0) {
                    connectionLost(this);
                    return;
                }
                mHandler.obtainMessage(Constants.MESSAGE_READ, bytes, -1, new String(buffer, 0, bytes))
                        .sendToTarget();
            }
        }

        /**
         * Runs on the caller's thread. A successful write is echoed to the handler as
         * MESSAGE_WRITE; a failed one is only logged.
         */
        void write(byte[] buffer) {
            try {
                mmOutStream.write(buffer);
                mmOutStream.flush();
                mHandler.obtainMessage(Constants.MESSAGE_WRITE, -1, -1, new String(buffer)).sendToTarget();
            } catch (IOException e) {
                Log.e(TAG, "write() failed", e);
            }
        }

        /**
         * Closing the socket also unblocks the read in run().
         */
        void cancel() {
            close(mmSocket);
        }
    }
}
