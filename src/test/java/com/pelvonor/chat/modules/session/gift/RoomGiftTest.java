package com.pelvonor.chat.modules.session.gift;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.modules.chatroom.fragment.GiftPickerDialogFragment;
import com.pelvonor.chat.modules.chatroom.model.GiftModel;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.CommonChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.GiftChatEntity;
import com.pelvonor.chat.modules.chatroom.widget.RoomLuxuryGiftView;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.stub.backend.TestCoins;
import com.zego.livedemo5.ZegoApiManager;

import org.eclipse.paho.client.mqttv3.MqttClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A gift sent from a room's gift panel reaches the room in the form rooms read, shows in the
 * room's messages and in the receiver's gift log and points. A room's luxury gift plays as often
 * as its number, then its view is hidden; one cut short does not end the next.
 */
@RunWith(RobolectricTestRunner.class)
public class RoomGiftTest {

    @Test
    public void roomGiftReachesTheRoomAndTheReceiversLogs() throws Exception {
        AppHost host = AppHost.start();
        host.loginByPhone("13800000303");
        long me = PreferenceManager.getInstance().getUserId();
        TestCoins.credit(host.backend, me, 100);
        JSONObject owner = host.otherUser("13800000304");
        String roomId = owner.getString("uid");
        assertEquals("ok", host.api(owner, "/room/start-live?room_type=live").getString("status"));
        // another viewer of the room hears what the room is told
        List<String> heard = new CopyOnWriteArrayList<>();
        MqttClient viewer = host.chatClientOf(host.otherUser("13800000305"));
        viewer.subscribe("room/" + roomId, (topic, m) -> heard.add(new String(m.getPayload(), StandardCharsets.UTF_8)));

        // this user enters the room as audience, the way the room list does
        ZegoApiManager.getInstance().initSDK();
        ZegoApiManager.getInstance().initUserInfo(String.valueOf(me), "A#tester");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        RoomController.getInstance().startActivity(from, roomId, "live", "audience", null);
        ActivityController<BaseRoomActivity> room = Robolectric.buildActivity(BaseRoomActivity.class,
                shadowOf(from).getNextStartedActivity()).setup();
        try {
            AppHost.waitFor("the room", () -> RoomController.getInstance().isExistZegoRoom()
                    && room.get().findViewById(R.id.imageButton_gift) != null, 20000);
            // the gift panel: its first gift is chosen once the catalogue is there; send it to the host
            room.get().findViewById(R.id.imageButton_gift).performClick();
            GiftPickerDialogFragment panel = RoomController.getInstance().getBaseRoomHelper().getARoomPresenter()
                    .getWidgetsHelper().getGiftPickerDialogFragment();
            AppHost.waitFor("the gift catalogue", () -> panel.getGiftItemList().size() > 0, 20000);
            panel.getDialog().findViewById(R.id.button_send_gift).performClick();
            AppHost.waitFor("the room to hear the gift", () -> !heard.isEmpty(), 20000);
            AppHost.waitFor("the gift in the room's messages", () -> AppHost.shows(room.get().findViewById(R.id.messageListView), "rose"), 20000);
        } finally {
            RoomController.getInstance().logoutBeforeRoom();
            room.pause().stop().destroy();
            viewer.disconnect();
        }
        JSONObject told = JSON.parseObject(heard.get(0));
        assertEquals("gift_log", told.getString("type"));
        GiftModel gift = new GiftChatEntity(CommonChatEntity.UIType.VIDEO, roomId,
                told.getJSONArray("data").getString(0)).getGiftModel();
        assertEquals("rose", gift.getGift_name());
        assertEquals(me, gift.getFrom_uid());
        assertEquals(owner.getLongValue("uid"), gift.getTo_uid());
        assertEquals(10, gift.getRoom_money());
        assertEquals(90, UserHelper.getInstance().getUser().getCoins());

        JSONObject logs = host.api(owner, "/user/info?infos=gift_log_list|coin_log_list&flow=in");
        JSONObject received = logs.getJSONArray("gift_log_list").getJSONObject(0);
        assertEquals("rose", received.getString("name"));
        assertEquals(me, received.getLongValue("uid"));
        JSONObject earned = logs.getJSONArray("coin_log_list").getJSONObject(0);
        assertEquals(10, earned.getLongValue("money"));
        assertEquals(String.valueOf(me), earned.getJSONObject("custom_text").getJSONArray("custom")
                .getJSONObject(0).getJSONObject("params").getString("id"));
    }

