/*
 * Turns level values and tag names into Android resource ids, relative asset paths and size pairs
 * for display code. All members are static and keep no state. Callers either index the two level
 * arrays directly by level number or pass a level code to a switch-based lookup. The switch
 * lookups take the strings "1", "2" and "3" (one takes ints), and most map anything else to a
 * fallback. The two tag lookups return matching selected and editing drawables for the same four
 * literal tag names.
 */
package com.pelvonor.chat.config.preference;

import android.content.Context;

import com.pelvonor.chat.R;

/**
 * Only a holder for constants and static lookups, so there is nothing to construct or initialise
 * before use.
 */
public class ImageRes {

    /**
     * The array is indexed directly by live level, so index 0 repeats the level-1 drawable and
     * level n reads entry n. It has 28 entries, so valid levels are 0 to 27; a higher or negative
     * level throws ArrayIndexOutOfBoundsException. Adding a level means appending a drawable at
     * the end.
     */
    public final static int[] imageLiveLevelRes = {R.drawable.zhibo_level_1, R.drawable.zhibo_level_1, R.drawable.zhibo_level_2, R.drawable.zhibo_level_3, R.drawable.zhibo_level_4, R.drawable.zhibo_level_5, R.drawable.zhibo_level_6, R.drawable.zhibo_level_7, R.drawable.zhibo_level_8, R.drawable.zhibo_level_9, R.drawable.zhibo_level_10, R.drawable.zhibo_level_11, R.drawable.zhibo_level_12, R.drawable.zhibo_level_13, R.drawable.zhibo_level_14, R.drawable.zhibo_level_15, R.drawable.zhibo_level_16, R.drawable.zhibo_level_17, R.drawable.zhibo_level_18, R.drawable.zhibo_level_19, R.drawable.zhibo_level_20, R.drawable.zhibo_level_21, R.drawable.zhibo_level_22, R.drawable.zhibo_level_23, R.drawable.zhibo_level_24, R.drawable.zhibo_level_25, R.drawable.zhibo_level_26, R.drawable.zhibo_level_27};
    /**
     * Same layout as the live-level array: index 0 duplicates level 1 so that wealth level n maps
     * to entry n. It has 200 entries, so valid levels are 0 to 199. For example, level 57 reads
     * caifu_level_57, and level 200 throws ArrayIndexOutOfBoundsException.
     */
    public final static int[] imageWealthRes = {R.drawable.caifu_level_1, R.drawable.caifu_level_1, R.drawable.caifu_level_2, R.drawable.caifu_level_3, R.drawable.caifu_level_4, R.drawable.caifu_level_5, R.drawable.caifu_level_6, R.drawable.caifu_level_7, R.drawable.caifu_level_8, R.drawable.caifu_level_9, R.drawable.caifu_level_10, R.drawable.caifu_level_11, R.drawable.caifu_level_12, R.drawable.caifu_level_13, R.drawable.caifu_level_14, R.drawable.caifu_level_15, R.drawable.caifu_level_16, R.drawable.caifu_level_17, R.drawable.caifu_level_18, R.drawable.caifu_level_19, R.drawable.caifu_level_20, R.drawable.caifu_level_21, R.drawable.caifu_level_22, R.drawable.caifu_level_23, R.drawable.caifu_level_24, R.drawable.caifu_level_25, R.drawable.caifu_level_26, R.drawable.caifu_level_27, R.drawable.caifu_level_28, R.drawable.caifu_level_29, R.drawable.caifu_level_30, R.drawable.caifu_level_31, R.drawable.caifu_level_32, R.drawable.caifu_level_33, R.drawable.caifu_level_34, R.drawable.caifu_level_35, R.drawable.caifu_level_36, R.drawable.caifu_level_37, R.drawable.caifu_level_38, R.drawable.caifu_level_39, R.drawable.caifu_level_40, R.drawable.caifu_level_41, R.drawable.caifu_level_42, R.drawable.caifu_level_43, R.drawable.caifu_level_44, R.drawable.caifu_level_45, R.drawable.caifu_level_46, R.drawable.caifu_level_47, R.drawable.caifu_level_48, R.drawable.caifu_level_49, R.drawable.caifu_level_50, R.drawable.caifu_level_51, R.drawable.caifu_level_52, R.drawable.caifu_level_53, R.drawable.caifu_level_54, R.drawable.caifu_level_55, R.drawable.caifu_level_56, R.drawable.caifu_level_57, R.drawable.caifu_level_58, R.drawable.caifu_level_59, R.drawable.caifu_level_60, R.drawable.caifu_level_61, R.drawable.caifu_level_62, R.drawable.caifu_level_63, R.drawable.caifu_level_64, R.drawable.caifu_level_65, R.drawable.caifu_level_66, R.drawable.caifu_level_67, R.drawable.caifu_level_68, R.drawable.caifu_level_69, R.drawable.caifu_level_70, R.drawable.caifu_level_71, R.drawable.caifu_level_72, R.drawable.caifu_level_73, R.drawable.caifu_level_74, R.drawable.caifu_level_75, R.drawable.caifu_level_76, R.drawable.caifu_level_77, R.drawable.caifu_level_78, R.drawable.caifu_level_79, R.drawable.caifu_level_80, R.drawable.caifu_level_81, R.drawable.caifu_level_82, R.drawable.caifu_level_83, R.drawable.caifu_level_84, R.drawable.caifu_level_85, R.drawable.caifu_level_86, R.drawable.caifu_level_87, R.drawable.caifu_level_88, R.drawable.caifu_level_89, R.drawable.caifu_level_90, R.drawable.caifu_level_91, R.drawable.caifu_level_92, R.drawable.caifu_level_93, R.drawable.caifu_level_94, R.drawable.caifu_level_95, R.drawable.caifu_level_96, R.drawable.caifu_level_97, R.drawable.caifu_level_98, R.drawable.caifu_level_99, R.drawable.caifu_level_100, R.drawable.caifu_level_101, R.drawable.caifu_level_102, R.drawable.caifu_level_103, R.drawable.caifu_level_104, R.drawable.caifu_level_105, R.drawable.caifu_level_106, R.drawable.caifu_level_107, R.drawable.caifu_level_108, R.drawable.caifu_level_109, R.drawable.caifu_level_110, R.drawable.caifu_level_111, R.drawable.caifu_level_112, R.drawable.caifu_level_113, R.drawable.caifu_level_114, R.drawable.caifu_level_115, R.drawable.caifu_level_116, R.drawable.caifu_level_117, R.drawable.caifu_level_118, R.drawable.caifu_level_119, R.drawable.caifu_level_120, R.drawable.caifu_level_121, R.drawable.caifu_level_122, R.drawable.caifu_level_123, R.drawable.caifu_level_124, R.drawable.caifu_level_125, R.drawable.caifu_level_126, R.drawable.caifu_level_127, R.drawable.caifu_level_128, R.drawable.caifu_level_129, R.drawable.caifu_level_130, R.drawable.caifu_level_131, R.drawable.caifu_level_132, R.drawable.caifu_level_133, R.drawable.caifu_level_134, R.drawable.caifu_level_135, R.drawable.caifu_level_136, R.drawable.caifu_level_137, R.drawable.caifu_level_138, R.drawable.caifu_level_139, R.drawable.caifu_level_140, R.drawable.caifu_level_141, R.drawable.caifu_level_142, R.drawable.caifu_level_143, R.drawable.caifu_level_144, R.drawable.caifu_level_145, R.drawable.caifu_level_146, R.drawable.caifu_level_147, R.drawable.caifu_level_148, R.drawable.caifu_level_149, R.drawable.caifu_level_150, R.drawable.caifu_level_151, R.drawable.caifu_level_152, R.drawable.caifu_level_153, R.drawable.caifu_level_154, R.drawable.caifu_level_155, R.drawable.caifu_level_156, R.drawable.caifu_level_157, R.drawable.caifu_level_158, R.drawable.caifu_level_159, R.drawable.caifu_level_160, R.drawable.caifu_level_161, R.drawable.caifu_level_162, R.drawable.caifu_level_163, R.drawable.caifu_level_164, R.drawable.caifu_level_165, R.drawable.caifu_level_166, R.drawable.caifu_level_167, R.drawable.caifu_level_168, R.drawable.caifu_level_169, R.drawable.caifu_level_170, R.drawable.caifu_level_171, R.drawable.caifu_level_172, R.drawable.caifu_level_173, R.drawable.caifu_level_174, R.drawable.caifu_level_175, R.drawable.caifu_level_176, R.drawable.caifu_level_177, R.drawable.caifu_level_178, R.drawable.caifu_level_179, R.drawable.caifu_level_180, R.drawable.caifu_level_181, R.drawable.caifu_level_182, R.drawable.caifu_level_183, R.drawable.caifu_level_184, R.drawable.caifu_level_185, R.drawable.caifu_level_186, R.drawable.caifu_level_187, R.drawable.caifu_level_188, R.drawable.caifu_level_189, R.drawable.caifu_level_190, R.drawable.caifu_level_191, R.drawable.caifu_level_192, R.drawable.caifu_level_193, R.drawable.caifu_level_194, R.drawable.caifu_level_195, R.drawable.caifu_level_196, R.drawable.caifu_level_197, R.drawable.caifu_level_198, R.drawable.caifu_level_199};

