/*
 * Wraps a private string-keyed map and exposes no way to reach it.
 */
package com.qihoo.livecloud.livekit.api;

import java.util.HashMap;

public class QHVCPublishSettingParams {

    private HashMap<String, ?> mParameter;

}
