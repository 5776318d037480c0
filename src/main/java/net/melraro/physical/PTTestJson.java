/*
 * Holds a list of PTTransformJson entries in the public testSet field, converted to and from JSON
 * strings with MTJSONUtils.
 */
package net.melraro.physical;

import com.welsatix.base.MTJSONUtils;
import com.welsatix.utils.MTUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;
import java.util.List;

public class PTTestJson
{
	private final static String TAG="PTTestJson";
	public List<PTTransformJson> testSet = new ArrayList<PTTransformJson>();

	public PTTestJson()
	{

	}


	public void addPTTransformJson(PTTransformJson t)
	{
		// Appends without null or duplicate checks.
		testSet.add(t);
	}

	/**
	 * Returns null when the string is rejected or parsing throws, with the exception printed and
	 * logged.
	 */
	public static PTTestJson deserialInfo(String jsonstr)
	{
		PTTestJson retValue = null;
		if(MTUtils.isValidString(jsonstr) == false){
			return retValue;
		}
		try{
			retValue = MTJSONUtils.fromJson(jsonstr, PTTestJson.class);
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
	public static String serialInfo(PTTestJson jsob){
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
