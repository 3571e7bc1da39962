/* Stand-in of the one-tap sign-in SDK (cn.jiguang.verifysdk), which no registry serves: the look of its login page and the custom views added to it. */
package cn.jiguang.verifysdk.api;

import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JVerifyUIConfig {
    public final Map<String, Object> values;
    public final List<CustomView> customViews;

    /** A view of the app's on the login page, with its click callback. */
    public static class CustomView {
        public final View view;
        public final boolean finishFlag;
        public final JVerifyUIClickCallback callback;

        CustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            this.view = view;
            this.finishFlag = finishFlag;
            this.callback = callback;
        }
    }

    JVerifyUIConfig(Builder builder) {
        values = new HashMap<>(builder.values);
        customViews = new ArrayList<>(builder.customViews);
    }

    public static class Builder {
        final Map<String, Object> values = new HashMap<>();
        final List<CustomView> customViews = new ArrayList<>();

        /**
         * Every setter only records its arguments in values under its own name and checks nothing,
         * with multi-argument setters stored as an Object array. A repeated setter overwrites the
         * earlier value. In the real SDK these settings shape its own login page.
         */
        private Builder put(String key, Object value) {
            values.put(key, value);
            return this;
        }

        public Builder setAppPrivacyColor(int color0, int color1) { return put("appPrivacyColor", new Object[]{color0, color1}); }
        public Builder setAppPrivacyNavTitle1(String value) { return put("appPrivacyNavTitle1", value); }
        public Builder setAppPrivacyNavTitle2(String value) { return put("appPrivacyNavTitle2", value); }
        public Builder setAppPrivacyOne(String name, String url) { return put("appPrivacyOne", new Object[]{name, url}); }
        public Builder setAppPrivacyTwo(String name, String url) { return put("appPrivacyTwo", new Object[]{name, url}); }
        public Builder setAuthBGImgPath(String value) { return put("authBGImgPath", value); }
        public Builder setCheckedImgPath(String value) { return put("checkedImgPath", value); }
        public Builder setDialogTheme(int width, int height, int offsetX, int offsetY, boolean bottom) { return put("dialogTheme", new Object[]{width, height, offsetX, offsetY, bottom}); }
        public Builder setLogBtnBottomOffsetY(int value) { return put("logBtnBottomOffsetY", value); }
        public Builder setLogBtnHeight(int value) { return put("logBtnHeight", value); }
        public Builder setLogBtnImgPath(String value) { return put("logBtnImgPath", value); }
        public Builder setLogBtnOffsetX(int value) { return put("logBtnOffsetX", value); }
        public Builder setLogBtnOffsetY(int value) { return put("logBtnOffsetY", value); }
        public Builder setLogBtnText(String value) { return put("logBtnText", value); }
        public Builder setLogBtnTextColor(int value) { return put("logBtnTextColor", value); }
        public Builder setLogBtnTextSize(int value) { return put("logBtnTextSize", value); }
        public Builder setLogBtnWidth(int value) { return put("logBtnWidth", value); }
        public Builder setLogoHeight(int value) { return put("logoHeight", value); }
        public Builder setLogoHidden(boolean value) { return put("logoHidden", value); }
        public Builder setLogoImgPath(String value) { return put("logoImgPath", value); }
        public Builder setLogoOffsetBottomY(int value) { return put("logoOffsetBottomY", value); }
        public Builder setLogoOffsetX(int value) { return put("logoOffsetX", value); }
        public Builder setLogoOffsetY(int value) { return put("logoOffsetY", value); }
        public Builder setLogoWidth(int value) { return put("logoWidth", value); }
        public Builder setNavColor(int value) { return put("navColor", value); }
        public Builder setNavHidden(boolean value) { return put("navHidden", value); }
        public Builder setNavReturnBtnHeight(int value) { return put("navReturnBtnHeight", value); }
        public Builder setNavReturnBtnHidden(boolean value) { return put("navReturnBtnHidden", value); }
        public Builder setNavReturnBtnOffsetX(int value) { return put("navReturnBtnOffsetX", value); }
        public Builder setNavReturnBtnOffsetY(int value) { return put("navReturnBtnOffsetY", value); }
        public Builder setNavReturnBtnRightOffsetX(int value) { return put("navReturnBtnRightOffsetX", value); }
        public Builder setNavReturnBtnWidth(int value) { return put("navReturnBtnWidth", value); }
        public Builder setNavReturnImgPath(String value) { return put("navReturnImgPath", value); }
        public Builder setNavText(String value) { return put("navText", value); }
        public Builder setNavTextColor(int value) { return put("navTextColor", value); }
        public Builder setNavTextSize(int value) { return put("navTextSize", value); }
        public Builder setNavTransparent(boolean value) { return put("navTransparent", value); }
        public Builder setNeedCloseAnim(boolean value) { return put("needCloseAnim", value); }
        public Builder setNeedStartAnim(boolean value) { return put("needStartAnim", value); }
        public Builder setNumFieldOffsetX(int value) { return put("numFieldOffsetX", value); }
        public Builder setNumFieldOffsetY(int value) { return put("numFieldOffsetY", value); }
        public Builder setNumberColor(int value) { return put("numberColor", value); }
        public Builder setNumberFieldHeight(int value) { return put("numberFieldHeight", value); }
        public Builder setNumberFieldOffsetBottomY(int value) { return put("numberFieldOffsetBottomY", value); }
        public Builder setNumberFieldWidth(int value) { return put("numberFieldWidth", value); }
        public Builder setNumberSize(int value) { return put("numberSize", value); }
        public Builder setPrivacyCheckboxHidden(boolean value) { return put("privacyCheckboxHidden", value); }
        public Builder setPrivacyCheckboxInCenter(boolean value) { return put("privacyCheckboxInCenter", value); }
        public Builder setPrivacyCheckboxSize(int value) { return put("privacyCheckboxSize", value); }
        public Builder setPrivacyNavColor(int value) { return put("privacyNavColor", value); }
        public Builder setPrivacyNavTitleTextColor(int value) { return put("privacyNavTitleTextColor", value); }
        public Builder setPrivacyNavTitleTextSize(int value) { return put("privacyNavTitleTextSize", value); }
        public Builder setPrivacyOffsetX(int value) { return put("privacyOffsetX", value); }
        public Builder setPrivacyOffsetY(int value) { return put("privacyOffsetY", value); }
        public Builder setPrivacyState(boolean value) { return put("privacyState", value); }
        public Builder setPrivacyStatusBarColorWithNav(boolean value) { return put("privacyStatusBarColorWithNav", value); }
        public Builder setPrivacyStatusBarDarkMode(boolean value) { return put("privacyStatusBarDarkMode", value); }
        public Builder setPrivacyStatusBarHidden(boolean value) { return put("privacyStatusBarHidden", value); }
        public Builder setPrivacyStatusBarTransparent(boolean value) { return put("privacyStatusBarTransparent", value); }
        public Builder setPrivacyText(String a, String b, String c, String d) { return put("privacyText", new Object[]{a, b, c, d}); }
        public Builder setPrivacyTextCenterGravity(boolean value) { return put("privacyTextCenterGravity", value); }
        public Builder setPrivacyTextSize(int value) { return put("privacyTextSize", value); }
        public Builder setPrivacyTextWidth(int value) { return put("privacyTextWidth", value); }
        public Builder setPrivacyTopOffsetY(int value) { return put("privacyTopOffsetY", value); }
        public Builder setPrivacyVirtualButtonTransparent(boolean value) { return put("privacyVirtualButtonTransparent", value); }
        public Builder setPrivacyWithBookTitleMark(boolean value) { return put("privacyWithBookTitleMark", value); }
        public Builder setSloganBottomOffsetY(int value) { return put("sloganBottomOffsetY", value); }
        public Builder setSloganHidden(boolean value) { return put("sloganHidden", value); }
        public Builder setSloganOffsetX(int value) { return put("sloganOffsetX", value); }
        public Builder setSloganOffsetY(int value) { return put("sloganOffsetY", value); }
        public Builder setSloganTextColor(int value) { return put("sloganTextColor", value); }
        public Builder setSloganTextSize(int value) { return put("sloganTextSize", value); }
        public Builder setStatusBarColorWithNav(boolean value) { return put("statusBarColorWithNav", value); }
        public Builder setStatusBarDarkMode(boolean value) { return put("statusBarDarkMode", value); }
        public Builder setStatusBarHidden(boolean value) { return put("statusBarHidden", value); }
        public Builder setStatusBarTransparent(boolean value) { return put("statusBarTransparent", value); }
        public Builder setUncheckedImgPath(String value) { return put("uncheckedImgPath", value); }
        public Builder setVirtualButtonTransparent(boolean value) { return put("virtualButtonTransparent", value); }
        public Builder enableHintToast(boolean enable, Toast toast) { return put("hintToast", enable ? toast : null); }

        public Builder addCustomView(View view, boolean finishFlag, JVerifyUIClickCallback callback) {
            customViews.add(new CustomView(view, finishFlag, callback));
            return this;
        }

        public JVerifyUIConfig build() {
            return new JVerifyUIConfig(this);
        }
    }
}
