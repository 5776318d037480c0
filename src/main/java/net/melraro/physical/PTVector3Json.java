/*
 * JSON form of a 3D vector that copies to and from libGDX Vector3, plus two nested data types.
 * BTLimit holds swing1, swing2 and twist limits, and BTSingleInfo holds a named body's mass,
 * radius, scale and limit. Their defaults of 0.1 limits, mass 0.1, radius 0.1 and scale 0.7 match
 * PTLinkManager's starting values.
 */
package net.melraro.physical;

import com.badlogic.gdx.math.Vector3;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class PTVector3Json
{
	private final static String TAG = "PTVector3Json";
	public float x;
	public float y;
	public float z;

	public PTVector3Json()
	{
		x = 0f;
		y = 0f;
		z = 0f;
	}

	/**
	 * Writes into the given vector, which must not be null.
	 */
	public void getVector3(Vector3 v3)
	{
		v3.x = x;
		v3.y = y;
		v3.z = z;
	}

	public float getX()
	{
		return x;
	}

	public float getY()
	{
		return y;
	}

	public float getZ()
	{
		return z;
	}

	/**
	 * Copies the components, so later changes to i_v3 do not affect this object.
	 */
	public void setVector3(Vector3 i_v3)
	{
		x = i_v3.x;
		y = i_v3.y;
		z = i_v3.z;
	}

	public void setX(float x)
	{
		this.x = x;
	}

	public void setY(float y)
	{
		this.y = y;
	}

	public void setZ(float z)
	{
		this.z = z;
	}




	public static class BTLimit
	{
		public BTLimit()
		{
			swing1 = 0.1f;
			swing2 = 0.1f;
			twist = 0.1f;
		}

		public float getSwing1()
		{
			return swing1;
		}

		public float getSwing2()
		{
			return swing2;
		}

		public float getTwist()
		{
			return twist;
		}

		public void setSwing1(float swing1)
		{
			this.swing1 = swing1;
		}

		public void setSwing2(float swing2)
		{
			this.swing2 = swing2;
		}

		public void setTwist(float twist)
		{
			this.twist = twist;
		}

		public float swing1;
		public float swing2;
		public float twist;

	};
	/**
	 * limit stays null until setLimit is called, so getLimit can return null.
	 */
	public static class  BTSingleInfo
	{
		public BTSingleInfo()
		{
			name ="";
			mass = 0.1f;
			radius = 0.1f;
			scale = 0.7f;

		}

		public BTLimit getLimit()
		{
			return limit;
		}

		public float getMass()
		{
			return mass;
		}

		public String getName()
		{
			return name;
		}

		public float getRadius()
		{
			return radius;
		}

		public float getScale()
		{
			return scale;
		}

		public void setLimit(BTLimit i_Limit)
		{
			this.limit = i_Limit;
		}

		public void setMass(float mass)
		{
			this.mass = mass;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public void setRadius(float radius)
		{
			this.radius = radius;
		}

		public void setScale(float scale)
		{
			this.scale = scale;
		}

		//limit for swing1/swing2/twist
		public BTLimit limit;
		public float mass;
		public float radius;
		public String name;
		public float scale;

	}


	/**
	 * Returns null when the string is rejected or parsing throws, with the exception printed and
	 * logged.
	 */
	public static PTVector3Json deserialInfo(String jsonstr)
	{
		PTVector3Json retValue = null;
		if(MTUtils.isValidString(jsonstr) == false){
			return retValue;
		}
		try{
			retValue = MTJSONUtils.fromJson(jsonstr, PTVector3Json.class);
		}catch(Exception e)
		{
			e.printStackTrace();
			LogDebug.e(TAG,"deserialGameInfo failed");
		}
		return retValue;
	}

	/**
	 * Returns null for null input or when conversion throws.
	 */
	public static String serialInfo(PTVector3Json jsob){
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
