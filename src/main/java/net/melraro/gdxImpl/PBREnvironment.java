/*
 * Loads an image-based lighting set from a directory on the absolute file system and installs it
 * on a SceneManager. init checks its inputs, builds three cubemaps from per-face PNG files, loads
 * a lookup texture, and sets diffuse, specular and lookup attributes plus ambient light on the
 * manager's environment, optionally with a skybox. The GPU objects stay in fields until release
 * detaches them from the manager and disposes them, so release should follow any init, even a
 * failed one.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.loaders.FileHandleResolver;
import com.badlogic.gdx.assets.loaders.resolvers.AbsoluteFileHandleResolver;
import com.badlogic.gdx.graphics.Cubemap;
import com.badlogic.gdx.graphics.Texture;

import net.melraro.gltf.scene3d.attributes.PBRCubemapAttribute;
import net.melraro.gltf.scene3d.attributes.PBRTextureAttribute;
import net.melraro.gltf.scene3d.scene.SceneManager;
import net.melraro.gltf.scene3d.scene.SceneSkybox;
import net.melraro.gltf.scene3d.utils.EnvironmentUtil;

public class PBREnvironment {
    private static final String TAG = "PBREnvironment";
    private SceneManager m_sceneManager;
    private SceneSkybox skybox;

    private Cubemap diffuseCubemap;
    private Cubemap environmentCubemap;
    private Cubemap specularCubemap;
    private Texture brdfLUT;

    /**
     * Builds each cubemap from files named by a directory prefix plus a face suffix, e.g.
     * "<dir>/diffuse/diffuse_" followed by each FACE_NAMES_NEG_POS entry and ".png". The specular
     * set uses the overload that also takes "_" and 9. Returns 0 once all three are assigned.
     */
    private int priCreateEnv(String i_cubePath){
        FileHandleResolver resolver = new AbsoluteFileHandleResolver();

        //create cubemaps
        String strDiffuse = RDBaseFile.JoinString(i_cubePath,"diffuse/diffuse_");
        diffuseCubemap = EnvironmentUtil.createCubemap(resolver, strDiffuse, ".png",
                EnvironmentUtil.FACE_NAMES_NEG_POS);
        environmentCubemap = EnvironmentUtil.createCubemap(new AbsoluteFileHandleResolver(), RDBaseFile.JoinString(i_cubePath,"environment/environment_"), ".png",
                EnvironmentUtil.FACE_NAMES_NEG_POS);
        specularCubemap = EnvironmentUtil.createCubemap(new AbsoluteFileHandleResolver(), RDBaseFile.JoinString(i_cubePath,"specular/specular_"), "_", ".png", 9,
                EnvironmentUtil.FACE_NAMES_NEG_POS);
        return 0;
    }

    public int init(String i_cubePath,SceneManager i_sceneManager,boolean isDrawSky){
        m_sceneManager = i_sceneManager;
        if(null == m_sceneManager){
            Gdx.app.error(TAG,"m_sceneManager null");
            return -1;
        }
        if(!RDBaseFile.IsExist(i_cubePath)){
            Gdx.app.error(TAG,"i_cubePath is not exist: "+i_cubePath);
            return -1;
        }

        int ret = priCreateEnv(i_cubePath);
        if(ret < 0){
            Gdx.app.error(TAG,"createEnv error");
            return ret;
        }

        // Checked only after the cubemaps exist, so a missing lookup file returns -1 with three
        // cubemaps still held in fields; release disposes them.
        String strbrdfLUT = RDBaseFile.JoinString(i_cubePath,"brdfLUT.png");
        if(!RDBaseFile.IsExist(strbrdfLUT)){
            Gdx.app.error(TAG,"brdfPath is not exist: "+strbrdfLUT);
            return -1;
        }
        brdfLUT = new Texture(Gdx.files.absolute(strbrdfLUT));
        // The skybox draws environmentCubemap and is only created when isDrawSky is set, so skybox
        // stays null otherwise.
        if (isDrawSky) {
            skybox = new SceneSkybox(environmentCubemap);
            PBREnvironment.this.m_sceneManager.setSkyBox(skybox);
        }
        PBREnvironment.this.m_sceneManager.environment.set(PBRCubemapAttribute.createDiffuseEnv(diffuseCubemap));
        PBREnvironment.this.m_sceneManager.environment.set(PBRCubemapAttribute.createSpecularEnv(specularCubemap));
        PBREnvironment.this.m_sceneManager.environment.set(new PBRTextureAttribute(PBRTextureAttribute.BRDFLUTTexture, brdfLUT));
        PBREnvironment.this.m_sceneManager.setAmbientLight(1f);
        return ret;
    }

    /**
     * Clears every attribute in the manager's environment, not only those init set, and removes
     * the skybox before disposing the GPU objects, so the manager holds no disposed resources.
     * Each field is nulled, so a repeated call does nothing further.
     */
    public void release(){
        if (null != m_sceneManager) {
            if(null != m_sceneManager.environment)
                m_sceneManager.environment.clear();
            m_sceneManager.setSkyBox(null);
        }

        if(null != diffuseCubemap) {
            diffuseCubemap.dispose();
            diffuseCubemap = null;
        }
        if(null != environmentCubemap) {
            environmentCubemap.dispose();
            environmentCubemap = null;
        }
        if(null != specularCubemap) {
            specularCubemap.dispose();
            specularCubemap = null;
        }
        if(null != brdfLUT) {
            brdfLUT.dispose();
            brdfLUT = null;
        }
        if(null != skybox) {
            skybox.dispose();
            skybox = null;
        }
    }
}
