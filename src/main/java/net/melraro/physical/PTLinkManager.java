/*
 * Turns a chain of model nodes into physics links joined by constraints, then copies the simulated
 * poses back into the nodes. buildLinkList stores the body settings and walks down from a named
 * node, taking one child per level. Each link then derives its rigid info from the entity, and
 * every native body is created before neighbouring pairs are joined. updateBefore and updateEnd
 * forward to each link in list order. updateEnd then rewrites the local transform of each
 * following link's parent node from two neighbours' world matrices.
 */
package net.melraro.physical;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.nativecore.utils.LogDebug;

import java.util.Iterator;

public class PTLinkManager
{
	
	
    /**
     * Stretch ratio above which updateEnd leaves a node untouched: a pair first 1.0 apart is
     * skipped once it is more than 1.5 apart.
     */
    private static final float S_MAX_LENGTH_TIMES = 1.5f;
    private PTNativeWorld m_world;
    private ModelInstance m_entity;

    /**
     * Links in chain order: link i's child node is link i+1's parent node, and each such
     * neighbouring pair gets one constraint. Repeated buildLinkList calls append to this list.
     */
    private Array<PTLinkBindNative> m_linkList = new Array<PTLinkBindNative>();
    private final static String TAG = "PTLinkManager";

    /**
     * Body defaults, replaced by the arguments of buildLinkList before any link is made.
     */
    private float  m_radius = 0.1f;
    private float  m_mass = 0.1f;
    private float  m_scale = 0.7f;
    private Vector3 m_limit = new Vector3(0.1f, 0.1f, 0.1f);


    public PTLinkManager(PTNativeWorld i_world,ModelInstance i_entity)
    {
        m_world = i_world;
        m_entity = i_entity;
    }



    /**
     * Recurses once per level, so nodes A→B→C give links (A,B) and (B,C) and stop at C, which has
     * no children. offset picks the child only at the first level and must be a valid child index
     * there; deeper levels always take child 0.
     */
    private void priAddLink(Node i_parentNode,int offset)
    {
        if(!i_parentNode.hasChildren())
        {
            Gdx.app.log(TAG, "priAddLink i_parentNode has no children exit");
            return;
        }
        Node childNode = i_parentNode.getChild(offset);
        PTLink link = new PTLinkBindNative();
        link.setNode(i_parentNode,childNode);
        if(m_linkList.isEmpty())
            link.setKinematic(true);//the first one is kinematic
        else
            link.setKinematic(false);

        link.setUniqueName(i_parentNode.id);
        link.setMass(m_mass);
        link.setRadius(m_radius);
        link.setSale(m_scale);
        m_linkList.add((PTLinkBindNative) link);
        priAddLink(childNode,0);
    }



    //construct the rigid bodies of the links and the constraints between neighbours
    private int priConstructNativeRigid()
    {
        // Stays 0 for an empty chain, so building nothing reports success; with a single link its
        // body result is returned and no constraint is built.
        int retVal=0;
        // A negative result stops body creation; the links are then disposed and dropped, so the
        // updates skip this chain, and the result is returned before any constraint is built.
        for(PTLinkBindNative nativeLink: m_linkList)
        {
            retVal = nativeLink.buildNativeRigid(m_world);
            if(retVal<0)
                break;
        }
        if(retVal<0)
        {
            dispose();
            m_linkList.clear();
            return retVal;
        }

         // Read only after every body succeeded; n links give n-1 constraints.
         final int  MAX_LINK_SIZE = m_linkList.size;
        for(int i=0;i<MAX_LINK_SIZE-1;++i)
        {
            PTLinkBindNative linkParent = m_linkList.get(i);
            PTLinkBindNative linkSon = m_linkList.get(i+1);
            Matrix4 linkParent_centermat = linkParent.getWorldCenterMat();
            Matrix4 linkSon_centermat = linkSon.getWorldCenterMat();

            // The same matrix anchors both constraint frames, so the two bodies are tied to one
            // shared pose.
            Matrix4 parentworldmat = linkSon.getParentWorldMat();

            Matrix4 constraintMatrixParent = new Matrix4();
            Matrix4 constraintMatrixSon = new Matrix4();

            // Inverse of each link's center matrix times that shared pose gives the pose in the
            // link's own frame, which is what each constraint matrix carries.
            constraintMatrixParent.set(linkParent_centermat).inv().mul(parentworldmat);
            constraintMatrixSon.set(linkSon_centermat).inv().mul(parentworldmat);
            //construct constraint with json
            PTConstraintJson j_constraint = new PTConstraintJson();
            j_constraint.setLimit(m_limit);
            j_constraint.setMatrix(constraintMatrixParent,constraintMatrixSon);
            String jsonstr = PTConstraintJson.serialInfo(j_constraint);
            LogDebug.i(TAG,"constraint ui json:" + jsonstr);
            // A negative result stops further constraints but keeps the bodies already built; that
            // value is returned.
            retVal = m_world.buildConstraint(linkParent.getNativeHandle(),linkSon.getNativeHandle(),jsonstr);
            if(retVal < 0)
                break;

        }
        return retVal;
    }

