/*
 * JSON form of a pose: a position and a rotation, each null until set. It can be filled from a
 * Matrix4, copied out into caller-supplied libGDX objects and converted to and from strings with
 * MTJSONUtils.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTTransformJson
{
	private final static String TAG = "PTTransformJson";
	public PTVector3Json  pos;
	public PTQuaternionJson rotate;

	public PTTransformJson()
	{


	}

	public PTVector3Json getPos()
	{
		return pos;
	}

	/**
	 * Leaves i_quat untouched when no rotation is set.
	 */
	public void getQuaternion(Quaternion i_quat)
	{
		if(rotate != null)
		{
			i_quat.w = rotate.w;
			i_quat.x = rotate.x;
			i_quat.y = rotate.y;
			i_quat.z = rotate.z;
		}
	}

	public PTQuaternionJson getRotate()
	{
		return rotate;
	}

	/**
	 * Leaves i_vector untouched when no position is set.
	 */
	public void getVector(Vector3 i_vector)
	{
		if(pos != null)
		{
			i_vector.x = pos.x;
			i_vector.y = pos.y;
			i_vector.z = pos.z;
		}
	}

	/**
	 * Takes the translation and the normalized rotation, creating pos and rotate on first use;
	 * scale is dropped and a null matrix changes nothing.
	 */
	public void setMatrix(Matrix4 mat)
	{
		if(mat != null)
		{
			Vector3 po = new Vector3();
			mat.getTranslation(po);

			if(pos== null)
				pos = new PTVector3Json();

			pos.setVector3(po);
			Quaternion qu = new Quaternion();
			mat.getRotation(qu, true);
			if(rotate == null)
				rotate = new PTQuaternionJson();
			rotate.setQuaternion(qu);
		}
	}

	public void setPos(PTVector3Json pos)
	{
		this.pos = pos;
	}

	public void setRotate(PTQuaternionJson rotate)
	{
		this.rotate = rotate;
	}

	/**
	 * Returns null when the string is rejected or parsing throws.
	 */
	public static PTTransformJson deserialInfo(String jsonstr)
	{
		PTTransformJson retValue = null;
		if(MTUtils.isValidString(jsonstr) == false){
			return retValue;
		}
		try{
			retValue = MTJSONUtils.fromJson(jsonstr, PTTransformJson.class);
		}catch(Exception e)
		{
			e.printStackTrace();
			LogDebug.e(TAG,"deserialGameInfo failed");
		}
		return retValue;
	}

	/**
	 * Returns null for null input or a failed conversion.
	 */
	public static String serialInfo(PTTransformJson jsob){
		String retValue = null;
		if(jsob == null)
		{
			return retValue;
		}
		try
		{
			retValue = MTJSONUtils.toJson(jsob);
		}
		catch(Exception e )
		{
			e.printStackTrace();
			LogDebug.e(TAG,  "serialGameInfo failed");
		}
		return retValue;


	}
}
