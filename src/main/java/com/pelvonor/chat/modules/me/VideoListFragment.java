/*
 * Shows a three-column grid of one user's videos, loaded page by page from the user-info endpoint,
 * with pull-to-refresh and load-more. All loading goes through initData. lazyLoad, onResume,
 * onRefresh, onLoadMore, the retry button and a finished delete each set page and then call it,
 * and its response replaces the user field and the adapter contents. The owner (uid 0 or the
 * logged-in id) gets an upload tile at position 0 and delete on long press. Other viewers go
 * through a price check and a pay request before playback. When type is set, a tap on an approved
 * video returns its id to the calling activity.
 */
package com.pelvonor.chat.modules.me;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.Video;
import com.pelvonor.chat.modules.me.adapter.VideoListAdapter;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private View mInflate;
    private LinearLayout mLl_recyclerview_anim;
    private SimpleItemAnimator mItemAnimator;
    /**
     * Set to false by the first successful load that carries a list, or by the first failed load.
     */
    private boolean isFirstLoad = true;
    /**
     * Starts at 0 and is only written by the request callbacks. Success sets 2. A failure sets 1
     * if the state was already 1 or 2, and 3 otherwise, so 3 marks failures before any successful
     * load.
     */
    private int loadStatus = 0;

    /**
     * Starts true, so only the first onResume reloads page 1; later resumes keep the list as it
     * is.
     */
    private boolean needRefresh=true;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Set by onLoadMore and cleared by either callback of initData. While it is true, a success
     * notifies only the appended range, and an empty page undoes the page increment.
     */
    private boolean isPullUpRefresh;
    /**
     * The 1-based page that initData requests next. Page 1 clears the adapter before the response
     * is appended.
     */
    private int page = 1;
    /**
     * Replaced by each initData response. It supplies the gender for the empty-page wording and
     * the coin balance for the price check. Until the first load it is a fresh User.
     */
    private User user = new User();

    private VideoListAdapter adapter;

    /**
     * Read from the hosting activity's intent extra "uid", defaulting to 0. Both 0 and the
     * logged-in user's id are treated as the owner's own list, and 0 also leaves the uid parameter
     * off the list request.
     */
    private int uid;
    /**
     * Null means taps play videos. Any non-null value switches taps to returning the selected
     * video's id as an activity result.
     */
    private String type;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = super.createView(R.layout.homepage_photo_fragment, inflater, container, savedInstanceState);

        // uid is read after createView, so anything that createView triggers still sees uid as 0.
        uid = getActivity().getIntent().getIntExtra("uid", 0);

        initAdapter();
        // Starts the first page-1 request straight away. The first onResume sends another one,
        // because needRefresh starts true.
        lazyLoad();

        return rootView;
    }

    /**
     * Returns this so the call can be chained onto construction; it must run before any tap for
     * picker mode to take effect.
     */
    public VideoListFragment setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    protected void initView() {
        super.initView();
        mRl_loading = (RelativeLayout) rootView.findViewById(R.id.vs_one_to_one_loading);

        mLRecyclerView = (LRecyclerView) this.rootView.findViewById(R.id.photo_list);
        mLRecyclerView.setCanScroll(true);
        // Three columns; canScrollVertically is forced true so the grid scrolls regardless of the
        // base manager's own check.
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3) {
            @Override
            public boolean canScrollVertically() {
                return true;
            }
        });

        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {
            }

            // The Fresco image pipeline is paused while the list is dragged or settling and
            // resumed once it is idle. Image requests made during motion wait until the list
            // stops.
            @Override
            public void onScrollStateChanged(int state) {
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
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mLRecyclerView.getLayoutParams();
        // 4dp margins on the left, top and right, and none at the bottom, overriding the layout's
        // values for the list.
        mParams.setMargins(OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), OtherUtils.dpToPx(4), 0);
        mLRecyclerView.setLayoutParams(mParams);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turns off the cross-fade for changed items, so the range and full-data notifications
        // from initData redraw without flashing.
        mItemAnimator.setSupportsChangeAnimations(false);

        // Footer row holding the load-more spinner. initData shows it for pages after the first
        // and hides it in both callbacks.
        mInflate = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // Sets the empty-state text and button from the current uid and user. initData calls this
        // again once the real user data has arrived.
        setEmptyPage();
    }

    /**
     * Needs mLRecyclerView and mInflate to exist already, since it attaches the footer and sets
     * the adapter on them. initView is what assigns both.
     */
    private void initAdapter() {
        adapter = new VideoListAdapter(getContext(), uid);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only the owner's position 0 starts an upload. If speed dating is active (state
                // not 0), the upload starts only after endDating reports success through its
                // callback.
                if (position == 0 && (uid == 0 || uid == PreferenceManager.getInstance().getUserId())) {
                    if (MyApplication.SpeedDatingState == 0) {
                        uploadVideo();
                    } else {
                        //提示是否退出速配
                        SpeedDatingConstants.endDating(getContext(), new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                uploadVideo();
                            }
                        });
                    }
                } else if (type == null) {
                    videoView(view, position);
                } else {
                    // Picker mode accepts only videos whose public_at is positive. The chosen id
                    // goes back as a one-element int array under "ids", and the activity finishes.
                    if (adapter.getItem(position).getPublic_at() > 0) {

                        int[] ids = new int[1];
                        ids[0] = adapter.getItem(position).getId();
                        Intent intent = new Intent(getActivity(), ImagesGridActivity.class);
                        Bundle b = new Bundle();
                        b.putIntArray("ids", ids);
                        intent.putExtras(b);
                        getActivity().setResult(FragmentActivity.RESULT_OK, intent);
                        getActivity().finish();

                    } else {
                        ToastUtils.getInstance().showToast(getActivity(), "请选择已审核通过的视频");
                    }
                }
            }

            @Override
            public void onItemLongClick(View view, int i) {
                // Position 0 is excluded, so the owner's upload tile cannot be deleted; other
                // viewers get no menu at all.
                if (i > 0 && (uid == PreferenceManager.getInstance().getUserId() || uid == 0)) {
                    PopMenuView.getInstance()
                            .addMenu("删除", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    PopConfirmView.getInstance()
                                            .setText("确定删除吗？")
                                            .setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Position i is looked up in the adapter, which
                                                    // holds every loaded page; position 0 is the
                                                    // upload tile of the owner's list.
                                                    deleteVideo(adapter.getItem(i).getId());
                                                }
                                            })
                                            .show(getContext());
                                }
                            })
                            .show(getContext());
                }

            }
        });
    }

    /**
     * Owners play at once. Other viewers first fetch the video with its price. A non-null coin_log
     * in the response plays the video directly, while a null one leads to the balance and
     * confirmation checks. Any exception while parsing is only printed, and the tap then has no
     * visible result.
     */
    private void videoView(View view, final int position) {
        if (uid == 0 || uid == PreferenceManager.getInstance().getUserId()) {
            startVideoPlayerActivity(view, position);
        } else {
            String params = "&expand=price&id=" + adapter.getItem(position).getId();
            String url = ApiUtils.getApiVideoView(params);

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {

                                if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                                    Coin_log coin_log = JSON.parseObject(jsonObject.getString("coin_log"), Coin_log.class);

                                    if (coin_log == null) {
                                        Video video = JSON.parseObject(jsonObject.getString("video"), Video.class);
                                        // Compares against the coin count parsed into user by the
                                        // last initData. If the balance is below the price, the
                                        // recharge view is shown and no pay request is made.
                                        if (user.getCoins() < video.getPrice()) {
                                            OnekeyRechargeView.getInstance()
                                                    .setTitle("查看视频需要"+video.getPrice()+"金币")
                                                    .show(getContext(), CreateInType.HOME_PAGE.getValue());
                                        } else if (!PreferenceManager.getInstance().getVideoPromptPay()) {
                                            final PromptPayView promptPayView = new PromptPayView(getContext());
                                            promptPayView.setText("解锁视频需要" + video.getPrice() + "金币");
                                            promptPayView.setYesClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Stores the dialog's checkbox state. Once it is
                                                    // saved as true, later unpaid taps skip this dialog
                                                    // and go straight to consume.
                                                    PreferenceManager.getInstance().setVideoPromptPay(promptPayView.getSelect());
                                                    consume(view, position, adapter.getItem(position));
                                                }
                                            });
                                            promptPayView.show();
                                            promptPayView.showDialog();
                                        } else {
                                            consume(view, position, adapter.getItem(position));
                                        }

                                    } else {
                                        startVideoPlayerActivity(view, position);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    MySingleton.showVolleyError(getActivity(), volleyError);
                }
            });
            // Volley policy: 5000 ms initial timeout, up to 3 retries, backoff multiplier 1. Each
            // retry's timeout grows by itself times 1, so attempts wait 5000, 10000, 20000 and
            // 40000 ms. The other requests here use the same values.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

    private void setEmptyPage() {
        // Owners get an upload button that passes through the same speed-dating check as the
        // upload tile. Everyone else gets an invite button that calls invit.
        if (uid == PreferenceManager.getInstance().getUserId() || uid == 0) {
            setEmpty("没有视频", "去上传一些视频让更多人关注你吧", "去上传", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (MyApplication.SpeedDatingState == 0) {
                        uploadVideo();
                    } else {
                        //提示是否退出速配
                        SpeedDatingConstants.endDating(getContext(), new SpeedDatingCallBack() {
                            @Override
                            public void endDatingSuccess() {
                                uploadVideo();
                            }
                        });
                    }
                }
            });
        } else {
            // Gender 2 selects the feminine pronoun, and any other value selects the masculine
            // one, including a User that has not loaded yet.
            String pronoun = user.getGender() != 2 ? "他" : "她";
            setEmpty("没有视频", pronoun + "还没有上传过视频，你来邀请" + pronoun + "上传吧", "邀请上传", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    invit();
                }
            });
        }
    }

    /**
     * Creates an empty temp .mp4 under the app's video cache directory and hands its path to the
     * capture screen, which records into it. If the file cannot be created, the IOException is
     * only printed and no capture screen opens.
     */
    public void uploadVideo() {
        try {
            File recordFile = File.createTempFile("recording", ".mp4", new File(AppHelper.getLBVideoCachePathDir()));
            CaptureVideoActivity.start(getActivity(), recordFile.getAbsolutePath(), 110, "");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an invite_create_video message to the viewed uid. The loading popup is hidden on both
     * success and failure. A toast shows the server's msg only when the response carries no error
     * code and has a msg field.
     */
    private void invit() {
        PopLoading.getInstance().setText("正在发送邀请").show(getContext());

        String params = "&type=invite_create_video&to_uid=" + uid;
        String url = ApiUtils.getApiUserSendMsg(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(getContext());

                            if (!MySingleton.showErrorCode(getContext(), jsonObject) &&
                                    jsonObject.has("msg")) {
                                ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Any response reloads the list from page 1 and does not look at the error code, so a refused
     * delete still refreshes. A network failure only hides the loading popup and leaves the list
     * as it was.
     */
    private void deleteVideo(long id) {
        PopLoading.getInstance().setText("正在删除").show(getContext());

        String params = "&id=" + id;
        String url = ApiUtils.getApiVideoDelete(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(getContext());
                            page=1;
                            initData();

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Pays for one video. Only a status of "ok" with a non-null coin_log updates the local balance
     * to has_coins and starts playback. Otherwise the server's err_msg is shown when present. A
     * missing coin_log key throws and is only printed.
     */
    private void consume(final View view, final int position, Video video) {
        PopLoading.getInstance().setText("加载中").show(getContext());

        String params = "&id=" + video.getId();
        String url = ApiUtils.getApiVideoPay(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(getContext());

                            if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                                if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                    Coin_log coin_log = JSON.parseObject(jsonObject.get("coin_log").toString(), Coin_log.class);

                                    if (coin_log != null) {
                                        user.setCoins(coin_log.getHas_coins());
                                        startVideoPlayerActivity(view, position);
                                    }
                                } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                    ToastUtils.getInstance().showToast(getContext(), jsonObject.getString("err_msg"));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(getContext());
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * The cover defaults to cover_filename and is replaced by cover when that is non-null and
     * non-empty. The img view inside the tapped cell is passed so the player can start from that
     * image.
     */
    private void startVideoPlayerActivity(View view, int position) {
        String filename = adapter.getItem(position).getFilename();
        String cover = adapter.getItem(position).getCover_filename();

        if (adapter.getItem(position).getCover() != null && !adapter.getItem(position).getCover().isEmpty()) {
            cover = adapter.getItem(position).getCover();
        }

        ImageView coverView = (ImageView) view.findViewById(R.id.img);

        playVideo(getActivity(), coverView, cover, filename);
    }

    public void initData() {
        // Callbacks can arrive after the fragment has detached; without an activity there is
        // nothing to show, so the call is dropped.
        if (getActivity() == null) {
            return;
        }

        // The full loading view appears only when nothing is listed yet; later loads rely on the
        // refresh header or the footer spinner instead.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // The field list comes first, followed by page and, for a non-zero uid, the uid. For
        // example, uid 25 on page 2 gives "gender|coins|video_list&page=2&uid=25".
        String params = "gender|coins|video_list&page=" + page;

        if (uid > 0) {
            params += "&" + "uid=" + uid;
        }

        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {

                        try {
                            // The whole response is parsed as a User, replacing the previous one.
                            // If parsing throws, the catch below skips refreshComplete, the footer
                            // hide and the flag resets.
                            user = JSON.parseObject(jsonObject.toString(), User.class);

                            setEmptyPage();

                            if (page == 1) {
                                adapter.clear();
                            }

                            if (user != null && user.getVideo_list() != null) {
                                // Appends straight to the adapter's data list. The adapter is then
                                // told of the change through the wrapping LRecyclerViewAdapter
                                // below, not through its own notify.
                                adapter.data.addAll(user.getVideo_list());
                                if (isFirstLoad) {
                                    isFirstLoad = false;
                                }
                            }

                            showHasNetWorkView(adapter.getItemCount() > 0);

                            if (isPullUpRefresh) {
                                // Worked example: after appending a page of 10 to reach 20 items,
                                // this notifies from position 11 for 10 items. The +1 shifts the
                                // range by one position in the wrapping adapter. A missing list
                                // skips the notify, and an empty or missing list reaches page--.
                                if (user != null && user.getVideo_list() != null) {
                                    mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - user.getVideo_list().size() + 1, user.getVideo_list().size());
                                }
                                if (user == null || user.getVideo_list() == null || user.getVideo_list().size() == 0) {
                                    // Undoes onLoadMore's increment when a page comes back empty,
                                    // so the next load-more asks for the same page again.
                                    page--;
                                }
                            } else {
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }
                            mLRecyclerView.refreshComplete();

                            mLl_recyclerview_anim.setVisibility(View.GONE);
                            isPullUpRefresh = false;
                            loadStatus = 2;
                            // The layer is shown only when viewing another user's list, matching
                            // the ownership test used for taps.
                            adapter.showLayer(uid != 0 && uid != PreferenceManager.getInstance().getUserId());

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                // Example: after one successful load (status 2), a failure sets 1 and a second
                // failure keeps 1; a failure on the very first load sets 3.
                if (loadStatus != 2 && loadStatus != 1) {
                    loadStatus = 3;
                } else {
                    loadStatus = 1;
                }
                if (isFirstLoad) {
                    isFirstLoad = false;
                }

                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);

                // Rolls back a failed load-more, so page 3 failing leaves page at 2 and the next
                // load-more retries page 3. A failure on page 1 leaves page unchanged.
                if (page != 1) {
                    page--;
                }

                // The retry button restarts from page 1, not from the page that failed.
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        page = 1;
                        initData();
                    }
                });
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1));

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
        if (needRefresh) {
            page = 1;
            initData();
            needRefresh = false;
        }
    }

    @Override
    public void onLoadMore() {
        // Increments page before the request. initData's callbacks take the increment back if the
        // request fails or the page is empty.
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
     * Delegates playback to VideoPlayer with the cover view, the chosen cover and the video
     * filename.
     */
    private void playVideo(Context context, ImageView coverView, String cover_filename, String filename) {
        VideoPlayer.playVideo(context, coverView, cover_filename, filename);
    }

}
