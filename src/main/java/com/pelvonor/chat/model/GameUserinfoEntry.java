/*
 * Builds a game player record from a JSON object. The uid comes from the first of several id keys
 * that is present, and nick, leftmoney and lastscore fill the other fields.
 */
package com.pelvonor.chat.model;

import com.alibaba.fastjson.JSONObject;

public class GameUserinfoEntry {
	public int uid = 0;
	public String nickname = "";
	public long money = 0; //玩游戏剩下的币
	public long last_score_money = 0;
	/**
	 * Returns null for a null object; otherwise it returns a record whose fields stay 0 or empty
	 * for every absent key.
	 */
	public static GameUserinfoEntry getUserinfo(JSONObject content) {
		GameUserinfoEntry userinfo = new GameUserinfoEntry();
		if (content != null) {
		    // Keys are checked in the order uin, useruin, logoutuin, loginuin, and only the first
		    // present one is used, so an object holding both useruin and loginuin takes its uid
		    // from useruin.
		    if (content.containsKey("uin")) {
                userinfo.uid = content.getInteger("uin");
            } else if (content.containsKey("useruin")) {
                userinfo.uid = content.getInteger("useruin");
            } else if (content.containsKey("logoutuin")) {
		        userinfo.uid = content.getInteger("logoutuin");
		    } else if (content.containsKey("loginuin")) {
		        userinfo.uid = content.getInteger("loginuin");
            }

			if(content.containsKey("nick")){
                userinfo.nickname = content.getString("nick");
            }
			
			if(content.containsKey("leftmoney")){
                userinfo.money = content.getLong("leftmoney");
            }
			// lastscore fills last_score_money, which is kept apart from money, filled from
			// leftmoney.
			if(content.containsKey("lastscore")){
                userinfo.last_score_money = content.getLong("lastscore");
            }
		}else{
			userinfo = null;
		}
		return userinfo;
	}
}
