// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.utils;

import android.content.Context;

import java.util.Locale;

/** Texts of the OCR pages in the device language. */
public final class MultiLangUtils {
    private MultiLangUtils() {
    }

    /** The string resource; no host override table is configured, so the key is not consulted. */
    public static String getDocLanguageValue(Context context, int resId, String key) {
        return context.getString(resId);
    }

    public static boolean needChinese() {
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
