/*
 * Shows a list of feed posts as RecyclerView rows inside a fragment, with each row holding the
 * author header, the text, a video cover or a photo grid, the avatars of users who liked the post,
 * and up to six comments. The list lives in mDatas: addAll appends only posts it does not already
 * hold, and clear empties it. onBindViewHolder fills a row from getItem(position) and sets click
 * handlers that open profiles or the detail screen, or send Volley requests. The like, comment and
 * delete responses change mDatas or one of its posts, then notify the adapter so rows are rebound.
 * The more-menu handler in ViewHolder finds its post through pos, which is set on each bind, and
 * comment rows lead through showInputDialog to sendComment.
 */
package com.pelvonor.chat.modules.social.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.util.string.StringUtil;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.customview.PopMenuView;
import com.pelvonor.chat.customview.PopReportView;
import com.pelvonor.chat.customview.dialog.CustomInputTextDialog;
import com.pelvonor.chat.customview.flowlayout.FlowLayout;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Comment;
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.model.Likes_info;
import com.pelvonor.chat.modules.dynamic.DynamicDetailActivity;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListPhotoAdapter;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.pelvonor.common.image.ImageLoader;
import com.pelvonor.common.image.ImageLoaderUtil;
import com.pelvonor.common.image.LoadImgListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Feed adapter whose posts are kept in mDatas and whose views come from item_index_dynamic. Volley
 * delivers responses on the main thread, so the callbacks below can change mDatas and call notify
 * methods directly.
 */
