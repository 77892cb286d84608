/*
 * Robolectric tests of the Bluetooth flow on the main screen, driven through Board. They cover
 * searching and listing devices, connecting, a battery frame from the board, disconnecting,
 * reconnecting after a drop, a failed connect, and the location check before searching. Each test
 * gets a fresh Board and ends the link in tearDown. Results that need more than one idle() are
 * polled with waitFor, which idles the main looper between checks.
 */
package com.example.matrix16driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.matrix16driver.activity.DeviceListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {
    private final Board board = new Board();

    @After
    public void tearDown() {
        board.close();
    }

    @Test
    public void connectListsFilteredDevicesAndConnects() throws Exception {
        board.click(R.id.conn_btn);
        Dialog list = ShadowDialog.getLatestDialog();
        assertTrue(list instanceof DeviceListView && list.isShowing());
        // Three devices named Matrix16 are found: an unbonded one at Board.ADDRESS, a bonded one,
        // and one whose address ends up in neither list.
        board.found(Board.ADDRESS, BluetoothDevice.BOND_NONE);
        board.found("98:D3:31:00:00:01", BluetoothDevice.BOND_BONDED);
        board.found("11:22:33:44:55:66", BluetoothDevice.BOND_NONE);
        ListView paired = list.findViewById(R.id.device_paired_list);
        ListView available = list.findViewById(R.id.device_available_list);
        assertEquals(1, paired.getAdapter().getCount());
        // Each list item holds the device name and address on two lines.
        assertEquals("Matrix16\n98:D3:31:00:00:01", paired.getAdapter().getItem(0));
        assertEquals(1, available.getAdapter().getCount());
        assertEquals("Matrix16\n" + Board.ADDRESS, available.getAdapter().getItem(0));

        // Picking the first available device closes the list and shows a second dialog, which must
        // be gone once the link is up.
        board.pick(R.id.device_available_list);
        assertFalse(list.isShowing());
        Dialog connecting = ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 1);
        assertTrue(connecting != list);
        Board.waitFor(() -> board.manager().isConnect());
        // The listener reports on the main thread, so idle() runs the success toast and the icon
        // change.
        Board.idle();
        assertEquals("The connection was successful", ShadowToast.getTextOfLatestToast());
        assertTrue(board.shows(R.id.conn_btn, R.drawable.icon_bluetooth_on));
        assertTrue(board.manager().isWorkRun());
        assertFalse(connecting.isShowing());
    }

    @Test
    public void batteryFrameFillsTheBatteryView() throws Exception {
        board.connect();
        // The pixel count taken before any frame is the baseline. The test only requires the bar
        // to grow after the frame, not a particular level.
        int empty = Board.drawnPixels(board.main.findViewById(R.id.view_battery));
        board.feed(0xFF, 0x00, 0x50, 0x0D, 0x0A);
        Board.waitFor(() -> Board.drawnPixels(board.main.findViewById(R.id.view_battery)) > empty);
    }

    @Test
    public void connButtonDisconnectsAndTheDropIsReported() throws Exception {
        board.connect();
        // A click while connected disconnects at once, but the drop is only reported when the ACL
        // broadcast arrives, here without an EXTRA_DEVICE.
        board.click(R.id.conn_btn);
        assertFalse(board.manager().isConnect());
        board.main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        Board.idle();
        assertEquals("Connection dropped", ShadowToast.getTextOfLatestToast());
        assertTrue(board.shows(R.id.conn_btn, R.drawable.icon_bluetooth_off));
    }

    /**
     * Sends an ACL-disconnected broadcast for the given address and idles, so the receiver's
     * reaction is visible to the next assert.
     */
    private void dropped(String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        board.main.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        Board.idle();
    }

    @Test
    public void droppedLinkReconnectsAndAnotherDeviceDroppingIsIgnored() throws Exception {
        board.connect();
        Board.idle();
        // A drop from another address must leave the link up and start no retry.
        dropped("98:D3:31:00:00:01");
        assertFalse(ShadowToast.showedToast("Connect retrying"));
        assertTrue(board.manager().isConnect());
        // A drop of the connected board toasts the retry. The wait then needs both the link and
        // the success toast, so the retry must have finished and been reported.
        dropped(Board.ADDRESS);
        assertTrue(ShadowToast.showedToast("Connect retrying"));
        Board.waitFor(() -> board.manager().isConnect()
                && "The connection was successful".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void failingConnectIsReportedAsFailed() throws Exception {
        board.click(R.id.conn_btn);
        board.found(Board.ADDRESS, BluetoothDevice.BOND_NONE);
        // The adapter is turned off after the device is found, so the connect that the pick starts
        // fails.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        board.pick(R.id.device_available_list);
        Board.waitFor(() -> "Connection failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(board.manager().isConnect());
        assertTrue(board.shows(R.id.conn_btn, R.drawable.icon_bluetooth_off));
    }

    @Test
    public void locationOffShowsTheLocationDialogInsteadOfSearching() {
        LocationManager location = (LocationManager) board.main.getSystemService(Context.LOCATION_SERVICE);
        // With both providers off, Permission.isLocServiceEnable returns false.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // The click must then show the location dialog and leave discovery unstarted.
        board.click(R.id.conn_btn);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(board.main.getString(R.string.NAL_permission_gps_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }
}
