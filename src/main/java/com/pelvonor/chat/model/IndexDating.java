package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The speed dating block of the index: the users dating now, polled again after next_time
 * seconds.
 */
public class IndexDating implements Serializable {
    private int next_time;
    private List<ListBean> list;

    public int getNext_time() {
        return next_time;
    }

    public void setNext_time(int next_time) {
        this.next_time = next_time;
    }

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of the dating block; a blank one stands for "nobody yet".
     */
    public static class ListBean implements Serializable {
    }
}
