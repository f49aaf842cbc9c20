/*
 * Hosts a VideoListFragment for the user given by the uid extra and drives uploading new videos to
 * that list. The top-right upload button is shown only when uid is the signed-in user. It asks the
 * fragment to start an upload, ending any speed-dating session first. Recorder results come back
 * through onActivityResult. A local file is checked with the server before the cover screen opens,
 * other results go straight to VideoSetCoverActivity, and a finished cover step makes the fragment
 * reload its list.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.log.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request code whose OK result carries the recorded video, either as a local_path extra or as
     * a path extra.
     */
    public static final int VIDEO_RECORDER = 110;
    /**
     * Request code for VideoSetCoverActivity; an OK result makes the fragment reload its list.
     */
    public static final int SET_COVER_REQ_CODE = 111;
    private int uid;
    /**
     * Created eagerly, but when the activity is restored onCreate replaces it with the fragment
     * the FragmentManager recreated.
     */
    private VideoListFragment fragment = new VideoListFragment();

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_video_list_activity);
        // uid is 0 when the extra is absent; initView compares it with the signed-in user's id.
        uid = getIntent().getIntExtra("uid", 0);
        initView();
        FragmentManager fragmentManager = getSupportFragmentManager();
        // After recreation the FragmentManager has already put the old fragment back into the
        // container. Adding the fresh instance would stack a second one, so the field is pointed
        // at the restored fragment and its type is reapplied from the intent.
        if (savedInstanceState != null && fragmentManager.findFragmentById(R.id.fragment_container) instanceof VideoListFragment) {
            fragment = (VideoListFragment) fragmentManager.findFragmentById(R.id.fragment_container);
            fragment.setType(getIntent().getStringExtra("type"));
        } else {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fragment_container, fragment.setType(getIntent().getStringExtra("type")));
            // commitAllowingStateLoss commits even if the activity state has already been saved,
            // instead of throwing.
            fragmentTransaction.commitAllowingStateLoss();
        }
        initView();
    }

    private void initView() {
        TextView textView = (TextView) findViewById(R.id.title);
        textView.setText("视频");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        // The upload button and the background colour both depend on whether the list belongs to
        // the signed-in user.
        findViewById(R.id.topBarRightBtn).setVisibility(uid == PreferenceManager.getInstance().getUserId() ? View.VISIBLE : View.GONE);
        findViewById(R.id.layout).setBackgroundColor(getResources().getColor(uid == PreferenceManager.getInstance().getUserId() ? R.color.windowBackground : R.color.black3));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.topBarRightBtn:
                // A SpeedDatingState of 0 starts the upload at once. Otherwise endDating runs
                // first and the upload starts only in its endDatingSuccess callback.
                if (MyApplication.SpeedDatingState == 0) {
                    fragment.uploadVideo();
                } else {
                    SpeedDatingConstants.endDating(VideoListActivity.this, new SpeedDatingCallBack() {
                        @Override
                        public void endDatingSuccess() {
                            fragment.uploadVideo();
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == VIDEO_RECORDER) {
                // A local_path extra means the file is checked with the server first. Without it,
                // the path extra goes straight to the cover screen.
                if (data.getExtras().getString("local_path") != null) {
                    String local_path = data.getExtras().getString("local_path");
                    checkFile(local_path);
                } else {
                    Intent intent = new Intent(this, VideoSetCoverActivity.class);
                    intent.putExtra("path", data.getExtras().getString("path"));
                    startActivityForResult(intent, SET_COVER_REQ_CODE);
                }
            }
            // Checked separately from VIDEO_RECORDER, so an OK result from the cover screen, from
            // either branch above, reloads the list.
            if (requestCode == SET_COVER_REQ_CODE) {
                fragment.initData();
            }

        }
    }


    private void checkFile(final String file_path) {
        // The name derived from the path is both the value sent to the server and the key read
        // back from its response.
        final String file_name = UploadFileTask2.getFileName(file_path);

        boolean flag = new File(file_path).exists();
        // A missing file only shows a toast and logs; no request is sent.
        if (!flag) {
            ToastUtils.getInstance().showToast(VideoListActivity.this, "文件不存在或已被损坏", Toast.LENGTH_LONG).show();
            Log.e("UploadTask", "file:" + file_path + "not exists!");
        } else {
            // Posts fileinfos with the file name; the response's data object maps that name to an
            // upload flag.
            String url = ApiUtils.getApiFileSign();
            Map<String, String> params = new HashMap<>();
            params.put("fileinfos", file_name);
            NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {


                @Override
                public void onResponse(JSONObject jsonObject) {
                    try {
                        if (MySingleton.showErrorCode(VideoListActivity.this, jsonObject))
                            return;
                        JSONObject data = jsonObject.getJSONObject("data");
                        // A flag of 0 means not yet uploaded, so the cover screen opens with
                        // local_path. Any other value shows the already-uploaded toast, and a
                        // missing key does nothing.
                        if (data.has(file_name)) {
                            int exists = data.getInt(file_name);
                            if (exists == 0) {
                                Intent intent = new Intent(VideoListActivity.this, VideoSetCoverActivity.class);
                                intent.putExtra("local_path", file_path);
                                startActivityForResult(intent, SET_COVER_REQ_CODE);
                            } else {
                                ToastUtils.getInstance().showToast(VideoListActivity.this, "已经上传过了，请勿重复上传", Toast.LENGTH_LONG).show();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    ToastUtils.getInstance().showToast(VideoListActivity.this, "网络异常，请稍后重试", Toast.LENGTH_LONG).show();
                }
            }, params);
            // Same Volley retry schedule as elsewhere: up to three retries with timeouts of 5 s,
            // 10 s, 20 s and 40 s.
            normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
        }
    }


}
