package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * Video check state of a user. Only carried inside User; no member is read.
 */
public class Auth_video implements Serializable {
}
