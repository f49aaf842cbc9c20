// Stand-in for the live-streaming SDK's (com.zego.zegoliveroom) stream description, which is not
// served here: who publishes a stream, under which id, with the extra info the publisher set.
package com.zego.zegoliveroom.entity;

public class ZegoStreamInfo {

    public String userID;

    public String userName;

    public String streamID;

    public String extraInfo;
}
