/*
 * Lets the user enter a licence plate with a popup plate keyboard or by pasting it, and returns it
 * to the caller. The keyboard's controller reports each edit and each completion through
 * OnInputChangedListener, which stores the text in plate and toggles the next button; a valid
 * paste sets the same state directly. The next button checks plate against a pattern before
 * returning it under "CAR" with result code 103. Leaving through the back icon or the back key
 * returns 103 with no data.
 */
package cn.galritia.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.galritia.app.utils.StatusColorUtils;

import com.hjq.toast.ToastUtils;
import com.parkingwang.keyboard.KeyboardInputController;
import com.parkingwang.keyboard.OnInputChangedListener;
import com.parkingwang.keyboard.PopupKeyboard;
import com.parkingwang.keyboard.view.InputView;
import com.zhengtaogyl.cn.app.R;

import java.util.Objects;
import java.util.regex.Pattern;

public class PlateInputActivity extends AppCompatActivity implements View.OnClickListener {

    private PopupKeyboard mPopupKeyboard;
    private Toolbar mToolbar;
    private InputView mInput_view;
    private AppCompatButton mNext;
    /**
     * Latest plate text from the keyboard or clipboard; starts empty so next does nothing before
     * any input.
     */
    private String plate = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plate_input_layout);
        mToolbar = findViewById(R.id.toolbar);
        View left_icon = findViewById(R.id.left_icon);
        left_icon.setOnClickListener(this);
        mInput_view = findViewById(R.id.input_view);
        AppCompatButton chang = findViewById(R.id.chang);
        View clear = findViewById(R.id.clear);
        View paste = findViewById(R.id.paste);
        paste.setOnClickListener(this);
        clear.setOnClickListener(this);
        mNext = findViewById(R.id.next);
        mNext.setOnClickListener(this);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);// 去除文字
            actionBar.setDisplayHomeAsUpEnabled(false);//不显示返回控件
        }

        StatusColorUtils.setColor(this, ContextCompat.getColor(this, R.color.color_fff), 0);
        StatusColorUtils.setLightMode(this);
        // 显示弹出式键盘
        mPopupKeyboard = new PopupKeyboard(this);
        // 附加到窗口(绑定InputView对象)
        mPopupKeyboard.attach(mInput_view, this);
        // 不隐藏OK键
        mPopupKeyboard.getKeyboardEngine().setHideOKKey(false);
        // Switch verification is turned on and the type toggle is bound to the chang button
        // through a ButtonProxyImpl, which the keyboard calls when the plate type changes.
        mPopupKeyboard.getController()
                .setDebugEnabled(true)
                // 打开车牌切换开关
                .setSwitchVerify(true)
                // 锁定类型切换按钮
                .bindLockTypeProxy(new KeyboardInputController.ButtonProxyImpl(chang) {
                    @Override
                    public void onNumberTypeChanged(boolean numberOnly) {
                        super.onNumberTypeChanged(numberOnly);
                        // When numberOnly is true the button reads 普通车 in black, otherwise 新能源 in
                        // light green.
                        if (numberOnly) {
                            chang.setTextColor(getResources().getColor(android.R.color.black));
                            chang.setText("普通车");
                        } else {
                            chang.setTextColor(getResources().getColor(android.R.color.holo_green_light));
                            chang.setText("新能源");
                        }
                    }

                });
        mPopupKeyboard.getController().addOnInputChangedListener(new OnInputChangedListener() {
            @Override
            public void onChanged(String number, boolean isAutoMode) {
                //输入变化
                Log.e("XJ=", "PlateInputActivity->onChanged:" + number + "_" + isAutoMode);
                // Any edit disables next until onCompleted turns it back on, so partly typed input
                // can't be submitted; in auto mode the keyboard is also dismissed on change.
                mNext.setEnabled(false);
                plate = number;
                if (isAutoMode)
                    mPopupKeyboard.dismiss(PlateInputActivity.this);
            }

            @Override
            public void onCompleted(String number, boolean isAutoMode) {
                //输入完成
                Log.e("XJ=", "PlateInputActivity->onCompleted:" + number + "_" + isAutoMode);
                plate = number;
                // Only a completed input from the keyboard enables next, and the keyboard is
                // closed.
                mNext.setEnabled(true);
                mPopupKeyboard.dismiss(PlateInputActivity.this);
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.next:
                // An empty plate returns silently, with no toast.
                if (TextUtils.isEmpty(plate)) return;
                // The pattern accepts one character from the first set followed by exactly 6 or 7
                // characters from the second set, so 7 or 8 characters in all; anything else gets
                // a toast and the screen stays open.
                if (!Pattern.matches("^([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]{1}[QWERTYUIOPASDFGHJKLZXCVBNM0123456789qwertyuiopasdfghjklzxcvbnm学警港澳航挂试超使领]{6}|[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]{1}[QWERTYUIOPASDFGHJKLZXCVBNM0123456789qwertyuiopasdfghjklzxcvbnm学警港澳航挂试超使领]{7})$", plate)) {
                    ToastUtils.show("请输入正确的车牌");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("CAR", plate);
                // 103 is the result code on every exit; only this path attaches the "CAR" extra.
                setResult(103, intent);
                finish();
                break;
            case R.id.clear:
                if (mPopupKeyboard == null) return;
                // Clearing the keyboard's number is followed by an explicit disable of next, so
                // next is off whatever the input listener does.
                mPopupKeyboard.getController().updateNumber("");
                mNext.setEnabled(false);
                break;
            case R.id.paste:
                GetPaste();
                break;
            case R.id.left_icon:
                // Leaving by the back icon returns 103 without an intent.
                setResult(103);
                finish();
                break;
        }
    }

    private void GetPaste() {
        // The clipboard read is posted to the decor view, so it runs on the main thread after the
        // click handling returns.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String chars = paste();
                Log.e("XJ=", "粘贴板:" + chars);
                if (!TextUtils.isEmpty(chars)) {
                    // Same pattern as the next button; a match updates the keyboard, stores plate
                    // and enables next directly, without waiting for onCompleted.
                    if (Pattern.matches("^([京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]{1}[QWERTYUIOPASDFGHJKLZXCVBNM0123456789qwertyuiopasdfghjklzxcvbnm学警港澳航挂试超使领]{6}|[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼使领]{1}[QWERTYUIOPASDFGHJKLZXCVBNM0123456789qwertyuiopasdfghjklzxcvbnm学警港澳航挂试超使领]{7})$", chars)) {
                        mPopupKeyboard.getController().updateNumber(chars);
                        plate = chars;
                        mNext.setEnabled(true);
                    } else {
                        ToastUtils.show("请复制正确的车牌");
                    }
                } else {
                    ToastUtils.show("请复制车牌");
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The result is set before super, which finishes the activity.
        setResult(103);
        super.onBackPressed();
        finish();
    }
    /**
     * Reads only the first item of the primary clip. Returns "" when there is no clipboard
     * service, no clip, zero items, or empty or no text.
     */
    public String paste() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            if (clipboard.hasPrimaryClip()) {
                int count = clipboard.getPrimaryClip().getItemCount();
                if (count > 0) {
                    // Objects.toString turns null text into "", so an item without text also
                    // yields "".
                    String result = Objects.toString(clipboard.getPrimaryClip().getItemAt(0).getText(), "");
                    if (!TextUtils.isEmpty(result)) {
                        return result;
                    } else {
                        return "";
                    }
                }
            }
        }
        return "";
    }

    /**
     * Sets the current clip again, then overwrites it with an empty plain-text clip; any exception
     * from either call is ignored.
     */
    public void clear() {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            try {
                clipboard.setPrimaryClip(clipboard.getPrimaryClip());
                clipboard.setPrimaryClip(ClipData.newPlainText("", ""));
            } catch (Exception e) {
            }
        }
    }
}
