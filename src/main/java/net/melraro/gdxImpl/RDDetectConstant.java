/*
 * Holds face mesh size constants, a table of indices into the face mesh points, and builders that
 * pack expression values or a face mesh into protobuf byte arrays. Each builder creates a fresh
 * proto builder, appends values in order and returns the serialized bytes; no state is shared
 * between calls.
 */
package net.melraro.gdxImpl;

import java.util.List;

import net.melraro.proto.ExpressionProto;
import net.melraro.proto.FacemeshProto;
import net.melraro.proto.VectorProto;

public class RDDetectConstant {
    private static final String TAG = "SimpleConstant";

    public static final int FACE_MESH_ORIGIN_POINT_NUM = 468;
    public static final int FACE_MESH_MAP_POINT_NUM = 643;

    /**
     * Values repeat, so one origin point may fill several mapped slots.
     */
    public static short[] m_facemeshVertexMap = {
            173,155,133,246,33,7,382,398,362,263,466,249,
            308,415,324,78,95,191,356,389,264,127,34,162,368,139,267,0,302,37,72,11,349,451,
            350,120,121,231,452,232,269,39,303,73,357,343,128,114,277,47,453,233,
            299,333,297,69,67,104,332,103,
            175,152,396,171,377,148,381,384,382,154,155,157,280,347,330,
            50,101,118,348,119,270,40,304,74,
            9,336,151,107,337,108,344,
            278,360,115,131,48,279,278,49,48,262,431,418,
            32,194,211,424,204,408,184,409,185,272,310,407,
            42,183,80,
            415,
            191,322,410,92,186,449,229,450,230,434,432,430,214,210,212,422,202,313,314,18,83,84,17,307,375,306,
            77,76,146,291,306,61,76,259,387,260,29,30,160,388,387,161,160,286,414,56,190,414,190,406,182,335,106,367,416,364,138,135,192,391,423,327,165,98,203,358,129,
            298,301,284,68,54,71,251,21,4,275,5,4,45,281,51,254,373,253,24,23,144,374,145,320,321,307,90,77,91,425,411,187,205,
            427,207,421,200,201,405,181,404,180,
            16,315,85,266,426,206,36,369,400,140,176,417,465,413,193,189,245,464,413,244,189,257,258,386,27,159,28,385,158,467,247,388,161,248,456,419,3,196,236,399,174,285,8,
            417,55,193,168,417,168,193,
            340,261,346,111,
            117,31,
            448,228,
            417,441,221,193,
            413,417,189,193,
            327,460,326,98,97,240,328,99,355,329,100,
            126,371,
            142,309,392,
            438,79,
            218,166,
            439,438,219,218,
            381,382,
            256,154,
            26,155,
            341,112,
            420,198,
            429,209,
            365,379,136,
            150,394,169,
            437,217,
            443,444,282,
            223,52,
            224,283,
            53,
            275,363,134,
            45,
            440,220,
            395,170,
            338,109,
            273,
            43,
            359,342,
            113,130,
            446,226,
            334,105,293,63,250,458,462,20,242,238,
            461,241,
            276,353,300,46,
            70,124,
            383,156,325,292,
            324,96,95,
            62,
            308,78,
            447,345,227,116,
            372,143,
            352,123,
            1,19,274,1,
            44,
            354,274,
            125,44,
            436,216,
            380,381,
            252,153,
            22,154,
            393,167,
            199,428,
            208,
            287,
            57,
            290,60,
            265,
            35,445,225,
            306,307,76,77,
            325,307,96,77,
            366,137,268,
            38,271,41,
            327,294,
            98,
            64,
            455,294,
            235,64,
            331,102,272,
            42,
            272,42,
            378,149,296,66,417,351,193,
            122,6,6,
            376,147,319,
            325,89,96,307,77,295,65,
            403,179,323,454,93,234,15,316,86,358,
            129,
            358,129,
            14,
            317,87,402,318,178,88,
            318,88,197,
            197,318,88,397,172,288,435,58,215,
            438,439,218,219,
            311,81,195,312,82,339,110,390,163,10,
            278,439,48,219,439,219,
            292,62,
            308,78,
            358,129,
            388,161,
            442,222,94,
            370,141,255,25,
            275,274,45,44,457,274,237,44,
            412,188,
            387,160,164,2,
            2,
            12,
            387,160,13,
            327,98,
            457,438,237,218,
            382,155,
            463,243,
            457,459,237,239,
            463,243,
            463,243,
            457,274,237,44,
            401,177,361,132,
            306,76,
            306,76,
            306,76,
            291,61,
            457,237,4,1,275,4,45,1,274,44,
            327,294,98,64,
            433,213,439,289,59,219,2,2,305,75,
            413,414,189,190,
            463,243,
            413,189,
            413,189,
            463,243,
            13,
            312,82,311,81,310,318,80,88
    };//indices into the 468 origin face mesh points


