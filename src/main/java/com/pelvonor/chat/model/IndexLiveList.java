package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The index_live_list block of the user info. Only carried inside User; no member is read.
 */
public class IndexLiveList implements Serializable {
}
