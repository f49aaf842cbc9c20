/*
 * Holds the app's custom message-receiving permission name as a constant.
 */
package com.pelvonor.chat;

public final class Manifest {
  public static final class permission {
    public static final String RECEIVE_MSG = "com.torvalia.huakui.permission.RECEIVE_MSG";
  }
}
