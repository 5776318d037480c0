/*
 * Routes cloud-control entries, each a ControlDBInfo holding a string key and a string value, to
 * handler objects kept in the public processors map. The static block fills that map once, when
 * the class initializes. Many keys share one handler, such as defaultProcessor or
 * booleanProcessor, while each new IntControlProcessor carries its own fallback number. Custom
 * handlers either override saveControl, to redirect or transform what is stored, or
 * onControlChanged, to push a parsed value into a manager, preference or singleton. One handler
 * also keeps state here: the live preparation text is saved to preferences and then split again
 * into liveZhunbeiWenanSegments by loadLiveZhunbeiWenan.
 */
package com.bralefen.cloudcontrol;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.reflect.TypeToken;
import com.bralefen.bean.ImLabelBean;
import com.bralefen.bossclub.WishItemControlProcessor;
import com.bralefen.byteeffect.ByteEffectConfig;
import com.bralefen.cloudcontrol.info.ControlDBInfo;
import com.bralefen.cloudcontrol.processor.AuditConfigProcessor;
import com.bralefen.detail.exitrecommend.ExitRecommendManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.H5Utils;
import com.bralefen.flutter.manager.FlutterSwitchManager;
import com.bralefen.giftnew.repeatgift.RepeatGiftEffectManager;
import com.bralefen.im.IMUtils;
import com.bralefen.live.info.LiveConfig;
import com.bralefen.main.explore.activity.CityIconManager;
import com.bralefen.main.exploretag.nearby.NearByIconManager;
import com.bralefen.main.feed.SignIconManager;
import com.bralefen.manager.ChatMessageLossManager;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.manager.PrivilegeManager;
import com.bralefen.nearby.filter.NearbyPeopleFilterManger;
import com.bralefen.payment.PaymentHelper;
import com.bralefen.ppio.S3ToPPIOManager;
import com.bralefen.push.core.BralefenPushUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.NumberUtils;
import com.bralefen.video_render.utils.PPIOH264Manager;
import com.bralefen.virtuallive.manager.XiangXinConfig;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so the map and every handler are built once, when the class is first
 * loaded, and are shared by every caller.
 */
