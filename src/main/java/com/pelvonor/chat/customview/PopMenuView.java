/*
 * Builds and shows a full-screen dialog listing clickable text rows, one per menu entry, through a
 * shared instance returned by getInstance. Callers chain the setters and addMenu overloads to
 * queue MenuItem entries in menuArr, then call show, which inflates the layout, adds a TextView
 * per entry with divider views between rows, and creates the Dialog once. Tapping the backdrop,
 * tapping a row or cancelling the dialog all go through close, which clears the entries, dismisses
 * the dialog and drops the shared instance. If addMenu is called while a dialog still exists, that
 * dialog is dismissed and the old entries are cleared first.
 */
package com.pelvonor.chat.customview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class PopMenuView {
    /**
     * Shared instance handed out by getInstance; close sets it back to null so the next
     * getInstance starts with an empty menu and default styling.
     */
    private static PopMenuView _instance;
    private ArrayList<MenuItem> menuArr = new ArrayList<>();
    /**
     * Created lazily by show and reused by later show calls until close or addMenu sets it back to
     * null.
     */
    private Dialog win;
    private DialogInterface.OnDismissListener onDismissListener;
    /**
     * Resource ids, not colour values: show resolves them with getResources().getColor, so a raw
     * ARGB int passed to the setters would be read as an id.
     */
    private int textColor = R.color.black;
    private int bgColor = R.color.white;
    private int lineColor = R.color.black9;
    /**
     * Default divider height in pixels, which show uses as the height of the line view drawn under
     * each row except the last.
     */
    private int layoutmargin = 1;
    private int textSize = 16;
    /**
     * Row height in pixels, converted once when the instance is created.
     */
    private int itemHeight = OtherUtils.dpToPx(48);
    private int gravity = Gravity.CENTER;

    public PopMenuView() {
        win = null;
        menuArr = new ArrayList<>();
    }

    public static PopMenuView getInstance() {
        if (_instance == null) {
            _instance = new PopMenuView();
        }
        return _instance;
    }

    public PopMenuView setTextColor(int color) {
        this.textColor = color;
        return this;
    }

    public PopMenuView setBgColor(int color) {
        this.bgColor = color;
        return this;
    }

    public PopMenuView setLineColor(int color) {
        this.lineColor = color;
        return this;
    }

    public PopMenuView setOnDismissListener(DialogInterface.OnDismissListener onCancelListener) {
        this.onDismissListener = onCancelListener;
        return this;
    }

    /**
     * Each shorter addMenu overload fills one missing argument from the current instance default
     * and passes it to the next longer one. Defaults are read at call time, so a setTextColor call
     * made after addMenu does not restyle entries already added.
     */
    public PopMenuView addMenu(String name, View.OnClickListener event) {
        return addMenu(this.textColor, name, event);
    }

    public PopMenuView addMenu(int text_color, String name, View.OnClickListener event) {
        return addMenu(this.layoutmargin, text_color, name, event);
    }

    public PopMenuView addMenu(int layoutMargin, int text_color, String name, View.OnClickListener event) {
        return addMenu(this.textSize, layoutMargin, text_color, name, event);
    }

    public PopMenuView addMenu(int text_size, int layoutMargin, int text_color, String name, View.OnClickListener event) {
        return addMenu(this.itemHeight, text_size, layoutMargin, text_color, name, event);
    }

    public PopMenuView addMenu(int item_height, int text_size, int layoutMargin, int text_color, String name, View.OnClickListener event) {
        return addMenu(this.gravity, item_height, text_size, layoutMargin, text_color, name, event);
    }

    public PopMenuView addMenu(int gravity, int item_height, int text_size, int layoutMargin, int text_color, String name, View.OnClickListener event) {
        // A dialog left over from an earlier show means a new menu is being built, so the old
        // dialog and its entries are discarded before this entry is added.
        if (win != null) {
            Context context = win.getContext();
            if (context != null && context instanceof Activity) {
                if (!((Activity) context).isFinishing()) {
                    win.dismiss();
                }
            }
            win = null;
            menuArr.clear();
        }
        // A null name or listener adds nothing, and the call still returns this, so the chain
        // continues without an error.
        if (name != null && event != null) {
            MenuItem menu = new MenuItem();
            menu.setName(name);
            menu.setEvent(event);
            menu.setLyoutMargin(layoutMargin);
            // Zero means no explicit colour was given, so the item keeps the textColor it copied
            // from the outer instance when it was constructed.
            if (text_color != 0) {
                menu.setText_color(text_color);
            }
            menu.setText_Size(text_size);
            menu.setItemHeight(item_height);
            menu.setGravity(gravity);
            menuArr.add(menu);
        }

        return this;
    }

    /**
     * Only the first call after a reset builds the dialog, so menus added later are not shown
     * until a new dialog is built. The backdrop click on R.id.root closes the menu.
     */
    public void show(final Context context) {
        if (win == null) {
            ViewGroup popView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.customview_popmenu_view, null);
            popView.findViewById(R.id.root).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    close(context);
                }
            });
            LinearLayout relative_invite = (LinearLayout) popView.findViewById(R.id.relative_invite);
            relative_invite.setBackgroundColor(context.getResources().getColor(bgColor));

            int i = 0;
            // A counter is used instead of an index so the divider can be skipped after the last
            // row. With three items, i is 1, 2 and 3, so dividers follow rows 1 and 2 only.
            for (final MenuItem menu : menuArr) {
                i += 1;
                final LinearLayout.LayoutParams rparams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menu.getItemHeight());

                TextView textView = new TextView(context);
                textView.setLayoutParams(rparams);
                textView.setGravity(menu.getGravity());
                textView.setText(menu.getName());
                textView.setTextSize(menu.getText_Size());
                textView.setTextColor(context.getResources().getColor(menu.getText_color()));
                // Zero is the MenuItem default for bg_color, meaning no background is set, so the
                // row shows the container colour set from bgColor.
                if (menu.getBg_color() != 0) {
                    textView.setBackgroundColor(context.getResources().getColor(menu.getBg_color()));
                }
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // close runs before the item's listener, so a listener that calls
                        // getInstance gets a fresh, empty instance rather than this one.
                        close(context);
                        menu.getEvent().onClick(v);
                    }
                });
                relative_invite.addView(textView);

                if (i < menuArr.size()) {
                    LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, menu.getLyoutMargin());
                    View spliteLine = new View(context);
                    spliteLine.setLayoutParams(lineParams);
                    spliteLine.setBackgroundColor(context.getResources().getColor(lineColor));
                    relative_invite.addView(spliteLine);
                }
            }

            win = new Dialog(context, R.style.Dialog_Fullscreen);
            win.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            win.requestWindowFeature(Window.FEATURE_NO_TITLE);
            win.setContentView(popView);
            win.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            // Back-button or outside cancellation also goes through close, so the entries and the
            // shared instance are reset the same way as for a row tap.
            win.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    close(context);
                }
            });
        }

        // Runs on every show, including reuse of an existing dialog, so a listener set after the
        // first show still takes effect.
        if (onDismissListener != null) {
            win.setOnDismissListener(onDismissListener);
        }

        // The dialog is shown only for an Activity context that is not finishing and, on API 17
        // and later where isDestroyed exists, not destroyed. Any other context leaves the dialog
        // built but hidden.
        if (context != null && context instanceof Activity) {
            boolean activityIsActive = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activityIsActive = !((Activity) context).isDestroyed();
            }

            if (!((Activity) context).isFinishing() && activityIsActive) {
                if (!win.isShowing()) {
                    win.show();
                }
            }
        }
    }

    public void close(Context context) {
        // With a non-Activity or finishing context nothing is reset, so the entries, the dialog
        // reference and the shared instance all stay as they were.
        if (context == null || !(context instanceof Activity) || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        if (menuArr != null) {
            menuArr.clear();
        }

        if (win != null) {
            win.dismiss();
            win = null;
        }
        _instance = null;
    }

    /**
     * Non-static inner class, so its field initialisers copy the outer instance's current
     * textColor, textSize, itemHeight and gravity when each item is created.
     */
    public class MenuItem {
        String name;
        View.OnClickListener event;
        int text_color = textColor;
        /**
         * Zero leaves the row background unset in show; addMenu never calls setBg_color, so
         * entries keep this value.
         */
        int bg_color = 0;
        int text_Size = textSize;
        /**
         * Overwritten by addMenu through setLyoutMargin; show reads it as the height of the
         * divider under this row.
         */
        int layoutmargin = 1;
        int itemHeight = PopMenuView.this.itemHeight;
        int gravity = PopMenuView.this.gravity;

        public int getGravity() {
            return gravity;
        }

        public void setGravity(int gravity) {
            this.gravity = gravity;
        }

        public int getItemHeight() {
            return itemHeight;
        }

        public void setItemHeight(int itemHeight) {
            this.itemHeight = itemHeight;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public View.OnClickListener getEvent() {
            return event;
        }

        public void setEvent(View.OnClickListener event) {
            this.event = event;
        }

        public int getText_color() {
            return text_color;
        }

        public void setText_color(int text_color) {
            this.text_color = text_color;
        }

        public int getText_Size() {
            return text_Size;
        }

        public void setText_Size(int text_Size) {
            this.text_Size = text_Size;
        }

        public int getBg_color() {
            return bg_color;
        }

        public void setBg_color(int bg_color) {
            this.bg_color = bg_color;
        }

        public void setLyoutMargin(int layoutmargin) {
            this.layoutmargin = layoutmargin;
        }

        public int getLyoutMargin() {
            return layoutmargin;
        }
    }
}
