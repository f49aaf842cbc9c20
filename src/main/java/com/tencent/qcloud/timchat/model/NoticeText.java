/*
 * Parses a notice JSON of the form {content, custom:[{action, title, params}]} into styled text.
 * Each [##] placeholder in content is replaced, in order, by the title of the matching custom
 * action. getSpannableString then lays a clickable link or an inline image over each replaced
 * range. The constructor does all parsing and calls doRegext, which records each title's range in
 * regexIndexArrayList, index for index with actionList. The two lists must stay aligned, because
 * spans pair them by position. Parse failures are logged and keep whatever fields were already
 * set.
 */
package com.tencent.qcloud.timchat.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torvalia.huakui.R;
import com.pelvonor.chat.customview.CenterImageSpan;
import com.pelvonor.chat.modules.avchat.Clickable;

import java.util.ArrayList;
import java.util.List;

public class NoticeText {
    private String content;
    /**
     * Actions in the order they appear in the custom array; the i-th action fills the i-th
     * placeholder.
     */
    private List<Action> actionList = new ArrayList<>();
    /**
     * Character ranges of the replaced titles in new_content, in the same order as actionList.
     */
    private ArrayList<RegexIndex> regexIndexArrayList = new ArrayList<>();
    /**
     * Content with placeholders replaced. It stays null when there is no custom array, and
     * getSpannableString then falls back to the raw content.
     */
    private String new_content;

