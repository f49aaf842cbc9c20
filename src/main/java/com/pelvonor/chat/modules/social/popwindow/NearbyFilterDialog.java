/*
 * For each select entry of the config, builds a label and a horizontal radio group whose buttons
 * carry their option position as a tag. The groups are kept in a list parallel to the entries. On
 * confirm, each group's checked tag is written back into the same entry object, so the config
 * passed in is changed in place. Cancel only dismisses. The dialog field lets a second call close
 * the one still open.
 */
package com.pelvonor.chat.modules.social.popwindow;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The filter of the nearby lists: one row of choices for each entry the server's near_config
 * gives (gender, age, ...). Confirming stores the choices as each entry's index and hands the
 * config to the listener, which reloads with them.
 */
public class NearbyFilterDialog {

    /**
     * Told the config with the chosen indexes.
     */
    public interface NearbyFilterListener {
        /**
         * Receives the same config instance given to show, its entries already changed.
         */
        void updateData(NearConfig config);
    }

    private Dialog dialog;

    public void show(Context context, final NearbyFilterListener listener, final NearConfig config) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.s_dialog_nearby_filter);
        LinearLayout rows = (LinearLayout) dialog.findViewById(R.id.s_filter_rows);

        final List<RadioGroup> groups = new ArrayList<>();
        // A null select list yields a dialog with only its buttons instead of a crash.
        final List<NearConfig.SelcetEntry> entries = config.getSelect() != null ? config.getSelect() : new ArrayList<NearConfig.SelcetEntry>();
        for (NearConfig.SelcetEntry entry : entries) {
            TextView name = new TextView(context);
            name.setText(entry.getName());
            name.setTextColor(context.getResources().getColor(R.color.black3));
            name.setPadding(0, OtherUtils.dpToPx(10), 0, OtherUtils.dpToPx(4));
            rows.addView(name);

            RadioGroup group = new RadioGroup(context);
            group.setOrientation(RadioGroup.HORIZONTAL);
            // A null data list yields a label with an empty row.
            List<NearConfig.SelcetEntry.EntryOBject> options = entry.getData() != null ? entry.getData() : new ArrayList<NearConfig.SelcetEntry.EntryOBject>();
            for (int i = 0; i < options.size(); i++) {
                RadioButton option = new RadioButton(context);
                // Each button needs its own id, so the RadioGroup can keep a single one checked
                // and getCheckedRadioButtonId can find it.
                option.setId(View.generateViewId());
                option.setText(options.get(i).getValue());
                // The tag is the option's position: the third option is tagged 2, and that is the
                // value stored as the entry's index.
                option.setTag(i);
                group.addView(option, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Preselects the stored choice; an index outside the options checks nothing.
                if (i == entry.getIndex()) {
                    option.setChecked(true);
                }
            }
            rows.addView(group);
            // groups.get(i) pairs with entries.get(i) because both are filled in the same loop,
            // which confirm relies on.
            groups.add(group);
        }

        dialog.findViewById(R.id.s_filter_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < groups.size(); i++) {
                    // With nothing checked the id is -1, findViewById returns null, and that entry
                    // keeps its old index.
                    View checked = groups.get(i).findViewById(groups.get(i).getCheckedRadioButtonId());
                    if (checked != null) {
                        entries.get(i).setIndex((Integer) checked.getTag());
                    }
                }
                dialog.dismiss();
                if (listener != null) {
                    listener.updateData(config);
                }
            }
        });
        dialog.findViewById(R.id.s_filter_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // The sheet spans the full width at the bottom and is only as tall as its rows.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.show();
    }
}
