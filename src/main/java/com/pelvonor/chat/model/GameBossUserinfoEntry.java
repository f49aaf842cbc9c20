/*
 * Builds a player record from a JSON object. It copies the keys useruin, name, nick, money and
 * leftround into uid, usernum, nickname, money and num, and leaves each absent key at its field
 * default.
 */
package com.pelvonor.chat.model;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

public class GameBossUserinfoEntry {
	public String uid = "";
	public String nickname = "";
	public String usernum = "";
	public long money = 0;
	public String num = ""; //剩余次数
	/**
	 * Returns null when content is null or a JSONException is caught while reading. Otherwise it
	 * returns the record even when no key matched, with every field still at its default.
	 */
	public static GameBossUserinfoEntry getUserinfo(JSONObject content) {
		GameBossUserinfoEntry userinfo = new GameBossUserinfoEntry();
		if (content != null) {
			try {
				if(content.containsKey("useruin")){
					userinfo.uid = content.getString("useruin");
				}
				
				if(content.containsKey("name")){
					userinfo.usernum = content.getString("name");
				}
				
				
				if(content.containsKey("nick")){
					userinfo.nickname = content.getString("nick");
				}
				
				if(content.containsKey("money")){
					userinfo.money = content.getLong("money");
				}
				
				//剩余次数
				if(content.containsKey("leftround")){
					userinfo.num = content.getString("leftround");
				}
				
				return userinfo;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}
}
