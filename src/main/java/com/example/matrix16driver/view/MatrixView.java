/*
 * A square LED-style dot-matrix display and editor on a SurfaceView, holding its cells in a
 * row-by-column byte grid where 1 is lit in normal mode. Touch toggles cells, and a SnakeTest
 * listener redraws the snake and food into the same grid. Two pool threads share the grid: a
 * builder repaints the lit cells into contentBg, and run() shows contentBg and the grid-line
 * bitmap, with mIsCreate passing each finished frame from one to the other. The styled constructor
 * must set rows and columns before init() allocates the grid, and onMeasure must size the view
 * before surfaceCreated paints the bitmaps. getPointsHex packs the grid into bytes between a
 * caller's head and tail.
 */
package com.example.matrix16driver.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.example.matrix16driver.R;
import com.example.matrix16driver.core.LocalThreadPools;
import com.example.matrix16driver.core.PriorityRunnable;
import com.example.matrix16driver.core.PriorityType;
import com.example.matrix16driver.game.snake.SnakeTest;
import com.example.matrix16driver.game.snake.mode.Node;
import com.example.matrix16driver.utils.Utils;
import com.toly1994.logic_canvas.utils.CanvasUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Acts as its own surface callback, and its run() is the render loop that surfaceCreated submits.
 */
public class MatrixView extends SurfaceView implements SurfaceHolder.Callback, Runnable {
    private static final String TAG = "MatrixView";
    private SurfaceHolder surfaceHolder;
    private Canvas canvas;
    private Context mContext;
    private SnakeTest snake;
    private Mode mode;
    /**
     * Indexed [row][col]; a cell holds 1 or 0, and which value is painted depends on mIsInverse.
     */
    private byte[][] points;
    private Path path = new Path();
    private float mR = 5;
    private volatile boolean isDrawing;       //判断线程的一个标志位
    private Paint mPaint;            //画笔
    /**
     * Keeps the content builder loop alive; surfaceCreated also checks it so the grid bitmap and
     * the builder start only once.
     */
    private volatile boolean mIsRun = false;
    /**
     * One-shot flag: the next frame paints only white, then draw() clears it.
     */
    private volatile boolean mIsClear = false;
    private boolean mIsDraw = false;
    private boolean mIsTouch = false;
    private volatile boolean mIsInverse = false;
    /**
     * When true, contentBg is ready for the render thread; draw() shows it and sets this back to
     * false, which lets the builder paint the next one.
     */
    private volatile boolean mIsCreate = false;
    private int mCol;
    private int mRow;
    private Bitmap contentBg;
    private Bitmap gridBg;
    /**
     * Last cell written by setPosState; ACTION_MOVE compares against it so a drag toggles each
     * cell only once while the finger stays in it.
     */
    private int mLastCol;
    private int mLastRow;
    private float mW;
    private float mH;
    /**
     * Side of one cell in pixels: view width divided by column count.
     */
    private float mStep;
    /** 网格数量 */
    private int mRows;
    private int mCols;
    /** 网格颜色 */
    private int mGridColor;
    /** 网格类型 */
    private int mGridLineType;


    /**
     * Leaves rows, columns and grid colour at their field defaults, so init() sizes the grid from
     * those values.
     */
    public MatrixView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public MatrixView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;

        // The attributes are read before init() because init() sizes points from mRows and mCols.
        // Defaults: black grid, line type 0, zero rows and columns.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MatrixView);
        mGridColor = ta.getColor(R.styleable.MatrixView_matrixGridColor, 0xFF000000);
        mGridLineType = ta.getInt(R.styleable.MatrixView_matrixLineType, 0);
        mRows = ta.getInt(R.styleable.MatrixView_matrixRows, 0);
        mCols = ta.getInt(R.styleable.MatrixView_matrixColumns, 0);

        ta.recycle();

