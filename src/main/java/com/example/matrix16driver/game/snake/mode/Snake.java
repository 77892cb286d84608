package com.example.matrix16driver.game.snake.mode;

import java.util.ArrayList;
import java.util.Random;

/**
 * The snake on the 16x16 board: its body, head first, and the food.
 */
public class Snake {
    public static final int UP = 0;
    public static final int DOWN = 1;
    public static final int LEFT = 2;
    public static final int RIGHT = 3;
    public static final int STEP = 10;
    public static final int MIN = 10;
    public static final int MAX = 160;
    /**
     * Indexed by UP, DOWN, LEFT, RIGHT. y grows downward, so UP subtracts a step.
     */
    private static final int[] DX = {0, 0, -STEP, STEP};
    private static final int[] DY = {-STEP, STEP, 0, 0};

    private final ArrayList<Node> body = new ArrayList<>();
    private final Random random = new Random();
    private Node first;
    private Node last;
    /**
     * The cell the end of the snake left last.
     */
    private Node tail;
    private Node food;

    public ArrayList<Node> getBody() {
        return body;
    }

    public void setFirst(Node first) {
        this.first = first;
    }

    public void setLast(Node last) {
        this.last = last;
    }

    public void setTail(Node tail) {
        this.tail = tail;
    }

    public Node getFood() {
        return food;
    }

    public void setFood(Node food) {
        this.food = food;
    }

    public static Node next(Node node, int direction) {
        // Leaving the board is not stopped here; callers check onBoard.
        return new Node(node.getX() + DX[direction], node.getY() + DY[direction]);
    }

    public static boolean onBoard(Node node) {
        return node.getX() >= MIN && node.getX() <= MAX && node.getY() >= MIN && node.getY() <= MAX;
    }

    /**
     * The head steps one cell. On the food the snake grows and new food appears on a free cell;
     * otherwise the end of the snake moves on.
     */
    public void move(int direction) {
        // first must be set before the first move, since it is not read from body.
        first = next(first, direction);
        // The new head is added before the food check, so newFood counts its cell as taken.
        body.add(0, first);
        if (first.equals(food)) {
            food = newFood();
        } else {
            tail = body.remove(body.size() - 1);
        }
        // last always mirrors the body's final cell, after growing or shrinking.
        last = body.get(body.size() - 1);
    }

    /**
     * A random free cell, or null when the snake fills the board.
     */
    private Node newFood() {
        ArrayList<Node> free = new ArrayList<>();
        for (int x = MIN; x <= MAX; x += STEP) {
            for (int y = MIN; y <= MAX; y += STEP) {
                Node node = new Node(x, y);
                if (!body.contains(node)) {
                    free.add(node);
                }
            }
        }
        // 16 x 16 = 256 cells. When the body covers all of them, food becomes null.
        return free.isEmpty() ? null : free.get(random.nextInt(free.size()));
    }
}