public class IndexDynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Only store of rows. addAll and clear change its contents, the delete callback removes from
     * it, and the like and comment callbacks change posts held in it.
     */
    private List<Dynamic> mDatas = new ArrayList<>();
    /**
     * Gives the Context used for inflating, resources, intents, popups and dialogs. Liker avatars
     * start their activity through the fragment itself, and other handlers start theirs through
     * its context.
     */
    private Fragment fragment;
    private int itemMargin = OtherUtils.dpToPx(8);

    public IndexDynamicAdapter(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Example: with 10 rows held and a page of 5 posts of which 2 are already present (by
     * Dynamic.equals), 3 are appended and rows 10 to 12 are reported inserted. Duplicates inside
     * the incoming list are also dropped, because contains checks the list as it grows.
     */
    public void addAll(List<Dynamic> list) {
        int old = mDatas.size();
        for (Dynamic dynamic : list) {
            if (!mDatas.contains(dynamic)) mDatas.add(dynamic);
        }
        // When nothing new was added, no notification is sent, which avoids an empty range insert.
        if (old != mDatas.size()) notifyItemRangeInserted(old, Math.abs(mDatas.size() - old));
    }

    /**
     * Tells the view that the whole data set changed, because every row is gone at once.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent so that its layout params are resolved, but it is
        // not attached, because RecyclerView attaches the row itself.
        return new ViewHolder(LayoutInflater.from(fragment.getContext()).inflate(R.layout.item_index_dynamic, parent, false));
    }

    /**
     * Holders are recycled, so every view's state is set again on both branches (visible and gone,
     * and each background). Listeners made here capture this bind's position, while the more menu
     * reads the pos field at click time.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).setPos(position);

        ((ViewHolder) holder).civ_head.setImageURI(OtherUtils.getFileUrl(getItem(position).getCreated_by_user().getAvatar()));

        // The badge appears only when vip data and a level exist and the level string is not "0".
        // Otherwise the badge is hidden, so a recycled row does not keep another user's badge.
        if (getItem(position).getCreated_by_user().getVip_data() != null && getItem(position).getCreated_by_user().getVip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(getItem(position).getCreated_by_user().getVip_data().getLevel())) {
                ((ViewHolder) holder).iv_vip_level.setImageResource(ImageRes.getVipLevel(getItem(position).getCreated_by_user().getVip_data().getLevel()));
                ((ViewHolder) holder).iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            ((ViewHolder) holder).iv_vip_level.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).tv_name.setText(getItem(position).getCreated_by_user().getNickname());

        ((ViewHolder) holder).civ_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the avatar and the name open HomepageActivity with the post's getUid as
                // "uid".
                Intent intent = new Intent(IndexDynamicAdapter.this.fragment.getContext(), HomepageActivity.class);
                intent.putExtra("uid", getItem(position).getUid());
                IndexDynamicAdapter.this.fragment.getContext().startActivity(intent);
            }
        });

        ((ViewHolder) holder).tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexDynamicAdapter.this.fragment.getContext(), HomepageActivity.class);
                intent.putExtra("uid", getItem(position).getUid());
                IndexDynamicAdapter.this.fragment.getContext().startActivity(intent);
            }
        });

        // Gender 2 gets the girl background and icon. Any other value, including 0, gets the boy
        // style.
        if (getItem(position).getCreated_by_user().getGender() == 2) {
            ((ViewHolder) holder).gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            ((ViewHolder) holder).iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            ((ViewHolder) holder).gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            ((ViewHolder) holder).iv_gender.setImageResource(R.drawable.dynamic_man);
        }

        ((ViewHolder) holder).tv_age.setText(String.valueOf(getItem(position).getCreated_by_user().getAge()));
        ((ViewHolder) holder).tv_content.setText(getItem(position).getContent());
        ((ViewHolder) holder).align_text_view_layout.setVisibility(StringUtil.isEmpty(getItem(position).getContent()) ? View.GONE : View.VISIBLE);
        ((ViewHolder) holder).tv_time.setText(getItem(position).getCreated_at_text());
        ((ViewHolder) holder).photo_list.setVisibility(getItem(position).getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);

        ((ViewHolder) holder).rl_video.setVisibility(getItem(position).getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        // Only the first video is used, and its length is divided by 1000 before formatting: 65000
        // becomes 65 for getTimeStr2. A length of 0 or less shows "00:00". A post with a video
        // also hides the photo grid, even when it has photos.
        if (getItem(position).getVideo_list().size() > 0) {
            final Dynamic.Video video = getItem(position).getVideo_list().get(0);
            final String url = video.getUrl();
            final String cover = video.getCover();
            int length = Integer.valueOf(video.getLength());
            ((ViewHolder) holder).tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");

            // The cover view's tag holds the last cover requested for it. A rebind of the same
            // post, for example after notifyItemChanged from a like, then skips the reload, while
            // a new cover starts a load.
            if (!cover.equals(((ViewHolder) holder).iv_video_cover.getTag())) {
                // The cover path gets the "?x-oss-process=style/video_icon" query appended before
                // getFileUrl builds the full URL. The listener callbacks take no action.
                ImageLoader imageLoader = new ImageLoader.Builder().url(OtherUtils.getFileUrl(cover + "?x-oss-process=style/video_icon")).loadImgListener(new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imgUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imgUri, View view) {

                    }

                    @Override
                    public void onLoadingComplete(String imgUri, View view, Bitmap item) {

                    }

                    @Override
                    public void onLoadingCancelled(String imgUri, View view) {

                    }
                }).imgView(((ViewHolder) holder).iv_video_cover).build();
                // The tag is set as soon as the load is requested, not when it completes, so any
                // later bind with the same cover skips loading whatever the result was.
                ImageLoaderUtil.getInstance().loadImage(fragment.getContext(), imageLoader);
                ((ViewHolder) holder).iv_video_cover.setTag(cover);
            }

            ((ViewHolder) holder).rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the cover view with the cover and URL captured at bind time, so the
                    // player does not read the list again.
                    VideoPlayer.playVideo(IndexDynamicAdapter.this.fragment.getContext(), ((ViewHolder) holder).iv_video_cover, cover, url);
                }
            });
            ((ViewHolder) holder).photo_list.setVisibility(View.GONE);
        }

        // Exactly four photos get a narrower grid that is two thirds of the screen width: 1080 / 3
        // * 2 = 720 in integer math. With 2 columns this gives a 2x2 block.
        if (getItem(position).getPhoto_list().size() == 4) {
            LinearLayout.LayoutParams layoutManager = (LinearLayout.LayoutParams) ((ViewHolder) holder).photo_list.getLayoutParams();
            layoutManager.width = OtherUtils.getScreenWidth(fragment.getContext()) / 3 * 2;
            layoutManager.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ((ViewHolder) holder).photo_list.setLayoutParams(layoutManager);
        } else {
            // Width is set back to match_parent because a recycled holder may still carry the
            // narrowed width from a four-photo post.
            LinearLayout.LayoutParams layoutManager = (LinearLayout.LayoutParams) ((ViewHolder) holder).photo_list.getLayoutParams();
            layoutManager.width = LinearLayout.LayoutParams.MATCH_PARENT;
            layoutManager.height = LinearLayout.LayoutParams.WRAP_CONTENT;
            ((ViewHolder) holder).photo_list.setLayoutParams(layoutManager);
        }

        // Column count by photo count: 1 gives 1, 4 gives 2, and every other count (0, 2, 3, 5 and
        // up) gives 3.
        if (getItem(position).getPhoto_list().size() == 1) {
            ((ViewHolder) holder).photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 1));
        } else if (getItem(position).getPhoto_list().size() == 4) {
            ((ViewHolder) holder).photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 2));
        } else {
            ((ViewHolder) holder).photo_list.setLayoutManager(new GridLayoutManager(fragment.getContext(), 3));
        }

        // With photos, the text block loses its padding and sits on the plain main background.
        // Without photos it becomes a card with 20dp by 25dp padding and a rounded background.
        // Each bind makes a new DynamicListPhotoAdapter for the grid.
        if (getItem(position).getPhoto_list().size() > 0) {
            ((ViewHolder) holder).align_text_view_layout.setPadding(0, 0, 0, 0);
            ((ViewHolder) holder).align_text_view_layout.setBackgroundColor(fragment.getContext().getResources().getColor(R.color.main_bg_color));

            ((ViewHolder) holder).photo_list.setAdapter(new DynamicListPhotoAdapter(fragment.getContext(), ((ViewHolder) holder).photo_list));
            ((DynamicListPhotoAdapter) ((ViewHolder) holder).photo_list.getAdapter()).setData(getItem(position).getPhoto_list());
        } else {
            ((ViewHolder) holder).align_text_view_layout.setPadding(OtherUtils.dpToPx(20), OtherUtils.dpToPx(25), OtherUtils.dpToPx(20), OtherUtils.dpToPx(25));
            ((ViewHolder) holder).align_text_view_layout.setBackgroundResource(R.drawable.shape_radius_4_solid_dark_wbg);
        }

        ((ViewHolder) holder).morecontent.setVisibility((getItem(position).getLike_count() <= 0 && getItem(position).getComment_count() <= 0) ? View.GONE : View.VISIBLE);
        ((ViewHolder) holder).fav_content.setVisibility(getItem(position).getLike_count() > 0 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).iv_fav.setImageResource(getItem(position).getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);
        ((ViewHolder) holder).comment_layout_line.setVisibility((getItem(position).getComment_count() > 0 && getItem(position).getLike_count() > 0) ? View.VISIBLE : View.GONE);

        ((ViewHolder) holder).comment_content_1.setVisibility(getItem(position).getComment_count() > 0 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_2.setVisibility(getItem(position).getComment_count() > 1 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_3.setVisibility(getItem(position).getComment_count() > 2 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_4.setVisibility(getItem(position).getComment_count() > 3 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_5.setVisibility(getItem(position).getComment_count() > 4 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_6.setVisibility(getItem(position).getComment_count() > 5 ? View.VISIBLE : View.GONE);

        // Liker avatars are rebuilt from scratch on each bind: old views are removed, then one
        // view is added for each liker. When likes is empty the children are left as they were,
        // and fav_content visibility depends only on like_count.
        if (getItem(position).getLikes().size() > 0) {
            ((ViewHolder) holder).fav_list.removeAllViews();
            for (final Likes_info fav : getItem(position).getLikes()) {
                // One avatar view per liker. It is added to the flow layout before its layout
                // params are set.
                SimpleDraweeView favView = new SimpleDraweeView(fragment.getContext());
                ((ViewHolder) holder).fav_list.addView(favView);
                // Each avatar is 32dp square with a 5dp margin on every side, all converted to
                // pixels.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OtherUtils.dpToPx(32), OtherUtils.dpToPx(32));
                lp.setMargins(OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), OtherUtils.dpToPx(5));
                favView.setLayoutParams(lp);

                // Fresco's rounding makes each avatar a circle.
                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                favView.getHierarchy().setRoundingParams(roundingParams);
                // A solid color placeholder is shown until the avatar loads.
                favView.getHierarchy().setPlaceholderImage(R.color.whiteE);
                favView.setImageURI(OtherUtils.getFileUrl(fav.getAvatar()));

                favView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the liker's own profile, using the uid of that Likes_info.
                        Intent intent = new Intent(fragment.getContext(), HomepageActivity.class);
                        intent.putExtra("uid", fav.getUid());
                        fragment.startActivity(intent);
                    }
                });
            }
        }

        // The comment slots were already made visible by comment_count. This loop writes text into
        // them from comment_list in list order. Example: with 8 comments, slots 1 to 6 are filled,
        // the loop stops at the seventh, and the "more comments" notice is shown.
        if (getItem(position).getComment_count() > 0) {
            int i = 0;
            for (Comment comment : getItem(position).getComment_list()) {
                i++;
                // The counter is raised before this check, so the seventh comment ends the loop
                // before any switch case runs.
                if (i > 6) break;
                switch (i) {
                    case 1:
                        // The post id is passed as a string so that a reply typed from this
                        // comment is sent with the post as created_in_id.
                        setCommentContent(position, ((ViewHolder) holder).comment_content_1, String.valueOf(getItem(position).getId()), comment);
                        break;
                    case 2:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_2, String.valueOf(getItem(position).getId()), comment);
                        break;
                    case 3:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_3, String.valueOf(getItem(position).getId()), comment);
                        break;
                    case 4:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_4, String.valueOf(getItem(position).getId()), comment);
                        break;
                    case 5:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_5, String.valueOf(getItem(position).getId()), comment);
                        break;
                    case 6:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_6, String.valueOf(getItem(position).getId()), comment);
                        break;
                }
            }
        }

        ((ViewHolder) holder).comment_notice.setVisibility(getItem(position).getComment_count() > 6 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_notice.setText("全部" + getItem(position).getComment_count() + "条评论 >");
        ((ViewHolder) holder).comment_notice.setTag(position);
        ((ViewHolder) holder).comment_notice.setOnClickListener(new View.OnClickListener() {
            // The notice is visible only when there are more than six comments. A tap opens
            // DynamicDetailActivity with the post id, type "comment" and pos, started for result
            // with request code 1000 from the activity that scanForActivity finds, so the result
            // goes to that activity.
            @Override
            public void onClick(View v) {
                // getItem here uses the position captured at bind time. The local position
                // declared two lines below shadows it and is read from the view's tag instead.
                Intent intent = new Intent(IndexDynamicAdapter.this.fragment.getContext(), DynamicDetailActivity.class);
                intent.putExtra("id", getItem(position).getId());
                intent.putExtra("type", "comment");
                int position = (int) v.getTag();
                intent.putExtra("pos", position);
                OtherUtils.scanForActivity(IndexDynamicAdapter.this.fragment.getContext()).startActivityForResult(intent, 1000);
            }
        });


        ((ViewHolder) holder).iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles a like. The loading popup is shown first and is hidden in both the
                // success and the error callback.
                PopLoading.getInstance().setText("请稍候").show(IndexDynamicAdapter.this.fragment.getContext());
                String params = "&id=" + getItem(position).getId();
                String url = ApiUtils.getApiDynamicLike(params);
                // With a null request body, Volley's JsonObjectRequest sends a GET, so the post id
                // travels only in the URL query.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            PopLoading.getInstance().hide(IndexDynamicAdapter.this.fragment.getContext());
                            // The response is parsed only when showErrorCode returns false. In the
                            // other case no fields are copied.
                            if (!MySingleton.showErrorCode(IndexDynamicAdapter.this.fragment.getContext(), jsonObject)) {
                                // The server reply is read as a Dynamic, and its like_at, likes
                                // and like_count are copied into the existing post rather than
                                // replacing it. That keeps the comments and other fields already
                                // held.
                                Dynamic res = JSON.parseObject(jsonObject.toString(), Dynamic.class);
                                getItem(position).setLike_at(res.getLike_at());
                                getItem(position).setLikes(res.getLikes());
                                getItem(position).setLike_count(res.getLike_count());
                                // Rebinding the row updates the heart icon (like_at > 0 gives the
                                // highlighted icon), the liker avatars and the counts. The cover
                                // tag check keeps a video cover from being reloaded.
                                notifyItemChanged(position);
                            }

                        } catch (Exception e) {
                            // A parse failure is only printed. The popup was already hidden as the
                            // first step, so it does not stay on screen.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        PopLoading.getInstance().hide(IndexDynamicAdapter.this.fragment.getContext());
                        // On a network error the post is left as it was, and a retry prompt is
                        // shown.
                        ToastUtils.getInstance().showToast(IndexDynamicAdapter.this.fragment.getContext(), "操作失败，请重试");
                    }
                });

                // The like request uses a 5000 ms timeout, up to 3 retries and a backoff
                // multiplier of 1.0. sendComment, by contrast, uses 0 retries.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);

            }
        });

        ((ViewHolder) holder).iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A top-level comment has no reply target, so sendComment leaves out to_uid.
                showInputDialog(position, String.valueOf(getItem(position).getId()), "发表评论", null);
            }
        });

        ((ViewHolder) holder).item_layout.setTag(position);
        ((ViewHolder) holder).item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the row opens the same detail screen as the comment notice, with pos
                // read from the row's tag.
                Intent intent = new Intent(IndexDynamicAdapter.this.fragment.getContext(), DynamicDetailActivity.class);
                intent.putExtra("id", getItem(position).getId());
                intent.putExtra("type", "comment");
                int position = (int) v.getTag();
                intent.putExtra("pos", position);
                OtherUtils.scanForActivity(IndexDynamicAdapter.this.fragment.getContext()).startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives no rows.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * An index outside mDatas makes List.get throw, so callers must pass a current row index.
     */
    public Dynamic getItem(int position) {
        return mDatas == null ? null : mDatas.get(position);
    }

    /**
     * Looks up each child view once per inflated row. The more-menu listener is attached here only
     * once, so it reads pos at click time instead of capturing a position.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Set by setPos at the start of every onBindViewHolder. Holds the adapter index of the
         * post shown now.
         */
        private int pos;
        private SimpleDraweeView civ_head;
        private ImageView iv_vip_level;
        private TextView tv_name;
        private TextView tv_content;
        private LinearLayout align_text_view_layout;
        private LinearLayout gender_box;
        private ImageView iv_gender;
        private TextView tv_age;
        private TextView tv_time;
        private LinearLayout morecontent;
        private LinearLayout fav_content;
        private ImageView iv_fav;
        private View iv_msg;
        private TextView comment_notice;
        private RelativeLayout item_layout;
        private View comment_layout_line;
        private TextView comment_content_1;
        private TextView comment_content_2;
        private TextView comment_content_3;
        private TextView comment_content_4;
        private TextView comment_content_5;
        private TextView comment_content_6;
        private ImageView iv_more;
        private RelativeLayout rl_video;
        private ImageView iv_video_cover;
        private TextView tv_video_length;
        private RecyclerView photo_list;
        private FlowLayout fav_list;

        public void setPos(int pos) {
            this.pos = pos;
        }

        public ViewHolder(View itemView) {
            super(itemView);

            civ_head = (SimpleDraweeView) itemView.findViewById(R.id.civ_head);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            align_text_view_layout = (LinearLayout) itemView.findViewById(R.id.align_text_view_layout);
            gender_box = (LinearLayout) itemView.findViewById(R.id.gender_box);
            iv_gender = (ImageView) itemView.findViewById(R.id.iv_gender);
            tv_age = (TextView) itemView.findViewById(R.id.tv_age);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            morecontent = (LinearLayout) itemView.findViewById(R.id.morecontent);
            fav_content = (LinearLayout) itemView.findViewById(R.id.fav_content);
            iv_fav = (ImageView) itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            comment_notice = (TextView) itemView.findViewById(R.id.comment_notice);
            item_layout = (RelativeLayout) itemView.findViewById(R.id.item_layout);
            comment_layout_line = itemView.findViewById(R.id.comment_layout_line);
            comment_content_1 = (TextView) itemView.findViewById(R.id.comment_content_1);
            comment_content_2 = (TextView) itemView.findViewById(R.id.comment_content_2);
            comment_content_3 = (TextView) itemView.findViewById(R.id.comment_content_3);
            comment_content_4 = (TextView) itemView.findViewById(R.id.comment_content_4);
            comment_content_5 = (TextView) itemView.findViewById(R.id.comment_content_5);
            comment_content_6 = (TextView) itemView.findViewById(R.id.comment_content_6);
            // LinkMovementMethod is needed so that the ClickableSpans built in setCommentContent
            // receive taps. Without it the nickname links do nothing.
            comment_content_1.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_2.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_3.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_4.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_5.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_6.setMovementMethod(LinkMovementMethod.getInstance());

            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);

            rl_video = (RelativeLayout) itemView.findViewById(R.id.rl_video);
            iv_video_cover = (ImageView) itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = (TextView) itemView.findViewById(R.id.tv_video_length);

            photo_list = (RecyclerView) itemView.findViewById(R.id.photo_list);

            fav_list = (FlowLayout) itemView.findViewById(R.id.fav_list);

            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap adds exactly one item before showing the menu: delete for the
                    // current user's own post, report for anyone else's.
                    PopMenuView menu = PopMenuView.getInstance();
                    // Own posts can be deleted, others' can only be reported
                    if (PreferenceManager.getInstance().getUserId() == getItem(pos).getCreated_by_user().getUid()) {
                        menu.addMenu("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Delete flow: the popup is shown, then a request is sent with the
                                // post id. The Dynamic object itself is kept, not its index.
                                PopLoading.getInstance().setText("正在删除").show(fragment.getContext());
                                final Dynamic dynamic = getItem(pos);
                                String params = "&id=" + dynamic.getId();

                                String url = ApiUtils.getApiDynamicDelete(params);
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        try {
                                            PopLoading.getInstance().hide(fragment.getContext());
                                            // Success here means a "status" field equal to "ok",
                                            // unlike the like and comment handlers, which use
                                            // showErrorCode. Otherwise err_msg is toasted when
                                            // present, and with neither field nothing is shown.
                                            if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                                // The post is looked up again when the reply
                                                // arrives, since the row may show another post by
                                                // then. The rows after it are rebound so that their
                                                // listeners take their new positions.
                                                int index = mDatas.indexOf(dynamic);
                                                if (index >= 0) {
                                                    mDatas.remove(index);
                                                    notifyItemRemoved(index);
                                                    // The count is the number of rows left after the
                                                    // removed one. Example: removing index 3 from 10
                                                    // posts leaves 9, so rows 3 to 8 (6 rows) are
                                                    // rebound and take their new positions.
                                                    notifyItemRangeChanged(index, mDatas.size() - index);
                                                }
                                                ToastUtils.getInstance().showToast(fragment.getContext(), fragment.getContext().getResources().getString(R.string.delete_success));
                                            } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                                ToastUtils.getInstance().showToast(fragment.getContext(), jsonObject.getString("err_msg"));
                                            }

                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError volleyError) {
                                        // A network failure only hides the popup, with no message
                                        // and no change to the list.
                                        PopLoading.getInstance().hide(fragment.getContext());
                                    }
                                });

                                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0F));
                                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                            }
                        });
                    } else {
                        menu.addMenu("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The report popup gets type "dynamic", the post id, and the
                                // author's uid as a string.
                                PopReportView.getInstance()
                                        .setType("dynamic")
                                        .setType_id(getItem(pos).getId())
                                        .setTo_uid(String.valueOf(getItem(pos).getCreated_by_user().getUid()))
                                        .show(fragment.getContext());
                            }
                        });
                    }

                    // The menu is shown after its single item has been added.
                    menu.show(fragment.getContext());
                }
            });
        }
    }

    /**
     * Builds one comment line as "author 回复 target: text" when the comment replies to someone, or
     * as "author: text" when it does not. The emoji-aware spannable comes from MoonUtil. Each
     * nickname is colored and made a link to that user's profile, and a tap on the line opens a
     * reply addressed to the comment's author.
     */
    private void setCommentContent(final int position, TextView textView, final String dynamic_id, final Comment comment) {
        if (comment.getTo_user() != null) {
            // Span offsets below are counted on this raw text, so they line up only if
            // makeSpannableStringTags keeps the leading nicknames at the same character positions.
            SpannableString spanText = MoonUtil.makeSpannableStringTags(fragment.getContext(), comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname() + ": " + comment.getContent(), 0.4f, 0, true);

            // Example: author "Ann" and target "Bo" give "Ann 回复 Bo: hi". The author range is 0 to
            // 3, and since "Ann 回复 " has length 7, the target range is 7 to 9.
            spanText.setSpan(new ForegroundColorSpan(fragment.getContext().getResources().getColor(R.color.dynamic_text_color)), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanText.setSpan(new ForegroundColorSpan(fragment.getContext().getResources().getColor(R.color.dynamic_text_color)), (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // updateDrawState overrides the default link look: it sets the nickname color and
            // removes the underline.
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(fragment.getContext().getResources().getColor(R.color.dynamic_text_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(fragment.getContext(), HomepageActivity.class);
                    // The first span opens the comment author's profile.
                    intent.putExtra("uid", comment.getCreated_by_user().getUid());
                    fragment.getContext().startActivity(intent);
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(fragment.getContext().getResources().getColor(R.color.dynamic_text_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(fragment.getContext(), HomepageActivity.class);
                    // The second span opens the replied-to user's profile.
                    intent.putExtra("uid", comment.getTo_user().getUid());
                    fragment.getContext().startActivity(intent);
                }
            }, (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spanText);
        } else {
            // A comment with no target gets a single colored, clickable author range, from 0 to
            // the length of the nickname.
            SpannableString spanText = MoonUtil.makeSpannableStringTags(fragment.getContext(), comment.getCreated_by_user().getNickname() + ": " + comment.getContent(), 0.4f, 0, true);

            spanText.setSpan(new ForegroundColorSpan(fragment.getContext().getResources().getColor(R.color.dynamic_text_color)), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            spanText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(fragment.getContext().getResources().getColor(R.color.dynamic_text_color));
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(fragment.getContext(), HomepageActivity.class);
                    intent.putExtra("uid", comment.getCreated_by_user().getUid());
                    fragment.getContext().startActivity(intent);
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.setText(spanText);
        }
        // A tap on the line opens the input dialog with a "回复<nickname>：" hint and the author's
        // uid as the reply target.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(position, dynamic_id, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
    }


    /**
     * Each call makes a new dialog. The post id and reply uid are passed through unchanged to
     * sendComment when the user sends.
     */
    private void showInputDialog(final int position, final String dynamic_id, String hint, final String dynamic_reply_id) {
        CustomInputTextDialog inputText = new CustomInputTextDialog(fragment.getContext());
        inputText.setHint(hint);
        inputText.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog customInputTextDialog, CharSequence inputText) {
                String comment_content = inputText.toString();
                // Only an empty string is dropped. The input is not trimmed, so text made only of
                // spaces is still sent.
                if (!comment_content.isEmpty()) {
                    sendComment(position, dynamic_id, comment_content, dynamic_reply_id);
                }
            }
        });
        inputText.show();
    }

    /**
     * Builds the query string. Only the content is URI-encoded; dynamic_id and the reply uid are
     * appended as given, and to_uid is added only when the reply uid is non-null and non-empty.
     */
    private void sendComment(final int position, String dynamic_id, final String comment_content, String dynamic_reply_id) {
        String params = "&created_in=dynamic&created_in_id=" + dynamic_id + "&content=" + Uri.encode(comment_content);
        if (dynamic_reply_id != null && !dynamic_reply_id.isEmpty())
            params += "&to_uid=" + dynamic_reply_id;

        String url = ApiUtils.getApiCommentCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // On success the parsed comment goes to the front of comment_list, so the
                    // rebind shows it in slot 1. Example: comment_count 6 becomes 7, which shows
                    // the "more comments" notice.
                    if (!MySingleton.showErrorCode(fragment.getContext(), jsonObject)) {
                        ToastUtils.getInstance().showToast(fragment.getContext(), "发送成功");
                        Comment comment = JSON.parseObject(jsonObject.toString(), Comment.class);
                        getItem(position).setComment_count(getItem(position).getComment_count() + 1);
                        getItem(position).getComment_list().add(0, comment);
                        notifyItemChanged(position);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtils.getInstance().showToast(fragment.getContext(), "发送失败，请重试");
            }
        });

        // A 5000 ms timeout with 0 retries, so Volley does not resend a comment whose request
        // timed out.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
