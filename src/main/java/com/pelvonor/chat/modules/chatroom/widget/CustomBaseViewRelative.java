/*
 * Base RelativeLayout that inflates a subclass's layout into itself and then lets the subclass
 * look up its child views. Subclasses supply getLayoutId, returning -1 to skip inflation, and
 * initView. The two-argument constructor first runs the init hook with the XML attributes.
 */
package com.pelvonor.chat.modules.chatroom.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

public abstract class CustomBaseViewRelative extends RelativeLayout {

    public Context context;
    public LayoutInflater layoutInflater;

    public CustomBaseViewRelative(Context context) {
        super(context);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);

        // An OutOfMemoryError during inflation or initView is printed and swallowed, so the view
        // keeps whatever content was built before it.
        try {
            if (getLayoutId() != -1)
                layoutInflater.inflate(getLayoutId(), this, true);
            initView();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    public CustomBaseViewRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.layoutInflater = LayoutInflater.from(this.context);
        try {
            init(context, attrs);
            // Unlike the one-argument constructor, initView runs here only when a layout was
            // inflated.
            if (getLayoutId() != -1) {
                layoutInflater.inflate(getLayoutId(), this, true);
                initView();
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

    }

    protected void init(Context context, AttributeSet attrs) {
    }

    protected abstract int getLayoutId();

    protected abstract void initView();

}
