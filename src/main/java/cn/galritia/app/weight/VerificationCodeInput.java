/*
 * Builds a row of bordered, equal-width TextView cells and feeds them from a KeyboardView. The
 * delete code runs deleteLast, and any other key code is cast to a char and passed to append. When
 * append fills the last cell, the listener gets the joined text of all cells from content. Clear
 * and SetText rewrite the cells directly and never call the listener.
 */
package cn.galritia.app.weight;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhengtaogyl.cn.app.R;

/**
 * The 17-cell VIN entry. Typing comes from the KeyboardView given to setKeyBoardView: letters
 * and digits fill the next empty cell, delete clears the last filled one; the listener hears the
 * whole code each time the last cell gets filled.
 */
public class VerificationCodeInput extends LinearLayout {
    /**
     * The cell array, every loop and the completion check take their size from this.
     */
    private static final int SIZE = 17;

    private final TextView[] mCells = new TextView[SIZE];
    private Listener mListener;

    public interface Listener {
        void onComplete(String content);
    }

    public VerificationCodeInput(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        // Pixel sizes are dp times density; e.g. density 2.75 gives a 121 px cell height and 2 px
        // side margins.
        float density = getResources().getDisplayMetrics().density;
        for (int i = 0; i < SIZE; i++) {
            TextView cell = new TextView(context);
            cell.setGravity(Gravity.CENTER);
            cell.setTextSize(15);
            cell.setTextColor(Color.BLACK);
            GradientDrawable border = new GradientDrawable();
            // The stroke is at least 1 px, even on displays whose density is below 1.
            border.setStroke((int) Math.max(1, density), Color.parseColor("#CCCCCC"));
            cell.setBackground(border);
            // Width 0 with weight 1 splits the row width equally among all cells.
            LayoutParams params = new LayoutParams(0, (int) (44 * density), 1);
            params.setMargins((int) density, 0, (int) density, 0);
            addView(cell, params);
            mCells[i] = cell;
        }
    }

    public void setOnCompleteListener(Listener listener) {
        mListener = listener;
    }

    public void setKeyBoardView(KeyboardView keyboardView) {
        // Key layout comes from the keyboard_vin XML; key preview popups are switched off below.
        keyboardView.setKeyboard(new Keyboard(getContext(), R.xml.keyboard_vin));
        keyboardView.setPreviewEnabled(false);
        keyboardView.setOnKeyboardActionListener(new KeyboardView.OnKeyboardActionListener() {
            @Override
            public void onKey(int primaryCode, int[] keyCodes) {
                if (primaryCode == Keyboard.KEYCODE_DELETE) {
                    deleteLast();
                } else {
                    // Every other code is treated as a character; e.g. a key with code 65 types
                    // "A".
                    append((char) primaryCode);
                }
            }

            @Override
            public void onPress(int primaryCode) {
            }

            @Override
            public void onRelease(int primaryCode) {
            }

            @Override
            public void onText(CharSequence text) {
            }

            @Override
            public void swipeLeft() {
            }

            @Override
            public void swipeRight() {
            }

            @Override
            public void swipeDown() {
            }

            @Override
            public void swipeUp() {
            }
        });
    }

    public void Clear() {
        for (TextView cell : mCells) {
            cell.setText("");
        }
    }

    public void SetText(String text) {
        for (int i = 0; i < SIZE; i++) {
            // Characters past the 17th are dropped and cells past the end of the text are emptied;
            // e.g. a 5-char text fills cells 0 to 4 and clears 5 to 16.
            mCells[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
        }
    }

    private void append(char c) {
        for (int i = 0; i < SIZE; i++) {
            // This picks the leftmost empty cell; when every cell is filled, the key is ignored.
            if (mCells[i].length() == 0) {
                mCells[i].setText(String.valueOf(c));
                // Only the cell at index 16 triggers completion, so deleting and retyping the last
                // character calls onComplete again.
                if (i == SIZE - 1 && mListener != null) {
                    mListener.onComplete(content());
                }
                return;
            }
        }
    }

    private void deleteLast() {
        // Scanning from the right clears the most recently filled cell first.
        for (int i = SIZE - 1; i >= 0; i--) {
            if (mCells[i].length() > 0) {
                mCells[i].setText("");
                return;
            }
        }
    }

    private String content() {
        StringBuilder sb = new StringBuilder();
        for (TextView cell : mCells) {
            // Joins the cells from left to right; empty cells add nothing.
            sb.append(cell.getText());
        }
        return sb.toString();
    }
}
