/*
 * Runs one HTTP GET or POST on its own worker thread and reports the outcome through an
 * HttpCallBack. Callers set the URL, a LiveCloudHttpParam and the callback, then call get(),
 * post() or upload(). Each of these records the request type or the body and starts the thread,
 * and run() then dispatches to sendGetRequest or sendPostRequest. Both read the whole response as
 * text and pass it to onSuccess for status 200 or to onFailed for any other status, and they map
 * exceptions to the negative codes in HttpCallBack. The connection and streams are kept in fields
 * so that cancelHttpRequest, called from another thread, can disconnect them and suppress later
 * callbacks through the canceled flag.
 */
package com.qihoo.qchat.s3.network;

import com.didiglobal.booster.instrument.ShadowThread;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Every entry point calls Thread.start(), so an instance can carry only one request; a second
 * get(), post() or upload() on the same instance throws IllegalThreadStateException.
 */
public class LiveCloudHttp extends Thread {
    public static final String CLIENT_LOG_FOR_360YUNPAN = "client_log=";

    /**
     * Set by the worker thread when it opens the connection; cancelHttpRequest and isRunning read
     * it from other threads to decide whether a request is in progress.
     */
    private HttpURLConnection mConnection = null;

    private static final int REQUEST_GET = 0x01;

    private static final int REQUEST_POST = 0x02;

    private static final int DEFAULT_TIMEOUT = 15000;//ms

    private static final int DEFAULT_RETRY = 1;//次数

    private String mUrl = null;

    private DataOutputStream mDos = null;

    private InputStream mInputStream = null;

    private InputStream mResponseIn = null;

    private HttpCallBack mCallBack = null;

    private BufferedReader bReader = null;

    private LiveCloudHttpParam mParam = null;

    private int mTimeout = DEFAULT_TIMEOUT;

    /**
     * Once true, onSuccess and onFailed drop their results instead of calling the callback, so a
     * cancelled request reports nothing even while the worker thread is still finishing.
     */
    private AtomicBoolean canceled = new AtomicBoolean(false);
    /**
     * Defaults to POST, which is why upload() can start the thread without setting it.
     */
    private int currRequestType = REQUEST_POST;
    /**
     * Stays zero unless upload(byte[]) sets it to the array length.
     */
    private int uploadTotalLength;

    public LiveCloudHttp(String url) {
        this(url, null);
    }

    public LiveCloudHttp(String url, LiveCloudHttpParam param) {
        this(url, param, null);
    }

    /**
     * With a null param, an empty LiveCloudHttpParam is created and the 15000 ms default is used.
     * With a given param, its timeout is taken as is, so a param whose timeout was never set
     * passes 0, which HttpURLConnection treats as no timeout.
     */
    public LiveCloudHttp(String url, LiveCloudHttpParam param, HttpCallBack callBack) {
        super("\u200bcom.qihoo.qchat.s3.network.LiveCloudHttp");
        this.mUrl = url;
        this.mParam = param;
        this.mCallBack = callBack;
        if (mParam != null) {
            mTimeout = mParam.getTimeout();
        } else {
            mParam = new LiveCloudHttpParam();
            mTimeout = DEFAULT_TIMEOUT;
        }
    }


    /**
     * 请求失败的回调
     *
     * @param code    错误码
     * @param errInfo 错误信息
     */
    public void onFailed(int code, String errInfo) {
        if (!canceled.get()) {
            mCallBack.onFailed(code, errInfo);
        }

    }

