/*
 * Draws a fixed subset of face-mesh vertices as points for debugging. init creates a PointsShader
 * sized to the number of entries in m_pointsMap. update copies the mesh matrix and the chosen
 * vertices into flat float arrays and passes them to the shader, render draws the last uploaded
 * points, and dispose releases the shader. update still fills its arrays when init has not run,
 * but nothing reaches the shader then.
 */
package net.melraro.gdxImpl;

import com.rendering.shader.PointsShader;

import net.melraro.proto.FacemeshProto;
import net.melraro.proto.VectorProto;

public class RDFacePointDebug {
    private static final String TAG = "RDFacePointDebug";

    private static final int VERTEXS_STRIDE = 3;
    /**
     * Indices into the facemesh vertex list; its 112 entries set the shader's point count and the
     * size of the 336-float vertex buffer.
     */
    public static short[] m_pointsMap = {

            61,  146, 91,  181, 84,  17,  314, 405, 321, 375,
            291, 185, 40,  39,  37,  0,   267, 269, 270, 409,
            78,  95,  88,  178, 87,  14,  317, 402, 318, 324,
            308, 191, 80,  81,  82,  13,  312, 311, 310, 415,
            76,  77,  90,  180, 85,  16,  315, 404, 320, 307,
            306, 184, 74,  73,  72,  11,  302, 303, 304, 408,
            62,  96,  89,  179, 86,  15,  316, 403, 319, 325,
            292, 183, 42,  41,  38,  12,  268, 271, 272, 407,
            33,  7,   163, 144, 145, 153, 154, 155, 133, 246,
            161, 160, 159, 158, 157, 173, 263, 249, 390, 373,
            374, 380, 381, 382, 362, 466, 388, 387, 386, 385,
            384, 398};

    private PointsShader m_shader = null;
    private float[] m_matrix = null;
    private float[] m_vertexList = null;


    /**
     * dispose handle resource
     */
    public void dispose() {
        if( m_shader != null ){
            m_shader.release();
            m_shader = null;
        }
    }

    /**
     * init
     */
    public int init( float i_aspect ) {

        // The shader is built once; later calls keep it and ignore the new aspect.
        if( m_shader == null ){
            m_shader = new PointsShader();
            m_shader.init( m_pointsMap.length );
            m_shader.setPointSize( 5.0f );
            m_shader.setPerspective(63.0f, i_aspect, 1.0f, 10000.0f);
        }

        return 0;
    }

    /**
     * render
     */
    public int render() {

        if( m_shader != null ){
            m_shader.draw();
        }

        return 0;
    }

    /** @param facemesh model
     */
    public int update(FacemeshProto.facemesh facemesh ){

        // update matrix
        {
            int matrixCount = facemesh.getMatrixCount();

            // Sized from the first mesh and reused on later updates.
            if( m_matrix == null ){
                m_matrix = new float[matrixCount];
            }

            for ( int iPos = 0; iPos < matrixCount; ++iPos ) {
                m_matrix[iPos] = facemesh.getMatrix( iPos );
            }
        }

        // update vertexlist
        {
            int vertexsCount =  facemesh.getVertexsCount();
            // Returns -1 without touching the buffers when the mesh has fewer vertices than the
            // map has entries.
            if( m_pointsMap.length > vertexsCount ){
                return -1;
            }

            if( m_vertexList == null ){
                m_vertexList = new float[m_pointsMap.length * VERTEXS_STRIDE];
            }

            // Point k takes vertex m_pointsMap[k]; for k = 1 that is vertex 146, written to floats
            // 3, 4 and 5.
            for( int iPos = 0, iIndex = 0; iPos < m_pointsMap.length; ++iPos, ++iIndex ) {
                VectorProto.Vector vector = facemesh.getVertexs( m_pointsMap[iPos] );

                m_vertexList[iIndex * VERTEXS_STRIDE + 0] = vector.getX();
                m_vertexList[iIndex * VERTEXS_STRIDE + 1] = vector.getY();
                m_vertexList[iIndex * VERTEXS_STRIDE + 2] = vector.getZ();
            }

            if( m_shader != null ){
                m_shader.update( m_matrix, m_vertexList, VERTEXS_STRIDE );
            }

        }


        return 0;
    }

}
