/*
 * Edits one profile text field, chosen by the editor_type extra, and hands the text back to the
 * caller as the activity result. For sign and introduction it only fills the editor; for love,
 * sexs and require it downloads a list of tag strings, shows each as a CheckBox in a FlowLayout,
 * and keeps the text and the checked boxes in step. Checking a box appends its tag after
 * spliteString, unchecking removes that segment, and the TextWatcher re-syncs box states after
 * typing or deleting. defineClassType sets spliteString and intentContent before the request whose
 * response fills flowList, and the watcher and box listeners read all three later. Text is held to
 * 250 characters, and save returns it only when it is not blank.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DetailLoveData;
import com.pelvonor.chat.model.DetailSexData;
import com.pelvonor.chat.model.MateRequireData;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

/**
 * 内容编辑
 */

public class EditInformationEditorActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = EditInformationEditorActivity.class.getSimpleName();

    /**
     * Extra key naming the field to edit; its value is matched against the other key constants in
     * defineClassType, so those constants serve both as type values and as extra keys for the
     * initial text.
     */
    public static final String EDIT_INFORMATION_EDITOR_TYPE = "editor_type";
    public static final String EDIT_INFORMATION_EDITOR_SIGN = "editor_sign";
    public static final String EDIT_INFORMATION_EDITOR_INTRODUCTION = "editor_introduction";
    public static final String EDIT_INFORMATION_EDITOR_LOVE = "editor_love";
    public static final String EDIT_INFORMATION_EDITOR_SEXS = "editor_sexs";
    public static final String EDIT_INFORMATION_EDITOR_REQUIRE = "editor_require";
    /**
     * Key under which the saved text goes back in the result Intent.
     */
    public static final String EDIT_INFORMATION_EDITOR_CONTENT = "editor_content";

    private EditText editorText;
    private TextView mTitleText;
    private TextView mWritedNumber;
    /**
     * Snapshot of the text taken in the watcher's deletion branch and written back after a box is
     * checked there, undoing the tag the check listener appends.
     */
    private String lastContent;
    /**
     * Initial text for the tag-based types; initSelectLayout uses it to preselect boxes and then
     * puts it back into the editor.
     */
    private String intentContent;
    private FlowLayout mFlowLayout;
    /**
     * Separator between tag segments: "。" for love and "，" for sexs and require; it is not set for
     * sign or introduction, which build no tags.
     */
    private String spliteString;
    /**
     * Tag strings from the server; while it is null or empty the watcher only counts characters
     * and does no tag syncing.
     */
    private List<String> flowList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initData because defineClassType writes to the views it finds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_edit_information_type_activity);
        initView();
        initData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // Raises the soft keyboard for the editor on every focus gain, not just the first.
            OtherUtils.showSoftInputFromWindow(editorText);
        }
    }

    private void initView() {
        editorText = (EditText) findViewById(R.id.editor);
        mTitleText = (TextView) findViewById(R.id.title);
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        // The top-bar right button shows the save text instead of its image.
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        mWritedNumber = (TextView) findViewById(R.id.strNum);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText(getResources().getString(R.string.edit_information_item_save));
        mFlowLayout = (FlowLayout) findViewById(R.id.editor_flayout);
    }

    private void initData() {
        if (getIntent() == null) {
            Log.e(TAG, "-----------initData---------getIntent()  == null");
        } else {
            // Runs before the watcher is attached, so the initial setText in defineClassType does
            // not pass through the tag-syncing logic; that is why it also sets the counter itself.
            defineClassType(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_TYPE));
            editorText.addTextChangedListener(new TextWatcher() {
                // onTextChanged stores the start of the changed range in startInput and the number
                // of inserted characters in endInput; endInput 0 means nothing was inserted, as in
                // a plain deletion.
                private CharSequence temp;
                private int selectionStart;
                private int selectionEnd;
                private int startInput;
                private int endInput;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    startInput = start;
                    endInput = count;
                    temp = s;
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Read after the edit, so for typing at the end selectionStart equals the new
                    // text length.
                    selectionStart = editorText.getSelectionStart();
                    selectionEnd = editorText.getSelectionEnd();
                    TextView tv = (TextView) findViewById(R.id.strNum);
                    tv.setText(temp.length() + "/" + 250);
                    if (temp.length() > 250) {
                        ToastUtils.getInstance().showToast(EditInformationEditorActivity.this, "最多只能输入250个字符");
                        // Deletes the one character before the cursor and writes the text back,
                        // which fires this watcher again with the shorter text.
                        s.delete(selectionStart - 1, selectionEnd);
                        int tempSelection = selectionStart;
                        editorText.setText(s);
                        editorText.setSelection(tempSelection);
                    } else {
                        if (flowList != null && flowList.size() > 0) {

                            // Case 1: an insertion at a position above 0 with the cursor at the
                            // very end, i.e. typing after existing text.
                            if (selectionStart == s.toString().length() && startInput > 0 && endInput != 0) {

                                // Splits the text before the insertion point; its last piece is
                                // the segment the new characters follow. Example with "，" and tag
                                // "高": text "高", typing "矮" gives s "高矮", startInput 1, piece "高"
                                // is a tag and the preceding char is not a separator, so "，" is
                                // inserted at 1, giving "高，矮".
                                String[] contentList = s.toString().substring(0, startInput).split(spliteString);

                                if (contentList.length > 0 && flowList.contains(contentList[contentList.length - 1]) && !s.toString().substring(startInput - 1, startInput).equals(spliteString)) {
                                    //1、输入文字后检测到选择按钮内容已存在后添加一个特殊符号
                                    editorText.removeTextChangedListener(this);
                                    s.insert(startInput, spliteString);
                                    editorText.addTextChangedListener(this);
                                }
                            } else {
                                // Case 2: nothing inserted. Checked boxes whose tag is no longer a
                                // whole segment are unchecked; unchecked boxes whose tag now forms
                                // a whole segment are checked.
                                if (endInput == 0) {
                                    //2、删除文字后按文本内容同步各按钮的选择状态
                                    String[] contentList = s.toString().split(spliteString);

                                    for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
                                        if (((CheckBox) mFlowLayout.getChildAt(i)).isChecked()) {
                                            // Unchecking here runs the box listener, which finds
                                            // no exact segment to remove and only moves the cursor
                                            // to the end.
                                            if (!Arrays.asList(contentList).contains(((CheckBox) mFlowLayout.getChildAt(i)).getText())) {
                                                ((CheckBox) mFlowLayout.getChildAt(i)).setChecked(false);
                                            }
                                        } else {
                                            lastContent = s.toString();
                                            // Checking runs the box listener, which appends the
                                            // tag again; the lines below then restore the text
                                            // saved in lastContent with the watcher detached.
                                            if (Arrays.asList(contentList).contains(((CheckBox) mFlowLayout.getChildAt(i)).getText())) {
                                                ((CheckBox) mFlowLayout.getChildAt(i)).setChecked(true);
                                                editorText.removeTextChangedListener(this);
                                                editorText.setText(lastContent);
                                                editorText.addTextChangedListener(this);
                                            }
                                        }
                                    }
                                } else {
                                    // Case 3: insertion away from the end. Boxes whose segment was
                                    // broken by the edit are unchecked; no box gets checked here.
                                    if (selectionStart != s.toString().length() && startInput > 0 && endInput != 0) {
                                        String[] contentList = s.toString().split(spliteString);

                                        for (int i = 0; i < mFlowLayout.getChildCount(); i++) {
                                            if (((CheckBox) mFlowLayout.getChildAt(i)).isChecked()) {
                                                if (!Arrays.asList(contentList).contains(((CheckBox) mFlowLayout.getChildAt(i)).getText())) {
                                                    ((CheckBox) mFlowLayout.getChildAt(i)).setChecked(false);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Each known type sets title, hint and counter. Sign and introduction put their extra straight
     * into the editor; the tag types keep it in intentContent until the tags arrive. The matching
     * extra is expected to be present, since its length is read directly. A null or unknown type
     * leaves the screen as laid out.
     */
    private void defineClassType(String type) {
        if (type != null) {
            switch (type) {
                case EDIT_INFORMATION_EDITOR_SIGN:
                    mTitleText.setText(getResources().getString(R.string.edit_information_item_name));
                    editorText.setHint(getResources().getString(R.string.edit_information_item_sign_write));
                    editorText.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SIGN));
                    mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SIGN).length() + "/" + 250);
                    break;
                case EDIT_INFORMATION_EDITOR_INTRODUCTION:
                    mTitleText.setText(getResources().getString(R.string.edit_information_item_self_introduction));
                    editorText.setHint(getResources().getString(R.string.edit_information_item_introduction_write));
                    editorText.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_INTRODUCTION));
                    mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_INTRODUCTION).length() + "/" + 250);
                    break;
                case EDIT_INFORMATION_EDITOR_LOVE:
                    mTitleText.setText(getResources().getString(R.string.edit_information_item_love));
                    editorText.setHint(getResources().getString(R.string.edit_information_item_love_write));
                    intentContent = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_LOVE);
                    mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_LOVE).length() + "/" + 250);
                    // This separator is what the watcher and box listeners split and join tag text
                    // by for this type.
                    spliteString = "。";
                    // The first argument is passed to ApiUtils.getApiUserInfo to build the URL;
                    // the second picks the response model.
                    initDataForNet("detail_love_data", EDIT_INFORMATION_EDITOR_LOVE);
                    break;
                case EDIT_INFORMATION_EDITOR_SEXS:
                    mTitleText.setText(getResources().getString(R.string.edit_information_item_sexs));
                    editorText.setHint(getResources().getString(R.string.edit_information_item_sexs_write));
                    intentContent = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SEXS);
                    mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_SEXS).length() + "/" + 250);
                    spliteString = "，";
                    initDataForNet("detail_sex_data", EDIT_INFORMATION_EDITOR_SEXS);
                    break;
                case EDIT_INFORMATION_EDITOR_REQUIRE:
                    mTitleText.setText(getResources().getString(R.string.edit_information_item_require));
                    editorText.setHint(getResources().getString(R.string.edit_information_item_require_write));
                    intentContent = getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_REQUIRE);
                    mWritedNumber.setText(getIntent().getStringExtra(EDIT_INFORMATION_EDITOR_REQUIRE).length() + "/" + 250);
                    spliteString = "，";
                    initDataForNet("detail_mate_require_data", EDIT_INFORMATION_EDITOR_REQUIRE);
                    break;
                default:
                    break;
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
                // Blank or whitespace-only text is refused with a toast; otherwise the untrimmed
                // text is returned.
                if (!editorText.getText().toString().trim().isEmpty()) {
                    Intent intent = new Intent(this, EditInformationActivity.class);
                    Bundle b = new Bundle();
                    b.putString(EDIT_INFORMATION_EDITOR_CONTENT, editorText.getText().toString());
                    intent.putExtras(b);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.getInstance().showToast(this, getResources().getString(R.string.edit_information_item_empty));
                }
                break;
        }
    }

    /*
    * 加载可选标签列表
    * */
    private void initDataForNet(String params, final String type) {
        // Shows a loading popup that both response paths hide.
        PopLoading.getInstance().setText("加载中").show(this);
        // Reset to empty so the watcher does no tag syncing until the response has replaced it.
        flowList = new ArrayList<>();
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(EditInformationEditorActivity.this);
                    // Picks the model class matching the type and takes its tag list; a parse
                    // failure is only printed, so no boxes are built.
                    if (type == EDIT_INFORMATION_EDITOR_REQUIRE) {
                        MateRequireData requireData = JSON.parseObject(jsonObject.toString(), MateRequireData.class);
                        flowList = requireData.getDetail_mate_require_data();
                    } else if (type == EDIT_INFORMATION_EDITOR_LOVE) {
                        DetailLoveData requireData = JSON.parseObject(jsonObject.toString(), DetailLoveData.class);
                        flowList = requireData.getDetail_love_data();
                    } else if (type == EDIT_INFORMATION_EDITOR_SEXS) {
                        DetailSexData requireData = JSON.parseObject(jsonObject.toString(), DetailSexData.class);
                        flowList = requireData.getDetail_sex_data();
                    }
                    // Builds the boxes from the list just stored in flowList.
                    initSelectLayout();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A failed request only hides the popup, so the editor stays a plain text field
                // with no tags.
                PopLoading.getInstance().hide(EditInformationEditorActivity.this);

            }
        });
        // 5000 ms initial timeout, up to 3 retries, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * The check listener is attached before preselection, so preselecting appends tags to the
     * editor; the final setText with intentContent replaces whatever that produced. Nothing is
     * built when the list is null or empty.
     */
    private void initSelectLayout() {
        if (flowList != null && flowList.size() > 0) {


            for (final String list : flowList) {
                final CheckBox checkBox = (CheckBox) LayoutInflater.from(this).inflate(R.layout.me_edit_information_type_activity_select, mFlowLayout, false);
                checkBox.setText(list);
                checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if (editorText != null && isChecked) {
                            // An empty or blank editor takes the tag alone; otherwise the tag is
                            // appended after one separator character, counted as the +1. Example:
                            // 245 characters plus a 5-character tag gives 251, over 250, so the
                            // box is unchecked again.
                            if (editorText.getText().toString().trim().equals("") && editorText.getText().toString().length() + list.length() <= 250) {
                                editorText.setText(list);

                            } else if (editorText.getText().toString().length() + list.length() + 1 <= 250) {
                                editorText.setText(editorText.getText().toString() + spliteString + list);

                            } else {
                                buttonView.setChecked(false);

                            }
                            // Cursor goes to the end after every check attempt.
                            editorText.setSelection(editorText.getText().toString().length());
                        } else if (editorText != null && !isChecked) {
                            // Removes each segment that equals the tag exactly. segmentStart
                            // tracks that segment's offset in the current, already shortened text.
                            // Example "A，B，C" removing "B": after "A" segmentStart is 2; "B"
                            // matches, from is 1, text becomes "A" plus "，C" = "A，C", and
                            // segmentStart ends at 2, the offset of "C".
                            if (editorText.getText().toString().contains(list)) {
                                String[] contentList = editorText.getText().toString().split(spliteString);
                                int segmentStart = 0;
                                for (int i = 0; i < contentList.length; i++) {
                                    if (contentList[i].equals(list)) {
                                        String text = editorText.getText().toString();
                                        if (i == 0) {
                                            // A first segment is removed together with the
                                            // separator after it: "A，B" removing "A" gives "B",
                                            // and segmentStart drops to -2 so adding 2 lands on
                                            // "B" at 0.
                                            if (text.startsWith(list + spliteString)) {
                                                editorText.setText(text.substring(list.length() + spliteString.length()));
                                                segmentStart = -list.length() - spliteString.length();
                                            }
                                        } else {
                                            int from = Math.max(segmentStart - spliteString.length(), 0);
                                            editorText.setText(text.substring(0, from) + text.substring(segmentStart + list.length()));
                                            segmentStart = from - list.length();
                                        }
                                    }
                                    segmentStart += contentList[i].length() + spliteString.length();
                                }
                                // When the tag is the whole text there is no trailing separator to
                                // match above, so every occurrence is replaced with "": "A"
                                // becomes "".
                                if (contentList.length == 1 && contentList[0].equals(list)) {
                                    editorText.setText(editorText.getText().toString().replace(list, ""));
                                }
                            }
                            editorText.setSelection(editorText.getText().toString().length());
                        }
                    }
                });
                if (editorText != null) {
                    // Preselects a box only when its tag is a whole segment of the initial text.
                    String[] contentList = intentContent.split(spliteString);
                    if (Arrays.asList(contentList).contains(checkBox.getText())) {
                        checkBox.setChecked(true);

                    }
                }
                mFlowLayout.addView(checkBox);
            }
            // Puts the original text back after preselection has appended to it, with the cursor
            // at the end.
            editorText.setText(intentContent);
            editorText.setSelection(intentContent.length());
        }
    }

}
