package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * The index_live block of the user info. Only carried inside User; no member is read.
 */
public class IndexLive implements Serializable {
}
