/*
 * Holds scene-level config mapped from JSON: the viewport rectangle, clear color, work path,
 * environment path, debug skybox flag and the list of scene items. deserialInfo and serialInfo
 * convert between this object and JSON text through MTJSONUtils, and return null on invalid input
 * or failure.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class GXSceneManagerInfo
{
	/**
	 * A rectangle whose defaults are origin 0,0 with width and height 1; its values are handed
	 * unchanged to the viewport setup.
	 */
	public static class MTPosition
	{
		public float x = 0.0f;
		public float y = 0.0f;
		public float width = 1.0f;
		public float height = 1.0f;

		public float getHeight()
		{
			return height;
		}

		public float getWidth()
		{
			return width;
		}

		public float getX()
		{
			return x;
		}

		public float getY()
		{
			return y;
		}

		public void setHeight(float height)
		{
			this.height = height;
		}

		public void setWidth(float width)
		{
			this.width = width;
		}

		public void setX(float x)
		{
			this.x = x;
		}

		public void setY(float y)
		{
			this.y = y;
		}
	}

	/**
	 * Color channels default to 0, so an untouched instance is transparent black.
	 */
	public static class MTColor
	{
		public float r = 0;
		public float g = 0;
		public float b = 0;
		public float a = 0;

		public float getA()
		{
			return a;
		}

		public float getB()
		{
			return b;
		}

		public float getG()
		{
			return g;
		}

		public float getR()
		{
			return r;
		}

		public void setA(float a)
		{
			this.a = a;
		}

		public void setB(float b)
		{
			this.b = b;
		}

		public void setG(float g)
		{
			this.g = g;
		}
		public void setR(float r)
		{
			this.r = r;
		}
	}

	private static final String TAG = "GXSceneManagerInfo";
	/**
	 * May be null after parsing; getColor(MTColor) then leaves its output unchanged.
	 */
	public MTColor color;
	public String version = "1.0";
	/**
	 * Base folder for scene items whose own root is not meaningful.
	 */
	public String workpath = "";
	public MTPosition position;
	public List<EDSceneItemInfo> SceneItemSet = new ArrayList<>();
	public float duration = 0.0f;


	public boolean bDebugSkybox = false;
	public String envpath = "";

	/**
	 * Returns null for a string MTUtils rejects or when parsing throws; the exception is printed
	 * and logged, not rethrown.
	 */
	public static GXSceneManagerInfo deserialInfo(String s)
	{
		GXSceneManagerInfo p = null;
		if(MTUtils.isValidString(s))
		{
			try
			{
				p = MTJSONUtils.fromJson(s,GXSceneManagerInfo.class);
			}
			catch (Exception e)
			{
				p = null;
				e.printStackTrace();
				LogDebug.e(TAG,"deserialGameInfo failed");
			}
		}
		return p;
	}

	/**
	 * Returns null for a null object or when conversion throws.
	 */
	public static String serialInfo(GXSceneManagerInfo p)
	{
		String s = null;
		if(p != null)
		{
			try
			{
				s = MTJSONUtils.toJson(p);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				LogDebug.e(TAG,"serialGameInfo failed");
			}
		}
		return s;
	}

	public MTColor getColor()
	{
		return color;
	}

	public float getDuration()
	{
		return duration;
	}

	public String getEnvpath()
	{
		return envpath;
	}

	public MTPosition getPosition()
	{
		return position;
	}

	public List<EDSceneItemInfo> getSceneItemSet()
	{
		return SceneItemSet;
	}

	public String getVersion()
	{
		return version;
	}

	public String getWorkpath()
	{
		return workpath;
	}

	public boolean isDebugSkybox()
	{
		return bDebugSkybox;
	}

	public void setColor(MTColor color)
	{
		this.color = color;
	}

	public void setDebugSkybox(boolean bDebugSkybox)
	{
		this.bDebugSkybox = bDebugSkybox;
	}

	public void setDuration(float duration)
	{
		this.duration = duration;
	}

	public void setEnvpath(String envPath)
	{
		this.envpath = envPath;
	}

	public void setPosition(MTPosition position)
	{
		this.position = position;
	}

	public void setSceneItemSet(List<EDSceneItemInfo> sceneItemSet)
	{
		SceneItemSet = sceneItemSet;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public void setWorkpath(String workpath)
	{
		this.workpath = workpath;
	}

	/**
	 * Copies all four channels into the caller's object rather than sharing the stored instance.
	 */
	public void getColor(MTColor output)
	{
		if(color!=null)
		{
			output.r = color.r;
			output.g = color.g;
			output.b = color.b;
			output.a = color.a;
		}
	}

	/**
	 * Replaces the position with a new object, so a previously fetched MTPosition does not see
	 * these values.
	 */
	public void setPosition(float x, float y, float width, float height)
	{
		position = new MTPosition();
		position.setX(x);
		position.setY(y);
		position.setWidth(width);
		position.setHeight(height);
	}
}
