// Stand-in for the parkingwang plate keyboard's OnInputChangedListener: told each change of the plate text and when it is complete.
package com.parkingwang.keyboard;

public interface OnInputChangedListener {
    void onChanged(String number, boolean isCompleted);

    void onCompleted(String number, boolean isAutoCompleted);
}
