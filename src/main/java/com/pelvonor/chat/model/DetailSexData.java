package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The choices offered for "sex experience" on the profile editor.
 */
public class DetailSexData implements Serializable {
    private List<String> detail_sex_data;

    public List<String> getDetail_sex_data() {
        return detail_sex_data;
    }

    public void setDetail_sex_data(List<String> detail_sex_data) {
        this.detail_sex_data = detail_sex_data;
    }
}
