package com.example.matrix16driver.game.snake.mode;

/**
 * A cell of the board; cells are 10 apart, x and y from 10 to 160.
 */
public class Node {
    private final int x;
    private final int y;

    public Node(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    @Override
    public boolean equals(Object o) {
        // null and other types are never equal.
        if (!(o instanceof Node)) {
            return false;
        }
        Node node = (Node) o;
        return x == node.x && y == node.y;
    }

    @Override
    public int hashCode() {
        // Matches equals. E.g. (10,20) gives 330 and (20,10) gives 630.
        return x * 31 + y;
    }
}
