// Stand-in for the carrier one-tap login SDK's page settings (host): the settings are kept as given.
package com.mobile.auth.gatewayauth;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import java.util.LinkedHashMap;
import java.util.Map;

public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) { this.values = values; }

    /**
     * Settings are read back by name, the setter's name without "set", unlike the SDK's class,
     * which gives one typed getter per setting: setNavColor(c) stores key "NavColor" and
     * get("NavColor") returns c boxed as an Integer. The two-argument setters store an Object[] of
     * both values, a setting never set gives null, and setting one twice keeps only the last
     * value.
     */
    public Object get(String setting) { return values.get(setting); }

    public static class Builder {
        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder setAppPrivacyColor(int a, int b) { values.put("AppPrivacyColor", new Object[]{a, b}); return this; }
        public Builder setAppPrivacyOne(String a, String b) { values.put("AppPrivacyOne", new Object[]{a, b}); return this; }
        public Builder setAppPrivacyTwo(String a, String b) { values.put("AppPrivacyTwo", new Object[]{a, b}); return this; }
        public Builder setBottomNavColor(int a) { values.put("BottomNavColor", a); return this; }
        public Builder setCheckBoxHeight(int a) { values.put("CheckBoxHeight", a); return this; }
        public Builder setCheckBoxWidth(int a) { values.put("CheckBoxWidth", a); return this; }
        public Builder setCheckboxHidden(boolean a) { values.put("CheckboxHidden", a); return this; }
        public Builder setCheckedImgPath(String a) { values.put("CheckedImgPath", a); return this; }
        public Builder setLightColor(boolean a) { values.put("LightColor", a); return this; }
        public Builder setLogBtnBackgroundDrawable(Drawable a) { values.put("LogBtnBackgroundDrawable", a); return this; }
        public Builder setLogBtnHeight(int a) { values.put("LogBtnHeight", a); return this; }
        public Builder setLogBtnLayoutGravity(int a) { values.put("LogBtnLayoutGravity", a); return this; }
        public Builder setLogBtnMarginLeftAndRight(int a) { values.put("LogBtnMarginLeftAndRight", a); return this; }
        public Builder setLogBtnOffsetY(int a) { values.put("LogBtnOffsetY", a); return this; }
        public Builder setLogBtnText(String a) { values.put("LogBtnText", a); return this; }
        public Builder setLogBtnTextColor(int a) { values.put("LogBtnTextColor", a); return this; }
        public Builder setLogBtnTextSizeDp(int a) { values.put("LogBtnTextSizeDp", a); return this; }
        public Builder setLogBtnToastHidden(boolean a) { values.put("LogBtnToastHidden", a); return this; }
        public Builder setLogBtnWidth(int a) { values.put("LogBtnWidth", a); return this; }
        public Builder setLogoHidden(boolean a) { values.put("LogoHidden", a); return this; }
        public Builder setNavColor(int a) { values.put("NavColor", a); return this; }
        public Builder setNavHidden(boolean a) { values.put("NavHidden", a); return this; }
        public Builder setNavReturnHidden(boolean a) { values.put("NavReturnHidden", a); return this; }
        public Builder setNavText(String a) { values.put("NavText", a); return this; }
        public Builder setNavTextColor(int a) { values.put("NavTextColor", a); return this; }
        public Builder setNumFieldOffsetY(int a) { values.put("NumFieldOffsetY", a); return this; }
        public Builder setNumberColor(int a) { values.put("NumberColor", a); return this; }
        public Builder setNumberFieldOffsetX(int a) { values.put("NumberFieldOffsetX", a); return this; }
        public Builder setNumberLayoutGravity(int a) { values.put("NumberLayoutGravity", a); return this; }
        public Builder setNumberSizeDp(int a) { values.put("NumberSizeDp", a); return this; }
        public Builder setNumberTextSpace(float a) { values.put("NumberTextSpace", a); return this; }
        public Builder setNumberTypeface(Typeface a) { values.put("NumberTypeface", a); return this; }
        public Builder setPageBackgroundPath(String a) { values.put("PageBackgroundPath", a); return this; }
        public Builder setPrivacyBefore(String a) { values.put("PrivacyBefore", a); return this; }
        public Builder setPrivacyConectTexts(String[] a) { values.put("PrivacyConectTexts", a); return this; }
        public Builder setPrivacyEnd(String a) { values.put("PrivacyEnd", a); return this; }
        public Builder setPrivacyMargin(int a) { values.put("PrivacyMargin", a); return this; }
        public Builder setPrivacyOffsetY(int a) { values.put("PrivacyOffsetY", a); return this; }
        public Builder setPrivacyOffsetY_B(int a) { values.put("PrivacyOffsetY_B", a); return this; }
        public Builder setPrivacyOperatorColor(int a) { values.put("PrivacyOperatorColor", a); return this; }
        public Builder setPrivacyOperatorIndex(int a) { values.put("PrivacyOperatorIndex", a); return this; }
        public Builder setPrivacyState(boolean a) { values.put("PrivacyState", a); return this; }
        public Builder setPrivacyTextSizeDp(int a) { values.put("PrivacyTextSizeDp", a); return this; }
        public Builder setProtocolGravity(int a) { values.put("ProtocolGravity", a); return this; }
        public Builder setProtocolLayoutGravity(int a) { values.put("ProtocolLayoutGravity", a); return this; }
        public Builder setScreenOrientation(int a) { values.put("ScreenOrientation", a); return this; }
        public Builder setSloganHidden(boolean a) { values.put("SloganHidden", a); return this; }
        public Builder setStatusBarColor(int a) { values.put("StatusBarColor", a); return this; }
        public Builder setSwitchAccHidden(boolean a) { values.put("SwitchAccHidden", a); return this; }
        public Builder setUncheckedImgPath(String a) { values.put("UncheckedImgPath", a); return this; }
        public Builder setVendorPrivacyPrefix(String a) { values.put("VendorPrivacyPrefix", a); return this; }
        public Builder setVendorPrivacySuffix(String a) { values.put("VendorPrivacySuffix", a); return this; }
        public Builder setWebNavColor(int a) { values.put("WebNavColor", a); return this; }
        public Builder setWebNavTextColor(int a) { values.put("WebNavTextColor", a); return this; }
        public Builder setWebViewStatusBarColor(int a) { values.put("WebViewStatusBarColor", a); return this; }

        public AuthUIConfig create() { return new AuthUIConfig(values); }
    }
}
