/*
 * Holds beauty and filter settings as public mutable fields that start at zero or null until a
 * caller assigns them.
 */
package com.tencent.liteav.beautykit;

import android.graphics.Bitmap;

/**
 * 美颜效果的数据结构
 */
public class BeautyParams {
    public int mBeautyLevel = 0; // 美颜
    public int mBeautyStyle = 0; // 美颜风格
    public int mWhiteLevel  = 0; // 美白
    public int mRuddyLevel  = 0; // 红润

    public int     mFilterStrength = 0;
    public int     mFilterIndex    = 0;
    public float   mFilterMixLevel = 0;
    /**
     * Stays null until a filter bitmap is assigned.
     */
    public Bitmap  mFilterBmp      = null;
}
