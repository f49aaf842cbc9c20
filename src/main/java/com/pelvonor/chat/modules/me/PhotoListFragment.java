/*
 * Shows a user's photos in a three-column pull-to-refresh grid, with paging, uploading, deleting
 * and paid viewing of private photos. Every list load goes through initData, which fetches one
 * page of the user profile (gender, coins and photo list) and either replaces the grid (page 1) or
 * appends to it. Loads are started by lazyLoad, the first onResume, pull-to-refresh, load-more, a
 * finished delete and, after an upload, a message to myHandler. When uid is 0 or the logged-in
 * user's id, the grid is the owner's and position 0 opens the upload flow. Otherwise tapping a
 * photo may go through a price check and payment before PhotoViewerActivity opens. When type is
 * set, the grid works as a picker that returns one approved photo id to the calling activity.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.renredex.imagepicker.AndroidImagePicker;
import com.renredex.imagepicker.bean.ImageItem;
import com.renredex.imagepicker.ui.activity.ImagesGridActivity;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.OnekeyRechargeView;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PromptPayView;
import com.pelvonor.chat.db.models.UploadFile;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.http.NormalPostRequest;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.Photo;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.PhotoListAdapter;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.task.IUploadCallback;
import com.pelvonor.chat.task.UploadFileTask2;
import com.pelvonor.chat.task.UploadTaskManager;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that loads, pages and acts on one user's photo grid, listening for pull-to-refresh and
 * load-more from the LRecyclerView.
 */
