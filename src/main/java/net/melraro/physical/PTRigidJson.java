/*
 * JSON data for one rigid body: mass, radius, length, a kinematic flag and an optional transform,
 * turned to and from strings with MTJSONUtils. transform stays null until setMatrix or
 * setTransform.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Matrix4;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTRigidJson
{
	private final static String TAG = "PTRigidJson";

	public float mass;
	public float radius;
	public float length;
	public boolean bkinematic;
	public PTTransformJson transform;

	public PTRigidJson()
	{
		mass = 0.1f;
		radius = 0.1f;
		length = 1.0f;
		bkinematic = false;
	}

	public float getLength()
	{
		return length;
	}

	public float getMass()
	{
		return mass;
	}

	public float getRadius()
	{
		return radius;
	}

	public PTTransformJson getTransform()
	{
		return transform;
	}

	public boolean isBkinematic()
	{
		return bkinematic;
	}

	public void setBkinematic(boolean bkinematic)
	{
		this.bkinematic = bkinematic;
	}

	public void setLength(float length)
	{
		this.length = length;
	}

	public void setMass(float mass)
	{
		this.mass = mass;
	}

	/**
	 * A null matrix is ignored; otherwise the transform is created on first use and its position
	 * and rotation are overwritten from the matrix.
	 */
	public void setMatrix(Matrix4 mat)
	{
		if(mat != null)
		{
			if(transform == null)
				transform = new PTTransformJson();

			transform.setMatrix(mat);
		}

	}

	public void setRadius(float radius)
	{
		this.radius = radius;
	}

	public void setTransform(PTTransformJson transform)
	{
		this.transform = transform;
	}

	/**
	 * Returns null when MTUtils.isValidString rejects the string or parsing throws; the exception
	 * is printed and logged.
	 */
	public static PTRigidJson deserialInfo(String jsonstr)
	{
		PTRigidJson retValue = null;
		if(MTUtils.isValidString(jsonstr) == false){
			return retValue;
		}
		try{
			retValue = MTJSONUtils.fromJson(jsonstr, PTRigidJson.class);
		}catch(Exception e)
		{
			e.printStackTrace();
			LogDebug.e(TAG,"deserialGameInfo failed");
		}
		return retValue;
	}

	/**
	 * Returns null for a null object or when conversion throws.
	 */
	public static String serialInfo(PTRigidJson jsob){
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