    /**
     * Returns a drawable resource id for a membership code. A null code throws
     * NullPointerException, because a Java switch on a null String does so.
     */
    public static int getVipLevel(String level) {
        int imageRes;
        switch (level) {
            case "1":
                imageRes = R.drawable.vip_ordinary_member;
                break;
            case "2":
                imageRes = R.drawable.vip_senior_member;
                break;
            case "3":
                imageRes = R.drawable.vip_diamond_member;
                break;
            // "0" is listed only for clarity; it shares the fallback with every unrecognised code,
            // including an empty string.
            case "0":
            default:
                imageRes = R.drawable.vip_unopened;
                break;
        }
        return imageRes;
    }

    /**
     * @param ward_level 1银、2金、3王
     */
    public static int getWardLevel(String ward_level) {
        // Codes "1" to "3" choose the three guard badges. Like every string switch here except the
        // two tag lookups, a null code throws NullPointerException.
        int level;
        switch (ward_level) {
            case "1":
                level = R.drawable.icon_silvershouhu;
                break;
            case "2":
                level = R.drawable.icon_goldshouhu;
                break;
            case "3":
                level = R.drawable.icon_kingshouhu;
                break;
            // Unknown codes get the level-1 badge, so callers cannot tell an invalid code from
            // level 1.
            default:
                level = R.drawable.icon_silvershouhu;
        }
        return level;
    }

