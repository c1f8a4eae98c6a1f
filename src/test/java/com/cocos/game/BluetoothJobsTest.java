/*
 * Robolectric tests of the Bluetooth commands the script sends. They cover the support and
 * permission checks, the enable and discoverable prompts, and device search. They also cover the
 * two-phone link, from listening or connecting through messages to teardown. A recording adapter
 * shadow keeps each server socket the app opens. A test can then play the other phone by
 * connecting to that socket, or by feeding and reading a shadow socket's streams. Permissions,
 * bonded devices, scan mode and discovery broadcasts are set through shadows. Connection results
 * are waited for with await, since the link runs on background threads.
 */
package com.cocos.game;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_ADVERTISE;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.BLUETOOTH_SCAN;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;

@Config(shadows = RecordingBluetoothAdapter.class)
public class BluetoothJobsTest extends ScriptTestBase {
    /**
     * The two permission groups. The app asks for them in this order, under request codes 1001 and
     * 1002, as the permission test checks.
     */
    private static final String[] BLUETOOTH = {BLUETOOTH_SCAN, BLUETOOTH_ADVERTISE, BLUETOOTH_CONNECT};
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};
    private BluetoothAdapter adapter;

    @Before
    public void phone() {
        // serverSockets is static on the shadow class, so it is cleared before each test.
        // phoneConnects takes index 0 as this test's first listening socket.
        RecordingBluetoothAdapter.serverSockets.clear();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /**
     * The adapter returns a device for the address, and its shadow then gets the given name and
     * bond state.
     */
    private BluetoothDevice device(String address, String name, boolean bonded) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        return device;
    }

    private void bonded(BluetoothDevice... devices) {
        // LinkedHashSet keeps the order given, which the listing and the index chosen in
        // connectDevice depend on.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>(Arrays.asList(devices)));
    }

    private void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        // The broadcast is followed by idle so that it is handled before the test checks the
        // results.
        idle();
    }

    private void found(BluetoothDevice device) {
        broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    /** The names in each bluetoothDevice list that native sent. */
    private List<List<String>> lists() {
        List<List<String>> lists = new ArrayList<>();
        for (String arg : args("bluetoothDevice")) {
            List<String> names = new ArrayList<>();
            // Each event's JSON holds a list array of objects; only their name fields are kept.
            for (JsonElement entry : json(arg).getAsJsonArray("list")) {
                names.add(entry.getAsJsonObject().get("name").getAsString());
            }
            lists.add(names);
        }
        return lists;
    }

    /** The other phone connects to the socket that the app listens on. */
    private static void phoneConnects(BluetoothDevice device) {
        // Uses the first server socket the app opened in this test.
        ShadowBluetoothServerSocket server = Shadow.extract(RecordingBluetoothAdapter.serverSockets.get(0));
        server.deviceConnected(device);
    }

    /** Lists Bob, connects to him as user "u" and returns the socket that leads to him. */
    private BluetoothSocket connectToBob() throws Exception {
        BluetoothDevice bob = device("00:11:22:33:44:02", "Bob", true);
        bonded(device("00:11:22:33:44:01", "Alice", true), bob);
        startApp();
        send("searchDevice", "");
        send("connectDevice", "{\"index\":1,\"userId\":\"u\"}");
        await("gameStart", 1);
        return bob.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private static void deny(ShadowActivity.PermissionsRequest request, Activity activity) {
        // -1 is PackageManager.PERMISSION_DENIED for every permission. The activity's own callback
        // then runs as the system would call it.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, -1);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    @Test
    public void isBluetoothSupportTellsWhetherThePhoneHasBluetooth() {
        startApp();
        send("isBluetoothSupport", "");
        // The first activity is torn down and a new process is set up, so the second launch sees
        // an adapter without Bluetooth.
        controller.pause().stop().destroy();
        newProcess();
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        startApp();
        send("isBluetoothSupport", "");
        // Both answers arrive in one list, in the order they were sent.
        assertEquals(Arrays.asList("{\"isSupport\":true}", "{\"isSupport\":false}"), args("isBluetoothSupport"));
    }

    @Test
    public void checkPermissionOnlyReportsWhetherAllAreHeld() {
        startApp();
        // checkPermission answers true only once both groups are held, and it never requests them
        // itself.
        send("checkPermission", "");
        grant(BLUETOOTH);
        send("checkPermission", "");
        grant(LOCATION);
        send("checkPermission", "");
        assertEquals(Arrays.asList("{\"isEnabled\":false}", "{\"isEnabled\":false}", "{\"isEnabled\":true}"),
                args("checkPermission"));
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void isBluetoothEnabledReportsOnOrAsksToTurnItOn() {
        grant(BLUETOOTH);
        grant(LOCATION);
        startApp();
        // The argument says whether to prompt. With Bluetooth off, false starts no prompt, and as
        // checked below it sends no answer either.
        send("isBluetoothEnabled", "false");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // With true, the enable prompt is started for a result, and the answer waits for that
        // result.
        send("isBluetoothEnabled", "true");
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());
        assertTrue(args("isBluetoothEnabled").isEmpty());
        // RESULT_OK alone is enough for the reply {"isEnabled":true}.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        idle();
        assertEquals(Arrays.asList("{\"isEnabled\":true}"), args("isBluetoothEnabled"));

        shadowOf(adapter).setEnabled(true);
        // Once the adapter is on, the check answers directly even with false, which gives the
        // second event.
        send("isBluetoothEnabled", "false");
        assertEquals(2, args("isBluetoothEnabled").size());
    }

    @Test
    public void aRefusedEnablePromptSendsNothing() {
        grant(BLUETOOTH);
        grant(LOCATION);
        startApp();
        send("isBluetoothEnabled", "true");
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A cancelled prompt goes unanswered, because AppActivity reacts only to RESULT_OK.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(args("isBluetoothEnabled").isEmpty());
    }

    @Test
    public void bluetoothPermissionsAreAskedBeforeLocationAndEachDenialSaysWhich() {
        startApp();
        // Without permissions, the enable request first asks for the Bluetooth group under code
        // 1001.
        send("isBluetoothEnabled", "true");
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1001, request.requestCode);
        assertEquals(Arrays.asList(BLUETOOTH), Arrays.asList(request.requestedPermissions));
        deny(request, activity);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bluetooth permission denied, please manually grant permission in the application settings",
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button opens this app's details page in Settings.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.cocos.game", settings.getDataString());

        // With Bluetooth granted, the same request moves on to the location group under 1002.
        grant(BLUETOOTH);
        send("isBluetoothEnabled", "true");
        request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1002, request.requestCode);
        assertEquals(Arrays.asList(LOCATION), Arrays.asList(request.requestedPermissions));
        deny(request, activity);
        assertEquals("Location permission denied, please manually grant permission in the application settings",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Drains every started activity to check that no enable prompt was launched at any point.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertNotEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, started.getAction());
        }
    }

    @Test
    public void ensureDiscoverableAsksForThreeHundredSecondsUnlessDiscoverable() {
        startApp();
        send("ensureDiscoverable", "");
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, request.getAction());
        // 300 is the requested discoverable duration, in seconds.
        assertEquals(300, request.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));

        // When the phone is already connectable and discoverable, no new request is made.
        shadowOf(adapter).setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        send("ensureDiscoverable", "");
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void searchDeviceListsBondedThenFoundDevicesUntilCancelled() {
        bonded(device("00:11:22:33:44:01", "Alice", true), device("00:11:22:33:44:02", "Bob", true));
        startApp();
        send("searchDevice", "");
        assertTrue(adapter.isDiscovering());
        found(device("00:11:22:33:44:03", "Carol", false));
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // Four lists in order: empty, the bonded pair, Carol added once found, and the full list
        // again.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("Alice", "Bob"), Arrays.asList("Alice", "Bob", "Carol"),
                Arrays.asList("Alice", "Bob", "Carol")), lists());
        assertEquals(1, args("searchFinish").size());

        send("searchDevice", "");
        send("cancelSearchDevice", "");
        // cancelSearchDevice stops the discovery that the second search began.
        assertFalse(adapter.isDiscovering());
    }

    @Test
    public void unnamedBondedOrListedDevicesAreNotListedAgain() {
        BluetoothDevice alice = device("00:11:22:33:44:01", "Alice", true);
        // The bonded device without a name is left out.
        bonded(alice, device("00:11:22:33:44:02", null, true));
        startApp();
        send("searchDevice", "");
        found(device("00:11:22:33:44:03", null, false));
        found(alice);
        BluetoothDevice carol = device("00:11:22:33:44:04", "Carol", false);
        found(carol);
        found(carol);
        // Neither the unnamed found device, Alice found again, nor Carol's second discovery adds a
        // list; only Carol's first discovery does.
        assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("Alice"), Arrays.asList("Alice", "Carol")), lists());
    }

    @Test
    public void startServiceListensAndAPhoneThatConnectsStartsTheGame() throws Exception {
        startApp();
        send("startService", "");
        // The other phone connects to the listening socket, and the listening side gets an empty
        // gameStart.
        phoneConnects(device("00:11:22:33:44:01", "Alice", false));
        assertEquals("{}", await("gameStart", 1).get(0));
    }

    @Test
    public void connectDeviceConnectsToTheListedEntryAndStartsTheGame() throws Exception {
        bonded(device("00:11:22:33:44:01", "Alice", true), device("00:11:22:33:44:02", "Bob", true));
        startApp();
        send("searchDevice", "");
        send("connectDevice", "{\"index\":1,\"userId\":\"u\"}");
        // The connecting side sends gameStart with its userId under fangzhuUserId. The log shows
        // the name of the device it reached.
        assertEquals("{\"fangzhuUserId\":\"u\"}", await("gameStart", 1).get(0));
        assertTrue(ShadowLog.getLogsForTag("BluetoothTools").stream()
                .anyMatch(log -> log.msg.equals("message device name:Bob")));
    }

    @Test
    public void aFailedConnectReportsThenLeavesTheGame() throws Exception {
        BluetoothDevice alice = device("00:11:22:33:44:01", "Alice", true);
        bonded(alice);
        BluetoothSocket socket = alice.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // This socket is made to fail its connect, so the app's attempt to reach Alice fails.
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        startApp();
        send("searchDevice", "");
        send("connectDevice", "{\"index\":0,\"userId\":\"u\"}");
        await("leaveGame", 1);
        List<String> names = names();
        assertTrue(names.indexOf("connectionFailed") >= 0);
        // connectionFailed must come before leaveGame in the order of all events sent.
        assertTrue(names.indexOf("connectionFailed") < names.indexOf("leaveGame"));
        assertTrue(args("gameStart").isEmpty());
    }

    @Test
    public void messagesGoBothWaysUntilThePeerIsGone() throws Exception {
        BluetoothSocket socket = connectToBob();
        // An empty sendMsg writes nothing, so the first bytes read from the sink are exactly
        // hello.
        send("sendMsg", "");
        send("sendMsg", "hello");
        byte[] buffer = new byte[64];
        int length = shadowOf(socket).getOutputStreamSink().read(buffer);
        assertEquals("hello", new String(buffer, 0, length));

        // Bytes fed into the socket's input come out as a receiveMsg event with the same text.
        shadowOf(socket).getInputStreamFeeder().write("{\"move\":3}".getBytes());
        assertEquals("{\"move\":3}", await("receiveMsg", 1).get(0));

        // Closing the feeder ends the input stream, so the read loop reports the loss and the game
        // is left.
        shadowOf(socket).getInputStreamFeeder().close();
        await("leaveGame", 1);
        assertTrue(names().indexOf("connectionLost") < names().indexOf("leaveGame"));
    }

    @Test
    public void stopServiceEndsTheConnectionAndLeavesTheGame() throws Exception {
        BluetoothSocket socket = connectToBob();
        assertTrue(args("leaveGame").isEmpty());
        send("stopService", "");
        // stopService leaves the game once and closes the socket.
        assertEquals(1, args("leaveGame").size());
        assertFalse(socket.isConnected());
    }

    @Test
    public void theActivitysEndUnregistersReceiversAndStopsListening() throws Exception {
        startApp();
        send("startService", "");
        // Ending the activity runs AppActivity.onDestroy, which hands the teardown to
        // BluetoothTools.
        controller.pause().stop().destroy();
        idle();
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        phoneConnects(device("00:11:22:33:44:01", "Alice", false));
        // The sleep gives the accept thread time to act on the connection if it were still
        // running.
        Thread.sleep(200);
        idle();
        assertTrue(args("searchFinish").isEmpty());
        assertTrue(args("gameStart").isEmpty());
        // Exactly two leaveGame events, and nothing from the late broadcast or the late
        // connection.
        assertEquals(2, args("leaveGame").size());
    }
}
