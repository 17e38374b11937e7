/*
 * Collects a 17-character VIN from a code input driven by an on-screen keyboard view, or from the
 * clipboard, and returns it to the caller. The input calls onComplete once it is filled, which
 * stores the text in next_content and enables Next; Paste checks the clipboard text and fills both
 * the input and next_content. Next checks next_content against the pattern and, if it passes,
 * finishes with result code 104 and the code in the "VIN" extra. The other ways out also use 104
 * but without data, so a caller tells them apart by the extra.
 */
package cn.galritia.app.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.inputmethodservice.KeyboardView;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.galritia.app.utils.StatusColorUtils;
import cn.galritia.app.weight.VerificationCodeInput;

import com.hjq.toast.ToastUtils;
import com.zhengtaogyl.cn.app.R;

import java.util.Objects;
import java.util.regex.Pattern;

public class VinInputActivity extends AppCompatActivity implements View.OnClickListener, VerificationCodeInput.Listener {
    private Toolbar mToolbar;
    private VerificationCodeInput mIncput_vin_code;
    private LinearLayout mClear;
    private LinearLayout mPaste;
    /**
     * Text that Next will submit; it starts empty, so Next does nothing until onComplete or a
     * valid paste sets it.
     */
    private String next_content = "";
    private AppCompatButton mNext;
    private KeyboardView mKeyboard;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vin_input_layout);
        mToolbar = findViewById(R.id.toolbar);
        findViewById(R.id.left_icon).setOnClickListener(this);
        mIncput_vin_code = findViewById(R.id.incput_vin_code);
        mIncput_vin_code.setOnCompleteListener(this);
        mClear = findViewById(R.id.clear);
        mPaste = findViewById(R.id.paste);
        mClear.setOnClickListener(this);
        mPaste.setOnClickListener(this);
        mNext = findViewById(R.id.next);
        mNext.setOnClickListener(this);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        StatusColorUtils.setColor(this, ContextCompat.getColor(this, R.color.color_fff),0);
        StatusColorUtils.setLightMode(this);

        mKeyboard = findViewById(R.id.keyboard);
        mIncput_vin_code.setKeyBoardView(mKeyboard);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next) {
            if (TextUtils.isEmpty(next_content)) {
                return;
            }
            // Only exactly 17 ASCII letters or digits pass, in either case; a 16-character code or
            // one with a hyphen gets the toast and the screen stays open.
            if(!Pattern.matches("^[QWERTYUIOPASDFGHJKLZXCVBNM0123456789qwertyuiopasdfghjklzxcvbnm]{17}$",next_content)){
                ToastUtils.show("请输入正确的VIN码");
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("VIN", next_content);
            setResult(104, intent);
            finish();

        } else if (id == R.id.left_icon) {
            // Leaving through the toolbar icon also reports 104, with no VIN extra.
            setResult(104);
            finish();

        } else if (id == R.id.clear) {
            // Next stays off until the input is complete again or a valid paste turns it back on.
            mNext.setEnabled(false);
            mIncput_vin_code.Clear();

        } else if (id == R.id.paste) {
            GetPaste();

        }
    }
    private void GetPaste(){
        // The clipboard read is posted to the decor view, so it runs later on the UI thread rather
        // than inside this click call.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                String paste = paste();
                Log.e("XJ=", "粘贴板:"+paste );
                if (!TextUtils.isEmpty(paste)) {
                    // The same 17-character check as Next; only text that passes reaches the
                    // input, next_content and the Next button.
                    if(!Pattern.matches("^[QWERTYUIOPASDFGHJKLZXCVBNM0123456789qwertyuiopasdfghjklzxcvbnm]{17}$",paste)){
                        ToastUtils.show("请复制正确的VIN码");
                    }else {
                        mIncput_vin_code.SetText(paste);
                        next_content = paste;
                        mNext.setEnabled(true);

                    }
                }else {
                    ToastUtils.show("请复制VIN码");
                }
            }
        });

    }
    /**
     * Returns the text of the first item of the primary clip, or "" when there is no clipboard
     * service, no clip, no item or no text.
     */
    public String paste() {
        String paste = "";
        ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (clip != null) {
            if (clip.hasPrimaryClip()) {
                  int size = clip.getPrimaryClip().getItemCount();
                if (size > 0) {
                    ClipData.Item item = clip.getPrimaryClip().getItemAt(0);
                    // A non-text clip has null text, which counts as empty.
                    paste = Objects.toString(item.getText(), "");
                    if (TextUtils.isEmpty(paste)) {
                        return "";
                    }
                }

            }

        }
        return paste;
    }

    /**
     * Replaces the primary clip with an empty plain-text clip; any exception from the clipboard is
     * dropped and the method just returns.
     */
    public void clear() {
        ClipboardManager cm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        if (cm == null) return;
        try {
            cm.setPrimaryClip(cm.getPrimaryClip());
            ClipData clipData = ClipData.newPlainText("", "");
            cm.setPrimaryClip(clipData);
        } catch (Exception e) {
        }

    }

    @Override
    public void onBackPressed() {    //物理返回按钮
        // The result has to be set before super finishes the activity, or the caller would not
        // receive it.
        setResult(104);
        super.onBackPressed();
        finish();
    }

    @Override
    public void onComplete(String next_content) {
        this.next_content = next_content;
        mNext.setEnabled(true);
    }

}
