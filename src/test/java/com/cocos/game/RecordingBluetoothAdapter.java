/*
 * Robolectric shadow that keeps the default RFCOMM listen behaviour and also records each server
 * socket it returns.
 */
package com.cocos.game;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.IOException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/** Keeps each server socket that the app listens on, so that a test can connect the other phone. */
@Implements(BluetoothAdapter.class)
public class RecordingBluetoothAdapter extends ShadowBluetoothAdapter {
    /**
     * Static, so it is shared across shadow instances; copy-on-write, so a test can read it while
     * the app's thread adds to it.
     */
    static final List<BluetoothServerSocket> serverSockets = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
        // The socket from the default shadow is the one stored, so a test connects to the same
        // socket the app accepts on.
        BluetoothServerSocket socket = super.listenUsingRfcommWithServiceRecord(name, uuid);
        serverSockets.add(socket);
        return socket;
    }
}
