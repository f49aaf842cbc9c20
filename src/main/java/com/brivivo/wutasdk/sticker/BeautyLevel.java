/*
 * Holds a fixed table that maps each FaceType to a native parameter pair and a default strength,
 * and sends strengths to NativeBridge as fractions. applyAll pushes every stored strength,
 * setLevel pushes one value for one type, and exportLevels copies the stored values into the
 * caller's map.
 */
package com.brivivo.wutasdk.sticker;

import com.brivivo.wutasdk.FaceType;
import com.brivivo.wutasdk.jni.NativeBridge;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Face beauty levels passed to the native renderer.
 */

public final class BeautyLevel extends StickerEffect {

    private static final HashMap<FaceType, BeautyLevel> LEVELS
            = new HashMap<>();

    /**
     * Strength on a 0 to 100 scale, set only by the constructor.
     */
    private int level;

    private BeautyLevel(int paramType, int paramId, int level) {
        super(paramType, paramId);
        this.level = level;
    }

    public static void applyAll() {
        Collection<BeautyLevel> effectList = LEVELS.values();
        for (BeautyLevel level : effectList) {
            level.applyLevel(level.level);
        }
    }

    /**
     * Clamps to 0..100, then sends level/100 as a string: 30 gives "0.3", 150 gives "1.0" and -5
     * gives "0.0".
     */
    private void applyLevel(int level) {

        if(level < 0) {
            level = 0;
        }
        if(level > 100) {
            level = 100;
        }

        NativeBridge.setParamString(paramType, paramId,
                String.valueOf((float)level / 100));
    }

    /**
     * A null type is ignored; the value is sent but not stored in the table.
     */
    public static void setLevel(FaceType type, int levelValue) {
        if(type == null) {
            return;
        }
        BeautyLevel level = LEVELS.get(type);
        level.applyLevel(levelValue);
    }

    /**
     * A null map is ignored, and existing keys in the map are overwritten.
     */
    public static void exportLevels(Map<FaceType, Integer> out) {
        if(out != null) {
            Set<FaceType> types = LEVELS.keySet();
            for (FaceType t: types) {
                BeautyLevel level = LEVELS.get(t);
                out.put(t, level.level);
            }
        }
    }

    static {
        // Seven entries; the first two arguments are passed on as paramType and paramId, the third
        // is the default strength.
        LEVELS.put(FaceType.MO_PI,
                new BeautyLevel(0, 0, 50));
        LEVELS.put(FaceType.XIAO_LIAN,
                new BeautyLevel(1, 100, 30));
        LEVELS.put(FaceType.SHOU_LIAN,
                new BeautyLevel(1, 101, 0));
        LEVELS.put(FaceType.XIA_BA,
                new BeautyLevel(1, 102, 50));
        LEVELS.put(FaceType.SHOU_BI,
                new BeautyLevel(1, 103, 30));
        LEVELS.put(FaceType.DA_YAN,
                new BeautyLevel(2, 200, 30));
        LEVELS.put(FaceType.ZUI_XING,
                new BeautyLevel(9, 900, 30));
    }
}
