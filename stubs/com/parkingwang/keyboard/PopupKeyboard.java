// Stand-in for the parkingwang plate keyboard's PopupKeyboard: a panel of Buttons shown at the bottom of the activity when the InputView is tapped.
package com.parkingwang.keyboard;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.parkingwang.keyboard.view.InputView;

import java.util.List;

/**
 * Shows a panel of key Buttons, ten to a row, at the bottom of the activity's content view when
 * the InputView is tapped. The keys come from KeyboardEngine.keysFor for the current plate length,
 * and the panel refills them on every change the controller reports. Delete and OK are twice as
 * wide as the other keys. Taps go to the controller's input, delete or confirm, and confirm also
 * removes the panel.
 */
public class PopupKeyboard {
    private static final int COLUMNS = 10;
    private final Context mContext;
    private final KeyboardEngine mKeyboardEngine = new KeyboardEngine();
    private KeyboardInputController mController;
    private LinearLayout mPanel;

    public PopupKeyboard(Context context) {
        mContext = context;
    }

    public void attach(InputView inputView, final Activity activity) {
        mController = new KeyboardInputController(inputView);
        mController.addOnInputChangedListener(new OnInputChangedListener() {
            @Override
            public void onChanged(String number, boolean isCompleted) {
                fillKeys();
            }

            @Override
            public void onCompleted(String number, boolean isAutoCompleted) {
            }
        });
        inputView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show(activity);
            }
        });
    }

    public KeyboardEngine getKeyboardEngine() {
        return mKeyboardEngine;
    }

    public KeyboardInputController getController() {
        return mController;
    }

    public void dismiss(Activity activity) {
        hide();
    }

    private void show(Activity activity) {
        if (mPanel == null) {
            mPanel = new LinearLayout(mContext);
            mPanel.setOrientation(LinearLayout.VERTICAL);
            mPanel.setBackgroundColor(0xFFD1D5DB);
        }
        if (mPanel.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(mPanel, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        }
        fillKeys();
    }

    private void hide() {
        if (mPanel != null && mPanel.getParent() != null) {
            ((ViewGroup) mPanel.getParent()).removeView(mPanel);
        }
    }

    private void fillKeys() {
        if (mPanel == null) return;
        mPanel.removeAllViews();
        List<String> keys = mKeyboardEngine.keysFor(mController.getNumber().length());
        LinearLayout row = null;
        for (int i = 0; i < keys.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(mContext);
                row.setWeightSum(COLUMNS);
                mPanel.addView(row);
            }
            final String key = keys.get(i);
            Button button = new Button(mContext);
            button.setText(key);
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setPadding(0, 0, 0, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    press(key);
                }
            });
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT,
                    KeyboardEngine.KEY_DELETE.equals(key) || KeyboardEngine.KEY_OK.equals(key) ? 2 : 1));
        }
    }

    private void press(String key) {
        if (KeyboardEngine.KEY_DELETE.equals(key)) {
            mController.delete();
        } else if (KeyboardEngine.KEY_OK.equals(key)) {
            mController.confirm();
            hide();
        } else {
            mController.input(key);
        }
    }
}
