package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.HomepageConverActivity;
import com.pelvonor.chat.modules.live.RankFragment;
import com.pelvonor.chat.modules.live.RankRichFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.stub.backend.TestCoins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileContactTest {

    private AppHost host;

    @Test
    public void contactShowsOnlyToTheGiverOfTheGiftItsOwnerAsks() throws Exception {
        host = AppHost.start();
        MainActivity main = host.loginByPhone("13800004000");
        JSONObject b = host.otherUser("13800004001");
        JSONObject c = host.otherUser("13800004002");
        String phone = "13900004001";
        assertEquals("ok", host.api(b, "/user/set?key=phone&value=" + phone + "&code=" + host.requestSmsCode(phone)).getString("status"));
        assertEquals("ok", host.api(b, "/user/set?key=phone_gift&value=2").getString("status"));
        JSONObject seen = host.api(c, "/user/info?uid=" + b.getString("uid") + "&infos=detail_phone|display_contact");
        assertEquals("", seen.getString("detail_phone"));
        assertEquals("[\"detail_phone\"]", seen.getString("display_contact"));

        // b gives a gift, so b stands on the rank tab's podium, from where b's page opens
        TestCoins.credit(host.backend, b.getLongValue("uid"), 100);
        assertEquals("ok", host.api(b, "/gift-log/create?gift_id=1&number=1&to_uid=" + c.getString("uid")).getString("status"));
        main.findViewById(R.id.s_tab_rank).performClick();
        View[] rich = new View[1];
        AppHost.waitFor("b on the podium", () -> {
            RankFragment ranks = (RankFragment) main.getSupportFragmentManager().findFragmentByTag("main_tab_4");
            for (android.support.v4.app.Fragment f : ranks == null ? new java.util.ArrayList<android.support.v4.app.Fragment>()
                    : ranks.getChildFragmentManager().getFragments()) {
                if (f instanceof RankRichFragment && f.getView() != null) {
                    rich[0] = f.getView();
                }
            }
            TextView top = rich[0] == null ? null : (TextView) rich[0].findViewById(R.id.tv_nickname_top1);
            return top != null && !top.getText().toString().isEmpty();
        }, 30000);
        rich[0].findViewById(R.id.civ_avatar_top1).performClick();
        HomepageActivity page = host.follow(HomepageActivity.class);
        AppHost.waitFor("the contact row", () -> page.findViewById(R.id.rl_contact_phone_number).isShown(), 30000);

        // the gift b asks: refused while short of coins, then it unlocks the phone for this viewer only
        page.findViewById(R.id.tv_show_phone_number).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.btn_right).performClick();
        AppHost.waitFor("the recharge offer", () -> AppHost.inDialogs("金币不足，请充值") != null, 30000);
        TestCoins.credit(host.backend, host.appUser().getLongValue("uid"), 100);
        ask.findViewById(R.id.btn_right).performClick();
        AppHost.waitFor("b's phone shown", () -> AppHost.inDialogs(phone) != null, 30000);
        assertEquals("", host.api(c, "/user/info?uid=" + b.getString("uid") + "&infos=detail_phone").getString("detail_phone"));

        // a recommended cover becomes one's own page's background
        page.finish();
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.dampImg) != null, 30000);
        main.findViewById(R.id.dampImg).performClick();
        AppHost.inDialogs("选择推荐封面").performClick();
        HomepageConverActivity covers = host.follow(HomepageConverActivity.class);
        LRecyclerView list = covers.findViewById(R.id.s_list);
        AppHost.waitFor("the covers", () -> list.findViewHolderForAdapterPosition(1) != null, 30000);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.waitFor("the cover saved", covers::isFinishing, 30000);
        assertEquals("background/cover_1.png", host.api(host.appUser(), "/user/info?infos=background").getString("background"));
    }
}
