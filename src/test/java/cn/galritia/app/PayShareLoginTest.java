/*
 * Calls the WechatShare, LoginAuth, AliPay, ClientData and Scheme plugins through Host.call on a
 * freshly started MainActivity, then plays the outside party and checks each answer. WeChat is
 * faked by installing its package, caching a share-rules answer and starting the app's entry
 * activity with a built reply. The one-tap login and pay SDK classes are told their next result
 * through setNextSuccess and setNextResult. The UnionPay client is opened and its result handed
 * back, and that route's answers are compared with rawMsg's JSON.
 */
package cn.galritia.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.chinaums.pppay.unify.UnifyPayPlugin;
import com.g.gysdk.GYManager;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Random;

/** WechatShare, LoginAuth and AliPay, called as the web app calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The WeChat SDK's classes (Java 7 format) carry no stack map frames, which a JVM verifier needs: Robolectric
// instruments them, which writes the frames.
@Config(instrumentedPackages = "com.tencent.mm.opensdk")
public class PayShareLoginTest {
    /**
     * The page each share passes as its third argument; the request WeChat receives must carry it
     * as the webpage URL.
     */
    private static final String PAGE = "https://www.app.example/p?id=1";

    @Test
    public void wechatShareSendsTheRequestAndReportsWeChatsAnswer() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        installWeChat();
        Host.Answer share = share(main, "session", null);
        Intent sent = sentToWeChat();
        // The request goes to WeChat's own stub entry activity, not to a screen of this app.
        assertEquals("com.tencent.mm.plugin.base.stub.WXEntryActivity", sent.getComponent().getClassName());
        // Rebuilt from the intent's extras the way WeChat would read it.
        SendMessageToWX.Req req = new SendMessageToWX.Req(sent.getExtras());
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("标题", req.message.title);
        assertEquals(PAGE, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        // No image URL was given, yet a thumbnail is still sent.
        assertNotNull(req.message.thumbData);
        // The answer goes through WXEntryActivity.onResp and the listener back to the waiting
        // callback, which turns ERR_OK into the share-success text.
        weChatAnswers(sent, BaseResp.ErrCode.ERR_OK, null);
        assertTrue(share.ok());
        assertEquals("分享成功", share.text());

        share = share(main, "timeline", null);
        sent = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(sent.getExtras()).scene);
        // A cancel fails the call and passes WeChat's errStr through unchanged.
        weChatAnswers(sent, BaseResp.ErrCode.ERR_USER_CANCEL, "用户取消");
        assertFalse(share.ok());
        assertEquals("用户取消", share.text());
    }

    @Test
    public void wechatShareThumbnailIsTheBestJpegWithin32KB() throws Exception {
        // Seeded random pixels (seed 7) give the same picture on each run and compress poorly, so
        // high JPEG qualities produce large files.
        Bitmap noisy = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        Random random = new Random(7);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) {
                noisy.setPixel(x, y, 0xFF000000 | random.nextInt(0x1000000));
            }
        }
        // Saved as a PNG in the cache dir and passed as a file URI, the fifth share argument.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "noisy.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            noisy.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity main = Host.startMain(new Intent());
        installWeChat();
        share(main, "session", Uri.fromFile(picture).toString());
        byte[] thumb = new SendMessageToWX.Req(sentToWeChat().getExtras()).message.thumbData;
        byte[] best = null;
        // Tries qualities 100, 90 and so on down to 10, keeping the first JPEG of at most 32768
        // bytes; the plugin's thumbnail must match it byte for byte. If none fits, best stays null
        // and the last assert fails.
        for (int quality = 100; best == null && quality > 0; quality -= 10) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            noisy.compress(Bitmap.CompressFormat.JPEG, quality, jpeg);
            best = jpeg.size() <= 32 * 1024 ? jpeg.toByteArray() : null;
        }
        assertTrue("thumbnail of " + thumb.length + " bytes", thumb.length <= 32 * 1024);
        assertArrayEquals(best, thumb);
    }

    @Test
    public void wechatShareRefusesEmptyFieldsAndAMissingWeChat() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // Empties each of the four arguments in turn; empty = 2, for example, sends
        // ["t","d","","session"].
        for (int empty = 0; empty < 4; empty++) {
            String[] args = {"\"t\"", "\"d\"", "\"u\"", "\"session\""};
            args[empty] = "\"\"";
            assertEquals("传递数据有误", Host.call(main, "WechatShare", "shareToWechat", "[" + String.join(",", args) + "]").text());
        }
        // WeChat was never installed in this test, so a complete request is refused and a toast
        // says so.
        assertEquals("没有安装微信", share(main, "session", null).text());
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void onceLoginAnswersTheOneTapLoginOutcome() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // With no next success set, the login answers the failure text for an unsupported network.
        Host.Answer login = Host.call(main, "LoginAuth", "onceLogin", "[]");
        login.await();
        assertFalse(login.ok());
        assertEquals("当前网络环境不支持一键登录", login.text());
        // Presets the next one-tap login to succeed with this token, which the answer then
        // carries.
        GYManager.setNextSuccess("token-1");
        login = Host.call(main, "LoginAuth", "onceLogin", "[]");
        login.await();
        assertTrue(login.ok());
        assertEquals("token-1", login.text());
        // testLoginAuth sends no result at all.
        assertNull(Host.call(main, "LoginAuth", "testLoginAuth", "[]").result);
    }

    @Test
    public void unifiedPayTypesAnswerThePayOutcome() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // With no result preset, each of these types answers the cancel text; after
        // setNextResult("0000", ...) the weixin type answers success.
        for (String type : new String[]{"weixin", "ali_mini", "other"}) {
            Host.Answer pay = pay(main, "TN1", type);
            pay.await();
            assertFalse(pay.ok());
            assertEquals("1000_用户取消支付", pay.text());
        }
        UnifyPayPlugin.setNextResult("0000", "ok");
        Host.Answer pay = pay(main, "TN1", "weixin");
        pay.await();
        assertTrue(pay.ok());
        assertEquals("支付成功", pay.text());
    }

    @Test
    public void alipayOpensAlipayThenSchemeSaysCheckOrder() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // Clears any stored pay status first, so openWithScheme reflects only this test's payment.
        Host.call(main, "ClientData", "resetPayStatus", "[]");
        pay(main, "TN9", "alipay");
        Intent alipay = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, alipay.getAction());
        // The tn is placed in the Alipay URL as the qrcode parameter.
        assertEquals("alipays://platformapi/startapp?saId=10000007&qrcode=TN9", alipay.getDataString());
        // After an alipay payment, openWithScheme answers checkOrder; once resetPayStatus clears
        // the status, it answers something else.
        assertEquals("checkOrder", Host.call(main, "Scheme", "openWithScheme", "[]").text());
        Host.call(main, "ClientData", "resetPayStatus", "[]");
        assertNotEquals("checkOrder", Host.call(main, "Scheme", "openWithScheme", "[]").text());
    }

    @Test
    public void uacPaysThroughTheUnionPayClient() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // The Java literal becomes {\"tn\":\"123\"} in the argument text, which the JSON array
        // parses to the string {"tn":"123"}.
        Host.Answer pay = pay(main, "{\\\"tn\\\":\\\"123\\\"}", "uac");
        PayActivity client = Host.open(main, PayActivity.class);
        assertEquals("123", client.getIntent().getStringExtra("tn"));
        // With no result preset, handing the client back yields the cancel errStr.
        Host.handBack(main, client);
        assertEquals(rawMsg("用户点击取消并返回"), pay.text());
    }

    @Test
    public void payResultOfTheUnionPayClientBecomesRawMsg() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // Each pair is the result the client returns and the errStr expected: success in either
        // case means success, cancel means cancel, and anything else, including empty, means
        // failure.
        String[][] cases = {{"success", "支付成功"}, {"SUCCESS", "支付成功"}, {"fail", "支付失败"},
                {"cancel", "用户点击取消并返回"}, {"other", "支付失败"}, {"", "支付失败"}};
        for (String[] c : cases) {
            // Sets what the next opened UnionPay client returns.
            UPPayAssistEx.setNextResult(c[0]);
            Host.Answer pay = pay(main, "{\\\"tn\\\":\\\"123\\\"}", "uac");
            Host.handBack(main, Host.open(main, PayActivity.class));
            assertEquals(c[0], rawMsg(c[1]), pay.text());
        }
        Host.Answer pay = pay(main, "{\\\"tn\\\":\\\"123\\\"}", "uac");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Delivered straight to the host as RESULT_CANCELED with no data intent, which counts as
        // failure rather than cancel.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        assertEquals(rawMsg("支付失败"), pay.text());
    }

    @Test
    public void uacRefusesAnEmptyTnAndBadJson() throws Exception {
        MainActivity main = Host.startMain(new Intent());
        // An empty tn fails at once.
        assertEquals(rawMsg("支付失败"), pay(main, "{\\\"tn\\\":\\\"\\\"}", "uac").text());
        // A tn that is not JSON is refused with the missing-pay-type text, and no client is
        // started.
        Host.Answer bad = pay(main, "tn=123", "uac");
        assertFalse(bad.ok());
        assertEquals("支付类型未传输", bad.text());
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    /**
     * Builds [title, description, PAGE, type], adding the image URL as a fifth element when one is
     * given; share(main, "session", null) sends four elements.
     */
    private static Host.Answer share(MainActivity main, String type, String imgUrl) throws Exception {
        return Host.call(main, "WechatShare", "shareToWechat", "[\"标题\",\"描述\",\"" + PAGE + "\",\"" + type + "\""
                + (imgUrl == null ? "" : ",\"" + imgUrl + "\"") + "]");
    }

    /**
     * The arguments are [tn, type]; tn is pasted in raw, so callers must escape its quotes.
     */
    private static Host.Answer pay(MainActivity main, String tn, String type) throws Exception {
        return Host.call(main, "AliPay", "payWithAli", "[\"" + tn + "\",\"" + type + "\"]");
    }

    /**
     * The expected object: rawMsg holds a string that is itself JSON, {"errStr":"..."}.
     */
    private static String rawMsg(String errStr) {
        return "{\"rawMsg\":\"{\\\"errStr\\\":\\\"" + errStr + "\\\"}\"}";
    }

    /**
     * WeChat on the device. Before sending a web page the SDK asks WeChat's server for share rules unless it holds a
     * recent answer; it keeps one here ("no rule", state 2, stored a second before its clock, which under Robolectric
     * is the uptime), so nothing leaves the machine.
     */
    private static void installWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
        // Makes the uptime at least two seconds, so the stored timestamp (uptime in seconds minus
        // one) is at least one.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // commit() writes synchronously, so the cached answer is in place before the next share
        // reads it.
        app.getSharedPreferences("__wx_opensdk_sp__", 0).edit().putString("security_key_appid_YOUR_WECHAT_APP_ID",
                "{\"security_key_timestamp_second\":" + (SystemClock.uptimeMillis() / 1000 - 1)
                        + ",\"security_key_resp\":\"{\\\"state\\\":2,\\\"interval\\\":3600}\"}").commit();
    }

    /** The request the SDK sends to WeChat's entry activity (from its worker thread). */
    private static Intent sentToWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        // peek leaves the intent in place; the next line removes it, so a later share finds only
        // its own request.
        Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    /** WeChat starts the app's WXEntryActivity with its answer, as its handleIntent reads it. */
    private static void weChatAnswers(Intent request, int errCode, String errStr) throws Exception {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        resp.transaction = "share";
        Bundle extras = new Bundle();
        // Writes the response into extras the way the SDK's own reply carries it.
        resp.toBundle(extras);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        // The app's entry class is the SDK's default entry class name appended to the package the
        // request names as its sender.
        String entry = request.getStringExtra("_mmessage_appPackage") + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
        Intent answer = new Intent().setClassName(request.getStringExtra("_mmessage_appPackage"), entry).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_sdkVersion", 638067200)
                .putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 638067200, "com.tencent.mm"));
        // setup() runs the entry activity's onCreate, which hands this intent to the SDK and so
        // reaches onResp.
        Robolectric.buildActivity(Class.forName(entry).asSubclass(Activity.class), answer).setup();
        // Runs the main-thread work the answer posted, so the callback holds the result when the
        // caller checks it.
        Host.idle();
    }
}
