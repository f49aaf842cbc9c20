package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One entry of a user's avatar_list. Only carried inside User; no member is read.
 */
public class Avatar implements Serializable {
}
