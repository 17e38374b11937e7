// Stand-in for the parkingwang plate keyboard's KeyboardInputController: holds the plate text and its type (ordinary 7 characters, new-energy 8), shows it in the InputView and tells the listeners.
package com.parkingwang.keyboard;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.parkingwang.keyboard.view.InputView;

import java.util.ArrayList;
import java.util.List;

public class KeyboardInputController {
    private final InputView mInputView;
    private final List<OnInputChangedListener> mListeners = new ArrayList<>();
    private String mNumber = "";
    private boolean mNewEnergy;
    private boolean mDebug;
    private boolean mSwitchVerify;
    private ButtonProxyImpl mLockTypeProxy;

    KeyboardInputController(InputView inputView) {
        mInputView = inputView;
    }

    public KeyboardInputController setDebugEnabled(boolean debug) {
        mDebug = debug;
        return this;
    }

    /** When on, a new-energy plate of 8 characters cannot be switched to ordinary. */
    public KeyboardInputController setSwitchVerify(boolean verify) {
        mSwitchVerify = verify;
        return this;
    }

    public KeyboardInputController bindLockTypeProxy(ButtonProxyImpl proxy) {
        mLockTypeProxy = proxy;
        proxy.mController = this;
        proxy.onNumberTypeChanged(mNewEnergy);
        return this;
    }

    public void addOnInputChangedListener(OnInputChangedListener listener) {
        mListeners.add(listener);
    }

    /** Sets the plate text; a text of 7 or 8 characters sets the plate type to match. */
    public void updateNumber(String number) {
        if (number.length() == 8 || number.length() == 7) {
            setNewEnergy(number.length() == 8);
        }
        setNumber(number);
    }

    String getNumber() {
        return mNumber;
    }

    void input(String key) {
        if (mNumber.length() < maxLength()) {
            setNumber(mNumber + key);
        }
    }

    void delete() {
        if (mNumber.length() > 0) {
            setNumber(mNumber.substring(0, mNumber.length() - 1));
        }
    }

    /** The OK key: a complete plate is reported as completed by hand. */
    void confirm() {
        if (mNumber.length() == maxLength()) {
            for (OnInputChangedListener listener : new ArrayList<>(mListeners)) {
                listener.onCompleted(mNumber, false);
            }
        }
    }

    void switchType() {
        if (mNewEnergy && mNumber.length() > 7) {
            if (mSwitchVerify) {
                Toast.makeText(mInputView.getContext(), "新能源车牌不能切换为普通车牌", Toast.LENGTH_SHORT).show();
                return;
            }
            mNumber = mNumber.substring(0, 7);
        }
        setNewEnergy(!mNewEnergy);
        setNumber(mNumber);
    }

    private int maxLength() {
        return mNewEnergy ? 8 : 7;
    }

    private void setNewEnergy(boolean newEnergy) {
        if (mNewEnergy != newEnergy) {
            mNewEnergy = newEnergy;
            if (mLockTypeProxy != null) {
                mLockTypeProxy.onNumberTypeChanged(newEnergy);
            }
        }
    }

    private void setNumber(String number) {
        mNumber = number;
        mInputView.setNumber(number);
        boolean completed = number.length() == maxLength();
        if (mDebug) {
            Log.e("XJ=", "KeyboardInputController->" + number + "_" + (mNewEnergy ? "新能源" : "普通车") + "_" + completed);
        }
        List<OnInputChangedListener> listeners = new ArrayList<>(mListeners);
        for (OnInputChangedListener listener : listeners) {
            listener.onChanged(number, completed);
        }
        if (completed) {
            for (OnInputChangedListener listener : listeners) {
                listener.onCompleted(number, true);
            }
        }
    }

    /** The lock-type button: a tap switches ordinary and new-energy plates; its text names the type a tap switches to. */
    public static class ButtonProxyImpl {
        private final Button mButton;
        private KeyboardInputController mController;

        public ButtonProxyImpl(Button button) {
            mButton = button;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mController != null) {
                        mController.switchType();
                    }
                }
            });
        }

        public void onNumberTypeChanged(boolean isNewEnergy) {
            mButton.setText(isNewEnergy ? "普通车" : "新能源");
        }
    }
}
