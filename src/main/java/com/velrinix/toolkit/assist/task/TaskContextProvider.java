package com.velrinix.toolkit.assist.task;

/**
 * Anything that owns the TaskContext its tasks are bound to.
 */
public interface TaskContextProvider {
    TaskContext getTaskContext();
}
