/*
 * Lets the user edit their profile labels and hand the chosen set back to the caller as the
 * activity result. onCreate wires the views and two adapters, then makes one request that loads
 * the full tag catalogue and the user's current tags. Both adapters are filled from that response.
 * Until it arrives, the adapters hold no data and the selected-tags title shows 0. A nested text
 * watcher caps the new-label field at five characters. Typed labels go into the selected adapter,
 * and Save returns that adapter's data under EDIT_INFORMATION_LABEL.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollGridView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Tag;
import com.pelvonor.chat.model.Tag_system_data;
import com.pelvonor.chat.modules.me.adapter.EditInfomationLabelCategoryAdapter;
import com.pelvonor.chat.modules.me.adapter.EditInfomationLabelSelectedAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EditInformationLabelActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which Save puts the selected adapter's data in the result intent.
     */
    public static final String EDIT_INFORMATION_LABEL = "label";
    private TextView mSaveLabel;
    private NoScrollGridView mLabelSelectedGridView;
    private RecyclerView mRecyclerView;
    private EditInfomationLabelCategoryAdapter mEditInfomationLabelCategoryAdapter;
    private EditInfomationLabelSelectedAdapter mEditInfomationLabelSelectedAdapter;
    /**
     * Null until the load response has been parsed; afterwards it is the same list handed to both
     * adapters.
     */
    private ArrayList<Tag> userSeleted;
    private List<Tag_system_data.TagSystemDataBean> allTagList;
    private TextView mSelectedLabelTitle;
    private EditText mEditNewLabel;
    private TextView mAddNewLabel;
    private LinearLayout mBack;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_mylabel);
        initView();
        initData();
    }

    private void initView() {
        findViewById(R.id.top_left_back_txt).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.title)).setText(getResources().getString(R.string.me_edit_label_edit_mylabel));
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        mSaveLabel = (TextView) findViewById(R.id.topBarRightBtnTxt);
        mRecyclerView = (RecyclerView) findViewById(R.id.me_label_listview);
        mLabelSelectedGridView = (NoScrollGridView) findViewById(R.id.selected_grildboew);
        mSelectedLabelTitle = (TextView) findViewById(R.id.selected_title);
        mEditNewLabel = (EditText) findViewById(R.id.edit_new_label_et);
        mAddNewLabel = (TextView) findViewById(R.id.edit_new_label_add);
        mBack = (LinearLayout) findViewById(R.id.backBtn);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The count is formatted into the string resource; it starts at 0 because no tags are
        // loaded yet.
        mSelectedLabelTitle.setText(getString(R.string.me_edit_label_select, 0));
        mEditNewLabel.addTextChangedListener(new EditChangedListener());
        mAddNewLabel.setOnClickListener(this);
        mBack.setOnClickListener(this);
        mSaveLabel.setText(getResources().getString(R.string.edit_information_item_save));
        mSaveLabel.setVisibility(View.VISIBLE);
        mEditInfomationLabelCategoryAdapter = new EditInfomationLabelCategoryAdapter(this);
        mEditInfomationLabelSelectedAdapter = new EditInfomationLabelSelectedAdapter(this);

        mLabelSelectedGridView.setAdapter(mEditInfomationLabelSelectedAdapter);
        mRecyclerView.setAdapter(mEditInfomationLabelCategoryAdapter);
    }


    /**
     * Public so code holding this activity can reach the selected-tags grid.
     */
    public NoScrollGridView getSelectedTagView() {
        return mLabelSelectedGridView;
    }


    /**
     * Rewrites the selected-tags title with the given count, using the same format resource as
     * initView.
     */
    public void setSelectCount(int count) {
        mSelectedLabelTitle.setText(getString(R.string.me_edit_label_select, count));
    }

    /**
     * The pipe-joined field names ask for both the user's tags and the system catalogue in one
     * call. A JsonObjectRequest with a null body is sent as GET.
     */
    private void initData() {
        PopLoading.getInstance().setText("加载中").show(this);
        String params = "tag_list|tag_system_data";
        String url = ApiUtils.getApiUserInfo(params);
        System.out.println(url);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(EditInformationLabelActivity.this);
                            // Any failure from here to setData, such as a parse error or a null
                            // getter result, falls into the catch. That catch shows a toast and
                            // closes the screen.
                            Tag_system_data data = JSON.parseObject(jsonObject.toString(), Tag_system_data.class);
                            allTagList = data.getTag_system_data();
                            userSeleted = data.getTag_list();
                            // The category adapter gets the catalogue together with the user's
                            // selection. The selected adapter gets only the selection.
                            mEditInfomationLabelCategoryAdapter.setData(allTagList, userSeleted);
                            mEditInfomationLabelSelectedAdapter.setData(userSeleted);
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.getInstance().showToast(EditInformationLabelActivity.this, "加载失败");
                            finish();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On failure the screen closes, so Save cannot return an empty label set.
                PopLoading.getInstance().hide(EditInformationLabelActivity.this);
                MySingleton.showVolleyError(EditInformationLabelActivity.this, volleyError);
                finish();
            }
        });
        // Each attempt waits 5000 ms, and the 1.0 multiplier keeps that timeout constant. With 3
        // retries, up to four attempts are made before the error listener runs.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Keeps the new-label field within charMaxNum characters by removing the character just before
     * the cursor.
     */
    class EditChangedListener implements TextWatcher {
        private CharSequence temp;//监听前的文本
        private int editStart;//光标开始位置
        private int editEnd;//光标结束位置
        /**
         * Maximum label length in characters.
         */
        private final int charMaxNum = 5;

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            temp = s;
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            editStart = mEditNewLabel.getSelectionStart();
            editEnd = mEditNewLabel.getSelectionEnd();
            // Example: with six characters and the cursor at 6, the range [5,6) is deleted and the
            // cursor is set back to 5.
            if (temp.length() > charMaxNum) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart - 1;
                // setText runs this watcher again on the shortened text. Setting the selection
                // afterwards keeps the cursor where the removed character was instead of at the
                // start.
                mEditNewLabel.setText(s);
                mEditNewLabel.setSelection(tempSelection);
            }

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                Intent intent = new Intent(this, EditInformationActivity.class);
                // The result carries whatever the selected adapter holds, including labels added
                // by hand on this screen.
                intent.putExtra(EDIT_INFORMATION_LABEL, mEditInfomationLabelSelectedAdapter.getData());
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.edit_new_label_add:
                addNewLabel();
                break;
            default:
                break;
        }

    }

    private void addNewLabel() {
        // Whitespace-only input is ignored; only the trimmed text is passed on.
        if (!"".equals(mEditNewLabel.getText().toString().trim())) {
            if (mEditInfomationLabelSelectedAdapter != null) {
                mEditInfomationLabelSelectedAdapter.addNewEditLabel(this, mEditNewLabel.getText().toString().trim());
                // Clearing the field also fires the watcher, but empty text is under the limit, so
                // nothing is deleted.
                mEditNewLabel.setText("");
            }
        }
    }
}
