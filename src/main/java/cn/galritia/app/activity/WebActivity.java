/*
 * Opens the page given in the "url" extra in a WebView with JavaScript on, and titles the toolbar
 * by the "type" extra: "1" and "2" pick the two privacy titles, and any other value keeps the
 * layout's title. Every way out goes through finish, which returns the page's current address
 * under result code 201.
 */
package cn.galritia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import cn.galritia.app.utils.StatusColorUtils;

import com.zhengtaogyl.cn.app.R;

public class WebActivity extends AppCompatActivity{
    private WebView mWebview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_layout);
        StatusColorUtils.setColor(this, ContextCompat.getColor(this, R.color.status_color));
        StatusColorUtils.setDarkMode(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        String type = intent.getStringExtra("type");
        if ("1".equals(type)){
            mToolbar.setTitle(R.string.privacy);
        }else if ("2".equals(type)){
            mToolbar.setTitle(R.string.privacy2);
        }
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebview = findViewById(R.id.webview);
        Log.e("XJ=", "->onCreate:"+url );
        mWebview.getSettings().setJavaScriptEnabled(true);
        // 0 keeps the WebView's default scale.
        mWebview.setInitialScale(0);
        mWebview.setVerticalScrollBarEnabled(false);
        mWebview.loadUrl(url);
    }

    @Override
    public void finish() {
        // The address of the page shown goes back to the caller of request 200.
        setResult(201, new Intent().putExtra("url", mWebview.getUrl()));
        super.finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroyed after super.onDestroy; finish has already read its URL by then.
        mWebview.destroy();
    }
}
