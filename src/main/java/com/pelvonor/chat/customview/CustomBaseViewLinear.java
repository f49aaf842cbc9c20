package com.pelvonor.chat.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * LinearLayout counterpart of chatroom.widget.CustomBaseViewRelative: the view inflates its own
 * layout into itself and then looks its children up in initView. Both run inside this constructor,
 * after init, so a subclass may read its attributes in init and pick the layout from them.
 */
public abstract class CustomBaseViewLinear extends LinearLayout {

    public Context context;
    public LayoutInflater layoutInflater;

    public CustomBaseViewLinear(Context context) {
        super(context);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        try {
            // A layout id of -1 skips inflation, but initView still runs.
            if (getLayoutId() != -1) {
                layoutInflater.inflate(getLayoutId(), this, true);
            }
            initView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    public CustomBaseViewLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        try {
            init(context, attrs);
            if (getLayoutId() != -1) {
                layoutInflater.inflate(getLayoutId(), this, true);
                initView();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    protected void init(Context context, AttributeSet attributeSet) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView();
}
