/*
 * Shows a bottom-docked dialog where the user tunes face-shaping values, applies a preset face
 * style, picks a colour filter and its strength, or picks a video sticker, and passes each change
 * to a BeautyCallback. The face, style and filter item lists come from the component_wuta.json
 * asset, parsed on a thread started by the constructor. Style presets are built from
 * face_theme_json assets when setFaceValues is called, and the sticker list comes from a network
 * request started in onAttach. Four tabs share one RecyclerView and one SeekBar, and currentType
 * decides which adapter is shown and what the slider drives. Face values live in mFaceValues, are
 * saved to preferences as name=value strings on every dismiss, and are read back by
 * getFaceValuesFromLocal.
 */
package com.pelvonor.chat.modules.chatroom.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.brivivo.wutasdk.FaceType;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Beauty;
import com.pelvonor.chat.model.BeautyBean;
import com.pelvonor.chat.model.FaceTheme;
import com.pelvonor.chat.model.VideoEffect;
import com.pelvonor.chat.modules.me.BeautyCaptureVideoActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class BeautyDialogFragment extends DialogFragment implements View.OnClickListener {
    private static final String BEAUTY_DIR = "asset:///beauty/";
    /**
     * These three are static, so the chosen filter index, its strength and the chosen sticker
     * index carry over to every later instance of the dialog; -1 means nothing chosen, and the
     * alpha of 50 matches the strength a filter gets when first tapped.
     */
    private static int filter_selected = -1;
    private static int filter_alpha = 50;
    private static int effect_selected = -1;
    /**
     * Set in onAttach and used for the list layout manager, the sticker image loader and the
     * network error check.
     */
    private Context context;

    private SeekBar sb_seek_bar;
    private TextView btn_beauty, btn_style, btn_sticker, btn_filter;
    private RecyclerView mRecyclerView;
    private BeautyAdapter beautyAdapter;
    private ArrayList<Beauty> beautyData = new ArrayList<>();

    /**
     * Index of the highlighted item in the beauty or style list. It is reset to -1 in
     * onCreateDialog and on every tab change, and the beauty-tab slider handler reads it as an
     * index into beautyData.
     */
    private int selected = -1;
    /**
     * Which tab is active: 1 beauty, 2 style, 3 sticker, 4 filter, as assigned in onClick.
     */
    private int currentType = 1;

    /**
     * Current value per FaceType; the slider, style presets and getFaceValuesFromLocal all write
     * into it, and saveFaceValuesToLocal persists it.
     */
    private Map<FaceType, Integer> mFaceValues = new HashMap<>();
    /**
     * Map handed to setFaceValues, registered as style preset 1.
     */
    private Map<FaceType, Integer> preSetFaceValues = new HashMap<>();
    private BeautyCallback mBeautyCallback;

    private ArrayList<Beauty> styleData = new ArrayList<>();
    private ArrayList<Beauty> lvjData = new ArrayList<>();
    /**
     * Style index to preset values: key 0 is a fixed neutral preset, key 1 the map from
     * setFaceValues, and each asset theme sits at its digit plus one. Access is synchronized
     * because the loader thread and style clicks both touch it.
     */
    private Map<Integer, Map<FaceType, Integer>> faceThemes = new HashMap<>();
    private StyleAdapter styleAdapter;
    private LVJAdapter lvjAdapter;

    private VideoEffectAdapter videoEffectAdapter;
    private List<VideoEffect> videoEffects;

    /**
     * Index of the applied style, read from preferences at construction, set by a style click, set
     * to -1 once the user drags the beauty slider, and saved on dismiss.
     */
    private int style = PreferenceManager.getInstance().getRoomBeautyStyle();
    /**
     * Sticker last tapped in this instance, used by recoverEffect to reapply it.
     */
    private int current_effect = -1;

    /**
     * Shared slider handler; its meaning depends on currentType, and tabs 2 and 3 ignore it.
     * onProgressChanged also fires for setProgress calls that change the value, not only for user
     * drags.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (currentType) {
                case 1:
                    // Writing into mFaceValues before the callback is what makes the change get
                    // saved on dismiss; a name outside the seven known ones gives null and is
                    // skipped.
                    FaceType faceType = strToFaceType(beautyData.get(selected).getName());
                    if (null != faceType) {
                        mFaceValues.put(faceType, progress);
                        mBeautyCallback.onBeautyChanged(progress, faceType);
                    }
                    break;
                case 4:
                    // Kept in the static field so reopening the filter tab puts the slider back;
                    // filter_selected was already set by the LVJAdapter click.
                    filter_alpha = progress;
                    mBeautyCallback.onFilterChanged(progress, filter_selected);
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            switch (currentType) {
                case 1:
                    // Once the user drags a face value by hand, the result no longer matches any
                    // preset, so the saved style is cleared.
                    style = -1;
                    break;
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {}
    };

    /**
     * The loader thread splits the asset: the a_facetheme group's components fill styleData and
     * the a_lvjing group's components fill lvjData, both directly on the worker thread, while
     * every other entry becomes a beauty item. If the asset can't be read or parsed, getBeautyBean
     * returns null and no list is filled.
     */
    public BeautyDialogFragment() {
        new Thread(new Runnable() {
            public void run() {
                BeautyBean beautyBean = getBeautyBean();
                if (null != beautyBean) {
                    final ArrayList<Beauty> faceItems = new ArrayList<>();
                    for (int i = 0; i < beautyBean.getFace().size(); i++) {
                        BeautyBean.FaceBean faceBean = beautyBean.getFace().get(i);
                        if (faceBean.getName().equalsIgnoreCase("a_facetheme")) {
                            for (int i1 = 0; i1 < faceBean.getComponents().size(); i1++) {
                                BeautyBean.FaceBean.ComponentsBean componentsBean = faceBean.getComponents().get(i1);
                                styleData.add(new Beauty(componentsBean.getName(), componentsBean.getLabel(), componentsBean.getIcon(), ""));
                            }
                        } else if (faceBean.getName().equalsIgnoreCase("a_lvjing")) {
                            for (int i1 = 0; i1 < faceBean.getComponents().size(); i1++) {
                                BeautyBean.FaceBean.ComponentsBean componentsBean = faceBean.getComponents().get(i1);
                                lvjData.add(new Beauty(componentsBean.getName(), componentsBean.getLabel(), componentsBean.getIcon(), ""));
                            }
                        } else {
                            faceItems.add(new Beauty(faceBean.getName(), faceBean.getLabel(), faceBean.getIcon(), faceBean.getIconHover()));
                        }
                    }
                    // Beauty items are added on the main thread, where the adapter reads
                    // beautyData; if the dialog has not been built yet, beautyAdapter is null and
                    // the items appear when initView creates the adapter.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            beautyData.addAll(faceItems);
                            if (null != beautyAdapter)
                                beautyAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Each entry is stored as key=value, so MO_PI at 30 becomes a_mopi=30; the set holds one
     * string per FaceType present in mFaceValues.
     */
    private void saveFaceValuesToLocal() {
        Set<String> mSpFaceValues = new HashSet<>();
        for (Map.Entry<FaceType, Integer> entry : mFaceValues.entrySet()) {
            String faceKey = faceTypeToStr(entry.getKey());
            String valueStr = String.valueOf(entry.getValue());
            mSpFaceValues.add(faceKey + "=" + valueStr);
        }
        PreferenceManager.getInstance().setRoomBeautySet(mSpFaceValues);
        PreferenceManager.getInstance().setRoomBeautyStyle(style);
    }

    /**
     * Returns the live map, not a copy, so a caller's edits change what the dialog saves.
     */
    public Map<FaceType, Integer> getFaceValues() {
        return mFaceValues;
    }

    /**
     * The rebuild runs on a new thread and holds the faceThemes lock for the whole reload. Assets
     * are cleared and reloaded first, then key 0 gets the fixed neutral values and key 1 gets the
     * given map by reference, replacing any asset theme stored at 1.
     */
    public void setFaceValues(Map<FaceType, Integer> faceValues) {
        this.preSetFaceValues = faceValues;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (faceThemes) {
                getFaceThemeFromAssets();
                Map<FaceType, Integer> faceTypeIntegerMap0 = new HashMap<>();
                faceTypeIntegerMap0.put(FaceType.MO_PI, 0);
                faceTypeIntegerMap0.put(FaceType.XIAO_LIAN, 0);
                faceTypeIntegerMap0.put(FaceType.SHOU_LIAN, 0);
                faceTypeIntegerMap0.put(FaceType.XIA_BA, 50);
                faceTypeIntegerMap0.put(FaceType.SHOU_BI, 0);
                faceTypeIntegerMap0.put(FaceType.DA_YAN, 0);
                faceTypeIntegerMap0.put(FaceType.ZUI_XING, 50);
                faceThemes.put(0, faceTypeIntegerMap0);
                faceThemes.put(1, preSetFaceValues);
                }
            }
        }).start();
    }

    /**
     * Stored values are applied only when exactly seven strings are saved, one per FaceType; with
     * any other count mFaceValues comes back unchanged. Each string is split at =, so a_xiaba=50
     * gives XIA_BA 50, and a value that isn't an integer makes Integer.valueOf throw
     * NumberFormatException.
     */
    public Map<FaceType, Integer> getFaceValuesFromLocal() {
        Set<String> mSpFaceValues = PreferenceManager.getInstance().getRoomBeautySet();
        if (mSpFaceValues.size() == 7) {
            for (String faceValueStr : mSpFaceValues) {
                String[] split = faceValueStr.split("=");
                if (split.length >= 2) {
                    FaceType faceType = strToFaceType(split[0]);
                    if (null != faceType) mFaceValues.put(faceType, Integer.valueOf(split[1]));
                }
            }
        }
        return mFaceValues;
    }


    /**
     * When the host is BeautyCaptureVideoActivity, the callback comes from it; any other host must
     * call setBeautyCallback before the user taps, because the item and slider handlers call
     * mBeautyCallback without a null check. Attaching also starts the sticker list fetch.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
        if (activity instanceof BeautyCaptureVideoActivity) {
            mBeautyCallback = ((BeautyCaptureVideoActivity) activity).getWTBeauty().getBeautyCallback();
        }
        initVideoEffectData();
    }

    public void setBeautyCallback(BeautyCallback beautyCallback) {
        this.mBeautyCallback = beautyCallback;
    }

    /**
     * Each time the dialog is built, the tab state goes back to the beauty tab with nothing
     * selected, and the window is docked at the bottom at full width.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity(), R.style.BottomDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);//是否显示标题栏
        dialog.setContentView(R.layout.fragment_beauty_layout);
        dialog.setCanceledOnTouchOutside(true);
        this.selected = -1;
        this.currentType = 1;
        initView(dialog);
        Window window = dialog.getWindow();
        // 获取窗口的参数
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        dialog.getWindow().getAttributes().windowAnimations = R.style.beautyDialogAnim;
        return dialog;
    }

    /**
     * Values are saved on every dismiss, including a tap outside the dialog, since cancel on touch
     * outside is on.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        saveFaceValuesToLocal();
    }

    private void initView(Dialog dialog) {
        dialog.findViewById(R.id.ll_type).setVisibility(View.VISIBLE);
        sb_seek_bar = dialog.findViewById(R.id.sb_seek_bar);
        sb_seek_bar.setLeft(0);
        sb_seek_bar.setRight(100);
        sb_seek_bar.setOnSeekBarChangeListener(this.onSeekBarChangeListener);

        btn_beauty = dialog.findViewById(R.id.btn_beauty);
        btn_beauty.setOnClickListener(this);

        btn_style = dialog.findViewById(R.id.btn_style);
        btn_style.setOnClickListener(this);

        btn_sticker = dialog.findViewById(R.id.btn_sticker);
        btn_sticker.setOnClickListener(this);

        btn_filter = dialog.findViewById(R.id.btn_filter);
        btn_filter.setOnClickListener(this);

        mRecyclerView = dialog.findViewById(R.id.lrv_list);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false));
        beautyAdapter = new BeautyAdapter();
        styleAdapter = new StyleAdapter();
        lvjAdapter = new LVJAdapter();
        videoEffectAdapter = new VideoEffectAdapter();
        // The beauty list is shown first, matching currentType 1.
        mRecyclerView.setAdapter(this.beautyAdapter);
        // BeautyAdapter has already set selected to this position, so later slider moves edit this
        // item. If the item has a stored value, the slider jumps to it; otherwise the slider keeps
        // its last position.
        beautyAdapter.setOnClickListener(new setOnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                FaceType faceType = strToFaceType(beautyData.get(position).getName());
                if (null != faceType && null != mFaceValues.get(faceType))
                    sb_seek_bar.setProgress(mFaceValues.get(faceType));
                if (sb_seek_bar.getVisibility() != View.VISIBLE)
                    sb_seek_bar.setVisibility(View.VISIBLE);
            }
        });
        // The position is checked against the map size, then the preset's keys overwrite the
        // matching entries in mFaceValues, and style records the choice for saving.
        styleAdapter.setOnClickListener(new setOnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                synchronized (faceThemes) {
                if (position < faceThemes.size()) {
                    Map<FaceType, Integer> faceTypeIntegerMap = faceThemes.get(position);
                    mFaceValues.putAll(faceTypeIntegerMap);
                    mBeautyCallback.onStyleChanged(faceTypeIntegerMap);
                    style = position;
                }
                }
            }
        });
        // Picking a filter resets its strength to 50. If the slider was not already at 50,
        // setProgress also fires onProgressChanged, which sends the same strength and
        // filter_selected through the filter case.
        lvjAdapter.setOnClickListener(new setOnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                mBeautyCallback.onFilterChanged(50, position);
                sb_seek_bar.setProgress(50);
                if (sb_seek_bar.getVisibility() != View.VISIBLE)
                    sb_seek_bar.setVisibility(View.VISIBLE);
            }
        });
        // effect_selected was set by the adapter; current_effect is the per-instance copy used by
        // recoverEffect.
        videoEffectAdapter.setOnClickListener(new setOnItemClickListener() {
            @Override
            public void onItemClickListener(View v, int position) {
                current_effect = position;
                VideoEffect videoEffect = videoEffects.get(position);
                mBeautyCallback.onStickerChanged(videoEffect.getFilename());
            }
        });

    }

    /**
     * Maps the seven component names to FaceType; any other name returns null, which every caller
     * here skips. A null name makes the string switch throw NullPointerException.
     */
    private FaceType strToFaceType(String name) {
        FaceType faceType = null;
        switch (name) {
            case "a_mopi":
                faceType = FaceType.MO_PI;
                break;
            case "a_xiaolian":
                faceType = FaceType.XIAO_LIAN;
                break;
            case "a_shoulian":
                faceType = FaceType.SHOU_LIAN;
                break;
            case "a_xiaba":
                faceType = FaceType.XIA_BA;
                break;
            case "a_shoubi":
                faceType = FaceType.SHOU_BI;
                break;
            case "a_dayan":
                faceType = FaceType.DA_YAN;
                break;
            case "a_zuixing":
                faceType = FaceType.ZUI_XING;
                break;
        }
        return faceType;
    }

    /**
     * Inverse of strToFaceType, used as the key prefix when saving; a FaceType outside the seven
     * cases gives an empty string.
     */
    private String faceTypeToStr(FaceType faceType) {
        String label = "";
        switch (faceType) {
            case MO_PI:
                label = "a_mopi";
                break;
            case XIA_BA:
                label = "a_xiaba";
                break;
            case SHOU_BI:
                label = "a_shoubi";
                break;
            case XIAO_LIAN:
                label = "a_xiaolian";
                break;
            case DA_YAN:
                label = "a_dayan";
                break;
            case SHOU_LIAN:
                label = "a_shoulian";
                break;
            case ZUI_XING:
                label = "a_zuixing";
                break;
        }
        return label;
    }

    /**
     * An unknown view id falls back to type 1. Nothing happens when the tapped tab is already
     * active. Otherwise the slider is hidden and the selection cleared, so an index from the old
     * list is not used against the new one.
     */
    @Override
    public void onClick(View v) {
        int type = 1;
        switch (v.getId()) {
            case R.id.btn_beauty:
                type = 1;
                break;
            case R.id.btn_style:
                type = 2;
                break;
            case R.id.btn_sticker:
                type = 3;
                break;
            case R.id.btn_filter:
                type = 4;
                break;
            default:
                break;
        }
        if (currentType != type) {
            currentType = type;
            sb_seek_bar.setVisibility(View.GONE);
            this.selected = -1;
            setTextColor(v);
        }
    }

    /**
     * Greys all four tab labels, highlights the tapped one, and swaps the list adapter. The style
     * tab marks and scrolls to the saved style. The filter tab brings the slider back at the
     * stored strength only when a filter was chosen earlier.
     */
    private void setTextColor(View v) {
        btn_beauty.setTextColor(getResources().getColor(R.color.black9));
        btn_style.setTextColor(getResources().getColor(R.color.black9));
        btn_sticker.setTextColor(getResources().getColor(R.color.black9));
        btn_filter.setTextColor(getResources().getColor(R.color.black9));
        ((TextView) v).setTextColor(getResources().getColor(R.color.global_color));
        switch (v.getId()) {
            case R.id.btn_beauty:
                mRecyclerView.setAdapter(beautyAdapter);
                break;
            case R.id.btn_style:
                this.selected = style;
                mRecyclerView.setAdapter(styleAdapter);
                if (this.selected != -1)
                    mRecyclerView.scrollToPosition(this.selected);
                break;
            case R.id.btn_sticker:
                mRecyclerView.setAdapter(videoEffectAdapter);
                if (effect_selected != -1)
                    mRecyclerView.scrollToPosition(effect_selected);
                break;
            case R.id.btn_filter:
                if (filter_selected != -1) {
                    sb_seek_bar.setProgress(filter_alpha);
                    if (sb_seek_bar.getVisibility() != View.VISIBLE)
                        sb_seek_bar.setVisibility(View.VISIBLE);
                }
                mRecyclerView.setAdapter(lvjAdapter);
                if (filter_selected != -1)
                    mRecyclerView.scrollToPosition(filter_selected);
                break;
        }
    }

    /**
     * 获取精修脸型配置
     */
    private void getFaceThemeFromAssets() {
        // Lists folders under face_theme_json that start with face_theme and reads the single
        // character after that prefix as the theme number; face_theme2 lands at key 3, leaving
        // keys 0 and 1 for the presets setFaceValues adds. Each fraction in index.json is
        // multiplied by 100 and truncated, so 0.5 becomes 50. Any exception, such as a non-digit
        // after the prefix, ends the loop, but themes already stored stay.
        try {
            faceThemes.clear();
            String[] files = MyApplication.applicationContext.getAssets().list("face_theme_json");
            for (String na : files) {
                if (na.startsWith("face_theme")) {
                    Integer theme_index = Integer.valueOf(na.substring("face_theme".length(), "face_theme".length() + 1));
                    String name = "face_theme_json/" + na + "/index.json";
                    InputStreamReader inputReader = new InputStreamReader(MyApplication.applicationContext.getAssets().open(name), "UTF-8");
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    StringBuilder stringBuilder = new StringBuilder();
                    String line = "";
                    while ((line = bufReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufReader.close();
                    inputReader.close();
                    FaceTheme face_theme = JSON.parseObject(stringBuilder.toString(), FaceTheme.class);
                    Map<FaceType, Integer> faceTypeIntegerMap = new HashMap<>();
                    faceTypeIntegerMap.put(FaceType.MO_PI, (int) (face_theme.getA_mopi() * 100.0));
                    faceTypeIntegerMap.put(FaceType.XIAO_LIAN, (int) (face_theme.getA_xiaolian() * 100.0));
                    faceTypeIntegerMap.put(FaceType.SHOU_LIAN, (int) (face_theme.getA_shoulian() * 100.0));
                    faceTypeIntegerMap.put(FaceType.XIA_BA, (int) (face_theme.getA_xiaba() * 100.0));
                    faceTypeIntegerMap.put(FaceType.SHOU_BI, (int) (face_theme.getA_shoubi() * 100.0));
                    faceTypeIntegerMap.put(FaceType.DA_YAN, (int) (face_theme.getA_dayan() * 100.0));
                    faceTypeIntegerMap.put(FaceType.ZUI_XING, (int) (face_theme.getA_zuixing() * 100.0));
                    faceThemes.put(theme_index + 1, faceTypeIntegerMap);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the whole asset, joining lines without newlines, which JSON parsing tolerates, and
     * returns null on any read or parse failure.
     */
    private BeautyBean getBeautyBean() {
        BeautyBean beautyBean = null;
        try {
            InputStreamReader inputReader = new InputStreamReader(MyApplication.applicationContext.getAssets().open("component_wuta.json"), "UTF-8");
            BufferedReader bufReader = new BufferedReader(inputReader);
            StringBuilder stringBuilder = new StringBuilder();
            String line = "";
            while ((line = bufReader.readLine()) != null) {
                stringBuilder.append(line);
            }
            bufReader.close();
            inputReader.close();
            beautyBean = JSON.parseObject(stringBuilder.toString(), BeautyBean.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return beautyBean;
    }

    /**
     * Holds the icon and label views of one item_beauty row.
     */
    class BeautyViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iv_icon;
        private TextView tv_label;

        public BeautyViewHolder(View itemView) {
            super(itemView);
            iv_icon = itemView.findViewById(R.id.iv_icon);
            tv_label = itemView.findViewById(R.id.tv_label);
        }
    }

    /**
     * Shows the hover icon for the selected item and the plain icon for the rest. A click sets
     * selected, rebinds every row so the old highlight clears, and then calls the listener, which
     * must already be set because there is no null check. Setting selected before the listener
     * runs lets the slider edit the tapped item.
     */
    class BeautyAdapter extends RecyclerView.Adapter {
        private setOnItemClickListener onClickListener;

        public void setOnClickListener(setOnItemClickListener listener) {
            onClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BeautyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_beauty, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            BeautyViewHolder beautyViewHolder = (BeautyViewHolder) holder;
            final Beauty beauty = beautyData.get(position);
            beautyViewHolder.tv_label.setText(beauty.getLabel());
            String url1 = BEAUTY_DIR + beauty.getIconHover();
            String url2 = BEAUTY_DIR + beauty.getIcon();
            beautyViewHolder.iv_icon.setImageURI(Uri.parse(selected == position ? url1 : url2));
            beautyViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = position;
                    notifyDataSetChanged();
                    onClickListener.onItemClickListener(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return beautyData.size();
        }
    }

    /**
     * Used by both the style and the filter lists; the hover view's background becomes a ring to
     * mark the chosen item.
     */
    class StyleViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_icon, civ_icon_hover;
        private TextView tv_label;

        public StyleViewHolder(View itemView) {
            super(itemView);
            civ_icon = itemView.findViewById(R.id.civ_icon);
            civ_icon_hover = itemView.findViewById(R.id.civ_icon_hover);
            tv_label = itemView.findViewById(R.id.tv_label);
        }
    }

    /**
     * Highlights via the shared selected field, which setTextColor sets to the saved style when
     * the tab opens.
     */
    class StyleAdapter extends RecyclerView.Adapter {
        private setOnItemClickListener onClickListener;

        public void setOnClickListener(setOnItemClickListener listener) {
            onClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_style, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            StyleViewHolder styleViewHolder = (StyleViewHolder) holder;
            final Beauty beauty = styleData.get(position);
            styleViewHolder.civ_icon.setImageURI(Uri.parse(BEAUTY_DIR + beauty.getIcon()));
            styleViewHolder.civ_icon_hover.setBackgroundResource(selected == position ? R.drawable.shape_circle_stroke : R.color.transparent);
            styleViewHolder.tv_label.setText(beauty.getLabel());
            styleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selected = position;
                    notifyDataSetChanged();
                    onClickListener.onItemClickListener(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return styleData.size();
        }
    }

    /**
     * Reuses StyleViewHolder with the item_lvj layout, so that layout must provide the same view
     * ids. The highlight comes from the static filter_selected, so it persists across dialog
     * instances.
     */
    class LVJAdapter extends RecyclerView.Adapter {
        private setOnItemClickListener onClickListener;

        public void setOnClickListener(setOnItemClickListener listener) {
            onClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new StyleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_lvj, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            StyleViewHolder styleViewHolder = (StyleViewHolder) holder;
            final Beauty beauty = lvjData.get(position);
            styleViewHolder.civ_icon.setImageURI(Uri.parse(BEAUTY_DIR + beauty.getIcon()));
            styleViewHolder.civ_icon_hover.setBackgroundResource(filter_selected == position ? R.drawable.shape_circle_stroke : R.color.transparent);
            styleViewHolder.tv_label.setText(beauty.getLabel());
            styleViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter_selected = position;
                    notifyDataSetChanged();
                    onClickListener.onItemClickListener(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return lvjData.size();
        }
    }

    /**
     * Item tap callback shared by all four adapters; position is the index in that adapter's list.
     */
    public interface setOnItemClickListener {
        void onItemClickListener(View v, int position);
    }

    /**
     * Holds the sticker image and the ring view that marks the chosen sticker.
     */
    class VideoEffectHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView civ_icon, civ_icon_hover;

        public VideoEffectHolder(View itemView) {
            super(itemView);
            civ_icon = itemView.findViewById(R.id.civ_icon);
            civ_icon_hover = itemView.findViewById(R.id.civ_icon_hover);
        }
    }

    /**
     * Shows stickers from the network list; the count stays 0 until a response fills videoEffects.
     */
    class VideoEffectAdapter extends RecyclerView.Adapter {
        private setOnItemClickListener onClickListener;

        public void setOnClickListener(setOnItemClickListener listener) {
            onClickListener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VideoEffectHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_effect, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            VideoEffectHolder videoEffectHolder = (VideoEffectHolder) holder;
            final VideoEffect beauty = videoEffects.get(position);
            // Sticker icons are loaded from a remote URL, unlike the asset-based icons of the
            // other lists.
            OtherUtils.displayImage(context, beauty.getUrl(), videoEffectHolder.civ_icon);
            videoEffectHolder.civ_icon_hover.setBackgroundResource(effect_selected == position ? R.drawable.shape_circle_stroke : R.color.transparent);
            videoEffectHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    effect_selected = position;
                    notifyDataSetChanged();
                    if (null != onClickListener)
                        onClickListener.onItemClickListener(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return null == videoEffects ? 0 : videoEffects.size();
        }
    }

    /**
     * Fetches only while the list is null or empty, so a reattached instance that already has
     * stickers skips the request. A response is used only when showErrorCode reports no error; a
     * missing video_effect key makes get throw JSONException, which is caught. Network errors are
     * ignored, so the list stays empty.
     */
    private void initVideoEffectData() {
        if (null == videoEffects || videoEffects.size() == 0) {
            String url = ApiUtils.getApiUserInfo("video_effect");
            JsonObjectRequest request = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            try {
                                if (!MySingleton.showErrorCode(context, jsonObject)) {
                                    if (null != jsonObject.get("video_effect")) {
                                        videoEffects = JSON.parseArray(jsonObject.getString("video_effect"), VideoEffect.class);
                                        if (null != videoEffectAdapter)
                                            videoEffectAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                        }
                    }
            );
            // 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1, so every retry uses
            // the same timeout.
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }

    /**
     * Receives each change: a single face value, a whole preset, a filter strength with its index
     * in lvjData, or a sticker file name, where an empty name is what recoverEffect sends to clear
     * the sticker.
     */
    public interface BeautyCallback {
        void onBeautyChanged(int progress, FaceType faceType);

        void onStyleChanged(Map<FaceType, Integer> faceTypeIntegerMap);

        void onFilterChanged(int alpha, int path);

        void onStickerChanged(int width_height, String path);

        void onStickerChanged(String path);
    }

    /**
     * First clears the sticker, then reapplies the one last tapped in this instance. The
     * greater-than-zero check means a sticker at position 0 is not reapplied, and neither is one
     * when nothing was tapped.
     */
    public void recoverEffect() {
        if (null != mBeautyCallback) {
            mBeautyCallback.onStickerChanged("");
        }

        if (current_effect > 0) {
            VideoEffect videoEffect = videoEffects.get(current_effect);
            if (null != mBeautyCallback) {
                mBeautyCallback.onStickerChanged(videoEffect.getFilename());
            }
        }
    }
}
