/*
 * Sends the wallet's payment requests to the server and reports each outcome through the one
 * PaymentListener given at construction. Each request method builds a SecurityPostJsonRequest on a
 * URL tagged with f=wuye_android, adds the user's token and its own fields, and queues it with
 * HttpClient. Each anonymous response handler parses the encrypted reply into a bean, sends errno
 * 0 to the success callback and anything else to the failure one. Payment configuration is
 * separate and static: saveConfigJson stores the raw JSON in preferences and clears the cached
 * map, and getPaymentConfigs rebuilds the map from that JSON on its next call.
 */
package com.bralefen.payment;

import android.text.TextUtils;

import com.bralefen.network.utils.EncryptBean;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.SecurityPostJsonRequest;
import com.bralefen.payment.bean.ChargeBean;
import com.bralefen.payment.bean.ChargePackBean;
import com.bralefen.payment.bean.ChargePackItem;
import com.bralefen.payment.bean.PayCouponBean;
import com.bralefen.user.UserUtilsLite;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对服务器进行支付请求的集中处理
 */
public class PaymentHelper {

    /**
     * The single receiver of every callback; it may be null, and each handler checks it before
     * calling.
     */
    private PaymentListener listener;
    private AtomicBoolean isChargedRequesting = new AtomicBoolean(false);

    /**
     * 用于存放服务器返回的支付配置信息
     */
    private static HashMap<String, PaymentConfig> configMap;

