package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The photos asked for by id to be sent in a chat.
 */
public class PhotoList implements Serializable {
    private ArrayList<Photo> photo_list = new ArrayList<>();

    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }
}
