/*
 * Holds the task rows as a list of TaskListBean, each with an int id and an int state plus title,
 * intro, prize and button_text as text.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The task list, filled from the "task_list" array.
 */
public class TaskList implements Serializable {
    /**
     * Null until set; the getter and setter share the same list reference without copying.
     */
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
        private int id;
        private String title;
        private String intro;
        /**
         * Text, not a number, so it is shown as given and needs a parse before any arithmetic.
         */
        private String prize;
        private String button_text;
        /**
         * An int that reads 0 when never set; this class neither checks its values nor names them.
         */
        private int state;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getPrize() {
            return prize;
        }

        public void setPrize(String prize) {
            this.prize = prize;
        }

        public String getButton_text() {
            return button_text;
        }

        public void setButton_text(String button_text) {
            this.button_text = button_text;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}
