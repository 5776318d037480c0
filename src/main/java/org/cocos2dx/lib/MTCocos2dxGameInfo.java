/*
 * Turns a JSON game description into fields for the main game and a list of layer entries.
 * parseScript reads only the first object of the "game_list" array and copies each known key only
 * when it is present. It builds layer entries from "layer_list" and makes default layers when none
 * could be built. The String constructor runs parseScript once and sets the load flag on success.
 * The no-argument constructor only prepares empty lists, leaving parseScript to be called
 * separately.
 */
package org.cocos2dx.lib;

import com.welsatix.utils.MTUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MTCocos2dxGameInfo
{
    private static final String TAG = MTCocos2dxGameInfo.class.getSimpleName();

    private final static String g_sz_game_list = "game_list";
    private final static String g_sz_game_type ="game_type";
    private final static String g_sz_game_subtype ="game_subtype";
    private final static String g_sz_game_runid ="game_runid";
    private final static String g_sz_game_id =  "game_id";
    private final static String g_sz_game_name ="game_name";
    private final static String g_sz_game_path = "game_path";
    private final static String g_sz_game_framerate ="frameRate";
    private final static String g_sz_game_done ="game_done";
    private final static String g_sz_game_layers ="game_layers";
    private final static String g_sz_game_layer_id = "game_layer_id";
    private final static String g_sz_game_layer_type = "game_layer_type";
    private final static String g_sz_game_layer_runid = "game_layer_runid";
    private final static String g_sz_game_layer_eventtype = "game_event_type";

    private final static String g_sz_game_attr ="game_attr";

    private int m_Type;  //0：没主游戏,1：有主游戏
    private int m_SubType; //0: horizontal, 1: vertical
    private int m_RunId; //运行的游戏id，主游戏为1，子游戏用自定义ID
    private String m_Id;
    private String m_Name;
    private String m_WorkPath;
    /**
     * Read from the "frameRate" key with optDouble, so a value that is not numeric becomes NaN
     * rather than failing the parse.
     */
    private double m_FrameRate;
    /**
     * Set from "layer_count", but replaced by the length of "layer_list" whenever that array
     * exists.
     */
    private int m_LayerCount;
    private String m_GameAttr;
    /**
     * parseScript appends to this list without clearing it, so parsing twice on one instance
     * accumulates layer entries.
     */
    private List<MTCocos2dxLayerInfo> mLayerInfoList;
    private List<MTGameSubLayerInfo> m_SubLayerList;

    /**
     * A non-static inner class, so each instance needs an enclosing MTCocos2dxGameInfo. The
     * defaults are layer 0, mirrored.
     */
    public class MTCocos2dxLayerInfo
    {
        public int mLayerId;
        public boolean mLayerMirror;

        public MTCocos2dxLayerInfo()
        {
            mLayerId = 0;
            mLayerMirror = true;
        }
    }

    /**
     * Also a non-static inner class. Its ints default to 0 and its id string to null.
     */
    public  class MTGameSubLayerInfo
    {
        public int m_RunId;
        public int m_SubLayerType;
        public int m_SubLayerEvenType;

        public String m_SubLayerId;
    }

    public MTCocos2dxGameInfo()
    {
        mLayerInfoList = new ArrayList<MTCocos2dxLayerInfo>();
        m_SubLayerList = new ArrayList<MTGameSubLayerInfo>();
    }

    /**
     * The load flag is set only when parseScript returns 0. A malformed JSON body returns -19,
     * so the flag stays false.
     */
    public MTCocos2dxGameInfo(String szScriptInfo)
    {
        int nError;
        mLayerInfoList = new ArrayList<MTCocos2dxLayerInfo>();
        m_SubLayerList = new ArrayList<MTGameSubLayerInfo>();

        // The do/while(false) lets a non-zero result break out before the load flag is set.
        do
        {
            nError = parseScript(szScriptInfo);
            if (0 != nError)
                break;

            m_IsLoadScript = true;
        } while (false);
    }

    /**
     * Returns -19 when the string fails MTUtils.isValidString or is not well-formed JSON, and 0
     * otherwise. A JSONException is printed and reported as -19.
     */
    public int parseScript(final String szScript)
    {
        int nRet = 0;
        do
        {
            if(!MTUtils.isValidString(szScript))
            {
                nRet = -19;
                break;
            }

            JSONObject jsonObject = null;
            try
            {
                // Only this constructor can throw here, because the has and opt calls return
                // defaults instead. So a -19 from bad JSON leaves every field unchanged.
                jsonObject = new JSONObject(szScript);
                // If "game_list" is missing or empty, nothing is set and the result is still 0.
                JSONArray gameListArray = jsonObject.optJSONArray(g_sz_game_list);
                if(gameListArray != null && gameListArray.length() > 0)
                {
                    // Only element 0 is read, and later games in the list are ignored. A
                    // non-object element gives null, so no field is set.
                    jsonObject = gameListArray.optJSONObject(0);
                    if(jsonObject != null) {
                        //主游戏信息
                        if(jsonObject.has(g_sz_game_type)) {
                            // Each key is copied only when present, so an absent key keeps the
                            // current value (0, 0.0 or null on a fresh object). optInt turns a
                            // non-numeric value into 0.
                            m_Type = jsonObject.optInt(g_sz_game_type);
                        }
                        if(jsonObject.has(g_sz_game_subtype)){
                            m_SubType = jsonObject.optInt(g_sz_game_subtype);
                        }
                        if(jsonObject.has(g_sz_game_runid)){
                            m_RunId = jsonObject.optInt(g_sz_game_runid);
                        }
                        if(jsonObject.has(g_sz_game_id)) {
                            m_Id = jsonObject.optString(g_sz_game_id);
                        }
                        if(jsonObject.has(g_sz_game_name)) {
                            m_Name = jsonObject.optString(g_sz_game_name);
                        }
                        if(jsonObject.has(g_sz_game_path)) {
                            m_WorkPath = jsonObject.optString(g_sz_game_path);
                        }
                        if(jsonObject.has(g_sz_game_framerate)){
                            m_FrameRate = jsonObject.optDouble(g_sz_game_framerate);
                        }

                        //主游戏图层信息
                        if(jsonObject.has("layer_count"))
                        {
                            m_LayerCount = jsonObject.optInt("layer_count");
                        }
                        JSONArray layerListArray = jsonObject.optJSONArray("layer_list");
                        if(layerListArray != null)
                        {
                            for(int i = 0; i < layerListArray.length(); i++ )
                            {
                                // A non-object entry is skipped but still counted by the length
                                // assignment after the loop. For example, [{"layer_id":2},7]
                                // yields one entry but m_LayerCount 2.
                                JSONObject layerObject = layerListArray.optJSONObject(i);
                                MTCocos2dxLayerInfo cocos2dxLayerInfo = new MTCocos2dxLayerInfo();
                                if (layerObject != null)
                                {
                                    cocos2dxLayerInfo.mLayerId = layerObject.optInt("layer_id");
                                    // A missing "layer_mirror" reads as false, which overrides the
                                    // constructor default of true.
                                    cocos2dxLayerInfo.mLayerMirror = layerObject.optBoolean("layer_mirror");
                                    mLayerInfoList.add(cocos2dxLayerInfo);
                                }
                            }
                            m_LayerCount = layerListArray.length();
                        }

                        //判断图层信息是否正常
                        if(m_LayerCount > 0 && mLayerInfoList.size() <= 0)
                        {
                            // Used when a positive count exists but no layer object was built,
                            // including a "layer_list" made only of non-objects. Ids run from 0 to
                            // count-1 and only layer 0 is mirrored, so count 3 gives (0,true),
                            // (1,false), (2,false).
                            for (int i = 0; i < m_LayerCount; i++)
                            {
                                MTCocos2dxLayerInfo cocos2dxLayerInfo = new MTCocos2dxLayerInfo();
                                cocos2dxLayerInfo.mLayerId = i;
                                cocos2dxLayerInfo.mLayerMirror = (i == 0);
                                mLayerInfoList.add(cocos2dxLayerInfo);
                            }
                        }
                        else if (m_LayerCount <= 0)
                        {
                            // A zero or negative count adds one unmirrored layer 0. So on a fresh
                            // instance a parsed game object always ends with at least one layer.
                            MTCocos2dxLayerInfo cocos2dxLayerInfo = new MTCocos2dxLayerInfo();
                            cocos2dxLayerInfo.mLayerId = 0;
                            cocos2dxLayerInfo.mLayerMirror = false;
                            mLayerInfoList.add(cocos2dxLayerInfo);
                        }
                    }

                }


            } catch (JSONException e)
            {
                e.printStackTrace();
                nRet = -19;
            }
        } while (false);

        return nRet;
    }
    /**
     * Although declared last, this initializer runs before either constructor body, so the true
     * set by the String constructor is not reset.
     */
    private boolean m_IsLoadScript = false;
}
