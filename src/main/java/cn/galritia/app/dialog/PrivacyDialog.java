/*
 * Builds a non-cancelable dialog whose body text embeds two tappable agreement titles, each
 * opening WebActivity with its URL and a type code. The 同意 button saves the flag, dismisses, and
 * only then calls agree_yes. 不同意 only calls agree_no and leaves closing to the listener.
 * setButtomLister has to be called before either button is tapped.
 */
package cn.galritia.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import cn.galritia.app.activity.WebActivity;
import cn.galritia.app.utils.UiUtils;

import com.zhengtaogyl.cn.app.R;

/**
 * The first-run privacy agreement: a short text with links to the two agreements, and the
 * buttons 不同意 / 同意. 同意 stores IsFirst = false so the dialog does not come back.
 */
public class PrivacyDialog extends Dialog implements View.OnClickListener {
    private static final String PRIVACY_URL = "https://www.mobile-site.example/protocol/user.html";
    private static final String PRIVACY2_URL = "https://www.mobile-site.example/protocol/privacy.html";

    private final Context mContext;
    private ButtomLister mButtomLister;

    public PrivacyDialog(Context context) {
        super(context);
        mContext = context;
        // requestWindowFeature has to run before setContentView, so the title is dropped first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy);
        // With cancelable false, neither the back key nor an outside tap closes it, so the user
        // has to pick one of the two buttons.
        setCancelable(false);

        SpannableStringBuilder text = new SpannableStringBuilder("感谢您使用本应用！我们非常重视您的个人信息和隐私保护。请您在使用前仔细阅读");
        // The string resource is wrapped in 《》 and made a link; type "1" goes with the first
        // agreement and "2" with the second.
        appendLink(text, "《" + context.getString(R.string.privacy) + "》", PRIVACY_URL, "1");
        text.append("和");
        appendLink(text, "《" + context.getString(R.string.privacy2) + "》", PRIVACY2_URL, "2");
        text.append("，点击“同意”即表示您已阅读并同意全部条款。");
        TextView textView = findViewById(R.id.privacy_text);
        textView.setText(text);
        // Without LinkMovementMethod the ClickableSpans would still be drawn but would never
        // receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.agree_no).setOnClickListener(this);
        findViewById(R.id.agree_yes).setOnClickListener(this);
    }

    // The link opens the agreement in WebActivity; type "1" / "2" picks its title.
    private void appendLink(SpannableStringBuilder text, String label, final String url, final String type) {
        // start is read before the label is appended, so the span covers exactly the label; e.g.
        // start 40 with a 6-char label spans 40 to 46.
        int start = text.length();
        text.append(label);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(mContext, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("type", type);
                mContext.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Gives the link the theme colour and removes the underline ClickableSpan draws by
                // default.
                ds.setColor(ContextCompat.getColor(mContext, R.color.color_FF5400));
                ds.setUnderlineText(false);
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree_yes) {
            // The flag is stored and the dialog dismissed before agree_yes runs, so the listener
            // already sees IsFirst as false.
            UiUtils.Put(mContext, "IsFirst", false);
            dismiss();
            mButtomLister.agree_yes(this);
        } else if (v.getId() == R.id.agree_no) {
            // No dismiss here; the listener decides what happens after a refusal.
            mButtomLister.agree_no(this);
        }
    }

    public void setButtomLister(ButtomLister buttomLister) {
        mButtomLister = buttomLister;
    }

    /**
     * Callback for the two buttons; each method receives this dialog.
     */
    public interface ButtomLister {
        void agree_no(Dialog dialog);

        void agree_yes(Dialog dialog);
    }
}
