/*
 * Shows the signed-in user's profile as one list of rows and saves changes to the server. On the
 * first window focus it fetches the profile, then addRequestUserData caches each field, builds the
 * row list and counts filled items per group for the adapter. Edits come back through
 * onActivityResult, the wheel dialogs or the birthday popup; most write into the user object and
 * call saveData, which compares the cached values with user to find what changed, posts it, and
 * restores the cache on failure. Avatar and cover images are cropped, uploaded through
 * UploadTaskManager, then bound to the profile with a second request. When opened with a "type"
 * extra, the screen runs one edit and finishes with RESULT_OK once it is saved.
 */
package com.pelvonor.chat.modules.me;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.carbs.android.gregorianlunarcalendar.library.data.ChineseCalendar;
import cn.carbs.android.gregorianlunarcalendar.library.util.Util;
import cn.carbs.android.gregorianlunarcalendar.library.view.GregorianLunarCalendarView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renredex.imagepicker.AndroidImagePicker;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.EditInformationAdapter;
import com.pelvonor.chat.modules.me.task.BottomDialog;
import com.pelvonor.chat.modules.me.widget.RecycleViewDivider;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
*修改 用户信息
*/
public class EditInformationActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditInformationActivity.class.getSimpleName();
    /**
     * Set to false after the first focused window starts the profile fetch, so later focus changes
     * (dialogs, returning from other screens) don't reload and rebuild the rows.
     */
    private boolean needRefresh = true;
    private RecyclerView mEditinformationListview;
    private EditInformationAdapter mEditInformationAdapter;
    /**
     * Row values for the adapter, by position: 0 total filled count, 1 personal group title, 2
     * avatar, 3 cover, 4 room background, 5 nickname, 6 gender, 7 birthday text, 8 height, 9
     * weight, 10 an empty slot, 11 friend group title, 12 job, 13 location, 14 phone, 15 sign, 16
     * introduction, 17 emotion group title, 18 to 21 the emotion fields. The index numbers used
     * across this class depend on this order.
     */
    private List<String> userEditInformation;
    /**
     * Built on the first call to showBirthdayWindow and reused after that, so the picker keeps its
     * last state between openings.
     */
    private PopupWindow popupWindow_birthday;
    /**
     * Row that saveData last changed, written to the adapter only after the server accepts the
     * save; -1 until saveData has changed a row.
     */
    int index = -1;
    /**
     * Text for the row at index, kept with index so the success callback can push it to the
     * adapter.
     */
    String valuesContext = "";
    /**
     * Last values known to be on the server. saveData treats a field as changed when its cached
     * value differs from the one in user, so these must be updated on success and put back on
     * failure. They start as "" so the equals calls in saveData have a non-null receiver before
     * the profile loads.
     */
    private String mAvatar = "", mCoverBackground = "", mRoomBackground = "", mNickName = "", mSex = "", mAge = "", mHeight = "", mWeight = "", mSign = "", mJob = "", mPhone = "", mIntroduction = "", mProvince = "", mCity = "", mEmotion = "", mLove = "", mSexLook = "", mRequire = "", mPhoneGift = "";
    /**
     * True when the loaded gender is 1; it selects the boy title string for row 1 and changes how
     * the cover is counted.
     */
    private boolean mIsBoy = false;
    /**
     * Form keys for the user-set request: EDIT_KEY names the field and EDIT_VALUE carries its new
     * value.
     */
    public static final String EDIT_KEY = "key";
    public static final String EDIT_VALUE = "value";
    /**
     * Sent next to the phone number only when the phone edit screen returned a non-empty code.
     */
    public static final String EDIT_KEY_PHONE_CODE = "code";
    /**
     * Province and city are sent under their own keys to the user-update endpoint instead of the
     * key/value pair.
     */
    public static final String EDIT_KEY_PROVINCE = "province";
    public static final String EDIT_KEY_CITY = "city";
    public static final String EDIT_KEY_NICKNAME = "nickname";
    public static final String EDIT_KEY_SIGN = "sign";
    public static final String EDIT_KEY_JOB = "job";
    public static final String EDIT_KEY_PHONE = "phone";
    public static final String EDIT_KEY_INTRODUCTION = "introduction";
    public static final String EDIT_KEY_DETAIL_HEIGHT = "height";
    public static final String EDIT_KEY_DETAIL_WEIGHT = "weight";
    public static final String EDIT_KEY_DETAIL_SEX = "sex";
    public static final String EDIT_KEY_DETAIL_LOVE = "love";
    public static final String EDIT_KEY_DETAIL_MATE = "mate";
    public static final String EDIT_KEY_DETAIL_MATE_REQUIRE = "mate_require";
    /**
     * The "type" extra from the starting intent; when non-empty, a successful avatar, cover or
     * birthday save ends the screen with RESULT_OK instead of updating rows.
     */
    public String actionType = "";
    /**
     * Filled-item counts for the personal, friend and emotion groups, shown in rows 1, 11 and 17.
     * They are set in addRequestUserData and then moved up or down by each save path.
     */
    private int mPersonalNumber = 0, mFrendlNumber = 0, mEmotionNumber = 0;
    /**
     * Sum of the three group counts, shown in row 0; stored as a double and cast to int when
     * written.
     */
    private double mTotalFinishedWrite = 0;
    /**
     * Tags the server holds now; saveLabelData compares it with the new list to decide whether the
     * personal count moves.
     */
    private ArrayList<Tag> mLabelList = new ArrayList();
    /**
     * Verification code from the phone edit result, read by saveData when the phone number
     * changed.
     */
    private String phone_code = "";

    /**
     * Builds the views and the adapter, then handles a direct "type" action; the profile itself is
     * fetched later, in onWindowFocusChanged.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_information_my);
        initView();
        initData();
    }

    /**
     * Fetches the profile the first time the window gains focus, so the loading popup is shown
     * over a window that is already attached.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (needRefresh && hasFocus) {
            initDataForNet();
            needRefresh = false;
        }
    }

    /**
     * Sets the title bar: bold title, a text button on the right instead of the image button, and
     * the left back text hidden.
     */
    private void initView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.getPaint().setFakeBoldText(true);
        title.setText(getResources().getString(R.string.edit_information_item_data_title));
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("设置");
        findViewById(R.id.backBtn).setOnClickListener(this);
        // The right button opens settings and closes this screen.
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        mEditinformationListview = (RecyclerView) findViewById(R.id.edit_information_list);
    }

    /**
     * Sets up the list with a one-dp divider and an adapter built from the user field as it is at
     * this point, then runs the action named by the "type" extra.
     */
    private void initData() {
        userEditInformation = new ArrayList<>();
        actionType = getIntent().getStringExtra("type");
        mEditInformationAdapter = new EditInformationAdapter(this,user);
        mEditinformationListview.addItemDecoration(new RecycleViewDivider(this, LinearLayoutManager.VERTICAL, OtherUtils.dpToPx(1), getResources().getColor(R.color.whiteD)));
        mEditinformationListview.setLayoutManager(new LinearLayoutManager(this));
        mEditinformationListview.setAdapter(mEditInformationAdapter);
        actionType = getIntent().getStringExtra("type");
        // "upload_avatar" opens the image picker at once; "set_birthday" opens the calendar popup,
        // which returns without showing when user is still null.
        if (actionType != null && actionType.length() > 0) {
            switch (actionType) {
                case "upload_avatar":
                    uploadAvatar();
                    break;
                case "set_birthday":
                    showBirthdayWindow();
                    break;
            }
        }
    }

    /**
     * Requests the fields named in params from the user-info endpoint, parses the reply into a
     * User that replaces the user field, and hands it to addRequestUserData. A network error only
     * hides the loading popup, so the rows stay as they were.
     */
    private void initDataForNet() {
        PopLoading.getInstance().setText("加载中").show(this);
        // Pipe-separated field names sent to ApiUtils.getApiUserInfo; the User getters used in
        // addRequestUserData read these fields.
        String params = "avatar_list|nickname|gender|birthday|birthday_type|sign|introduction|job|avatar|province|city|detail_phone|detail_height|detail_weight|detail_love|detail_sex|detail_mate|detail_mate_require|background|chat_background|room_background|tag_list|room_cover|phone_gift|is_show";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    // Any exception from the parse or from addRequestUserData is caught below, so
                    // a malformed reply leaves the loading popup hidden and the rows unchanged.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    addRequestUserData(user);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        });
        // Volley policy: a 5000 ms first timeout, up to 3 retries, and the default backoff
        // multiplier.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Copies the profile into the cached fields and into the 22 rows, counts filled rows per
     * group, writes the counts into rows 0, 1, 11 and 17, and hands rows and user to the adapter.
     */
    private void addRequestUserData(User user) {
        if (user == null) {
            Log.e(TAG, "--------addRequestUserData----user == null");
        } else {
            // Cleared first so the rows are rebuilt from scratch with fixed positions rather than
            // added after old ones.
            userEditInformation.clear();
            mAvatar = user.getAvatar();
            mCoverBackground = user.getRoom_cover();
            mRoomBackground = user.getRoom_background();
            mNickName = user.getNickname();
            int gender = user.getGender();

            // Birthday is an int in yyyymmdd form; values not above 10000000 (such as 0) mean no
            // birthday, and mAge keeps its earlier value.
            if (user.getBirthday() > 10000000) {

                // For 19900512 the string "19900512" gives year 1990 from chars 0 to 3, month 05
                // from 4 to 5 and day 12 from 6 to 7.
                int birthday_year = Integer.parseInt(String.valueOf(user.getBirthday()).substring(0, 4));
                int birday_month = Integer.parseInt(String.valueOf(user.getBirthday()).substring(4, 6));
                int birday_day = Integer.parseInt(String.valueOf(user.getBirthday()).substring(6, 8));

                // ChineseCalendar takes a zero-based month like java.util.Calendar, hence the
                // minus one; the lunar month and day are read from this date.
                ChineseCalendar calendar = new ChineseCalendar(birthday_year, birday_month - 1, birday_day);
                int monthL = calendar.get(802);// 农历月
                int dayL = calendar.get(803);// 农历日

                // birthday_type 1 shows the lunar month and day names with the lunar suffix; any
                // other type shows the gregorian month and day, so 19900512 shows as 05月12日.
                mAge = user.getBirthday_type() == 1 ? Util.getLunarNameOfMonth(monthL) + "月" + Util.getLunarNameOfDay(dayL) + "（农历）" : OtherUtils.format2Num(birday_month) + "月" + OtherUtils.format2Num(birday_day) + "日";
            }
            mJob = user.getJob();
            mPhone = user.getPhone();
            mProvince = user.getProvince();
            mHeight = user.getDetail_height();
            mWeight = user.getDetail_weight();
            mCity = user.getCity();
            mSign = user.getSign();
            // Replaces the value from getPhone, so the phone row and saveData's phone comparison
            // both use detail_phone.
            mPhone = user.getDetail_phone();
            mIntroduction = user.getIntroduction();
            mEmotion = user.getDetail_mate();
            mLove = user.getDetail_love();
            mSexLook = user.getDetail_sex();
            mRequire = user.getDetail_mate_require();
            // Needs a non-null phone gift; an exception here is caught in onResponse and the list
            // is not rebuilt.
            mPhoneGift = user.getPhone_gift().getId();
            // Gender 1 marks a boy; the raw gender number still goes into row 6 as a string.
            mIsBoy = gender == 1;
            // Row 0 and the three title rows get placeholders here and are overwritten with counts
            // once the loop below has run.
            userEditInformation.add(String.valueOf("0"));
            userEditInformation.add(String.valueOf(mPersonalNumber));
            userEditInformation.add(mAvatar);
            userEditInformation.add(mCoverBackground);
            userEditInformation.add(mRoomBackground);
            userEditInformation.add(mNickName);
            userEditInformation.add(String.valueOf(gender));
            userEditInformation.add(mAge);
            userEditInformation.add(mHeight);
            userEditInformation.add(mWeight);
            // Row 10 stays "" so the counting loop never counts it; tags are counted on their own
            // below.
            userEditInformation.add("");
            userEditInformation.add(String.valueOf(mFrendlNumber));
            userEditInformation.add(mJob);
            // Joined with a space and trimmed, so a city with no province shows without a leading
            // space.
            userEditInformation.add((mProvince + " " + mCity).trim());
            userEditInformation.add(mPhone);
            userEditInformation.add(mSign);
            userEditInformation.add(mIntroduction);
            userEditInformation.add(String.valueOf(mEmotionNumber));
            userEditInformation.add(mEmotion);
            userEditInformation.add(mLove);
            userEditInformation.add(mSexLook);
            userEditInformation.add(mRequire);


            // 统计各分组已填写的项数，11 和 17 是分组标题
            for (int i = 1; i < userEditInformation.size(); i++) {
                if (i == 11 || i == 17) {
                    continue;
                }
                // Rows 1 to 10 count as personal and 12 to 16 as friend. A row counts when it
                // isn't "", "秘密" or "0"; for example gender "0" and an empty height are skipped,
                // while nickname "Ann" and gender "2" add two. Row 1 still holds the count string
                // here, so it counts only while that count isn't "0".
                if (i < 11) {
                    if (!"".equals(userEditInformation.get(i)) && !"秘密".equals(userEditInformation.get(i)) && !userEditInformation.get(i).equals("0")) {
                        mPersonalNumber++;
                    }
                } else if (i < 17) {
                    if (!"".equals(userEditInformation.get(i)) && !"秘密".equals(userEditInformation.get(i)) && !userEditInformation.get(i).equals("0")) {
                        mFrendlNumber++;
                    }
                } else {
                    // Emotion rows 18 to 21 don't skip "秘密"; only "" and "0" are left uncounted
                    // there.
                    if (!"".equals(userEditInformation.get(i)) && !userEditInformation.get(i).equals("0")) {
                        mEmotionNumber++;
                    }
                }
            }

            // The loop counted a non-empty cover, so for boys that count is taken back and a cover
            // never adds to a boy's personal total.
            if (mIsBoy && !mCoverBackground.equals("")) {
                mPersonalNumber--;
            }

            // A non-empty tag list adds one personal item however many tags it has, and becomes
            // the baseline saveLabelData compares with.
            if (user.getTag_list().size() > 0) {
                mLabelList = user.getTag_list();
                mPersonalNumber++;
            }

            // For example personal 4, friend 2 and emotion 1 give a total of 7, shown in row 0.
            mTotalFinishedWrite = mPersonalNumber + mFrendlNumber + mEmotionNumber;
            userEditInformation.set(0, String.valueOf((int) mTotalFinishedWrite));
            if (!mIsBoy) {
                // Girls and boys get different title strings, each filled with the personal count.
                userEditInformation.set(1, getString(R.string.edit_information_item_title_self, mPersonalNumber));
            } else {
                userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, mPersonalNumber));
            }
            userEditInformation.set(11, getString(R.string.edit_information_item_title_friend, mFrendlNumber));
            userEditInformation.set(17, getString(R.string.edit_information_item_title_emotion, mEmotionNumber));

            // Sends the full row list and the new user to the adapter.
            mEditInformationAdapter.updateApter(userEditInformation,user);
        }
    }


    @Override
    public void onClick(View v) {
        // Back closes the screen; the right button opens settings and closes this screen too.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                startActivity(new Intent(this, SettingActivity.class));
                finish();
                break;
        }
    }

    /**
     * Only RESULT_OK results are handled. In most cases the request code equals the row being
     * edited (5 nickname, 12 job, 13 location, 14 phone, 15 sign, 16 introduction, 19 to 21
     * emotion texts); 10 carries tags and 22 means the room background changed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // The nickname result is only copied into user, the cache and row 5; no save
                // request is sent from here.
                case 5:
                    user.setNickname(data.getStringExtra(EDIT_KEY_NICKNAME));
                    mNickName = user.getNickname();
                    userEditInformation.set(5, mNickName);
                    mEditInformationAdapter.updateApter(5, mNickName);
                    mEditInformationAdapter.notifyDataSetChanged();
                    break;
                case 10:
                    // The tag list comes back as a Serializable extra and is saved through its own
                    // request rather than saveData.
                    ArrayList<Tag> labelList = (ArrayList<Tag>) data.getSerializableExtra("label");
                    saveLabelData(labelList);
                    break;
                // These cases only write the new value into user; saveData then finds the change
                // by comparing with the cached field.
                case 12:
                    user.setJob(data.getStringExtra(EDIT_KEY_JOB));
                    saveData();
                    break;
                case 13:
                    user.setProvince(data.getStringExtra(EDIT_KEY_PROVINCE));
                    user.setCity(data.getStringExtra(EDIT_KEY_CITY));
                    saveData();
                    break;
                // The code from the phone screen is kept in phone_code so saveData can send it
                // with the number.
                case 14:
                    user.setDetail_phone(data.getStringExtra("editphone"));
                    phone_code = data.getStringExtra("codephone");
                    // A giftname of -1, the default when absent, leaves the gift alone; any other
                    // number becomes the gift id and the adapter is told about the new user.
                    if ((data.getIntExtra("giftname", -1) != -1)) {
                        user.getPhone_gift().setId("" + data.getIntExtra("giftname", -1));
                        updateGiftName();
                    }
                    saveData();
                    break;
                case 15:
                    user.setSign(data.getStringExtra("editor_content"));
                    saveData();
                    break;
                case 16:
                    user.setIntroduction(data.getStringExtra("editor_content"));
                    saveData();
                    break;
                case 19:
                    user.setDetail_love(data.getStringExtra("editor_content"));
                    saveData();
                    break;
                case 20:
                    user.setDetail_sex(data.getStringExtra("editor_content"));
                    saveData();
                    break;
                case 21:
                    user.setDetail_mate_require(data.getStringExtra("editor_content"));
                    saveData();
                    break;
                // The new background is not in the result; uploadSpeekBackground fetches it from
                // the server.
                case 22:
                    uploadSpeekBackground();
                    break;
            }
        }

    }

    /**
     * Hands the adapter the user object whose phone gift id was just changed.
     */
    private void updateGiftName() {
        mEditInformationAdapter.updateApter(user);
    }

    /**
     * Compares each cached field with the value now in user and, for each one that differs, sets
     * the request params, writes the row, moves the group count and updates the cache. Province
     * and city switch the request to the user-update endpoint. If nothing differs, no request is
     * sent.
     */
    public void saveData() {
        // Without a network nothing changes and a toast says the save failed; the edited value
        // stays in user.
        if (!OtherUtils.isNetworkAvailable(this)) {
            ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
        } else {
            // With no profile yet it fetches one instead of saving, so the edit in progress isn't
            // sent.
            if (user == null) {
                initDataForNet();
            } else {
                String url = ApiUtils.getApiUserSet();
                HashMap<String, String> params = new HashMap<>();
                if (user != null) {
                    // Snapshot of all cached strings, counts and rows taken before any block runs,
                    // so restore can undo every block at once.
                    final String[] savedValues = {mHeight, mWeight, mJob, mProvince, mCity, mPhone, mSign, mIntroduction, mEmotion, mLove, mSexLook, mRequire};
                    final int[] savedNumbers = {mPersonalNumber, mFrendlNumber, mEmotionNumber};
                    final List<String> savedRows = new ArrayList<>(userEditInformation);
                    // Each block updates the row, the filled count and the cache before the
                    // request is sent. A failed or refused request puts them back as they were.
                    if (!mHeight.equals(user.getDetail_height())) {
                        // Because params is a map, when several blocks below fire, the key and
                        // value of the last one are the ones posted; index and valuesContext also
                        // keep that last row.
                        params.put(EDIT_KEY, EDIT_KEY_DETAIL_HEIGHT);
                        params.put(EDIT_VALUE, user.getDetail_height());
                        userEditInformation.set(8, user.getDetail_height());
                        index = 8;
                        valuesContext = user.getDetail_height();
                        // Height, weight and job add to a count when the old value was "" or "秘密",
                        // the same values the load loop left uncounted. The other fields check
                        // only "".
                        if (mHeight.equals("") || "秘密".equals(mHeight)) {
                            mPersonalNumber++;
                        }
                        mHeight = user.getDetail_height();
                    }
                    if (!mWeight.equals(user.getDetail_weight())) {
                        params.put(EDIT_KEY, EDIT_KEY_DETAIL_WEIGHT);
                        params.put(EDIT_VALUE, user.getDetail_weight());
                        userEditInformation.set(9, user.getDetail_weight());
                        index = 9;
                        valuesContext = user.getDetail_weight();
                        if (mWeight.equals("") || "秘密".equals(mWeight)) {
                            mPersonalNumber++;
                        }
                        mWeight = user.getDetail_weight();
                    }
                    // Job is in the friend group, so filling it raises the friend count.
                    if (!mJob.equals(user.getJob())) {
                        params.put(EDIT_KEY, EDIT_KEY_JOB);
                        params.put(EDIT_VALUE, user.getJob());
                        userEditInformation.set(12, user.getJob());
                        index = 12;
                        valuesContext = user.getJob();
                        if (mJob.equals("") || "秘密".equals(mJob)) {
                            mFrendlNumber++;
                        }
                        mJob = user.getJob();
                    }
                    // Province alone changes no row; the location row is rewritten in the city
                    // block below.
                    if (!mProvince.equals(user.getProvince())) {
                        url = ApiUtils.getApiUserUpdate();
                        params.put(EDIT_KEY_PROVINCE, user.getProvince());
                        mProvince = user.getProvince();
                    }
                    if (!mCity.equals(user.getCity())) {
                        url = ApiUtils.getApiUserUpdate();
                        params.put(EDIT_KEY_CITY, user.getCity());
                        // The location row becomes province and city joined directly, e.g. a
                        // province "A" and city "B" give "AB".
                        userEditInformation.set(13, user.getProvince() + user.getCity());
                        index = 13;
                        valuesContext = user.getProvince() + user.getCity();
                        if (mCity.equals("")) {
                            mFrendlNumber++;
                        }
                        mCity = user.getCity();
                    }
                    // Phone is sent with EDIT_KEY and EDIT_VALUE, plus the code key when one was
                    // returned.
                    if (!mPhone.equals(user.getDetail_phone())) {

                        params.put(EDIT_KEY, EDIT_KEY_PHONE);
                        params.put(EDIT_VALUE, user.getDetail_phone());
                        // An empty phone_code sends the number without a code.
                        if (!phone_code.isEmpty()) {
                            params.put(EDIT_KEY_PHONE_CODE, phone_code);
                        }
                        userEditInformation.set(14, user.getDetail_phone());
                        index = 14;
                        valuesContext = user.getDetail_phone();
                        if (mPhone.equals("")) {
                            mFrendlNumber++;
                        }
                        mPhone = user.getDetail_phone();
                    }
                    // Sign and introduction fill rows 15 and 16 and count toward the friend group.
                    if (!mSign.equals(user.getSign())) {
                        params.put(EDIT_KEY, EDIT_KEY_SIGN);
                        params.put(EDIT_VALUE, user.getSign());
                        userEditInformation.set(15, user.getSign());
                        index = 15;
                        valuesContext = user.getSign();
                        if (mSign.equals("")) {
                            mFrendlNumber++;
                        }
                        mSign = user.getSign();
                    }
                    if (!mIntroduction.equals(user.getIntroduction())) {
                        params.put(EDIT_KEY, EDIT_KEY_INTRODUCTION);
                        params.put(EDIT_VALUE, user.getIntroduction());
                        userEditInformation.set(16, user.getIntroduction());
                        index = 16;
                        valuesContext = user.getIntroduction();
                        if (mIntroduction.equals("")) {
                            mFrendlNumber++;
                        }
                        mIntroduction = user.getIntroduction();
                    }
                    // Rows 18 to 21 make up the emotion group, so these four blocks raise
                    // mEmotionNumber.
                    if (!mEmotion.equals(user.getDetail_mate())) {
                        params.put(EDIT_KEY, EDIT_KEY_DETAIL_MATE);
                        params.put(EDIT_VALUE, user.getDetail_mate());
                        userEditInformation.set(18, user.getDetail_mate());
                        index = 18;
                        valuesContext = user.getDetail_mate();
                        if (mEmotion.equals("")) {
                            mEmotionNumber++;
                        }
                        mEmotion = user.getDetail_mate();
                    }
                    if (!mLove.equals(user.getDetail_love())) {
                        params.put(EDIT_KEY, EDIT_KEY_DETAIL_LOVE);
                        params.put(EDIT_VALUE, user.getDetail_love());
                        userEditInformation.set(19, user.getDetail_love());
                        index = 19;
                        valuesContext = user.getDetail_love();
                        if (mLove.equals("")) {
                            mEmotionNumber++;
                        }
                        mLove = user.getDetail_love();
                    }
                    if (!mSexLook.equals(user.getDetail_sex())) {
                        params.put(EDIT_KEY, EDIT_KEY_DETAIL_SEX);
                        params.put(EDIT_VALUE, user.getDetail_sex());
                        userEditInformation.set(20, user.getDetail_sex());
                        index = 20;
                        valuesContext = user.getDetail_sex();
                        if (mSexLook.equals("")) {
                            mEmotionNumber++;
                        }
                        mSexLook = user.getDetail_sex();
                    }
                    if (!mRequire.equals(user.getDetail_mate_require())) {
                        params.put(EDIT_KEY, EDIT_KEY_DETAIL_MATE_REQUIRE);
                        params.put(EDIT_VALUE, user.getDetail_mate_require());
                        userEditInformation.set(21, user.getDetail_mate_require());
                        index = 21;
                        valuesContext = user.getDetail_mate_require();
                        if (mRequire.equals("")) {
                            mEmotionNumber++;
                        }
                        mRequire = user.getDetail_mate_require();
                    }

                    // An empty map means nothing differed, so no loading popup is shown and no
                    // request is made.
                    if (!params.isEmpty()) {
                        // Puts back the cached strings, the three counts and the rows from the
                        // snapshot; the user object keeps the edited values.
                        final Runnable restore = new Runnable() {
                            @Override
                            public void run() {
                                mHeight = savedValues[0];
                                mWeight = savedValues[1];
                                mJob = savedValues[2];
                                mProvince = savedValues[3];
                                mCity = savedValues[4];
                                mPhone = savedValues[5];
                                mSign = savedValues[6];
                                mIntroduction = savedValues[7];
                                mEmotion = savedValues[8];
                                mLove = savedValues[9];
                                mSexLook = savedValues[10];
                                mRequire = savedValues[11];
                                mPersonalNumber = savedNumbers[0];
                                mFrendlNumber = savedNumbers[1];
                                mEmotionNumber = savedNumbers[2];
                                userEditInformation.clear();
                                userEditInformation.addAll(savedRows);
                            }
                        };
                        // Shown only when a request is actually sent; each response path below
                        // hides it.
                        PopLoading.getInstance().setText("正在保存").show(this);
                        NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                // A reply counts as accepted when MySingleton.showErrorCode
                                // returns false.
                                if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                                    // The counts already changed in the blocks above; the total is
                                    // summed again here, e.g. 4 + 3 + 1 gives 8 in row 0.
                                    mTotalFinishedWrite = mPersonalNumber + mFrendlNumber + mEmotionNumber;
                                    mEditInformationAdapter.updateApter(0, String.valueOf((int) mTotalFinishedWrite));
                                    if (!mIsBoy) {
                                        // Row 1 is set in the list directly while the others go
                                        // through the adapter; notifyDataSetChanged below redraws
                                        // both.
                                        userEditInformation.set(1, getString(R.string.edit_information_item_title_self, mPersonalNumber));
                                    } else {
                                        userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, mPersonalNumber));
                                    }
                                    mEditInformationAdapter.updateApter(11, getString(R.string.edit_information_item_title_friend, mFrendlNumber));
                                    mEditInformationAdapter.updateApter(17, getString(R.string.edit_information_item_title_emotion, mEmotionNumber));
                                    // Pushes the text of the last changed row; other rows written
                                    // by earlier blocks reach the screen through the list and
                                    // notifyDataSetChanged.
                                    mEditInformationAdapter.updateApter(index, valuesContext);
                                    mEditInformationAdapter.notifyDataSetChanged();
                                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "资料保存成功");
                                    // Lets the screen that started this one know the profile
                                    // changed.
                                    setResult(Activity.RESULT_OK);
                                } else {
                                    // A refused reply undoes the local changes so the next
                                    // saveData compares against the server's values again.
                                    restore.run();
                                }
                            }
                        }, new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                // A network error after the retries also hides the popup and rolls
                                // back.
                                restore.run();
                            }
                        }, params);
                        // Same retry policy as the other requests: 5000 ms first timeout, 3
                        // retries, default backoff.
                        normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                        MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                    }
                } else {
                    ToastUtils.getInstance().showToast(this, "保存失败，当前网络不可用");
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the avatar and cover listeners from the picker singleton when this screen is destroyed.
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(onImageCropCompleteListener);
        AndroidImagePicker.getInstance().removeOnImageCropCompleteListener(onImageCropCompleteCoverListener);
    }

    /**
     * Opens the picker with the avatar listener; the crop result arrives in onImageCropComplete
     * below.
     */
    public void uploadAvatar() {
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteListener);
    }

    /**
     * Uploads the cropped avatar, then registers the uploaded file name as an avatar through the
     * avatar-create endpoint.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteListener = new AndroidImagePicker.OnImageCropCompleteListener() {

        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
            // Upload success means the file exists on the server; the profile still has to be
            // linked to it by the request below.
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
                @Override
                public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                     // Only the first uploaded item is used, and only when it has a non-empty file
                     // name; otherwise the popup closes with an upload-failed toast.
                     if (fileItems != null && !fileItems.isEmpty() && fileItems.get(0) != null && (fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty())) {
                         final String fileName = fileItems.get(0).getFile_name();
                         // The file name is passed as the avatars query parameter to
                         // ApiUtils.getApiAvatarCreate.
                         String params = "&avatars=" + fileName;
                         String url = ApiUtils.getApiAvatarCreate(params);
                         JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                             @Override
                             public void onResponse(JSONObject jsonObject) {
                                 try {
                                     PopLoading.getInstance().hide(EditInformationActivity.this);
                                     if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                                         // In direct mode ("upload_avatar") the screen closes with
                                         // RESULT_OK and no rows are updated.
                                         if (actionType != null && actionType.length() > 0) {
                                             setResult(Activity.RESULT_OK);
                                             finish();
                                         } else {
                                             // Row and count changes run through runOnUiThread
                                             // before the adapter is notified.
                                             runOnUiThread(new Runnable() {
                                                 @Override
                                                 public void run() {
                                                     PopLoading.getInstance().hide(EditInformationActivity.this);
                                                     // A first avatar, one set while the cached avatar
                                                     // was "", adds one to the personal count and title;
                                                     // replacing an avatar doesn't.
                                                     if (mAvatar.equals("")) {
                                                         if (!mIsBoy) {
                                                             userEditInformation.set(1, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                                                         } else {
                                                             userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                                                         }
                                                     }
                                                     // Caches the new name so a second upload doesn't
                                                     // count again.
                                                     mAvatar = fileName;
                                                     mEditInformationAdapter.updateApter(2, fileName);
                                                     mEditInformationAdapter.notifyDataSetChanged();
                                                 }
                                             });

                                         }
                                     }
                                 } catch (Exception e) {
                                     e.printStackTrace();
                                 }
                             }
                         }, new Response.ErrorListener() {

                             @Override
                             public void onErrorResponse(VolleyError volleyError) {
                                 PopLoading.getInstance().hide(EditInformationActivity.this);
                             }
                         });
                         jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                         MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                     } else {
                         // Also reached when the upload reports success with no usable file name.
                         PopLoading.getInstance().hide(EditInformationActivity.this);
                         ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                     }
                }
                @Override
                public void onFailure(int taskId, int errorCode, int responseCode) {
                    // Upload failure hides the popup and shows a generic save-failed toast;
                    // nothing else changes.
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "未知错误，保存失败");
                }
            });
        }

    };

    /**
     * Re-reads only room_background from the user-info endpoint after result 22, then updates row
     * 4, the cache, user, and the personal count if it was empty before.
     */
    private void uploadSpeekBackground() {
        PopLoading.getInstance().setText("保存中").show(EditInformationActivity.this);
        // One field name, using the same pipe format as the main fetch.
        String params = "room_background";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Throws JSONException when the reply has no room_background; the catch below
                    // leaves the rows unchanged.
                    String speekString = jsonObject.getString("room_background");
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    // Only the first background raises the personal count, matching the load loop,
                    // where a non-empty row 4 counted once.
                    if (mRoomBackground.equals("")) {
                        if (!mIsBoy) {
                            userEditInformation.set(1, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                        } else {
                            userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                        }
                    }
                    mRoomBackground = speekString;
                    // Written into user too, so user stays in step with the cache.
                    user.setRoom_background(mRoomBackground);
                    mEditInformationAdapter.updateApter(4, speekString);
                    mEditInformationAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(EditInformationActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Opens the picker with the cover listener instead of the avatar one.
     */
    public void uploadCover() {
        AndroidImagePicker.getInstance().pickAndCrop(this, true, 1024, onImageCropCompleteCoverListener);
    }

    /**
     * Uploads the cropped cover image, then stores its file name as room_cover with a user-set
     * request.
     */
    private AndroidImagePicker.OnImageCropCompleteListener onImageCropCompleteCoverListener = new AndroidImagePicker.OnImageCropCompleteListener() {

        @Override
        public void onImageCropComplete(Bitmap bmp, float ratio) {
            PopLoading.getInstance().setText("正在保存").show(EditInformationActivity.this);
            UploadTaskManager.getInstance().addTask(new UploadFileTask2(bmp), new IUploadCallback() {
               @Override
               public void onSuccess(int taskId, ArrayList<UploadFile> fileItems) {
                   if (fileItems != null && !fileItems.isEmpty() && fileItems.get(0) != null && (fileItems.get(0).getFile_name() != null && !fileItems.get(0).getFile_name().isEmpty())) {
                       final UploadFile uploadFile = fileItems.get(0);
                       // Builds the query by hand: the user id from PreferenceManager, key
                       // room_cover and the file name as value.
                       String params = "&uid=" + PreferenceManager.getInstance().getUserId() + "&key=room_cover&value=" + uploadFile.getFile_name();
                       String url = ApiUtils.getApiUserSet(params);
                       JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
                           @Override
                           public void onResponse(JSONObject jsonObject) {
                               try {
                                   PopLoading.getInstance().hide(EditInformationActivity.this);
                                   if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                                       // In direct mode the screen finishes with RESULT_OK instead
                                       // of updating row 3.
                                       if (actionType != null && actionType.length() > 0) {
                                           setResult(Activity.RESULT_OK);
                                           finish();
                                       } else {
                                           runOnUiThread(new Runnable() {
                                               @Override
                                               public void run() {
                                                   PopLoading.getInstance().hide(EditInformationActivity.this);
                                                   // The first cover adds to the personal count,
                                                   // except for boys, matching the load path.
                                                   if (mCoverBackground.equals("") && !mIsBoy) {
                                                       if (!mIsBoy) {
                                                           userEditInformation.set(1, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                                                       } else {
                                                           userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                                                       }
                                                   }
                                                   // Caches the new cover so a later cover upload
                                                   // doesn't raise the count again.
                                                   mCoverBackground = uploadFile.getFile_name();
                                                   mEditInformationAdapter.updateApter(3, uploadFile.getFile_name());
                                                   mEditInformationAdapter.notifyDataSetChanged();
                                               }
                                           });
                                       }
                                   }
                               } catch (Exception e) {
                                   e.printStackTrace();
                               }
                           }
                       }, new Response.ErrorListener() {

                           @Override
                           public void onErrorResponse(VolleyError volleyError) {
                               PopLoading.getInstance().hide(EditInformationActivity.this);

                           }
                       });
                       jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                       MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                   } else {
                       // Reached when upload success has no usable file name; nothing is sent to
                       // the server.
                       PopLoading.getInstance().hide(EditInformationActivity.this);
                       ToastUtils.getInstance().showToast(EditInformationActivity.this, "上传文件失败");
                   }
               }
                @Override
                public void onFailure(int taskId, int errorCode, int responseCode) {
                    PopLoading.getInstance().hide(EditInformationActivity.this);
                    ToastUtils.getInstance().showToast(EditInformationActivity.this, "未知错误，保存失败");
                }
            });
        }

    };

    /**
     * Shows the birthday picker from the bottom of the window. It needs user, to preset the date
     * and mode, and does nothing while user is null. Confirming builds a yyyymmdd int and sends it
     * with the calendar type to the user-update endpoint.
     */
    public void showBirthdayWindow() {
        if (user == null) {
            return;
        }
        // Views and listeners are created once; later calls only show the cached popup.
        if (popupWindow_birthday == null) {
            View root_view = getLayoutInflater().inflate(R.layout.dialog_calendar, null);
            // Tapping the outer layout closes the popup unless the activity is finishing.
            root_view.findViewById(R.id.layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        popupWindow_birthday.dismiss();
                    }
                }
            });

            // An empty listener that takes taps on date_box, so they don't fall through and close
            // the popup.
            root_view.findViewById(R.id.date_box).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });

            final RadioButton radioButton_lunar_calendar = (RadioButton) root_view.findViewById(R.id.radioButton_lunar_calendar);
            final RadioButton radioButton_gregorian_calendar = (RadioButton) root_view.findViewById(R.id.radioButton_gregorian_calendar);
            final GregorianLunarCalendarView mGLCView = (GregorianLunarCalendarView) root_view.findViewById(R.id.calendar_view);

            // Defaults to today; replaced by the stored birthday when there is a valid one.
            Calendar c = Calendar.getInstance();

            // Same yyyymmdd split as in addRequestUserData, with the month made zero-based for
            // Calendar.set.
            if (user.getBirthday() > 10000000) {
                c.set(Integer.parseInt(String.valueOf(user.getBirthday()).substring(0, 4)), Integer.parseInt(String.valueOf(user.getBirthday()).substring(4, 6)) - 1, Integer.parseInt(String.valueOf(user.getBirthday()).substring(6, 8)));
            }
            // The radio buttons follow birthday_type: 1 checks lunar, any other value checks
            // gregorian.
            radioButton_lunar_calendar.setChecked(user.getBirthday_type() == 1);
            radioButton_gregorian_calendar.setChecked(user.getBirthday_type() != 1);

            // The second argument is true exactly when the gregorian button is checked, so the
            // picker opens in the mode that matches the radio buttons.
            mGLCView.init(c, user.getBirthday_type() != 1);
            TextView textView_cancel = (TextView) root_view.findViewById(R.id.textView_cancel);
            textView_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isFinishing()) {
                        popupWindow_birthday.dismiss();
                    }
                }
            });
            TextView textView_ok = (TextView) root_view.findViewById(R.id.textView_ok);
            // Converts the picked date to a gregorian yyyymmdd int, writes it and the type into
            // user, and saves both in one request.
            textView_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GregorianLunarCalendarView.CalendarData calendarData = mGLCView.getCalendarData();
                    ChineseCalendar calendar = (ChineseCalendar) calendarData.getCalendar();
                    // YEAR, MONTH and DAY_OF_MONTH are the standard Calendar fields, so this is
                    // the gregorian date even in lunar mode; MONTH is zero-based, hence the plus
                    // one.
                    int yearG = calendar.get(ChineseCalendar.YEAR);
                    int monthG = calendar.get(ChineseCalendar.MONTH) + 1;
                    int dayG = calendar.get(ChineseCalendar.DAY_OF_MONTH);
                    // For 1990, month 5, day 12 this builds "1990" + "05" + "12" and parses
                    // 19900512; the substring parsing elsewhere needs exactly two digits each for
                    // month and day.
                    user.setBirthday(Integer.parseInt(String.valueOf(yearG) + OtherUtils.format2Num(monthG) + OtherUtils.format2Num(dayG)));
                    // Type 1 means the date was picked as lunar, 0 means gregorian; the stored
                    // date is gregorian in both cases.
                    user.setBirthday_type(!radioButton_lunar_calendar.isChecked() ? 0 : 1);
                    PopLoading.getInstance().setText("保存中").show(EditInformationActivity.this);
                    // Birthday and type go as query parameters to ApiUtils.getApiUserUpdate.
                    String params = "&birthday=" + user.getBirthday() + "&birthday_type=" + user.getBirthday_type();
                    String url = ApiUtils.getApiUserUpdate(params);
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                PopLoading.getInstance().hide(EditInformationActivity.this);
                                if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                                    // The popup closes only after the server accepts the date, so
                                    // on an error it stays open for another try.
                                    if (!isFinishing()) {
                                        popupWindow_birthday.dismiss();
                                    }
                                    // In direct mode ("set_birthday") the screen finishes with
                                    // RESULT_OK; otherwise row 7 is refreshed through setBirthday.
                                    if (actionType != null && actionType.length() > 0) {
                                        setResult(Activity.RESULT_OK);
                                        finish();
                                    } else {
                                        setBirthday();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            PopLoading.getInstance().hide(EditInformationActivity.this);
                        }
                    });
                    jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                    MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                }
            });
            // Switching the radio buttons changes the picker's display mode while keeping the same
            // underlying date object.
            RadioGroup radioGroup = (RadioGroup) root_view.findViewById(R.id.radioGroup_calendar);
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (radioButton_lunar_calendar.isChecked()) {
                        mGLCView.toLunarMode();
                    } else {
                        mGLCView.toGregorianMode();
                    }
                }
            });
            // Fills the whole window and is focusable so it takes key and touch input while shown.
            popupWindow_birthday = new PopupWindow(root_view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow_birthday.setFocusable(true);
            popupWindow_birthday.setBackgroundDrawable(new BitmapDrawable());
        }
        // Not shown while the activity is finishing.
        if (!isFinishing()) {
            popupWindow_birthday.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Formats the saved birthday for row 7 the same way as addRequestUserData and raises the
     * personal count when the birthday row was empty before.
     */
    private void setBirthday() {
        if (user.getBirthday() > 10000000) {
            int birthday_year = Integer.parseInt(String.valueOf(user.getBirthday()).substring(0, 4));
            int birday_month = Integer.parseInt(String.valueOf(user.getBirthday()).substring(4, 6));
            int birday_day = Integer.parseInt(String.valueOf(user.getBirthday()).substring(6, 8));

            ChineseCalendar calendar = new ChineseCalendar(birthday_year, birday_month - 1, birday_day);
            int monthL = calendar.get(802);// 农历月
            int dayL = calendar.get(803);// 农历日
            String showBirthdayStr = "";
            if (user.getBirthday_type() == 1) {
                showBirthdayStr = Util.getLunarNameOfMonth(monthL) + "月" + Util.getLunarNameOfDay(dayL) + "（农历）";
            } else {
                showBirthdayStr = OtherUtils.format2Num(birday_month) + "月" + OtherUtils.format2Num(birday_day) + "日";
            }
            // mAge "" means no birthday was shown yet, so this first birthday adds one to the
            // personal count; mAge is updated below so it isn't counted twice.
            if (mAge.equals("")) {
                if (!mIsBoy) {
                    userEditInformation.set(1, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                } else {
                    userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                }
            }
            // Written to the list directly; notifyDataSetChanged redraws it without a separate
            // adapter update.
            userEditInformation.set(7, showBirthdayStr);
            mEditInformationAdapter.notifyDataSetChanged();
            mAge = showBirthdayStr;
        }
    }

    /**
     * Opens the height wheel preselected on the entry that matches userHeight, then saves the
     * chosen number through saveData.
     */
    public void showUserHeightRange(String userHeight) {
        int userHightIdex = -1;
        List<String> userWheelList = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_height));
        // With an empty height or no match the index stays -1 and is passed to BottomDialog as is.
        if (!userHeight.isEmpty()) {
            for (int i = 0; i < userWheelList.size(); i++) {
                // Matches on the text before "cm": an entry "170cm" matches a stored "170".
                String height = userWheelList.get(i).split("cm")[0];
                if (height.equals(userHeight)) {
                    userHightIdex = i;
                    break;
                }
            }
        }
        // Gets the full list, the current value, the preselected index and the dialog title.
        final BottomDialog dialog = new BottomDialog(this, R.style.BottomDialog, userWheelList, userHeight, userHightIdex, getResources().getString(R.string.edit_information_dialog_height));
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String item) {
                // Strips "cm" so user stores a bare number, the form the matching above expects
                // next time.
                String height = item.split("cm")[0];
                user.setDetail_height(height);
                saveData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same flow as height, using the weight array and "kg"; an entry "60kg" matches a stored "60"
     * and is saved as "60".
     */
    public void showUserWeightRange(String userWeight) {
        int userWeightIdex = -1;
        List<String> userWheelList = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_weight));
        if (!userWeight.isEmpty()) {
            for (int i = 0; i < userWheelList.size(); i++) {
                String weight = userWheelList.get(i).split("kg")[0];
                if (weight.equals(userWeight)) {
                    userWeightIdex = i;
                    break;
                }
            }
        }
        final BottomDialog dialog = new BottomDialog(this, R.style.BottomDialog, userWheelList, userWeight, userWeightIdex, getResources().getString(R.string.edit_information_dialog_weight));
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String item) {
                String weight = item.split("kg")[0];
                user.setDetail_weight(weight);
                saveData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Uses whole entries with no unit: the match needs the full text, and the chosen text is saved
     * as detail_mate, shown in row 18.
     */
    public void showUserEmotionRange(String userEmotion) {
        int userWeightIdex = -1;
        List<String> userWheelList = Arrays.asList(getResources().getStringArray(R.array.edit_information_item_emotion));
        if (!userEmotion.isEmpty()) {
            for (int i = 0; i < userWheelList.size(); i++) {
                // An exact match is needed; a value not in the array leaves the index at -1.
                if (userWheelList.get(i).equals(userEmotion)) {
                    userWeightIdex = i;
                    break;
                }
            }
        }
        final BottomDialog dialog = new BottomDialog(this, R.style.BottomDialog, userWheelList, userEmotion, userWeightIdex, getResources().getString(R.string.edit_information_dialog_emotion));
        dialog.setOnDialogClickListener(new BottomDialog.IOnDialogClickListener() {
            @Override
            public void onSaveListener(String item) {
                // saveData sees that detail_mate differs from mEmotion and sends the mate key.
                user.setDetail_mate(item);
                saveData();
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Joins the tag names with commas and saves them under key "tag" through the user-set
     * endpoint. On an accepted reply it moves the counts, replaces mLabelList and gives the
     * adapter the new list.
     */
    private void saveLabelData(final ArrayList<Tag> labelList) {
        String ids_str = "";
        if (labelList != null && !labelList.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            // Puts a comma between names but not after the last: tags a, b, c give "a,b,c". A null
            // or empty list sends an empty value.
            for (int i = 0; i < labelList.size(); i++) {
                String label = String.valueOf(labelList.get(i).getName() + ((i + 1) == labelList.size() ? "" : ","));
                sb.append(label);
            }
            ids_str = sb.toString();
        }
        // Names are added to the query as they are, with no encoding here.
        String params = "&uid=" + PreferenceManager.getInstance().getUserId() + "&key=tag&value=" + ids_str;
        String url = ApiUtils.getApiUserSet(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // No loading popup is shown for this request, so neither branch needs to hide
                    // one.
                    if (!MySingleton.showErrorCode(EditInformationActivity.this, jsonObject)) {
                        // Going from no tags to some adds one to the personal count and the total.
                        // Clearing existing tags takes one off both.
                        if (mLabelList.size() == 0 && labelList.size() > 0) {
                            ++mTotalFinishedWrite;
                            mEditInformationAdapter.updateApter(0, String.valueOf((int) mTotalFinishedWrite));
                            if (!mIsBoy) {
                                userEditInformation.set(1, getString(R.string.edit_information_item_title_self, ++mPersonalNumber));
                            } else {
                                userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, ++mPersonalNumber));
                            }
                        }
                        if (labelList.size() == 0 && mLabelList.size() > 0) {
                            --mTotalFinishedWrite;
                            mEditInformationAdapter.updateApter(0, String.valueOf((int) mTotalFinishedWrite));
                            if (!mIsBoy) {
                                userEditInformation.set(1, getString(R.string.edit_information_item_title_self, --mPersonalNumber));
                            } else {
                                userEditInformation.set(1, getString(R.string.edit_information_item_title_boy, --mPersonalNumber));
                            }
                        }
                        // Becomes the new baseline, so the next save compares against these tags.
                        mLabelList = labelList;
                        mEditInformationAdapter.updateApter(labelList);
                        mEditInformationAdapter.notifyDataSetChanged();
                        ToastUtils.getInstance().showToast(EditInformationActivity.this, "资料保存成功");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network error is only logged; no toast is shown and counts and tags stay as
                // they were.
                Log.e(TAG, "---------saveLabelData-----volleyError:" + volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
