package com.pelvonor.chat.modules.chatroom.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.modules.chatroom.model.Danmu;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

import master.flame.danmaku.ui.widget.DanmakuView;

/**
 * Flies a live room's bullets (danmu) across its DanmakuView: each one as a line with the sender's
 * avatar, wealth level, VIP badge, name and text.
 */
public class DanmuControl {

    private final Context context;
    private DanmakuView danmakuView;

    public DanmuControl(Context context) {
        this.context = context;
    }

    public void setDanmakuView(DanmakuView danmakuView) {
        this.danmakuView = danmakuView;
    }

    public void addDanmuList(List<Danmu> danmus) {
        if (danmakuView == null || danmus == null) {
            return;
        }
        for (Danmu danmu : danmus) {
            if (danmu != null) {
                danmakuView.addDanmaku(createItem(danmu));
            }
        }
    }

    private View createItem(Danmu danmu) {
        View item = LayoutInflater.from(context).inflate(R.layout.r_danmu_item, danmakuView, false);
        SimpleDraweeView avatar = (SimpleDraweeView) item.findViewById(R.id.sdv_danmu_avatar);
        avatar.setImageURI(OtherUtils.getFileUrl(danmu.getAvatar()));
        ImageView level = (ImageView) item.findViewById(R.id.iv_danmu_level);
        int wealthLevel = Math.max(0, danmu.getWealth_level());
        level.setImageResource(ImageRes.imageWealthRes[Math.min(wealthLevel, ImageRes.imageWealthRes.length - 1)]);
        ImageView vip = (ImageView) item.findViewById(R.id.iv_danmu_vip);
        String vipLevel = danmu.getVip_data() != null ? danmu.getVip_data().getLevel() : null;
        if (vipLevel != null && !"0".equals(vipLevel)) {
            vip.setImageResource(ImageRes.getVipLevel(vipLevel));
            vip.setVisibility(View.VISIBLE);
        } else {
            vip.setVisibility(View.GONE);
        }
        ((TextView) item.findViewById(R.id.tv_danmu_nickname)).setText(danmu.getNickname());
        ((TextView) item.findViewById(R.id.tv_danmu_content)).setText(danmu.getContent());
        return item;
    }

    /**
     * Takes every bullet off the screen.
     */
    public void destroy() {
        if (danmakuView != null) {
            danmakuView.clearDanmakusOnScreen();
        }
    }
}
