/*
 * Base for native wrappers holding a handle in mHandle, where zero counts as no handle.
 */
package net.melraro.physical;

import com.nativecore.utils.LogDebug;

public class PTNativeParent
{
	private static final String TAG = "BTNativeParent";

	public long mHandle = 0;

	public long getHandle()
	{
		return mHandle;
	}

	public boolean isHandleValid()
	{
		LogDebug.i(TAG,"this handle "+mHandle+" hashcode "+hashCode());

		return mHandle != 0;
	}

}
