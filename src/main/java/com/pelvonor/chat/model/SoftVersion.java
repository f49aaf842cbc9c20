/*
 * Wraps the newest version in one SoftVersionBean, which holds two int version numbers, a name, an
 * intro and a filename.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The newest app version. Below support_number the update is forced; below number it is offered.
 */
public class SoftVersion implements Serializable {
    private SoftVersionBean soft_version;

    public SoftVersionBean getSoft_version() {
        return soft_version;
    }

    public void setSoft_version(SoftVersionBean soft_version) {
        this.soft_version = soft_version;
    }

    public static class SoftVersionBean implements Serializable {
        /**
         * These two values decide the prompt. With number 8 and support_number 6, an installed 5
         * is forced to update, an installed 7 is offered the update, and an installed 8 gets no
         * prompt.
         */
        private int number;
        /**
         * Both read 0 until set, so any installed number of 0 or more is below neither, and
         * nothing is forced or offered.
         */
        private int support_number;
        private String name;
        private String intro;
        private String filename;

        public int getNumber() {
            return number;
        }

        public void setNumber(int number) {
            this.number = number;
        }

        public int getSupport_number() {
            return support_number;
        }

        public void setSupport_number(int support_number) {
            this.support_number = support_number;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getIntro() {
            return intro;
        }

        public void setIntro(String intro) {
            this.intro = intro;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }
    }
}