    public PaymentHelper(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * Cache config into preference json string
     */
    public static void saveConfigJson(String json) {
        // Writing the JSON and then nulling the cache keeps the two in step, because the next
        // getPaymentConfigs call parses the new string instead of returning the map built from the
        // old one.
        PreferenceManagerLite.setString("payment_config_json", json);
        configMap = null;
    }

    /**
     * Returns the raw string last passed to saveConfigJson, read back from preferences under the
     * same key.
     */
    public static String getConfigJson() {
        return PreferenceManagerLite.getString("payment_config_json");
    }

    /**
     * 获取支付配置信息
     */
    public static HashMap<String, PaymentConfig> getPaymentConfigs() {
        // The map is built once and reused until saveConfigJson clears it. When no JSON is stored,
        // the map stays null and null is returned, so callers must handle a null result.
        if (configMap == null) {
            String configJson = getConfigJson();
            if (!TextUtils.isEmpty(configJson)) {
                try {
                    // The map is created before parsing. If the string is not a valid JSON array,
                    // an empty map is returned rather than null. If a later step throws, the map
                    // keeps the entries added so far.
                    configMap = new HashMap<>();
                    JSONArray array = new JSONArray(configJson);
                    if (array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.optJSONObject(i);
                            // Array entries that are not JSON objects are skipped.
                            if (obj != null) {
                                PaymentConfig config = new PaymentConfig();
                                config.type = obj.optString("type");
                                config.recommend = obj.optInt("recommend");
                                config.payText = obj.optString("pay_text");

                                String activityText = obj.optString("activity_text");
                                String activityUrl = obj.optString("activity_url");

                                // Entries are keyed by type, so when two entries share a type only
                                // the later one is kept.
                                configMap.put(config.type, config);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return configMap;
    }

    /**
     * 请求一键支付订单号
     *
     * @param packItem 订单号
     * @param from     来源
     */
    public void requestOneKeyPay(String packItem, final int from) {
        // The local is named listener, which hides the field inside the handler, so the field is
        // reached as PaymentHelper.this.listener.
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null response body produces no callback at all.
                if (jsonObject != null) {
                    EncryptBean<ChargeBean> bean = new EncryptBean<>();
                    ChargeBean chargeBean = bean.parseString(jsonObject, ChargeBean.class);
                    // Only errno 0 counts as success. A reply that cannot be parsed reports -1 as
                    // the status. A server errno is passed through with an empty body, so errno 3
                    // becomes onChargeFailed(3, "").
                    if (chargeBean != null && chargeBean.errno == 0) {
                        if (PaymentHelper.this.listener != null) {
                            PaymentHelper.this.listener.onChargeSuccess(chargeBean, from);
                        }
                    } else {
                        if (PaymentHelper.this.listener != null) {
                            PaymentHelper.this.listener.onChargeFailed(chargeBean != null ? chargeBean.errno : -1, "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
                // Transport failures pass the HTTP status and the raw body straight to the
                // listener.
                if (PaymentHelper.this.listener != null) {
                    PaymentHelper.this.listener.onChargeFailed(status, responseBody);
                }
            }
        };

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        String uid = UserUtilsLite.getUid();
        // Builds a per-request string from the user id, the order id and the current time. For
        // example, uid "42", packItem "p1" and time 123456 give "42p1123456".
        String dcsn = uid + packItem + System.currentTimeMillis();
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.ONE_KEY_PAY, pMap);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("uid", uid);
        request.addSecurityPostParameter("channel", "bralefen_app");
        request.addSecurityPostParameter("platform", 1);
        request.addSecurityPostParameter("source", from);
        request.addSecurityPostParameter("order_id", packItem);
        request.addSecurityPostParameter("product_name", "一键支付");
        request.addSecurityPostParameter("dcsn", dcsn);
        HttpClient.addRequest(request);
    }

    /**
     * 更新本地订单完成状态到服务器，状态固定上报为1
     */
    public void reportOrderStatus(String orderId) {
        // Both handlers call onOrderStatusUpdated, so the caller moves on whether or not the
        // report reached the server.
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (PaymentHelper.this.listener != null) {
                    PaymentHelper.this.listener.onOrderStatusUpdated();
                }
            }

            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
                if (PaymentHelper.this.listener != null) {
                    PaymentHelper.this.listener.onOrderStatusUpdated();
                }
            }
        };

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.ORDER_STATUS, pMap);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("order_id", orderId);
        request.addSecurityPostParameter("status", "1");

        HttpClient.addRequest(request);
    }

    /**
     * 请求服务端确认订单完成
     */
    public void confirmOrder(String orderId, final String tsId) {
        // Only a response calls onConfirmSuccess. The failure handler is empty, so a failed
        // confirmation calls no listener method.
        JsonRequestListener listener = new JsonRequestListener() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                if (PaymentHelper.this.listener != null) {
                    PaymentHelper.this.listener.onConfirmSuccess();
                }
            }

            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
            }
        };

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.CONFIRM_ORDER, pMap);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("order_id", orderId);
        request.addSecurityPostParameter("ts_id", tsId);
        HttpClient.addRequest(request);
    }

    public void requestChargePacks() {
        // Here the local has a different name, so listener inside the handlers resolves to the
        // field itself.
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
                if (listener != null) {
                    listener.onChargePacksFailed();
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // A null body gives no callback. A nonzero errno or an unparsable reply gives
                // onChargePacksFailed, which carries no reason.
                if (jsonObject != null) {
                    EncryptBean<ChargePackBean> bean = new EncryptBean<>();
                    ChargePackBean chargePackBean = bean.parseString(jsonObject, ChargePackBean.class);
                    if (chargePackBean != null && chargePackBean.errno == 0) {
                        if (listener != null) {
                            listener.onChargePacksLoaded(chargePackBean);
                        }
                    } else {
                        if (listener != null) {
                            listener.onChargePacksFailed();
                        }
                    }
                }
            }
        };

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.CHARGE_PACKS, pMap);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("platform", 1);
        // Every call sends the same fixed window: start 0 and length 50.
        request.addSecurityPostParameter("start", 0);
        request.addSecurityPostParameter("length", 50);
        HttpClient.addRequest(request);
    }

    /**
     * 按人民币金额发起充值请求
     *
     * @param money 充值金额
     */
    public void requestChargeByPrice(float money, final int from, boolean ispackPrice, String couponCode) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
                if (listener != null) {
                    listener.onChargeFailed(status, responseBody);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    EncryptBean<ChargeBean> bean = new EncryptBean<>();
                    ChargeBean charge = bean.parseString(jsonObject, ChargeBean.class);
                    if (charge != null && charge.errno == 0) {
                        if (listener != null) {
                            listener.onChargeSuccess(charge, from);
                        }
                    } else {
                        if (listener != null) {
                            listener.onChargeFailed(charge != null ? charge.errno : -1, "");
                        }
                    }
                }
            }
        };
        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        // ispackPrice chooses between the pack-price endpoint and the plain by-price endpoint; the
        // fields sent are the same either way.
        String url = ispackPrice ? HttpConstant.WALLET.PACK_PRICE_CHARGE : HttpConstant.WALLET.CHARGE_BY_PRICE;
        url = HttpUtils.buildUrl(url, pMap);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("source", from);
        request.addSecurityPostParameter("price_rmb", money);
        // Takes the millisecond clock modulo 1000, so the value is from 0 to 999. For example,
        // 1234567 ms gives 567.
        request.addSecurityPostParameter("random_key", System.currentTimeMillis() % 1000);
        request.addSecurityPostParameter("coupon_code", couponCode);
        HttpClient.addRequest(request);
    }

    /**
     * 按充值套餐发起充值请求
     *
     * @param pack 充值套餐
     */
    public void requestChargeByPack(ChargePackItem pack, final int from, boolean isPack, String couponCode) {
        JsonRequestListener jsonRequestListener = new JsonRequestListener() {
            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
                if (listener != null) {
                    listener.onChargeFailed(status, responseBody);
                }
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    EncryptBean<ChargeBean> bean = new EncryptBean<>();
                    ChargeBean charge = bean.parseString(jsonObject, ChargeBean.class);
                    if (charge != null && charge.errno == 0) {
                        if (listener != null) {
                            listener.onChargeSuccess(charge, from);
                        }
                    } else {
                        if (listener != null) {
                            listener.onChargeFailed(charge != null ? charge.errno : -1, "");
                        }
                    }
                }
            }
        };

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        // When isPack is set, this uses the same pack-price endpoint as requestChargeByPrice;
        // otherwise it uses the by-pack endpoint.
        String url = isPack ? HttpConstant.WALLET.PACK_PRICE_CHARGE : HttpConstant.WALLET.CHARGE_BY_PACK;
        url = HttpUtils.buildUrl(url, pMap);
        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, jsonRequestListener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("source", from);
        // pack must be non-null: its pack_id is read here before the request is queued, so a null
        // pack throws NullPointerException.
        request.addSecurityPostParameter("charge_pack", pack.pack_id);
        request.addSecurityPostParameter("random_key", System.currentTimeMillis() % 1000);
        request.addSecurityPostParameter("coupon_code", couponCode);
        HttpClient.addRequest(request);
    }

    /**
     * caveat is sent as orderAmount and couponCode as couponCode.
     */
    public void requestPayCoupon(String caveat, String couponCode) {
        JsonRequestListener listener = new JsonRequestListener() {

            @Override
            public void onResponse(JSONObject jsonObject) {
                if (jsonObject != null) {
                    EncryptBean<PayCouponBean> bean = new EncryptBean<>();
                    PayCouponBean payCoupon = bean.parseString(jsonObject, PayCouponBean.class);
                    // Every outcome except a null body ends in onCouponLoaded. It passes the
                    // parsed bean on errno 0, and null for a server error, an unparsable reply or
                    // a transport failure, so the callback cannot tell these cases apart.
                    if (payCoupon != null && payCoupon.errno == 0) {
                        if (PaymentHelper.this.listener != null) {
                            PaymentHelper.this.listener.onCouponLoaded(payCoupon);
                        }
                    } else {
                        if (PaymentHelper.this.listener != null) {
                            PaymentHelper.this.listener.onCouponLoaded(null);
                        }
                    }
                }
            }

            @Override
            public void onFailure(HttpError httpError, int status, String responseBody, JSONObject errorObject) {
                if (PaymentHelper.this.listener != null) {
                    PaymentHelper.this.listener.onCouponLoaded(null);
                }
            }
        };

        HashMap<String, String> pMap = new HashMap<>();
        pMap.put("f", "wuye_android");
        String url = HttpUtils.buildUrl(HttpConstant.WALLET.PAY_COUPON, pMap);

        SecurityPostJsonRequest request = new SecurityPostJsonRequest(url, listener);
        request.addSecurityPostParameter("token", UserUtilsLite.getToken());
        request.addSecurityPostParameter("uid", UserUtilsLite.getUid());
        request.addSecurityPostParameter("devicePlatform", "android");
        request.addSecurityPostParameter("orderAmount", caveat);
        request.addSecurityPostParameter("couponCode", couponCode);

        HttpClient.addRequest(request);
    }


    /**
     * One entry of the stored payment configuration, filled from the type, recommend and pay_text
     * keys.
     */
    public static class PaymentConfig {
        public String type;
        public int recommend;
        public String payText;
    }

    /**
     * Each charge or pack request reports through a success and failure pair. reportOrderStatus,
     * confirmOrder and requestPayCoupon each use a single callback.
     */
    public interface PaymentListener {

        void onChargePacksLoaded(ChargePackBean packBean);

        void onChargePacksFailed();

        void onChargeSuccess(ChargeBean chargeBean, int from);

        void onChargeFailed(int status, String responseBody);

        void onConfirmSuccess();

        void onCouponLoaded(PayCouponBean payCoupon);

        void onOrderStatusUpdated();
    }
}
