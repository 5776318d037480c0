/*
 * Rotates one node of a model instance by a quaternion applied on top of the world pose cached by
 * init, and writes the result back as that node's local transform. init must succeed before rotate
 * changes anything.
 */
package net.melraro.gdxImpl.express;

import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class RDFreeRotateObject {
	private static final String TAG = "RDFreeRotateObject";
	private ModelInstance m_entity;
	private String m_boneName = "";

	public int init(ModelInstance entity, String boneName) {
		if (entity == null || boneName == null || boneName.equals("")) {
			return -1;
		}
		m_entity = entity;
		m_boneName = boneName;
		Node node = entity.getNode(boneName);
		if (node != null) {
			node.globalTransform.getTranslation(m_globalPos); node.globalTransform.getRotation(m_globalRotate, true); node.globalTransform.getScale(m_globalScale);
			// local times inverse(global) equals the inverse of the parent's global transform, so
			// rotate can map a new world pose back into parent space.
			m_cacheOffsetTrans.set(node.globalTransform).inv().mulLeft(node.localTransform);
		}
		return 0;
	}

	public int rotate(Quaternion rotate) {
		if (m_entity == null) {
			return 0;
		}
		Node node = m_entity.getNode(m_boneName);

		if (node != null) {
			// Each call starts again from the cached rotation, so calls replace each other rather
			// than add up: two calls with the same quaternion give the same pose.
			m_tmpRotate.set(m_globalRotate).mulLeft(rotate);

			m_tmpMatrix.set(m_globalPos, m_tmpRotate, m_globalScale);
			node.localTransform.set(m_tmpMatrix).mulLeft(m_cacheOffsetTrans);
			// Keeps the node's translation, rotation and scale fields in step with the new matrix.
			node.localTransform.getTranslation(node.translation); node.localTransform.getRotation(node.rotation, true); node.localTransform.getScale(node.scale);
		}
		return 0;
	}

	private Matrix4 m_tmpMatrix = new Matrix4();
	private Matrix4 m_cacheOffsetTrans = new Matrix4();
	private Vector3 m_globalPos = new Vector3();
	private Vector3 m_globalScale = new Vector3();
	private Quaternion m_globalRotate = new Quaternion();
	private Quaternion m_tmpRotate = new Quaternion();
}
