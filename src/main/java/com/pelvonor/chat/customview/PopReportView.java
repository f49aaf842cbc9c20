/*
 * Shows a full-screen report dialog where the user types a reason, can attach up to nine local
 * photos, and submits a report for the target set through setType, setType_id and setTo_uid. The
 * confirm button calls send, which checks that a reason was entered and either posts the report
 * directly or first uploads the photos through UploadTaskManager and then posts with the uploaded
 * file names appended. request builds the query string, shows a loading popup and sends a Volley
 * JSON request, dismissing the dialog when the status field is "ok". The inner adapter supplies
 * the photo grid: picked images followed by an add tile that starts the picker. isSending is
 * shared with the adapter to block picking photos and a second upload while one is running.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.modules.me.PhotoViewerActivity;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PopReportView {
    /**
     * Shared instance from getInstance; the type, id and target uid stay set on it between shows
     * until changed.
     */
    private static PopReportView _instance;
    private Dialog win;
    private String type;
    private long type_id;
    private String to_uid;
    private EditText editText;
    /**
     * Set while a photo upload is in progress and cleared by both upload callbacks. show also
     * clears it, and the adapter's add tile ignores taps while it is set.
     */
    private boolean isSending = false;

    private ReportPhotoListAdaper reportPhotoListAdaper;
    private NoScrollGridView gridView_report_photo;

    public static PopReportView getInstance() {
        if (_instance == null) {
            _instance = new PopReportView();
        }
        return _instance;
    }

    public PopReportView setType(String val) {
        this.type = val;
        return this;
    }

    public PopReportView setType_id(long val) {
        this.type_id = val;
        return this;
    }

    public PopReportView setTo_uid(String val) {
        this.to_uid = val;
        return this;
    }


    /**
     * Any existing dialog is dismissed and rebuilt when the context is a non-finishing Activity,
     * so each show starts with an empty reason and no photos.
     */
    public void show(final Context context) {
        if (win != null && context instanceof Activity) {
            if (!((Activity) context).isFinishing()) {
                if (win != null && win.getContext() != null) {
                    win.dismiss();
                    win = null;
                }
            }
        }

        if (win == null) {
            ViewGroup popView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_popreport_view, null);
            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(popView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // The identity check stops a dismiss arriving from an older dialog from clearing the
            // references that belong to the dialog built after it.
            win.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (win == dialogInterface) {
                        win = null;
                        editText = null;
                        gridView_report_photo = null;
                        reportPhotoListAdaper = null;
                    }
                }
            });

            editText = (EditText) win.findViewById(R.id.content);

            win.findViewById(R.id.yes).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    send(context);
                }
            });
            win.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    win.dismiss();
                }
            });

            reportPhotoListAdaper = new ReportPhotoListAdaper(context);
            gridView_report_photo = (NoScrollGridView) win.findViewById(R.id.gridView_report_photo);
            gridView_report_photo.setAdapter(reportPhotoListAdaper);
        }

        isSending = false;
        // win is non-null here because the block above either kept an existing dialog or built a
        // new one. The dialog is shown only for a non-finishing Activity.
        if (context instanceof Activity && !((Activity) context).isFinishing() && !win.isShowing()) {
            win.show();
        }
    }

    private void send(final Context context) {
        // Reads the text box from the dialog, so it works even after the editText field has been
        // cleared.
        String reason = ((EditText) win.findViewById(R.id.content)).getText().toString();
        if (reason.length() == 0 || reason.isEmpty()) {
            ToastUtils.getInstance().showToast(context, "请填写一个举报原因");
        } else {
            // The grid always holds the add tile when fewer than nine photos are picked, so more
            // than one child means at least one photo is attached and must be uploaded first.
            if (gridView_report_photo.getChildCount() > 1) {
                send(context, reason);
            } else {
                request(context, reason, null);
            }
        }
    }

    /**
     * pic_field is either null or an already formatted "&pics=..." fragment that is appended
     * unchanged. Only the reason is URI-encoded; type, type_id and to_uid are concatenated as they
     * are.
     */
    private void request(final Context context, String reason, String pic_field) {
        PopLoading.getInstance().setText("处理中").show(context);
        String request_params = "&type=" + type + "&type_id=" + type_id + "&content=" + Uri.encode(reason) + "&to_uid=" + to_uid;
        if (pic_field != null) {
            request_params += pic_field;
        }

        String url = ApiUtils.getApiUserReportCreate(request_params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(context);
                            // Only a status of exactly "ok" counts as success; any other status
                            // shows err_msg when present and leaves the dialog open so the user
                            // can retry.
                            if (response.has("status") && response.getString("status").equals("ok")) {
                                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.report_success));
                                if (win != null && win.isShowing()) {
                                    if (!((Activity) context).isFinishing()) {
                                        win.dismiss();
                                        win = null;
                                    }
                                }
                            } else {
                                if (response.has("err_msg") && response.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(context, response.getString("err_msg"));
                                }
                            }
                        } catch (Exception err) {
                            err.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(context);
                ToastUtils.getInstance().showToast(context, "举报失败，请检查网络后重试");
            }
        });
        // Volley retry policy with a 5000 ms initial timeout, up to 3 retries and a backoff
        // multiplier of 1.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The upload runs asynchronously, so isSending stays set until a callback fires, and a second
     * tap on confirm during that time only shows a toast.
     */
    private void send(final Context context, final String content) {
        if (isSending) {
            ToastUtils.getInstance().showToast(context, "正在上传文件，不可重复操作");
        } else {
            isSending = true;

            PopLoading.getInstance().setText("正在发布").show(context);

            UploadTaskManager.getInstance().addTask(new UploadFileTask2(reportPhotoListAdaper.getImageItems()), new IUploadCallback() {
                @Override
                public void onSuccess(int taskID, ArrayList<UploadFile> filePaths) {
                    isSending = false;

                    if (filePaths != null && !filePaths.isEmpty()) {
                        // Joins the uploaded file names with a comma after each one. Two files
                        // a.jpg and b.jpg give "&pics=a.jpg,b.jpg," with a trailing comma.
                        String pics = "";
                        for (UploadFile path : filePaths) {
                            pics = pics + path.getFile_name() + ",";
                        }
                        String pic_filed = "&pics=" + pics;
                        request(context, content, pic_filed);
                    } else {
                        PopLoading.getInstance().hide(context);
                        ToastUtils.getInstance().showToast(context, "上传文件失败");
                    }
                }

                @Override
                public void onFailure(int taskID, int progress, int errorNo) {
                    isSending = false;
                    PopLoading.getInstance().hide(context);
                    ToastUtils.getInstance().showToast(context, "未知错误，上传失败");
                }
            });
        }
    }

    /**
     * Backs the photo grid with the list of picked images; the position just past the last image
     * is the add tile.
     */
    public class ReportPhotoListAdaper extends BaseAdapter {

        private List<ImageItem> imageItems = new ArrayList<>();
        private int size;

        private Context context;

        public ReportPhotoListAdaper(Context context) {
            this.context = context;

            int screenWidth = OtherUtils.getScreenWidth(context);
            // Fits four square tiles across the screen after 14 dp padding on each side and three
            // 8 dp gaps. For example, a 1080 px screen where dpToPx gives 84 and 72 yields (1080 -
            // 84 - 72) / 4 = 231 px per tile.
            size = (screenWidth - OtherUtils.dpToPx(14 * 2) - OtherUtils.dpToPx(8 * 3)) / 4;
        }

        public void setImageItems(List<ImageItem> datas) {
            // Replaces the list reference rather than copying it, so later addImageItems calls add
            // to the list passed in.
            imageItems = datas;
            notifyDataSetChanged();
        }

        public void addImageItems(List<ImageItem> datas) {
            imageItems.addAll(datas);
            notifyDataSetChanged();
        }

        public List<ImageItem> getImageItems() {
            return imageItems;
        }

        @Override
        public int getCount() {
            // One extra cell for the add tile, capped at nine. 0 images gives 1 cell, 8 gives 9,
            // and 9 gives 9 with no add tile because the picker is limited to nine.
            int count = imageItems.size() + 1;
            if (imageItems.size() >= 9) {
                count = 9;
            }
            return count;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.gridview_item_photo, null);
                holder = new ViewHolder(convertView);
            } else {
                // Recycled views carry their holder as the tag, set in the ViewHolder constructor.
                holder = (ViewHolder) convertView.getTag();
            }

            if (position == imageItems.size()) {
                OtherUtils.displayDrawable(context, holder.imageview_photo, R.drawable.jubao_upload);
                if (position == 9) {
                    holder.imageview_photo.setVisibility(View.GONE);
                }
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isSending) {
                            // When the speed-dating state is not zero, the dating is ended first
                            // and the picker opens only from the success callback.
                            if (MyApplication.SpeedDatingState == 0) {
                                pickPhotos();
                            } else {
                                SpeedDatingConstants.endDating(context, new SpeedDatingCallBack() {
                                    @Override
                                    public void endDatingSuccess() {
                                        pickPhotos();
                                    }
                                });
                            }

                        }
                    }
                });
            } else {
                // A recycled cell may have been hidden, so visibility is restored before loading a
                // photo into it.
                holder.imageview_photo.setVisibility(View.VISIBLE);
                OtherUtils.displayImage(context, "file://" + imageItems.get(position).path, holder.imageview_photo);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, PhotoViewerActivity.class);
                        intent.putExtra("id", position);
                        intent.putExtra("uid", PreferenceManager.getInstance().getUserId());
                        intent.putExtra("flag", "dynamiclist");
                        ArrayList<String> pics = new ArrayList<>();
                        for (int i = 0; i < imageItems.size(); i++) {
                            pics.add("file://" + imageItems.get(i).path);
                        }
                        intent.putStringArrayListExtra("photo_list", pics);
                        context.startActivity(intent);
                    }
                });
            }

            return convertView;
        }

        private void pickPhotos() {
            // Requests only the remaining slots, so with three photos already picked, at most six
            // more can be chosen and the total stays within nine.
            AppHelper.pickPhotos(context, 9 - imageItems.size(), true, false, new AndroidImagePicker.OnImagePickCompleteListener() {
                @Override
                public void onImagePickComplete(List<ImageItem> items, List<Photo> remote_photos) {
                    reportPhotoListAdaper.addImageItems(items);
                }
            });
        }

        public class ViewHolder {
            ImageView imageview_photo;

            /**
             * Forces each thumbnail to the computed square size and stores the holder as the
             * view's tag so getView can reuse it.
             */
            public ViewHolder(View convertView) {
                imageview_photo = (ImageView) convertView.findViewById(R.id.imageView_photo);
                ViewGroup.LayoutParams layoutParams = imageview_photo.getLayoutParams();
                layoutParams.width = size;
                layoutParams.height = size;
                imageview_photo.setLayoutParams(layoutParams);

                convertView.setTag(this);
            }
        }
    }
}
