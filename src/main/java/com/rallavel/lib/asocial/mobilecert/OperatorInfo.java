package com.rallavel.lib.asocial.mobilecert;

import com.bralefen.h5.H5UrlConstants;

/**
 * The phone carrier of a one-tap login and the page of its authentication terms, from the carrier
 * key the login stored ("CM" mobile, "CU" unicom, "CT" telecom).
 */
public class OperatorInfo {

    public final String operator;
    public final String protocolName;
    public final String protocolUrl;

    public OperatorInfo(String operatorKey) {
        this.operator = operatorKey;
        String key = operatorKey == null ? "" : operatorKey.toUpperCase(java.util.Locale.ROOT);
        if ("CU".equals(key)) {
            protocolName = "China Unicom authentication terms";
        } else if ("CT".equals(key)) {
            protocolName = "China Telecom authentication terms";
        } else {
            protocolName = "China Mobile authentication terms";
        }
        protocolUrl = H5UrlConstants.H5_DOMAIN_PREFIX + "/static/html/agreement/operator_"
                + (key.isEmpty() ? "cm" : key.toLowerCase(java.util.Locale.ROOT)) + ".html";
    }
}
