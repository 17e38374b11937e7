// Stand-in for Matisse's OnCheckedListener: told when the "original picture" switch changes.
package com.zhihu.matisse.listener;

public interface OnCheckedListener {
    void onCheck(boolean isChecked);
}
