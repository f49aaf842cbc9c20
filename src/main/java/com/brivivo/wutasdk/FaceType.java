package com.brivivo.wutasdk;

/**
 * The face adjustments the beauty renderer offers: smoothing (MO_PI), small face (XIAO_LIAN),
 * thin face (SHOU_LIAN), chin (XIA_BA), thin nose (SHOU_BI), big eyes (DA_YAN) and mouth shape
 * (ZUI_XING).
 */
public enum FaceType {
    MO_PI,
    XIAO_LIAN,
    SHOU_LIAN,
    XIA_BA,
    SHOU_BI,
    DA_YAN,
    ZUI_XING
}
