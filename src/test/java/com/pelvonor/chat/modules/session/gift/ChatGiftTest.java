/*
 * Gives a second user coins, has that user send two of gift 1 to the logged-in user through the
 * backend API, then checks the result twice on the receiving side. First the gift arrives over the
 * chat connection and is stored as the sender's last message. Then the Me tab leads to the
 * earnings list, where today's +20 row opens a day's detail that names the sender. The wait for
 * the chat connection comes before the send, so the gift has a connection to arrive on.
 */
package com.pelvonor.chat.modules.session.gift;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.db.models.Message;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.DayEarnDetaillActivity;
import com.pelvonor.chat.modules.me.MoneyDetailActivity;
import com.pelvonor.stub.backend.TestCoins;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A gift sent in chat reaches the receiver's app as a gift message and shows in the receiver's
 * earnings.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatGiftTest {

    @Test
    public void chatGiftArrivesAndShowsInReceiversEarnings() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000301");
        long me = PreferenceManager.getInstance().getUserId();
        JSONObject sender = host.otherUser("13800000302");
        // Gives the sender 100 coins to spend on the gift sent below.
        TestCoins.credit(host.backend, sender.getLongValue("uid"), 100);
        AppHost.waitFor("the chat connection", () -> host.backend.chatConnected(me), 20000);

        JSONObject sent = host.api(sender, "/gift-log/create?gift_id=1&number=2&roomid=0&created_in=unknown&to_uid=" + me);
        // The whole reply is the failure message, so a refused send shows what the backend
        // answered.
        assertEquals(sent.toJSONString(), "ok", sent.getString("status"));
        long from = sender.getLongValue("uid");
        // the app keeps it as a gift message (type 2) with the receiver's points
        AppHost.waitFor("the gift message", () -> ChatRepository.getInstance().getLastMesage(from) != null, 20000);
        // Read again after the wait, which only checked that some message from the sender exists.
        Message gift = ChatRepository.getInstance().getLastMesage(from);
        assertEquals(2, gift.getMsg_type());
        assertEquals("rose", gift.getGift_name());
        assertEquals(2, gift.getGift_number());
        // Two gifts give the receiver 20 points, 10 each, and the same +20 is looked for in the
        // earnings screens below.
        assertEquals(20, gift.getMoney());

        // the receiver's points: today's earnings, and the day's rows naming the sender
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.ll_jifen_layout) != null, 20000);
        main.findViewById(R.id.ll_jifen_layout).performClick();
        MoneyDetailActivity days = host.follow(MoneyDetailActivity.class);
        ViewGroup list = days.findViewById(R.id.s_list);
        // The row may not be there yet when the screen opens, so it is waited for before it is
        // tapped.
        AppHost.waitFor("today's earnings", () -> AppHost.row(list, "+20") != null, 20000);
        AppHost.row(list, "+20").performClick();
        DayEarnDetaillActivity detail = host.follow(DayEarnDetaillActivity.class);
        // The nickname comes from the sender's own profile, read through the API, so the check
        // does not depend on how the account was named when it was made.
        String nickname = host.api(sender, "/user/info?infos=nickname").getString("nickname");
        AppHost.waitFor("the gift in the day's rows", () -> AppHost.shows(detail.findViewById(R.id.lrv_money_detail), nickname)
                && AppHost.shows(detail.findViewById(R.id.lrv_money_detail), "+20"), 20000);
    }
}
