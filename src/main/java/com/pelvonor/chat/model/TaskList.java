package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The task list, filled from the "task_list" array.
 */
public class TaskList implements Serializable {
    private List<TaskListBean> task_list;

    public List<TaskListBean> getTask_list() {
        return task_list;
    }

    public void setTask_list(List<TaskListBean> task_list) {
        this.task_list = task_list;
    }

    /**
     * One task row.
     */
    public static class TaskListBean implements Serializable {
    }
}