        init();
    }


    public boolean getInverse() {
        return mIsInverse;
    }

    public boolean getmIsTouch() {
        return mIsTouch;
    }

    public Mode getMode() {
        return mode;
    }

    public void setTouch(boolean touch) {
        mIsTouch = touch;
    }

    public byte[][] getPoints() {
        return points;
    }

    /**
     * No bounds check; an index outside the grid throws ArrayIndexOutOfBoundsException.
     */
    public void setPoints(int i, int j, byte v) {
        points[i][j] = v;
    }


    /**
     * Each row is cut into 8-cell groups, and group i covers cells i*8 to i*8+7. Each group
     * becomes one byte through Utils.getByte and Utils.reverseBits with the inverse flag. Example:
     * a 2-byte head, 16 rows, 16 columns and a 1-byte tail give 2 + 16*2 + 1 = 35 bytes. Column
     * counts are divided by 8 with the remainder dropped, so with 20 columns cells 16 to 19 are
     * not output.
     */
    public byte[] getPointsHex(byte[] head, byte[] tail) {
        // Output size is head + one byte per 8 columns for each grid row + tail.
        byte[] content = new byte[head.length + points.length * (mCols / 8) + tail.length];
        System.arraycopy(head, 0, content, 0, head.length);
        int startIndex = head.length;
        for (byte[] line : points) {
            byte[] temp = new byte[line.length / 8];
            for (int i = temp.length - 1; i >= 0; i--) {
                byte[] byt = Arrays.copyOfRange(line, i * 8, i * 8 + 8);
                temp[i] = (byte) Utils.getByte(byt);
                temp[i] = (byte) Utils.reverseBits(temp[i], mIsInverse);
            }
            System.arraycopy(temp, 0, content, startIndex, temp.length);
            startIndex += temp.length;
        }
        System.arraycopy(tail, 0, content, startIndex, tail.length);
        return content;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputes cell size and forces a square layout after every measure pass.
        calcSize();
    }

    /**
     * 初始化，设置一些参数
     */

    public void surfaceCreated(SurfaceHolder holder) {

        // Set before the loop is submitted so run() does not exit on its first check.
        isDrawing = true;
        if (!mIsRun) {
            mIsRun = true;
            // initGridBg creates mPaint, which drawContentBg then recolours, so the grid must be
            // painted first.
            initGridBg();
            drawContentBg();
        }
        Runnable run = new PriorityRunnable(PriorityType.NORMAL, this);
        LocalThreadPools.getInstance().getExecutorService().execute(run);
    }

    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.w(TAG, "surfaceChanged");
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Shares the monitor with draw(), so it waits for a frame in progress; run() then exits
        // before drawing again.
        synchronized (this) {
            isDrawing = false;
        }
    }


    public void run() {
        while (isDrawing) {
            draw();
            try {
                // A 42 ms pause gives roughly 24 frames per second. An interrupt is only logged
                // and the loop continues.
                Thread.sleep(42);//控制帧
            } catch (InterruptedException e) {
                Log.e(TAG, e.toString());
            }
        }
        Log.w(TAG, "draw matrix thread exit!");
    }

    private void init() {
        surfaceHolder = this.getHolder();
        this.surfaceHolder.addCallback(this);

        points = new byte[mRows][mCols];
        snake = SnakeTest.getInstance();
        // Snake coordinates map to cells as (v - 10) / 10, with x as the row index and y as the
        // column index. Example: a node at (50, 30) lights points[4][2].
        snake.setListener(new SnakeTest.SnakeListener() {
            @Override
            public void move(Node food, ArrayList<Node> snakeTiles) {
                clearAll();
                setPosState((food.getX() - 10) / 10, (food.getY() - 10) / 10);
                for (Node snakeTile : snakeTiles) {
                    int i = (snakeTile.getX() - 10) / 10;
                    int j = (snakeTile.getY() - 10) / 10;
                    setPosState(i, j);
                }
            }

            @Override
            public void success() {
            }

            // On a loss the board is cleared and the game restarts straight away.
            @Override
            public void failed() {
                Log.e(TAG, "GG");
                clearView();
                snake.init();
                snake.start();
            }
        });

    }


    /**
     * 绘制一帧
     */
    private void draw() {
        // lockCanvas may return null, for example while the surface is gone; then nothing is drawn
        // and nothing is unlocked.
        synchronized (this) {
            try {
                canvas = surfaceHolder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.WHITE);
                    if (mIsClear) {                                   //清屏后本帧只画白底
                        mIsClear = false;
                    } else {
                        if (mIsCreate) {
                            // Content goes down first so the grid lines stay visible on top of the
                            // cells. Frames where mIsCreate is false get only the white fill.
                            canvas.drawBitmap(contentBg, 0, 0, mPaint);

                            canvas.drawBitmap(gridBg, 0, 0, mPaint);

                            mIsCreate = false;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            } finally {
                if (canvas != null)
                    surfaceHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * //控件点击事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false when touch is off leaves the event unconsumed. Returning true on
        // ACTION_DOWN is what makes the view receive the later MOVE and UP events.
        if (!mIsTouch) {
            return false;
        }
        float touchX = event.getX();
        float touchY = event.getY();

        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mIsDraw = true;
                    //获取x y坐标
                    calcPos(touchX, touchY);
                    setPosState(mRow, mCol);
                    break;
                case MotionEvent.ACTION_MOVE:
                    calcPos(touchX, touchY);
                    if (mLastRow != mRow || mLastCol != mCol)
                        setPosState(mRow, mCol);
                    break;
                case MotionEvent.ACTION_UP:
                    mIsDraw = false;
                    break;

                default:
                    break;
            }
            return true;
        } catch (Exception e) {
            // Errors such as a bad grid index are logged, and the event is then reported as not
            // handled.
            Log.v("touch", e.toString());
            return false;
        }
    }

    private void printXY(float x, float y) {
        Log.e(TAG, x + "," + y);
    }

    private void calcSize() {
        mW = getMeasuredWidth();
        if (mW <= 0) {
            // Before the first layout the measured width can be 0, so the screen width is used.
            mW = CanvasUtils.getScreenWidth(mContext);
        }
        Log.e(TAG, "matrix w:" + mW);
        // Example: 480 px and 16 columns give a 30 px step. The height equals the width, so cells
        // are square only when rows equal columns.
        mStep = mW / mCols;
        mH = mW;
        Log.e(TAG, "matrix h:" + mH);
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = (int) mW;
        params.height = (int) mH;
        setLayoutParams(params);
    }

    private void initGridBg() {
        mPaint = new Paint();
        mPaint.setColor(mGridColor);
        mPaint.setStrokeWidth(1);

        gridBg = Bitmap.createBitmap((int) mW, (int) mH, Bitmap.Config.ARGB_8888); // 背景
        Canvas canvas = new Canvas(gridBg);

        float x = 0;
        float y = 0;
        int min = Math.min(mRows, mCols);
        int rt = mRows, ct = mCols;

        for (int i = 0; i < min; i++) {
            y = mStep * i - 0;
            canvas.drawLine(0, y, mW, y, mPaint); // 画横线

            x = mStep * i - 0;
            canvas.drawLine(x, 0, x, mH, mPaint); // 画竖线

            rt -= 1;
            ct -= 1;
        }

        if (rt > 0) {
            for (int i = mRows - rt; i < mRows; i++) {
                y = mStep * i - 1;
                canvas.drawLine(0, y, mW, y, mPaint); // 画横线
            }
        } else if (ct > 0) {
            for (int i = mCols - ct; i < mCols; i++) {
                x = mStep * i - 1;
                canvas.drawLine(x, 0, x, mH, mPaint); // 画竖线
            }
        }
    }

    private void drawContentBg() {
        // A fixed fill colour for lit cells. It reuses the paint that draw() also passes to
        // drawBitmap.
        mPaint.setColor(Color.parseColor("#8C6927"));
        mPaint.setStyle(Paint.Style.FILL);

        Runnable run = new PriorityRunnable(PriorityType.NORMAL, new Runnable() {
            @Override
            public void run() {
                // Runs until STOP clears mIsRun. It rebuilds a fresh bitmap only after the render
                // thread has taken the previous one.
                while (mIsRun) {
                    try {
                        if (!mIsCreate) {
                            contentBg = Bitmap.createBitmap((int) mW, (int) mH, Bitmap.Config.ARGB_8888); // 背景
                            Canvas canvas = new Canvas(contentBg);
                            float x, y;
                            for (int i = 0; i < mRows; i++) {
                                for (int j = 0; j < mCols; j++) {
                                    // Normal mode paints cells holding 1 and inverse mode paints
                                    // cells holding 0. Example: cell row 2, column 3 at a 30 px
                                    // step fills (90,60)-(120,90).
                                    int filled = mIsInverse ? 0 : 1;
                                    if (points[i][j] == filled) {
                                        x = j * mStep;
                                        y = i * mStep;
                                        canvas.drawRect(x, y, x + mStep, y + mStep, mPaint); // 画矩形
                                    }
                                }
                            }
                            mIsCreate = true;
                            Thread.sleep(2);
                        }
                    } catch (InterruptedException e) {
                        Log.e(TAG, e.toString());
                    }

                }
                Log.w(TAG, "draw matrix content bg stop!");
            }
        });

        LocalThreadPools.getInstance().getExecutorService().execute(run);
    }

    private void calcPos(float xPos, float yPos) {
        // Coordinates are truncated and clamped into the grid. Example: y = 95 at a 30 px step
        // gives row 3, and a touch past the right edge gives the last column.
        mRow = (int) (yPos / mStep);
        mCol = (int) (xPos / mStep);
        mRow = Math.max(mRow, 0);
        mRow = Math.min(mRow, mRows - 1);
        mCol = Math.max(mCol, 0);
        mCol = Math.min(mCol, mCols - 1);

    }

    /**
     * 清空面板
     */
    private void clearView() {
        // Also resets the snake, blanks one frame and moves the touch cell back to 0,0.
        clearAll();
        snake.init();
        mIsClear = true;
        mRow = 0;
        mCol = 0;
    }


    /**
     * 全亮
     */
    private void lightAll() {
        for (byte[] line : points) {
            Arrays.fill(line, (byte) 1);
        }
    }

    /**
     * 清屏
     */
    private void clearAll() {
        for (byte[] line : points) {
            Arrays.fill(line, (byte) 0);
        }
    }

    /**
     * 棋盘布局
     */
    private void chessSet() {
        // Even rows light even columns. Odd rows start at column 1, so their column 0 keeps its
        // previous value, which clearView has already zeroed. Example: row 0 is 1,0,1,0 and row 1
        // is 0,1,0,1.
        int i = 0;
        for (byte[] line : points) {
            if (i % 2 == 0) {
                for (int j = 0; j < line.length; j++) {
                    if (j % 2 == 0) {
                        line[j] = 1;
                    } else {
                        line[j] = 0;
                    }
                }
            } else {
                if (i <= points.length - 1) {
                    for (int j = 1; j <= line.length - 1; j++) {
                        if (j % 2 == 1) {
                            line[j] = 1;
                        } else {
                            line[j] = 0;
                        }
                    }
                }
            }
            i++;
        }
    }

    /**
     * Arguments are (row, column). An unlit cell is always turned on, but a lit cell turns off
     * only in inverse mode. The cell is recorded for the ACTION_MOVE check.
     */
    private void setPosState(int i, int j) {
        if (points[i][j] == 0) {
            points[i][j] = 1;
        } else {
            if (mIsInverse) {
                points[i][j] = 0;
            }
        }
        mLastRow = i;
        mLastCol = j;
    }

    private boolean getPosState(int i, int j) {
        return points[i][j] == 1;
    }

    public void modeSet(Mode mode) {

        switch (mode) {
            case LIGHT_ALL:
                lightAll();
                break;
            case CLEAR_ALL:
                clearView();
                break;
            case INVERSE:
                // Only the flag flips; the picture changes when the builder next rebuilds
                // contentBg.
                mIsInverse = !mIsInverse;
                break;
            case STOP:
                // Both loops are told to stop, and the caller's thread sleeps 100 ms to give them
                // time to see the flags before the board is cleared and the callbacks removed.
                mIsRun = false;
                isDrawing = false;
                try {
                    Thread.sleep(100);
                    clearView();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                surfaceHolder.removeCallback(this);
                break;
            case SNAKE_START:
                snake.start();
                break;
            case SNAKE_STOP:
                snake.stop();
                break;
            case CHESS:
                clearView();
                chessSet();
                break;
            default:
                break;
        }
        // Recorded for getMode even for modes that do nothing here (ANIM_START, ANIM_STOP, LOGO).
        this.mode = mode;

    }


    /**
     * Commands handled by modeSet. Values without a case there are only stored.
     */
    public enum Mode {
        LIGHT_ALL, SNAKE_START, SNAKE_STOP, ANIM_START, ANIM_STOP,
        CLEAR_ALL, INVERSE, STOP, LOGO, CHESS;
    }

}
