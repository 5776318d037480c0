/*
 * Holds the SDK version, error codes and endpoint addresses used by the HTTP helpers. The
 * game-entry address is the game-center address with a "gameMain" route appended.
 */
package com.aldano.h5sdk.http;

public class NJHttpConstants {
    public static final String sdkver = "1.2.5";
    /**
     * NJHttpRequestDefaultCallback reports transport failures with this code, while
     * NJHttpRequestCallback uses NJHttpUtil.UNKNOWN (104) instead.
     */
    public static final int UNKNOWN = 100;
    public final static int NOT_NETWORK = 0;
    public static final int REQUEST_RESPONSE_EXCEPTION = 101;
    public static final String NJ_SOURCE = "bralefen";
    public static final int DEAWABLESTYLE=0;
    public static final String NJ_HTTP_GAMECENTER = "https://mgapi.sample-games.example/gameCenter/index.html#/";

    public static final String NJ_HTTP_ENTERGAME = NJ_HTTP_GAMECENTER + "gameMain";
    public static final String NJ_HTTP_EXIT_RECOMMENT_GAME = "https://h5.sample-games.example/gamecenter/m/game/signout_list";
    public static final String NJ_HTTP_PAY_PAYORDER = "https://h5.sample-games.example/pay/pay/exchange";

}
