/*
 * Drives the main screen through Board and checks the command frames it sends for the light,
 * checkerboard, voltage and pulse-width controls, then tests CmdManager, InputFilterMinMax and
 * DecimalWatcher directly. Each test connects Board before it runs and closes it after, and reads
 * what the screen sent with board.read(36), which is compared against frames built by the frame
 * helper. Refused input is checked by a toast and by board.drain() returning 0. The pulse-width
 * tests first make their controls visible by entering a debug word in the send dialog.
 */
package com.example.matrix16driver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.EditText;

import com.example.matrix16driver.utils.DecimalWatcher;
import com.example.matrix16driver.utils.InputFilterMinMax;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.ByteBuffer;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CommandTest {
    private final Board board = new Board();

    @Before
    public void connect() throws Exception {
        board.connect();
    }

    @After
    public void tearDown() {
        board.close();
    }

    /**
     * Builds the expected 36-byte frame: 0xFF, the command code, the data, then 0x0D 0x0A. The
     * data must be exactly 32 bytes; more overflows the buffer, and fewer puts the terminator
     * early with zeros after it.
     */
    private static byte[] frame(int code, byte[] data) {
        return ByteBuffer.allocate(36).put((byte) 0xFF).put((byte) code).put(data).put((byte) 0x0D).put((byte) 0x0A).array();
    }

    private static byte[] filled(int value) {
        byte[] data = new byte[32];
        Arrays.fill(data, (byte) value);
        return data;
    }

    @Test
    public void lightButtonLightsAllThenClears() throws Exception {
        board.click(R.id.light_btn);
        // The first press sends command 2 with every data byte 0xFF and swaps the button to its
        // selected image; the second press sends all zeros and restores the plain image.
        assertArrayEquals(frame(2, filled(0xFF)), board.read(36));
        assertTrue(board.shows(R.id.light_btn, R.drawable.btn_allon_s));
        board.click(R.id.light_btn);
        assertArrayEquals(frame(2, filled(0)), board.read(36));
        assertTrue(board.shows(R.id.light_btn, R.drawable.btn_allon));
    }

    @Test
    public void chessButtonSendsTheCheckerboard() throws Exception {
        board.click(R.id.chess_btn);
        byte[] data = new byte[32];
        // Each row of 16 cells takes two data bytes: even rows 0xAA (10101010) and odd rows 0x55
        // (01010101), so neighbouring rows are offset by one cell.
        for (int row = 0; row < 16; row++) {
            data[row * 2] = data[row * 2 + 1] = (byte) (row % 2 == 0 ? 0xAA : 0x55);
        }
        assertArrayEquals(frame(2, data), board.read(36));
    }

    /**
     * Opens the settings popup and fills the six voltage fields in order; passing fewer values
     * leaves the later fields as they were.
     */
    private View openVoltages(String... values) {
        board.click(R.id.setting_btn);
        // The popup is found as the application's latest popup window, so this must run right
        // after the settings click.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int[] ids = {R.id.von_edit, R.id.voff_edit, R.id.vdd_edit, R.id.vss_edit, R.id.vh_edit, R.id.vl_edit};
        for (int i = 0; i < values.length; i++) {
            ((EditText) popup.findViewById(ids[i])).setText(values[i]);
        }
        return popup;
    }

    @Test
    public void voltageButtonSendsTheSixVoltages() throws Exception {
        View popup = openVoltages("12.5", "-7", "3.3", "-3.3", "9.999", "-10");
        popup.findViewById(R.id.voltage_btn).performClick();
        // ByteBuffer writes big-endian, so the six floats fill the first 24 bytes and the last 8
        // stay zero; command code 1 carries them.
        ByteBuffer data = ByteBuffer.allocate(32);
        for (float v : new float[]{12.5f, -7f, 3.3f, -3.3f, 9.999f, -10f}) {
            data.putFloat(v);
        }
        assertArrayEquals(frame(1, data.array()), board.read(36));
    }

    @Test
    public void voltageFieldsKeepTheirBounds() throws Exception {
        // The fourth value goes to vss_edit and is left empty, so the send at the end of this test
        // must be refused.
        View popup = openVoltages("12.5", "-7", "3.3", "", "9.999", "-10");
        EditText von = popup.findViewById(R.id.von_edit);
        // Appending to make 16 is undone, as is 11 in the vh field and a fourth decimal after
        // 9.999; each field keeps its last accepted text.
        von.setText("1");
        von.append("6");
        assertEquals("1", von.getText().toString());
        EditText vh = popup.findViewById(R.id.vh_edit);
        vh.setText("1");
        vh.append("1");
        assertEquals("1", vh.getText().toString());
        vh.setText("9.999");
        vh.append("9");
        assertEquals("9.999", vh.getText().toString());

        // With an empty field the button shows a toast and board.drain() must return 0.
        popup.findViewById(R.id.voltage_btn).performClick();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.drain());
    }

    /**
     * Entering debug1 in the send dialog makes the pulse-width button visible; the pulse-width
     * tests need it shown before pressing it.
     */
    private void showPwControls() {
        board.click(R.id.send_btn);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.input_et)).setText("debug1");
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_btn).performClick();
        assertEquals(View.VISIBLE, board.main.findViewById(R.id.pw_btn).getVisibility());
    }

    private void sendPw(String period, String delay) {
        ((EditText) board.main.findViewById(R.id.period_edit)).setText(period);
        ((EditText) board.main.findViewById(R.id.delay_edit)).setText(delay);
        board.click(R.id.pw_btn);
    }

    @Test
    public void pwButtonSendsPeriodAndDelay() throws Exception {
        showPwControls();
        sendPw("120", "60");
        // Period 120 (0x0078) goes big-endian into bytes 0 and 1 and delay 60 (0x003C) into bytes
        // 2 and 3, under command code 3.
        byte[] data = new byte[32];
        data[1] = 0x78;
        data[3] = 0x3C;
        assertArrayEquals(frame(3, data), board.read(36));
    }

    @Test
    public void pwButtonRefusesAPeriodUnderTwiceTheDelayAndEmptyFields() throws Exception {
        showPwControls();
        // A period of 100 is below twice the delay of 60 (120), so it is refused with this toast.
        sendPw("100", "60");
        assertEquals("Input error!", ShadowToast.getTextOfLatestToast());
        // Clearing the toast record makes the next check see only a toast raised by the empty
        // period.
        ShadowToast.reset();
        sendPw("", "60");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, board.drain());
    }

    @Test
    public void cmdManagerLaysOutFrames() {
        CmdManager cmdManager = new CmdManager();
        // One float fills the first four bytes of a 32-byte block and the rest stay zero.
        byte[] voltage = cmdManager.getVoltage(new float[]{1f});
        assertArrayEquals(ByteBuffer.allocate(32).putFloat(1f).array(), voltage);
        // Each pulse-width value is written as two big-endian bytes: 0xFFFF, then 0x1234, followed
        // by zeros.
        byte[] pw = cmdManager.getPwParams(0xFFFF, 0x1234);
        assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xFF, 0x12, 0x34, 0}, Arrays.copyOf(pw, 5));
        // getFrameData sizes the frame to its data, so one data byte gives a 5-byte frame; the pw
        // command carries code 3.
        assertArrayEquals(new byte[]{(byte) 0xFF, 0x03, 9, 0x0D, 0x0A},
                cmdManager.getFrameData(CmdManager.CmdFunc.pw, new byte[]{9}));
    }

    @Test
    public void minMaxFilterRefusesNumbersOutOfBoundsOnly() {
        // Android input filters return null to accept an edit and an empty string to drop it; each
        // call here tests the text the edit would leave in dest.
        InputFilterMinMax volts = new InputFilterMinMax(-15f, 15f);
        SpannableStringBuilder dest = new SpannableStringBuilder("-1");
        // Typing 6 after -1 would make -16, below -15, so it is dropped; 5 makes -15 and is kept,
        // showing the bounds are inclusive.
        assertEquals("", volts.filter("6", 0, 1, dest, 2, 2).toString());
        assertNull(volts.filter("5", 0, 1, dest, 2, 2));
        // Partial numbers are allowed: -1. after a dot, a lone - after deleting the 1, and an
        // empty field after deleting both characters.
        assertNull(volts.filter(".", 0, 1, dest, 2, 2));
        assertNull(volts.filter("", 0, 0, dest, 1, 2));
        assertNull(volts.filter("", 0, 0, dest, 0, 2));
        // -1a is not a number and is dropped.
        assertEquals("", volts.filter("a", 0, 1, dest, 2, 2).toString());
        InputFilterMinMax timing = new InputFilterMinMax(0, 0xFFFF);
        // In the 0 to 0xFFFF range, 65535 is kept and 65536 dropped.
        assertNull(timing.filter("65535", 0, 5, new SpannableStringBuilder(), 0, 0));
        assertEquals("", timing.filter("65536", 0, 5, new SpannableStringBuilder(), 0, 0).toString());
    }

    @Test
    public void decimalWatcherKeepsThreeDecimals() {
        // -123.45678 is cut to -123.456 rather than rounded to -123.457, and a five-digit whole
        // number is left unchanged.
        DecimalWatcher watcher = new DecimalWatcher(-1, 3);
        SpannableStringBuilder text = new SpannableStringBuilder("-123.45678");
        watcher.afterTextChanged(text);
        assertEquals("-123.456", text.toString());
        text = new SpannableStringBuilder("12345");
        watcher.afterTextChanged(text);
        assertEquals("12345", text.toString());
    }
}