    /**
     * Gives the voice-room variant of the guard badge for the same three codes.
     */
    public static int getVoiceWardLevel(String ward_level) {
        int level;
        switch (ward_level) {
            case "1":
                level = R.drawable.yyl_sh_big_bai;
                break;
            case "2":
                level = R.drawable.yyl_sh_big_huang;
                break;
            case "3":
                level = R.drawable.yyl_sh_big_wang;
                break;
            // Unlike getWardLevel, an unknown code gets a separate drawable instead of the level-1
            // badge. Callers can therefore show a distinct state when no valid guard level is
            // present.
            default:
                level = R.drawable.yuyin_quanquan;
        }
        return level;
    }

    /**
     * Takes the level as an int, unlike the other lookups, and resolves the text through the
     * context's resources. The context is used only when the level is 1, 2 or 3.
     */
    public static String getWardLevelString(int ward_level,Context context) {
        // Starts as null and has no default branch, so any level other than 1 to 3 returns null.
        // Callers must check the result before displaying it.
        String level = null;
        switch (ward_level) {
            case 1:
                level = context.getResources().getString(R.string.protect_open_silvershouhu);
                break;
            case 2:
                level = context.getResources().getString(R.string.protect_open_goldshouhu);
                break;
            case 3:
                level = context.getResources().getString(R.string.protect_open_kingshouhu);
                break;
        }
        return level;
    }

    /**
     * Returns a relative path that starts with a slash; no host or scheme is added here. Codes "1"
     * to "3" select in_level_1 to in_level_3.
     */
    public static String getProtectRotateUrl(String ward_level) {
        String image_url;
        switch (ward_level) {
            case "1":
                image_url = "/assets/api/room/ward/in_level_1.webp";
                break;
            case "2":
                image_url = "/assets/api/room/ward/in_level_2.webp";
                break;
            case "3":
                image_url = "/assets/api/room/ward/in_level_3.webp";
                break;
            // An unknown code falls back to the level-1 path. It does not fail, so a bad code
            // shows the smallest effect.
            default:
                image_url = "/assets/api/room/ward/in_level_1.webp";
        }
        return image_url;
    }

