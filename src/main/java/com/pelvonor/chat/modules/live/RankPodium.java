package com.pelvonor.chat.modules.live;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The podium of a ranking_list_head: the first three of a rank, each with avatar (a tap opens the
 * user's homepage), nickname and amount (prize_text when given, else coins).
 */
final class RankPodium {

    /** The podium's prize buttons, first place first. */
    static final int[] BUTTON_IDS = {R.id.btn_receive_vip1, R.id.btn_receive_vip2, R.id.btn_receive_vip3};

    private final ImageView[] avatars = new ImageView[3];
    private final TextView[] names = new TextView[3];
    private final TextView[] money = new TextView[3];
    private final User[] users = new User[3];

    RankPodium(View head) {
        int[] avatarIds = {R.id.civ_avatar_top1, R.id.civ_avatar_top2, R.id.civ_avatar_top3};
        int[] nameIds = {R.id.tv_nickname_top1, R.id.tv_nickname_top2, R.id.tv_nickname_top3};
        int[] moneyIds = {R.id.tv_money_top1, R.id.tv_money_top2, R.id.tv_money_top3};
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            avatars[i] = (ImageView) head.findViewById(avatarIds[i]);
            names[i] = (TextView) head.findViewById(nameIds[i]);
            money[i] = (TextView) head.findViewById(moneyIds[i]);
            avatars[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (users[slot] != null) {
                        Intent intent = new Intent(v.getContext(), HomepageActivity.class);
                        intent.putExtra("uid", users[slot].getUid());
                        v.getContext().startActivity(intent);
                    }
                }
            });
        }
    }

    /** Puts the first three of the rank on the podium and returns the rest, the rows numbered from 4. */
    List<User> show(List<User> rank) {
        for (int i = 0; i < 3; i++) {
            users[i] = rank != null && rank.size() > i ? rank.get(i) : null;
            User top = users[i];
            names[i].setText(top != null ? top.getNickname() : "");
            money[i].setText(top != null ? (top.getPrize_text() != null && !top.getPrize_text().isEmpty() ? top.getPrize_text() : String.valueOf(top.getCoins())) : "");
            OtherUtils.displayImage(avatars[i].getContext(), top != null ? top.getAvatar() : null, avatars[i], R.drawable.customer_avatar);
        }
        return rank != null && rank.size() > 3 ? rank.subList(3, rank.size()) : new ArrayList<User>();
    }
}
