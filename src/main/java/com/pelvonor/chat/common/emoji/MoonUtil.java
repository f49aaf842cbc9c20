package com.pelvonor.chat.common.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.util.Patterns;

import java.util.regex.Matcher;

/**
 * Turns emoji keys in text into their images. Every function keeps the text's characters where
 * they are: an image span covers its key, so offsets counted on the plain string still hold.
 */
public class MoonUtil {

    /** Emoji size, as a share of the image's own size, in text being typed. */
    private static final float EDIT_SCALE = 0.6f;

    /**
     * @param align an ImageSpan alignment (ALIGN_BOTTOM 0, ALIGN_BASELINE 1)
     * @param scale emoji size as a share of the image's own size
     */
    public static SpannableString identifyFaceExpression(Context context, String value, int align, float scale) {
        SpannableString spannable = new SpannableString(value == null ? "" : value);
        addEmojiSpans(context, spannable, 0, spannable.length(), align, scale);
        return spannable;
    }

    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align) {
        return makeSpannableStringTags(context, value, scale, align, true);
    }

    /**
     * Emoji images as identifyFaceExpression gives them, and, when tagClickable, web addresses in
     * the text made into links (they open once the view has a link-aware movement method).
     */
    public static SpannableString makeSpannableStringTags(Context context, String value, float scale, int align, boolean tagClickable) {
        SpannableString spannable = identifyFaceExpression(context, value, align, scale);
        if (tagClickable) {
            Matcher m = Patterns.WEB_URL.matcher(spannable);
            while (m.find()) {
                String url = m.group();
                if (!url.contains("://")) {
                    url = "http://" + url;
                }
                spannable.setSpan(new URLSpan(url), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /**
     * Puts emoji images over the keys in editable from start to start + count (the text just typed
     * or pasted).
     */
    public static void replaceEmoticons(Context context, Editable editable, int start, int count) {
        if (count <= 0 || editable.length() < start + count) {
            return;
        }
        addEmojiSpans(context, editable, start, start + count, ImageSpan.ALIGN_BOTTOM, EDIT_SCALE);
    }

    private static void addEmojiSpans(Context context, Spannable text, int from, int to, int align, float scale) {
        Matcher m = EmojiManager.getPattern().matcher(text.subSequence(from, to));
        while (m.find()) {
            Drawable d = EmojiManager.getDrawable(context, m.group());
            if (d == null) {
                continue;
            }
            d.setBounds(0, 0, (int) (d.getIntrinsicWidth() * scale), (int) (d.getIntrinsicHeight() * scale));
            text.setSpan(new ImageSpan(d, align),
                    from + m.start(), from + m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
