/*
 * Holds one hand pose as 21 three-float joint points, plus a data type, a time, a handedness value
 * and mirror and preprocessed flags. Points are preallocated in the constructor and changed in
 * place by updatePoint. Static helpers convert an instance to and from JSON through MTJSONUtils,
 * and return null for invalid input or when the conversion throws.
 */
package com.welsatix.ogre.base;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class MTHandData {
	
	/*手部关节点*/
	private final static String TAG = "MTHandData";
	/**
	 * Number of joint points the constructor preallocates.
	 */
	private final static int S_HAND_POINTS_CNT = 21;
	//3D 点坐标的UI
	public List<float[]> hand_points;
	//数据类型
	int               type;
	//数据对应的时间
	long 			  time;
	/***left 或 right 手***/
	int 			  handedness;
	/***坐标是互为镜像***/
	boolean 	 	  mirror;
	/***是否已经预处理过***/
	boolean 		  pre_proced;
	
	public MTHandData() {
		
		type          = 0;
		time          = 0;
		// Handedness starts at 1; the other fields start at zero or false.
		handedness    = 1;
		mirror        = false;
		pre_proced    = false;
		hand_points   = new ArrayList<float[]>();
		
		// Each point starts as {0,0,0}, so updatePoint can write any index 0..20 without adding
		// entries.
		for (int i=0; i<S_HAND_POINTS_CNT; i++) {
			float[] point = new float[3];
			hand_points.add(point);
		}
	}
	
	/******************************************************************
	* 功能:更新定位点的位置信息
	* 参数说明:index 点索引; x,y,z 点的三维坐标
	*******************************************************************/	
	public void updatePoint(int index, float x,  float y, float z) {
		// Writes into the existing array in place; an index outside the list throws
		// IndexOutOfBoundsException.
		float[] point = hand_points.get(index);	
		point[0] = x;
		point[1] = y;
		point[2] = z;
	}
	
	


	public List<float[]> getHand_points() {
		return hand_points;
	}



	public int getHandedness() {
		return handedness;
	}





	public long getTime() {
		return time;
	}



	public int getType() {
		return type;
	}



	public boolean isMirror() {
		return mirror;
	}



	public boolean isPre_proced() {
		return pre_proced;
	}



	/**
	 * Replaces the whole list, so after this the valid indexes for updatePoint follow the new
	 * list's size.
	 */
	public void setHand_points(List<float[]> hand_points) {
		this.hand_points = hand_points;
	}



	public void setHandedness(int handedness) {
		this.handedness = handedness;
	}




	public void setMirror(boolean mirror) {
		this.mirror = mirror;
	}



	public void setPre_proced(boolean pre_proced) {
		this.pre_proced = pre_proced;
	}



	public void setTime(long time) {
		this.time = time;
	}



	public void setType(int type) {
		this.type = type;
	}



	public static MTHandData deserialInfo(String JSONString) {
		
		// Returns null at once for a string MTUtils rejects, without trying to parse it.
		if(!MTUtils.isValidString(JSONString)) {
			return null;
		}
        
    	MTHandData info = null;
    	
    	try {
    		// On a parse failure the error is logged and null is returned, so callers must check
    		// for null.
    		info = MTJSONUtils.fromJson(JSONString, MTHandData.class);
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.e(TAG, "deserialGameInfo failed");
		}
    	
    	return info;
	}	
	

	public static String serialInfo(MTHandData handData) {
		String  GamedInfoString = null;
    	// Null input gives null, as does a serialization failure below.
    	if(handData == null){
			return  GamedInfoString;
		}
    	
    	try {
    		GamedInfoString = MTJSONUtils.toJson(handData);
		} catch (Exception e) {
			e.printStackTrace();
			LogDebug.e(TAG, "serialGameInfo failed");
		}
    	
    	
    	
    	return  GamedInfoString;
	}
	
}
