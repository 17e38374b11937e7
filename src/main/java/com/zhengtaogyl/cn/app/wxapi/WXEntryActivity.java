/*
 * Receives WeChat's answers. onCreate and onNewIntent both pass the intent to the SDK, which calls
 * back onReq or onResp. onResp logs the outcome and, if WechatShare.listener is set, tells it
 * whether the share succeeded; both callbacks finish the activity.
 */
package com.zhengtaogyl.cn.app.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.apache.cordova.WechatShare.WechatShare;

/**
 * WeChat reports a share's outcome here; it is handed on to WechatShare.listener.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        mApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that a later getIntent() returns this newest one.
        setIntent(intent);
        mApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.e("XJ=", "WXEntryActivity->onResp:" + resp.errCode + " " + resp.errStr);
        if (WechatShare.listener != null) {
            // The first argument is 1 only for ERR_OK; a user cancel, for example, gives 0 along
            // with WeChat's own code and text.
            WechatShare.listener.Listener(resp.errCode == BaseResp.ErrCode.ERR_OK ? 1 : 0, resp.errCode, resp.errStr);
        }
        finish();
    }
}
