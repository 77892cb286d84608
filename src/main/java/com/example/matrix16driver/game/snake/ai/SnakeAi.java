package com.example.matrix16driver.game.snake.ai;

import com.example.matrix16driver.game.snake.mode.Node;
import com.example.matrix16driver.game.snake.mode.Snake;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Chooses the snake's next step by searching the board.
 */
public class SnakeAi {

    /**
     * The direction of the next step on the shortest path to the food, when the snake can still
     * reach its own end after eating; else a safe step after which it can, the one farthest from
     * the food; else any step onto a free cell; else -1.
     */
    public int play1(Snake snake, Node food) {
        ArrayList<Node> body = snake.getBody();
        Node head = body.get(0);
        if (food != null) {
            List<Node> toFood = path(head, food, blocked(body));
            if (toFood != null) {
                ArrayList<Node> after = new ArrayList<>();
                // toFood runs from the first step to the food. Reversed, it puts the food first,
                // where the head would be.
                for (int i = toFood.size() - 1; i >= 0; i--) {
                    after.add(toFood.get(i));
                }
                after.addAll(body);
                // After eating, the snake is one cell longer. Its shape is the first body.size() +
                // 1 cells. E.g. with a body of 3 and a 5-step path, the snake becomes the food
                // plus the three path cells before it.
                if (reachesEnd(after.subList(0, body.size() + 1))) {
                    return direction(head, toFood.get(0));
                }
            }
        }
        int safe = -1;
        int free = -1;
        int farthest = -1;
        for (int d = 0; d < 4; d++) {
            Node next = Snake.next(head, d);
            boolean eats = next.equals(food);
            // Stepping onto the food, the end stays, so the whole body blocks. Otherwise the end
            // moves away.
            if (!Snake.onBoard(next) || (eats ? body : blocked(body)).contains(next)) {
                continue;
            }
            free = d;
            ArrayList<Node> after = new ArrayList<>();
            after.add(next);
            // The snake after this step: it keeps its end when eating, else drops it.
            after.addAll(eats ? body : body.subList(0, body.size() - 1));
            // Manhattan distance. With no food every step scores 0, and the first safe one found
            // wins.
            int distance = food == null ? 0 : Math.abs(next.getX() - food.getX()) + Math.abs(next.getY() - food.getY());
            if (reachesEnd(after) && distance > farthest) {
                farthest = distance;
                safe = d;
            }
        }
        // -1 only when no neighbour is on the board and free.
        return safe != -1 ? safe : free;
    }

    /**
     * The cells the head may not enter: the body but its end, which moves on, or the whole body
     * while the snake is too short to leave its end behind.
     */
    private List<Node> blocked(List<Node> body) {
        // With 1 or 2 cells the whole body blocks.
        return body.size() > 2 ? body.subList(0, body.size() - 1) : body;
    }

    private boolean reachesEnd(List<Node> body) {
        // A snake of 1 or 2 cells always counts as reaching its end.
        return body.size() <= 2 || path(body.get(0), body.get(body.size() - 1), blocked(body)) != null;
    }

    private int direction(Node from, Node to) {
        for (int d = 0; d < 4; d++) {
            if (Snake.next(from, d).equals(to)) {
                return d;
            }
        }
        return -1;
    }

    /**
     * Breadth-first search: the cells from the first step to target, or null when it cannot be
     * reached.
     */
    private List<Node> path(Node start, Node target, List<Node> blocked) {
        HashMap<Node, Node> parents = new HashMap<>();
        ArrayDeque<Node> queue = new ArrayDeque<>();
        // The start maps to itself, which marks it seen and ends the walk back below.
        parents.put(start, start);
        queue.add(start);
        while (!queue.isEmpty()) {
            Node node = queue.poll();
            if (node.equals(target)) {
                ArrayList<Node> path = new ArrayList<>();
                // Walks parent links from the target back to the start, excluding the start.
                for (Node n = node; !n.equals(start); n = parents.get(n)) {
                    path.add(0, n);
                }
                return path;
            }
            for (int d = 0; d < 4; d++) {
                Node next = Snake.next(node, d);
                // The target may be entered even when blocked, e.g. the snake's own end.
                if (Snake.onBoard(next) && !parents.containsKey(next)
                        && (next.equals(target) || !blocked.contains(next))) {
                    parents.put(next, node);
                    queue.add(next);
                }
            }
        }
        return null;
    }
}
