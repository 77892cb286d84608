/*
 * Checks MatrixView touch drawing and its packing of points into bytes, BatteryView drawing, and
 * the snake game on the main screen held by Board. Touches go to the centre of a cell computed
 * from the view width, and litCells adds up the 0 or 1 values from getPoints.
 */
package com.example.matrix16driver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.example.matrix16driver.view.BatteryView;
import com.example.matrix16driver.view.MatrixView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Board board = new Board();
    /**
     * Taken once per test instance from Board's main screen; Board is closed after each test but
     * never connected here.
     */
    private final MatrixView matrix = board.main.findViewById(R.id.matrix_view);

    @After
    public void tearDown() {
        board.close();
    }

    private void touch(int action, int row, int col) {
        float step = matrix.getWidth() / 16f;
        long now = SystemClock.uptimeMillis();
        // The view is treated as 16 equal columns across its width, and the y position uses the
        // same step, so rows are taken to be as tall as columns are wide.
        matrix.dispatchTouchEvent(MotionEvent.obtain(now, now, action, (col + 0.5f) * step, (row + 0.5f) * step, 0));
    }

    private int litCells() {
        int count = 0;
        for (byte[] row : matrix.getPoints()) {
            for (byte cell : row) {
                count += cell;
            }
        }
        return count;
    }

    @Test
    public void touchAndDragLightTheCellsUnderTheFinger() {
        touch(MotionEvent.ACTION_DOWN, 2, 3);
        touch(MotionEvent.ACTION_MOVE, 2, 4);
        touch(MotionEvent.ACTION_MOVE, 3, 4);
        touch(MotionEvent.ACTION_UP, 3, 4);
        assertEquals(1, matrix.getPoints()[2][3]);
        assertEquals(1, matrix.getPoints()[2][4]);
        assertEquals(1, matrix.getPoints()[3][4]);
        assertEquals(3, litCells());
    }

    @Test
    public void dragStayingOnACellDoesNotFlipItAgain() {
        // In INVERSE mode a touched cell flips; moving within the same cell does not flip it
        // again, but leaving it and coming back flips it back to 0.
        matrix.modeSet(MatrixView.Mode.INVERSE);
        touch(MotionEvent.ACTION_DOWN, 5, 5);
        touch(MotionEvent.ACTION_MOVE, 5, 5);
        assertEquals(1, matrix.getPoints()[5][5]);
        touch(MotionEvent.ACTION_MOVE, 5, 6);
        touch(MotionEvent.ACTION_MOVE, 5, 5);
        assertEquals(0, matrix.getPoints()[5][5]);
        matrix.modeSet(MatrixView.Mode.INVERSE);
    }

    @Test
    public void pointsHexPacksEachRowOfSixteenCellsIntoTwoBytes() {
        matrix.modeSet(MatrixView.Mode.LIGHT_ALL);
        matrix.setPoints(0, 0, (byte) 0);
        // One prefix byte, 32 data bytes (16 rows of two) and two suffix bytes make 35. Clearing
        // cell (0,0) of an all-lit grid clears the low bit of the first data byte, giving 0xFE.
        byte[] hex = matrix.getPointsHex(new byte[]{0x55}, new byte[]{0x0D, 0x0A});
        assertEquals(1 + 32 + 2, hex.length);
        assertEquals((byte) 0xFE, hex[1]);
        assertEquals((byte) 0xFF, hex[32]);
        assertEquals(0x0A, hex[34]);
    }

    @Test
    public void batteryViewFillsWithTheLevel() {
        BatteryView battery = board.main.findViewById(R.id.view_battery);
        battery.setPower(20);
        int low = Board.drawnPixels(battery);
        battery.setPower(80);
        // Board.drawnPixels must count more drawn pixels at level 80 than at 20.
        assertTrue(Board.drawnPixels(battery) > low);
    }

    @Test
    public void gameButtonRunsTheSnakeUntilPressedAgain() throws Exception {
        board.click(R.id.game_btn);
        // The game runs in the background, so the test waits for at least three lit cells, stops
        // it, lets any step in progress end, then checks that nothing changes over the next 300
        // ms.
        Board.waitFor(() -> litCells() >= 3);
        board.click(R.id.game_btn);
        Thread.sleep(300);
        int[] before = {litCells(), matrix.getPoints()[0][0]};
        Thread.sleep(300);
        assertEquals(before[0], litCells());
        assertEquals(before[1], matrix.getPoints()[0][0]);
    }
}
