package com.lanvatia.cube;

import com.lanvatia.core.Engine;

/**
 * The work of one task on the engine's thread; poll takes the finished task off the queue. It
 * registers with its task, which calls poll when it finishes.
 */
public abstract class AssignmentRunnable implements Runnable {

    private final Assignment assignment;
    private final Engine engine;

    public AssignmentRunnable(Assignment assignment) {
        this(assignment, null);
    }

    public AssignmentRunnable(Assignment assignment, Engine engine) {
        this.assignment = assignment;
        this.engine = engine;
        if (assignment != null) {
            assignment.setRunnable(this);
        }
    }

    public Assignment getAssignment() {
        return assignment;
    }

    public Engine getEngine() {
        return engine;
    }

    public abstract void poll();
}
