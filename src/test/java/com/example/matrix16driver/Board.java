package com.example.matrix16driver;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.example.matrix16driver.activity.MainActivity;
import com.example.matrix16driver.bluetooth.BluetoothManager;
import com.renvonia.bluetooth.BluetoothLink;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * Test helper: the main screen, and the board's end of the Bluetooth link through Robolectric's
 * shadows.
 */
public final class Board {
    public static final String ADDRESS = "20:15:10:12:34:56";
    /**
     * Each test instance builds its own main screen.
     */
    public final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    public static void idle() {
        // Runs what is queued on the main looper, where background work posts its callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 5 s limit. Each round sleeps and then idles the looper, so main-thread callbacks of
        // background work can run.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(10);
            idle();
        }
    }

    /** Pixels a view draws that are not transparent. */
    public static int drawnPixels(View view) {
        // The view must already be laid out, since a width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Only fully transparent pixels are 0; any other colour counts.
                count += bitmap.getPixel(x, y) != 0 ? 1 : 0;
            }
        }
        return count;
    }

    public boolean shows(int imageViewId, int drawableId) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) main.findViewById(imageViewId)).getDrawable()).getBitmap();
        // Compares pixels, because the drawable instances differ.
        return shown.sameAs(((BitmapDrawable) main.getDrawable(drawableId)).getBitmap());
    }

    public BluetoothManager manager() {
        return ((MyApplication) main.getApplication()).bluetoothManager;
    }

    public void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Clicks while another thread reads what the app sends, as the board does: a button that
     * waits for the text sender to end would otherwise wait on a full pipe. The pipe refuses
     * writes once the thread that last read it has ended, so the reader leaves a byte of its own
     * for this thread to read last, with whatever the click sent.
     */
    public void clickReading(int id) throws Exception {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        OutputStream pipe = socket().getOutputStream();
        Thread reader = new Thread(() -> {
            try {
                // The loop ends on the interrupt, either through the cleared flag or through sleep
                // throwing.
                while (!Thread.interrupted()) {
                    sink.skip(sink.available());
                    Thread.sleep(5);
                }
            } catch (Exception ignored) {
                // interrupted: the click is done
            }
            try {
                pipe.write(0);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        reader.start();
        click(id);
        reader.interrupt();
        reader.join();
        // Drops what the click sent, along with the reader's last byte.
        sink.skip(sink.available());
    }

    public void found(String address, int bondState) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName("Matrix16");
        shadowOf(device).setBondState(bondState);
        main.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        idle();
    }

    /** Searches, finds the board and picks it in the device list. */
    public void connect() throws Exception {
        click(R.id.conn_btn);
        found(ADDRESS, BluetoothDevice.BOND_NONE);
        pick(R.id.device_available_list);
        waitFor(() -> manager().isConnect());
    }

    public void pick(int listId) {
        // The latest dialog must be the device list.
        ListView list = ShadowDialog.getLatestDialog().findViewById(listId);
        // Always picks the first row.
        shadowOf(list).performItemClick(0);
        idle();
    }

    public BluetoothSocket socket() throws Exception {
        // _socket is private to BluetoothLink, and the manager is read through that field. So
        // BluetoothManager must be a BluetoothLink.
        Field field = BluetoothLink.class.getDeclaredField("_socket");
        field.setAccessible(true);
        return (BluetoothSocket) field.get(manager());
    }

    /** The next n bytes the app sent to the board. */
    public byte[] read(int n) throws Exception {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        waitFor(() -> available(sink) >= n);
        byte[] bytes = new byte[n];
        for (int off = 0; off < n; ) {
            // read may return fewer bytes than asked, so the loop continues until n have arrived.
            off += sink.read(bytes, off, n - off);
        }
        return bytes;
    }

    /** Reads what the app sends until it has sent nothing for half a second; returns the count. */
    public int drain() throws Exception {
        InputStream sink = shadowOf(socket()).getOutputStreamSink();
        int total = 0;
        // quiet restarts at each arrival, so the loop ends 500 ms after the last byte.
        for (long quiet = System.currentTimeMillis(); System.currentTimeMillis() - quiet < 500; ) {
            int n = sink.available();
            if (n > 0) {
                total += (int) sink.skip(n);
                quiet = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
        return total;
    }

    public void feed(int... values) throws Exception {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            // The cast keeps the low 8 bits, so values such as 0xFF fit.
            bytes[i] = (byte) values[i];
        }
        // These bytes reach the app as if the board had sent them.
        shadowOf(socket()).getInputStreamFeeder().write(bytes);
    }

    /** Ends the link, so that the next test starts with a new BluetoothManager. */
    public void close() {
        manager().stopDataProcess();
        idle();
    }

    private static int available(InputStream in) {
        try {
            return in.available();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
