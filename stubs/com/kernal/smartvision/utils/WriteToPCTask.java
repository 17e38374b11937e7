// Stand-in for the VIN kit's feedback upload: POSTs the text and the picture (multipart) to the address in System property kernal.feedback.url.
package com.kernal.smartvision.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class WriteToPCTask extends AsyncTask<String, Void, Void> {
    private static final String BOUNDARY = "----kernalFeedback";

    public WriteToPCTask(Context context) {
    }

    /** params: 图片路径, 反馈文字 */
    @Override
    protected Void doInBackground(String... params) {
        String address = System.getProperty("kernal.feedback.url", "http://127.0.0.1:8080/feedback");
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            try (DataOutputStream out = new DataOutputStream(conn.getOutputStream())) {
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"result\"\r\n"
                        + "Content-Type: text/plain; charset=UTF-8\r\n\r\n").getBytes("UTF-8"));
                out.write((params.length > 1 && params[1] != null ? params[1] : "").getBytes("UTF-8"));
                out.write("\r\n".getBytes("UTF-8"));
                File file = new File(params.length > 0 && params[0] != null ? params[0] : "");
                if (file.isFile()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                    try (InputStream in = new FileInputStream(file)) {
                        byte[] buf = new byte[8192];
                        int n;
                        while ((n = in.read(buf)) > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            }
            Log.e("XJ=", "反馈上传结果:" + conn.getResponseCode());
        } catch (Exception e) {
            Log.e("XJ=", "反馈上传失败:" + e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return null;
    }
}
