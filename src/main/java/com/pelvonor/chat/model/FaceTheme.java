/*
 * Holds seven independent double strengths, one per field, with plain getters and setters and no
 * logic. Fields do not depend on each other, so any one can be changed alone.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The beauty strengths of a face theme (assets face_theme_json/face_themeN/index.json), each
 * from 0 to 1.
 */
public class FaceTheme implements Serializable {
    /**
     * Nothing here clamps values to the 0 to 1 range: a value outside it is stored as given, and
     * an unset field is 0.0.
     */
    private double a_mopi;
    private double a_xiaolian;
    private double a_shoulian;
    private double a_xiaba;
    private double a_shoubi;
    private double a_dayan;
    private double a_zuixing;

    public double getA_mopi() {
        return a_mopi;
    }

    public void setA_mopi(double a_mopi) {
        this.a_mopi = a_mopi;
    }

    public double getA_xiaolian() {
        return a_xiaolian;
    }

    public void setA_xiaolian(double a_xiaolian) {
        this.a_xiaolian = a_xiaolian;
    }

    public double getA_shoulian() {
        return a_shoulian;
    }

    public void setA_shoulian(double a_shoulian) {
        this.a_shoulian = a_shoulian;
    }

    public double getA_xiaba() {
        return a_xiaba;
    }

    public void setA_xiaba(double a_xiaba) {
        this.a_xiaba = a_xiaba;
    }

    public double getA_shoubi() {
        return a_shoubi;
    }

    public void setA_shoubi(double a_shoubi) {
        this.a_shoubi = a_shoubi;
    }

    public double getA_dayan() {
        return a_dayan;
    }

    public void setA_dayan(double a_dayan) {
        this.a_dayan = a_dayan;
    }

    public double getA_zuixing() {
        return a_zuixing;
    }

    public void setA_zuixing(double a_zuixing) {
        this.a_zuixing = a_zuixing;
    }
}