    /**
     * Runs on the worker thread and appends the parameters as a query string. It reads the body
     * from the input stream on 200 and from the error stream on any other status, and it releases
     * the streams and the connection in finally whatever the outcome.
     */
    private void sendGetRequest() {
        if (mCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }

        try {
            URL url = new URL(createUrlForGet(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            // 设置请求属性
            mConnection.setUseCaches(false);
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);
            mConnection.connect();

            int status = mConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }
            // A "\n" is added after each line read, so a body "ok" is delivered as "ok\n".
            StringBuffer sb = new StringBuffer();
            bReader = new BufferedReader(new InputStreamReader(mResponseIn));
            String line = "";
            while ((line = bReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            String backData = sb.toString();
            if (status == 200) {
                onSuccess(backData);
            } else {
                onFailed(status, backData);
            }
        } catch (MalformedURLException e) {
            onFailed(HttpCallBack.ERROR_MALFORMEDURLEXCEPTION, e.getMessage());
        } catch (IOException e) {
            onFailed(HttpCallBack.ERROR_IOEXCEPTION, e.getMessage());
        } catch (Exception e) {
            onFailed(HttpCallBack.ERROR_EXCEPTION, e.getMessage());
        } finally {
            closeIO();
            if (mConnection != null)
                mConnection.disconnect();
        }
    }

    /**
     * Sends the body from mInputStream, if one is set, under a multipart content type, with all
     * parameters folded into one URL-encoded client_log query value. Custom headers from the param
     * are applied after the defaults, so a key such as Content-Type there replaces the default
     * value.
     */
    private void sendPostRequest() {
        if (mCallBack == null) {
            throw new NullPointerException("HttpCallBack is null!");
        }

        try {
            URL url = new URL(addParameterForUrl(mUrl));
            mConnection = (HttpURLConnection) url.openConnection();
            // 设置请求属性
            mConnection.setDoInput(true);
            mConnection.setDoOutput(true);
            mConnection.setUseCaches(false);
            mConnection.setRequestMethod("POST");
            mConnection.setReadTimeout(mTimeout);
            mConnection.setConnectTimeout(mTimeout);
            mConnection.setRequestProperty("Connection", "Keep-Alive");
            mConnection.setRequestProperty("Charset", "UTF-8");
            mConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=1a2b3c");

            HashMap<String, String> headerProperty = mParam.getRequestProperty();
            if (headerProperty != null) {
                Set<String> keys = headerProperty.keySet();
                for (String key : keys) {
                    String value = headerProperty.get(key);
                    mConnection.setRequestProperty(key, value);
                }
            }

            // Fixed-length mode needs the exact byte count; uploadTotalLength is only set by
            // upload(byte[]), so upload(InputStream) leaves it at 0 and the body is buffered instead.
            if (mInputStream != null && uploadTotalLength > 0) {
                mConnection.setFixedLengthStreamingMode(uploadTotalLength);
            }
            //连接
            mConnection.connect();

            // Each chunk is written and then reported to onProgressAdd with its byte count, so the
            // callback receives increments, not totals; a 25000-byte array upload yields calls of
            // 10240, 10240 and 4520.
            if (mInputStream != null) {
                mDos = new DataOutputStream(mConnection.getOutputStream());
                byte[] buffer = new byte[10240];
                int count = 0;
                // 读取上传数据
                while ((count = mInputStream.read(buffer)) != -1) {
                    mDos.write(buffer, 0, count);
                    mCallBack.onProgressAdd(count);
                }

                mDos.flush();
            }

            //获取响应
            int status = mConnection.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                mResponseIn = mConnection.getInputStream();
            } else {
                mResponseIn = mConnection.getErrorStream();
            }
            StringBuffer sb = new StringBuffer();
            bReader = new BufferedReader(new InputStreamReader(mResponseIn));
            String line = "";
            while ((line = bReader.readLine()) != null) {
                sb.append(line).append("\n");
            }
            String backData = sb.toString();
            if (status == 200) {
                onSuccess(backData);
            } else {
                onFailed(status, backData);
            }
        } catch (MalformedURLException e) {
            onFailed(HttpCallBack.ERROR_MALFORMEDURLEXCEPTION, e.getMessage());
        } catch (ProtocolException e) {
            onFailed(HttpCallBack.ERROR_PROTOCOLEXCEPTION, e.getMessage());
        } catch (IOException e) {
            onFailed(HttpCallBack.ERROR_IOEXCEPTION, e.getMessage());
        } catch (Exception e) {
            onFailed(HttpCallBack.ERROR_EXCEPTION, e.getMessage());
        } finally {
            closeIO();
            if (mConnection != null)
                mConnection.disconnect();
        }
    }

    /**
     * Synchronized because it is called both from the worker's finally block and from
     * cancelHttpRequest on the caller's thread. Each field is nulled after it is closed, so a
     * second call skips that stream.
     */
    private synchronized void closeIO() {
        try {
            if (mInputStream != null)
                mInputStream.close();
            mInputStream = null;

            if (mResponseIn != null)
                mResponseIn.close();
            mResponseIn = null;

            if (bReader != null)
                bReader.close();
            bReader = null;

            if (mDos != null)
                mDos.close();
            mDos = null;

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 组装参数到url
     *
     * @return String
     */
    private String createUrlForGet(String url) {
        HashMap<String, ?> parameter = mParam.getParameter();
        StringBuffer buffer = new StringBuffer();
        if (parameter != null && parameter.size() > 0) {
            Set<String> keySet = parameter.keySet();
            if (keySet != null) {
                for (String key : keySet) {
                    buffer.append(key).append("=").append(parameter.get(key)).append("&");
                }
                // Removes the trailing "&" left by the loop; the size check above ensures at least
                // one pair was appended.
                buffer.delete(buffer.length() - 1, buffer.length());
            }
            String content = buffer.toString();
            // A "?" in the URL is taken to mean a query already exists.
            if (url.indexOf("?") > 0) {
                url = url + "&" + content;
            } else {
                url = url + "?" + content;
            }
        }
        return url;
    }

    /**
     * 组装参数到url
     *
     * @return String
     */
    private String addParameterForUrl(String url) {
        // Unlike createUrlForGet, this encodes the whole joined string as one value under
        // client_log, so a joined "a=1&b=2" becomes "client_log=a%3D1%26b%3D2", added after "?" or
        // "&".
        HashMap<String, ?> parameter = mParam.getParameter();
        StringBuffer buffer = new StringBuffer();
        if (parameter != null && parameter.size() > 0) {
            Set<String> keySet = parameter.keySet();
            if (keySet != null) {
                for (String key : keySet) {
                    buffer.append(key).append("=").append(parameter.get(key)).append("&");
                }
                buffer.delete(buffer.length() - 1, buffer.length());
            }

            String content = buffer.toString();
            // If UTF-8 were unsupported, the unencoded string assigned on the line above is kept.
            try {
                content = URLEncoder.encode(buffer.toString(), "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            if (url.indexOf("?") > 0) {
                url = url + "&" + CLIENT_LOG_FOR_360YUNPAN + content;
            } else {
                url = url + "?" + CLIENT_LOG_FOR_360YUNPAN + content;
            }
        }
        return url;
    }

    public void setCallBack(HttpCallBack callBack) {
        this.mCallBack = callBack;
    }

    public void setUrl(String url) {
        this.mUrl = url;
    }


    public void setLiveCloudHttpParam(LiveCloudHttpParam param) {
        this.mParam = param;
    }

    public void get() {
        currRequestType = REQUEST_GET;
        // Renames the thread and then starts it; run() executes on the new thread, so this call
        // returns at once.
        ShadowThread.setThreadName(this, "\u200bcom.qihoo.qchat.s3.network.LiveCloudHttp");
        start();
    }

    public void post() {
        currRequestType = REQUEST_POST;
        ShadowThread.setThreadName(this, "\u200bcom.qihoo.qchat.s3.network.LiveCloudHttp");
        start();
    }

    private void onSuccess(String ret) {
        if (!canceled.get()) {
            mCallBack.onSuccess(ret);
        }
    }

    /**
     * Records the exact length so sendPostRequest can use fixed-length streaming for the body.
     */
    public void upload(byte[] data) {
        InputStream inputStream = new ByteArrayInputStream(data);
        uploadTotalLength = data.length;
        upload(inputStream);
    }

    /**
     * Leaves currRequestType unchanged, POST by default, so the stream goes through
     * sendPostRequest; closeIO closes it when the request ends.
     */
    public void upload(InputStream inputStream) {
        this.mInputStream = inputStream;
        ShadowThread.setThreadName(this, "\u200bcom.qihoo.qchat.s3.network.LiveCloudHttp");
        start();
    }

    @Override
    public void run() {
        if (currRequestType == REQUEST_POST) {
            sendPostRequest();
        } else if (currRequestType == REQUEST_GET) {
            sendGetRequest();
        }
    }

    /**
     * Does nothing before the worker has opened a connection or after the thread has ended.
     * Otherwise it sets canceled first so callbacks are suppressed, then disconnects, which makes
     * blocking reads or writes on the worker thread fail; the resulting exception reaches
     * onFailed, which drops it.
     */
    public void cancelHttpRequest() {
        if (mConnection == null || !isAlive()) {
            return;
        }
        if (mConnection != null) {
            try {
                canceled.set(true);
                mConnection.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        closeIO();
    }

    public boolean isCanceled() {
        return canceled.get();
    }

    /**
     * True only from the moment the worker opens its connection until the thread ends; mConnection
     * is never cleared, so after completion isAlive() alone decides.
     */
    public boolean isRunning() {
        return mConnection != null && this.isAlive();
    }
}
