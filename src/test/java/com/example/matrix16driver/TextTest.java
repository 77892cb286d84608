/*
 * Sends text through the send dialog and checks the frames Board reads back. Chinese text cycles
 * one character per frame until send is pressed again, English text repeats one frame until
 * another button is pressed, and debug words reveal hidden panels instead of being sent. grid
 * undoes the data packing so rendered cells can be checked by position. The language test also
 * works on MatrixUtil.matrixData, which is static and so shared across tests.
 */
package com.example.matrix16driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.example.matrix16driver.utils.MatrixUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextTest {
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
     * Opens the send dialog, types the text, confirms it, then lets pending work run with
     * Board.idle.
     */
    private void send(String text) {
        board.click(R.id.send_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_et)).setText(text);
        dialog.findViewById(R.id.ok_btn).performClick();
        Board.idle();
    }

    /**
     * True when any of the 32 data bytes, at indices 2 to 33 after the 0xFF and code bytes, is
     * non-zero.
     */
    private static boolean lit(byte[] frame) {
        for (int i = 2; i < 34; i++) {
            if (frame[i] != 0) {
                return true;
            }
        }
        return false;
    }

    /** The grid as the screen held it, from a data frame: sendMatrix's packing and turn undone. */
    private static boolean[][] grid(byte[] frame) {
        boolean[][] points = new boolean[16][16];
        for (int i = 0; i < 16; i++) {
            for (int j = 0; j < 16; j++) {
                // Screen column j is data row j, held in bytes 2+2j and 3+2j, and screen row i is
                // bit 15-i of that pair. For i=0, j=0 that is the top bit of frame[3]; for i=15 it
                // is the low bit of frame[2]. % binds tighter than >> and >> tighter than &, so
                // the shift comes first and & 1 also drops the sign bits of a negative byte.
                points[i][j] = (frame[2 + 2 * j + (15 - i) / 8] >> (15 - i) % 8 & 1) == 1;
            }
        }
        return points;
    }

    @Test
    public void chineseTextIsSentOneCharacterASecondUntilStopped() throws Exception {
        board.click(R.id.zh_rb);
        send("中文");
        // Two characters give two different frames, and the third frame equals the first, so the
        // characters repeat in turn.
        byte[] first = board.read(36);
        byte[] second = board.read(36);
        assertTrue(lit(first) && lit(second));
        assertFalse(Arrays.equals(first, second));
        assertTrue(Arrays.equals(first, board.read(36)));
        // Pressing send again stops the sending; the first drain empties anything sent before the
        // stop, and the second must find nothing.
        board.click(R.id.send_btn);
        board.drain();
        assertEquals(0, board.drain());
        // Rendering the text also leaves this image file under external storage.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "DemoVendor/Matrix16/test.png").isFile());
    }

    @Test
    public void sendPressedAgainRightAfterAStopOpensTheDialog() throws Exception {
        board.click(R.id.zh_rb);
        send("中文");
        board.read(36);
        // Stopping and at once pressing send again opens the dialog instead of resuming, and no
        // frame follows.
        board.click(R.id.send_btn);
        board.clickReading(R.id.send_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, board.drain());
    }

    @Test
    public void englishTextIsSentUntilAnotherButtonIsPressed() throws Exception {
        send("HELP");
        byte[] helpFrame = board.read(36);
        // Samples of the decoded grid: columns 0 and 3 lit in rows 1 to 15, cell (7,1) lit, (3,1)
        // dark, and two cells further right lit.
        boolean[][] help = grid(helpFrame);
        for (int row = 1; row < 16; row++) {
            assertTrue(help[row][0] && help[row][3]);
        }
        assertTrue(help[7][1] && !help[3][1] && help[1][5] && help[14][12]);
        // English text repeats the same frame; pressing the checkerboard button ends it, after
        // which the drains leave nothing.
        assertTrue(Arrays.equals(helpFrame, board.read(36)));
        board.clickReading(R.id.chess_btn);
        board.drain();
        assertEquals(0, board.drain());

        send("I");
        board.read(36);
        byte[] i = board.read(36);
        assertFalse(Arrays.equals(helpFrame, i));
        // Pressing send stops the repeating frames and the drain clears what remains.
        board.click(R.id.send_btn);
        board.drain();
    }

    @Test
    public void emptyEntrySendsNothingAndResetsTheToggle() throws Exception {
        // An empty entry sends nothing, and the next press of send opens the dialog again rather
        // than acting as a stop.
        send("");
        assertEquals(0, board.drain());
        board.click(R.id.send_btn);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void debugWordsShowThePanelsAndAreNotSent() throws Exception {
        View panel = board.main.findViewById(R.id.voltage_layout_group);
        // debug shows the voltage panel but leaves the pulse-width controls hidden; debug1 shows
        // those too, and the hidden button hides the panel again, with no frame sent for any of
        // it.
        send("debug");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, board.main.findViewById(R.id.pw_period_layout).getVisibility());
        assertEquals(View.GONE, board.main.findViewById(R.id.pw_btn).getVisibility());
        send("debug1");
        assertEquals(View.VISIBLE, board.main.findViewById(R.id.pw_delay_layout).getVisibility());
        assertEquals(View.VISIBLE, board.main.findViewById(R.id.pw_btn).getVisibility());
        board.click(R.id.hidden_btn);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(0, board.drain());
    }

    @Test
    public void languageSwitchClearsAndSwapsTheInputFilter() {
        EditText input = board.main.findViewById(R.id.input_edit);
        // In English mode the filter keeps four characters and drops Chinese ones.
        input.setText("ABCDE");
        assertEquals("ABCD", input.getText().toString());
        input.append("中");
        assertEquals("ABCD", input.getText().toString());
        // matrixData is set by hand so the language switch can be seen clearing it.
        MatrixUtil.matrixData[5] = 1;

        // Switching to Chinese empties the field and clears matrixData; afterwards a Latin letter
        // is dropped and an 11-character paste is cut to 10.
        board.click(R.id.zh_rb);
        assertEquals("", input.getText().toString());
        assertEquals(0, MatrixUtil.matrixData[5]);
        input.append("A");
        input.append("中文中文中文中文中文中");
        assertEquals("中文中文中文中文中文", input.getText().toString());
    }
}
