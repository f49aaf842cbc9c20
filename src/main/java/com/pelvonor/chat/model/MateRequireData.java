package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * The choices offered for "requirements of a mate" on the profile editor.
 */
public class MateRequireData implements Serializable {
    private List<String> detail_mate_require_data;

    public List<String> getDetail_mate_require_data() {
        return detail_mate_require_data;
    }

    public void setDetail_mate_require_data(List<String> detail_mate_require_data) {
        this.detail_mate_require_data = detail_mate_require_data;
    }
}
