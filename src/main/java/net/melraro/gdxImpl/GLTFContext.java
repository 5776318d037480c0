/*
 * Loads a scene described by JSON config text into a glTF scene manager, then drives its per-frame
 * update and drawing. init must run first: it builds the SceneManager, the entity manager, an
 * optional offscreen framebuffer and the physics world. loadSceneManager then parses the config
 * and creates the PBR environment, viewport and camera controller. For each listed item it loads
 * the first .gltf file found in the item's folder, wraps it in an RDEntity and registers it with
 * both managers. update advances the scene, the entities and physics; render draws, into the
 * framebuffer when one exists. Loaded assets, loaders and the fur shader provider go into a
 * disposable list that release frees along with everything else.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidInput;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Material;
import com.badlogic.gdx.graphics.g3d.model.Node;
import com.badlogic.gdx.graphics.g3d.utils.CameraInputControllerEx;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.ObjectMap;
import com.welsatix.ogre.edit.EDSceneItemInfo;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

import net.melraro.gdxImpl.fur.RDFurShaderProvider;
import net.melraro.gdxImpl.fur.RDFurStepsAttribute;
import net.melraro.gltf.loaders.gltf.GLTFLoader;
import net.melraro.gltf.scene3d.scene.SceneAsset;
import net.melraro.gltf.scene3d.scene.SceneManager;
import net.melraro.gltf.scene3d.scene.SceneRenderableSorterEx;
import net.melraro.gltf.scene3d.shaders.PBRShaderProvider;
import net.melraro.physical.PTNativeWorld;

public class GLTFContext
{
	private static final String TAG = "GLTFContext";

	/**
	 * Created in init and set to null in release; render, update and the light setter check it, so
	 * after release they do nothing.
	 */
	private SceneManager                m_sceneManager;
	/**
	 * Created only on the first successful config load; later loads keep the existing environment
	 * and ignore a new env path.
	 */
	private PBREnvironment              m_pbrEnv;
	private RDFurShaderProvider         m_furShaderProvider = null;

	private int                         defaultMaxBones = 24;
	/**
	 * Largest bone count over all loaded assets, used to size the default PBR shader provider;
	 * assets with 12 and 30 bones give 30.
	 */
	private int                         maxBones = 0;

	/**
	 * Owns loaded assets, loaders and the fur provider; release disposes each entry once and then
	 * clears the list.
	 */
	private ArrayList<Disposable> 		m_disposableList = new ArrayList<>();
	
	/**
	 * Exists only when init was called with bFbo true, and is sized to the screen at that moment.
	 */
	private FrameBuffer                 m_fbo = null;

	private PTNativeWorld				m_physicalContext;
    private RDEntityMgr m_entityMgr = new RDEntityMgr();

    private entityUpdateCb              m_entityListen;

    /**
     * Stays null until a config loads, in which case render falls back to a full-screen GL
     * viewport.
     */
    private Viewport                    m_viewport;
    private CameraInputControllerEx     m_camController = null;
    private boolean                     m_bCameraOrbit = false;
    /**
     * Clear color used by render; it starts as all zeros and is overwritten by the config color or
     * by setClearColor.
     */
    private GXSceneManagerInfo.MTColor  m_color = new GXSceneManagerInfo.MTColor();

    /**
     * Returns 0 without doing anything when the environment already exists; a negative init result
     * is logged and returned, but the new object stays assigned.
     */
    private int priCreateEnv(String envPath, boolean bCreateDebugSkyBox)
    {
        int nRet = 0;
        if(m_pbrEnv == null)
        {
            m_pbrEnv = new PBREnvironment();
            nRet = m_pbrEnv.init(envPath, m_sceneManager, bCreateDebugSkyBox);
            if(nRet<0)
            {
                Gdx.app.error(TAG,"pbr environment init error");
            }
        }
        return nRet;
    }

    /**
     * Stops at the first failing item with a negative result, leaving items loaded before it
     * registered; otherwise returns the last item's result.
     */
    private int priLoadSceneMgrInfo(String configPath)
    {
        // deserialInfo returns null for an empty or unparsable string, which is reported as an
        // error.
        GXSceneManagerInfo info = GXSceneManagerInfo.deserialInfo(configPath);
        if(info == null)
        {
            Gdx.app.error(TAG, "config parse failed");
            return -1;
        }
        int nRet = priCreateEnv(info.getEnvpath(), info.isDebugSkybox());
        if(nRet<0)
        {
            Gdx.app.error(TAG, "createEnv failed");
            return nRet;
        }
        GXSceneManagerInfo.MTPosition p = info.getPosition();
        // Copies the config color only when one is present, so a config without a color keeps the
        // previous clear color.
        info.getColor(m_color);

        m_viewport = new Viewport();
        // Built from the current screen size plus the configured rectangle; its camera drives the
        // scene until a camera-style item replaces it.
        m_viewport.init(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), p.getX(), p.getY(), p.getWidth(), p.getHeight());
        m_sceneManager.setCamera(m_viewport.getCamera());
        // The controller is created whenever input exists, but it is installed as the input
        // processor only on Android; elsewhere the caller can fetch it through getCameraControl.
        if(Gdx.input != null)
        {
            m_camController = new CameraInputControllerEx(m_viewport.getCamera());
            m_camController.pinchZoomFactor = 600;
            if(Gdx.app.getType() == Application.ApplicationType.Android)
            {
                Gdx.input.setInputProcessor(m_camController);
            }
        }

        for(EDSceneItemInfo sceneItemInfo : info.getSceneItemSet())
        {
            // A meaningful item root is the base for each of its ids, otherwise the config work
            // path is; root "/data/a" with id "cat" joins to a path under "/data/a".
            String sceneUrl = sceneItemInfo.root;

            for(String id : sceneItemInfo.IdArray)
            {
                String path = id;
                if(RDBaseFile.IsMeaning(sceneUrl))
                    path = RDBaseFile.JoinString(sceneUrl, path);
                else
                    path = RDBaseFile.JoinString(info.getWorkpath(), path);
                if(!RDBaseFile.IsExist(path))
                {
                    Gdx.app.error(TAG, "path is not exist: " + path);
                    return -1;
                }

                // Only the first .gltf file in the list is loaded; any others in the folder are
                // ignored.
                ArrayList<String> gltfList = RDBaseFile.getSuffixFiles(path,"gltf");
                if(gltfList.isEmpty())
                {
                    Gdx.app.error(TAG, "gltfList is empyt ");
                    return -1;
                }

                String gltfUrl = gltfList.get(0);
                if(!RDBaseFile.IsMeaning(gltfUrl))
                {
                    Gdx.app.error(TAG, "gltfUrl is not exist: " + gltfUrl);
                    return -1;
                }

                FileHandle fileHandle = Gdx.files.absolute(gltfUrl);

                SceneAsset sceneAsset = null;
                GLTFLoader gltfLoader = null;
                long beginTime = System.currentTimeMillis();
                if (fileHandle.extension().equalsIgnoreCase("gltf")) {
                    // libgdx
                    gltfLoader = new GLTFLoader();
                    sceneAsset = gltfLoader.load(fileHandle);
                }
                long enddTime = System.currentTimeMillis();
                Gdx.app.log(TAG, "load libgdx time ===========gltf " + (enddTime - beginTime));

                // Registered for disposal before entity setup, so release frees the asset and
                // loader even when a later step aborts the load.
                m_disposableList.add(sceneAsset);
                if (gltfLoader != null)
                    m_disposableList.add(gltfLoader);

                String subInfoUrl = "config.json";
                String subInfo = null;
                // Each item folder must hold a config.json with content; if it is missing or
                // empty, the whole load returns -1.
                subInfo = RDBaseFile.GetStrFromFile(path, subInfoUrl);
                if(!RDBaseFile.IsMeaning(subInfo))
                    return -1;
                GXSceneSubInfo subInfoObj = GXSceneSubInfo.deserialInfo(subInfo);

                RDEntity entityAsset = new RDEntity(sceneAsset);
                nRet = entityAsset.init(m_sceneManager);
                if(nRet<0)
                {
                    Gdx.app.error(TAG, "scene.init error");
                    // A failed init or config breaks out of the inner loop with a negative nRet,
                    // and the outer loop stops as well.
                    break;
                }

                entityAsset.setName(id);

                // The listener sees the parsed item settings before entity config applies them.
                if(m_entityListen != null)
                    m_entityListen.update(subInfoObj);

                nRet = entityAsset.config(path, subInfoObj);
                if(nRet<0)
                {
                    Gdx.app.error(TAG, "scene.config error");
                    break;
                }

                // Physics is attached only when the item folder contains a bt.phy file.
                String phyConfigPath = RDBaseFile.JoinString(path, "bt.phy");
                LogDebug.i(TAG,"20210610T path "+path);
                if(RDBaseFile.IsExist(phyConfigPath))
                {
                    LogDebug.i(TAG,"20210610T phyConfigPath "+phyConfigPath);
                    entityAsset.setPhysical(m_physicalContext, phyConfigPath);
                }
                m_entityMgr.addEntity(entityAsset);
                m_sceneManager.addScene(entityAsset, true);
                // Plays the asset's first animation with loop count -1, meaning it loops
                // continuously, at normal speed and with no transition time.
                if(sceneAsset.animations.size>0)
                {
                    String animationId = sceneAsset.animations.get(0).id;
                    entityAsset.animationController.animate(animationId, -1, 1f, null, 0f);
                }

                if(sceneAsset.maxBones>maxBones)
                    maxBones = sceneAsset.maxBones;

                // fur
                priTryCreateFurProvider(sceneAsset);

                // A camera-style item makes the scene use the camera belonging to the last entry
                // visited in the entity's camera map.
                if(subInfoObj.getStyle().equals(GXSceneSubInfo.SCENE_CAMERA))
                {
                    String getId = "";
                    for(ObjectMap.Entry<Node, Camera> entry : entityAsset.cameras)
                    {
                        getId = entry.key.id;
                    }
                    Camera camera = entityAsset.getCamera(getId);
                    m_sceneManager.setCamera(camera);
                }
            }
            // Carries an inner-loop failure out of the outer loop.
            if(nRet<0)
                break;
        }

        // Set after every item so the bone count covers all loaded assets; this also runs when
        // loading stopped early on an init or config failure.
        m_sceneManager.setShaderProvider(PBRShaderProvider.createDefault(maxBones));
        return nRet;
    }

    /**
     * Runs only while camera orbit is enabled, once per rendered frame; Gdx.input must be the
     * Android input implementation for the cast to succeed.
     */
    private void priProcInput()
    {
        if(m_bCameraOrbit && Gdx.input!=null)
        {
            if(m_camController != null)
                m_camController.update();
            ((AndroidInput)(Gdx.input)).processEvents();
        }
    }

	/**
	 * Installs the fur provider once, for the first asset whose model has a material with an
	 * RDFurStepsAttribute; later assets leave it unchanged.
	 */
	private void priTryCreateFurProvider(SceneAsset sceneAsset) {
		if (m_furShaderProvider == null) {
			if (sceneAsset != null) {
				if (sceneAsset.scene != null) {
					if (sceneAsset.scene.model != null) {
						for (Material m : sceneAsset.scene.model.materials) {
							int shaderStyle = m.has(RDFurStepsAttribute.Type) ? 1 : 0;
							// shader style 1 marks a fur material
							if (shaderStyle == 1) {
								m_furShaderProvider = new RDFurShaderProvider();
								m_disposableList.add(m_furShaderProvider);
								m_sceneManager.setFurShaderProvider(m_furShaderProvider);
							}
						}
					}
				}
			}
		}
	}

    public CameraInputControllerEx getCameraControl()
    {
        return m_camController;
    }

    /**
     * Returns null when the context was initialized without a framebuffer.
     */
    public Texture getColorBufferTexture()
    {
        if(m_fbo!=null)
        {
            return m_fbo.getColorBufferTexture();
        }
        return null;
    }

    /**
     * Returns 0 once release has cleared the entity manager.
     */
    public int getDetectStyle()
    {
        int result = 0;
        if(m_entityMgr != null)
            result = m_entityMgr.getDetectStyle();
        return result;
    }

    public RDEntityMgr getEntityMgr()
    {
        return m_entityMgr;
    }

    /**
     * Returns the GL texture handle of the framebuffer's color buffer, or -1 without a
     * framebuffer.
     */
    public int getFBOTexture()
    {
        if(m_fbo!=null)
        {
            return m_fbo.getColorBufferTexture().getTextureObjectHandle();
        }
        return -1;
    }

    public SceneManager getSceneManager()
    {
        return m_sceneManager;
    }

    /**
     * Must run before loadSceneManager, update or render. It returns the physics init result, and
     * the physics world is created only if none exists yet.
     */
    public int init(RDEngineListen listen, boolean bFbo)
    {
        int ret = 0;
        m_sceneManager = new SceneManager(null, null, new SceneRenderableSorterEx());
        m_entityMgr.init(listen);
        if(bFbo==true)
        {
            // The final argument requests a depth attachment, which render needs because it clears
            // and uses depth.
            m_fbo = new FrameBuffer(Pixmap.Format.RGBA8888, Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
        }

        if( m_physicalContext == null )
        {
            m_physicalContext = new PTNativeWorld();

            ret = m_physicalContext.init();
            if (ret >= 0) {
                // physics debug drawing, off
                boolean bDebugPhysical = false;
                m_physicalContext.setPhysicalDebug(bDebugPhysical);
            }
        }
        return ret;
    }
    /**
     * The argument is passed as-is to the JSON parser, so it must hold the config text itself.
     */
    public int loadSceneManager(String configPath)
    {
        Gdx.app.log(TAG,"configPath is: "+configPath);
        return priLoadSceneMgrInfo(configPath);
    }

    /**
     * Detaches the Android input processor first, so no input events reach a controller whose
     * camera is being torn down; the owned disposables are freed before the scene manager.
     */
    public void release()
    {
        if(Gdx.input!=null)
        {
            if(Gdx.app.getType() == Application.ApplicationType.Android)
            {
                Gdx.input.setInputProcessor(null);
            }
        }
        if(m_entityMgr!=null)
        {
            m_entityMgr.dispose();
            m_entityMgr = null;
        }

        if(m_pbrEnv!=null)
        {
            m_pbrEnv.release();
            m_pbrEnv = null;
        }


        for(Disposable d : m_disposableList)
        {
            d.dispose();
        }
        m_disposableList.clear();

        if(m_fbo!=null)
        {
            m_fbo.dispose();
            m_fbo = null;
        }

        if(m_sceneManager != null)
        {
            m_sceneManager.dispose();
            m_sceneManager = null;
        }

	    if(m_physicalContext != null)
	    {
		    m_physicalContext.dispose();
	    }

        LogDebug.i(TAG, "release GLTF");
    }
	
    /**
     * Brackets all drawing with the framebuffer, so output lands in its texture when one exists.
     * It always returns 0.
     */
    public int render(int nDetectStyle)
    {
        if(m_fbo!=null)
            m_fbo.begin();

        // render
        if(m_sceneManager !=null)
        {
            if(m_viewport==null)
                Gdx.gl20.glViewport(0, 0, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
            else
                Gdx.gl20.glViewport(m_viewport.getOffx(), m_viewport.getOffy(), m_viewport.getRealW(), m_viewport.getRealH());
            Gdx.gl20.glClearColor(m_color.r, m_color.g, m_color.b, m_color.a);
            Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT | GL20.GL_COLOR_BUFFER_BIT);

            // Style 1 still clears the viewport but skips entity hooks, scene drawing, physics
            // debug drawing and input.
            if(nDetectStyle != 1)
            {
                m_entityMgr.entityRenderBefore();
                m_sceneManager.render();
                if(m_physicalContext != null)
                    m_physicalContext.renderDebug(this.m_sceneManager.camera);
                m_entityMgr.entityRenderEnd();
                // Camera input is processed after drawing, so its changes take effect on the next
                // frame.
                priProcInput();
            }
        }

        if(m_fbo!=null)
            m_fbo.end();

        return 0;
    }

    public void resetOrigin()
    {
        if(m_entityMgr != null)
            m_entityMgr.resetOrigin();
        if(m_sceneManager != null)
        {
            m_sceneManager.resetOriginCamera();
        }
    }

    public void rotateY(float rotdegree)
    {
        if(m_entityMgr != null)
            m_entityMgr.rotateY(rotdegree);
    }

    public void scale(float scaleValue)
    {
        if(m_entityMgr != null)
            m_entityMgr.scale(scaleValue);
    }

    public void setCameraOrbit(boolean bEnable)
    {
        m_bCameraOrbit = bEnable;
    }

    public void setClearColor(float r, float g, float b, float a)
    {
        m_color.a = a;
        m_color.r = r;
        m_color.g = g;
        m_color.b = b;
    }

    public void setEntityUpdateListener(entityUpdateCb entityUpdateCb)
    {
        m_entityListen = entityUpdateCb;
    }

    public void setLightStrength(int nLightIndex, float fStrength)
    {
        if(m_sceneManager != null)
        {
            m_sceneManager.setLightStrength(nLightIndex,fStrength);
        }
    }

    public void setMaterialTexture(String path)
    {
        if(m_entityMgr != null)
            m_entityMgr.setMaterialTexture(path);
    }

    public void translateX(float dx)
    {
        if(m_entityMgr != null)
            m_entityMgr.translateX(dx);
    }

    public void translateY(float dy)
    {
        if(m_entityMgr != null)
            m_entityMgr.translateY(dy);
    }

    /**
     * Returns 1 as soon as the entity manager's update returns 1, skipping physics for that frame;
     * otherwise it runs the pre-step hook, the simulation step and the post-step hook, then
     * returns 0.
     */
    public int update(float fDeltaTime)
    {
        int ret = 0;
        if(m_sceneManager!=null)
            m_sceneManager.update(fDeltaTime);
        if(m_entityMgr != null)
        {
            ret = m_entityMgr.update(fDeltaTime);
            if(ret == 1)
                {
                    return ret;
                }
        }
        if(m_entityMgr!=null)
        {
            long nBeginTime = System.currentTimeMillis();

            m_entityMgr.physicalUpdateBefore();

            long nPreStepTime = System.currentTimeMillis();
            if( m_physicalContext != null )
                m_physicalContext.stepSimulate(fDeltaTime);

            long nStepTime = System.currentTimeMillis();
            m_entityMgr.physicalUpdateEnd();

            long nEndTime = System.currentTimeMillis();

            // Keeps a running frame count and total in milliseconds for the logged average; frames
            // of 4, 6 and 8 ms give a sum of 18 over 3 frames, an average of 6 with integer
            // division.
            m_statIdx++;
            m_statSum += (nEndTime - nBeginTime);
            LogDebug.i(TAG, "step before " + (nPreStepTime - nBeginTime) + " step " + (nStepTime - nPreStepTime) + " end " + (nEndTime - nStepTime) + " total " + (nEndTime - nBeginTime) + " average " + (m_statSum/m_statIdx) + " frame " + m_statIdx);
        }

        return 0;
    }

    private long m_statSum = 0;
    private int m_statIdx = 0;

	/**
	 * Called during loading with each item's parsed settings, before the entity applies them.
	 */
	public static interface entityUpdateCb
    {
        void update(GXSceneSubInfo p);
    }
}
