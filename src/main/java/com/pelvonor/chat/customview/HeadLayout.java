/*
 * A title bar view with a center title, a back image and back text on the left, an image and text
 * on the right, and a divider line below, all styled from HeadLayout XML attributes. The
 * two-argument constructor calls init after super returns, and init uses the child view fields
 * that initView sets. The base class is therefore expected to have run initView by then. The
 * one-argument constructor skips init, so a bar built in code keeps the look defined in
 * layout_head. Setters attach click listeners to the back and right areas and expose some of the
 * child views.
 */
package com.pelvonor.chat.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.widget.CustomBaseViewRelative;

public class HeadLayout extends CustomBaseViewRelative {

    private TextView textView_title, textView_right,textView_back;
    private ImageView imageView_back, imageView_right;
    private View line_view;

    public HeadLayout(Context context) {
        super(context);
    }

    public HeadLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    @Override
    protected void initView() {
        textView_title = (TextView) findViewById(R.id.title);
        textView_back = (TextView) findViewById(R.id.top_left_back_text);
        textView_right = (TextView) findViewById(R.id.top_right_text);
        imageView_back = (ImageView) findViewById(R.id.top_left_back_img);
        imageView_right = (ImageView) findViewById(R.id.top_right_img);
        line_view = findViewById(R.id.head_line);
    }

    /**
     * Attributes are read by literal index, so each number must match its position in
     * R.styleable.HeadLayout. Adding or reordering attributes in that styleable silently maps
     * these reads to the wrong attributes.
     */
    private void init(AttributeSet attrs) {
        TypedArray t = getContext().obtainStyledAttributes(attrs, R.styleable.HeadLayout);
        int bg_color = t.getColor(0, getContext().getResources().getColor(R.color.transparent));
        int text_color = t.getColor(5, getContext().getResources().getColor(R.color.black3));
        int line_color = t.getColor(3, getContext().getResources().getColor(R.color.windowBackground));
        // If the left or right text color is not set, it falls back to the title color.
        int text_color_right = t.getColor(7, text_color);
        int text_color_left = t.getColor(6, text_color);
        // getDimension returns pixels, so the default title size is 14 px, not 14 sp. The left and
        // right sizes fall back to the title size.
        float text_size_title = t.getDimension(12, 14);
        float text_size_left = t.getDimension(10, text_size_title);
        float text_size_right = t.getDimension(11, text_size_title);

        // By default the back image and back text are visible and both right-side views are
        // hidden.
        boolean visible_right_img = t.getBoolean(17, false);
        boolean visible_right_text = t.getBoolean(18, false);
        boolean visible_back_img = t.getBoolean(15, true);
        boolean visible_back_text = t.getBoolean(16, true);

        boolean text_title_bold = t.getBoolean(14, false);
        boolean line_visibility = t.getBoolean(4, true);

        int back_resId = t.getResourceId(1, R.drawable.icon_back_hei);
        int right_resId = t.getResourceId(2, R.drawable.nav_btn_more);

        imageView_back.setImageDrawable(getContext().getResources().getDrawable(back_resId));
        imageView_right.setImageDrawable(getContext().getResources().getDrawable(right_resId));

        String text_title = t.getString(13);
        String text_left = t.getString(8);

        // The right text is only read when it is marked visible. Otherwise the text defined in the
        // layout is kept.
        if (visible_right_text) {
            String text_right = t.getString(9);
            textView_right.setText(text_right);
        }
        // recycle must come after the last read from t, which is why every string is read above
        // this line.
        t.recycle();
        textView_title.setText(text_title);
        textView_back.setText(text_left);

        textView_back.setVisibility(visible_back_text ? VISIBLE : GONE) ;
        imageView_back.setVisibility(visible_back_img ? VISIBLE : GONE);
        imageView_right.setVisibility(visible_right_img ? VISIBLE : GONE);
        textView_right.setVisibility(visible_right_text ? VISIBLE : GONE);

        // COMPLEX_UNIT_PX is used because the sizes are already in pixels. Using the default sp
        // unit would scale them a second time.
        textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_title);
        textView_right.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_right);
        textView_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, text_size_left);

        textView_title.setTextColor(text_color);
        textView_right.setTextColor(text_color_right);
        textView_back.setTextColor(text_color_left);

        // Fake bold thickens the stroke when painting, so it works with any typeface.
        if (text_title_bold) {
            TextPaint paint = textView_title.getPaint();
            paint.setFakeBoldText(true);
        }
        findViewById(R.id.floatTop).setBackgroundColor(bg_color);
        line_view.setBackgroundColor(line_color);
        line_view.setVisibility(line_visibility ? VISIBLE : GONE);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_head;
    }

    /**
     * Sets the listener on the backBtn container rather than on imageView_back. This gives the
     * back area one click target covering both the image and the text.
     */
    public void setBackClickListner(OnClickListener listner) {
        findViewById(R.id.backBtn).setOnClickListener(listner);
    }

    /**
     * Targets the rightBtn container. The two methods below set listeners on the right text and
     * right image on their own.
     */
    public void setRightClickListner(OnClickListener listner) {
        findViewById(R.id.rightBtn).setOnClickListener(listner);
    }

    /**
     * 设置右边textview的点击事件
     */
    public void setRightTextClickListner(OnClickListener listner) {
        textView_right.setOnClickListener(listner);
    }

    /**
     * 设置右边图的点击事件
     */
    public void setRightImgClickListner(OnClickListener listner) {
        imageView_right.setOnClickListener(listner);
    }

    public void setRightImgVisibility(int visibility) {
        imageView_right.setVisibility(visibility);
    }

    public void setRightTxtVisibility(int visibility) {
        textView_right.setVisibility(visibility);
    }

    public TextView getRightTxtView() {
        return textView_right;
    }

    public TextView getTextView_title() {
        return textView_title;
    }

    public ImageView getImageView_back() {
        return imageView_back;
    }
}
