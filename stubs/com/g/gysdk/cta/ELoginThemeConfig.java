// Stand-in for the Getui one-tap login SDK's ELoginThemeConfig: the login screen's theme; the stand-in shows no
// login screen, so the Builder's setters keep nothing.
package com.g.gysdk.cta;

import android.graphics.Typeface;

public class ELoginThemeConfig {

    public static class Builder {
        public Builder setAuthVideoBGPath(String path) {
            return this;
        }

        public Builder setStatusBar(int color, int navColor, boolean lightColor) {
            return this;
        }

        public Builder setAuthNavLayout(int color, int height, boolean transparent, boolean hidden) {
            return this;
        }

        public Builder setAuthNavTextView(String text, int color, int size, boolean hidden,
                                          String webText, int webColor, int webSize) {
            return this;
        }

        public Builder setAuthNavTextViewTypeface(Typeface typeface, Typeface webTypeface) {
            return this;
        }

        public Builder setAuthNavReturnImgView(String img, int width, int height, boolean hidden, int offsetX) {
            return this;
        }

        public Builder setLogoImgView(String img, int width, int height, boolean hidden, int offsetY,
                                      int offsetYB, int offsetX) {
            return this;
        }

        public Builder setNumberView(int color, int size, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setSwitchView(String text, int color, int size, boolean hidden, int offsetY,
                                     int offsetYB, int offsetX) {
            return this;
        }

        public Builder setSwitchViewTypeface(Typeface typeface) {
            return this;
        }

        public Builder setLogBtnLayout(String img, int width, int height, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setLogBtnTextView(String text, int color, int size) {
            return this;
        }

        public Builder setSloganView(int color, int size, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setSloganViewTypeface(Typeface typeface) {
            return this;
        }

        public Builder setPrivacyLayout(int width, int offsetY, int offsetYB, int offsetX) {
            return this;
        }

        public Builder setPrivacyCheckBox(String uncheckedImg, String checkedImg, boolean checked,
                                          int width, int height) {
            return this;
        }

        public Builder setPrivacyClauseView(int baseColor, int clauseColor, int size) {
            return this;
        }

        public Builder setPrivacyTextView(String first, String second, String third, String last) {
            return this;
        }

        public Builder setPrivacyClauseViewTypeface(Typeface baseTypeface, Typeface clauseTypeface) {
            return this;
        }

        public Builder setPrivacyClauseText(String name1, String url1, String name2, String url2,
                                            String name3, String url3) {
            return this;
        }

        public Builder setPrivacyUnCheckedToastText(String text) {
            return this;
        }

        /**
         * Returns a config with nothing in it, whereas the SDK's Builder carries the chosen theme
         * settings into the config it builds.
         */
        public ELoginThemeConfig build() {
            return new ELoginThemeConfig();
        }
    }
}
