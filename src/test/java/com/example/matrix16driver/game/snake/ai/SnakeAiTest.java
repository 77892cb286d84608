/*
 * Checks SnakeAi.play1, which returns a direction for Snake.move, or -1 when no move is possible.
 * Positions on the board step by 10.
 */
package com.example.matrix16driver.game.snake.ai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.example.matrix16driver.game.snake.mode.Node;
import com.example.matrix16driver.game.snake.mode.Snake;

import org.junit.Test;

import java.util.HashSet;

public class SnakeAiTest {
    private final SnakeAi ai = new SnakeAi();

    /**
     * Builds a snake from a head-first list of nodes, then sets head, tail and food.
     */
    private static Snake snake(Node food, Node... body) {
        Snake snake = new Snake();
        for (Node node : body) {
            snake.getBody().add(node);
        }
        snake.setFirst(body[0]);
        snake.setLast(body[body.length - 1]);
        snake.setFood(food);
        return snake;
    }

    @Test
    public void reachesTheFoodByTheShortestPath() {
        // From (10,10) to (80,80) is 7 steps of 10 each way, 14 in all, so after 14 moves the head
        // sits on the food and eating it grows the body to 2.
        Snake snake = snake(new Node(80, 80), new Node(10, 10));
        for (int step = 0; step < 14; step++) {
            snake.move(ai.play1(snake, snake.getFood()));
        }
        assertEquals(2, snake.getBody().size());
        assertEquals(new Node(80, 80), snake.getBody().get(0));
    }

    @Test
    public void neverLeavesTheBoardOrStepsIntoItself() {
        Snake snake = snake(new Node(80, 80), new Node(10, 10));
        // Over 600 moves, every head position must be on the board with no node repeated, and the
        // snake must have grown past 8 nodes.
        for (int step = 0; step < 600; step++) {
            int direction = ai.play1(snake, snake.getFood());
            assertNotEquals(-1, direction);
            snake.move(direction);
            assertTrue(Snake.onBoard(snake.getBody().get(0)));
            assertEquals(snake.getBody().size(), new HashSet<>(snake.getBody()).size());
        }
        assertTrue(snake.getBody().size() > 8);
    }

    @Test
    public void givesMinusOneWhenBoxedIn() {
        // The head at (10,10) has body at (20,10) and (10,20); the test relies on its other two
        // neighbours lying off the board.
        Snake snake = snake(new Node(80, 80), new Node(10, 10), new Node(20, 10), new Node(20, 20),
                new Node(10, 20), new Node(10, 30));
        assertEquals(-1, ai.play1(snake, snake.getFood()));
    }
}
