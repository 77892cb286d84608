/*
 * Drives an AI-controlled snake on one background thread and reports each step to a listener.
 * start sets the running flag and queues a loop that asks SnakeAi for a direction, moves the
 * snake, notifies the listener and sleeps 100 ms, until stop clears the flag. init stops the loop
 * and drops the snake and AI, so the next start rebuilds them.
 */
package com.example.matrix16driver.game.snake;

import android.util.Log;

import com.example.matrix16driver.game.snake.ai.SnakeAi;
import com.example.matrix16driver.game.snake.mode.Node;
import com.example.matrix16driver.game.snake.mode.Snake;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SnakeTest {
    private static final String TAG = "SNAKE";

    /**
     * There is only one worker thread, so queued loop tasks never run at the same time.
     */
    private ExecutorService snakeThread =
            Executors.newSingleThreadExecutor();

    private volatile boolean isRun = false;
    private Snake mSnake;
    private SnakeAi mAi;

    private SnakeTest() {
        Log.w(TAG, "SNAKE INIT!");
        initSnake();
    }
    public boolean isRun(){
        return isRun;
    }
    public static SnakeTest getInstance() {
        return AutoSnakeHolder.instance;
    }
    private static class AutoSnakeHolder {
        /**
         * Created on the first getInstance call, through holder-class initialization.
         */
        public static SnakeTest instance = new SnakeTest();
    }

    private SnakeListener listener;


    public void setListener(SnakeListener listener) {
        this.listener = listener;
    }

    public void start() {
        isRun = true;
        if (mSnake == null) {
            initSnake();
        }
        snakeThread.execute(new Runnable() {
            @Override
            public void run() {
                // isRun is volatile, so the worker thread sees stop() set it to false.
                while (isRun) {
                    try {
                        loop();
                    }catch (InterruptedException | NullPointerException ignored){

                    }
                }
                Log.w(TAG,"snake stop");
            }
        });
    }

    public void stop() {
        this.isRun = false;
    }
    public void init(){
        stop();
        if (mSnake!=null){
            mSnake = null;
            mAi = null;
        }
    }

    private void loop() throws InterruptedException,NullPointerException {
        // Returns without moving or sleeping while the snake or AI is absent.
        if (mSnake == null||mAi==null){
            return;
        }
        // Food is read before the move, so the listener gets the food this step aimed at even if
        // move changes it.
        Node copyFood = mSnake.getFood();
        int direction = mAi.play1(mSnake, mSnake.getFood());
        // When play1 returns -1, the listener is told of failure, but the loop keeps going while
        // isRun stays true.
        if (direction == -1) {
            listener.failed();
        } else {
            mSnake.move(direction);
            listener.move(copyFood, mSnake.getBody());
        }
        Thread.sleep(100);
    }

    /**
     * One-node body at (10,10) serves as both first and last, with the tail at (0,10) and food at
     * (80,80).
     */
    private void initSnake() {
        mSnake = new Snake();
        Node first = new Node(10, 10);
        mSnake.getBody().add(first);
        mSnake.setFirst(first);
        mSnake.setLast(first);
        mSnake.setTail(new Node(0, 10));
        mSnake.setFood(new Node(80, 80));
        mAi = new SnakeAi();
    }


    public interface SnakeListener {
        void move(Node food, ArrayList<Node> body);

        void failed();

        void success();

    }
}
