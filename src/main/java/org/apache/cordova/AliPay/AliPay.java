/*
 * Bridges a JavaScript payment call into native payment flows. execute accepts only payWithAli,
 * stores the CallbackContext in static fields and hands the order data to payment. payment runs on
 * the UI thread and picks a route by pay type: an ACTION_VIEW deep link plus UnifyPayPlugin for
 * alipay, UPPayAssistEx for uac, and UnifyPayPlugin for the rest. Results come back later through
 * the listeners registered there, which answer the context captured for that call. onDestroy
 * releases the UnifyPayPlugin instance and drops the static context.
 */
package org.apache.cordova.AliPay;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.galritia.app.MainApplication;
import cn.galritia.app.bean.UacPayDataBean;

import com.alibaba.fastjson.JSONObject;
import com.chinaums.pppay.unify.UnifyPayListener;
import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.chinaums.pppay.unify.UnifyPayRequest;
import com.unionpay.UPPayAssistEx;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class AliPay extends CordovaPlugin {
    /**
     * Resolved once in initialize and used to obtain the UnifyPayPlugin instance for each payment.
     */
    private Context mContext;

    /**
     * Static and public, so it is reachable without a plugin instance; each alipay payment
     * replaces the previous listener.
     */
    public static AliPayListener listener;

    /**
     * Static, so a newer execute call overwrites the context of a payment that is still waiting
     * for its result.
     */
    public static CallbackContext callbackContext;  //  上下文

    /**
     * Prefers the WebView's context, falling back to the Application and then to the Cordova
     * context when the earlier one is null.
     */
    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);
        mContext = webView.getContext();
        if(mContext==null){
            mContext=cordova.getActivity().getApplication();
            if(mContext==null){
                mContext=cordova.getContext();
            }
        }
    }

    /**
     * Only payWithAli is handled; any other action returns false without touching the callback.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Log.e("XJ=","AliPay:"+action+"____"+args);
        // Both the application-wide copy and the static copy are updated before dispatching, so
        // result handlers outside this method answer this call.
        MainApplication.callbackContext=callbackContext;
        this.callbackContext=callbackContext;
        if (action.equals("payWithAli")) {
            // args[0] is the order data (tn) and args[1] becomes payType, so both entries must be
            // strings; an empty string is passed as mode.
            String tn = (String) args.get(0);
            String mode = (String) args.get(1);
            payment(mode, tn, "", callbackContext);
            return true;
        }
        return false;
    }

    /**
     * 调用银联支付
     *
     * @param payType
     */
    private void payment(final String payType,final String tn, String mode, final CallbackContext callbackContext) {
        // The branches start activities and call payment SDKs, so they run on the UI thread;
        // execute returns true before any of this happens.
        cordova.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainApplication.callbackContext=callbackContext;
                UnifyPayRequest request = new UnifyPayRequest();
                try {
                    // A null payType throws here and lands in the catch, which answers with the
                    // missing-pay-type error.
                    if (payType.equals("weixin")) {
                        request.payChannel = "01";
                    } else if (payType.equals("alipay")) {
                        // Sets the shared lunchPay flag before leaving the app; ClientData's
                        // resetPayStatus action clears it again.
                        MainApplication.lunchPay=true;
                        // tn is concatenated as the qrcode query value without any encoding.
                        String url = "alipays://platformapi/startapp?saId=10000007&qrcode="+tn;
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);
                        AliPay.this.cordova.getActivity().startActivity(intent);
                    }
                    else if (payType.equals("uac")) {
                        request.payChannel = "03";
                    }
                    else if (payType.equals("ali_mini")) {
                        request.payChannel = "02";
                    }
                    // Set for every pay type, although the uac path below starts the UnionPay
                    // client and never sends this request.
                    request.payData = tn;


                    if (payType.equals("uac")) {
                        // For uac, tn is itself JSON, and only the bean's own tn field is passed
                        // on; a bean with an empty tn is treated as a failure.
                        UacPayDataBean bean = JSONObject.parseObject(tn, UacPayDataBean.class);
                        if (bean != null) {
                            if (TextUtils.isEmpty(bean.getTn())) {
                                // The failure is reported through success with an error JSON
                                // string, so the page must inspect rawMsg rather than rely on the
                                // error callback.
                                callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付失败\\\"}\"}");
                            } else {
                                // The UnionPay client answers MainActivity.onActivityResult with pay_result.
                                UPPayAssistEx.startPay(cordova.getActivity(), null, null, bean.getTn(), "00");
                            }
                        } else {
                            callbackContext.success("{\"rawMsg\":\"{\\\"errStr\\\":\\\"支付失败\\\"}\"}");
                        }
                    }
                    else if(payType.equals("alipay")){
                        // Two result paths are registered. In the static listener, code 1 means
                        // success and errStr is the error text. The UnifyPay listener is the other
                        // path.
                        SetListener(new AliPayListener() {
                            @Override
                            public void Listener(int code, String errCode, String errStr) {
                                if(1==code){
                                    callbackContext.success("支付成功");
                                }
                                else{
                                    callbackContext.error(errStr);
                                }
                            }
                        });
                        UnifyPayPlugin.getInstance(mContext).setListener(new UnifyPayListener() {
                            @Override
                            public void onResult(String resultCode, String message) {
                                // Only "0000" counts as success; any other code is reported as
                                // resultCode_message, so code 1001 with message x gives "1001_x".
                                if("0000".equals(resultCode)){
                                    callbackContext.success("支付成功");
                                }
                                else{
                                    callbackContext.error(resultCode+"_"+message);
                                }
                            }
                        }).sendPayRequest(request);
                    }
                    else {
                        // weixin, ali_mini and any unrecognized pay type reach this branch and
                        // send the request with the payChannel set above, if any.
                        UnifyPayPlugin.getInstance(mContext).setListener(new UnifyPayListener() {
                            @Override
                            public void onResult(String resultCode, String message) {
                                if ("0000".equals(resultCode)) {
                                    callbackContext.success("支付成功");
                                } else {
                                    callbackContext.error(resultCode + "_" + message);
                                }
                            }
                        }).sendPayRequest(request);
                    }

                } catch (Exception e) {
                    // Any exception in the block ends here: a null payType, a uac tn that fails to
                    // parse, or no app to handle the alipays link.
                    callbackContext.error("支付类型未传输");
                }
            }
        });
    }

    /**
     * Releases the UnifyPayPlugin instance and clears the static context.
     */
    @Override
    public void onDestroy() {
        UnifyPayPlugin.getInstance(mContext).clean();
        this.callbackContext=null;
    }
    /**
     * Writes the static field, so the listener is replaced for all instances.
     */
    public  void  SetListener(AliPayListener listener){
        this.listener=listener;
    }
    public interface AliPayListener{
        /**
         * As used above, code 1 means success and errStr carries the failure message.
         */
        public void Listener(int code,String errCode,String errStr);
    }
}
