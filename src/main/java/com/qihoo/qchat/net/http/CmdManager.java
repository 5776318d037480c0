/*
 * Process-wide entry point for HTTP commands: a lazily created singleton holds one HttpAdapter and
 * the current AppConf. config must run before doRequest, which hands the stored AppConf to the
 * command's buildRequest and posts the result asynchronously, reporting through the caller's
 * callback. Each config call replaces the whole configuration with a new object.
 */
package com.qihoo.qchat.net.http;

public class CmdManager {
    private HttpAdapter objHttp = new HttpAdapter();
    private AppConf objAppConf;

    private static volatile CmdManager objManager;

    private CmdManager() {

    }

    public static CmdManager getInstance() {
        // Every call takes the class lock, not only the first one.
        synchronized (CmdManager.class) {
            if (objManager == null) {
                objManager = new CmdManager();
            }
        }

        return objManager;
    }

    public void config(String server_url_base, String app_id, String user_id, String dev_id) {
        AppConf conf = new AppConf();
        conf.server_url_base = server_url_base;
        conf.app_id = app_id;
        conf.user_id = user_id;
        conf.dev_id = dev_id;
        objAppConf = conf;
    }

    public void doRequest(CmdBaseInterface cbi, HttpCallback callback) {
        CmdBaseRequest r = cbi.buildRequest(objAppConf);
        objHttp.postString(r.url, r.body, callback);
    }

    public class AppConf {
        public String server_url_base;
        public String app_id;
        public String user_id;
        public String dev_id;

        /**
         * The action is appended as a new query, e.g. base "/api" with "getToken" gives
         * "/api?action=getToken"; a base already holding "?" would end up with two.
         */
        public String getServerUrl(String action) {
            return server_url_base + "?action=" + action;
        }
    }
}
