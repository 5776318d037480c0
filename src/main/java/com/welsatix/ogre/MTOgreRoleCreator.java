/*
 * Collects the description of a scene role and turns it into a string. It fills one
 * EDLinkNodeInfo: the constructors set its scene style to "SE_NODE_SCENENODE" and its unique name;
 * add and addArray append root ids; addIdArray adds grouped scene items; setTransform and the flag
 * setters fill in the rest. getRoleInfo serializes whatever has been gathered so far, so all
 * additions must come before that call. Methods return 0 on success and -1 for rejected input.
 */
package com.welsatix.ogre;

import com.welsatix.ogre.edit.EDLinkNodeInfo;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.welsatix.ogre.edit.EDTransformInfo;

import java.util.List;

public class MTOgreRoleCreator {
	
	private static final String TAG = "MTOgreRoleCreator";
	
	private EDLinkNodeInfo m_linkerNode = new EDLinkNodeInfo();
	
	/**
	 * One transform object is reused; each setTransform call overwrites its values and sets it on
	 * the node again.
	 */
	private EDTransformInfo m_transform = new EDTransformInfo();
	
	private boolean animoji = false;
	
	private boolean ges_animo = false;
	
	private boolean poseTransDrive = false;
	
	public MTOgreRoleCreator(String uniquename) {
		
		m_linkerNode.setSceneStyle("SE_NODE_SCENENODE");
		m_linkerNode.setUniqueName(uniquename);
	}
	
	public MTOgreRoleCreator(String uniquename,String root) {
		
		m_linkerNode.setSceneStyle("SE_NODE_SCENENODE");
		m_linkerNode.setUniqueName(uniquename);
		m_linkerNode.getIdArray().add(root);
	}
	
	public int add(String root){
		
		// An empty id is refused with -1; a null one would throw from isEmpty.
		if(root.isEmpty())return -1;
		
		m_linkerNode.getIdArray().add(root);
		return 0;
	}
	
	public int addArray(List<String> array) {
		
		// Ids are appended in order with no duplicate check; an empty list adds nothing and
		// returns -1.
		if (array.isEmpty())return -1;
		
		List<String> idlist = m_linkerNode.getIdArray();
		for(int i=0;i<array.size();i++){
			idlist.add(array.get(i));
		}
		
		return 0;
	}
	
	public int addIdArray(String root,List<String> array){
		
		// An empty list is not an error here: it adds no item and still returns 0.
		if (array.isEmpty())return 0;
		
		List<EDSceneItemInfo> list = m_linkerNode.getSceneItemSet();
		EDSceneItemInfo item = new EDSceneItemInfo();
		
		item.setRoot(root);
		item.setIdArray(array);
		list.add(item);
		
		return 0;
	}

	public String getRoleInfo(){
		
		// Serialization is done by EDLinkNodeInfo; the result reflects the node's state at the
		// time of the call.
		return EDLinkNodeInfo.serialInfo(m_linkerNode);
	}
	
	/**
	 * The role flags live on the link node, so they are part of the serialized role info.
	 */
	public boolean isAnimoji() {
		return m_linkerNode.isAnimoji();
	}

	public boolean isGes_animo() {
		return m_linkerNode.isGes_animo();
	}
	
	public boolean isPoseTransDrive() {
		return m_linkerNode.isPoseTransDrive();
	}

	public void setAnimoji(boolean animoji) {
		m_linkerNode.setAnimoji(animoji);
	}
	
	public void setGes_animo(boolean ges_animo) {
		m_linkerNode.setGes_animo(ges_animo);
	}
	
	public void setPoseTransDrive(boolean poseTransDrive) {
		m_linkerNode.setPoseTransDrive(poseTransDrive);
	}

	public int setTransform(EDTransformInfo trans) {
		
		if(trans == null)return -1;
		
		
		// Copies scale, position and rotation (w, x, y, z order) into this creator's own
		// transform, so later changes to trans do not change the role.
		m_transform.setScale(trans.getSx(), trans.getSy(), trans.getSz());
		
		m_transform.setPosition(trans.getPx(), trans.getPy(), trans.getPz());
		
		m_transform.setRotation(trans.getRw(), trans.getRx(), trans.getRy(), trans.getRz());
		
		m_linkerNode.setTransform(m_transform);
		return 0;
	}
}
