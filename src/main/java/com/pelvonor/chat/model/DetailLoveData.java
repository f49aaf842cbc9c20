package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The choices offered for "love experience" on the profile editor.
 */
public class DetailLoveData implements Serializable {
    private List<String> detail_love_data;

    public List<String> getDetail_love_data() {
        return detail_love_data;
    }

    public void setDetail_love_data(List<String> detail_love_data) {
        this.detail_love_data = detail_love_data;
    }
}