    public NoticeText(String content) {
        if (content != null) {
            try {
                JSONObject jsonObject = JSON.parseObject(content);
                // Keys are read only when present, so an absent key leaves its field null.
                if (jsonObject.get("content") != null) {
                    setContent(jsonObject.getString("content"));
                }
                if (jsonObject.get("custom") != null) {
                    JSONArray jsonArray = jsonObject.getJSONArray("custom");
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each entry is parsed on its own, so a bad entry is logged and left out
                        // without losing the others.
                        try {
                            Action action = new Action();
                            JSONObject temp = jsonArray.getJSONObject(i);
                            if (temp.get("action") != null) {
                                action.setAction(temp.getString("action"));
                            }
                            if (temp.get("title") != null) {
                                action.setTitle(temp.getString("title"));
                            }
                            // An image action with a blank title gets the three-character title
                            // img, so its placeholder becomes a non-empty range that the image
                            // span can cover.
                            if (action.getAction() != null && action.getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey()) && (action.getTitle() == null || action.getTitle().trim().isEmpty())) {
                                action.setTitle("img");
                            }
                            if ((temp.get("params")) != null) {
                                action.setParams(temp.getJSONObject("params"));
                            }
                            actionList.add(action);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Placeholders are replaced only when a custom array exists.
                    doRegext();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFromateString() {
        return new_content;
    }

    /**
     * Replaces the first remaining [##] with the i-th title on each pass, so placeholders are
     * consumed left to right. Example: content "Go [##] now" with title "here" gives index 3,
     * range 3 to 7, and "Go here now". When no placeholder is found, no range is added, which
     * leaves regexIndexArrayList shorter than actionList.
     */
    private void doRegext() {
        new_content = getContent();
        for (int i = 0; i < actionList.size(); i++) {
            int index = new_content.indexOf("[##]");
            if (index != -1) {
                RegexIndex regexIndex = new RegexIndex();
                regexIndex.start = index;
                // The end offset is exclusive, matching the SPAN_EXCLUSIVE_EXCLUSIVE spans set
                // later. A null title throws here, and the constructor's outer catch ends parsing.
                regexIndex.end = index + actionList.get(i).getTitle().length();
                regexIndexArrayList.add(regexIndex);

                String before = new_content.substring(0, index);
                String title = actionList.get(i).getTitle();
                // Skips the four characters of [##] that start at the placeholder.
                String after = new_content.substring(regexIndex.start + 4);
                new_content = before + title + after;
            }
        }
    }

    /**
     * Builds the display text. resource is the bitmap for an image action, or null to use the
     * default drawable, and linkColor is passed to each clickable span.
     */
    public SpannableStringBuilder getSpannableString(Context context, Bitmap resource, int linkColor) {
        if (new_content == null) {
            if (getContent() == null) {
                return null;
            }
            new_content = getContent();
        }

        Spannable spannable = new SpannableString(new_content);
        if (actionList != null && regexIndexArrayList != null) {
            // Pairs actions and ranges by index up to the shorter list, so an action without a
            // placeholder gets no span.
            int min = Math.min(regexIndexArrayList.size(), actionList.size());
            for (int i = 0; i < min; i++) {
                String action_key = actionList.get(i).getAction();
                // An action with no key leaves its title as plain text.
                if (action_key == null) {
                    continue;
                }
                JSONObject params = actionList.get(i).getParams();
                // Keys are matched case-insensitively, and an unknown key gets no span. Only url,
                // kf, user/homepage, live/room and dynamic/view pass params to the span; the other
                // link types get null.
                if (action_key.equalsIgnoreCase("url")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_URL, actionList.get(i).getTitle(), params, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action_key.equalsIgnoreCase("pay")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action_key.equalsIgnoreCase("update")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_SOFT_UPGRADE, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action_key.equalsIgnoreCase("kf")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_KF, actionList.get(i).getTitle(), params, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (action_key.equalsIgnoreCase("user/homepage")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_HOMEPAGE, actionList.get(i).getTitle(), params, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //打开直播间
                } else if (action_key.equalsIgnoreCase("live/room")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_LIVE, actionList.get(i).getTitle(), params, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //打开提现界面
                } else if (action_key.equalsIgnoreCase("withdraw")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EXCHARGE, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //打开资料编辑界面
                } else if (action_key.equalsIgnoreCase("user/profile/edit")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_EDIT_PROFILE, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //打开身份认证界面
                } else if (action_key.equalsIgnoreCase("user/auth/card")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_IDENTIFY_AUTH, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //创建图片动态
                } else if (action_key.equalsIgnoreCase("photo/create")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PHOTO_CREATE, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //创建视频动态
                } else if (action_key.equalsIgnoreCase("video/create")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_VIDEO_CREATE, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //创建文本动态
                } else if (action_key.equalsIgnoreCase("dynamic/create")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_DYNAMIC_CREATE, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //查看动态
                } else if (action_key.equalsIgnoreCase("dynamic/view")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_DYNAMIC_VIEW, actionList.get(i).getTitle(), params, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //游戏开始
                } else if (action_key.equalsIgnoreCase("game/fruit")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_GAME_FRUIT, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //查看我的钻石排行榜
                } else if (action_key.equalsIgnoreCase("rank/diamond")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_RANK_DIAMOND, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //开通特权
                } else if (action_key.equalsIgnoreCase("pay/vip")) {
                    spannable.setSpan(new Clickable(context, Clickable.ClickType.OPEN_PAY_VIP, actionList.get(i).getTitle(), null, linkColor), regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    //表情
                } else if (action_key.equalsIgnoreCase("image")) {
                    // For an image action, a supplied bitmap takes precedence over the default
                    // drawable.
                    Drawable d = null;
                    if (resource != null) {
                        d = new BitmapDrawable(resource);
                    } else {
                        d = context.getResources().getDrawable(R.drawable.image_default);
                    }

                    if (d != null) {
                        int width = d.getIntrinsicWidth();
                        int height = d.getIntrinsicHeight();
                        // Width and height in params each override the drawable's own size on
                        // their own: params {width:40} on a drawable reporting 100x80 gives bounds
                        // of 40x80.
                        if (params != null && params.get("width") != null) {
                            width = params.getIntValue("width");
                        }
                        if (params != null && params.get("height") != null) {
                            height = params.getIntValue("height");
                        }
                        d.setBounds(0, 0, width, height);
                    }
                    // The span covers the title range (img for an untitled image), so that text is
                    // drawn as the image.
                    CenterImageSpan span = new CenterImageSpan(context, params, d, 1);
                    spannable.setSpan(span, regexIndexArrayList.get(i).start, regexIndexArrayList.get(i).end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(spannable);
        return spannableStringBuilder;
    }

    /**
     * Returns the url param of the first image action that has one, or an empty string when none
     * does. An action with a null key before it makes equalsIgnoreCase throw; the catch logs this
     * and the empty string is returned.
     */
    public String getImgUrl() {
        try {
            if (actionList != null && actionList.size() > 0) {
                for (int i = 0; i < actionList.size(); i++) {
                    if (actionList.get(i).getAction().equalsIgnoreCase(Clickable.ClickType.IMAGE_SPAN.getKey())) {
                        JSONObject params = actionList.get(i).getParams();
                        if (params != null && params.get("url") != null) {
                            return params.getString("url");
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Inclusive start and exclusive end offsets of one replaced title in new_content.
     */
    class RegexIndex {
        int start;
        int end;
    }

    /**
     * One custom entry: its action key, the title text that replaces a placeholder, and an
     * optional params object.
     */
    class Action {
        String action;
        JSONObject params;
        String title;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public JSONObject getParams() {
            return params;
        }

        public void setParams(JSONObject params) {
            this.params = params;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
