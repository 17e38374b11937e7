// Stand-in for the parkingwang plate keyboard's engine: which keys the panel offers for the next plate character.
package com.parkingwang.keyboard;

import java.util.ArrayList;
import java.util.List;

public class KeyboardEngine {
    static final String KEY_DELETE = "删除";
    static final String KEY_OK = "确定";
    private static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";
    private static final String LETTERS_DIGITS = "ABCDEFGHJKLMNPQRSTUVWXYZ0123456789";
    private boolean mHideOKKey;

    public void setHideOKKey(boolean hideOKKey) {
        mHideOKKey = hideOKKey;
    }

    /** Province abbreviations for the first character, then letters (no I, O) and digits. */
    List<String> keysFor(int position) {
        String chars = position == 0 ? PROVINCES : LETTERS_DIGITS;
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < chars.length(); i++) {
            keys.add(String.valueOf(chars.charAt(i)));
        }
        keys.add(KEY_DELETE);
        if (!mHideOKKey) {
            keys.add(KEY_OK);
        }
        return keys;
    }
}
