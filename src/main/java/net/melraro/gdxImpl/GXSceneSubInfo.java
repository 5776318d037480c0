/*
 * Holds one scene item's settings mapped from JSON: a style string compared against the two style
 * constants, several boolean switches and an optional transform. deserialInfo and serialInfo
 * convert through MTJSONUtils and return null on invalid input or failure.
 */
package net.melraro.gdxImpl;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.ogre.edit.EDTransformInfo;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

public class GXSceneSubInfo
{
	/**
	 * Style values recognized by name; any other string, including the default, is neither of
	 * these.
	 */
	public static final String SCENE_MODEL = "SCENE_MODEL";
	public static final String SCENE_CAMERA = "SCENE_CAMERA";

	private static final String TAG = "GXSceneSubInfo";

	/**
	 * Defaults to empty, so a comparison against SCENE_CAMERA is false unless the JSON sets the
	 * style.
	 */
	public String style = "";
	public boolean plane = false;
	public boolean  poseTransDrive = false;
	public boolean facemeshUpdate = false;

	/**
	 * Stays null when the JSON has no transform.
	 */
	public EDTransformInfo  transform;
	public boolean facePointDebug = false;

	public boolean nodeTranslate = false;

	/**
	 * Returns null when the text is rejected by MTUtils or parsing throws; callers that
	 * dereference the result must handle that case.
	 */
	public static GXSceneSubInfo deserialInfo(String s)
	{
		GXSceneSubInfo p = null;
		if(MTUtils.isValidString(s))
		{
			try
			{
				p = MTJSONUtils.fromJson(s,GXSceneSubInfo.class);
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

	public static String serialInfo(GXSceneSubInfo p)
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

	public boolean getPlane()
	{
		return plane;
	}

	public String getStyle()
	{
		return style;
	}

	public EDTransformInfo getTransform()
	{
		return transform;
	}

	public boolean isFacePointDebug()
	{
		return facePointDebug;
	}

	public boolean isFacemeshUpdate()
	{
		return facemeshUpdate;
	}

	public boolean isNodeTranslate()
	{
		return nodeTranslate;
	}

	public boolean isPoseTransDrive()
	{
		return poseTransDrive;
	}

	public void setFacePointDebug(boolean facePointDebug)
	{
		this.facePointDebug = facePointDebug;
	}

	public void setFacemeshUpdate(boolean facemeshUpdate)
	{
		this.facemeshUpdate = facemeshUpdate;
	}

	public void setNodeTranslate(boolean nodeTranslate)
	{
		this.nodeTranslate = nodeTranslate;
	}

	public void setPlane(boolean plane)
	{
		this.plane = plane;
	}

	public void setPoseTransDrive(boolean poseTransDrive)
	{
		this.poseTransDrive = poseTransDrive;
	}

	public void setStyle(String style)
	{
		this.style = style;
	}

	public void setTransform(EDTransformInfo transform)
	{
		this.transform = transform;
	}

}