public class ControlManageHelper {
    /**
     * Key-to-handler table read by outside code. It is a plain HashMap with no synchronization,
     * and only the static block below writes to it. It must be declared before that block, because
     * Java runs static initializers in textual order and the block would otherwise put into a null
     * map.
     */
    public static final Map<String, ControlProcessor> processors = new HashMap();
    /**
     * One shared instance is registered under dozens of keys below, so any state it held would be
     * seen by all of those keys at once.
     */
    private static final ControlProcessor defaultProcessor = new DefaultControlProcessor();
    /**
     * Shared integer handler with fallback 0. Keys that need a different fallback get their own
     * IntControlProcessor in the static block; for example, chat_list_count_config is registered
     * with 1000.
     */
    private static final ControlProcessor intProcessor = new IntControlProcessor(0);
    /**
     * Float handler with fallback 0.0f. In the static block it is registered only for
     * chat_message_advance_loadimage_capacity.
     */
    private static final ControlProcessor floatProcessor = new FloatControlProcessor(0.0f);
    /**
     * Shared boolean handler that takes no fallback argument, used for keys such as
     * link_stereo_off, live_auto_eco and sticker_in_stream.
     */
    private static final ControlProcessor booleanProcessor = new BooleanControlProcessor();
    /**
     * Integer handler with fallback 7. The constructor argument is read back inside the override
     * as this.defaultValue.
     */
    private static final ControlProcessor chatPullMessageProcessor = new IntControlProcessor(7) {
        public void onControlChanged(ControlDBInfo dbInfo) {
            // The raw string is parsed again here, with this processor's own fallback as the
            // second argument, so the push layer receives the same default that the processor was
            // built with.
            BralefenPushUtils.applyChatPullSwitch(NumberUtils.parseInt(dbInfo.value, this.defaultValue));
        }
    };
    /**
     * Overrides only the change callback. The new value in dbInfo is not handed to the push
     * utilities.
     */
    private static final ControlProcessor pushPullMissProcessor = new IntControlProcessor(0) {
        public void onControlChanged(ControlDBInfo dbInfo) {
            BralefenPushUtils.applyPullMissMaxConfig();
            BralefenPushUtils.applyPullMissMaxConfig();
        }
    };
    /**
     * Maps one string value onto two boolean preferences instead of storing it under its own key.
     * Worked values: "0" gives switch false and shipei false; "1" gives switch true and shipei
     * true; "2" gives switch true and shipei false.
     */
    private static final ControlProcessor adjustDatarateProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            // A null record, an empty key or an empty value skips both writes, so both preferences
            // keep their previous state.
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                if (dbInfo.value.equals("0")) {
                    PreferenceManagerLite.setBoolean("adjust_datarate_switch", false);
                } else {
                    PreferenceManagerLite.setBoolean("adjust_datarate_switch", true);
                }
                // The early return skips the false write below. Only the exact string "1" turns
                // the shipei flag on, so values such as "01" or " 1" leave it false.
                if (dbInfo.value.equals("1")) {
                    PreferenceManagerLite.setBoolean("adjust_datarate_switch_shipei", true);
                    return;
                }
                PreferenceManagerLite.setBoolean("adjust_datarate_switch_shipei", false);
            }
        }
    };
    /**
     * Sends the saved value into BlackWhiteList instead of using the inherited storage. Empty
     * values are filtered out first, so an empty value never reaches setEarFeedBackWhiteList.
     */
    private static final ControlProcessor earFeedBackWhiteListProcessor = new DefaultControlProcessor() {
        public void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                BlackWhiteList.setEarFeedBackWhiteList(dbInfo.value);
            }
        }
    };
    /**
     * Only the change callback is overridden, so saving uses the inherited saveControl. The
     * privilege config then receives the raw string, but only when both key and value are
     * non-empty.
     */
    private static final ControlProcessor userLevelPrivilegeProcessor = new DefaultControlProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                PrivilegeManager.getInstance().setPrivilegeConfig(dbInfo.value);
            }
        }
    };
    /**
     * This handler and the next two read nothing from dbInfo. Each one only calls a refresh hook,
     * so the code behind the hook gets the new value some other way.
     */
    public static final ControlProcessor sunshineSwitchProcessor = new DefaultControlProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            PreferenceManager.onSunshineSwitchChanged();
        }
    };
    public static final ControlProcessor liveRoomTipsProcessor = new DefaultControlProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            PreferenceManager.onLiveRoomTipsChanged();
        }
    };
    public static final ControlProcessor chatMessageLossProcessor = new DefaultControlProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            ChatMessageLossManager.loadSwitchFromPreference();
        }
    };
    /**
     * Parses the value into a LiveConfig and copies five fields into separate integer preferences.
     * Face scale and the two bit-rate fields are written only when positive; showviewtype and
     * showpnggift also accept 0. Example: facescale 0 with showviewtype 0 writes
     * hard_live_show_view_type=0 and leaves hard_face_scale as it was.
     */
    public static final ControlProcessor hardwareConfigProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                try {
                    // This overload takes the class first, unlike the list decoders further down,
                    // which pass the string first with a Type. If fromJson returns null nothing is
                    // written, and any exception is dropped by the empty catch without a log line.
                    LiveConfig config = JSONUtils.fromJson(LiveConfig.class, dbInfo.value);
                    if (config != null) {
                        int i = config.facescale;
                        if (i > 0) {
                            PreferenceManagerLite.setInt("hard_face_scale", i);
                        }
                        i = config.livelowbit;
                        if (i > 0) {
                            PreferenceManagerLite.setInt("hard_live_low_bit", i);
                        }
                        i = config.livelargebit;
                        if (i > 0) {
                            PreferenceManagerLite.setInt("hard_live_large_bit", i);
                        }
                        i = config.showviewtype;
                        // Zero is accepted for these two fields, hence >= 0 instead of > 0; only
                        // negative numbers are skipped.
                        if (i >= 0) {
                            PreferenceManagerLite.setInt("hard_live_show_view_type", i);
                        }
                        i = config.showpnggift;
                        if (i >= 0) {
                            PreferenceManagerLite.setInt("hard_live_show_png_gift", i);
                        }
                    }
                } catch (Exception e) {
                }
            }
        }
    };
    /**
     * Non-empty values go to PrepareLiveConfigManager for parsing instead of being stored as they
     * are.
     */
    public static final ControlProcessor startLiveChangeImageProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                PrepareLiveConfigManager.parseChangeImageConfig(dbInfo.value);
            }
        }
    };
    /**
     * Slash-separated pieces of the live preparation text. The array stays null until
     * loadLiveZhunbeiWenan runs with a non-empty stored value, and an empty stored value leaves
     * the earlier array unchanged.
     */
    public static String[] liveZhunbeiWenanSegments;
    /**
     * Stores the value under live_zhunbei_wenan_pre first and then rebuilds the segments from that
     * preference. Swapping the two calls would split the value that was stored before this one.
     */
    public static final ControlProcessor liveZhunbeiWenanProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                PreferenceManagerLite.setString("live_zhunbei_wenan_pre", dbInfo.value);
                ControlManageHelper.loadLiveZhunbeiWenan();
            }
        }
    };
    /**
     * From here on, each list handler checks only the key. An empty or null value is therefore
     * still passed on to BlackWhiteList, unlike the ear-feedback whitelist handler above, which
     * drops empty values.
     */
    public static final ControlProcessor blackListPbrProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setPbrBlackList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor blackListCameraPluginProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setCameraPluginBlackList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor blackListToffeePluginProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setToffeePluginBlackList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor notUseHwBlackListProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setNotUseHwBlackList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor liveVideoSizeChangeWhiteListProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setSizeChangeWhiteList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor liveVideoEncode720BlackListProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setEncode720BlackList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor liveVideoEncodeH265WhiteListProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setEncodeH265WhiteList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor liveVideoEncodeH265BlackListProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setEncodeH265BlackList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor lowVersionWhiteProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setLowVersionWhiteList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor localVideoIosPlayErrorProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setLocalVideoIosPlayErrorList(dbInfo.value);
            }
        }
    };
    /**
     * Persists the bitrate as text in videobitrate.cfg, inside the app's private files directory,
     * instead of using the inherited storage. The file is rewritten only when the incoming value
     * is non-empty and differs from the file's current contents.
     */
    public static final ControlProcessor videoBitrateProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null) {
                if (!TextUtils.isEmpty(dbInfo.key)) {
                    try {
                        // The path is built from the application context returned by AppEnvLite;
                        // failures anywhere in this outer block land in the final catch.
                        String p = AppEnvLite.getContext().getFilesDir().getPath();
                        StringBuilder sb = new StringBuilder();
                        sb.append(p);
                        // A separator is added only when the directory path lacks a trailing one,
                        // so both "dir" and "dir/" become dir/videobitrate.cfg.
                        sb.append(p.endsWith(File.separator) ? "" : File.separator);
                        sb.append("videobitrate.cfg");
                        p = sb.toString();
                        // The comparison uses the raw incoming value, before clamping. So an
                        // incoming "50" checked against a file that holds "8" still counts as a
                        // change: the file is deleted and "8" is written again.
                        if (!TextUtils.isEmpty(dbInfo.value) && !TextUtils.equals(dbInfo.value, FileUtils.readFile(p))) {
                            File file = new File(p);
                            if (file.exists()) {
                                file.delete();
                            }
                            // values above 20 or unparsable fall back to 8, values below 2 are raised to 2
                            try {
                                // Examples: "15" stays "15", "25" becomes "8", "1" or "-3" becomes
                                // "2", and "abc" becomes "8". The clamped text is written back
                                // into dbInfo.value, so the caller's record carries the adjusted
                                // value afterwards.
                                int videoBitrate = Integer.parseInt(dbInfo.value);
                                if (videoBitrate > 20) {
                                    dbInfo.value = "8";
                                } else if (videoBitrate < 2) {
                                    dbInfo.value = "2";
                                }
                            } catch (Exception e) {
                                dbInfo.value = "8";
                                e.printStackTrace();
                            }
                            BufferedOutputStream bufferedOutputStream = null;
                            // Both streams start as null so the finally block can tell which of
                            // them were opened before a failure.
                            FileOutputStream fileOutputStream = null;
                            try {
                                file.createNewFile();
                                fileOutputStream = new FileOutputStream(file);
                                bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                                // getBytes uses the platform default charset. For the numeric
                                // strings that get this far, the bytes are plain ASCII digits,
                                // plus an optional sign.
                                bufferedOutputStream.write(dbInfo.value.getBytes());
                                bufferedOutputStream.close();
                                fileOutputStream.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                if (bufferedOutputStream != null) {
                                    bufferedOutputStream.close();
                                }
                                if (fileOutputStream != null) {
                                    fileOutputStream.close();
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Failures while finding the directory, reading the old file or closing
                        // streams are printed here. Nothing is rethrown to the caller.
                        e.printStackTrace();
                    }
                }
            }
        }
    };
    public static final ControlProcessor liveVideoPreviewTextureNullListProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setNotSetPreviewTextureNullList(dbInfo.value);
            }
        }
    };
    public static final ControlProcessor blackListCustomNotificationProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key)) {
                BlackWhiteList.setNotUseCustomNotificationBlackList(dbInfo.value);
            }
        }
    };
    /**
     * Decodes the value as a JSON array of NearbyIconBean and hands the whole list to
     * NearByIconManager. If decoding throws, setIcons is not called and the error is only printed.
     */
    public static final ControlProcessor nearbyShowIconProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                // The anonymous TypeToken subclass keeps the generic element type available at
                // runtime, which a plain List.class could not express to Gson.
                List list = (List) JSONUtils.fromJson(value, new TypeToken<List<NearByIconManager.NearbyIconBean>>() {
                }.getType());
                NearByIconManager.getInstance().setIcons(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same decode-and-replace pattern as the nearby icons, with CityIconBean elements passed to
     * setCities.
     */
    public static final ControlProcessor cityIconsProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                List list = (List) JSONUtils.fromJson(value, new TypeToken<List<CityIconManager.CityIconBean>>() {
                }.getType());
                CityIconManager.getInstance().setCities(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Same pattern again, with SignBean elements passed to SignIconManager.setIcons.
     */
    public static final ControlProcessor signIconProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                List list = (List) JSONUtils.fromJson(value, new TypeToken<List<SignIconManager.SignBean>>() {
                }.getType());
                SignIconManager.getInstance().setIcons(list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Like the other refresh hooks, this one ignores dbInfo and only notifies PreferenceManager
     * that the switch changed.
     */
    public static final ControlProcessor popNearbySwitchProcessor = new DefaultControlProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            PreferenceManager.onPopNearbySwitchChanged();
        }
    };
    /**
     * Reads four fields as strings and parses each one as a float before storing it. optString
     * yields "" for a missing field, and Float.parseFloat throws on "", so every setter after that
     * point is skipped. Example: a payload with only pdraw_begin "0.2" and pdraw_end "0.8" stores
     * both p values, then fails on ldraw_begin and leaves both l values unchanged.
     */
    public static final ControlProcessor liveGiftDrawProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                // Reading the fields as strings lets both the JSON number 0.2 and the quoted "0.2"
                // reach parseFloat as the same text.
                String pdraw_begin = json.optString("pdraw_begin");
                String pdraw_end = json.optString("pdraw_end");
                String ldraw_begin = json.optString("ldraw_begin");
                String ldraw_end = json.optString("ldraw_end");
                PreferenceManager.setPdrawBegin(Float.parseFloat(pdraw_begin));
                PreferenceManager.setPdrawEnd(Float.parseFloat(pdraw_end));
                PreferenceManager.setLdrawBegin(Float.parseFloat(ldraw_begin));
                PreferenceManager.setLdrawEnd(Float.parseFloat(ldraw_end));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The feature is enabled only when open equals 1. optInt yields 0 for a missing or non-numeric
     * field, so either case disables it. The icon and H5 link are stored even when the feature is
     * disabled, and missing ones are stored as empty strings.
     */
    public static final ControlProcessor pkLiwuJielongProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                int open = json.optInt("open");
                String icon = json.optString("icon");
                String h5 = json.optString("h5");
                PreferenceManager.setGiftJielongOpen(open == 1);
                PreferenceManager.setGiftJielongIcon(icon);
                PreferenceManager.setGiftJielongH5(h5);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Non-empty values go straight to ByteEffectConfig instead of the inherited storage; empty
     * ones are dropped.
     */
    private static final ControlProcessor byteEffectProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                ByteEffectConfig.setControl(dbInfo.value);
            }
        }
    };
    /**
     * Same redirect, with non-empty values passed to XiangXinConfig.
     */
    private static final ControlProcessor xiangXinProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                XiangXinConfig.setConfig(dbInfo.value);
            }
        }
    };
    /**
     * Same redirect, with non-empty payment JSON passed to PaymentHelper.
     */
    private static final ControlProcessor paymentConfigProcessor = new DefaultControlProcessor() {
        protected void saveControl(ControlDBInfo dbInfo) {
            if (dbInfo != null && !TextUtils.isEmpty(dbInfo.key) && !TextUtils.isEmpty(dbInfo.value)) {
                PaymentHelper.saveConfigJson(dbInfo.value);
            }
        }
    };
    /**
     * Calls super first, so the inherited change handling still runs. It then derives the default
     * gender filter from the comma-separated value.
     */
    private static final ControlProcessor nearbySexChooseProcessor = new DefaultControlProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            super.onControlChanged(dbInfo);
            // A null value skips the filter update completely. A non-null value whose list does
            // not match resets the default to 0.
            if (dbInfo.value != null) {
                int index = 0;
                boolean inList = UserUtilsLite.uidEndsWithAny(dbInfo.value.split(","));
                String gender = UserUtilsLite.getGender();
                // listed users get the opposite-sex filter: 1 for female users, 2 otherwise
                if (inList) {
                    // When the user is in the list, a null gender also falls into the else branch
                    // and yields 2, because "F".equals(null) is false.
                    if ("F".equals(gender)) {
                        index = 1;
                    } else {
                        index = 2;
                    }
                }
                NearbyPeopleFilterManger.INSTANCE.setDefaultGender(index);
            }
        }
    };
    /**
     * Compares the incoming md5 with the one saved last time. On a match, only init runs on the
     * animations already on disk. Otherwise the new md5 and url are saved, the animation directory
     * is deleted and downloadConfig fetches the new package.
     */
    public static final ControlProcessor giftViewEffectAnimsProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                String url = json.optString("url");
                String md5 = json.optString("md5");
                // TextUtils.equals counts two nulls as equal and otherwise compares with
                // String.equals.
                if (TextUtils.equals(PreferenceManagerLite.getString("gift_anims_zip_md5"), md5)) {
                    RepeatGiftEffectManager.getInstance().init();
                    return;
                }
                // The md5 is recorded before the delete and the download, so the next push with
                // the same md5 takes the init branch above.
                PreferenceManagerLite.setString("gift_anims_zip_md5", md5);
                PreferenceManagerLite.setString("gift_anims_zip_url", url);
                FileUtilsLite.deleteFile(FileUtilsLite.getGiftAnimsDir());
                RepeatGiftEffectManager.getInstance().downloadConfig(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The same raw value goes to both PPIO managers, with no parsing or empty check here.
     */
    public static final ControlProcessor ppioConfigProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            S3ToPPIOManager.getInstance().setConfig(dbInfo.value);
            PPIOH264Manager.getInstance().setConfig(dbInfo.value);
        }
    };
    /**
     * Stores the two coupon texts. Missing fields are stored as empty strings, because optString
     * defaults to "".
     */
    public static final ControlProcessor paymentCouponProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                String coupon_title_description = json.optString("coupon_title_description");
                String coupon_tips = json.optString("coupon_tips");
                PreferenceManager.setCouponTitleDescription(coupon_title_description);
                PreferenceManager.setCouponTips(coupon_tips);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Stores the guide button name and url. Like the coupon handler, missing fields become empty
     * strings.
     */
    public static final ControlProcessor myEquipmentGuideBtnProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                String name = json.optString("name");
                String url = json.optString("url");
                PreferenceManager.setEquipmentGuideBtnName(name);
                PreferenceManager.setEquipmentGuideBtnUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * The three optional sections, group, background and dynamic, share one layout: max_duration
     * and two hide flags. An absent section leaves its preferences untouched. A present section
     * with a missing field writes 0 or false. Example: a payload with only group.max_duration 30
     * sets the group maximum to 30, turns both group hide flags off and leaves background and
     * dynamic as they were.
     */
    public static final ControlProcessor editVideoControlProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                JSONObject group = json.optJSONObject("group");
                if (group != null) {
                    int maxDuration = group.optInt("max_duration");
                    boolean hideSpecialEffectBtn = group.optBoolean("hide_special_effect_btn");
                    boolean hideGestureEffectBtn = group.optBoolean("hide_gesture_effect_btn");
                    PreferenceManager.setGroupMaxDuration(maxDuration);
                    PreferenceManager.setGroupHideSpecialEffectBtn(hideSpecialEffectBtn);
                    PreferenceManager.setGroupHideGestureEffectBtn(hideGestureEffectBtn);
                }
                JSONObject background = json.optJSONObject("background");
                if (background != null) {
                    int maxDuration = background.optInt("max_duration");
                    boolean hideSpecialEffectBtn = background.optBoolean("hide_special_effect_btn");
                    boolean hideGestureEffectBtn = background.optBoolean("hide_gesture_effect_btn");
                    PreferenceManager.setBackgroundMaxDuration(maxDuration);
                    PreferenceManager.setBackgroundHideSpecialEffectBtn(hideSpecialEffectBtn);
                    PreferenceManager.setBackgroundHideGestureEffectBtn(hideGestureEffectBtn);
                }
                JSONObject dynamic = json.optJSONObject("dynamic");
                if (dynamic != null) {
                    int maxDuration = dynamic.optInt("max_duration");
                    boolean hideSpecialEffectBtn = dynamic.optBoolean("hide_special_effect_btn");
                    boolean hideGestureEffectBtn = dynamic.optBoolean("hide_gesture_effect_btn");
                    PreferenceManager.setDynamicMaxDuration(maxDuration);
                    PreferenceManager.setDynamicHideSpecialEffectBtn(hideSpecialEffectBtn);
                    PreferenceManager.setDynamicHideGestureEffectBtn(hideGestureEffectBtn);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public static final ControlProcessor anchorProgramAmountProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                // Only the list array is kept, serialized again with toString. If list is missing,
                // optJSONArray returns null and the toString call throws, so the previously stored
                // options stay in place.
                PreferenceManager.setAnchorProgramAmountOptions(new JSONObject(value).optJSONArray("list").toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Each of the four H5 areas is enabled only when its field equals exactly 1; missing fields
     * use the explicit fallback 0. Example: dialog 1 with other 2 turns dialog on and leaves
     * activity, liveroom and other off.
     */
    public static final ControlProcessor h5RenderProcessGoneProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String value = dbInfo.value;
            try {
                JSONObject json = new JSONObject(value);
                int dialog = json.optInt("dialog", 0);
                int activity = json.optInt("activity", 0);
                int liveroom = json.optInt("liveroom", 0);
                int other = json.optInt("other", 0);
                boolean open = dialog == 1;
                H5Utils.INSTANCE.setDialogEnabled(open);
                open = activity == 1;
                H5Utils.INSTANCE.setActivityEnabled(open);
                open = liveroom == 1;
                H5Utils.INSTANCE.setLiveRoomEnabled(open);
                boolean otherOpen;
                H5Utils h5Utils = H5Utils.INSTANCE;
                if (other == 1) {
                    otherOpen = true;
                } else {
                    otherOpen = false;
                }
                h5Utils.setOtherEnabled(otherOpen);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * Empty settings are ignored. Otherwise individualTipsNum falls back to 10 when absent, and
     * the label list is replaced only when listTagTpl is a non-empty array.
     */
    public static final ControlProcessor imSettingProcessor = new CallbackOnlyProcessor() {
        public void onControlChanged(ControlDBInfo dbInfo) {
            String imSetting = dbInfo.value;
            try {
                if (!TextUtils.isEmpty(imSetting)) {
                    JSONObject imSettingJson = new JSONObject(imSetting);
                    int individualTips = imSettingJson.optInt("individualTipsNum", 10);
                    IMUtils.INSTANCE.setIndividualTipsNum(individualTips);
                    JSONArray listTagJsonArray = imSettingJson.optJSONArray("listTagTpl");
                    if (listTagJsonArray != null && listTagJsonArray.length() != 0) {
                        List<ImLabelBean> labelBeans = new ArrayList();
                        // Array entries that are not JSON objects, or that fromJson turns into
                        // null, are skipped. The list passed to setLabelBeans can therefore be
                        // shorter than the array, or even empty.
                        for (int i = 0; i < listTagJsonArray.length(); i++) {
                            JSONObject object = listTagJsonArray.optJSONObject(i);
                            if (object != null) {
                                ImLabelBean bean = JSONUtils.fromJson(ImLabelBean.class, object.toString());
                                if (bean != null) {
                                    labelBeans.add(bean);
                                }
                            }
                        }
                        IMUtils.INSTANCE.setLabelBeans(labelBeans);
                    }
                }
            } catch (JSONException e) {
                // Of the org.json calls above, only the JSONObject constructor throws
                // JSONException, so on this path neither the tips number nor the labels were
                // applied. The raw setting is written to the log file together with the error
                // message.
                LogManager.getInstance().writeLog("IM_Setting", "--parseIMSetting--imSetting:" + imSetting + ",err:" + e.getMessage());
            }
        }
    };

    static {
        // HashMap.put replaces any earlier entry for the same key, so if a key is registered more
        // than once, the last registration is the one used. Each new IntControlProcessor(n)
        // carries a fallback for its key only, while intProcessor, booleanProcessor and
        // defaultProcessor are shared across keys.
        processors.put("visitor_mode", new IntControlProcessor(1));
        processors.put("chat_pull_message_switch", chatPullMessageProcessor);
        processors.put("chat_member_join_switch", defaultProcessor);
        processors.put("newcomer_located_declaration", defaultProcessor);
        processors.put("tuhao_rank_config", defaultProcessor);
        processors.put("fans_rank_config", defaultProcessor);
        processors.put("shouli_rank_config", defaultProcessor);
        processors.put("songli_rank_config", defaultProcessor);
        processors.put("user_default_signature_config", defaultProcessor);
        processors.put("host_rank_title_config", defaultProcessor);
        processors.put("media_setting_avg_bitrate_config", defaultProcessor);
        processors.put("media_setting_max_bitrate_config", defaultProcessor);
        processors.put("sixin_kefu_display", defaultProcessor);
        processors.put("chat_who_coming_merge_value_config", defaultProcessor);
        processors.put("hot_words_list_config", defaultProcessor);
        processors.put("gift_animation_durtion_config_1", defaultProcessor);
        processors.put("gift_animation_durtion_config_2", defaultProcessor);
        processors.put("gift_animation_durtion_config_3", defaultProcessor);
        // The device and encoder list keys are bound to the BlackWhiteList handlers defined above.
        // Switch-like keys such as livevideo_encode_720_9 use the shared booleanProcessor.
        processors.put("not_use_hw_black_list_config", notUseHwBlackListProcessor);
        processors.put("livevideo_size_change_white_list", liveVideoSizeChangeWhiteListProcessor);
        processors.put("livevideo_encode_h265_white_list", liveVideoEncodeH265WhiteListProcessor);
        processors.put("livevideo_encode_h265_black_list", liveVideoEncodeH265BlackListProcessor);
        processors.put("livevideo_encode_720_black_list", liveVideoEncode720BlackListProcessor);
        processors.put("livevideo_encode_720_9", booleanProcessor);
        processors.put("link_stereo_off", booleanProcessor);
        processors.put("live_auto_eco", booleanProcessor);
        processors.put("live_audio_open_camera", defaultProcessor);
        // Bound to the subclass whose callback re-applies the pull-miss configuration in the push
        // utilities.
        processors.put("push_pull_miss_max_value_config", pushPullMissProcessor);
        processors.put("real_time_log_upload_uids_config", defaultProcessor);
        processors.put("chat_list_count_config", new IntControlProcessor(1000));
        processors.put("youke_mode_config_new", defaultProcessor);
        processors.put("find_app_channel_config", defaultProcessor);
        processors.put("display_subsidy_config", defaultProcessor);
        processors.put("live_new_share_click_invite_delay_config", defaultProcessor);
        processors.put("secret_live_switch_config", defaultProcessor);
        processors.put("oppo_push_config_new", defaultProcessor);
        processors.put("vivo_push_config_new", defaultProcessor);
        processors.put("oppo_qudao_inform_switch", defaultProcessor);
        processors.put("huawei_push_config", defaultProcessor);
        processors.put("xiaomi_push_config", defaultProcessor);
        processors.put("start_live_change_image", startLiveChangeImageProcessor);
        processors.put("live_zhunbei_wenan", liveZhunbeiWenanProcessor);
        processors.put("open_lianmai_switch_config", defaultProcessor);
        processors.put("link_mic_limit_apply_level", intProcessor);
        processors.put("open_live_timer_count_switch_config", defaultProcessor);
        processors.put("zego_config_signkey", defaultProcessor);
        processors.put("sixin_sensitive_words_config", defaultProcessor);
        processors.put("sixin_sensitive_words_tips_config", defaultProcessor);
        processors.put("str_live_safe_tip_config", defaultProcessor);
        processors.put("new_live_host_active_switch_config", defaultProcessor);
        processors.put("new_share_channel_switch_config", defaultProcessor);
        processors.put("ksing_switch_config_new", defaultProcessor);
        processors.put("hot_recommend", defaultProcessor);
        processors.put("bingbing_fullscreen_gift_anim_config", defaultProcessor);
        processors.put("bingbing_fullscreen_gift_anim_switch_config", defaultProcessor);
        processors.put("show_zuojia_dialog", defaultProcessor);
        processors.put("realname_ver_switch_config", defaultProcessor);
        processors.put("start_live_hidden_protocol", intProcessor);
        processors.put("realname_force_ver_config", defaultProcessor);
        processors.put("realname_ver_living_Interaction_config", defaultProcessor);
        processors.put("groupchat_voice_realAuthentication", defaultProcessor);
        processors.put("realname_force_ver_living_Interaction_config", defaultProcessor);
        processors.put("realname_ver_channel_type", defaultProcessor);
        // The two payment ceiling keys get their own fallbacks: 3000 for the weixin limit and
        // 200000 for the alipay limit.
        processors.put("payment_weixin_max_value_new", new IntControlProcessor(3000));
        processors.put("payment_alipay_max_value_new", new IntControlProcessor(200000));
        processors.put("my_rate_switch", defaultProcessor);
        processors.put("my_rate_title", defaultProcessor);
        processors.put("my_rate_link", defaultProcessor);
        processors.put("my_rate_second_switch", defaultProcessor);
        processors.put("my_rate_second_title", defaultProcessor);
        processors.put("my_rate_second_link", defaultProcessor);
        processors.put("share_encourage_switch", defaultProcessor);
        processors.put("share_encourage_title", defaultProcessor);
        processors.put("share_encourage_link", defaultProcessor);
        processors.put("individuation_interest", defaultProcessor);
        processors.put("map_open_user_sufix", defaultProcessor);
        processors.put("sv_effect_list_new", defaultProcessor);
        processors.put("record_screen_interval_config", new IntControlProcessor(60));
        processors.put("video_share_hints", defaultProcessor);
        processors.put("lowversion_white", lowVersionWhiteProcessor);
        processors.put("watch_record_screen_video_config", defaultProcessor);
        processors.put("video_faceu_black_list_config", defaultProcessor);
        processors.put("capture_gift_min_amount_in_living_room", new IntControlProcessor(88));
        processors.put("near_by_reorder", booleanProcessor);
        processors.put("use_near_coming_text", booleanProcessor);
        processors.put("kmusic_singer_category", defaultProcessor);
        processors.put("kmusic_song_category", defaultProcessor);
        processors.put("kmusic_version", new IntControlProcessor(-1));
        processors.put("adjust_datarate_switch", adjustDatarateProcessor);
        processors.put("vip_live_feeds_json", defaultProcessor);
        processors.put("start_live_share", new IntControlProcessor(5));
        processors.put("white_list_ear_feed_back", earFeedBackWhiteListProcessor);
        processors.put("share_red_packet_limit_person_count_group", defaultProcessor);
        processors.put("user_level_privilege", userLevelPrivilegeProcessor);
        processors.put("user_level_sunshine_switch", sunshineSwitchProcessor);
        processors.put("live_room_tips", liveRoomTipsProcessor);
        processors.put("chat_message_loss_switch", chatMessageLossProcessor);
        processors.put("chat_message_advance_loadimage_capacity", floatProcessor);
        processors.put("game_download", defaultProcessor);
        processors.put("pop_nearby_switch", popNearbySwitchProcessor);
        processors.put("hardware_config", hardwareConfigProcessor);
        // Fallback 1048576 is 1024 * 1024.
        processors.put("gif_max_file_size", new IntControlProcessor(1048576));
        processors.put("world_red_packet_switch", new IntControlProcessor(1));
        processors.put("world_red_packet_config", defaultProcessor);
        processors.put("search_hot_tags", defaultProcessor);
        processors.put("localvideo_defult_open_type", defaultProcessor);
        processors.put("localvideo_festival_config", defaultProcessor);
        processors.put("localvideo_defult_open_faceu", defaultProcessor);
        processors.put("localvideo_encode_config", defaultProcessor);
        processors.put("localvideo_ios_play_error_list", localVideoIosPlayErrorProcessor);
        processors.put("video_bitrate", videoBitrateProcessor);
        processors.put("livevideo_not_setpreviewtexture_null_list", liveVideoPreviewTextureNullListProcessor);
        processors.put("linkvideo_mix_stream", defaultProcessor);
        processors.put("linkvideo_back_change_sn", defaultProcessor);
        processors.put("linkvideo_hard_code", defaultProcessor);
        processors.put("linkMicABTestTailNumberList", defaultProcessor);
        processors.put("link_mic_default_params", defaultProcessor);
        processors.put("gestures_effect_config", defaultProcessor);
        // This id is handled as a long, with fallback 0L, through LongControlProcessor instead of
        // an integer handler.
        processors.put("zego_config_appid", new LongControlProcessor(0L));
        processors.put("default_faceu_type", new IntControlProcessor(1));
        processors.put("black_list_not_use_custom_notification", blackListCustomNotificationProcessor);
        processors.put("nearby_show_icon", nearbyShowIconProcessor);
        processors.put("default_faceu_type", new IntControlProcessor(0));
        processors.put("city_icons_pic", cityIconsProcessor);
        processors.put("change_name_period", defaultProcessor);
        processors.put("checkin_popup_switch", new IntControlProcessor(1));
        processors.put("checkin_mycheck_switch", new IntControlProcessor(1));
        processors.put("checkin_mycheck_rules", defaultProcessor);
        processors.put("sign2icon", signIconProcessor);
        processors.put("ab_numbers", defaultProcessor);
        processors.put("mytask_checkin_switch", new IntControlProcessor(1));
        processors.put("mytask_task_switch", new IntControlProcessor(1));
        processors.put("enable_bralefen_camera_plugin", new IntControlProcessor(1));
        processors.put("black_list_support_camera_plugin", blackListCameraPluginProcessor);
        processors.put("enable_toffee_plugin", new IntControlProcessor(1));
        processors.put("black_list_support_toffee_plugin", blackListToffeePluginProcessor);
        processors.put("allow_save_cr_msg_log", new IntControlProcessor(-1));
        processors.put("new_consecutive_normal_switch", new IntControlProcessor(1));
        processors.put("changephonenumber_offlogged", new IntControlProcessor(0));
        processors.put("new_consecutive_pk_switch", new IntControlProcessor(0));
        processors.put("announce_forbidden_tips", defaultProcessor);
        processors.put("my_equipment_switch", new IntControlProcessor(0));
        processors.put("my_equipment_title", defaultProcessor);
        processors.put("my_equipment_h5", defaultProcessor);
        processors.put("live_attention_time", defaultProcessor);
        processors.put("live_attention_people_quantity", defaultProcessor);
        processors.put("live_gift_draw", liveGiftDrawProcessor);
        processors.put("public_room_open_key", defaultProcessor);
        processors.put("pay_alipay_favourable", new IntControlProcessor(0));
        processors.put("live_choujiang", new IntControlProcessor(0));
        processors.put("webview_black_white_schema_list", defaultProcessor);
        processors.put("switch_pk_competition", new IntControlProcessor(1));
        processors.put("switch_guessing_competition", new IntControlProcessor(1));
        processors.put("switch_dsp_center", new IntControlProcessor(0));
        processors.put("switch_mobile_cert", new IntControlProcessor(1));
        processors.put("switch_jg_mobile_quicklogin", new IntControlProcessor(1));
        processors.put("exp_level_list", defaultProcessor);
        processors.put("live_pk_punish_dialog_content_zhubo", defaultProcessor);
        processors.put("live_pk_punish_dialog_content_kanbo", defaultProcessor);
        processors.put("virtualImageEnable", new IntControlProcessor(1));
        processors.put("vd_show_permanent", new IntControlProcessor(0));
        processors.put("webview_sonic_switch", new IntControlProcessor(0));
        processors.put("h5_layertype_hardware", new IntControlProcessor(0));
        processors.put("h5_layertype_hardware_list", defaultProcessor);
        processors.put("realname_huajiaobar_config", new IntControlProcessor(0));
        processors.put("public_room_list_dressup", new IntControlProcessor(0));
        processors.put("public_room_hammer_switch", new IntControlProcessor(0));
        processors.put("public_room_name_edit_tips", defaultProcessor);
        // Some keys use handler classes that live with their feature, such as the exit-recommend
        // processor here and the Flutter switch processor further down.
        processors.put("live_tuijiantanchuang", new ExitRecommendManager.ExitRecommendCloudControlProcessor());
        processors.put("live_zuixiaohua_title", defaultProcessor);
        processors.put("bar_danmu_topic", defaultProcessor);
        processors.put("live_player_hard_decode", intProcessor);
        processors.put("live_player_hard_decode_7", booleanProcessor);
        processors.put("live_player_hard_decode_8", booleanProcessor);
        processors.put("public_room_web_hardware", intProcessor);
        processors.put("live_local_add_pic", booleanProcessor);
        processors.put("flutter_switch_config", new FlutterSwitchManager.FlutterSwitchProcessor());
        processors.put("pk_liwujielong", pkLiwuJielongProcessor);
        processors.put("search_box_hot_search_v2", defaultProcessor);
        processors.put("k_vd_show_mini", intProcessor);
        processors.put("byte_effect_config", byteEffectProcessor);
        processors.put("xiangxin_face_config", xiangXinProcessor);
        processors.put("live_two_floor", defaultProcessor);
        // These two keys come from IControlManager.VAR constants instead of string literals, so
        // their text is defined there.
        processors.put(IControlManager.VAR.DEFAULT_KEY_SECONDARY, defaultProcessor);
        processors.put(IControlManager.VAR.DEFAULT_KEY_PRIMARY, defaultProcessor);
        processors.put("party_create_page_title", defaultProcessor);
        processors.put("nearby_default_tab", defaultProcessor);
        // The device check runs once, during class initialization, and decides which one of the
        // two messenger keys gets a new ImMessengerSwitchControlProcessor. The other key gets no
        // entry in this map.
        if (DeviceUtils.isImMessengerDevice()) {
            processors.put("IM_messenger_switch", new ImMessengerSwitchControlProcessor());
        } else {
            processors.put("IM_messenger_switch_all", new ImMessengerSwitchControlProcessor());
        }
        processors.put("text_response_concern", defaultProcessor);
        processors.put("home_shop_switch", new IntControlProcessor(1));
        processors.put("personal_shop_switch", new IntControlProcessor(1));
        processors.put("home_shop_link", defaultProcessor);
        processors.put("black_list_support_pbr", blackListPbrProcessor);
        processors.put("payment_config_new", paymentConfigProcessor);
        processors.put("mine_initialcontrol", new IntControlProcessor(-1));
        processors.put("auto_living_play_open_phone_num", defaultProcessor);
        processors.put("group_management_entry_knights", intProcessor);
        processors.put("group_management_entry_guard", intProcessor);
        processors.put("group_management_entry_others", intProcessor);
        processors.put("group_administrator_entrance", intProcessor);
        processors.put("end_page_catonDot_upload", new IntControlProcessor(60));
        processors.put("end_page_brightness_upload", new IntControlProcessor(60));
        processors.put("ppio_config", ppioConfigProcessor);
        processors.put("party_play_with", defaultProcessor);
        processors.put("chat_play_with", defaultProcessor);
        processors.put("h5_url", defaultProcessor);
        processors.put("first_start_live_change_tips", defaultProcessor);
        processors.put("atmosphere_ui", defaultProcessor);
        processors.put("http_egp0", defaultProcessor);
        // This handler is used through its shared INSTANCE instead of a new object.
        processors.put("boss_club_author_task_gift_android", WishItemControlProcessor.INSTANCE);
        processors.put("payment_pay_coupon", paymentCouponProcessor);
        processors.put("nearby_sex_choose_control_opposite", nearbySexChooseProcessor);
        processors.put("hj_gift_view_effect_anims", giftViewEffectAnimsProcessor);
        processors.put("group_extend", defaultProcessor);
        processors.put("my_equipment_pannel_guide_btn", myEquipmentGuideBtnProcessor);
        processors.put("sei_face_interval", new IntControlProcessor(15));
        // Cache-balance and audit-switch keys get their own new handler objects. The matching IM
        // audit config key just below them uses defaultProcessor.
        processors.put("localServer_cache_balance", new LocalServerCacheBalance());
        processors.put("maixu_support_border_anim", booleanProcessor);
        processors.put("edit_video_control", editVideoControlProcessor);
        processors.put("sticker_in_stream", booleanProcessor);
        processors.put("anchor_program_amount_options", anchorProgramAmountProcessor);
        processors.put("PSR_DICE_GAME", defaultProcessor);
        processors.put("image_config", defaultProcessor);
        processors.put("living_effects_configuration", defaultProcessor);
        processors.put("h5_render_process_gone", h5RenderProcessGoneProcessor);
        processors.put("im_setting", imSettingProcessor);
        processors.put("resources_for_3d_features", defaultProcessor);
        processors.put("kuaiya_audit_switch", new AuditConfigProcessor());
        processors.put("kuaiya_audit_config_im", defaultProcessor);
        processors.put("exit_live_time", new IntControlProcessor(90));
        processors.put("emperor_buff_switch", booleanProcessor);
        processors.put("host_exception_reprot", defaultProcessor);
        processors.put("certification_tips_kuaiya", defaultProcessor);
    }

    /**
     * Rebuilds liveZhunbeiWenanSegments from the stored preference. liveZhunbeiWenanProcessor
     * calls it after every save, and because it is public and static it can also be called
     * directly to restore the array from storage.
     */
    public static void loadLiveZhunbeiWenan() {
        String zhunbeiWenan = PreferenceManagerLite.getString("live_zhunbei_wenan_pre");
        // The raw stored text is logged before the emptiness check, so an empty value is logged as
        // well.
        LivingLog.log("liveZhunbeiWenanConfigProcessor", zhunbeiWenan);
        // An empty or missing preference leaves the previous array in place instead of clearing
        // it.
        if (!TextUtils.isEmpty(zhunbeiWenan)) {
            try {
                // Example: "a/b/c" yields three segments. String.split drops trailing empty
                // strings, so "a/b/" yields two, while a leading slash in "/a" produces an empty
                // first segment.
                liveZhunbeiWenanSegments = zhunbeiWenan.split("/");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