    /**
     * Always emits 56 values in order: positions 0 and 1 get i_rate, position 21 gets i_pout, and
     * every other position gets 0. For i_rate 0.5 and i_pout 0.2 the list starts 0.5, 0.5, 0 and
     * has 0.2 at index 21.
     */
    public static byte[] SetFaceExpressionProtobuf(float i_rate,float i_pout){
        ExpressionProto.expression.Builder mExpression = ExpressionProto.expression.newBuilder();
        for(int i = 0;i<56;i++){
            if(0 == i || 1 == i){
                mExpression.addExpressions(i_rate);
            }else if(21 == i){
                mExpression.addExpressions(i_pout);
            }else{
                mExpression.addExpressions(0f);
            }
        }
        ExpressionProto.expression expression = mExpression.build();
        return expression.toByteArray();
    }

    /**
     * Copies every matrix value as given, then reads vertices in groups of five floats, taking x,
     * y and z from the first three of each group and skipping the last two. A list of 10 floats
     * yields two vertices, from indices 0 to 2 and 5 to 7. Null elements throw on unboxing.
     */
    public static byte[]  SetFaceMeshProtobuf(List<Float> matrix, List<Float> i_vLst, boolean refine) {
        FacemeshProto.facemesh.Builder meshBuilder = FacemeshProto.facemesh.newBuilder();

        //copy
        int index = 0;
        int step = 5;
        for (Float m: matrix){
            meshBuilder.addMatrix(m);
        }
        meshBuilder.setRefine(refine);
        // size()/step rounds down, so a trailing partial group is dropped and the loop never reads
        // past the list.
        for(int i = 0 ;i<i_vLst.size()/step;i++){
            index = step * i;
            VectorProto.Vector.Builder vecBuilder = VectorProto.Vector.newBuilder();
            vecBuilder.setX(i_vLst.get(index));
            index++;
            vecBuilder.setY(i_vLst.get(index));
            index++;
            vecBuilder.setZ(i_vLst.get(index));
            // Passing the builder adds a vector built from it at this point.
            meshBuilder.addVertexs(vecBuilder);
        }
        FacemeshProto.facemesh mesh = meshBuilder.build();
        return mesh.toByteArray();
    }

    /**
     * Same layout as the list overload but with groups of three, so every float of a full group is
     * used: 7 floats give two vertices from indices 0 to 5, and the seventh is ignored.
     */
    public static byte[]  SetFaceMeshProtobuf(float[] matrix, float[] i_vLst, boolean refine) {
        FacemeshProto.facemesh.Builder meshBuilder = FacemeshProto.facemesh.newBuilder();

        //copy
        int index = 0;
        int step = 3;
        // The matrix is copied whole with no length check, so any size is accepted.
        for(int i = 0;i < matrix.length;i++){
            meshBuilder.addMatrix(matrix[i]);
        }
        meshBuilder.setRefine(refine);
        for(int i = 0 ;i<i_vLst.length/step;i++){
            index = step * i;
            VectorProto.Vector.Builder vecBuilder = VectorProto.Vector.newBuilder();
            vecBuilder.setX(i_vLst[index]);
            index++;
            vecBuilder.setY(i_vLst[index]);
            index++;
            vecBuilder.setZ(i_vLst[index]);
            meshBuilder.addVertexs(vecBuilder);
        }
        FacemeshProto.facemesh mesh = meshBuilder.build();
        return mesh.toByteArray();
    }
}