    /** Without an effect picture, the gift's image plays (4 s and a 0.6 s fade) once for each of its number. */
    @Test
    public void luxuryGiftImagePlaysAsOftenAsItsNumber() throws Exception {
        RoomLuxuryGiftView view = luxuryGiftView();
        view.showGift(luxuryGift(1, 2), false);
        int[] secondPlay = visibilityIn(view, 6000);
        idle(15000);
        assertEquals(View.VISIBLE, secondPlay[0]);
        assertEquals(View.GONE, view.getVisibility());
    }

    /** With an effect picture, the effect is loaded again for each of the gift's number, each play its length. */
    @Test
    public void luxuryGiftEffectPlaysAsOftenAsItsNumber() throws Exception {
        RoomLuxuryGiftView view = luxuryGiftView();
        GiftModel gift = luxuryGift(1, 2);
        gift.setEffect_pic("effect/car.webp");
        gift.setEffect_length(3000);
        view.showGift(gift, false);
        String first = effectLoaded(view);
        idle(3000);
        assertNotEquals(first, effectLoaded(view));
        idle(3000);
        assertEquals(View.GONE, view.getVisibility());
    }

    /** The user's own gift that cuts another sender's short during its fade-out plays its whole time. */
    @Test
    public void ownLuxuryGiftOutlastsTheFadeItCut() throws Exception {
        RoomLuxuryGiftView view = luxuryGiftView();
        view.showGift(luxuryGift(1, 1), false);
        new Handler(Looper.getMainLooper()).postDelayed(() -> view.showGift(luxuryGift(2, 1), true), 4300);
        int[] ownGift = visibilityIn(view, 6300);
        idle(15000);
        assertEquals(View.VISIBLE, ownGift[0]);
    }

    private static RoomLuxuryGiftView luxuryGiftView() throws Exception {
        AppHost.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoomLuxuryGiftView view = new RoomLuxuryGiftView(activity);
        view.setVisibility(View.GONE);
        activity.setContentView(view);
        return view;
    }

    /** A luxury gift as a room reads it, without an effect: its image and a line naming sender and receiver. */
    private static GiftModel luxuryGift(long fromUid, int number) {
        GiftModel gift = new GiftModel();
        gift.setFrom_uid(fromUid);
        gift.setFrom_nickname("sender" + fromUid);
        gift.setTo_uid(100);
        gift.setTo_nickname("host");
        gift.setGift_name("car");
        gift.setGift_img("gift/car.png");
        gift.setNumber(number);
        gift.setEffect_pic("");
        return gift;
    }

    /** The image pipeline hands over the effect the view asked for last (a still, so no animation); its request's id. */
    private static String effectLoaded(RoomLuxuryGiftView view) {
        AbstractDraweeController<?, ?> effect = (AbstractDraweeController<?, ?>)
                ((SimpleDraweeView) view.findViewById(R.id.sdv_gift_webp)).getController();
        ControllerListener<Object> pipeline = ReflectionHelpers.callInstanceMethod(effect, "getControllerListener");
        pipeline.onFinalImageSet(effect.getId(), null, null);
        return effect.getId();
    }

    /** The view's visibility as it will be millis from now (the clock runs on through the animations' frames). */
    private static int[] visibilityIn(View view, long millis) {
        int[] seen = {-1};
        new Handler(Looper.getMainLooper()).postDelayed(() -> seen[0] = view.getVisibility(), millis);
        return seen;
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
