package com.pelvonor.chat.db.models;

import io.realm.RealmObject;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import java.io.Serializable;

/**
 * A file waiting to be uploaded: file_name is its name on the server, file_path where it is on the
 * device. Rows are deleted by file_name once uploaded.
 */
public class UploadFile extends RealmObject implements Serializable {
    @PrimaryKey
    private long id;
    @Index
    private String file_name;
    private String file_path;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFile_name() {
        return file_name;
    }

    public void setFile_name(String file_name) {
        this.file_name = file_name;
    }

    public String getFile_path() {
        return file_path;
    }

    public void setFile_path(String file_path) {
        this.file_path = file_path;
    }
}
