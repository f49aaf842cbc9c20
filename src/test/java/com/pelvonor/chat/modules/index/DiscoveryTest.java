package com.pelvonor.chat.modules.index;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.dynamic.DynamicActivity;
import com.pelvonor.chat.modules.dynamic.DynamicFragment;
import com.pelvonor.chat.modules.fav.FansActivity;
import com.pelvonor.chat.modules.fav.FavActivity;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.index.fragment.NearByDistanceFragment;
import com.pelvonor.chat.modules.live.LiveListFragment;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.MeFragment;
import com.pelvonor.chat.modules.me.VisitorActivity;
import com.pelvonor.chat.modules.me.fragment.SystemNoticeActivity;
import com.pelvonor.chat.modules.room.activities.BaseRoomActivity;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.search.SearchActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Discovery as a new user meets it, from a phone login by the app's own taps: the live tab and the
 * rooms entered, nearby by distance and its filter, search, fans, follows and visitors on the me
 * tab, and comments on a dynamic, each showing what the other users did.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoveryTest {

    @After
    public void leaveRooms() {
        RoomController.getInstance().logoutBeforeRoom();
    }

    @Test
    public void liveTabListsOpenRoomsAndHistoryTheRoomEntered() throws Exception {
        AppHost host = AppHost.start();
        JSONObject a = host.otherUser("13800003001");
        JSONObject b = host.otherUser("13800003002");
        host.api(a, "/room/start-live");
        host.api(b, "/room/start-live");

        MainActivity main = host.loginByPhone("13800003000");
        LiveListFragment hot = fragment(main, LiveListFragment.class, f -> f.getArguments().getBoolean("isHotType"));
        String dating = "速配 · 与TA视频约会";
        AppHost.waitFor("the open rooms", () -> texts(hot.getView(), R.id.s_live_name).size() == 3, 20000);
        assertEquals(Arrays.asList(dating, a.getString("nickname"), b.getString("nickname")),
                texts(hot.getView(), R.id.s_live_name));

        row(find(hot.getView(), R.id.s_live_name, a.getString("nickname"))).performClick();
        host.follow(BaseRoomActivity.class);
        JSONObject me = me();
        AppHost.waitFor("the room entered", () -> {
            try {
                return host.api(me, "/user/info?infos=live_list_history").getJSONArray("live_list_history").size() == 1;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }, 20000);

        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = host.follow(SearchActivity.class);
        AppHost.waitFor("the rooms seen", () -> !texts(search.findViewById(R.id.search_my_view_recycleview),
                R.id.gift_user_nickname).isEmpty(), 20000);
        assertEquals(Arrays.asList(a.getString("nickname")),
                texts(search.findViewById(R.id.search_my_view_recycleview), R.id.gift_user_nickname));
    }

    @Test
    public void nearbyListsLocatedUsersNearestFirstAndTheFilterNarrowsIt() throws Exception {
        AppHost host = AppHost.start();
        host.app.getSharedPreferences("stub_location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "39.9000").putString("longitude", "116.4000").commit();
        JSONObject far = host.otherUser("13800003101");
        JSONObject near = host.otherUser("13800003102");
        JSONObject middle = host.otherUser("13800003103");
        host.otherUser("13800003104");
        host.api(far, "/user/locate?x=39.9500&y=116.4000");
        host.api(near, "/user/locate?x=39.9010&y=116.4000");
        host.api(middle, "/user/locate?x=39.9100&y=116.4000");
        host.api(near, "/user/update?gender=1");

        MainActivity main = host.loginByPhone("13800003100");
        find(main.findViewById(R.id.tab_index), 0, "附近").performClick();
        NearByDistanceFragment list = fragment(main, NearByDistanceFragment.class, f -> true);
        AppHost.waitFor("the located users", () -> texts(list.getView(), R.id.tv_nickname).size() == 3, 20000);
        assertEquals(Arrays.asList(near.getString("nickname"), middle.getString("nickname"), far.getString("nickname")),
                texts(list.getView(), R.id.tv_nickname));
        assertEquals(Arrays.asList("111m", "1.1km", "5.6km"), texts(list.getView(), R.id.tv_location));

        // women only
        list.getView().findViewById(R.id.index_filter).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        find(filter.findViewById(R.id.s_filter_rows), 0, "2").performClick();
        filter.findViewById(R.id.s_filter_ok).performClick();
        AppHost.waitFor("the filtered list", () -> texts(list.getView(), R.id.tv_nickname).size() == 2, 20000);
        assertEquals(Arrays.asList(middle.getString("nickname"), far.getString("nickname")),
                texts(list.getView(), R.id.tv_nickname));
    }

    @Test
    public void searchAndMeTabShowFansFollowsVisitorsIconsAndNotices() throws Exception {
        AppHost host = AppHost.start();
        JSONObject one = host.otherUser("13800003201");
        JSONObject two = host.otherUser("13800003202");
        JSONObject moon = host.otherUser("13800003203");
        host.api(one, "/user/update?nickname=skylark_one");
        host.api(two, "/user/update?nickname=skylark_two");
        host.api(moon, "/user/update?nickname=moonbeam");
        MainActivity main = host.loginByPhone("13800003200");
        long uid = PreferenceManager.getInstance().getUserId();
        for (JSONObject fan : new JSONObject[]{one, two}) {
            host.api(fan, "/user-fav/create?fuid=" + uid);
            host.api(fan, "/user/info?infos=nickname&uid=" + uid);
        }

        main.findViewById(R.id.rl_search).performClick();
        SearchActivity search = host.follow(SearchActivity.class);
        EditText key = (EditText) search.findViewById(R.id.et_content);
        search.findViewById(R.id.btn_search).performClick();
        AppHost.waitFor("the empty key's message", () -> "请输入昵称或ID".equals(ShadowToast.getTextOfLatestToast()), 5000);
        key.setText("skylark");
        search.findViewById(R.id.btn_search).performClick();
        AppHost.waitFor("the users found", () -> texts(content(search), R.id.textView_nickname).size() == 2, 20000);
        assertEquals(Arrays.asList("skylark_two", "skylark_one"), texts(content(search), R.id.textView_nickname));
        key.setText("nobody_here");
        search.findViewById(R.id.btn_search).performClick();
        AppHost.waitFor("no match", () -> find(content(search), 0, "没有找到匹配的数据") != null, 20000);
        key.setText(moon.getString("uid"));
        search.findViewById(R.id.btn_search).performClick();
        AppHost.waitFor("the user by id", () -> texts(content(search), R.id.textView_nickname).equals(Arrays.asList("moonbeam")), 20000);

        // follows the one found
        row(find(content(search), R.id.textView_nickname, "moonbeam")).performClick();
        HomepageActivity homepage = host.follow(HomepageActivity.class);
        AppHost.waitFor("the homepage", () -> homepage.findViewById(R.id.fav).getVisibility() == View.VISIBLE, 20000);
        homepage.findViewById(R.id.fav).performClick();
        AppHost.waitFor("the follow", () -> homepage.findViewById(R.id.fav).getVisibility() == View.GONE, 20000);

        main.findViewById(R.id.s_tab_me).performClick();
        MeFragment me = fragment(main, MeFragment.class, f -> true);
        AppHost.waitFor("the counts", () -> "1".equals(text(me.getView(), R.id.fav_num)), 20000);
        assertEquals("2", text(me.getView(), R.id.fans_num));
        assertEquals("+2", text(me.getView(), R.id.tv_visitor_count));
        GridView icons = (GridView) me.getView().findViewById(R.id.sgv);
        assertEquals(6, icons.getAdapter().getCount());
        assertEquals(View.VISIBLE, me.getView().findViewById(R.id.noti_linear).getVisibility());

        me.getView().findViewById(R.id.fansBtn).performClick();
        FansActivity fans = host.follow(FansActivity.class);
        AppHost.waitFor("the fans", () -> texts(content(fans), R.id.tv_item_onetoone_rv_nick3).size() == 2, 20000);
        me.getView().findViewById(R.id.favBtn).performClick();
        FavActivity follows = host.follow(FavActivity.class);
        AppHost.waitFor("the follows", () -> texts(content(follows), R.id.tv_item_onetoone_rv_nick3)
                .equals(Arrays.asList("moonbeam")), 20000);
        me.getView().findViewById(R.id.visitor_linear).performClick();
        VisitorActivity visitors = host.follow(VisitorActivity.class);
        AppHost.waitFor("the visitors", () -> texts(content(visitors), R.id.tv_name).size() == 2, 20000);
        me.getView().findViewById(R.id.msg_top_notify_title).performClick();
        SystemNoticeActivity notices = host.follow(SystemNoticeActivity.class);
        AppHost.waitFor("the notices", () -> texts(content(notices), R.id.tv_item_title).size() == 3, 20000);
        icons.getAdapter().getView(0, null, icons).findViewById(R.id.ll_root).performClick();
        host.follow(DynamicActivity.class);
    }

    @Test
    public void aDynamicKeepsTheCommentsSentFromTheFeed() throws Exception {
        AppHost host = AppHost.start();
        JSONObject author = host.otherUser("13800003301");
        host.api(author, "/dynamic/create?content=sunny_day");
        MainActivity main = host.loginByPhone("13800003300");
        main.findViewById(R.id.s_tab_dynamic).performClick();
        DynamicFragment feed = fragment(main, DynamicFragment.class, f -> true);
        // the "all" feed as its tab asks for it, with the user's own uid
        feed.getView().findViewById(R.id.allNav).performClick();
        AppHost.waitFor("the author's dynamic", () -> find(feed.getView(), R.id.tv_content, "sunny_day") != null, 20000);

        for (String comment : new String[]{"first_word", "second_word"}) {
            row(find(feed.getView(), R.id.tv_content, "sunny_day")).findViewById(R.id.iv_msg).performClick();
            Dialog input = ShadowDialog.getLatestDialog();
            ((EditText) input.findViewById(R.id.et_input)).setText(comment);
            input.findViewById(R.id.btn_send).performClick();
            AppHost.waitFor("the comment sent", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()), 20000);
            ShadowToast.reset();
        }
        feed.getView().findViewById(R.id.allNav).performClick();
        AppHost.waitFor("the comments kept", () -> {
            List<String> shown = texts(row(find(feed.getView(), R.id.tv_content, "sunny_day")), 0);
            return shown.stream().anyMatch(t -> t.endsWith(": first_word")) && shown.stream().anyMatch(t -> t.endsWith(": second_word"));
        }, 20000);
    }

    // ---- the screens' views ----

    /** The logged-in user as the app keeps the login. */
    private static JSONObject me() {
        JSONObject me = new JSONObject();
        me.put("uid", String.valueOf(PreferenceManager.getInstance().getUserId()));
        me.put("token", PreferenceManager.getInstance().getUserToken());
        return me;
    }

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    /** The first fragment of this kind, at any depth, that the test accepts, once it has its view. */
    private static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> kind, Predicate<T> accept)
            throws InterruptedException {
        List<T> found = new ArrayList<>();
        AppHost.waitFor("a " + kind.getSimpleName(), () -> {
            found.clear();
            collect(activity.getSupportFragmentManager(), kind, accept, found);
            return !found.isEmpty();
        }, 20000);
        return found.get(0);
    }

    private static <T extends Fragment> void collect(FragmentManager fm, Class<T> kind, Predicate<T> accept, List<T> into) {
        for (Fragment f : fm.getFragments()) {
            if (kind.isInstance(f) && f.getView() != null && accept.test(kind.cast(f))) {
                into.add(kind.cast(f));
            }
            if (f.isAdded()) {
                collect(f.getChildFragmentManager(), kind, accept, into);
            }
        }
    }

    /** The texts of the shown text views with this id (any id when 0) under root, in order. */
    private static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<>();
        for (TextView v : textViews(root, id)) {
            texts.add(v.getText().toString());
        }
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static List<TextView> textViews(View root, int id) {
        List<TextView> found = new ArrayList<>();
        if (root == null || root.getVisibility() != View.VISIBLE) {
            return found;
        }
        if (root instanceof TextView && (id == 0 || root.getId() == id)) {
            found.add((TextView) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(textViews(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return found;
    }

    /** The shown text view with this id (any when 0) and text under root, or null. */
    private static View find(View root, int id, String text) {
        for (TextView v : textViews(root, id)) {
            if (v.getText().toString().equals(text)) {
                return v;
            }
        }
        return null;
    }

    /** The list row holding this view. */
    private static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }
}
