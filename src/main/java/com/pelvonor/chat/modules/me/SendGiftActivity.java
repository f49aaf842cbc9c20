/*
 * Lets the user pick one gift for a channel named by the "gift" intent extra and saves that choice
 * to the server. On create it builds the grid with an empty list and requests the channel's gifts;
 * the response replaces the list and refreshes the adapter. Tapping an item sends the gift id
 * through the user-set API. If the server reports no error, the activity finishes with RESULT_OK
 * and attaches the gift name and id only for the phone channel.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftSendList;
import com.pelvonor.chat.modules.me.adapter.EditInformationGiftAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * <p>
 * 发送礼物界面
 * </p>
 */

public class SendGiftActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = SendGiftActivity.class.getSimpleName();

    private GridView mGiftGridView;
    private EditInformationGiftAdapter mGiftAdapter;
    /**
     * Starts empty and is replaced, not refilled, by the fetched list; the click handler reads
     * this field at click time, so positions map to the latest list.
     */
    private List<GiftSendList.GiftItem> giftAllList = new ArrayList<>();

    /**
     * When the "gift" extra equals this value, a successful save returns the gift's name and id to
     * the caller under the keys "gift" and "gift_id".
     */
    public static final String SEND_GIFT_CHANNEL_PHONE = "phone_gift";
    public static final String SEND_GIFT_CHANNEL_GIFT = "gift";
    public static final String SEND_GIFT_CHANNEL_GIFT_ID = "gift_id";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_gift);

        initView();
        initData();
    }

    private void initView() {
        mGiftGridView = (GridView) findViewById(R.id.edit_information_gift_gridview);
    }

    private void initData() {
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.edit_information_send_gift));
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        // The adapter is attached with the empty list first and gets the fetched list later
        // through updateGiftListData.
        mGiftAdapter = new EditInformationGiftAdapter(this, giftAllList);
        mGiftGridView.setAdapter(mGiftAdapter);
        mGiftGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                updateUserSelectGift(giftAllList.get(position));
            }
        });
        requireData();
    }

    private void requireData() {
        // Without a "gift" extra nothing is requested and the grid stays empty.
        if (getIntent() == null || getIntent().getStringExtra("gift") == null) {
            return;
        }
        // The channel is sent as created_from after the fixed request code, e.g. channel
        // phone_gift gives REQUEST_GIFT_CODE + "&created_from=phone_gift".
        String params = GiftSendList.REQUEST_GIFT_CODE + "&created_from=" + getIntent().getStringExtra("gift");
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    GiftSendList giftList = JSON.parseObject(jsonObject.toString(), GiftSendList.class);

                    giftAllList.clear();
                    giftAllList = giftList.getGift_list();

                    // A null or empty result leaves the adapter's data as it was and skips the
                    // refresh.
                    if (giftAllList != null && giftAllList.size() != 0) {
                        mGiftAdapter.updateGiftListData(giftAllList);
                        mGiftAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e(TAG, "---------requireData-----volleyError:" + volleyError);
            }
        });
        // 5000 ms per attempt, up to 3 retries, with no growth in timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            default:
                break;
        }
    }

    private void updateUserSelectGift(final GiftSendList.GiftItem gift) {
        if (gift == null) {
            Log.e(TAG, "------updateUserSelectGift-----gift == null");
            return;
        }
        // key carries the channel and value the gift id, e.g. channel phone_gift and gift id 7
        // give "&uid=<user id>&key=phone_gift&value=7".
        String params = "&uid=" + PreferenceManager.getInstance().getUserId() + "&key=" + getIntent().getStringExtra("gift") + "&value=" + gift.getId();
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // showErrorCode returning false is taken as success; otherwise nothing more
                    // happens here.
                    if (!MySingleton.showErrorCode(SendGiftActivity.this, jsonObject)) {
                        ToastUtils.getInstance().showToast(SendGiftActivity.this, getString(R.string.set_success));

                        // For channels other than phone_gift the intent stays null, so the caller
                        // gets RESULT_OK with no data.
                        Intent intent = null;
                        if (getIntent().getStringExtra("gift").equals(SEND_GIFT_CHANNEL_PHONE)) {
                            intent = new Intent(SendGiftActivity.this, EditInformationPhoneActivity.class);
                            Bundle b = new Bundle();
                            b.putString("gift", gift.getName());
                            b.putInt("gift_id", gift.getId());
                            intent.putExtras(b);
                        }
                        setResult(RESULT_OK,intent);

                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed save is only logged; the screen stays open so another gift can be
                // tapped.
                Log.e(TAG, "---------requireData-----volleyError:" + volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
