/*
 * Asks a remote locating service for a position over HTTP: locate() builds the query from a
 * LocationQuery, request() posts it to a signed URL with one retry, and parseResponse() turns the
 * JSON reply into a QHLocation. The outcome of every call is left in the static errorCode, shared
 * by all instances: 0 on success, codes from 20000 for transport, codes from 30000 for query and
 * parse problems, or the service's own code. Optional extra parameters are attached one entry per
 * call and dropped only after a successful parse. Indoor error details go to the static
 * QHLocation.errorIndoor.
 */
package com.norbelix.mobile.lbs.location;

import android.net.Uri;

import com.bralefen.network.HttpConstant;
import com.norbelix.mobile.lbs.location.cell.DebugLog2;
import com.norbelix.mobile.lbs.location.cell.LocationQuery;
import com.norbelix.mobile.lbs.location.indoor.IndoorLocInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorPoiInfo;
import com.norbelix.mobile.lbs.location.indoor.IndoorScene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

class NetworkLocator {
  /**
   * Only the first entry the iterator yields is sent per locate() call; its key is removed after a
   * successful parse, so the next call sends the next entry.
   */
  private static Map<String, String> extraParams;
  static String host;
  /**
   * Static, so concurrent locators overwrite each other's result; read it right after locate()
   * returns null.
   */
  public static int errorCode = 20000;
  static String path;
  static String scheme;
  /**
   * Reused across calls; buildBaseUrl() clears its query each time so no parameters carry over.
   */
  Uri.Builder uriBuilder;
  private int timeoutMs;

  static {
    // Default endpoint, used when the server system property is not set.
    NetworkLocator.scheme = "https";
    NetworkLocator.host = "locate.service.example";
    NetworkLocator.path = "local";
  }

  public NetworkLocator(int timeoutMs) {
    this.uriBuilder = new Uri.Builder();
    this.timeoutMs = 10000;
    this.timeoutMs = timeoutMs;
  }

