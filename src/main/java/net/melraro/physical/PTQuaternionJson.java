package net.melraro.physical;

import com.badlogic.gdx.math.Quaternion;

/**
 * A JSON rotation (x, y, z, w), the rotate of PTTransformJson. It defaults to no rotation, so
 * missing fields parse as the identity.
 */
public class PTQuaternionJson
{
	public float x = 0f;
	public float y = 0f;
	public float z = 0f;
	public float w = 1f;

	public void setQuaternion(Quaternion i_quat)
	{
		x = i_quat.x;
		y = i_quat.y;
		z = i_quat.z;
		w = i_quat.w;
	}
}
