/*
 * Runs a list of tasks in the order they were added and stops at the first failure unless that
 * task was added as optional. Canceled tasks are skipped and count as passed, and an empty list
 * returns true. cancel only sets each task's flag, from last to first, and execute checks that
 * flag just before starting each task.
 */
package com.elmeno.ble.task;

import java.util.ArrayList;
import java.util.List;

public class TaskManager {
    private List<TaskInfo> mTasks;

    public TaskManager() {
        resetAllTask();
    }

    public TaskManager add(Task task) {
        // Tasks added this way are required, so their failure ends execute with false.
        return add(task, false);
    }

    public TaskManager add(Task task, boolean optional) {
        mTasks.add(new TaskInfo(task, optional));
        return this;
    }

    public boolean execute() {
        for (int i = 0; i < mTasks.size(); i++) {
            TaskInfo taskInfo = mTasks.get(i);
            // The cancel check short-circuits, so a canceled task is never run.
            if (!taskInfo.task.isCanceled() && !taskInfo.task.execute()) {
                if (!taskInfo.optional) {
                    return false;
                }
            }
        }
        return true;
    }

    public int size() {
        return mTasks.size();
    }

    public void cancel() {
        for (int i = mTasks.size() - 1; i >= 0; i--) {
            TaskInfo taskInfo = mTasks.get(i);
            taskInfo.cancel();
        }
    }

    private void resetAllTask() {
        mTasks = new ArrayList<>();
    }

    static class TaskInfo {
        Task task;
        boolean optional;

        public TaskInfo(Task task, boolean optional) {
            this.task = task;
            this.optional = optional;
        }

        public void cancel() {
            task.cancel();
        }
    }
}
