package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * One guard level of the ward_level_data list. Only carried inside User; no member is read.
 */
public class Ward_level_data implements Serializable {
}
