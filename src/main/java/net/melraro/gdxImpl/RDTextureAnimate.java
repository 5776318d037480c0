/*
 * Animates a material's base-colour texture by cycling through numbered PNG frames. init checks
 * the settings and loads each frame from the work path as a mipmapped Texture. update advances a
 * looping clock by the frame delta and points the material's BaseColorTexture descriptor at the
 * matching frame, and dispose frees the loaded textures.
 */
package net.melraro.gdxImpl;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g3d.Attributes;
import com.badlogic.gdx.graphics.g3d.ModelInstance;
import com.badlogic.gdx.graphics.g3d.utils.TextureDescriptor;
import com.nativecore.utils.LogDebug;

import java.util.ArrayList;

import net.melraro.gltf.scene3d.attributes.PBRTextureAttribute;

public class RDTextureAnimate {
    private static final String TAG = "RDTextureAnimate";

    private ArrayList<Texture> m_texList = new ArrayList<Texture>();
    private int                 m_frames = 0;
    private float               m_duration = 0;
    private float               m_time   = 0;
    private boolean             m_bFirst = true;
    private String              m_materialId = "";


    public RDTextureAnimate( ){
    }

    public int init(String workPath, RDTextureAnimateInfo.SingleTextureAnimate i_animateInfo ){
        int ret = RDGdxNotify.RET_OK;

        // invalid params are reported through the return value, no frames are loaded then
        if( i_animateInfo.materialId.isEmpty() || i_animateInfo.namePrefix.isEmpty() || i_animateInfo.frames <= 0 || !(i_animateInfo.duration > 0) ){
            LogDebug.e(TAG, "param is error");
            return RDGdxNotify.RET_ERR;
        }

        m_frames        = i_animateInfo.frames;
        m_duration      = i_animateInfo.duration;
        m_materialId    = i_animateInfo.materialId;

        //load frames
        for( int iPos = 0; iPos < m_frames; ++iPos ){
            // Frames are read as namePrefix_index.png, with index running from 0 to frames - 1.
            String textureUrl = RDBaseFile.JoinString(workPath, i_animateInfo.namePrefix + "_" + iPos + ".png");

            FileHandle fileHandle = Gdx.files.absolute(textureUrl);

            // A missing frame stops loading with RET_ERR; frames already loaded stay in the list
            // until dispose, and update ignores the set because it holds fewer than m_frames
            // textures.
            if( fileHandle == null || !fileHandle.exists() ){
                LogDebug.e(TAG, "the url is not exist " + textureUrl);
                return RDGdxNotify.RET_ERR;
            }

            Texture texture = new Texture( fileHandle, true );
            m_texList.add( texture );
        }

        return ret;
    }

    public void dispose(){
        for( Texture iterator : m_texList ){
            iterator.dispose();
        }

        m_texList.clear();
    }


    public void update(ModelInstance i_modeInstance, float i_deltaTime){
        if( i_modeInstance == null ){
            return;
        }

        // Does nothing unless init succeeded with a full set of frames.
        if( m_frames <= 0 || !(m_duration > 0) || m_texList.size() < m_frames ){
            return;
        }

        // The first call ignores its delta so the animation starts at frame 0.
        if( m_bFirst ){
            //first deltatime is zero
            m_bFirst = false;

            i_deltaTime = 0;

        }

        m_time += i_deltaTime;

        // Wraps the clock into the range from 0 up to the duration, also for negative deltas.
        while( m_time >= m_duration ){
            m_time -= m_duration;
        }

        while ( m_time < 0 ){
            m_time += m_duration;
        }

        // With duration 2 and 10 frames, a clock of 2.5 wraps to 0.5, giving 0.25 of the cycle and
        // frame 2; the modulo keeps the index below m_frames.
        float times = m_time / m_duration;
        int   frame = ((int)(times * m_frames));
        frame = frame % m_frames;

        LogDebug.i(TAG, "m_materialId " + m_materialId + " update the animate frame is " + frame );

        Attributes attributes = i_modeInstance.getMaterial(m_materialId);
        // Materials without a base-colour texture attribute are left unchanged.
        if( attributes != null && attributes.has( PBRTextureAttribute.BaseColorTexture ) ){

            PBRTextureAttribute baseColorTextureAttribute = (PBRTextureAttribute) attributes.get( PBRTextureAttribute.BaseColorTexture );

            TextureDescriptor textureDescription = baseColorTextureAttribute.textureDescription;
            if( textureDescription != null ) {
                textureDescription.texture = m_texList.get(frame);
            }
        }
    }



}