    /**
     * Runs once the whole chain is listed and before any native body exists.
     */
    private void priSetRigidBodyInfo()
    {
        for(PTLinkBindNative link: m_linkList)
            link.buildRigidInfo(m_entity);
    }

    /**
     * Local = inverse(parent world) × child world; e.g. an unrotated parent at (0,1,0) and child
     * at (0,3,0) give local translation (0,2,0), written straight into the node's translation,
     * rotation and scale.
     */
    private void priUpdateNodeLocal(Matrix4 matrixparent,Matrix4 matrixparentafter,Node targetNode )
    {
        Matrix4 tarMat = new Matrix4();
        tarMat.set(matrixparent).inv().mul(matrixparentafter);
        tarMat.getTranslation(targetNode.translation); tarMat.getRotation(targetNode.rotation, true); tarMat.getScale(targetNode.scale);
    }

    /**
     * Returns -1 when there is no entity or no node of that name, otherwise the body and
     * constraint result, negative on native failure. The settings are stored before the node
     * lookup, and limit is copied rather than kept.
     */
    public int buildLinkList(String i_parentNodeName,float mass, float radius,float raidusscale, Vector3 limit,int i_childOffset)
    {
        if(m_entity == null)
        {
            Gdx.app.log(TAG,"setLinkList entity is null");
            return -1;
        }
        m_mass = mass;
        m_radius = radius;
        m_scale = raidusscale;

        m_limit.set(limit);
        Node pParentNode = m_entity.getNode(i_parentNodeName);
        if(pParentNode == null)
        {
            Gdx.app.log(TAG,"setLinkList pNode is null");
            return -1;
        }


        priAddLink(pParentNode,i_childOffset);
        priSetRigidBodyInfo();

        Gdx.app.log(TAG,"linklist size is "+m_linkList.size);
        return priConstructNativeRigid();
    }

    /**
     * Releases each link's native part but leaves them in the list; priConstructNativeRigid clears
     * the list itself after calling this.
     */
    public void dispose(){
        for(PTLinkBindNative link: m_linkList)
            link.dispose();

    }
    /**
     * Returns the live list, not a copy.
     */
    public Array<PTLinkBindNative> getLinkList(){
        return m_linkList;
    }
    public void updateBefore(){
        for(PTLinkBindNative link: m_linkList)
            link.updateBefore();
    }
    /**
     * First lets every link take its simulated result, then walks neighbouring pairs; a pair is
     * used only when link i's original length is positive. Timing of both phases goes to the debug
     * log.
     */
    public void updateEnd(){
        long beforestep = System.nanoTime();
        for(PTLinkBindNative link: m_linkList)
            link.updateEnd();

        long afterstep = System.nanoTime();

        //update children
        if(!m_linkList.isEmpty()){
            for(int i=0 ;i<m_linkList.size-1;++i)
            {
                Matrix4 mata = m_linkList.get(i).getParentWorldMat();
                Matrix4 matb = m_linkList.get(i+1).getParentWorldMat();


                float originLength = m_linkList.get(i).getOriginLength();

                if(originLength > 0 )
                {
                    Vector3 vta = new Vector3();
                    Vector3 vtb = new Vector3();

                    mata.getTranslation(vta);
                    matb.getTranslation(vtb);

                    float comLength = vta.dst(vtb);
                    float diff = (comLength-originLength);
                    float lenTimes = comLength/originLength;
                    // With an original length of 1.0, a distance of 1.2 (ratio 1.2) updates link
                    // i+1's parent node, while 1.6 (ratio 1.6) is only logged and leaves the node
                    // as it was.
                    if( lenTimes > PTLinkManager.S_MAX_LENGTH_TIMES)
                    {
                        Gdx.app.log(TAG," the originLength "+originLength+" comLength "+comLength+" diff "+diff+" lenTimes "+lenTimes);
                    }
                    else {
                        priUpdateNodeLocal(mata, matb, m_linkList.get(i + 1).getParentNode());
                    }
                }
            }
        }
        long afterstep1 = System.nanoTime();

        LogDebug.i(TAG,"timetest "+(afterstep - beforestep )+" "+(afterstep1 - afterstep)+" "+(afterstep1 - beforestep));
    }

}