public class PhotoListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private PhotoListAdapter adapter;
    /**
     * Whose photos are shown, read from the activity intent; 0 or the logged-in user's id means
     * the owner's own grid, which changes click handling, index mapping and the empty page.
     */
    private int uid;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    public static final int MESSAGE_REFRESH_LIST = 0;
    private View mInflate;
    private SimpleItemAnimator mItemAnimator;
    /**
     * Only ever set to false after a load finishes; no branch in this class reads it to choose a
     * path.
     */
    private boolean isFirstLoad = true;
    /**
     * Makes the first onResume reload page 1 and is then cleared, so later resumes keep the list
     * as it is.
     */
    private boolean needRefresh = true;
    /**
     * True from onLoadMore until that page's response or error, so initData knows to append and
     * notify only the new range.
     */
    private boolean isPullUpRefresh;
    /**
     * 1-based page number sent with the next initData request; reset to 1 for a full reload and
     * stepped back when a later page fails or comes back empty.
     */
    private int page = 1;
    /**
     * Last profile returned by initData; its coins drive the can-afford check in photoView and are
     * updated after a payment, and its gender picks the pronoun on the empty page.
     */
    private User user = new User();
    /**
     * Loading animation inside the footer view, shown only while a page after the first is being
     * fetched.
     */
    private LinearLayout mLl_recyclerview_anim;
    /**
     * Null for normal browsing; any non-null value switches item clicks to picker mode, which
     * returns the chosen photo id.
     */
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout has to exist before uid and the adapter are set up, because initAdapter uses
        // mLRecyclerView and mInflate, which initView assigns.
        rootView = super.createView(R.layout.homepage_photo_fragment, inflater, container, savedInstanceState);
        uid = getActivity().getIntent().getIntExtra("uid", 0);
        initAdapter();
        // Starts the first page-1 load right away; the first onResume also loads page 1 because
        // needRefresh starts true.
        lazyLoad();
        return rootView;
    }

    /**
     * Returns this so the caller can set the mode in the same expression that creates the
     * fragment.
     */
    public PhotoListFragment setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Opens the full-screen viewer with every loaded file name and the index of the tapped photo.
     */
    private void PhotoViewerActivity(int position) {
        try {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), PhotoViewerActivity.class);
                ArrayList<String> list = new ArrayList<>();
                // The viewer gets the whole loaded list, not just the tapped photo, so it can page
                // through it.
                for (int i = 0; i < adapter.data.size(); i++) {
                    list.add(adapter.data.get(i).getFilename());
                }
                intent.putStringArrayListExtra("photo_list", list);
                // In the owner's grid position 0 is the upload entry, so a tap on position 3 opens
                // photo index 2; for other users the position is used as is.
                intent.putExtra("id", uid == 0 || uid == PreferenceManager.getInstance().getUserId() ? position - 1 : position);
                intent.putExtra("uid", uid);
                intent.putExtra("flag", "photolist");
                startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void initView() {
        super.initView();
        mRl_loading = rootView.findViewById(R.id.vs_one_to_one_loading);
        mLRecyclerView = rootView.findViewById(R.id.photo_list);
        // The grid layout manager is overridden to always allow vertical scrolling.
        mLRecyclerView.setCanScroll(true);
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mLRecyclerView.getLayoutParams();
        // Left, top and right margins of 4 dp and no bottom margin, converted to pixels.
        mParams.setMargins(OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), 0);
        mLRecyclerView.setLayoutParams(mParams);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turns off change animations so that range updates after load-more don't make already
        // visible cells flicker.
        mItemAnimator.setSupportsChangeAnimations(false);

        // Footer view that holds the paging animation; initAdapter attaches it to the wrapped
        // adapter.
        mInflate = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = mInflate.findViewById(R.id.ll_loading_view);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollStateChanged(int state) {
                // Pauses Fresco image loading while the list is dragged or settling and resumes it
                // when scrolling stops, so images decode between flings.
                switch (state) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // First call uses the empty default User; initData calls it again once the real profile
        // has arrived.
        setEmptyPage();
    }

    /**
     * Wraps PhotoListAdapter in an LRecyclerViewAdapter so the list gets the footer and click
     * callbacks; needs initView to have run first.
     */
    private void initAdapter() {
        adapter = new PhotoListAdapter(getContext(), uid);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, final int position) {
                // Position 0 counts as the upload tile only in the owner's grid; for other users
                // it is an ordinary photo.
                if (position == 0 && (uid == 0 || uid == PreferenceManager.getInstance().getUserId())) {
                    // When SpeedDatingState is non-zero, endDating runs first and the upload menu
                    // opens only from its success callback.
                    if (MyApplication.SpeedDatingState == 0) {
                        showUploadMenu();
                    } else {
                        SpeedDatingConstants.endDating(getContext(), new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                showUploadMenu();
                            }
                        });
                    }
                } else {
                    // Normal mode opens the photo, with the payment check for other users' photos.
                    if (type == null) {
                        photoView(position);
                    } else {
                        // In picker mode only photos with public_at above 0 can be chosen; the id
                        // goes back in an int array under "ids" with RESULT_OK and the activity
                        // finishes.
                        if (adapter.getItem(position).getPublic_at() > 0) {
                            int[] ids = new int[]{adapter.getItem(position).getId()};
                            Intent intent = new Intent(getActivity(), ImagesGridActivity.class);
                            Bundle b = new Bundle();
                            b.putIntArray("ids", ids);
                            intent.putExtras(b);
                            getActivity().setResult(getActivity().RESULT_OK, intent);
                            getActivity().finish();
                        } else {
                            // Toast asking the user to choose a photo that has passed review.
                            ToastUtils.getInstance().showToast(getActivity(), "请选择已审核通过的照片");
                        }
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // Delete is offered only when uid equals the logged-in user's id, and never for
                // position 0.
                if (uid == PreferenceManager.getInstance().getUserId() && position != 0) {
                    PopMenuView.getInstance().addMenu("删除", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            PopConfirmView.getInstance().setText("确定删除吗？")
                                    .setYesClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // The confirm tap comes later, so this check stops
                                            // removePhoto from running with a position the list no
                                            // longer has.
                                            if (adapter.getItemCount() > position) {
                                                // removePhoto takes the item out of the adapter and
                                                // returns its id, which the server delete request
                                                // then uses.
                                                deletePhoto(adapter.removePhoto(position));
                                            }
                                        }
                                    }).show(getActivity());
                        }
                    }).show(getActivity());
                }
            }
        });
    }

    /**
     * Decides between opening the viewer directly and going through the paid-view flow.
     */
    private void photoView(final int position) {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
            PhotoViewerActivity(position);
        } else {
            // Asks the server about this photo with its price expanded; the response shows whether
            // it was already unlocked.
            String params = "&expand=price&id=" + adapter.getItem(position).getId();
            final String url = ApiUtils.getApiPhotoView(params);
            final JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                if (!MySingleton.showErrorCode(getContext(), response)) {
                                    Coin_log coin_log = JSON.parseObject(response.getString("coin_log"), Coin_log.class);
                                    // A missing coin_log is treated as not yet paid, so the price
                                    // has to be checked; a present one opens the viewer straight
                                    // away.
                                    if (coin_log == null) {
                                        Photo photo = JSON.parseObject(response.getString("photo"), Photo.class);
                                        // Uses the coin balance from the last profile load; with
                                        // 30 coins and a price of 50 the recharge dialog opens
                                        // instead of payment.
                                        if (user.getCoins() < photo.getPrice()) {
                                            OnekeyRechargeView.getInstance().setTitle("查看私照需要" + photo.getPrice() + "金币")
                                                    .show(getActivity(), CreateInType.HOME_PAGE.getValue());
                                        } else {
                                            // The pay confirmation is skipped once the user has
                                            // saved the "don't ask again" choice; the dialog's
                                            // checkbox state is stored when they confirm.
                                            if (!PreferenceManager.getInstance().getPhotoPromptPay()) {
                                                final PromptPayView promptPayView = new PromptPayView(getContext());
                                                promptPayView.setText("解锁私照需要" + photo.getPrice() + "金币");
                                                promptPayView.setYesClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        PreferenceManager.getInstance().setPhotoPromptPay(promptPayView.getSelect());
                                                        consume(position);
                                                    }
                                                });
                                                promptPayView.show();
                                                promptPayView.showDialog();
                                            } else {
                                                consume(position);
                                            }
                                        }
                                    } else {
                                        PhotoViewerActivity(position);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    MySingleton.showVolleyError(getActivity(), error);
                }
            });
            // Volley policy of a 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so
            // the timeout stays 5000 ms on every attempt; the other requests here use the same
            // one.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    /**
     * Sets up the empty-state text and button, which differ between the owner's grid and another
     * user's.
     */
    private void setEmptyPage() {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
            // The owner is asked to upload, with the same speed-dating check as the upload tile.
            setEmpty("没有私照", "去上传一些照片让更多人关注你吧", "去上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MyApplication.SpeedDatingState == 0) {
                        showUploadMenu();
                    } else {
                        SpeedDatingConstants.endDating(getContext(), new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                showUploadMenu();
                            }
                        });
                    }
                }
            });
        } else {
            String pronoun;
            // A gender of 2 picks 她, any other value picks 他; the result is used twice in the
            // invite text.
            if (user.getGender() != 2) {
                pronoun = "他";
            } else {
                pronoun = "她";
            }
            setEmpty("没有私照", pronoun + "还没有上传过私照，你来邀请" + pronoun + "上传吧", "邀请上传", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    invit();
                }
            });
        }
    }

    /**
     * Asks the server to send the viewed user an invitation to upload photos, with a loading popup
     * until it answers.
     */
    private void invit() {

        PopLoading.getInstance().setText("正在发送邀请").show(getContext());
        // The recipient id is read again from the activity intent rather than from the uid field;
        // both come from the same "uid" extra.
        String params = "&type=" + "invite_create_photo" + "&to_uid=" + getActivity().getIntent().getIntExtra("uid", 0);
        String url = ApiUtils.getApiUserSendMsg(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getContext());
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                // On success the server's own msg text is shown as a toast, if it
                                // sent one.
                                if (response.has("msg")) {
                                    ToastUtils.getInstance().showToast(getContext(), response.getString("msg"));
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }


    /**
     * Sends the server delete for a photo already removed from the adapter, then reloads the list
     * from page 1.
     */
    private void deletePhoto(long id) {
        PopLoading.getInstance().setText("正在删除").show(getContext());
        String params = "&id=" + id;
        String url = ApiUtils.getApiPhotoDelete(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getContext());
                            // Reloading page 1 keeps the grid in step with the server after the
                            // local remove.
                            page = 1;
                            initData();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Pays for a private photo and opens the viewer once the payment is confirmed.
     */
    private void consume(final int position) {
        PopLoading.getInstance().setText("加载中").show(getActivity());
        String params = "&id=" + adapter.getItem(position).getId();
        String url = ApiUtils.getApiPhotoPay(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            PopLoading.getInstance().hide(getContext());
                            if (!MySingleton.showErrorCode(getContext(), response)) {
                                // Success needs status "ok"; any other answer shows err_msg when
                                // the server gave one.
                                if (response.has("status") && response.getString("status").equals("ok")) {
                                    Coin_log coinLog = JSON.parseObject(response.get("coin_log").toString(), Coin_log.class);
                                    if (coinLog != null) {
                                        // Updates the locally cached balance to the server's
                                        // has_coins, so the next price check uses the charged
                                        // amount.
                                        user.setCoins(coinLog.getHas_coins());
                                        PhotoViewerActivity(position);
                                    }
                                } else {
                                    if (response.has("err_msg") && response.getString("err_msg") != null) {
                                        ToastUtils.getInstance().showToast(getContext(), response.getString("err_msg"));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Lets the user pick images, uploads them through the upload task manager, then registers them
     * with the server and refreshes the grid.
     */
    public void showUploadMenu() {
        AppHelper.pickPhotos(getActivity(), 10, true, false,
                new AndroidImagePicker.OnImagePickCompleteListener() {
                    @Override
                    public void onImagePickComplete(List<ImageItem> imgList, List<Photo> remote_photos) {
                        // If nothing was picked no popup is shown and no upload starts.
                        if (imgList == null || imgList.isEmpty()) return;
                        PopLoading.getInstance().setText("正在上传").show(getContext());
                        UploadTaskManager.getInstance().addTask(new UploadFileTask2(imgList), new IUploadCallback() {
                            @Override
                            public void onSuccess(int taskId, ArrayList<UploadFile> files) {
                                // A success callback with no files counts as a failed upload, so
                                // the popup is closed and an error is shown.
                                if (files == null || files.isEmpty()) {
                                    PopLoading.getInstance().hide(getActivity());
                                    ToastUtils.getInstance().showToast(getActivity(), "上传文件失败");
                                    return;
                                }
                                Map<String, String> params = new HashMap<String, String>();
                                String photos = "";
                                // Joins the uploaded file names with a trailing bar each, so a.jpg
                                // and b.jpg become "a.jpg|b.jpg|".
                                for (UploadFile file : files) {
                                    photos += file.getFile_name() + "|";
                                }
                                params.put("photos", photos);
                                params.put("created_in", CreateInType.PHOTO_LIST_ACTIVITY.getValue());
                                String url = ApiUtils.getApiPhotoCreate();
                                NormalPostRequest normalPostRequest = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject response) {
                                        try {
                                            PopLoading.getInstance().hide(getActivity());
                                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                                // The refresh goes through myHandler so that
                                                // initData runs on the handler's thread rather than
                                                // on whichever thread called back.
                                                myHandler.sendEmptyMessage(MESSAGE_REFRESH_LIST);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        PopLoading.getInstance().hide(getActivity());
                                        MySingleton.showVolleyError(getActivity(), error);
                                    }
                                }, params);
                                normalPostRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                                MySingleton.getInstance().getRequestQueue().add(normalPostRequest);
                            }

                            @Override
                            public void onFailure(int taskId, int stateCode, int responseCode) {
                                PopLoading.getInstance().hide(getActivity());
                                ToastUtils.getInstance().showToast(getActivity(), "未知错误，上传失败");
                            }
                        });
                    }
                });
    }

    /**
     * Loads page number page of the user profile and merges its photo list into the grid; every
     * refresh, load-more and retry path ends here.
     */
    private void initData() {
        // Returns without loading when the fragment is detached, since the request and callbacks
        // need the activity.
        if (getActivity() == null) {
            return;
        }
        // The full-page loading view appears only when the grid is empty; later loads use
        // pull-to-refresh or the footer animation.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        // Requests gender, coins and the photo list for the page; uid is added only when positive,
        // so without it the request is for the logged-in user.
        String params = "gender|coins|photo_list&page=" + page;
        if (uid > 0) {
            params = params + "&uid=" + uid;
        }
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The whole response is parsed as a User, replacing the cached profile
                            // even during load-more.
                            user = JSON.parseObject(response.toString(), User.class);
                            setEmptyPage();
                            // Page 1 replaces the list, while later pages append to it.
                            if (page == 1) {
                                adapter.clear();
                            }
                            if (user != null && user.getPhoto_list() != null) {
                                adapter.data.addAll(user.getPhoto_list());
                                if (isFirstLoad) {
                                    isFirstLoad = false;
                                }
                            }

                            showHasNetWorkView(adapter.getItemCount() > 0);

                            if (isPullUpRefresh) {
                                if (user != null && user.getPhoto_list() != null) {
                                    // Only the newly added rows are notified; with 12 items after
                                    // appending 3, the range starts at 10 and covers 3.
                                    mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - user.getPhoto_list().size() + 1, user.getPhoto_list().size());
                                }
                                // An empty or missing page steps the counter back, so after page 3
                                // comes back empty the next load-more asks for page 3 again.
                                if (user == null || user.getPhoto_list() == null || user.getPhoto_list().size() == 0) {
                                    page--;
                                }
                            } else {
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }
                            mLRecyclerView.refreshComplete();
                            mLl_recyclerview_anim.setVisibility(View.GONE);
                            isPullUpRefresh = false;
                            // The adapter's layer is turned on only when the grid belongs to
                            // another user.
                            adapter.showLayer(uid != 0 && uid != PreferenceManager.getInstance().getUserId());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (isFirstLoad) {
                    isFirstLoad = false;
                }

                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // A failed later page steps back so it is requested again; page 1 stays at 1.
                if (page != 1) {
                    page--;
                }

                // The no-network view's retry button starts again from page 1.
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        initData();
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    protected void lazyLoad() {
        page = 1;
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs only on the first resume, since needRefresh is then cleared and nothing in this
        // class sets it again.
        if (needRefresh) {
            page = 1;
            initData();
            needRefresh = false;
        }
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    /**
     * Handler() binds to the Looper of the thread that creates the fragment, so messages sent from
     * upload callbacks are handled there.
     */
    public MyHandler myHandler = new MyHandler();

    /**
     * Handles the refresh message sent after photos are created on the server.
     */
    public class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_REFRESH_LIST:
                    // Reloads from page 1 so the new photos appear in the grid.
                    page = 1;
                    initData();
                    break;
            }
        }
    }
}
