/*
 * Binds a list of Dynamic posts into RecyclerView rows and handles the actions offered on each
 * row. onBindViewHolder fills a row from mDatas: the author header, the text, either one video or
 * a photo grid, liker avatars and up to six comment lines. It also wires click handlers that open
 * a homepage or the detail screen, show a comment dialog or send a like request. Likes, comments
 * and deletes go out as Volley requests whose callbacks update the shared mDatas entry and then
 * call a notify method, so the row is bound again. The ViewHolder keeps the last bound position,
 * which its more-menu reads at click time.
 */
package com.pelvonor.chat.modules.dynamic.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.pelvonor.chat.modules.dynamic.DynamicListFragment;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.homepage.HomepageDynamicListFragment;
import com.pelvonor.chat.modules.index.IndexDynamicFragment;
import com.pelvonor.chat.modules.video.VideoPlayer;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Backing list for all rows. addAll, clear, removeData, the delete callback and the like and
     * comment callbacks all change it, and each follows up with a notify call so RecyclerView
     * stays in step with the list's size.
     */
    private List<Dynamic> mDatas = new ArrayList<>();
    private Context context;
    /**
     * Host fragment. Its concrete type decides which like icon set is used, whether profile taps
     * are skipped, and how a successful delete updates the list.
     */
    private Fragment fragment;
    /**
     * Top margin in pixels placed above every row except the first; it is computed once from 8 dp
     * when the adapter is created.
     */
    private int itemMargin = OtherUtils.dpToPx(8);

    public DynamicListAdapter(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    /**
     * Appends after the current end and reports only the new range, so existing rows are not
     * rebound. For example, with 10 rows and 5 new ones it notifies positions 10 to 14. An empty
     * list makes addAll return false, and then nothing is notified.
     */
    public void addAll(List<Dynamic> list) {
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    /**
     * Empties the list and rebinds everything, since the removed range is not reported item by
     * item.
     */
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the row at pos only when pos is below the size, then reports a one-item removal at
     * pos.
     */
    public void removeData(int pos) {
        if (mDatas != null && mDatas.size() > pos) {
            mDatas.remove(pos);
        }
        notifyItemRangeRemoved(pos, 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout; viewType is not consulted.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.dynamic_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The margin is reset on every bind because recycled holders keep whatever margin their
        // last row had. Position 0 gets no margin and every later row gets itemMargin on top.
        RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) ((ViewHolder) holder).item_layout.getLayoutParams();
        if (position == 0) {
            layoutParams.setMargins(0, 0, 0, 0);
        } else {
            layoutParams.setMargins(0, itemMargin, 0, 0);
        }
        ((ViewHolder) holder).item_layout.setLayoutParams(layoutParams);
        // Rows are read by position from mDatas. The listeners below capture this row and this
        // position as final values at bind time.
        final Dynamic row = mDatas.get(position);
        ((ViewHolder) holder).setPos(position);
        ((ViewHolder) holder).civ_head.setImageURI(OtherUtils.getFileUrl(row.getCreated_by_user().getAvatar()));
        // The VIP badge shows only when vip data and its level are present and the level is not
        // the text "0". Every other case hides it, which also clears a badge left over from a
        // recycled row.
        if (row.getCreated_by_user().getVip_data() != null && row.getCreated_by_user().getVip_data().getLevel() != null) {
            if (!"0".equalsIgnoreCase(row.getCreated_by_user().getVip_data().getLevel())) {
                ((ViewHolder) holder).iv_vip_level.setImageResource(ImageRes.getVipLevel(row.getCreated_by_user().getVip_data().getLevel()));
                ((ViewHolder) holder).iv_vip_level.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).iv_vip_level.setVisibility(View.GONE);
            }
        } else {
            ((ViewHolder) holder).iv_vip_level.setVisibility(View.GONE);
        }
        ((ViewHolder) holder).tv_name.setText(row.getCreated_by_user().getNickname());
        ((ViewHolder) holder).civ_head.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's homepage unless this list already sits on that user's
                // homepage. That case is detected by the host activity's "uid" extra (default 0)
                // matching the row's uid. The same guard protects every profile link in this
                // adapter.
                if (!(fragment instanceof HomepageDynamicListFragment) || (fragment.getActivity().getIntent().getIntExtra("uid", 0) != row.getUid())) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", row.getUid());
                    context.startActivity(intent);
                }
            }
        });
        ((ViewHolder) holder).tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!(fragment instanceof HomepageDynamicListFragment) || (fragment.getActivity().getIntent().getIntExtra("uid", 0) != row.getUid())) {
                    Intent intent = new Intent(context, HomepageActivity.class);
                    intent.putExtra("uid", row.getUid());
                    context.startActivity(intent);
                }
            }
        });
        // Gender 2 picks the female badge background and icon. Every other value, including 0 or
        // unknown codes, falls back to the male set.
        if (row.getCreated_by_user().getGender() == 2) {
            ((ViewHolder) holder).gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_girl_bg);
            ((ViewHolder) holder).iv_gender.setImageResource(R.drawable.dynamic_wumon);
        } else {
            ((ViewHolder) holder).gender_box.setBackgroundResource(R.drawable.dynamic_gender_box_boy_bg);
            ((ViewHolder) holder).iv_gender.setImageResource(R.drawable.dynamic_man);
        }
        ((ViewHolder) holder).tv_age.setText(String.valueOf(row.getCreated_by_user().getAge()));
        ((ViewHolder) holder).tv_content.setText(row.getContent());
        ((ViewHolder) holder).align_text_view_layout.setVisibility(StringUtil.isEmpty(row.getContent()) ? View.GONE : View.VISIBLE);
        ((ViewHolder) holder).tv_time.setText(row.getCreated_at_text());
        ((ViewHolder) holder).tv_favcount.setText(row.getLike_count() > 0 ? ("赞过的人(" + String.valueOf(row.getLike_count()) + ")") : "");
        ((ViewHolder) holder).tv_favcount.setVisibility(row.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        //photo list
        ((ViewHolder) holder).photo_list.setVisibility(row.getPhoto_list().size() > 0 ? View.VISIBLE : View.GONE);
        //video list
        ((ViewHolder) holder).rl_video.setVisibility(row.getVideo_list().size() > 0 ? View.VISIBLE : View.GONE);
        // Only the first video is shown. When a video exists, the photo grid is hidden afterwards,
        // so a post carrying both videos and photos shows just the video.
        if (row.getVideo_list().size() > 0) {
            Dynamic.Video video = row.getVideo_list().get(0);
            final String url = video.getUrl();
            final String cover = video.getCover();
            // The length is parsed from text and divided by 1000 before formatting, so "65000"
            // passes 65 to getTimeStr2. A length of zero or less shows the fixed text "00:00".
            int length = Integer.valueOf(video.getLength());
            ((ViewHolder) holder).tv_video_length.setText(length > 0 ? OtherUtils.getTimeStr2(length / 1000) : "00:00");
            // An image-processing style is appended to the cover URL as a query string before the
            // image is loaded into the cover view.
            OtherUtils.displayImage(context, cover + "?x-oss-process=style/video_icon", ((ViewHolder) holder).iv_video_cover);
            ((ViewHolder) holder).rl_video.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click hands the cover view over as well, together with the cover and
                    // video URLs captured for this row.
                    playVideo(context, ((ViewHolder) holder).iv_video_cover, cover, url);
                }
            });
            ((ViewHolder) holder).photo_list.setVisibility(View.GONE);
        }

        // Four photos use a grid two thirds of the screen wide. For example, on a 1080 px screen
        // the width is 1080 / 3 * 2 = 720 px, giving two 360 px columns, about the cell size of a
        // full-width three-column grid. Every other count uses full width. The values -2 and -1
        // are WRAP_CONTENT and MATCH_PARENT.
        if (row.getPhoto_list().size() == 4) {
            LinearLayout.LayoutParams layoutManager = (LinearLayout.LayoutParams) ((ViewHolder) holder).photo_list.getLayoutParams();
            layoutManager.width = OtherUtils.getScreenWidth(context) / 3 * 2;
            layoutManager.height = -2;
            ((ViewHolder) holder).photo_list.setLayoutParams(layoutManager);
        } else {
            LinearLayout.LayoutParams layoutManager = (LinearLayout.LayoutParams) ((ViewHolder) holder).photo_list.getLayoutParams();
            layoutManager.width = -1;
            layoutManager.height = -2;
            ((ViewHolder) holder).photo_list.setLayoutParams(layoutManager);
        }

        // Column count: one photo uses a single column, four photos use two columns, and every
        // other count, including zero, uses three. A new GridLayoutManager is created on every
        // bind.
        if (row.getPhoto_list().size() == 1) {
            ((ViewHolder) holder).photo_list.setLayoutManager(new GridLayoutManager(context, 1));
        } else if (row.getPhoto_list().size() == 4) {
            ((ViewHolder) holder).photo_list.setLayoutManager(new GridLayoutManager(context, 2));
        } else {
            ((ViewHolder) holder).photo_list.setLayoutManager(new GridLayoutManager(context, 3));
        }

        // With photos, the text sits flat on white above the grid. Without photos, it gets 20/25
        // dp padding and a rounded background so the text alone forms a card. The photo adapter is
        // recreated on each bind and then given this row's photo list.
        if (row.getPhoto_list().size() > 0) {
            ((ViewHolder) holder).align_text_view_layout.setPadding(0, 0, 0, 0);
            ((ViewHolder) holder).align_text_view_layout.setBackgroundColor(context.getResources().getColor(R.color.white));

            ((ViewHolder) holder).photo_list.setAdapter(new DynamicListPhotoAdapter(context, ((ViewHolder) holder).photo_list));
            ((DynamicListPhotoAdapter) ((ViewHolder) holder).photo_list.getAdapter()).setData(row.getPhoto_list());
        } else {
            ((ViewHolder) holder).align_text_view_layout.setPadding(OtherUtils.dpToPx(20), OtherUtils.dpToPx(25), OtherUtils.dpToPx(20), OtherUtils.dpToPx(25));
            ((ViewHolder) holder).align_text_view_layout.setBackgroundResource(R.drawable.shape_radius_4_solid_wbg);
        }

        ((ViewHolder) holder).morecontent.setVisibility(row.getLike_count() > 0 || row.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).fav_content.setVisibility(row.getLike_count() > 0 ? View.VISIBLE : View.GONE);
        // A positive like_at selects the highlighted icon. The plain icon differs for
        // IndexDynamicFragment hosts.
        if (fragment instanceof IndexDynamicFragment) {
            ((ViewHolder) holder).iv_fav.setImageResource(row.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal);
        } else {
            ((ViewHolder) holder).iv_fav.setImageResource(row.getLike_at() > 0 ? R.drawable.dynamic_fabulous_hover : R.drawable.dynamic_fabulous_normal_old);
        }

        // Liker avatars are rebuilt from scratch on each bind. The old views are removed, and one
        // 32 dp circular avatar with 5 dp margins is added per like, each linking to that user's
        // homepage.
        if (row.getLikes().size() > 0) {
            ((ViewHolder) holder).fav_list.removeAllViews();
            for (final Likes_info fav : row.getLikes()) {
                SimpleDraweeView favView = new SimpleDraweeView(fragment.getContext());
                ((ViewHolder) holder).fav_list.addView(favView);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(OtherUtils.dpToPx(32), OtherUtils.dpToPx(32));
                lp.setMargins(OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), OtherUtils.dpToPx(5), OtherUtils.dpToPx(5));
                favView.setLayoutParams(lp);

                RoundingParams roundingParams = new RoundingParams();
                roundingParams.setRoundAsCircle(true);
                favView.getHierarchy().setRoundingParams(roundingParams);
                // A plain colour placeholder fills the circle until the avatar image arrives.
                favView.getHierarchy().setPlaceholderImage(R.color.whiteE);
                favView.setImageURI(OtherUtils.getFileUrl(fav.getAvatar()));

                favView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(fragment instanceof HomepageDynamicListFragment) || (fragment.getActivity().getIntent().getIntExtra("uid", 0) != fav.getUid())) {
                            Intent intent = new Intent(context, HomepageActivity.class);
                            intent.putExtra("uid", fav.getUid());
                            // scanForActivity resolves an Activity from context before the
                            // homepage is started.
                            OtherUtils.scanForActivity(context).startActivity(intent);
                        }
                    }
                });
            }
        }
        //回复评论
        ((ViewHolder) holder).comment_content_1.setVisibility(row.getComment_count() > 0 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_2.setVisibility(row.getComment_count() > 1 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_3.setVisibility(row.getComment_count() > 2 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_4.setVisibility(row.getComment_count() > 3 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_5.setVisibility(row.getComment_count() > 4 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_content_6.setVisibility(row.getComment_count() > 5 ? View.VISIBLE : View.GONE);

        // Comments fill the six fixed slots in list order. Slot visibility above depends on
        // comment_count, while the slot text comes from comment_list.
        if (row.getComment_count() > 0) {
            int i = 0;
            for (Comment comment : row.getComment_list()) {
                i++;
                // Stops at the seventh entry because only six slot views exist. A list with 9
                // entries fills slots 1 to 6, and the notice below covers the rest.
                if (i > 6) {
                    break;
                }
                switch (i) {
                    case 1:
                        // Each slot receives the post id as text, so a reply typed from that slot
                        // can be sent through sendComment.
                        setCommentContent(position, ((ViewHolder) holder).comment_content_1, String.valueOf(row.getId()), comment);
                        break;
                    case 2:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_2, String.valueOf(row.getId()), comment);
                        break;
                    case 3:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_3, String.valueOf(row.getId()), comment);
                        break;
                    case 4:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_4, String.valueOf(row.getId()), comment);
                        break;
                    case 5:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_5, String.valueOf(row.getId()), comment);
                        break;
                    case 6:
                        setCommentContent(position, ((ViewHolder) holder).comment_content_6, String.valueOf(row.getId()), comment);
                        break;
                    default:
                        break;
                }
            }
        }

        // 多于6条 加载更多提示
        ((ViewHolder) holder).comment_notice.setVisibility(row.getComment_count() > 6 ? View.VISIBLE : View.GONE);
        ((ViewHolder) holder).comment_notice.setText("全部" + row.getComment_count() + "条评论 >");
        ((ViewHolder) holder).comment_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the detail screen with request code 1000, carrying the post id, the
                // "comment" type and this row's position. startActivityForResult is an Activity
                // method, which is why the context is resolved first.
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("id", row.getId());
                intent.putExtra("type", "comment");
                intent.putExtra("pos", position);
                OtherUtils.scanForActivity(context).startActivityForResult(intent, 1000);
            }
        });
        // 点赞
        ((ViewHolder) holder).iv_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The loading popup is hidden again when the response or an error arrives.
                PopLoading.getInstance().setText("请稍候").show(context);
                // The like endpoint gets only the post id. The request has no body, so Volley
                // sends it as a GET, and the reply supplies the row's new like state.
                String params = "&id=" + row.getId();
                String url = ApiUtils.getApiDynamicLike(params);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                        url,
                        null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject jsonObject) {
                                try {
                                    PopLoading.getInstance().hide(context);
                                    // showErrorCode returning false is the success path. The reply
                                    // is parsed as a Dynamic, and only its like_at, likes and
                                    // like_count are copied into the stored row before the row is
                                    // rebound.
                                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                                        Dynamic res = JSON.parseObject(jsonObject.toString(), Dynamic.class);
                                        getItem(position).setLike_at(res.getLike_at());
                                        getItem(position).setLikes(res.getLikes());
                                        getItem(position).setLike_count(res.getLike_count());
                                        notifyItemChanged(position);
                                    }
                                } catch (Exception e) {
                                    // A parse failure is only printed, and the row keeps its
                                    // previous like state.
                                    e.printStackTrace();
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError volleyError) {
                                PopLoading.getInstance().hide(context);
                                ToastUtils.getInstance().showToast(context, "操作失败，请重试");
                            }
                        }
                );
                // 5000 ms initial timeout with up to 3 retries before the error listener runs.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        });
        // 评论
        ((ViewHolder) holder).iv_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A top-level comment has no reply target, so sendComment adds no to_uid.
                showInputDialog(position, String.valueOf(row.getId()), "发表评论", null);
            }
        });

        ((ViewHolder) holder).item_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping anywhere else on the row sends the same detail intent as the comment
                // notice.
                Intent intent = new Intent(context, DynamicDetailActivity.class);
                intent.putExtra("id", row.getId());
                intent.putExtra("type", "comment");
                intent.putExtra("pos", position);
                OtherUtils.scanForActivity(context).startActivityForResult(intent, 1000);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public Dynamic getItem(int position) {
        // Returns null only when mDatas is null; an out-of-range position still throws from
        // List.get.
        return mDatas == null ? null : mDatas.get(position);
    }

    /**
     * Renders one comment line as a spannable. The author's nickname, and for replies also the
     * target's nickname, are tinted and open that user's homepage when tapped. Tapping the rest of
     * the line opens a reply dialog aimed at the comment's author. Span positions are character
     * offsets into the plain string passed to MoonUtil.
     */
    private void setCommentContent(final int position, TextView textView, final String dynamic_id, final Comment comment) {
        if (comment.getTo_user() != null) {
            // Example: when author "Ann" replies to "Bob", the text is "Ann 回复 Bob: hi". The
            // author span covers 0 to 3 and the target span covers 7 to 10, because the separator
            // is four characters including its spaces.
            SpannableString spanText = MoonUtil.makeSpannableStringTags(context, comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname() + ": " + comment.getContent(), 0.4f, 0, true);
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_blue_comment_nickname)), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_blue_comment_nickname)), (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_blue_comment_nickname));//设置文字颜色
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (!(fragment instanceof HomepageDynamicListFragment) || (fragment.getActivity().getIntent().getIntExtra("uid", 0) != comment.getCreated_by_user().getUid())) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", comment.getCreated_by_user().getUid());
                        context.startActivity(intent);
                    }
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_blue_comment_nickname));//设置文字颜色
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (!(fragment instanceof HomepageDynamicListFragment) || (fragment.getActivity().getIntent().getIntExtra("uid", 0) != comment.getTo_user().getUid())) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", comment.getTo_user().getUid());
                        context.startActivity(intent);
                    }
                }
            }, (comment.getCreated_by_user().getNickname() + " 回复 ").length(), (comment.getCreated_by_user().getNickname() + " 回复 " + comment.getTo_user().getNickname()).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanText);
        } else {
            // Without a target user, only the author's name is tinted and linked. For example,
            // "Ann: hi" gets a single span over 0 to 3.
            SpannableString spanText = MoonUtil.makeSpannableStringTags(context, comment.getCreated_by_user().getNickname() + ": " + comment.getContent(), 0.4f, 0, true);
            spanText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.color_blue_comment_nickname)), 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spanText.setSpan(new ClickableSpan() {
                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    ds.setColor(context.getResources().getColor(R.color.color_blue_comment_nickname));//设置文字颜色
                    ds.setUnderlineText(false);
                }

                @Override
                public void onClick(View widget) {
                    if (!(fragment instanceof HomepageDynamicListFragment) || (fragment.getActivity().getIntent().getIntExtra("uid", 0) != comment.getCreated_by_user().getUid())) {
                        Intent intent = new Intent(context, HomepageActivity.class);
                        intent.putExtra("uid", comment.getCreated_by_user().getUid());
                        context.startActivity(intent);
                    }
                }
            }, 0, comment.getCreated_by_user().getNickname().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            textView.setText(spanText);
        }
        // A tap outside the name spans replies to this comment's author: the dialog hint names
        // them, and their uid becomes the to_uid.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showInputDialog(position, dynamic_id, "回复" + comment.getCreated_by_user().getNickname() + "：", String.valueOf(comment.getCreated_by_user().getUid()));
            }
        });
    }

    /**
     * Shows a new input dialog. On send, empty text is dropped, and anything else goes to
     * sendComment with the same position, post id and reply target.
     */
    private void showInputDialog(final int position, final String dynamic_id, String hint, final String dynamic_reply_id) {
        CustomInputTextDialog inputText = new CustomInputTextDialog(context);
        inputText.setHint(hint);
        inputText.setOnSendListener(new CustomInputTextDialog.OnSendListener() {
            @Override
            public void onSend(CustomInputTextDialog inputTextDialog, CharSequence content) {
                String s = content.toString();
                if (!s.isEmpty()) {
                    sendComment(position, dynamic_id, s, dynamic_reply_id);
                }
            }
        });
        inputText.show();
    }

    /**
     * Sends a comment as query parameters on a bodyless GET request. On success, it puts the
     * returned Comment at the front of the row's list and raises comment_count by one, so the new
     * comment lands in the first slot when the row is rebound.
     */
    private void sendComment(final int position, final String dynamic_id, String comment_content, final String dynamic_reply_id) {
        // user text must not be able to add or override query parameters
        String encodedContent;
        try {
            // Encoding turns separators into escapes, so "a&b=c d" becomes "a%26b%3Dc+d". Every
            // Java platform must support UTF-8, so the fallback that keeps the raw text does not
            // run in practice.
            encodedContent = URLEncoder.encode(comment_content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            encodedContent = comment_content;
        }
        String params = "&created_in=dynamic&created_in_id=" + dynamic_id + "&content=" + encodedContent;
        // to_uid is added only for replies. A null or empty value means a comment on the post
        // itself.
        if (dynamic_reply_id != null && !dynamic_reply_id.isEmpty()) {
            params += "&to_uid=" + dynamic_reply_id;
        }
        String url = ApiUtils.getApiCommentCreate(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            if (!MySingleton.showErrorCode(context, jsonObject)) {
                                ToastUtils.getInstance().showToast(context, "发送成功");
                                Comment comment = JSON.parseObject(jsonObject.toString(), Comment.class);
                                // Uses the position captured when the dialog was opened; the item
                                // at that index receives the new comment and the incremented
                                // count.
                                mDatas.get(position).setComment_count(mDatas.get(position).getComment_count() + 1);
                                mDatas.get(position).getComment_list().add(0, comment);
                                notifyItemChanged(position);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        ToastUtils.getInstance().showToast(context, "发送失败，请重试");
                    }
                }
        );
        // Zero retries, so a timed-out comment is reported as failed rather than sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Thin wrapper that passes the cover view, the cover URL and the video URL to VideoPlayer.
     */
    private void playVideo(Context context, ImageView imageView, String cover_filename, String filename) {
        VideoPlayer.playVideo(context,imageView,cover_filename,filename);
    }

    /**
     * Looks up every row view once and sizes the video box. The more-menu listener attached here
     * reads the position field at click time, so it follows whichever row was bound last.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        //save the position of click item
        private int position;
        private SimpleDraweeView civ_head;
        private ImageView iv_vip_level;
        private TextView tv_name;
        private TextView tv_content, tv_age, tv_time, tv_favcount;
        private LinearLayout gender_box, morecontent, fav_content, item_layout, align_text_view_layout;
        private ImageView iv_more, iv_gender, iv_fav;
        private View iv_msg;
        private TextView comment_notice;
        private TextView comment_content_1, comment_content_2, comment_content_3, comment_content_4, comment_content_5, comment_content_6;
        private RecyclerView photo_list;
        private FlowLayout fav_list;

        private RelativeLayout rl_video;
        private ImageView iv_video_cover;
        private TextView tv_video_length;

        public void setPos(int pos) {
            this.position = pos;
        }

        public ViewHolder(View itemView) {
            super(itemView);
            civ_head = (SimpleDraweeView) itemView.findViewById(R.id.civ_head);
            iv_vip_level = (ImageView) itemView.findViewById(R.id.iv_vip_level);
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            align_text_view_layout = itemView.findViewById(R.id.align_text_view_layout);
            gender_box = itemView.findViewById(R.id.gender_box);
            iv_gender = itemView.findViewById(R.id.iv_gender);
            tv_age = itemView.findViewById(R.id.tv_age);
            tv_time = itemView.findViewById(R.id.tv_time);
            tv_favcount = itemView.findViewById(R.id.tv_favcount);
            morecontent = itemView.findViewById(R.id.morecontent);
            fav_content = itemView.findViewById(R.id.fav_content);
            iv_fav = itemView.findViewById(R.id.iv_fav);
            iv_msg = itemView.findViewById(R.id.iv_msg);
            comment_notice = itemView.findViewById(R.id.comment_notice);
            item_layout = itemView.findViewById(R.id.item_layout);
            comment_content_1 = itemView.findViewById(R.id.comment_content_1);
            comment_content_2 = itemView.findViewById(R.id.comment_content_2);
            comment_content_3 = itemView.findViewById(R.id.comment_content_3);
            comment_content_4 = itemView.findViewById(R.id.comment_content_4);
            comment_content_5 = itemView.findViewById(R.id.comment_content_5);
            comment_content_6 = itemView.findViewById(R.id.comment_content_6);
            // LinkMovementMethod is what lets the clickable name spans inside each comment line
            // receive taps.
            comment_content_1.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_2.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_3.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_4.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_5.setMovementMethod(LinkMovementMethod.getInstance());
            comment_content_6.setMovementMethod(LinkMovementMethod.getInstance());
            iv_more = itemView.findViewById(R.id.iv_more);

            rl_video = itemView.findViewById(R.id.rl_video);
            // The video box is square and as wide as the screen minus 20 dp. For example, a 1080
            // px screen at 3 px per dp gives 1080 - 60 = 1020 px on each side. It is set once per
            // holder, not on every bind.
            ViewGroup.LayoutParams videoLp = rl_video.getLayoutParams();
            int screenWidth = OtherUtils.getScreenWidth(context);
            int w = screenWidth - OtherUtils.dpToPx(20);
            videoLp.width = w;
            videoLp.height = w;
            rl_video.setLayoutParams(videoLp);
            iv_video_cover = itemView.findViewById(R.id.iv_video_cover);
            tv_video_length = itemView.findViewById(R.id.tv_video_length);

            RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) item_layout.getLayoutParams();
            // Default top margin; onBindViewHolder replaces it for each position.
            layoutParams.setMargins(0, itemMargin, 0, 0);
            item_layout.setLayoutParams(layoutParams);

            photo_list = itemView.findViewById(R.id.photo_list);
            fav_list = itemView.findViewById(R.id.fav_list);
            iv_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopMenuView menu = PopMenuView.getInstance();
                    // The row's owner gets a delete entry and everyone else gets a report entry.
                    // Ownership means the stored user id equals the author's uid.
                    if (PreferenceManager.getInstance().getUserId() == getItem(position).getCreated_by_user().getUid()) {
                        menu.addMenu("删除", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                PopLoading.getInstance().setText("正在删除").show(context);
                                // The delete request targets the item shown in this holder at the
                                // moment of the click.
                                String params = "&id=" + getItem(position).getId();
                                String url = ApiUtils.getApiDynamicDelete(params);
                                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                                        url,
                                        null,
                                        new Response.Listener<JSONObject>() {
                                            @Override
                                            public void onResponse(JSONObject jsonObject) {
                                                try {
                                                    PopLoading.getInstance().hide(context);
                                                    // Success requires a "status" of "ok"; otherwise any
                                                    // "err_msg" is shown as a toast. The row is removed
                                                    // and the whole list rebound only for
                                                    // DynamicListFragment and
                                                    // HomepageDynamicListFragment hosts, and other hosts
                                                    // just see the toast. Rebinding all rows refreshes
                                                    // the positions captured by every listener.
                                                    if (jsonObject.has("status") && jsonObject.getString("status").equals("ok")) {
                                                        if (fragment instanceof DynamicListFragment) {
                                                            mDatas.remove(position);
                                                            DynamicListAdapter.this.notifyDataSetChanged();
                                                            // When a DynamicListFragment list becomes empty, the
                                                            // fragment's initData reloads it.
                                                            if (mDatas.isEmpty()) {
                                                                ((DynamicListFragment) fragment).initData();
                                                            }
                                                        }
                                                        if (fragment instanceof HomepageDynamicListFragment) {
                                                            mDatas.remove(position);
                                                            DynamicListAdapter.this.notifyDataSetChanged();
                                                        }
                                                        ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));
                                                    } else if (jsonObject.has("err_msg") && jsonObject.getString("err_msg") != null) {
                                                        ToastUtils.getInstance().showToast(context, jsonObject.getString("err_msg"));
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        },
                                        new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                // Network failures only hide the loading popup; no
                                                // message is shown.
                                                PopLoading.getInstance().hide(context);
                                            }
                                        }
                                );
                                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
                            }
                        });
                    } else {
                        menu.addMenu("举报", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Opens the report popup preset with type "dynamic", this post's
                                // id and the author's uid.
                                PopReportView.getInstance().setType("dynamic").setType_id(getItem(position).getId())
                                        .setTo_uid(String.valueOf(getItem(position).getCreated_by_user().getUid()))
                                        .show(context);
                            }
                        });
                    }
                    // The menu is shown once the delete or report entry for this click has been
                    // added.
                    menu.show(context);
                }
            });
        }
    }
}