  /**
   * Returns 0 and fills location on success, otherwise an error code; checks run in the order
   * code, status, indoor error, result, so the first failing check decides the code.
   */
  private int parseResponse(String response, QHLocation location) {
    // parse
    try {
      JSONTokener jsonTokener = new JSONTokener(response);
      JSONObject rootObj = (JSONObject) jsonTokener.nextValue();
      // 接口调用错误码
      if (rootObj.has("code")) {
        int code = rootObj.optInt("code");
        if (code != 10000) {
          // The sum equals code itself, so a service code of 10003 is returned as 10003.
          return 10000 + (code - 10000);
        }
      }

      if (rootObj.has("status")) {
        int status = rootObj.optInt("status");
        if (1 != status) {
          // Example: status 0 yields 30008 and status 2 yields 30010.
          return 30000 + 8 + status;
        }
      }

      // 室内定位错误码
      try {
        if (rootObj.has("indoor_err")) {
          int indoorError = rootObj.optInt("indoor_err");
          // Recorded before the result check, so it is kept even when the result is missing; a
          // missing indoor_loc later overwrites it with 1001.
          QHLocation.errorIndoor = 1000 + indoorError;
          if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug("location errorIndoor = " + QHLocation.errorIndoor);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      JSONObject result = rootObj.optJSONObject("result");
      if (result == null) {
        // Only reached after code and status have passed.
        return 30001;
      }
      // optInt yields 0 when type is absent, which maps to 3; values outside 0 to 4 leave type at
      // 0.
      int origin = result.optInt("type");
      int type = 0;
      switch (origin) {
        case 0:
          type = 3;
          break;
        case 1:
          type = 4;
          break;
        case 2:
          type = 2;
          break;
        case 3:
          type = 5;
          break;
        case 4:
          type = 8;
          break;
      }

      location.setType(type);

      if (result.has("location")) {
        // The array holds latitude at index 0 and longitude at index 1; a shorter or non-numeric
        // array throws to the outer catch and the whole parse returns 30002.
        JSONArray loc = result.getJSONArray("location");
        location.setLongitude(loc.getDouble(1));
        location.setLatitude(loc.getDouble(0));
      }
      if (result.has("radius")) {
        location.setAccuracy((float) result.getDouble("radius"));
      }
      if (result.has("country") || result.has("city")) {
        LocAddress addr = LocAddress.parseAddress(result);
        location.setAddress(addr);
      }

      // Falls back to GCJ02 when the reply names no coordinate type.
      String coorType = result.optString("coor_type", "GCJ02");
      location.setCoorType(coorType);

      // 室内定位信息
      try {
        if (rootObj.has("indoor_loc")) {
          JSONObject indoorLocInfoJson = rootObj.optJSONObject("indoor_loc");

          if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug("ibeacon ----  indoorLocInfo ==== " + indoorLocInfoJson.toString());
          }

          if (indoorLocInfoJson != null) {
            IndoorLocInfo indoorLocInfo = IndoorLocInfo.parse(indoorLocInfoJson);
            if (indoorLocInfo != null) {
              location.setIndoorLocInfo(indoorLocInfo);
            }
          }
        } else {
          QHLocation.errorIndoor = 1001;
          if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug("location errorIndoor = " + QHLocation.errorIndoor);
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // 室内周边POI信息
      try {
        if (rootObj.has("indoor_poi")) {
          List<IndoorPoiInfo> indoorPoiInfoList = new ArrayList<>();
          JSONArray indoorPoiArray = rootObj.getJSONArray("indoor_poi");
          if (DebugLog2.isDebugEnabled()) {
            DebugLog2.debug("ibeacon indoorPoiArray ======" + indoorPoiArray.toString());
          }

          // Entries whose parse returns null are skipped; an empty array still sets an empty list.
          for (int i = 0; i < indoorPoiArray.length(); i++) {
            JSONObject indoorPoiJsonObject = indoorPoiArray.getJSONObject(i);
            if (indoorPoiJsonObject != null) {
              IndoorPoiInfo indoorPoiInfo = IndoorPoiInfo.parse(indoorPoiJsonObject);
              if (indoorPoiInfo != null) {
                indoorPoiInfoList.add(indoorPoiInfo);
              }
            }
          }

          location.setIndoorPoiInfoList(indoorPoiInfoList);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

      // 解析室内场景信息
      try {
        if (rootObj.has("indoor_scene")) {
          JSONObject indoorSceneObj = rootObj.getJSONObject("indoor_scene");
          if (indoorSceneObj != null) {
            if (DebugLog2.isDebugEnabled()) {
              DebugLog2.debug("indoor scene: " + indoorSceneObj.toString());
            }
            IndoorScene indoorScene = IndoorScene.parse(indoorSceneObj);
            if (indoorScene != null) {
              location.setIndoorScene(indoorScene);
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }

    } catch (Exception e) {
      // Reached on non-JSON text, a top-level value that is not an object, or a typed getter on a
      // field of the wrong type; only the first 100 characters are logged.
      DebugLog2.error("parse error:" + ((response.length() > 100) ? response.substring(0, 100) : response));
      return 30002;
    }
    return 0;
  }

  private String buildBaseUrl() {
    // Clearing first drops any query left on the shared builder by earlier calls.
    this.uriBuilder.clearQuery();
    // The setting kuaiya.server points the query at this machine's server.
    Uri server = Uri.parse(System.getProperty(HttpConstant.SERVER_PROPERTY, NetworkLocator.scheme + "://" + NetworkLocator.host));
    this.uriBuilder.scheme(server.getScheme());
    this.uriBuilder.encodedAuthority(server.getEncodedAuthority());
    // Only scheme and authority come from the override; the path is always the static one, so with
    // defaults the URL is https on the default host with path local.
    this.uriBuilder.path(NetworkLocator.path);
    return this.uriBuilder.build().toString();
  }

  private String request(String data) {
    // Reset to 20000 first, so an exception thrown before any reply leaves 20000 rather than a
    // stale earlier value.
    NetworkLocator.errorCode = 20000;
    String baseUrl = this.buildBaseUrl();
    // Encoded with the platform default charset.
    byte[] postData = data.getBytes();
    // The URL is signed once, and the same signed URL is used for both attempts.
    String signedUrl = QHLocationManager.sdk.signUrl(baseUrl);
    if (DebugLog2.isDebugEnabled()) {
      DebugLog2.debug(" === request param ===  " + data);
      DebugLog2.debug(" === request url ===  " + signedUrl);
    }
    // One retry before giving up
    String result = LocHttp.request(signedUrl, postData, null, true, this.timeoutMs);
    if (result == null) {
      result = LocHttp.request(signedUrl, postData, null, true, this.timeoutMs);
      if (result == null) {
        NetworkLocator.errorCode = 20002;
        return null;
      }
    }

    if (DebugLog2.isDebugEnabled()) {
      DebugLog2.debug(" === request  result === " + result);
    }
    NetworkLocator.errorCode = 0;
    return result;
  }

  public QHLocation locate(LocationQuery config, boolean useCellInfo, boolean isOffline, boolean isGps, boolean isIp) {
    StringBuilder builder = new StringBuilder();
    // A false return means the query could not be built; it is reported as 30004 and no request is
    // sent.
    if (!config.appendQueryParams(builder, useCellInfo, isOffline, "%2b", isGps, true, isIp)) {
      NetworkLocator.errorCode = 30004;
      return null;
    }
    String key = null;
    if (NetworkLocator.extraParams != null) {
      Iterator<Map.Entry<String, String>> iterator = NetworkLocator.extraParams.entrySet().iterator();
      // An if, not a loop: at most one extra entry is appended per request.
      if (iterator.hasNext()) {
        Map.Entry<String, String> param = iterator.next();
        builder.append("&").append(param.getValue());
        key = param.getKey();
      }
    }
    String result = this.request(builder.toString());
    // An empty reply goes on to the parser, which reports it as a parse failure.
    if (result == null) {
      return null;
    }
    QHLocation location = new QHLocation("network");
    NetworkLocator.errorCode = this.parseResponse(result, location);

    if (DebugLog2.isDebugEnabled()) {
      DebugLog2.debug("location errorCode = " + NetworkLocator.errorCode);
    }

    if (NetworkLocator.errorCode != 0) {
      return null;
    }
    // finish() runs only when parsing returned 0.
    location.finish();
    // Removed only on success, so after a network or parse failure the same entry is sent again on
    // the next call.
    if (key != null && NetworkLocator.extraParams != null) {
      NetworkLocator.extraParams.remove(key);
    }

    return location;
  }
}
