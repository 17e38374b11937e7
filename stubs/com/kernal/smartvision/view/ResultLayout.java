// Stand-in for the VIN kit's result view: an editable text field reporting edits, IME done and back to a listener.
package com.kernal.smartvision.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ResultLayout extends LinearLayout {
    private final EditText mEditText;
    private resultChangeListener mListener;

    public interface resultChangeListener {
        void onNull();

        void onChange(String result);

        void onFinished(String result);

        void onBack();
    }

    public ResultLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mEditText = new EditText(context);
        mEditText.setSingleLine(true);
        mEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        addView(mEditText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (mListener == null) {
                    return;
                }
                if (s.length() == 0) {
                    mListener.onNull();
                } else {
                    mListener.onChange(s.toString());
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE && mListener != null) {
                    mListener.onFinished(v.getText().toString());
                }
                return false;
            }
        });
        mEditText.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0 && mListener != null) {
                    mListener.onBack();
                    return true;
                }
                return false;
            }
        });
    }

    public void setContent(String content) {
        mEditText.setText(content);
    }

    public void setResultChangeListener(resultChangeListener listener) {
        mListener = listener;
    }
}
