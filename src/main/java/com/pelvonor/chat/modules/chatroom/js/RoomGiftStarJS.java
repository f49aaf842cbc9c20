package com.pelvonor.chat.modules.chatroom.js;

import android.content.Context;

import com.pelvonor.chat.customview.webview.LKJSObject;

/**
 * The JavaScript bridge of the room activity pages (gift stars, ranks) opened in MyWebView: the
 * app's common page actions of LKJSObject, with the page's own context.
 */
public class RoomGiftStarJS extends LKJSObject {

    public RoomGiftStarJS(Context context) {
        super(context);
    }
}
