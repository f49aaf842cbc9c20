package com.pelvonor.chat.modules.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.AppHost;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A man edits his profile from the Me tab: province and city, picked from the lists, are saved. */
@RunWith(RobolectricTestRunner.class)
public class EditInformationTest {

    @Test
    public void aManPicksProvinceAndCityAndTheyAreSaved() throws Exception {
        AppHost host = AppHost.start();
        MainActivity main = host.loginByPhone("13800000041");
        assertEquals(1, PreferenceManager.getInstance().getUserGender());
        main.findViewById(R.id.s_tab_me).performClick();
        AppHost.waitFor("the Me tab", () -> main.findViewById(R.id.tv_edit) != null, 10000);
        // a new user has no avatar: the Me tab shows its placeholder
        assertTrue(((SimpleDraweeView) main.findViewById(R.id.civ_avatar)).getHierarchy().hasPlaceholderImage());
        main.findViewById(R.id.tv_edit).performClick();
        EditInformationActivity edit = host.follow(EditInformationActivity.class);
        edit.onWindowFocusChanged(true); // its window shows: the screen loads the profile

        RecyclerView rows = (RecyclerView) edit.findViewById(R.id.edit_information_list);
        String nickname = "user" + PreferenceManager.getInstance().getUserId();
        AppHost.waitFor("the profile", () -> rows.findViewHolderForAdapterPosition(5) != null && nickname.contentEquals(
                ((TextView) rows.findViewHolderForAdapterPosition(5).itemView.findViewById(R.id.edit_information_item_edit)).getText()), 10000);
        rows.scrollToPosition(13);
        AppHost.waitFor("the location row", () -> rows.findViewHolderForAdapterPosition(13) != null, 10000);
        rows.findViewHolderForAdapterPosition(13).itemView.performClick();

        EditInformationProvinceActivity provinces = host.follow(EditInformationProvinceActivity.class);
        provinces.onWindowFocusChanged(true);
        RecyclerView provinceList = (RecyclerView) provinces.findViewById(R.id.location_recyclerview);
        AppHost.waitFor("the provinces", () -> provinceList.getChildCount() > 1, 10000);
        tap(provinceList, 1);
        EditInformationCityActivity cities = host.follow(EditInformationCityActivity.class);
        RecyclerView cityList = (RecyclerView) cities.findViewById(R.id.location_recyclerview);
        AppHost.waitFor("the cities", () -> cityList.getChildCount() > 0, 10000);
        tap(cityList, 0);
        String province = cities.getIntent().getStringExtra("province");
        String city = shadowOf(cities).getResultIntent().getStringExtra("city");
        returnResult(cities, provinces);
        returnResult(provinces, edit);

        JSONObject me = host.appUser();
        JSONObject[] saved = new JSONObject[1];
        AppHost.waitFor("province and city saved", () -> {
            try {
                saved[0] = host.api(me, "/user/info?infos=province|city");
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return province.equals(saved[0].getString("province"));
        }, 10000);
        assertEquals(city, saved[0].getString("city"));
    }

    /** A finger's tap on the list's child at index, as its OnItemTouchListener sees it. */
    private static void tap(RecyclerView list, int index) {
        View child = list.getChildAt(index);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The screen finished with its result: it comes back to the one that started it for a result. */
    private static void returnResult(Activity finished, Activity caller) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
    }
}
