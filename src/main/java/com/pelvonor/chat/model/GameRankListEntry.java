/*
 * Wraps a ranking as a list of rows, each carrying a user id, nickname and score as strings with
 * read-only getters.
 */
package com.pelvonor.chat.model;

import java.util.List;

public class GameRankListEntry {

    public class GameRankInfo{
        String UserId;
        String nickname;
        String score;
        public String getScore() {
            return score;
        }

        public String getUserId() {
            return UserId;
        }

        public String getNickname() {
            return nickname;
        }
    }

    private List<GameRankInfo> rows;

    /**
     * Returns the stored list itself, which stays null unless something assigns rows, since this
     * class has no setter.
     */
    public List<GameRankInfo> getRankList(){
        return rows;
    }
}