    /**
     * Returns a two-element pair whose values grow with the level: "1" gives 80 and 49, "2" gives
     * 100 and 68, "3" gives 120 and 81.
     */
    public static int[] getProtectRotateSize(String ward_level) {
        // A new array is allocated on each call, so a caller may change the returned pair without
        // affecting later calls.
        int[] imageSize = new int[2];
        switch (ward_level) {
            case "1":
                imageSize[0] = 80;
                imageSize[1] = 49;
                break;
            case "2":
                imageSize[0] = 100;
                imageSize[1] = 68;
                break;
            case "3":
                imageSize[0] = 120;
                imageSize[1] = 81;
                break;
            // The fallback repeats the level-1 pair, which keeps it matched with the level-1 image
            // from getProtectRotateUrl.
            default:
                imageSize[0] = 80;
                imageSize[1] = 49;
        }
        return imageSize;
    }

    /**
     * Returns an R.color resource id, not a resolved colour value. Callers must resolve it through
     * resources before passing it to a view's text colour.
     */
    public static int getWardNameColor(String ward_level) {
        int color;
        switch (ward_level) {
            case "1":
                color = R.color.color_silvershouhu;
                break;
            case "2":
                color = R.color.color_goldshouhu;
                break;
            case "3":
                color = R.color.color_kingshouhu;
                break;
            default:
                color = R.color.color_silvershouhu;
        }
        return color;
    }

    /**
     * Picks the background drawable for the guard entry effect.
     */
    public static int getWardEffectBgDrawable(String ward_level) {
        int drawable;
        switch (ward_level) {
            case "1":
                drawable = R.drawable.zhibojian_jin_baiyin;
                break;
            case "2":
                drawable = R.drawable.zhibojian_jin_huangjin;
                break;
            case "3":
                drawable = R.drawable.zhibojian_jin_wangzhe;
                break;
            // Unknown codes get a fourth drawable of their own, not the level-1 one, unlike the
            // name-colour and badge lookups.
            default:
                drawable = R.drawable.zhibojian_jin_gaodengji;
        }
        return drawable;
    }

    /**
     * Like getWardNameColor, this returns a colour resource id. Level 1 and unknown codes both
     * give white, so only levels 2 and 3 get their own effect colours.
     */
    public static int getWardEffectNameColor(String ward_level) {
        int color;
        switch (ward_level) {
            case "1":
                color = R.color.white;
                break;
            case "2":
                color = R.color.color_effect_goldshouhu;
                break;
            case "3":
                color = R.color.color_effect_kingshouhu;
                break;
            default:
                color = R.color.white;
        }
        return color;
    }

    /**
     * Despite the name, this returns a drawable id, the selected-state label background for a
     * parent tag. Null and unknown tags both fall back to the blue drawable, so the method never
     * throws on null.
     */
    public static int getTagBgColor(String parentTag) {
        int color = R.drawable.me_edit_information_label_blue_selected;
        // The null check is required because a switch on a null String would throw. The "外形" case
        // below sets the same value as the default, so removing it would change nothing.
        if (parentTag != null) {
            switch (parentTag) {
                case "性格":
                    color = R.drawable.me_edit_information_label_orange_selected;
                    break;
                case "外形":
                    color = R.drawable.me_edit_information_label_blue_selected;
                    break;
                case "爱好":
                    color = R.drawable.me_edit_information_label_green_selected;
                    break;
                case "技能":
                    color = R.drawable.me_edit_information_label_red_selected;
                    break;
            }
        }
        return color;
    }

    /**
     * Mirrors getTagBgColor with the editing-state _bg drawables. The same tag string picks the
     * same colour family in both methods, so selected and editing labels stay consistent. Any new
     * tag must be added to both switches.
     */
    public static int getTagEditBgColor(String parentTag) {
        int color = R.drawable.me_edit_information_label_blue_bg;
        // Null and unmatched tags keep the blue default set above, in the same way as the
        // selected-state lookup.
        if (parentTag != null) {
            switch (parentTag) {
                case "性格":
                    color = R.drawable.me_edit_information_label_orange_bg;
                    break;
                case "外形":
                    color = R.drawable.me_edit_information_label_blue_bg;
                    break;
                case "爱好":
                    color = R.drawable.me_edit_information_label_green_bg;
                    break;
                case "技能":
                    color = R.drawable.me_edit_information_label_red_bg;
                    break;
            }
        }
        return color;
    }

}
