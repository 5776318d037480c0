/*
 * Static lookups that turn privilege data into display values: welcome text with a string-resource
 * fallback, a drawable id found by resource name, and checks for specific keys in a hidden-profile
 * map. No method keeps state, and each guards against null input itself.
 */
package com.bralefen.lashou.nobilityconfiguration;

import android.text.TextUtils;

import com.bralefen.env.AppEnvLite;
import com.bralefen.lashou.R;
import com.bralefen.utils.StringUtilsLite;

import java.util.HashMap;

public class NobilityConfigHelper {
    public static String getWelcomeText(PrivilegePropertyBean privilege_property){
        if(privilege_property != null && privilege_property.welcome != null){
            return privilege_property.welcome.getText();
        }else{
            return getDefaultWelcomeText();
        }
    }

    public static String getDefaultWelcomeText(){
        return StringUtilsLite.getString(R.string.nobility_default_welcome);
    }
    /**
     * 获取专属铭牌背景? 注意没有做动画形式的检测
     *
     * @return 资源
     */
    public static int getNameplateDrawableId(PrivilegePropertyBean privilege_property){
        int drawableId = 0;
        if(privilege_property !=null &&privilege_property.noble_nameplate != null){
            String resource = privilege_property.noble_nameplate.getResourceName();
            if(TextUtils.isEmpty(resource)){
                return drawableId;
            }
            // getIdentifier looks the name up among this app package's drawables and gives 0 when
            // nothing matches. Callers therefore get 0 both for a missing nameplate and for an
            // unknown name.
            drawableId = AppEnvLite.getContext().getResources().getIdentifier(resource,"drawable", AppEnvLite.getContext().getPackageName());
        }
        return drawableId;

    }
    /** Whether the noble has any hiding privilege at all. */
    public static boolean hasPrivilege(HashMap<String,String> hidden_profiles){
        return hidden_profiles != null && hidden_profiles.size() != 0;
    }

    /**
     * Only the presence of the key matters; its mapped value is never read. The two sibling
     * methods below follow the same rule with their own keys.
     */
    public static boolean isRoomAccessHidden(HashMap<String,String> hidden_profiles){
        return hidden_profiles != null && hidden_profiles.size() != 0 && hidden_profiles.containsKey("option_hidden_room_access");

    }
    public static boolean isSendAmountHidden(HashMap<String,String> hidden_profiles){
        return hidden_profiles != null && hidden_profiles.size() != 0 && hidden_profiles.containsKey("option_hidden_send_amount");

    }
    public static boolean isGiftRankHidden(HashMap<String,String> hidden_profiles){
        return hidden_profiles != null && hidden_profiles.size() != 0 && hidden_profiles.containsKey("option_hidden_gift_rank");

    }
}
