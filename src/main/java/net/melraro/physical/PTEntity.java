/*
 * Binds a libGDX ModelInstance to a native physics world by creating one PTLinkManager for each
 * child of every node named in a JSON config. init is called once: it checks the world and file,
 * parses the config, pushes the debug flag into the world and builds the managers into m_mgrList.
 * Each frame, updateBefore and then updateEnd fan out to every manager. updateEnd ignores the
 * first five calls, then writes results back and recomputes the model's transforms. dispose
 * releases every manager.
 */
package net.melraro.physical;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Vector3;
import com.welsatix.utils.MTFileUtils;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

import net.melraro.gdxImpl.RDBaseFile;

public class PTEntity {

    private static final String TAG = "PTEntity";

    private ModelInstance m_entity = null;
    private ArrayList<PTLinkManager> m_mgrList = new ArrayList<PTLinkManager>();

    /** 前几帧不回写物理结果 */
    private static final int m_startUpdateNum = 5;
    /**
     * Counts updateEnd calls until it reaches m_startUpdateNum; once it equals 5 it stops
     * increasing and every later call writes back.
     */
    private int m_nUpdateIdx = 0;

    /**
     * 为每个约束节点的每个子节点构造link，节点不存在或没有子节点时返回-1
     */
    private int priBuildConstraint(PTNativeWorld world,PTConfigJson constraintJson )
    {
        // Stops at the first entry whose node is missing or childless and returns -1, while
        // managers already added for earlier entries remain in m_mgrList.
        for( PTConfigJson.PTSingleInfo singleInfo : constraintJson.getConstraintSet() ){
            Node updateNode = m_entity.getNode(singleInfo.getName());
            if( updateNode != null && updateNode.hasChildren() ){
                // One manager per child index, e.g. a node with 3 children yields three managers
                // built with idx 0, 1 and 2.
                for( int idx=0;idx < updateNode.getChildCount();++idx ){
                    {
                        PTLinkManager mgr = new PTLinkManager(world,m_entity);
                        mgr.buildLinkList(singleInfo.getName(),singleInfo.getMass(),singleInfo.getRadius(),singleInfo.getScale(),
                                new Vector3(singleInfo.getLimit().getSwing1(),singleInfo.getLimit().getSwing2(),singleInfo.getLimit().getTwist()),idx);
                        m_mgrList.add(mgr);
                    }
                }
            }
            else{
                return -1;
            }
        }
        return 0;
    }

    /**
     * Disposes every manager but leaves them in the list.
     */
    public void dispose(){
        for( PTLinkManager mgr:m_mgrList ){
            mgr.dispose();
        }
    }

    /**
     * @param entity 需要绑定的实体信息
     * @param jsonPath 约束配置json的路径
     */
    public int init(PTNativeWorld world,ModelInstance entity,String jsonPath)
    {
        // Returns -1 for a null argument, an invalid world handle, a missing file or a parse
        // failure; otherwise it returns priBuildConstraint's result.
        if( world == null || entity == null )
            return -1;
        if( !world.isHandleValid() )
            return -1;
        // The entity is stored before the file checks, so it stays assigned even when init later
        // returns -1.
        m_entity = entity;
        int ret = -1;
        if( !RDBaseFile.IsExist(jsonPath) ){
            Gdx.app.error(TAG,"jsonPath "+jsonPath+" is not exist! ");
            return ret;
        }
        PTConfigJson constraintJson = PTConfigJson.deserialInfo(MTFileUtils.readFile(jsonPath));
        if( constraintJson == null ){
            Gdx.app.error(TAG,"jsonPath "+jsonPath+" parse failed! ");
            return ret;
        }
        // The config's debug flag reaches the world before any links are built.
        world.setPhysicalDebug(constraintJson.isDebug());
        //根据constraint换成需要的PTLinkBindNative
        ret = priBuildConstraint(world,constraintJson);
        if( ret < 0 ){
            Gdx.app.error(TAG,"priBuildConstraint err "+ret);
        }
        return ret;
    }

    public void updateBefore(){
        for( PTLinkManager mgr:m_mgrList ){
            mgr.updateBefore();
        }
    }

    public void updateEnd(){
        // Trace: calls 1 to 5 only raise the counter to 5; call 6 and every later call run each
        // manager's updateEnd, log the elapsed milliseconds and list size, then recompute
        // transforms.
        if( m_nUpdateIdx < PTEntity.m_startUpdateNum ){
            ++m_nUpdateIdx;
        }
        else{
            long st = System.currentTimeMillis();
            for( PTLinkManager mgr:m_mgrList ){
                mgr.updateEnd();
            }
            long ed = System.currentTimeMillis();
            LogDebug.i(TAG,"endstat "+(ed-st)+" size "+m_mgrList.size());
            // calculateTransforms recomputes the model's node transforms so changes made by the
            // managers show up in the model.
            if( m_entity != null )
                m_entity.calculateTransforms();
        }
    }

}
