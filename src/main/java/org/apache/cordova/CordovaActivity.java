package org.apache.cordova;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's own Cordova activity. It builds the web view and its plugins from res/xml/config.xml,
 * shows the view that setRootView() returns, hands the life-cycle, activity results and permission
 * results to the web view and plugins, and hands a page load error to doError.
 */
public class CordovaActivity extends AppCompatActivity {
    public static String TAG = "CordovaActivity";

    protected CordovaWebView appView;
    protected String launchUrl;
    private CordovaPreferences preferences;
    private ArrayList<PluginEntry> pluginEntries;
    private CordovaInterfaceImpl cordovaInterface;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        super.onCreate(savedInstanceState);

        // The plugin manager hands every message no plugin answers to this interface. A page load
        // error (from the web view's engine client) comes as "onReceivedError".
        cordovaInterface = new CordovaInterfaceImpl(this) {
            @Override
            public Object onMessage(String id, Object data) {
                if ("onReceivedError".equals(id)) {
                    final JSONObject error = (JSONObject) data;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            doError(error.optInt("errorCode"), error.optString("description"), error.optString("url"));
                        }
                    });
                    return null;
                }
                return super.onMessage(id, data);
            }
        };
    }

    public void loadUrl(String url) {
        if (appView == null) {
            appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
            appView.getView().setId(100);
            appView.getView().setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            setContentView(setRootView());
            appView.init(cordovaInterface, pluginEntries, preferences);
            cordovaInterface.onCordovaInit(appView.getPluginManager());
        }
        appView.loadUrlIntoView(url, true);
    }

    /**
     * The content view, made once the web view exists. By default the web view's own view.
     */
    protected View setRootView() {
        return appView.getView();
    }

    /**
     * A page load error. Nothing by default.
     */
    protected void doError(int errorCode, String description, String failingUrl) {
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (appView != null) {
            appView.handleStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (appView != null) {
            appView.handleResume(preferences.getBoolean("KeepRunning", true));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (appView != null) {
            appView.handlePause(preferences.getBoolean("KeepRunning", true));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (appView != null) {
            appView.handleStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (appView != null) {
            appView.onNewIntent(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Goes to the plugin that called cordova.startActivityForResult, if any.
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            cordovaInterface.onRequestPermissionResult(requestCode, permissions, grantResults);
        } catch (JSONException e) {
            LOG.e(TAG, "onRequestPermissionsResult: " + e.getMessage());
        }
    }
}
