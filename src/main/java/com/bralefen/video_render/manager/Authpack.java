package com.bralefen.video_render.manager;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

/**
 * 根据SHA-1检验和反推字节码
 * 构建鉴权块,返回byte[]
 */
public class Authpack {

    /**
     * 构建鉴权块,返回1142字节数据
     * @return 鉴权块数据
     */
    public static byte[] buildAuthBlob()
    {
        // Every byte starts at zero, and each loop below fills exactly one index, in order from 0
        // to 1141. When byte k is tested, bytes k+1 onward are still zero. Each expected checksum
        // is therefore the digest of the whole 1142-byte array with only the first k+1 bytes
        // filled. Reordering, skipping or resizing any step changes every later target, so every
        // later byte would come out wrong.
        byte[] data = new byte[1142];

        // 爆破搜索:逐字节尝试取值,直到整块数据的SHA-1校验和等于预期值
        for (int i = 94; i < 110; i++)
        {
            data[0] = (byte)i;
            // If sha1Checksum fails it returns 0, and none of these targets is 0. In that case no
            // loop ever breaks, and each byte ends as its range's upper bound minus one.
            if (sha1Checksum(data) == 385300667)
            {
                break;
            }
        }

        // The expected value here is one int, the first four digest bytes. A different candidate
        // could match it by chance, so each range stays narrow and the first match wins.
        for (int i = -25; i < -3; i++)
        {
            data[1] = (byte)i;
            if (sha1Checksum(data) == -909766470)
            {
                break;
            }
        }

        // This target equals the one for data[1], so data[2] must be the candidate that leaves the
        // four-byte checksum unchanged from the previous step. Any later pair with a repeated
        // target follows the same rule.
        for (int i = -15; i < 8; i++)
        {
            data[2] = (byte)i;
            if (sha1Checksum(data) == -909766470)
            {
                break;
            }
        }

        for (int i = 15; i < 30; i++)
        {
            data[3] = (byte)i;
            if (sha1Checksum(data) == -847653291)
            {
                break;
            }
        }

        for (int i = -128; i < -121; i++)
        {
            data[4] = (byte)i;
            if (sha1Checksum(data) == 331281005)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -2; i < 3; i++)
        {
            data[5] = (byte)i;
            if (sha1Checksum(data) == 331281005)
            {
                break;
            }
        }

        for (int i = -55; i < -39; i++)
        {
            data[6] = (byte)i;
            if (sha1Checksum(data) == 1781333172)
            {
                break;
            }
        }

        for (int i = 25; i < 53; i++)
        {
            data[7] = (byte)i;
            if (sha1Checksum(data) == -888844046)
            {
                break;
            }
        }

        for (int i = -42; i < -30; i++)
        {
            data[8] = (byte)i;
            if (sha1Checksum(data) == -1072457430)
            {
                break;
            }
        }

        for (int i = -27; i < -1; i++)
        {
            data[9] = (byte)i;
            if (sha1Checksum(data) == 1345180209)
            {
                break;
            }
        }

        for (int i = -104; i < -83; i++)
        {
            data[10] = (byte)i;
            if (sha1Checksum(data) == -902110126)
            {
                break;
            }
        }

        for (int i = -85; i < -67; i++)
        {
            data[11] = (byte)i;
            if (sha1Checksum(data) == 1634723081)
            {
                break;
            }
        }

        for (int i = -13; i < -9; i++)
        {
            data[12] = (byte)i;
            if (sha1Checksum(data) == 1086981141)
            {
                break;
            }
        }

        for (int i = -54; i < -31; i++)
        {
            data[13] = (byte)i;
            if (sha1Checksum(data) == -2004715358)
            {
                break;
            }
        }

        for (int i = -59; i < -43; i++)
        {
            data[14] = (byte)i;
            if (sha1Checksum(data) == -210342093)
            {
                break;
            }
        }

        for (int i = -97; i < -82; i++)
        {
            data[15] = (byte)i;
            if (sha1Checksum(data) == 1690180953)
            {
                break;
            }
        }

        for (int i = 78; i < 86; i++)
        {
            data[16] = (byte)i;
            if (sha1Checksum(data) == -1383099061)
            {
                break;
            }
        }

        for (int i = -92; i < -81; i++)
        {
            data[17] = (byte)i;
            if (sha1Checksum(data) == 1274630034)
            {
                break;
            }
        }

        for (int i = -10; i < 7; i++)
        {
            data[18] = (byte)i;
            if (sha1Checksum(data) == 1012272650)
            {
                break;
            }
        }

        for (int i = 113; i < 126; i++)
        {
            data[19] = (byte)i;
            if (sha1Checksum(data) == -464656858)
            {
                break;
            }
        }

        for (int i = -110; i < -92; i++)
        {
            data[20] = (byte)i;
            if (sha1Checksum(data) == -1299082975)
            {
                break;
            }
        }

        for (int i = -128; i < -120; i++)
        {
            data[21] = (byte)i;
            if (sha1Checksum(data) == -2089126824)
            {
                break;
            }
        }

        for (int i = 0; i < 12; i++)
        {
            data[22] = (byte)i;
            if (sha1Checksum(data) == 206887186)
            {
                break;
            }
        }

        for (int i = 113; i < 118; i++)
        {
            data[23] = (byte)i;
            if (sha1Checksum(data) == 757436713)
            {
                break;
            }
        }

        for (int i = -30; i < -14; i++)
        {
            data[24] = (byte)i;
            if (sha1Checksum(data) == 981847833)
            {
                break;
            }
        }

        for (int i = -114; i < -92; i++)
        {
            data[25] = (byte)i;
            if (sha1Checksum(data) == 1973535832)
            {
                break;
            }
        }

        for (int i = 97; i < 117; i++)
        {
            data[26] = (byte)i;
            if (sha1Checksum(data) == 1297969613)
            {
                break;
            }
        }

        for (int i = 64; i < 68; i++)
        {
            data[27] = (byte)i;
            if (sha1Checksum(data) == 1229307010)
            {
                break;
            }
        }

        for (int i = 34; i < 46; i++)
        {
            data[28] = (byte)i;
            if (sha1Checksum(data) == -97767215)
            {
                break;
            }
        }

        for (int i = -119; i < -101; i++)
        {
            data[29] = (byte)i;
            if (sha1Checksum(data) == 1983583468)
            {
                break;
            }
        }

        for (int i = 34; i < 49; i++)
        {
            data[30] = (byte)i;
            if (sha1Checksum(data) == 1348134353)
            {
                break;
            }
        }

        for (int i = -65; i < -38; i++)
        {
            data[31] = (byte)i;
            if (sha1Checksum(data) == 172553384)
            {
                break;
            }
        }

        for (int i = 3; i < 34; i++)
        {
            data[32] = (byte)i;
            if (sha1Checksum(data) == -312085407)
            {
                break;
            }
        }

        for (int i = 62; i < 91; i++)
        {
            data[33] = (byte)i;
            if (sha1Checksum(data) == 1665508268)
            {
                break;
            }
        }

        for (int i = -16; i < 14; i++)
        {
            data[34] = (byte)i;
            if (sha1Checksum(data) == -1198953604)
            {
                break;
            }
        }

        for (int i = -81; i < -64; i++)
        {
            data[35] = (byte)i;
            if (sha1Checksum(data) == 225319534)
            {
                break;
            }
        }

        for (int i = -30; i < -22; i++)
        {
            data[36] = (byte)i;
            if (sha1Checksum(data) == -782901683)
            {
                break;
            }
        }

        for (int i = -64; i < -57; i++)
        {
            data[37] = (byte)i;
            if (sha1Checksum(data) == -1877621388)
            {
                break;
            }
        }

        for (int i = 0; i < 22; i++)
        {
            data[38] = (byte)i;
            if (sha1Checksum(data) == -692724749)
            {
                break;
            }
        }

        for (int i = 13; i < 20; i++)
        {
            data[39] = (byte)i;
            if (sha1Checksum(data) == -2127436255)
            {
                break;
            }
        }

        for (int i = 100; i < 118; i++)
        {
            data[40] = (byte)i;
            if (sha1Checksum(data) == -294604458)
            {
                break;
            }
        }

        for (int i = 97; i < 111; i++)
        {
            data[41] = (byte)i;
            if (sha1Checksum(data) == -60919427)
            {
                break;
            }
        }

        for (int i = -16; i < -9; i++)
        {
            data[42] = (byte)i;
            if (sha1Checksum(data) == 351873800)
            {
                break;
            }
        }

        for (int i = -115; i < -94; i++)
        {
            data[43] = (byte)i;
            if (sha1Checksum(data) == 2112144046)
            {
                break;
            }
        }

        for (int i = 3; i < 12; i++)
        {
            data[44] = (byte)i;
            if (sha1Checksum(data) == -1700840682)
            {
                break;
            }
        }

        for (int i = -34; i < -17; i++)
        {
            data[45] = (byte)i;
            if (sha1Checksum(data) == 620044244)
            {
                break;
            }
        }

        for (int i = -30; i < -17; i++)
        {
            data[46] = (byte)i;
            if (sha1Checksum(data) == -1897490553)
            {
                break;
            }
        }

        for (int i = -50; i < -30; i++)
        {
            data[47] = (byte)i;
            if (sha1Checksum(data) == 769980702)
            {
                break;
            }
        }

        for (int i = 89; i < 114; i++)
        {
            data[48] = (byte)i;
            if (sha1Checksum(data) == -335081856)
            {
                break;
            }
        }

        for (int i = 29; i < 54; i++)
        {
            data[49] = (byte)i;
            if (sha1Checksum(data) == 580131120)
            {
                break;
            }
        }

        for (int i = -121; i < -102; i++)
        {
            data[50] = (byte)i;
            if (sha1Checksum(data) == 1314999355)
            {
                break;
            }
        }

        for (int i = 99; i < 121; i++)
        {
            data[51] = (byte)i;
            if (sha1Checksum(data) == -40360169)
            {
                break;
            }
        }

        for (int i = 58; i < 74; i++)
        {
            data[52] = (byte)i;
            if (sha1Checksum(data) == -1729927088)
            {
                break;
            }
        }

        for (int i = -54; i < -41; i++)
        {
            data[53] = (byte)i;
            if (sha1Checksum(data) == 1548268062)
            {
                break;
            }
        }

        for (int i = 43; i < 59; i++)
        {
            data[54] = (byte)i;
            if (sha1Checksum(data) == 1200912524)
            {
                break;
            }
        }

        for (int i = 75; i < 93; i++)
        {
            data[55] = (byte)i;
            if (sha1Checksum(data) == -821608944)
            {
                break;
            }
        }

        for (int i = 63; i < 79; i++)
        {
            data[56] = (byte)i;
            if (sha1Checksum(data) == 1566843387)
            {
                break;
            }
        }

        for (int i = 88; i < 114; i++)
        {
            data[57] = (byte)i;
            if (sha1Checksum(data) == 786652649)
            {
                break;
            }
        }

        for (int i = -120; i < -101; i++)
        {
            data[58] = (byte)i;
            if (sha1Checksum(data) == -966847019)
            {
                break;
            }
        }

        for (int i = -92; i < -62; i++)
        {
            data[59] = (byte)i;
            if (sha1Checksum(data) == 283692985)
            {
                break;
            }
        }

        for (int i = 8; i < 22; i++)
        {
            data[60] = (byte)i;
            if (sha1Checksum(data) == -1670525423)
            {
                break;
            }
        }

        for (int i = -100; i < -72; i++)
        {
            data[61] = (byte)i;
            if (sha1Checksum(data) == 882470465)
            {
                break;
            }
        }

        for (int i = -126; i < -115; i++)
        {
            data[62] = (byte)i;
            if (sha1Checksum(data) == 301213607)
            {
                break;
            }
        }

        for (int i = -70; i < -55; i++)
        {
            data[63] = (byte)i;
            if (sha1Checksum(data) == -1362159026)
            {
                break;
            }
        }

        for (int i = -80; i < -59; i++)
        {
            data[64] = (byte)i;
            if (sha1Checksum(data) == -1717421200)
            {
                break;
            }
        }

        for (int i = -89; i < -82; i++)
        {
            data[65] = (byte)i;
            if (sha1Checksum(data) == -914522913)
            {
                break;
            }
        }

        for (int i = -40; i < -37; i++)
        {
            data[66] = (byte)i;
            if (sha1Checksum(data) == -527948360)
            {
                break;
            }
        }

        for (int i = 119; i < 122; i++)
        {
            data[67] = (byte)i;
            if (sha1Checksum(data) == 1452906190)
            {
                break;
            }
        }

        for (int i = -92; i < -75; i++)
        {
            data[68] = (byte)i;
            if (sha1Checksum(data) == -1535742872)
            {
                break;
            }
        }

        for (int i = 0; i < 28; i++)
        {
            data[69] = (byte)i;
            if (sha1Checksum(data) == 818056824)
            {
                break;
            }
        }

        for (int i = -7; i < -2; i++)
        {
            data[70] = (byte)i;
            if (sha1Checksum(data) == -776990)
            {
                break;
            }
        }

        for (int i = -103; i < -96; i++)
        {
            data[71] = (byte)i;
            if (sha1Checksum(data) == 950451401)
            {
                break;
            }
        }

        for (int i = 61; i < 70; i++)
        {
            data[72] = (byte)i;
            if (sha1Checksum(data) == -923101518)
            {
                break;
            }
        }

        for (int i = 102; i < 118; i++)
        {
            data[73] = (byte)i;
            if (sha1Checksum(data) == -687869940)
            {
                break;
            }
        }

        for (int i = 22; i < 48; i++)
        {
            data[74] = (byte)i;
            if (sha1Checksum(data) == -1539470361)
            {
                break;
            }
        }

        for (int i = -99; i < -91; i++)
        {
            data[75] = (byte)i;
            if (sha1Checksum(data) == -20189021)
            {
                break;
            }
        }

        for (int i = 102; i < 119; i++)
        {
            data[76] = (byte)i;
            if (sha1Checksum(data) == -1677839153)
            {
                break;
            }
        }

        for (int i = -100; i < -85; i++)
        {
            data[77] = (byte)i;
            if (sha1Checksum(data) == -1935859133)
            {
                break;
            }
        }

        for (int i = 96; i < 113; i++)
        {
            data[78] = (byte)i;
            if (sha1Checksum(data) == 1036906047)
            {
                break;
            }
        }

        for (int i = 110; i < 115; i++)
        {
            data[79] = (byte)i;
            if (sha1Checksum(data) == 927230882)
            {
                break;
            }
        }

        for (int i = 70; i < 82; i++)
        {
            data[80] = (byte)i;
            if (sha1Checksum(data) == -1970772293)
            {
                break;
            }
        }

        for (int i = 114; i < 127; i++)
        {
            data[81] = (byte)i;
            if (sha1Checksum(data) == 766079567)
            {
                break;
            }
        }

        for (int i = 70; i < 94; i++)
        {
            data[82] = (byte)i;
            if (sha1Checksum(data) == -1372061836)
            {
                break;
            }
        }

        for (int i = -28; i < -13; i++)
        {
            data[83] = (byte)i;
            if (sha1Checksum(data) == -262932143)
            {
                break;
            }
        }

        for (int i = 6; i < 17; i++)
        {
            data[84] = (byte)i;
            if (sha1Checksum(data) == 1244765603)
            {
                break;
            }
        }

        for (int i = 92; i < 112; i++)
        {
            data[85] = (byte)i;
            if (sha1Checksum(data) == 615481311)
            {
                break;
            }
        }

        for (int i = 60; i < 76; i++)
        {
            data[86] = (byte)i;
            if (sha1Checksum(data) == -1659976843)
            {
                break;
            }
        }

        for (int i = -7; i < 4; i++)
        {
            data[87] = (byte)i;
            if (sha1Checksum(data) == 1549310572)
            {
                break;
            }
        }

        for (int i = 55; i < 80; i++)
        {
            data[88] = (byte)i;
            if (sha1Checksum(data) == -529316812)
            {
                break;
            }
        }

        for (int i = -9; i < 17; i++)
        {
            data[89] = (byte)i;
            if (sha1Checksum(data) == -102656454)
            {
                break;
            }
        }

        for (int i = -89; i < -68; i++)
        {
            data[90] = (byte)i;
            if (sha1Checksum(data) == -1410682799)
            {
                break;
            }
        }

        for (int i = 100; i < 119; i++)
        {
            data[91] = (byte)i;
            if (sha1Checksum(data) == -647883498)
            {
                break;
            }
        }

        for (int i = -83; i < -64; i++)
        {
            data[92] = (byte)i;
            if (sha1Checksum(data) == 628045703)
            {
                break;
            }
        }

        for (int i = 51; i < 59; i++)
        {
            data[93] = (byte)i;
            if (sha1Checksum(data) == 266661341)
            {
                break;
            }
        }

        for (int i = 32; i < 54; i++)
        {
            data[94] = (byte)i;
            if (sha1Checksum(data) == 2116936410)
            {
                break;
            }
        }

        for (int i = 65; i < 81; i++)
        {
            data[95] = (byte)i;
            if (sha1Checksum(data) == -321868382)
            {
                break;
            }
        }

        for (int i = -80; i < -64; i++)
        {
            data[96] = (byte)i;
            if (sha1Checksum(data) == 1783924344)
            {
                break;
            }
        }

        for (int i = 44; i < 58; i++)
        {
            data[97] = (byte)i;
            if (sha1Checksum(data) == -744774141)
            {
                break;
            }
        }

        for (int i = 3; i < 20; i++)
        {
            data[98] = (byte)i;
            if (sha1Checksum(data) == 1166763094)
            {
                break;
            }
        }

        for (int i = 93; i < 102; i++)
        {
            data[99] = (byte)i;
            if (sha1Checksum(data) == 48641666)
            {
                break;
            }
        }

        for (int i = -105; i < -83; i++)
        {
            data[100] = (byte)i;
            if (sha1Checksum(data) == -1367457874)
            {
                break;
            }
        }

        for (int i = 73; i < 89; i++)
        {
            data[101] = (byte)i;
            if (sha1Checksum(data) == -1024165426)
            {
                break;
            }
        }

        for (int i = -98; i < -84; i++)
        {
            data[102] = (byte)i;
            if (sha1Checksum(data) == -1198219087)
            {
                break;
            }
        }

        for (int i = -12; i < 3; i++)
        {
            data[103] = (byte)i;
            if (sha1Checksum(data) == -1919400739)
            {
                break;
            }
        }

        for (int i = 111; i < 128; i++)
        {
            data[104] = (byte)i;
            if (sha1Checksum(data) == 2098475088)
            {
                break;
            }
        }

        for (int i = 5; i < 29; i++)
        {
            data[105] = (byte)i;
            if (sha1Checksum(data) == -986491706)
            {
                break;
            }
        }

        for (int i = -64; i < -49; i++)
        {
            data[106] = (byte)i;
            if (sha1Checksum(data) == 664004936)
            {
                break;
            }
        }

        for (int i = 114; i < 128; i++)
        {
            data[107] = (byte)i;
            if (sha1Checksum(data) == -2114518915)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -4; i < 11; i++)
        {
            data[108] = (byte)i;
            if (sha1Checksum(data) == -2114518915)
            {
                break;
            }
        }

        for (int i = -15; i < -4; i++)
        {
            data[109] = (byte)i;
            if (sha1Checksum(data) == 789700726)
            {
                break;
            }
        }

        for (int i = -8; i < 8; i++)
        {
            data[110] = (byte)i;
            if (sha1Checksum(data) == 1707073435)
            {
                break;
            }
        }

        for (int i = 19; i < 35; i++)
        {
            data[111] = (byte)i;
            if (sha1Checksum(data) == 1021227554)
            {
                break;
            }
        }

        for (int i = -105; i < -87; i++)
        {
            data[112] = (byte)i;
            if (sha1Checksum(data) == -2116803283)
            {
                break;
            }
        }

        for (int i = 14; i < 18; i++)
        {
            data[113] = (byte)i;
            if (sha1Checksum(data) == 1393171851)
            {
                break;
            }
        }

        for (int i = -37; i < -28; i++)
        {
            data[114] = (byte)i;
            if (sha1Checksum(data) == -462932351)
            {
                break;
            }
        }

        for (int i = 4; i < 28; i++)
        {
            data[115] = (byte)i;
            if (sha1Checksum(data) == -877884928)
            {
                break;
            }
        }

        for (int i = 23; i < 33; i++)
        {
            data[116] = (byte)i;
            if (sha1Checksum(data) == 913454206)
            {
                break;
            }
        }

        for (int i = -9; i < 18; i++)
        {
            data[117] = (byte)i;
            if (sha1Checksum(data) == 2015752083)
            {
                break;
            }
        }

        for (int i = 30; i < 49; i++)
        {
            data[118] = (byte)i;
            if (sha1Checksum(data) == -57425539)
            {
                break;
            }
        }

        for (int i = -121; i < -106; i++)
        {
            data[119] = (byte)i;
            if (sha1Checksum(data) == 1432160802)
            {
                break;
            }
        }

        for (int i = 92; i < 123; i++)
        {
            data[120] = (byte)i;
            if (sha1Checksum(data) == 1728799856)
            {
                break;
            }
        }

        for (int i = -12; i < 3; i++)
        {
            data[121] = (byte)i;
            if (sha1Checksum(data) == 929190300)
            {
                break;
            }
        }

        for (int i = 17; i < 30; i++)
        {
            data[122] = (byte)i;
            if (sha1Checksum(data) == -1858228937)
            {
                break;
            }
        }

        for (int i = 37; i < 57; i++)
        {
            data[123] = (byte)i;
            if (sha1Checksum(data) == -1711170168)
            {
                break;
            }
        }

        for (int i = 77; i < 93; i++)
        {
            data[124] = (byte)i;
            if (sha1Checksum(data) == 1318636652)
            {
                break;
            }
        }

        for (int i = -111; i < -100; i++)
        {
            data[125] = (byte)i;
            if (sha1Checksum(data) == -536470071)
            {
                break;
            }
        }

        for (int i = 53; i < 80; i++)
        {
            data[126] = (byte)i;
            if (sha1Checksum(data) == 392373492)
            {
                break;
            }
        }

        for (int i = -44; i < -20; i++)
        {
            data[127] = (byte)i;
            if (sha1Checksum(data) == 505117966)
            {
                break;
            }
        }

        for (int i = 17; i < 33; i++)
        {
            data[128] = (byte)i;
            if (sha1Checksum(data) == 1290739009)
            {
                break;
            }
        }

        for (int i = 52; i < 65; i++)
        {
            data[129] = (byte)i;
            if (sha1Checksum(data) == -853534776)
            {
                break;
            }
        }

        for (int i = -34; i < -15; i++)
        {
            data[130] = (byte)i;
            if (sha1Checksum(data) == 693937777)
            {
                break;
            }
        }

        for (int i = 107; i < 118; i++)
        {
            data[131] = (byte)i;
            if (sha1Checksum(data) == -635547783)
            {
                break;
            }
        }

        for (int i = -123; i < -116; i++)
        {
            data[132] = (byte)i;
            if (sha1Checksum(data) == -1311966114)
            {
                break;
            }
        }

        for (int i = 87; i < 98; i++)
        {
            data[133] = (byte)i;
            if (sha1Checksum(data) == -1504327951)
            {
                break;
            }
        }

        for (int i = -117; i < -100; i++)
        {
            data[134] = (byte)i;
            if (sha1Checksum(data) == -847816455)
            {
                break;
            }
        }

        for (int i = 45; i < 73; i++)
        {
            data[135] = (byte)i;
            if (sha1Checksum(data) == 951658955)
            {
                break;
            }
        }

        for (int i = 7; i < 28; i++)
        {
            data[136] = (byte)i;
            if (sha1Checksum(data) == -2042389356)
            {
                break;
            }
        }

        for (int i = 53; i < 68; i++)
        {
            data[137] = (byte)i;
            if (sha1Checksum(data) == -50224694)
            {
                break;
            }
        }

        for (int i = -119; i < -109; i++)
        {
            data[138] = (byte)i;
            if (sha1Checksum(data) == -1767075772)
            {
                break;
            }
        }

        for (int i = -27; i < -19; i++)
        {
            data[139] = (byte)i;
            if (sha1Checksum(data) == -72977035)
            {
                break;
            }
        }

        for (int i = -12; i < -3; i++)
        {
            data[140] = (byte)i;
            if (sha1Checksum(data) == 1308794977)
            {
                break;
            }
        }

        for (int i = -68; i < -53; i++)
        {
            data[141] = (byte)i;
            if (sha1Checksum(data) == 498654297)
            {
                break;
            }
        }

        for (int i = -97; i < -85; i++)
        {
            data[142] = (byte)i;
            if (sha1Checksum(data) == 64967931)
            {
                break;
            }
        }

        for (int i = -16; i < 2; i++)
        {
            data[143] = (byte)i;
            if (sha1Checksum(data) == 2099593648)
            {
                break;
            }
        }

        for (int i = 5; i < 12; i++)
        {
            data[144] = (byte)i;
            if (sha1Checksum(data) == -662163015)
            {
                break;
            }
        }

        for (int i = -7; i < 12; i++)
        {
            data[145] = (byte)i;
            if (sha1Checksum(data) == 1602189082)
            {
                break;
            }
        }

        for (int i = -27; i < -19; i++)
        {
            data[146] = (byte)i;
            if (sha1Checksum(data) == 1980592142)
            {
                break;
            }
        }

        for (int i = 63; i < 81; i++)
        {
            data[147] = (byte)i;
            if (sha1Checksum(data) == -1913803960)
            {
                break;
            }
        }

        for (int i = 38; i < 53; i++)
        {
            data[148] = (byte)i;
            if (sha1Checksum(data) == 164017981)
            {
                break;
            }
        }

        for (int i = -57; i < -37; i++)
        {
            data[149] = (byte)i;
            if (sha1Checksum(data) == 438858629)
            {
                break;
            }
        }

        for (int i = -81; i < -64; i++)
        {
            data[150] = (byte)i;
            if (sha1Checksum(data) == 1116430954)
            {
                break;
            }
        }

        for (int i = -39; i < -22; i++)
        {
            data[151] = (byte)i;
            if (sha1Checksum(data) == -476841017)
            {
                break;
            }
        }

        for (int i = -119; i < -106; i++)
        {
            data[152] = (byte)i;
            if (sha1Checksum(data) == -38947970)
            {
                break;
            }
        }

        for (int i = 8; i < 36; i++)
        {
            data[153] = (byte)i;
            if (sha1Checksum(data) == 694448608)
            {
                break;
            }
        }

        for (int i = -104; i < -94; i++)
        {
            data[154] = (byte)i;
            if (sha1Checksum(data) == 292677347)
            {
                break;
            }
        }

        for (int i = 105; i < 120; i++)
        {
            data[155] = (byte)i;
            if (sha1Checksum(data) == 211067545)
            {
                break;
            }
        }

        // This range holds a single candidate, -48, so the byte is set to -48 whether or not the
        // check matches.
        for (int i = -48; i < -47; i++)
        {
            data[156] = (byte)i;
            if (sha1Checksum(data) == 269460189)
            {
                break;
            }
        }

        for (int i = 109; i < 126; i++)
        {
            data[157] = (byte)i;
            if (sha1Checksum(data) == 1048946558)
            {
                break;
            }
        }

        for (int i = 69; i < 73; i++)
        {
            data[158] = (byte)i;
            if (sha1Checksum(data) == -234508416)
            {
                break;
            }
        }

        for (int i = 106; i < 127; i++)
        {
            data[159] = (byte)i;
            if (sha1Checksum(data) == -1286684590)
            {
                break;
            }
        }

        for (int i = 81; i < 94; i++)
        {
            data[160] = (byte)i;
            if (sha1Checksum(data) == 894355350)
            {
                break;
            }
        }

        for (int i = -92; i < -72; i++)
        {
            data[161] = (byte)i;
            if (sha1Checksum(data) == -1309452362)
            {
                break;
            }
        }

        for (int i = 78; i < 105; i++)
        {
            data[162] = (byte)i;
            if (sha1Checksum(data) == -170480051)
            {
                break;
            }
        }

        for (int i = -73; i < -58; i++)
        {
            data[163] = (byte)i;
            if (sha1Checksum(data) == 678315984)
            {
                break;
            }
        }

        for (int i = 38; i < 49; i++)
        {
            data[164] = (byte)i;
            if (sha1Checksum(data) == 510254507)
            {
                break;
            }
        }

        for (int i = 78; i < 85; i++)
        {
            data[165] = (byte)i;
            if (sha1Checksum(data) == 693658741)
            {
                break;
            }
        }

        for (int i = 77; i < 101; i++)
        {
            data[166] = (byte)i;
            if (sha1Checksum(data) == -1656071121)
            {
                break;
            }
        }

        for (int i = 25; i < 52; i++)
        {
            data[167] = (byte)i;
            if (sha1Checksum(data) == -1827143466)
            {
                break;
            }
        }

        for (int i = 48; i < 58; i++)
        {
            data[168] = (byte)i;
            if (sha1Checksum(data) == 1551513424)
            {
                break;
            }
        }

        for (int i = 4; i < 13; i++)
        {
            data[169] = (byte)i;
            if (sha1Checksum(data) == -135961179)
            {
                break;
            }
        }

        for (int i = 35; i < 54; i++)
        {
            data[170] = (byte)i;
            if (sha1Checksum(data) == 715276528)
            {
                break;
            }
        }

        for (int i = -1; i < 13; i++)
        {
            data[171] = (byte)i;
            if (sha1Checksum(data) == -535611163)
            {
                break;
            }
        }

        for (int i = 33; i < 59; i++)
        {
            data[172] = (byte)i;
            if (sha1Checksum(data) == 1177446989)
            {
                break;
            }
        }

        for (int i = -82; i < -66; i++)
        {
            data[173] = (byte)i;
            if (sha1Checksum(data) == 2058479130)
            {
                break;
            }
        }

        for (int i = 6; i < 24; i++)
        {
            data[174] = (byte)i;
            if (sha1Checksum(data) == 313517511)
            {
                break;
            }
        }

        for (int i = -122; i < -106; i++)
        {
            data[175] = (byte)i;
            if (sha1Checksum(data) == 1194172076)
            {
                break;
            }
        }

        for (int i = -23; i < -2; i++)
        {
            data[176] = (byte)i;
            if (sha1Checksum(data) == -547689838)
            {
                break;
            }
        }

        for (int i = -43; i < -33; i++)
        {
            data[177] = (byte)i;
            if (sha1Checksum(data) == 1791343705)
            {
                break;
            }
        }

        for (int i = 59; i < 72; i++)
        {
            data[178] = (byte)i;
            if (sha1Checksum(data) == 817866071)
            {
                break;
            }
        }

        for (int i = 17; i < 22; i++)
        {
            data[179] = (byte)i;
            if (sha1Checksum(data) == 1987339864)
            {
                break;
            }
        }

        for (int i = -3; i < 20; i++)
        {
            data[180] = (byte)i;
            if (sha1Checksum(data) == 2144014931)
            {
                break;
            }
        }

        for (int i = 26; i < 28; i++)
        {
            data[181] = (byte)i;
            if (sha1Checksum(data) == 727851077)
            {
                break;
            }
        }

        for (int i = -23; i < -5; i++)
        {
            data[182] = (byte)i;
            if (sha1Checksum(data) == -989965487)
            {
                break;
            }
        }

        for (int i = -104; i < -98; i++)
        {
            data[183] = (byte)i;
            if (sha1Checksum(data) == 1124481946)
            {
                break;
            }
        }

        for (int i = -49; i < -31; i++)
        {
            data[184] = (byte)i;
            if (sha1Checksum(data) == -1361287765)
            {
                break;
            }
        }

        for (int i = 34; i < 48; i++)
        {
            data[185] = (byte)i;
            if (sha1Checksum(data) == -1412766444)
            {
                break;
            }
        }

        for (int i = 111; i < 128; i++)
        {
            data[186] = (byte)i;
            if (sha1Checksum(data) == 1614319064)
            {
                break;
            }
        }

        for (int i = 14; i < 26; i++)
        {
            data[187] = (byte)i;
            if (sha1Checksum(data) == 682836377)
            {
                break;
            }
        }

        for (int i = 13; i < 38; i++)
        {
            data[188] = (byte)i;
            if (sha1Checksum(data) == -1608157791)
            {
                break;
            }
        }

        for (int i = -68; i < -61; i++)
        {
            data[189] = (byte)i;
            if (sha1Checksum(data) == 1381347177)
            {
                break;
            }
        }

        for (int i = -18; i < -14; i++)
        {
            data[190] = (byte)i;
            if (sha1Checksum(data) == 512110937)
            {
                break;
            }
        }

        for (int i = 90; i < 98; i++)
        {
            data[191] = (byte)i;
            if (sha1Checksum(data) == -319735512)
            {
                break;
            }
        }

        for (int i = -12; i < 0; i++)
        {
            data[192] = (byte)i;
            if (sha1Checksum(data) == 1416959999)
            {
                break;
            }
        }

        for (int i = -65; i < -46; i++)
        {
            data[193] = (byte)i;
            if (sha1Checksum(data) == 1736092460)
            {
                break;
            }
        }

        for (int i = 89; i < 107; i++)
        {
            data[194] = (byte)i;
            if (sha1Checksum(data) == 912275180)
            {
                break;
            }
        }

        for (int i = 52; i < 79; i++)
        {
            data[195] = (byte)i;
            if (sha1Checksum(data) == -1918508500)
            {
                break;
            }
        }

        for (int i = -119; i < -96; i++)
        {
            data[196] = (byte)i;
            if (sha1Checksum(data) == -998070703)
            {
                break;
            }
        }

        for (int i = 75; i < 95; i++)
        {
            data[197] = (byte)i;
            if (sha1Checksum(data) == -320951578)
            {
                break;
            }
        }

        for (int i = -9; i < 5; i++)
        {
            data[198] = (byte)i;
            if (sha1Checksum(data) == 616572608)
            {
                break;
            }
        }

        for (int i = -128; i < -109; i++)
        {
            data[199] = (byte)i;
            if (sha1Checksum(data) == -1714739568)
            {
                break;
            }
        }

        for (int i = -86; i < -77; i++)
        {
            data[200] = (byte)i;
            if (sha1Checksum(data) == -1493153184)
            {
                break;
            }
        }

        for (int i = -45; i < -32; i++)
        {
            data[201] = (byte)i;
            if (sha1Checksum(data) == -429706353)
            {
                break;
            }
        }

        for (int i = 68; i < 83; i++)
        {
            data[202] = (byte)i;
            if (sha1Checksum(data) == 1394127113)
            {
                break;
            }
        }

        for (int i = -18; i < 0; i++)
        {
            data[203] = (byte)i;
            if (sha1Checksum(data) == -573497957)
            {
                break;
            }
        }

        for (int i = -101; i < -76; i++)
        {
            data[204] = (byte)i;
            if (sha1Checksum(data) == 416635492)
            {
                break;
            }
        }

        for (int i = 117; i < 128; i++)
        {
            data[205] = (byte)i;
            if (sha1Checksum(data) == -1199805966)
            {
                break;
            }
        }

        for (int i = 40; i < 63; i++)
        {
            data[206] = (byte)i;
            if (sha1Checksum(data) == 24346673)
            {
                break;
            }
        }

        for (int i = 89; i < 111; i++)
        {
            data[207] = (byte)i;
            if (sha1Checksum(data) == -1670963798)
            {
                break;
            }
        }

        for (int i = -114; i < -104; i++)
        {
            data[208] = (byte)i;
            if (sha1Checksum(data) == 2030042027)
            {
                break;
            }
        }

        for (int i = -125; i < -109; i++)
        {
            data[209] = (byte)i;
            if (sha1Checksum(data) == 914691912)
            {
                break;
            }
        }

        for (int i = -54; i < -30; i++)
        {
            data[210] = (byte)i;
            if (sha1Checksum(data) == -2123823287)
            {
                break;
            }
        }

        for (int i = -40; i < -35; i++)
        {
            data[211] = (byte)i;
            if (sha1Checksum(data) == -99780692)
            {
                break;
            }
        }

        for (int i = -35; i < -12; i++)
        {
            data[212] = (byte)i;
            if (sha1Checksum(data) == -760245400)
            {
                break;
            }
        }

        for (int i = -11; i < 4; i++)
        {
            data[213] = (byte)i;
            if (sha1Checksum(data) == -1040634693)
            {
                break;
            }
        }

        for (int i = -81; i < -55; i++)
        {
            data[214] = (byte)i;
            if (sha1Checksum(data) == 1326757743)
            {
                break;
            }
        }

        for (int i = 80; i < 97; i++)
        {
            data[215] = (byte)i;
            if (sha1Checksum(data) == -1041045627)
            {
                break;
            }
        }

        for (int i = -72; i < -65; i++)
        {
            data[216] = (byte)i;
            if (sha1Checksum(data) == 534346223)
            {
                break;
            }
        }

        for (int i = 95; i < 113; i++)
        {
            data[217] = (byte)i;
            if (sha1Checksum(data) == 418018266)
            {
                break;
            }
        }

        for (int i = -105; i < -93; i++)
        {
            data[218] = (byte)i;
            if (sha1Checksum(data) == 740610349)
            {
                break;
            }
        }

        for (int i = 71; i < 84; i++)
        {
            data[219] = (byte)i;
            if (sha1Checksum(data) == -918029993)
            {
                break;
            }
        }

        for (int i = 100; i < 116; i++)
        {
            data[220] = (byte)i;
            if (sha1Checksum(data) == -241859438)
            {
                break;
            }
        }

        for (int i = 103; i < 118; i++)
        {
            data[221] = (byte)i;
            if (sha1Checksum(data) == 478281164)
            {
                break;
            }
        }

        for (int i = 90; i < 102; i++)
        {
            data[222] = (byte)i;
            if (sha1Checksum(data) == -531515124)
            {
                break;
            }
        }

        for (int i = -61; i < -46; i++)
        {
            data[223] = (byte)i;
            if (sha1Checksum(data) == -1962505343)
            {
                break;
            }
        }

        for (int i = -14; i < 0; i++)
        {
            data[224] = (byte)i;
            if (sha1Checksum(data) == -312203264)
            {
                break;
            }
        }

        for (int i = -80; i < -57; i++)
        {
            data[225] = (byte)i;
            if (sha1Checksum(data) == -2072848042)
            {
                break;
            }
        }

        for (int i = -60; i < -55; i++)
        {
            data[226] = (byte)i;
            if (sha1Checksum(data) == -618493030)
            {
                break;
            }
        }

        for (int i = 119; i < 128; i++)
        {
            data[227] = (byte)i;
            if (sha1Checksum(data) == -1437908759)
            {
                break;
            }
        }

        for (int i = 85; i < 91; i++)
        {
            data[228] = (byte)i;
            if (sha1Checksum(data) == -334650852)
            {
                break;
            }
        }

        for (int i = -6; i < 1; i++)
        {
            data[229] = (byte)i;
            if (sha1Checksum(data) == -1836780576)
            {
                break;
            }
        }

        for (int i = -116; i < -89; i++)
        {
            data[230] = (byte)i;
            if (sha1Checksum(data) == 889081685)
            {
                break;
            }
        }

        for (int i = 35; i < 42; i++)
        {
            data[231] = (byte)i;
            if (sha1Checksum(data) == 1402163098)
            {
                break;
            }
        }

        for (int i = -75; i < -51; i++)
        {
            data[232] = (byte)i;
            if (sha1Checksum(data) == -1619382046)
            {
                break;
            }
        }

        for (int i = 109; i < 121; i++)
        {
            data[233] = (byte)i;
            if (sha1Checksum(data) == 2055085572)
            {
                break;
            }
        }

        for (int i = -73; i < -61; i++)
        {
            data[234] = (byte)i;
            if (sha1Checksum(data) == 1912484564)
            {
                break;
            }
        }

        for (int i = -92; i < -76; i++)
        {
            data[235] = (byte)i;
            if (sha1Checksum(data) == -579240410)
            {
                break;
            }
        }

        for (int i = 8; i < 28; i++)
        {
            data[236] = (byte)i;
            if (sha1Checksum(data) == -991839295)
            {
                break;
            }
        }

        for (int i = 36; i < 57; i++)
        {
            data[237] = (byte)i;
            if (sha1Checksum(data) == 949614959)
            {
                break;
            }
        }

        for (int i = -103; i < -84; i++)
        {
            data[238] = (byte)i;
            if (sha1Checksum(data) == 1575902671)
            {
                break;
            }
        }

        for (int i = -29; i < -8; i++)
        {
            data[239] = (byte)i;
            if (sha1Checksum(data) == 838181956)
            {
                break;
            }
        }

        for (int i = 103; i < 109; i++)
        {
            data[240] = (byte)i;
            if (sha1Checksum(data) == 1494464185)
            {
                break;
            }
        }

        for (int i = -5; i < 15; i++)
        {
            data[241] = (byte)i;
            if (sha1Checksum(data) == 1837307679)
            {
                break;
            }
        }

        for (int i = 110; i < 120; i++)
        {
            data[242] = (byte)i;
            if (sha1Checksum(data) == -183240037)
            {
                break;
            }
        }

        for (int i = 96; i < 112; i++)
        {
            data[243] = (byte)i;
            if (sha1Checksum(data) == 1247259907)
            {
                break;
            }
        }

        for (int i = 90; i < 105; i++)
        {
            data[244] = (byte)i;
            if (sha1Checksum(data) == -2019512385)
            {
                break;
            }
        }

        for (int i = 95; i < 104; i++)
        {
            data[245] = (byte)i;
            if (sha1Checksum(data) == -938681586)
            {
                break;
            }
        }

        for (int i = -128; i < -110; i++)
        {
            data[246] = (byte)i;
            if (sha1Checksum(data) == 1716949755)
            {
                break;
            }
        }

        for (int i = 64; i < 80; i++)
        {
            data[247] = (byte)i;
            if (sha1Checksum(data) == -1422416748)
            {
                break;
            }
        }

        for (int i = -34; i < -18; i++)
        {
            data[248] = (byte)i;
            if (sha1Checksum(data) == 1592148267)
            {
                break;
            }
        }

        for (int i = 99; i < 105; i++)
        {
            data[249] = (byte)i;
            if (sha1Checksum(data) == -609636692)
            {
                break;
            }
        }

        for (int i = -50; i < -24; i++)
        {
            data[250] = (byte)i;
            if (sha1Checksum(data) == 739315607)
            {
                break;
            }
        }

        for (int i = -44; i < -31; i++)
        {
            data[251] = (byte)i;
            if (sha1Checksum(data) == -1181425303)
            {
                break;
            }
        }

        for (int i = -27; i < -4; i++)
        {
            data[252] = (byte)i;
            if (sha1Checksum(data) == -1415827070)
            {
                break;
            }
        }

        for (int i = -121; i < -95; i++)
        {
            data[253] = (byte)i;
            if (sha1Checksum(data) == 582410236)
            {
                break;
            }
        }

        for (int i = -93; i < -77; i++)
        {
            data[254] = (byte)i;
            if (sha1Checksum(data) == 1383358248)
            {
                break;
            }
        }

        for (int i = -117; i < -107; i++)
        {
            data[255] = (byte)i;
            if (sha1Checksum(data) == -2017806819)
            {
                break;
            }
        }

        for (int i = -128; i < -111; i++)
        {
            data[256] = (byte)i;
            if (sha1Checksum(data) == 949491907)
            {
                break;
            }
        }

        for (int i = -113; i < -89; i++)
        {
            data[257] = (byte)i;
            if (sha1Checksum(data) == 660765888)
            {
                break;
            }
        }

        for (int i = -46; i < -35; i++)
        {
            data[258] = (byte)i;
            if (sha1Checksum(data) == 597362958)
            {
                break;
            }
        }

        for (int i = -122; i < -101; i++)
        {
            data[259] = (byte)i;
            if (sha1Checksum(data) == -247962619)
            {
                break;
            }
        }

        for (int i = -100; i < -88; i++)
        {
            data[260] = (byte)i;
            if (sha1Checksum(data) == -4254616)
            {
                break;
            }
        }

        for (int i = 79; i < 98; i++)
        {
            data[261] = (byte)i;
            if (sha1Checksum(data) == 268126725)
            {
                break;
            }
        }

        for (int i = 88; i < 107; i++)
        {
            data[262] = (byte)i;
            if (sha1Checksum(data) == 233891575)
            {
                break;
            }
        }

        for (int i = -115; i < -97; i++)
        {
            data[263] = (byte)i;
            if (sha1Checksum(data) == -1618626668)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -13; i < 3; i++)
        {
            data[264] = (byte)i;
            if (sha1Checksum(data) == -1618626668)
            {
                break;
            }
        }

        for (int i = 14; i < 32; i++)
        {
            data[265] = (byte)i;
            if (sha1Checksum(data) == -1815777125)
            {
                break;
            }
        }

        for (int i = 39; i < 65; i++)
        {
            data[266] = (byte)i;
            if (sha1Checksum(data) == -1463829541)
            {
                break;
            }
        }

        for (int i = -77; i < -49; i++)
        {
            data[267] = (byte)i;
            if (sha1Checksum(data) == 1685571085)
            {
                break;
            }
        }

        for (int i = -69; i < -47; i++)
        {
            data[268] = (byte)i;
            if (sha1Checksum(data) == -1050407753)
            {
                break;
            }
        }

        for (int i = -128; i < -121; i++)
        {
            data[269] = (byte)i;
            if (sha1Checksum(data) == 1235182026)
            {
                break;
            }
        }

        for (int i = -27; i < -16; i++)
        {
            data[270] = (byte)i;
            if (sha1Checksum(data) == 590262372)
            {
                break;
            }
        }

        for (int i = 21; i < 29; i++)
        {
            data[271] = (byte)i;
            if (sha1Checksum(data) == 846894709)
            {
                break;
            }
        }

        for (int i = 89; i < 108; i++)
        {
            data[272] = (byte)i;
            if (sha1Checksum(data) == -1684558530)
            {
                break;
            }
        }

        for (int i = -68; i < -49; i++)
        {
            data[273] = (byte)i;
            if (sha1Checksum(data) == -1769714855)
            {
                break;
            }
        }

        for (int i = -128; i < -113; i++)
        {
            data[274] = (byte)i;
            if (sha1Checksum(data) == -17415604)
            {
                break;
            }
        }

        for (int i = 71; i < 86; i++)
        {
            data[275] = (byte)i;
            if (sha1Checksum(data) == 1998606912)
            {
                break;
            }
        }

        for (int i = -8; i < 8; i++)
        {
            data[276] = (byte)i;
            if (sha1Checksum(data) == 819414182)
            {
                break;
            }
        }

        for (int i = 112; i < 128; i++)
        {
            data[277] = (byte)i;
            if (sha1Checksum(data) == -479770354)
            {
                break;
            }
        }

        for (int i = 16; i < 33; i++)
        {
            data[278] = (byte)i;
            if (sha1Checksum(data) == -1341136407)
            {
                break;
            }
        }

        for (int i = 102; i < 126; i++)
        {
            data[279] = (byte)i;
            if (sha1Checksum(data) == 1948921170)
            {
                break;
            }
        }

        for (int i = 72; i < 79; i++)
        {
            data[280] = (byte)i;
            if (sha1Checksum(data) == -1981050920)
            {
                break;
            }
        }

        for (int i = 29; i < 31; i++)
        {
            data[281] = (byte)i;
            if (sha1Checksum(data) == -1394252807)
            {
                break;
            }
        }

        for (int i = 79; i < 88; i++)
        {
            data[282] = (byte)i;
            if (sha1Checksum(data) == -523958983)
            {
                break;
            }
        }

        for (int i = -1; i < 17; i++)
        {
            data[283] = (byte)i;
            if (sha1Checksum(data) == 976946860)
            {
                break;
            }
        }

        for (int i = -91; i < -74; i++)
        {
            data[284] = (byte)i;
            if (sha1Checksum(data) == -1515458826)
            {
                break;
            }
        }

        for (int i = -61; i < -49; i++)
        {
            data[285] = (byte)i;
            if (sha1Checksum(data) == 1444740391)
            {
                break;
            }
        }

        for (int i = -59; i < -38; i++)
        {
            data[286] = (byte)i;
            if (sha1Checksum(data) == 122996297)
            {
                break;
            }
        }

        for (int i = -19; i < 3; i++)
        {
            data[287] = (byte)i;
            if (sha1Checksum(data) == 32530984)
            {
                break;
            }
        }

        for (int i = -56; i < -35; i++)
        {
            data[288] = (byte)i;
            if (sha1Checksum(data) == -113507188)
            {
                break;
            }
        }

        for (int i = 72; i < 86; i++)
        {
            data[289] = (byte)i;
            if (sha1Checksum(data) == 458892442)
            {
                break;
            }
        }

        for (int i = -72; i < -57; i++)
        {
            data[290] = (byte)i;
            if (sha1Checksum(data) == 809076350)
            {
                break;
            }
        }

        for (int i = 41; i < 68; i++)
        {
            data[291] = (byte)i;
            if (sha1Checksum(data) == -788599156)
            {
                break;
            }
        }

        for (int i = -17; i < -8; i++)
        {
            data[292] = (byte)i;
            if (sha1Checksum(data) == -988788359)
            {
                break;
            }
        }

        for (int i = 49; i < 52; i++)
        {
            data[293] = (byte)i;
            if (sha1Checksum(data) == 1035110409)
            {
                break;
            }
        }

        for (int i = -62; i < -50; i++)
        {
            data[294] = (byte)i;
            if (sha1Checksum(data) == 767922050)
            {
                break;
            }
        }

        for (int i = -4; i < 10; i++)
        {
            data[295] = (byte)i;
            if (sha1Checksum(data) == -1037770846)
            {
                break;
            }
        }

        for (int i = -72; i < -64; i++)
        {
            data[296] = (byte)i;
            if (sha1Checksum(data) == 687720941)
            {
                break;
            }
        }

        for (int i = -29; i < -24; i++)
        {
            data[297] = (byte)i;
            if (sha1Checksum(data) == -471934102)
            {
                break;
            }
        }

        for (int i = -119; i < -109; i++)
        {
            data[298] = (byte)i;
            if (sha1Checksum(data) == 967218203)
            {
                break;
            }
        }

        for (int i = 80; i < 88; i++)
        {
            data[299] = (byte)i;
            if (sha1Checksum(data) == -766339262)
            {
                break;
            }
        }

        for (int i = 44; i < 65; i++)
        {
            data[300] = (byte)i;
            if (sha1Checksum(data) == 2076136438)
            {
                break;
            }
        }

        for (int i = -121; i < -108; i++)
        {
            data[301] = (byte)i;
            if (sha1Checksum(data) == 1340893915)
            {
                break;
            }
        }

        for (int i = -120; i < -115; i++)
        {
            data[302] = (byte)i;
            if (sha1Checksum(data) == 1937625851)
            {
                break;
            }
        }

        for (int i = -63; i < -60; i++)
        {
            data[303] = (byte)i;
            if (sha1Checksum(data) == -1687158970)
            {
                break;
            }
        }

        for (int i = 104; i < 123; i++)
        {
            data[304] = (byte)i;
            if (sha1Checksum(data) == -411342268)
            {
                break;
            }
        }

        for (int i = 33; i < 46; i++)
        {
            data[305] = (byte)i;
            if (sha1Checksum(data) == -720317027)
            {
                break;
            }
        }

        for (int i = -5; i < 10; i++)
        {
            data[306] = (byte)i;
            if (sha1Checksum(data) == -859574357)
            {
                break;
            }
        }

        for (int i = -40; i < -26; i++)
        {
            data[307] = (byte)i;
            if (sha1Checksum(data) == -1444841394)
            {
                break;
            }
        }

        for (int i = -70; i < -44; i++)
        {
            data[308] = (byte)i;
            if (sha1Checksum(data) == -1317585281)
            {
                break;
            }
        }

        for (int i = -14; i < -5; i++)
        {
            data[309] = (byte)i;
            if (sha1Checksum(data) == 2121373221)
            {
                break;
            }
        }

        for (int i = 86; i < 100; i++)
        {
            data[310] = (byte)i;
            if (sha1Checksum(data) == 1448323319)
            {
                break;
            }
        }

        for (int i = -52; i < -25; i++)
        {
            data[311] = (byte)i;
            if (sha1Checksum(data) == -1531171820)
            {
                break;
            }
        }

        for (int i = -75; i < -60; i++)
        {
            data[312] = (byte)i;
            if (sha1Checksum(data) == -436849088)
            {
                break;
            }
        }

        for (int i = 22; i < 34; i++)
        {
            data[313] = (byte)i;
            if (sha1Checksum(data) == 37726957)
            {
                break;
            }
        }

        for (int i = 43; i < 61; i++)
        {
            data[314] = (byte)i;
            if (sha1Checksum(data) == 1489592371)
            {
                break;
            }
        }

        for (int i = -123; i < -108; i++)
        {
            data[315] = (byte)i;
            if (sha1Checksum(data) == -914058357)
            {
                break;
            }
        }

        for (int i = -75; i < -56; i++)
        {
            data[316] = (byte)i;
            if (sha1Checksum(data) == -25047929)
            {
                break;
            }
        }

        for (int i = 63; i < 69; i++)
        {
            data[317] = (byte)i;
            if (sha1Checksum(data) == -594445489)
            {
                break;
            }
        }

        for (int i = -71; i < -44; i++)
        {
            data[318] = (byte)i;
            if (sha1Checksum(data) == 563255168)
            {
                break;
            }
        }

        for (int i = -128; i < -111; i++)
        {
            data[319] = (byte)i;
            if (sha1Checksum(data) == -137974892)
            {
                break;
            }
        }

        for (int i = -61; i < -51; i++)
        {
            data[320] = (byte)i;
            if (sha1Checksum(data) == 1920938334)
            {
                break;
            }
        }

        for (int i = -53; i < -34; i++)
        {
            data[321] = (byte)i;
            if (sha1Checksum(data) == 653502976)
            {
                break;
            }
        }

        for (int i = 39; i < 52; i++)
        {
            data[322] = (byte)i;
            if (sha1Checksum(data) == -2100477564)
            {
                break;
            }
        }

        for (int i = -80; i < -58; i++)
        {
            data[323] = (byte)i;
            if (sha1Checksum(data) == 413843436)
            {
                break;
            }
        }

        for (int i = 24; i < 43; i++)
        {
            data[324] = (byte)i;
            if (sha1Checksum(data) == 1140437442)
            {
                break;
            }
        }

        for (int i = -98; i < -86; i++)
        {
            data[325] = (byte)i;
            if (sha1Checksum(data) == 1371118382)
            {
                break;
            }
        }

        for (int i = -88; i < -63; i++)
        {
            data[326] = (byte)i;
            if (sha1Checksum(data) == -1983466555)
            {
                break;
            }
        }

        for (int i = -40; i < -25; i++)
        {
            data[327] = (byte)i;
            if (sha1Checksum(data) == -1166569083)
            {
                break;
            }
        }

        for (int i = 64; i < 72; i++)
        {
            data[328] = (byte)i;
            if (sha1Checksum(data) == -55961559)
            {
                break;
            }
        }

        for (int i = 88; i < 101; i++)
        {
            data[329] = (byte)i;
            if (sha1Checksum(data) == -809900028)
            {
                break;
            }
        }

        for (int i = -63; i < -48; i++)
        {
            data[330] = (byte)i;
            if (sha1Checksum(data) == -648978720)
            {
                break;
            }
        }

        for (int i = -36; i < -28; i++)
        {
            data[331] = (byte)i;
            if (sha1Checksum(data) == -2117625306)
            {
                break;
            }
        }

        for (int i = 4; i < 14; i++)
        {
            data[332] = (byte)i;
            if (sha1Checksum(data) == 303352414)
            {
                break;
            }
        }

        for (int i = 98; i < 127; i++)
        {
            data[333] = (byte)i;
            if (sha1Checksum(data) == -1605505581)
            {
                break;
            }
        }

        for (int i = 44; i < 57; i++)
        {
            data[334] = (byte)i;
            if (sha1Checksum(data) == 1160536909)
            {
                break;
            }
        }

        for (int i = -85; i < -61; i++)
        {
            data[335] = (byte)i;
            if (sha1Checksum(data) == -152824502)
            {
                break;
            }
        }

        for (int i = -103; i < -94; i++)
        {
            data[336] = (byte)i;
            if (sha1Checksum(data) == -307470269)
            {
                break;
            }
        }

        for (int i = -117; i < -114; i++)
        {
            data[337] = (byte)i;
            if (sha1Checksum(data) == -1491222534)
            {
                break;
            }
        }

        for (int i = 109; i < 128; i++)
        {
            data[338] = (byte)i;
            if (sha1Checksum(data) == -1234556015)
            {
                break;
            }
        }

        for (int i = -83; i < -69; i++)
        {
            data[339] = (byte)i;
            if (sha1Checksum(data) == -647472582)
            {
                break;
            }
        }

        for (int i = 61; i < 78; i++)
        {
            data[340] = (byte)i;
            if (sha1Checksum(data) == -1398323479)
            {
                break;
            }
        }

        for (int i = 8; i < 22; i++)
        {
            data[341] = (byte)i;
            if (sha1Checksum(data) == -731302028)
            {
                break;
            }
        }

        for (int i = 95; i < 103; i++)
        {
            data[342] = (byte)i;
            if (sha1Checksum(data) == 770425239)
            {
                break;
            }
        }

        for (int i = -77; i < -60; i++)
        {
            data[343] = (byte)i;
            if (sha1Checksum(data) == 482759492)
            {
                break;
            }
        }

        for (int i = -4; i < 11; i++)
        {
            data[344] = (byte)i;
            if (sha1Checksum(data) == -1703260367)
            {
                break;
            }
        }

        for (int i = -29; i < -14; i++)
        {
            data[345] = (byte)i;
            if (sha1Checksum(data) == 6195180)
            {
                break;
            }
        }

        for (int i = -98; i < -96; i++)
        {
            data[346] = (byte)i;
            if (sha1Checksum(data) == 1324505979)
            {
                break;
            }
        }

        for (int i = 116; i < 128; i++)
        {
            data[347] = (byte)i;
            if (sha1Checksum(data) == 1346380413)
            {
                break;
            }
        }

        for (int i = -73; i < -68; i++)
        {
            data[348] = (byte)i;
            if (sha1Checksum(data) == 1427510135)
            {
                break;
            }
        }

        for (int i = 103; i < 128; i++)
        {
            data[349] = (byte)i;
            if (sha1Checksum(data) == -1700953854)
            {
                break;
            }
        }

        for (int i = -93; i < -78; i++)
        {
            data[350] = (byte)i;
            if (sha1Checksum(data) == 1865274079)
            {
                break;
            }
        }

        for (int i = 118; i < 128; i++)
        {
            data[351] = (byte)i;
            if (sha1Checksum(data) == 1148969180)
            {
                break;
            }
        }

        for (int i = -66; i < -52; i++)
        {
            data[352] = (byte)i;
            if (sha1Checksum(data) == -2130437498)
            {
                break;
            }
        }

        for (int i = 84; i < 101; i++)
        {
            data[353] = (byte)i;
            if (sha1Checksum(data) == 644594759)
            {
                break;
            }
        }

        for (int i = 76; i < 87; i++)
        {
            data[354] = (byte)i;
            if (sha1Checksum(data) == -1698079660)
            {
                break;
            }
        }

        for (int i = 62; i < 73; i++)
        {
            data[355] = (byte)i;
            if (sha1Checksum(data) == -260400680)
            {
                break;
            }
        }

        for (int i = 50; i < 58; i++)
        {
            data[356] = (byte)i;
            if (sha1Checksum(data) == 2095679180)
            {
                break;
            }
        }

        for (int i = 1; i < 13; i++)
        {
            data[357] = (byte)i;
            if (sha1Checksum(data) == 1191028414)
            {
                break;
            }
        }

        for (int i = -15; i < -1; i++)
        {
            data[358] = (byte)i;
            if (sha1Checksum(data) == 1081793787)
            {
                break;
            }
        }

        for (int i = -18; i < -9; i++)
        {
            data[359] = (byte)i;
            if (sha1Checksum(data) == 1973662307)
            {
                break;
            }
        }

        for (int i = -42; i < -25; i++)
        {
            data[360] = (byte)i;
            if (sha1Checksum(data) == 83260802)
            {
                break;
            }
        }

        for (int i = -16; i < -11; i++)
        {
            data[361] = (byte)i;
            if (sha1Checksum(data) == 1651171653)
            {
                break;
            }
        }

        for (int i = -16; i < 3; i++)
        {
            data[362] = (byte)i;
            if (sha1Checksum(data) == -920501981)
            {
                break;
            }
        }

        for (int i = -121; i < -106; i++)
        {
            data[363] = (byte)i;
            if (sha1Checksum(data) == -1826555593)
            {
                break;
            }
        }

        for (int i = -35; i < -14; i++)
        {
            data[364] = (byte)i;
            if (sha1Checksum(data) == -672673420)
            {
                break;
            }
        }

        for (int i = -92; i < -67; i++)
        {
            data[365] = (byte)i;
            if (sha1Checksum(data) == 2104964101)
            {
                break;
            }
        }

        for (int i = 109; i < 116; i++)
        {
            data[366] = (byte)i;
            if (sha1Checksum(data) == -45659287)
            {
                break;
            }
        }

        for (int i = -43; i < -31; i++)
        {
            data[367] = (byte)i;
            if (sha1Checksum(data) == -2042457338)
            {
                break;
            }
        }

        for (int i = 26; i < 41; i++)
        {
            data[368] = (byte)i;
            if (sha1Checksum(data) == 1293592998)
            {
                break;
            }
        }

        for (int i = 118; i < 128; i++)
        {
            data[369] = (byte)i;
            if (sha1Checksum(data) == -1286259721)
            {
                break;
            }
        }

        for (int i = 51; i < 73; i++)
        {
            data[370] = (byte)i;
            if (sha1Checksum(data) == -199944570)
            {
                break;
            }
        }

        for (int i = 97; i < 103; i++)
        {
            data[371] = (byte)i;
            if (sha1Checksum(data) == 1703501043)
            {
                break;
            }
        }

        for (int i = -78; i < -66; i++)
        {
            data[372] = (byte)i;
            if (sha1Checksum(data) == 1183391339)
            {
                break;
            }
        }

        // This range holds only 127, the top of the byte range, so the byte is 127 either way.
        for (int i = 127; i < 128; i++)
        {
            data[373] = (byte)i;
            if (sha1Checksum(data) == -1769942100)
            {
                break;
            }
        }

        for (int i = 47; i < 60; i++)
        {
            data[374] = (byte)i;
            if (sha1Checksum(data) == -2000786534)
            {
                break;
            }
        }

        for (int i = 33; i < 53; i++)
        {
            data[375] = (byte)i;
            if (sha1Checksum(data) == 1452595835)
            {
                break;
            }
        }

        for (int i = -128; i < -111; i++)
        {
            data[376] = (byte)i;
            if (sha1Checksum(data) == 5228527)
            {
                break;
            }
        }

        for (int i = 45; i < 65; i++)
        {
            data[377] = (byte)i;
            if (sha1Checksum(data) == -2103080827)
            {
                break;
            }
        }

        for (int i = -7; i < -4; i++)
        {
            data[378] = (byte)i;
            if (sha1Checksum(data) == -591438397)
            {
                break;
            }
        }

        for (int i = -23; i < -18; i++)
        {
            data[379] = (byte)i;
            if (sha1Checksum(data) == 1281578419)
            {
                break;
            }
        }

        for (int i = 42; i < 55; i++)
        {
            data[380] = (byte)i;
            if (sha1Checksum(data) == -984317964)
            {
                break;
            }
        }

        for (int i = -6; i < 6; i++)
        {
            data[381] = (byte)i;
            if (sha1Checksum(data) == -1017172400)
            {
                break;
            }
        }

        for (int i = -41; i < -23; i++)
        {
            data[382] = (byte)i;
            if (sha1Checksum(data) == -835790750)
            {
                break;
            }
        }

        for (int i = 51; i < 70; i++)
        {
            data[383] = (byte)i;
            if (sha1Checksum(data) == 1376806710)
            {
                break;
            }
        }

        for (int i = 50; i < 73; i++)
        {
            data[384] = (byte)i;
            if (sha1Checksum(data) == -565229)
            {
                break;
            }
        }

        for (int i = 54; i < 75; i++)
        {
            data[385] = (byte)i;
            if (sha1Checksum(data) == 1547591849)
            {
                break;
            }
        }

        for (int i = -30; i < -12; i++)
        {
            data[386] = (byte)i;
            if (sha1Checksum(data) == -1591921181)
            {
                break;
            }
        }

        for (int i = -90; i < -69; i++)
        {
            data[387] = (byte)i;
            if (sha1Checksum(data) == 2004662855)
            {
                break;
            }
        }

        for (int i = 13; i < 30; i++)
        {
            data[388] = (byte)i;
            if (sha1Checksum(data) == 1599843576)
            {
                break;
            }
        }

        for (int i = -9; i < 7; i++)
        {
            data[389] = (byte)i;
            if (sha1Checksum(data) == -781090872)
            {
                break;
            }
        }

        for (int i = -124; i < -99; i++)
        {
            data[390] = (byte)i;
            if (sha1Checksum(data) == 74848205)
            {
                break;
            }
        }

        for (int i = -77; i < -68; i++)
        {
            data[391] = (byte)i;
            if (sha1Checksum(data) == 1239037961)
            {
                break;
            }
        }

        for (int i = 60; i < 69; i++)
        {
            data[392] = (byte)i;
            if (sha1Checksum(data) == 1322506104)
            {
                break;
            }
        }

        for (int i = -124; i < -120; i++)
        {
            data[393] = (byte)i;
            if (sha1Checksum(data) == 1955971779)
            {
                break;
            }
        }

        for (int i = -66; i < -40; i++)
        {
            data[394] = (byte)i;
            if (sha1Checksum(data) == -1660200345)
            {
                break;
            }
        }

        for (int i = 27; i < 32; i++)
        {
            data[395] = (byte)i;
            if (sha1Checksum(data) == 75877586)
            {
                break;
            }
        }

        for (int i = 77; i < 104; i++)
        {
            data[396] = (byte)i;
            if (sha1Checksum(data) == 7167697)
            {
                break;
            }
        }

        for (int i = -87; i < -73; i++)
        {
            data[397] = (byte)i;
            if (sha1Checksum(data) == -767221223)
            {
                break;
            }
        }

        for (int i = 101; i < 113; i++)
        {
            data[398] = (byte)i;
            if (sha1Checksum(data) == 776982017)
            {
                break;
            }
        }

        for (int i = 47; i < 63; i++)
        {
            data[399] = (byte)i;
            if (sha1Checksum(data) == 645594878)
            {
                break;
            }
        }

        for (int i = -116; i < -94; i++)
        {
            data[400] = (byte)i;
            if (sha1Checksum(data) == -96892788)
            {
                break;
            }
        }

        for (int i = 80; i < 88; i++)
        {
            data[401] = (byte)i;
            if (sha1Checksum(data) == -2115675783)
            {
                break;
            }
        }

        for (int i = -15; i < -12; i++)
        {
            data[402] = (byte)i;
            if (sha1Checksum(data) == -1735972863)
            {
                break;
            }
        }

        for (int i = 80; i < 96; i++)
        {
            data[403] = (byte)i;
            if (sha1Checksum(data) == 1996910530)
            {
                break;
            }
        }

        for (int i = -75; i < -64; i++)
        {
            data[404] = (byte)i;
            if (sha1Checksum(data) == 1799516751)
            {
                break;
            }
        }

        for (int i = -21; i < 1; i++)
        {
            data[405] = (byte)i;
            if (sha1Checksum(data) == 160662165)
            {
                break;
            }
        }

        for (int i = -7; i < 18; i++)
        {
            data[406] = (byte)i;
            if (sha1Checksum(data) == 187166195)
            {
                break;
            }
        }

        for (int i = 28; i < 43; i++)
        {
            data[407] = (byte)i;
            if (sha1Checksum(data) == -184032776)
            {
                break;
            }
        }

        for (int i = -41; i < -32; i++)
        {
            data[408] = (byte)i;
            if (sha1Checksum(data) == -1048675602)
            {
                break;
            }
        }

        for (int i = -97; i < -68; i++)
        {
            data[409] = (byte)i;
            if (sha1Checksum(data) == -1715507858)
            {
                break;
            }
        }

        for (int i = -60; i < -41; i++)
        {
            data[410] = (byte)i;
            if (sha1Checksum(data) == 1598349360)
            {
                break;
            }
        }

        for (int i = -13; i < 17; i++)
        {
            data[411] = (byte)i;
            if (sha1Checksum(data) == -669931005)
            {
                break;
            }
        }

        for (int i = -98; i < -73; i++)
        {
            data[412] = (byte)i;
            if (sha1Checksum(data) == -1700867261)
            {
                break;
            }
        }

        for (int i = -36; i < -26; i++)
        {
            data[413] = (byte)i;
            if (sha1Checksum(data) == 1251208460)
            {
                break;
            }
        }

        for (int i = 111; i < 123; i++)
        {
            data[414] = (byte)i;
            if (sha1Checksum(data) == -2077939633)
            {
                break;
            }
        }

        for (int i = -7; i < 19; i++)
        {
            data[415] = (byte)i;
            if (sha1Checksum(data) == 1511293889)
            {
                break;
            }
        }

        for (int i = 93; i < 105; i++)
        {
            data[416] = (byte)i;
            if (sha1Checksum(data) == 1111400976)
            {
                break;
            }
        }

        for (int i = 101; i < 115; i++)
        {
            data[417] = (byte)i;
            if (sha1Checksum(data) == -95429171)
            {
                break;
            }
        }

        for (int i = -123; i < -113; i++)
        {
            data[418] = (byte)i;
            if (sha1Checksum(data) == -258255647)
            {
                break;
            }
        }

        for (int i = 15; i < 46; i++)
        {
            data[419] = (byte)i;
            if (sha1Checksum(data) == 2117902228)
            {
                break;
            }
        }

        for (int i = -98; i < -89; i++)
        {
            data[420] = (byte)i;
            if (sha1Checksum(data) == 230277223)
            {
                break;
            }
        }

        for (int i = 32; i < 48; i++)
        {
            data[421] = (byte)i;
            if (sha1Checksum(data) == 2132340283)
            {
                break;
            }
        }

        for (int i = 10; i < 18; i++)
        {
            data[422] = (byte)i;
            if (sha1Checksum(data) == -34321199)
            {
                break;
            }
        }

        for (int i = 80; i < 91; i++)
        {
            data[423] = (byte)i;
            if (sha1Checksum(data) == 1187742475)
            {
                break;
            }
        }

        for (int i = 16; i < 40; i++)
        {
            data[424] = (byte)i;
            if (sha1Checksum(data) == 1948272977)
            {
                break;
            }
        }

        for (int i = -65; i < -41; i++)
        {
            data[425] = (byte)i;
            if (sha1Checksum(data) == 26546453)
            {
                break;
            }
        }

        for (int i = -83; i < -53; i++)
        {
            data[426] = (byte)i;
            if (sha1Checksum(data) == -829210480)
            {
                break;
            }
        }

        for (int i = -83; i < -69; i++)
        {
            data[427] = (byte)i;
            if (sha1Checksum(data) == -810553553)
            {
                break;
            }
        }

        for (int i = 66; i < 84; i++)
        {
            data[428] = (byte)i;
            if (sha1Checksum(data) == -882287214)
            {
                break;
            }
        }

        for (int i = -100; i < -80; i++)
        {
            data[429] = (byte)i;
            if (sha1Checksum(data) == 1290595343)
            {
                break;
            }
        }

        for (int i = 30; i < 38; i++)
        {
            data[430] = (byte)i;
            if (sha1Checksum(data) == -1087263803)
            {
                break;
            }
        }

        for (int i = 104; i < 115; i++)
        {
            data[431] = (byte)i;
            if (sha1Checksum(data) == -1831507559)
            {
                break;
            }
        }

        for (int i = -84; i < -57; i++)
        {
            data[432] = (byte)i;
            if (sha1Checksum(data) == -1839392542)
            {
                break;
            }
        }

        for (int i = -28; i < -17; i++)
        {
            data[433] = (byte)i;
            if (sha1Checksum(data) == 1177585204)
            {
                break;
            }
        }

        for (int i = 14; i < 29; i++)
        {
            data[434] = (byte)i;
            if (sha1Checksum(data) == 871265372)
            {
                break;
            }
        }

        for (int i = 108; i < 124; i++)
        {
            data[435] = (byte)i;
            if (sha1Checksum(data) == 2008922974)
            {
                break;
            }
        }

        for (int i = -10; i < 4; i++)
        {
            data[436] = (byte)i;
            if (sha1Checksum(data) == 1587448690)
            {
                break;
            }
        }

        for (int i = -120; i < -100; i++)
        {
            data[437] = (byte)i;
            if (sha1Checksum(data) == -965554730)
            {
                break;
            }
        }

        for (int i = -87; i < -66; i++)
        {
            data[438] = (byte)i;
            if (sha1Checksum(data) == -608041304)
            {
                break;
            }
        }

        for (int i = 63; i < 82; i++)
        {
            data[439] = (byte)i;
            if (sha1Checksum(data) == -467772164)
            {
                break;
            }
        }

        for (int i = -90; i < -83; i++)
        {
            data[440] = (byte)i;
            if (sha1Checksum(data) == -2007967750)
            {
                break;
            }
        }

        for (int i = 3; i < 21; i++)
        {
            data[441] = (byte)i;
            if (sha1Checksum(data) == 886305945)
            {
                break;
            }
        }

        for (int i = -31; i < -14; i++)
        {
            data[442] = (byte)i;
            if (sha1Checksum(data) == -109480788)
            {
                break;
            }
        }

        for (int i = -18; i < -6; i++)
        {
            data[443] = (byte)i;
            if (sha1Checksum(data) == -1484171331)
            {
                break;
            }
        }

        for (int i = -113; i < -90; i++)
        {
            data[444] = (byte)i;
            if (sha1Checksum(data) == -800176729)
            {
                break;
            }
        }

        for (int i = 64; i < 67; i++)
        {
            data[445] = (byte)i;
            if (sha1Checksum(data) == -1713146470)
            {
                break;
            }
        }

        for (int i = -18; i < -1; i++)
        {
            data[446] = (byte)i;
            if (sha1Checksum(data) == -40890846)
            {
                break;
            }
        }

        for (int i = -39; i < -24; i++)
        {
            data[447] = (byte)i;
            if (sha1Checksum(data) == 2084222433)
            {
                break;
            }
        }

        for (int i = -56; i < -43; i++)
        {
            data[448] = (byte)i;
            if (sha1Checksum(data) == -1752619958)
            {
                break;
            }
        }

        for (int i = -79; i < -59; i++)
        {
            data[449] = (byte)i;
            if (sha1Checksum(data) == -100960468)
            {
                break;
            }
        }

        for (int i = -97; i < -80; i++)
        {
            data[450] = (byte)i;
            if (sha1Checksum(data) == -1127535460)
            {
                break;
            }
        }

        for (int i = -94; i < -70; i++)
        {
            data[451] = (byte)i;
            if (sha1Checksum(data) == -663493602)
            {
                break;
            }
        }

        for (int i = 120; i < 125; i++)
        {
            data[452] = (byte)i;
            if (sha1Checksum(data) == 1665596626)
            {
                break;
            }
        }

        for (int i = -102; i < -92; i++)
        {
            data[453] = (byte)i;
            if (sha1Checksum(data) == 1480439340)
            {
                break;
            }
        }

        for (int i = -126; i < -106; i++)
        {
            data[454] = (byte)i;
            if (sha1Checksum(data) == -984574633)
            {
                break;
            }
        }

        for (int i = 89; i < 107; i++)
        {
            data[455] = (byte)i;
            if (sha1Checksum(data) == 1654848253)
            {
                break;
            }
        }

        for (int i = 46; i < 64; i++)
        {
            data[456] = (byte)i;
            if (sha1Checksum(data) == 1839810365)
            {
                break;
            }
        }

        for (int i = 47; i < 67; i++)
        {
            data[457] = (byte)i;
            if (sha1Checksum(data) == 597326811)
            {
                break;
            }
        }

        for (int i = -8; i < 12; i++)
        {
            data[458] = (byte)i;
            if (sha1Checksum(data) == -411728412)
            {
                break;
            }
        }

        for (int i = -80; i < -68; i++)
        {
            data[459] = (byte)i;
            if (sha1Checksum(data) == -1569408786)
            {
                break;
            }
        }

        for (int i = 50; i < 56; i++)
        {
            data[460] = (byte)i;
            if (sha1Checksum(data) == 1228667187)
            {
                break;
            }
        }

        for (int i = -33; i < -25; i++)
        {
            data[461] = (byte)i;
            if (sha1Checksum(data) == 420484185)
            {
                break;
            }
        }

        for (int i = 1; i < 22; i++)
        {
            data[462] = (byte)i;
            if (sha1Checksum(data) == -776450758)
            {
                break;
            }
        }

        for (int i = -51; i < -29; i++)
        {
            data[463] = (byte)i;
            if (sha1Checksum(data) == 1911576495)
            {
                break;
            }
        }

        for (int i = -79; i < -62; i++)
        {
            data[464] = (byte)i;
            if (sha1Checksum(data) == -1217642648)
            {
                break;
            }
        }

        for (int i = -6; i < 12; i++)
        {
            data[465] = (byte)i;
            if (sha1Checksum(data) == -2015396970)
            {
                break;
            }
        }

        for (int i = 79; i < 94; i++)
        {
            data[466] = (byte)i;
            if (sha1Checksum(data) == -1396486439)
            {
                break;
            }
        }

        for (int i = -102; i < -88; i++)
        {
            data[467] = (byte)i;
            if (sha1Checksum(data) == 1336528277)
            {
                break;
            }
        }

        for (int i = -108; i < -94; i++)
        {
            data[468] = (byte)i;
            if (sha1Checksum(data) == 1711294442)
            {
                break;
            }
        }

        for (int i = 52; i < 65; i++)
        {
            data[469] = (byte)i;
            if (sha1Checksum(data) == 950374237)
            {
                break;
            }
        }

        for (int i = 98; i < 118; i++)
        {
            data[470] = (byte)i;
            if (sha1Checksum(data) == -758761369)
            {
                break;
            }
        }

        for (int i = -121; i < -91; i++)
        {
            data[471] = (byte)i;
            if (sha1Checksum(data) == -2014193839)
            {
                break;
            }
        }

        for (int i = -106; i < -90; i++)
        {
            data[472] = (byte)i;
            if (sha1Checksum(data) == -1899058977)
            {
                break;
            }
        }

        for (int i = -80; i < -60; i++)
        {
            data[473] = (byte)i;
            if (sha1Checksum(data) == -1013918043)
            {
                break;
            }
        }

        for (int i = 56; i < 76; i++)
        {
            data[474] = (byte)i;
            if (sha1Checksum(data) == -946822628)
            {
                break;
            }
        }

        for (int i = 67; i < 74; i++)
        {
            data[475] = (byte)i;
            if (sha1Checksum(data) == 1849139478)
            {
                break;
            }
        }

        for (int i = 68; i < 95; i++)
        {
            data[476] = (byte)i;
            if (sha1Checksum(data) == -1754969557)
            {
                break;
            }
        }

        for (int i = 78; i < 93; i++)
        {
            data[477] = (byte)i;
            if (sha1Checksum(data) == 29248238)
            {
                break;
            }
        }

        for (int i = -89; i < -71; i++)
        {
            data[478] = (byte)i;
            if (sha1Checksum(data) == -112566471)
            {
                break;
            }
        }

        for (int i = 1; i < 20; i++)
        {
            data[479] = (byte)i;
            if (sha1Checksum(data) == -2105651430)
            {
                break;
            }
        }

        for (int i = 79; i < 97; i++)
        {
            data[480] = (byte)i;
            if (sha1Checksum(data) == 493406598)
            {
                break;
            }
        }

        for (int i = 12; i < 42; i++)
        {
            data[481] = (byte)i;
            if (sha1Checksum(data) == -2075842749)
            {
                break;
            }
        }

        for (int i = -2; i < 12; i++)
        {
            data[482] = (byte)i;
            if (sha1Checksum(data) == 1514243914)
            {
                break;
            }
        }

        for (int i = 69; i < 86; i++)
        {
            data[483] = (byte)i;
            if (sha1Checksum(data) == -1534448646)
            {
                break;
            }
        }

        for (int i = 103; i < 110; i++)
        {
            data[484] = (byte)i;
            if (sha1Checksum(data) == -714543979)
            {
                break;
            }
        }

        for (int i = -38; i < -29; i++)
        {
            data[485] = (byte)i;
            if (sha1Checksum(data) == -354833703)
            {
                break;
            }
        }

        for (int i = 80; i < 90; i++)
        {
            data[486] = (byte)i;
            if (sha1Checksum(data) == 504529947)
            {
                break;
            }
        }

        for (int i = -64; i < -45; i++)
        {
            data[487] = (byte)i;
            if (sha1Checksum(data) == 209900982)
            {
                break;
            }
        }

        for (int i = -37; i < -15; i++)
        {
            data[488] = (byte)i;
            if (sha1Checksum(data) == -904977378)
            {
                break;
            }
        }

        for (int i = 46; i < 58; i++)
        {
            data[489] = (byte)i;
            if (sha1Checksum(data) == 2066762394)
            {
                break;
            }
        }

        for (int i = -23; i < -10; i++)
        {
            data[490] = (byte)i;
            if (sha1Checksum(data) == 1340166944)
            {
                break;
            }
        }

        for (int i = -83; i < -68; i++)
        {
            data[491] = (byte)i;
            if (sha1Checksum(data) == 863476571)
            {
                break;
            }
        }

        for (int i = 103; i < 118; i++)
        {
            data[492] = (byte)i;
            if (sha1Checksum(data) == -355744479)
            {
                break;
            }
        }

        for (int i = 111; i < 128; i++)
        {
            data[493] = (byte)i;
            if (sha1Checksum(data) == 574858773)
            {
                break;
            }
        }

        for (int i = 45; i < 64; i++)
        {
            data[494] = (byte)i;
            if (sha1Checksum(data) == 699007392)
            {
                break;
            }
        }

        for (int i = 29; i < 41; i++)
        {
            data[495] = (byte)i;
            if (sha1Checksum(data) == -83800046)
            {
                break;
            }
        }

        for (int i = -123; i < -102; i++)
        {
            data[496] = (byte)i;
            if (sha1Checksum(data) == 893889586)
            {
                break;
            }
        }

        for (int i = -90; i < -83; i++)
        {
            data[497] = (byte)i;
            if (sha1Checksum(data) == -1628922676)
            {
                break;
            }
        }

        for (int i = -44; i < -27; i++)
        {
            data[498] = (byte)i;
            if (sha1Checksum(data) == 955951532)
            {
                break;
            }
        }

        for (int i = -96; i < -75; i++)
        {
            data[499] = (byte)i;
            if (sha1Checksum(data) == -668716967)
            {
                break;
            }
        }

        for (int i = -124; i < -120; i++)
        {
            data[500] = (byte)i;
            if (sha1Checksum(data) == -1704254879)
            {
                break;
            }
        }

        for (int i = -50; i < -27; i++)
        {
            data[501] = (byte)i;
            if (sha1Checksum(data) == 947109896)
            {
                break;
            }
        }

        for (int i = -126; i < -106; i++)
        {
            data[502] = (byte)i;
            if (sha1Checksum(data) == 1729330682)
            {
                break;
            }
        }

        for (int i = -113; i < -93; i++)
        {
            data[503] = (byte)i;
            if (sha1Checksum(data) == 665440702)
            {
                break;
            }
        }

        for (int i = -77; i < -62; i++)
        {
            data[504] = (byte)i;
            if (sha1Checksum(data) == 453097445)
            {
                break;
            }
        }

        for (int i = -62; i < -35; i++)
        {
            data[505] = (byte)i;
            if (sha1Checksum(data) == -2130889558)
            {
                break;
            }
        }

        for (int i = -29; i < -17; i++)
        {
            data[506] = (byte)i;
            if (sha1Checksum(data) == -1894757317)
            {
                break;
            }
        }

        for (int i = 60; i < 73; i++)
        {
            data[507] = (byte)i;
            if (sha1Checksum(data) == -1698842967)
            {
                break;
            }
        }

        for (int i = 26; i < 45; i++)
        {
            data[508] = (byte)i;
            if (sha1Checksum(data) == -1343459743)
            {
                break;
            }
        }

        for (int i = -104; i < -84; i++)
        {
            data[509] = (byte)i;
            if (sha1Checksum(data) == 695263760)
            {
                break;
            }
        }

        for (int i = -94; i < -77; i++)
        {
            data[510] = (byte)i;
            if (sha1Checksum(data) == 1376585171)
            {
                break;
            }
        }

        for (int i = -95; i < -78; i++)
        {
            data[511] = (byte)i;
            if (sha1Checksum(data) == 1464956455)
            {
                break;
            }
        }

        for (int i = 115; i < 125; i++)
        {
            data[512] = (byte)i;
            if (sha1Checksum(data) == -1314718579)
            {
                break;
            }
        }

        for (int i = -115; i < -108; i++)
        {
            data[513] = (byte)i;
            if (sha1Checksum(data) == -2145299441)
            {
                break;
            }
        }

        for (int i = 76; i < 86; i++)
        {
            data[514] = (byte)i;
            if (sha1Checksum(data) == 2140516752)
            {
                break;
            }
        }

        for (int i = 70; i < 81; i++)
        {
            data[515] = (byte)i;
            if (sha1Checksum(data) == -1037102853)
            {
                break;
            }
        }

        for (int i = 42; i < 58; i++)
        {
            data[516] = (byte)i;
            if (sha1Checksum(data) == -528666447)
            {
                break;
            }
        }

        for (int i = 57; i < 67; i++)
        {
            data[517] = (byte)i;
            if (sha1Checksum(data) == 1350929707)
            {
                break;
            }
        }

        for (int i = -105; i < -82; i++)
        {
            data[518] = (byte)i;
            if (sha1Checksum(data) == -1682694272)
            {
                break;
            }
        }

        for (int i = 102; i < 107; i++)
        {
            data[519] = (byte)i;
            if (sha1Checksum(data) == 1662162881)
            {
                break;
            }
        }

        for (int i = 113; i < 126; i++)
        {
            data[520] = (byte)i;
            if (sha1Checksum(data) == 695954791)
            {
                break;
            }
        }

        for (int i = -48; i < -24; i++)
        {
            data[521] = (byte)i;
            if (sha1Checksum(data) == 921759095)
            {
                break;
            }
        }

        // This range holds a single candidate, -60, so the byte is set to -60 either way.
        for (int i = -60; i < -59; i++)
        {
            data[522] = (byte)i;
            if (sha1Checksum(data) == -1120173356)
            {
                break;
            }
        }

        for (int i = -63; i < -45; i++)
        {
            data[523] = (byte)i;
            if (sha1Checksum(data) == 1491606356)
            {
                break;
            }
        }

        for (int i = -61; i < -45; i++)
        {
            data[524] = (byte)i;
            if (sha1Checksum(data) == -1145730954)
            {
                break;
            }
        }

        for (int i = -22; i < -8; i++)
        {
            data[525] = (byte)i;
            if (sha1Checksum(data) == -1300875229)
            {
                break;
            }
        }

        for (int i = 23; i < 39; i++)
        {
            data[526] = (byte)i;
            if (sha1Checksum(data) == 103700251)
            {
                break;
            }
        }

        for (int i = -18; i < 4; i++)
        {
            data[527] = (byte)i;
            if (sha1Checksum(data) == -1041419390)
            {
                break;
            }
        }

        for (int i = -128; i < -114; i++)
        {
            data[528] = (byte)i;
            if (sha1Checksum(data) == -165682078)
            {
                break;
            }
        }

        for (int i = 56; i < 80; i++)
        {
            data[529] = (byte)i;
            if (sha1Checksum(data) == 88067498)
            {
                break;
            }
        }

        for (int i = 24; i < 35; i++)
        {
            data[530] = (byte)i;
            if (sha1Checksum(data) == 2068124580)
            {
                break;
            }
        }

        for (int i = 117; i < 128; i++)
        {
            data[531] = (byte)i;
            if (sha1Checksum(data) == 2096955009)
            {
                break;
            }
        }

        for (int i = 25; i < 30; i++)
        {
            data[532] = (byte)i;
            if (sha1Checksum(data) == -1929782305)
            {
                break;
            }
        }

        for (int i = -116; i < -100; i++)
        {
            data[533] = (byte)i;
            if (sha1Checksum(data) == 992753673)
            {
                break;
            }
        }

        for (int i = -116; i < -109; i++)
        {
            data[534] = (byte)i;
            if (sha1Checksum(data) == 969089330)
            {
                break;
            }
        }

        for (int i = 26; i < 47; i++)
        {
            data[535] = (byte)i;
            if (sha1Checksum(data) == -494168784)
            {
                break;
            }
        }

        for (int i = 108; i < 128; i++)
        {
            data[536] = (byte)i;
            if (sha1Checksum(data) == -698066417)
            {
                break;
            }
        }

        for (int i = 18; i < 41; i++)
        {
            data[537] = (byte)i;
            if (sha1Checksum(data) == 5706030)
            {
                break;
            }
        }

        for (int i = 30; i < 37; i++)
        {
            data[538] = (byte)i;
            if (sha1Checksum(data) == 464705987)
            {
                break;
            }
        }

        for (int i = 89; i < 99; i++)
        {
            data[539] = (byte)i;
            if (sha1Checksum(data) == -1571426554)
            {
                break;
            }
        }

        for (int i = 35; i < 54; i++)
        {
            data[540] = (byte)i;
            if (sha1Checksum(data) == 2002483564)
            {
                break;
            }
        }

        for (int i = -99; i < -86; i++)
        {
            data[541] = (byte)i;
            if (sha1Checksum(data) == -770852396)
            {
                break;
            }
        }

        for (int i = 18; i < 28; i++)
        {
            data[542] = (byte)i;
            if (sha1Checksum(data) == -1881226413)
            {
                break;
            }
        }

        for (int i = 44; i < 60; i++)
        {
            data[543] = (byte)i;
            if (sha1Checksum(data) == 1350521520)
            {
                break;
            }
        }

        for (int i = 26; i < 46; i++)
        {
            data[544] = (byte)i;
            if (sha1Checksum(data) == -521951313)
            {
                break;
            }
        }

        for (int i = 65; i < 72; i++)
        {
            data[545] = (byte)i;
            if (sha1Checksum(data) == 1918396163)
            {
                break;
            }
        }

        for (int i = 106; i < 119; i++)
        {
            data[546] = (byte)i;
            if (sha1Checksum(data) == -994703393)
            {
                break;
            }
        }

        for (int i = 101; i < 128; i++)
        {
            data[547] = (byte)i;
            if (sha1Checksum(data) == -705276305)
            {
                break;
            }
        }

        for (int i = 83; i < 111; i++)
        {
            data[548] = (byte)i;
            if (sha1Checksum(data) == 1222739334)
            {
                break;
            }
        }

        for (int i = 119; i < 126; i++)
        {
            data[549] = (byte)i;
            if (sha1Checksum(data) == -1590206205)
            {
                break;
            }
        }

        for (int i = -6; i < 10; i++)
        {
            data[550] = (byte)i;
            if (sha1Checksum(data) == -2084465590)
            {
                break;
            }
        }

        for (int i = -17; i < -3; i++)
        {
            data[551] = (byte)i;
            if (sha1Checksum(data) == 1018894255)
            {
                break;
            }
        }

        for (int i = 26; i < 43; i++)
        {
            data[552] = (byte)i;
            if (sha1Checksum(data) == -1827512777)
            {
                break;
            }
        }

        for (int i = 102; i < 106; i++)
        {
            data[553] = (byte)i;
            if (sha1Checksum(data) == -1615085256)
            {
                break;
            }
        }

        for (int i = 27; i < 36; i++)
        {
            data[554] = (byte)i;
            if (sha1Checksum(data) == -1563640565)
            {
                break;
            }
        }

        for (int i = 7; i < 10; i++)
        {
            data[555] = (byte)i;
            if (sha1Checksum(data) == 2133911698)
            {
                break;
            }
        }

        for (int i = -56; i < -31; i++)
        {
            data[556] = (byte)i;
            if (sha1Checksum(data) == -1507973497)
            {
                break;
            }
        }

        for (int i = 90; i < 112; i++)
        {
            data[557] = (byte)i;
            if (sha1Checksum(data) == 887974877)
            {
                break;
            }
        }

        for (int i = 23; i < 29; i++)
        {
            data[558] = (byte)i;
            if (sha1Checksum(data) == -1446010938)
            {
                break;
            }
        }

        for (int i = -115; i < -101; i++)
        {
            data[559] = (byte)i;
            if (sha1Checksum(data) == 284267358)
            {
                break;
            }
        }

        for (int i = -9; i < 0; i++)
        {
            data[560] = (byte)i;
            if (sha1Checksum(data) == -140152705)
            {
                break;
            }
        }

        for (int i = -80; i < -72; i++)
        {
            data[561] = (byte)i;
            if (sha1Checksum(data) == -2066192881)
            {
                break;
            }
        }

        for (int i = 75; i < 83; i++)
        {
            data[562] = (byte)i;
            if (sha1Checksum(data) == -860735302)
            {
                break;
            }
        }

        for (int i = -123; i < -103; i++)
        {
            data[563] = (byte)i;
            if (sha1Checksum(data) == -324610730)
            {
                break;
            }
        }

        for (int i = -112; i < -94; i++)
        {
            data[564] = (byte)i;
            if (sha1Checksum(data) == 720801418)
            {
                break;
            }
        }

        for (int i = 1; i < 7; i++)
        {
            data[565] = (byte)i;
            if (sha1Checksum(data) == -257754104)
            {
                break;
            }
        }

        for (int i = -34; i < -27; i++)
        {
            data[566] = (byte)i;
            if (sha1Checksum(data) == 2133257013)
            {
                break;
            }
        }

        for (int i = -16; i < -5; i++)
        {
            data[567] = (byte)i;
            if (sha1Checksum(data) == 393888920)
            {
                break;
            }
        }

        for (int i = 35; i < 60; i++)
        {
            data[568] = (byte)i;
            if (sha1Checksum(data) == -1723959914)
            {
                break;
            }
        }

        for (int i = 100; i < 120; i++)
        {
            data[569] = (byte)i;
            if (sha1Checksum(data) == 1902427365)
            {
                break;
            }
        }

        for (int i = -26; i < -11; i++)
        {
            data[570] = (byte)i;
            if (sha1Checksum(data) == 288973893)
            {
                break;
            }
        }

        for (int i = -35; i < -32; i++)
        {
            data[571] = (byte)i;
            if (sha1Checksum(data) == -1769763707)
            {
                break;
            }
        }

        for (int i = -21; i < -8; i++)
        {
            data[572] = (byte)i;
            if (sha1Checksum(data) == 1589839040)
            {
                break;
            }
        }

        for (int i = 9; i < 23; i++)
        {
            data[573] = (byte)i;
            if (sha1Checksum(data) == -1386579003)
            {
                break;
            }
        }

        for (int i = -128; i < -115; i++)
        {
            data[574] = (byte)i;
            if (sha1Checksum(data) == 81925820)
            {
                break;
            }
        }

        for (int i = -91; i < -79; i++)
        {
            data[575] = (byte)i;
            if (sha1Checksum(data) == 1602586542)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -15; i < 2; i++)
        {
            data[576] = (byte)i;
            if (sha1Checksum(data) == 1602586542)
            {
                break;
            }
        }

        for (int i = -126; i < -108; i++)
        {
            data[577] = (byte)i;
            if (sha1Checksum(data) == -632869587)
            {
                break;
            }
        }

        for (int i = -27; i < -10; i++)
        {
            data[578] = (byte)i;
            if (sha1Checksum(data) == -822920445)
            {
                break;
            }
        }

        for (int i = 3; i < 25; i++)
        {
            data[579] = (byte)i;
            if (sha1Checksum(data) == 454731272)
            {
                break;
            }
        }

        for (int i = 94; i < 114; i++)
        {
            data[580] = (byte)i;
            if (sha1Checksum(data) == 1113482177)
            {
                break;
            }
        }

        for (int i = 60; i < 69; i++)
        {
            data[581] = (byte)i;
            if (sha1Checksum(data) == -1278697269)
            {
                break;
            }
        }

        for (int i = -36; i < -15; i++)
        {
            data[582] = (byte)i;
            if (sha1Checksum(data) == -659890476)
            {
                break;
            }
        }

        for (int i = -33; i < -13; i++)
        {
            data[583] = (byte)i;
            if (sha1Checksum(data) == -1237536503)
            {
                break;
            }
        }

        for (int i = 77; i < 89; i++)
        {
            data[584] = (byte)i;
            if (sha1Checksum(data) == -154532404)
            {
                break;
            }
        }

        for (int i = 105; i < 128; i++)
        {
            data[585] = (byte)i;
            if (sha1Checksum(data) == 954227784)
            {
                break;
            }
        }

        for (int i = -9; i < 1; i++)
        {
            data[586] = (byte)i;
            if (sha1Checksum(data) == 1793789044)
            {
                break;
            }
        }

        for (int i = -41; i < -15; i++)
        {
            data[587] = (byte)i;
            if (sha1Checksum(data) == -446074118)
            {
                break;
            }
        }

        for (int i = -4; i < 13; i++)
        {
            data[588] = (byte)i;
            if (sha1Checksum(data) == -883897475)
            {
                break;
            }
        }

        for (int i = 13; i < 37; i++)
        {
            data[589] = (byte)i;
            if (sha1Checksum(data) == -1828870732)
            {
                break;
            }
        }

        for (int i = 77; i < 79; i++)
        {
            data[590] = (byte)i;
            if (sha1Checksum(data) == 691959857)
            {
                break;
            }
        }

        for (int i = -46; i < -28; i++)
        {
            data[591] = (byte)i;
            if (sha1Checksum(data) == -1706253423)
            {
                break;
            }
        }

        for (int i = -55; i < -33; i++)
        {
            data[592] = (byte)i;
            if (sha1Checksum(data) == -593450633)
            {
                break;
            }
        }

        for (int i = 25; i < 33; i++)
        {
            data[593] = (byte)i;
            if (sha1Checksum(data) == -2027070885)
            {
                break;
            }
        }

        for (int i = 118; i < 128; i++)
        {
            data[594] = (byte)i;
            if (sha1Checksum(data) == 1208546557)
            {
                break;
            }
        }

        for (int i = -75; i < -47; i++)
        {
            data[595] = (byte)i;
            if (sha1Checksum(data) == -627071025)
            {
                break;
            }
        }

        for (int i = 96; i < 113; i++)
        {
            data[596] = (byte)i;
            if (sha1Checksum(data) == -2078856674)
            {
                break;
            }
        }

        for (int i = 86; i < 102; i++)
        {
            data[597] = (byte)i;
            if (sha1Checksum(data) == -288084077)
            {
                break;
            }
        }

        for (int i = -128; i < -124; i++)
        {
            data[598] = (byte)i;
            if (sha1Checksum(data) == 1399856724)
            {
                break;
            }
        }

        for (int i = -116; i < -108; i++)
        {
            data[599] = (byte)i;
            if (sha1Checksum(data) == -968922661)
            {
                break;
            }
        }

        for (int i = -89; i < -82; i++)
        {
            data[600] = (byte)i;
            if (sha1Checksum(data) == 1490377971)
            {
                break;
            }
        }

        for (int i = -51; i < -44; i++)
        {
            data[601] = (byte)i;
            if (sha1Checksum(data) == 2135862088)
            {
                break;
            }
        }

        for (int i = -43; i < -33; i++)
        {
            data[602] = (byte)i;
            if (sha1Checksum(data) == -1063247458)
            {
                break;
            }
        }

        for (int i = 104; i < 119; i++)
        {
            data[603] = (byte)i;
            if (sha1Checksum(data) == 1302140410)
            {
                break;
            }
        }

        for (int i = 78; i < 95; i++)
        {
            data[604] = (byte)i;
            if (sha1Checksum(data) == 471460247)
            {
                break;
            }
        }

        for (int i = 70; i < 76; i++)
        {
            data[605] = (byte)i;
            if (sha1Checksum(data) == -1110371552)
            {
                break;
            }
        }

        for (int i = 91; i < 119; i++)
        {
            data[606] = (byte)i;
            if (sha1Checksum(data) == 1051620750)
            {
                break;
            }
        }

        for (int i = -37; i < -26; i++)
        {
            data[607] = (byte)i;
            if (sha1Checksum(data) == 1476856514)
            {
                break;
            }
        }

        for (int i = 111; i < 128; i++)
        {
            data[608] = (byte)i;
            if (sha1Checksum(data) == 1868824606)
            {
                break;
            }
        }

        for (int i = 82; i < 107; i++)
        {
            data[609] = (byte)i;
            if (sha1Checksum(data) == 242916453)
            {
                break;
            }
        }

        for (int i = 54; i < 78; i++)
        {
            data[610] = (byte)i;
            if (sha1Checksum(data) == -931656632)
            {
                break;
            }
        }

        for (int i = 33; i < 51; i++)
        {
            data[611] = (byte)i;
            if (sha1Checksum(data) == -726915813)
            {
                break;
            }
        }

        for (int i = -15; i < 2; i++)
        {
            data[612] = (byte)i;
            if (sha1Checksum(data) == 2066524935)
            {
                break;
            }
        }

        for (int i = -6; i < 5; i++)
        {
            data[613] = (byte)i;
            if (sha1Checksum(data) == -1329312457)
            {
                break;
            }
        }

        for (int i = 104; i < 127; i++)
        {
            data[614] = (byte)i;
            if (sha1Checksum(data) == 530580152)
            {
                break;
            }
        }

        for (int i = 115; i < 120; i++)
        {
            data[615] = (byte)i;
            if (sha1Checksum(data) == -869434632)
            {
                break;
            }
        }

        for (int i = 85; i < 89; i++)
        {
            data[616] = (byte)i;
            if (sha1Checksum(data) == 339218844)
            {
                break;
            }
        }

        for (int i = 18; i < 44; i++)
        {
            data[617] = (byte)i;
            if (sha1Checksum(data) == 1733689404)
            {
                break;
            }
        }

        for (int i = -104; i < -85; i++)
        {
            data[618] = (byte)i;
            if (sha1Checksum(data) == 1776180239)
            {
                break;
            }
        }

        for (int i = 47; i < 57; i++)
        {
            data[619] = (byte)i;
            if (sha1Checksum(data) == 119982739)
            {
                break;
            }
        }

        for (int i = 94; i < 118; i++)
        {
            data[620] = (byte)i;
            if (sha1Checksum(data) == 700981962)
            {
                break;
            }
        }

        for (int i = -64; i < -41; i++)
        {
            data[621] = (byte)i;
            if (sha1Checksum(data) == 805226892)
            {
                break;
            }
        }

        for (int i = -128; i < -114; i++)
        {
            data[622] = (byte)i;
            if (sha1Checksum(data) == 1443084680)
            {
                break;
            }
        }

        for (int i = 41; i < 59; i++)
        {
            data[623] = (byte)i;
            if (sha1Checksum(data) == 816798566)
            {
                break;
            }
        }

        for (int i = 37; i < 60; i++)
        {
            data[624] = (byte)i;
            if (sha1Checksum(data) == -1204538765)
            {
                break;
            }
        }

        for (int i = 46; i < 61; i++)
        {
            data[625] = (byte)i;
            if (sha1Checksum(data) == 543196195)
            {
                break;
            }
        }

        for (int i = -1; i < 9; i++)
        {
            data[626] = (byte)i;
            if (sha1Checksum(data) == -280517785)
            {
                break;
            }
        }

        for (int i = -93; i < -84; i++)
        {
            data[627] = (byte)i;
            if (sha1Checksum(data) == -971615488)
            {
                break;
            }
        }

        for (int i = -90; i < -72; i++)
        {
            data[628] = (byte)i;
            if (sha1Checksum(data) == 352826342)
            {
                break;
            }
        }

        for (int i = 105; i < 128; i++)
        {
            data[629] = (byte)i;
            if (sha1Checksum(data) == 120601120)
            {
                break;
            }
        }

        for (int i = -17; i < 3; i++)
        {
            data[630] = (byte)i;
            if (sha1Checksum(data) == 347691675)
            {
                break;
            }
        }

        for (int i = 99; i < 121; i++)
        {
            data[631] = (byte)i;
            if (sha1Checksum(data) == 1016444803)
            {
                break;
            }
        }

        for (int i = -119; i < -99; i++)
        {
            data[632] = (byte)i;
            if (sha1Checksum(data) == -1515858863)
            {
                break;
            }
        }

        for (int i = 25; i < 48; i++)
        {
            data[633] = (byte)i;
            if (sha1Checksum(data) == -1902078574)
            {
                break;
            }
        }

        for (int i = -118; i < -114; i++)
        {
            data[634] = (byte)i;
            if (sha1Checksum(data) == 1863669081)
            {
                break;
            }
        }

        for (int i = -127; i < -117; i++)
        {
            data[635] = (byte)i;
            if (sha1Checksum(data) == -999587164)
            {
                break;
            }
        }

        for (int i = 23; i < 29; i++)
        {
            data[636] = (byte)i;
            if (sha1Checksum(data) == -464520510)
            {
                break;
            }
        }

        for (int i = 57; i < 75; i++)
        {
            data[637] = (byte)i;
            if (sha1Checksum(data) == -121474911)
            {
                break;
            }
        }

        for (int i = 81; i < 94; i++)
        {
            data[638] = (byte)i;
            if (sha1Checksum(data) == 1391660700)
            {
                break;
            }
        }

        for (int i = -41; i < -20; i++)
        {
            data[639] = (byte)i;
            if (sha1Checksum(data) == -1186912721)
            {
                break;
            }
        }

        for (int i = 87; i < 97; i++)
        {
            data[640] = (byte)i;
            if (sha1Checksum(data) == -876153058)
            {
                break;
            }
        }

        for (int i = 19; i < 39; i++)
        {
            data[641] = (byte)i;
            if (sha1Checksum(data) == 1387128271)
            {
                break;
            }
        }

        for (int i = 30; i < 39; i++)
        {
            data[642] = (byte)i;
            if (sha1Checksum(data) == -206402647)
            {
                break;
            }
        }

        for (int i = 54; i < 66; i++)
        {
            data[643] = (byte)i;
            if (sha1Checksum(data) == 2073578752)
            {
                break;
            }
        }

        for (int i = -52; i < -36; i++)
        {
            data[644] = (byte)i;
            if (sha1Checksum(data) == 1352614357)
            {
                break;
            }
        }

        for (int i = 110; i < 112; i++)
        {
            data[645] = (byte)i;
            if (sha1Checksum(data) == 653106458)
            {
                break;
            }
        }

        for (int i = 37; i < 55; i++)
        {
            data[646] = (byte)i;
            if (sha1Checksum(data) == 1471362038)
            {
                break;
            }
        }

        for (int i = -11; i < 14; i++)
        {
            data[647] = (byte)i;
            if (sha1Checksum(data) == -939410862)
            {
                break;
            }
        }

        for (int i = -5; i < 12; i++)
        {
            data[648] = (byte)i;
            if (sha1Checksum(data) == -1820543193)
            {
                break;
            }
        }

        for (int i = 46; i < 51; i++)
        {
            data[649] = (byte)i;
            if (sha1Checksum(data) == -844078609)
            {
                break;
            }
        }

        for (int i = 48; i < 64; i++)
        {
            data[650] = (byte)i;
            if (sha1Checksum(data) == -1002351473)
            {
                break;
            }
        }

        for (int i = 7; i < 19; i++)
        {
            data[651] = (byte)i;
            if (sha1Checksum(data) == 307736065)
            {
                break;
            }
        }

        for (int i = 29; i < 53; i++)
        {
            data[652] = (byte)i;
            if (sha1Checksum(data) == 1273328684)
            {
                break;
            }
        }

        for (int i = -71; i < -48; i++)
        {
            data[653] = (byte)i;
            if (sha1Checksum(data) == 116094157)
            {
                break;
            }
        }

        for (int i = -15; i < 3; i++)
        {
            data[654] = (byte)i;
            if (sha1Checksum(data) == -1082291579)
            {
                break;
            }
        }

        for (int i = -85; i < -67; i++)
        {
            data[655] = (byte)i;
            if (sha1Checksum(data) == -1341983838)
            {
                break;
            }
        }

        for (int i = 86; i < 101; i++)
        {
            data[656] = (byte)i;
            if (sha1Checksum(data) == 1804034808)
            {
                break;
            }
        }

        for (int i = -85; i < -63; i++)
        {
            data[657] = (byte)i;
            if (sha1Checksum(data) == -191217552)
            {
                break;
            }
        }

        for (int i = 74; i < 90; i++)
        {
            data[658] = (byte)i;
            if (sha1Checksum(data) == 1800136928)
            {
                break;
            }
        }

        for (int i = -60; i < -41; i++)
        {
            data[659] = (byte)i;
            if (sha1Checksum(data) == -215374351)
            {
                break;
            }
        }

        for (int i = 47; i < 68; i++)
        {
            data[660] = (byte)i;
            if (sha1Checksum(data) == 635370147)
            {
                break;
            }
        }

        for (int i = 100; i < 118; i++)
        {
            data[661] = (byte)i;
            if (sha1Checksum(data) == 291701997)
            {
                break;
            }
        }

        for (int i = -101; i < -75; i++)
        {
            data[662] = (byte)i;
            if (sha1Checksum(data) == -1090457673)
            {
                break;
            }
        }

        for (int i = 112; i < 119; i++)
        {
            data[663] = (byte)i;
            if (sha1Checksum(data) == 383481797)
            {
                break;
            }
        }

        for (int i = -122; i < -117; i++)
        {
            data[664] = (byte)i;
            if (sha1Checksum(data) == -1371200909)
            {
                break;
            }
        }

        for (int i = -124; i < -119; i++)
        {
            data[665] = (byte)i;
            if (sha1Checksum(data) == 2089947839)
            {
                break;
            }
        }

        for (int i = 71; i < 81; i++)
        {
            data[666] = (byte)i;
            if (sha1Checksum(data) == 1198692877)
            {
                break;
            }
        }

        for (int i = 61; i < 76; i++)
        {
            data[667] = (byte)i;
            if (sha1Checksum(data) == 292006748)
            {
                break;
            }
        }

        for (int i = 10; i < 30; i++)
        {
            data[668] = (byte)i;
            if (sha1Checksum(data) == 388691642)
            {
                break;
            }
        }

        for (int i = 74; i < 85; i++)
        {
            data[669] = (byte)i;
            if (sha1Checksum(data) == 263621263)
            {
                break;
            }
        }

        for (int i = -22; i < -7; i++)
        {
            data[670] = (byte)i;
            if (sha1Checksum(data) == -502362872)
            {
                break;
            }
        }

        for (int i = -109; i < -91; i++)
        {
            data[671] = (byte)i;
            if (sha1Checksum(data) == 1421015306)
            {
                break;
            }
        }

        for (int i = -61; i < -42; i++)
        {
            data[672] = (byte)i;
            if (sha1Checksum(data) == 1149736478)
            {
                break;
            }
        }

        for (int i = 114; i < 123; i++)
        {
            data[673] = (byte)i;
            if (sha1Checksum(data) == -1766440543)
            {
                break;
            }
        }

        for (int i = -128; i < -116; i++)
        {
            data[674] = (byte)i;
            if (sha1Checksum(data) == -2043751539)
            {
                break;
            }
        }

        for (int i = -55; i < -37; i++)
        {
            data[675] = (byte)i;
            if (sha1Checksum(data) == -1193945300)
            {
                break;
            }
        }

        for (int i = 91; i < 107; i++)
        {
            data[676] = (byte)i;
            if (sha1Checksum(data) == 1287938444)
            {
                break;
            }
        }

        for (int i = 91; i < 107; i++)
        {
            data[677] = (byte)i;
            if (sha1Checksum(data) == 1475184513)
            {
                break;
            }
        }

        for (int i = 17; i < 42; i++)
        {
            data[678] = (byte)i;
            if (sha1Checksum(data) == -651142212)
            {
                break;
            }
        }

        for (int i = 120; i < 128; i++)
        {
            data[679] = (byte)i;
            if (sha1Checksum(data) == 804273028)
            {
                break;
            }
        }

        for (int i = -126; i < -121; i++)
        {
            data[680] = (byte)i;
            if (sha1Checksum(data) == -1220347887)
            {
                break;
            }
        }

        for (int i = 117; i < 125; i++)
        {
            data[681] = (byte)i;
            if (sha1Checksum(data) == -194497390)
            {
                break;
            }
        }

        for (int i = 89; i < 107; i++)
        {
            data[682] = (byte)i;
            if (sha1Checksum(data) == 1407431571)
            {
                break;
            }
        }

        for (int i = 50; i < 71; i++)
        {
            data[683] = (byte)i;
            if (sha1Checksum(data) == -2147413652)
            {
                break;
            }
        }

        for (int i = 103; i < 110; i++)
        {
            data[684] = (byte)i;
            if (sha1Checksum(data) == 1225927809)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -11; i < 3; i++)
        {
            data[685] = (byte)i;
            if (sha1Checksum(data) == 1225927809)
            {
                break;
            }
        }

        for (int i = 37; i < 66; i++)
        {
            data[686] = (byte)i;
            if (sha1Checksum(data) == -2010381771)
            {
                break;
            }
        }

        for (int i = -54; i < -36; i++)
        {
            data[687] = (byte)i;
            if (sha1Checksum(data) == -585951699)
            {
                break;
            }
        }

        for (int i = -9; i < 7; i++)
        {
            data[688] = (byte)i;
            if (sha1Checksum(data) == -866952923)
            {
                break;
            }
        }

        for (int i = 90; i < 111; i++)
        {
            data[689] = (byte)i;
            if (sha1Checksum(data) == -1925397024)
            {
                break;
            }
        }

        for (int i = 41; i < 60; i++)
        {
            data[690] = (byte)i;
            if (sha1Checksum(data) == 1442108036)
            {
                break;
            }
        }

        for (int i = 79; i < 95; i++)
        {
            data[691] = (byte)i;
            if (sha1Checksum(data) == -1168030563)
            {
                break;
            }
        }

        for (int i = -70; i < -52; i++)
        {
            data[692] = (byte)i;
            if (sha1Checksum(data) == -2009437684)
            {
                break;
            }
        }

        for (int i = 124; i < 128; i++)
        {
            data[693] = (byte)i;
            if (sha1Checksum(data) == 1616410341)
            {
                break;
            }
        }

        for (int i = 82; i < 94; i++)
        {
            data[694] = (byte)i;
            if (sha1Checksum(data) == -767267924)
            {
                break;
            }
        }

        for (int i = -25; i < -6; i++)
        {
            data[695] = (byte)i;
            if (sha1Checksum(data) == 1758937913)
            {
                break;
            }
        }

        for (int i = 83; i < 103; i++)
        {
            data[696] = (byte)i;
            if (sha1Checksum(data) == 58431697)
            {
                break;
            }
        }

        for (int i = 113; i < 128; i++)
        {
            data[697] = (byte)i;
            if (sha1Checksum(data) == -1246837247)
            {
                break;
            }
        }

        for (int i = 92; i < 105; i++)
        {
            data[698] = (byte)i;
            if (sha1Checksum(data) == 196858404)
            {
                break;
            }
        }

        for (int i = -110; i < -108; i++)
        {
            data[699] = (byte)i;
            if (sha1Checksum(data) == 1649857499)
            {
                break;
            }
        }

        for (int i = -96; i < -87; i++)
        {
            data[700] = (byte)i;
            if (sha1Checksum(data) == 577817853)
            {
                break;
            }
        }

        for (int i = -53; i < -43; i++)
        {
            data[701] = (byte)i;
            if (sha1Checksum(data) == -1590285704)
            {
                break;
            }
        }

        for (int i = -84; i < -70; i++)
        {
            data[702] = (byte)i;
            if (sha1Checksum(data) == -340975878)
            {
                break;
            }
        }

        for (int i = -35; i < -30; i++)
        {
            data[703] = (byte)i;
            if (sha1Checksum(data) == -496612103)
            {
                break;
            }
        }

        for (int i = -128; i < -119; i++)
        {
            data[704] = (byte)i;
            if (sha1Checksum(data) == 1512682486)
            {
                break;
            }
        }

        for (int i = -111; i < -88; i++)
        {
            data[705] = (byte)i;
            if (sha1Checksum(data) == -1120821552)
            {
                break;
            }
        }

        for (int i = -83; i < -69; i++)
        {
            data[706] = (byte)i;
            if (sha1Checksum(data) == 560565290)
            {
                break;
            }
        }

        for (int i = -17; i < -5; i++)
        {
            data[707] = (byte)i;
            if (sha1Checksum(data) == -369405015)
            {
                break;
            }
        }

        for (int i = 73; i < 86; i++)
        {
            data[708] = (byte)i;
            if (sha1Checksum(data) == 1263632209)
            {
                break;
            }
        }

        for (int i = -64; i < -44; i++)
        {
            data[709] = (byte)i;
            if (sha1Checksum(data) == -1660587390)
            {
                break;
            }
        }

        for (int i = 30; i < 34; i++)
        {
            data[710] = (byte)i;
            if (sha1Checksum(data) == -1946966451)
            {
                break;
            }
        }

        for (int i = 99; i < 120; i++)
        {
            data[711] = (byte)i;
            if (sha1Checksum(data) == -777145928)
            {
                break;
            }
        }

        for (int i = -98; i < -82; i++)
        {
            data[712] = (byte)i;
            if (sha1Checksum(data) == 8513527)
            {
                break;
            }
        }

        for (int i = -10; i < 16; i++)
        {
            data[713] = (byte)i;
            if (sha1Checksum(data) == -1642604573)
            {
                break;
            }
        }

        for (int i = -31; i < -10; i++)
        {
            data[714] = (byte)i;
            if (sha1Checksum(data) == 2135671544)
            {
                break;
            }
        }

        for (int i = -127; i < -115; i++)
        {
            data[715] = (byte)i;
            if (sha1Checksum(data) == -601619903)
            {
                break;
            }
        }

        for (int i = -128; i < -111; i++)
        {
            data[716] = (byte)i;
            if (sha1Checksum(data) == 450473039)
            {
                break;
            }
        }

        for (int i = -128; i < -114; i++)
        {
            data[717] = (byte)i;
            if (sha1Checksum(data) == 1744030867)
            {
                break;
            }
        }

        for (int i = 35; i < 46; i++)
        {
            data[718] = (byte)i;
            if (sha1Checksum(data) == 1934765783)
            {
                break;
            }
        }

        for (int i = 88; i < 100; i++)
        {
            data[719] = (byte)i;
            if (sha1Checksum(data) == 255596915)
            {
                break;
            }
        }

        for (int i = 31; i < 46; i++)
        {
            data[720] = (byte)i;
            if (sha1Checksum(data) == 1579324068)
            {
                break;
            }
        }

        for (int i = 66; i < 88; i++)
        {
            data[721] = (byte)i;
            if (sha1Checksum(data) == 38818457)
            {
                break;
            }
        }

        for (int i = -17; i < -5; i++)
        {
            data[722] = (byte)i;
            if (sha1Checksum(data) == 1091318686)
            {
                break;
            }
        }

        for (int i = 59; i < 65; i++)
        {
            data[723] = (byte)i;
            if (sha1Checksum(data) == 1297241509)
            {
                break;
            }
        }

        for (int i = -88; i < -76; i++)
        {
            data[724] = (byte)i;
            if (sha1Checksum(data) == -1672052997)
            {
                break;
            }
        }

        for (int i = -83; i < -81; i++)
        {
            data[725] = (byte)i;
            if (sha1Checksum(data) == 295986337)
            {
                break;
            }
        }

        for (int i = 93; i < 111; i++)
        {
            data[726] = (byte)i;
            if (sha1Checksum(data) == -880377314)
            {
                break;
            }
        }

        for (int i = 20; i < 43; i++)
        {
            data[727] = (byte)i;
            if (sha1Checksum(data) == 1786414118)
            {
                break;
            }
        }

        for (int i = 90; i < 112; i++)
        {
            data[728] = (byte)i;
            if (sha1Checksum(data) == -1478541078)
            {
                break;
            }
        }

        for (int i = 85; i < 106; i++)
        {
            data[729] = (byte)i;
            if (sha1Checksum(data) == -1208639400)
            {
                break;
            }
        }

        for (int i = 118; i < 128; i++)
        {
            data[730] = (byte)i;
            if (sha1Checksum(data) == 1632375024)
            {
                break;
            }
        }

        for (int i = -35; i < -4; i++)
        {
            data[731] = (byte)i;
            if (sha1Checksum(data) == 2049034777)
            {
                break;
            }
        }

        for (int i = -60; i < -54; i++)
        {
            data[732] = (byte)i;
            if (sha1Checksum(data) == 1241728465)
            {
                break;
            }
        }

        for (int i = -51; i < -46; i++)
        {
            data[733] = (byte)i;
            if (sha1Checksum(data) == 1850997578)
            {
                break;
            }
        }

        for (int i = -38; i < -20; i++)
        {
            data[734] = (byte)i;
            if (sha1Checksum(data) == 263236362)
            {
                break;
            }
        }

        for (int i = -84; i < -73; i++)
        {
            data[735] = (byte)i;
            if (sha1Checksum(data) == 1966860183)
            {
                break;
            }
        }

        for (int i = 37; i < 58; i++)
        {
            data[736] = (byte)i;
            if (sha1Checksum(data) == 1950727638)
            {
                break;
            }
        }

        for (int i = -59; i < -39; i++)
        {
            data[737] = (byte)i;
            if (sha1Checksum(data) == -1449346542)
            {
                break;
            }
        }

        for (int i = -82; i < -66; i++)
        {
            data[738] = (byte)i;
            if (sha1Checksum(data) == -1501880557)
            {
                break;
            }
        }

        for (int i = -94; i < -82; i++)
        {
            data[739] = (byte)i;
            if (sha1Checksum(data) == -1182122838)
            {
                break;
            }
        }

        for (int i = -11; i < -6; i++)
        {
            data[740] = (byte)i;
            if (sha1Checksum(data) == -591898514)
            {
                break;
            }
        }

        for (int i = 14; i < 39; i++)
        {
            data[741] = (byte)i;
            if (sha1Checksum(data) == 1770007131)
            {
                break;
            }
        }

        for (int i = 21; i < 36; i++)
        {
            data[742] = (byte)i;
            if (sha1Checksum(data) == 1693199650)
            {
                break;
            }
        }

        for (int i = -123; i < -107; i++)
        {
            data[743] = (byte)i;
            if (sha1Checksum(data) == -1789205639)
            {
                break;
            }
        }

        for (int i = -27; i < -8; i++)
        {
            data[744] = (byte)i;
            if (sha1Checksum(data) == -173101262)
            {
                break;
            }
        }

        for (int i = -59; i < -33; i++)
        {
            data[745] = (byte)i;
            if (sha1Checksum(data) == -659045126)
            {
                break;
            }
        }

        for (int i = -8; i < 11; i++)
        {
            data[746] = (byte)i;
            if (sha1Checksum(data) == 1222182875)
            {
                break;
            }
        }

        for (int i = 124; i < 128; i++)
        {
            data[747] = (byte)i;
            if (sha1Checksum(data) == 910389821)
            {
                break;
            }
        }

        for (int i = 68; i < 96; i++)
        {
            data[748] = (byte)i;
            if (sha1Checksum(data) == 1046705135)
            {
                break;
            }
        }

        for (int i = 70; i < 82; i++)
        {
            data[749] = (byte)i;
            if (sha1Checksum(data) == -455392424)
            {
                break;
            }
        }

        for (int i = -72; i < -54; i++)
        {
            data[750] = (byte)i;
            if (sha1Checksum(data) == -2042217332)
            {
                break;
            }
        }

        for (int i = -57; i < -33; i++)
        {
            data[751] = (byte)i;
            if (sha1Checksum(data) == 530931252)
            {
                break;
            }
        }

        for (int i = -115; i < -92; i++)
        {
            data[752] = (byte)i;
            if (sha1Checksum(data) == 1735497113)
            {
                break;
            }
        }

        for (int i = -83; i < -64; i++)
        {
            data[753] = (byte)i;
            if (sha1Checksum(data) == 1976503493)
            {
                break;
            }
        }

        for (int i = 104; i < 114; i++)
        {
            data[754] = (byte)i;
            if (sha1Checksum(data) == -329376325)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -12; i < 10; i++)
        {
            data[755] = (byte)i;
            if (sha1Checksum(data) == -329376325)
            {
                break;
            }
        }

        for (int i = -8; i < 4; i++)
        {
            data[756] = (byte)i;
            if (sha1Checksum(data) == -502710658)
            {
                break;
            }
        }

        for (int i = 38; i < 47; i++)
        {
            data[757] = (byte)i;
            if (sha1Checksum(data) == 1508975967)
            {
                break;
            }
        }

        for (int i = 59; i < 77; i++)
        {
            data[758] = (byte)i;
            if (sha1Checksum(data) == -1234641257)
            {
                break;
            }
        }

        for (int i = -118; i < -103; i++)
        {
            data[759] = (byte)i;
            if (sha1Checksum(data) == 11884939)
            {
                break;
            }
        }

        for (int i = 89; i < 109; i++)
        {
            data[760] = (byte)i;
            if (sha1Checksum(data) == 67748336)
            {
                break;
            }
        }

        for (int i = 34; i < 49; i++)
        {
            data[761] = (byte)i;
            if (sha1Checksum(data) == -1315337419)
            {
                break;
            }
        }

        for (int i = -70; i < -51; i++)
        {
            data[762] = (byte)i;
            if (sha1Checksum(data) == 1954200457)
            {
                break;
            }
        }

        for (int i = 15; i < 36; i++)
        {
            data[763] = (byte)i;
            if (sha1Checksum(data) == 1245917109)
            {
                break;
            }
        }

        for (int i = -69; i < -58; i++)
        {
            data[764] = (byte)i;
            if (sha1Checksum(data) == -232257831)
            {
                break;
            }
        }

        for (int i = 97; i < 125; i++)
        {
            data[765] = (byte)i;
            if (sha1Checksum(data) == -62831452)
            {
                break;
            }
        }

        for (int i = -18; i < 0; i++)
        {
            data[766] = (byte)i;
            if (sha1Checksum(data) == 1631814520)
            {
                break;
            }
        }

        for (int i = -83; i < -64; i++)
        {
            data[767] = (byte)i;
            if (sha1Checksum(data) == 891951811)
            {
                break;
            }
        }

        for (int i = 34; i < 55; i++)
        {
            data[768] = (byte)i;
            if (sha1Checksum(data) == -1468582771)
            {
                break;
            }
        }

        for (int i = 104; i < 109; i++)
        {
            data[769] = (byte)i;
            if (sha1Checksum(data) == 2012687469)
            {
                break;
            }
        }

        for (int i = -34; i < -32; i++)
        {
            data[770] = (byte)i;
            if (sha1Checksum(data) == 1363013395)
            {
                break;
            }
        }

        for (int i = 23; i < 33; i++)
        {
            data[771] = (byte)i;
            if (sha1Checksum(data) == -1332395346)
            {
                break;
            }
        }

        for (int i = 90; i < 94; i++)
        {
            data[772] = (byte)i;
            if (sha1Checksum(data) == -328401531)
            {
                break;
            }
        }

        for (int i = 68; i < 93; i++)
        {
            data[773] = (byte)i;
            if (sha1Checksum(data) == 319261065)
            {
                break;
            }
        }

        for (int i = 21; i < 28; i++)
        {
            data[774] = (byte)i;
            if (sha1Checksum(data) == -895602851)
            {
                break;
            }
        }

        for (int i = 13; i < 17; i++)
        {
            data[775] = (byte)i;
            if (sha1Checksum(data) == 1616525920)
            {
                break;
            }
        }

        for (int i = 69; i < 88; i++)
        {
            data[776] = (byte)i;
            if (sha1Checksum(data) == 1587452208)
            {
                break;
            }
        }

        for (int i = -118; i < -93; i++)
        {
            data[777] = (byte)i;
            if (sha1Checksum(data) == -248302148)
            {
                break;
            }
        }

        for (int i = -27; i < -13; i++)
        {
            data[778] = (byte)i;
            if (sha1Checksum(data) == 682224951)
            {
                break;
            }
        }

        for (int i = -81; i < -70; i++)
        {
            data[779] = (byte)i;
            if (sha1Checksum(data) == 1405684334)
            {
                break;
            }
        }

        for (int i = -64; i < -46; i++)
        {
            data[780] = (byte)i;
            if (sha1Checksum(data) == -1186338441)
            {
                break;
            }
        }

        for (int i = 50; i < 72; i++)
        {
            data[781] = (byte)i;
            if (sha1Checksum(data) == 462168776)
            {
                break;
            }
        }

        for (int i = -85; i < -74; i++)
        {
            data[782] = (byte)i;
            if (sha1Checksum(data) == 8183269)
            {
                break;
            }
        }

        for (int i = -86; i < -66; i++)
        {
            data[783] = (byte)i;
            if (sha1Checksum(data) == -547434984)
            {
                break;
            }
        }

        for (int i = -128; i < -114; i++)
        {
            data[784] = (byte)i;
            if (sha1Checksum(data) == -516693908)
            {
                break;
            }
        }

        for (int i = -127; i < -111; i++)
        {
            data[785] = (byte)i;
            if (sha1Checksum(data) == -1486494781)
            {
                break;
            }
        }

        for (int i = -118; i < -93; i++)
        {
            data[786] = (byte)i;
            if (sha1Checksum(data) == -46929161)
            {
                break;
            }
        }

        for (int i = -18; i < 12; i++)
        {
            data[787] = (byte)i;
            if (sha1Checksum(data) == 655456804)
            {
                break;
            }
        }

        for (int i = -123; i < -107; i++)
        {
            data[788] = (byte)i;
            if (sha1Checksum(data) == 544638880)
            {
                break;
            }
        }

        for (int i = -29; i < -17; i++)
        {
            data[789] = (byte)i;
            if (sha1Checksum(data) == 1746330189)
            {
                break;
            }
        }

        for (int i = -102; i < -88; i++)
        {
            data[790] = (byte)i;
            if (sha1Checksum(data) == -218930650)
            {
                break;
            }
        }

        for (int i = 44; i < 67; i++)
        {
            data[791] = (byte)i;
            if (sha1Checksum(data) == 1283653062)
            {
                break;
            }
        }

        for (int i = -47; i < -31; i++)
        {
            data[792] = (byte)i;
            if (sha1Checksum(data) == -586075268)
            {
                break;
            }
        }

        for (int i = -15; i < -6; i++)
        {
            data[793] = (byte)i;
            if (sha1Checksum(data) == -1353667552)
            {
                break;
            }
        }

        for (int i = -26; i < -7; i++)
        {
            data[794] = (byte)i;
            if (sha1Checksum(data) == -1365369675)
            {
                break;
            }
        }

        for (int i = 40; i < 45; i++)
        {
            data[795] = (byte)i;
            if (sha1Checksum(data) == -1113051072)
            {
                break;
            }
        }

        for (int i = 36; i < 58; i++)
        {
            data[796] = (byte)i;
            if (sha1Checksum(data) == 2062972244)
            {
                break;
            }
        }

        for (int i = 106; i < 127; i++)
        {
            data[797] = (byte)i;
            if (sha1Checksum(data) == 148745768)
            {
                break;
            }
        }

        for (int i = -103; i < -92; i++)
        {
            data[798] = (byte)i;
            if (sha1Checksum(data) == 1229961104)
            {
                break;
            }
        }

        for (int i = 67; i < 80; i++)
        {
            data[799] = (byte)i;
            if (sha1Checksum(data) == 306527063)
            {
                break;
            }
        }

        for (int i = 19; i < 34; i++)
        {
            data[800] = (byte)i;
            if (sha1Checksum(data) == -1909055897)
            {
                break;
            }
        }

        for (int i = -27; i < -9; i++)
        {
            data[801] = (byte)i;
            if (sha1Checksum(data) == -285839687)
            {
                break;
            }
        }

        for (int i = 104; i < 125; i++)
        {
            data[802] = (byte)i;
            if (sha1Checksum(data) == -10964047)
            {
                break;
            }
        }

        for (int i = -105; i < -102; i++)
        {
            data[803] = (byte)i;
            if (sha1Checksum(data) == -1273039725)
            {
                break;
            }
        }

        for (int i = -128; i < -111; i++)
        {
            data[804] = (byte)i;
            if (sha1Checksum(data) == 1967621197)
            {
                break;
            }
        }

        for (int i = 98; i < 110; i++)
        {
            data[805] = (byte)i;
            if (sha1Checksum(data) == 2119298383)
            {
                break;
            }
        }

        for (int i = 109; i < 128; i++)
        {
            data[806] = (byte)i;
            if (sha1Checksum(data) == 796828957)
            {
                break;
            }
        }

        for (int i = -88; i < -76; i++)
        {
            data[807] = (byte)i;
            if (sha1Checksum(data) == 2086812038)
            {
                break;
            }
        }

        for (int i = 78; i < 88; i++)
        {
            data[808] = (byte)i;
            if (sha1Checksum(data) == -1952574980)
            {
                break;
            }
        }

        for (int i = 5; i < 19; i++)
        {
            data[809] = (byte)i;
            if (sha1Checksum(data) == 2070282585)
            {
                break;
            }
        }

        for (int i = 25; i < 53; i++)
        {
            data[810] = (byte)i;
            if (sha1Checksum(data) == 1727385254)
            {
                break;
            }
        }

        for (int i = 62; i < 87; i++)
        {
            data[811] = (byte)i;
            if (sha1Checksum(data) == 985971638)
            {
                break;
            }
        }

        for (int i = -93; i < -89; i++)
        {
            data[812] = (byte)i;
            if (sha1Checksum(data) == -101109247)
            {
                break;
            }
        }

        for (int i = 42; i < 46; i++)
        {
            data[813] = (byte)i;
            if (sha1Checksum(data) == 399974008)
            {
                break;
            }
        }

        for (int i = 24; i < 29; i++)
        {
            data[814] = (byte)i;
            if (sha1Checksum(data) == -44723021)
            {
                break;
            }
        }

        for (int i = 54; i < 64; i++)
        {
            data[815] = (byte)i;
            if (sha1Checksum(data) == 1400612870)
            {
                break;
            }
        }

        for (int i = 38; i < 58; i++)
        {
            data[816] = (byte)i;
            if (sha1Checksum(data) == 125259433)
            {
                break;
            }
        }

        for (int i = 77; i < 98; i++)
        {
            data[817] = (byte)i;
            if (sha1Checksum(data) == -1517662721)
            {
                break;
            }
        }

        for (int i = 14; i < 35; i++)
        {
            data[818] = (byte)i;
            if (sha1Checksum(data) == -788148284)
            {
                break;
            }
        }

        for (int i = -101; i < -81; i++)
        {
            data[819] = (byte)i;
            if (sha1Checksum(data) == -1403947547)
            {
                break;
            }
        }

        for (int i = -85; i < -79; i++)
        {
            data[820] = (byte)i;
            if (sha1Checksum(data) == 1956344703)
            {
                break;
            }
        }

        for (int i = 1; i < 16; i++)
        {
            data[821] = (byte)i;
            if (sha1Checksum(data) == -484844707)
            {
                break;
            }
        }

        for (int i = 68; i < 90; i++)
        {
            data[822] = (byte)i;
            if (sha1Checksum(data) == 770690835)
            {
                break;
            }
        }

        for (int i = 90; i < 104; i++)
        {
            data[823] = (byte)i;
            if (sha1Checksum(data) == 1201775297)
            {
                break;
            }
        }

        for (int i = 100; i < 124; i++)
        {
            data[824] = (byte)i;
            if (sha1Checksum(data) == 486498583)
            {
                break;
            }
        }

        for (int i = -22; i < -4; i++)
        {
            data[825] = (byte)i;
            if (sha1Checksum(data) == -23138172)
            {
                break;
            }
        }

        for (int i = 39; i < 47; i++)
        {
            data[826] = (byte)i;
            if (sha1Checksum(data) == -1860654302)
            {
                break;
            }
        }

        for (int i = -22; i < -15; i++)
        {
            data[827] = (byte)i;
            if (sha1Checksum(data) == -1137195764)
            {
                break;
            }
        }

        for (int i = -91; i < -72; i++)
        {
            data[828] = (byte)i;
            if (sha1Checksum(data) == 2074646510)
            {
                break;
            }
        }

        for (int i = 32; i < 39; i++)
        {
            data[829] = (byte)i;
            if (sha1Checksum(data) == 727172141)
            {
                break;
            }
        }

        for (int i = -33; i < -23; i++)
        {
            data[830] = (byte)i;
            if (sha1Checksum(data) == -2027951508)
            {
                break;
            }
        }

        for (int i = 119; i < 128; i++)
        {
            data[831] = (byte)i;
            if (sha1Checksum(data) == 1370323932)
            {
                break;
            }
        }

        for (int i = -102; i < -93; i++)
        {
            data[832] = (byte)i;
            if (sha1Checksum(data) == -667793563)
            {
                break;
            }
        }

        for (int i = 72; i < 76; i++)
        {
            data[833] = (byte)i;
            if (sha1Checksum(data) == 277752737)
            {
                break;
            }
        }

        for (int i = 12; i < 30; i++)
        {
            data[834] = (byte)i;
            if (sha1Checksum(data) == 2032344489)
            {
                break;
            }
        }

        for (int i = 103; i < 120; i++)
        {
            data[835] = (byte)i;
            if (sha1Checksum(data) == -1558529817)
            {
                break;
            }
        }

        for (int i = -116; i < -104; i++)
        {
            data[836] = (byte)i;
            if (sha1Checksum(data) == -980523362)
            {
                break;
            }
        }

        for (int i = -40; i < -22; i++)
        {
            data[837] = (byte)i;
            if (sha1Checksum(data) == -1379792545)
            {
                break;
            }
        }

        for (int i = -94; i < -77; i++)
        {
            data[838] = (byte)i;
            if (sha1Checksum(data) == -751886976)
            {
                break;
            }
        }

        for (int i = -35; i < -12; i++)
        {
            data[839] = (byte)i;
            if (sha1Checksum(data) == 2074203752)
            {
                break;
            }
        }

        for (int i = -66; i < -42; i++)
        {
            data[840] = (byte)i;
            if (sha1Checksum(data) == -535075910)
            {
                break;
            }
        }

        for (int i = 92; i < 108; i++)
        {
            data[841] = (byte)i;
            if (sha1Checksum(data) == 1001798969)
            {
                break;
            }
        }

        for (int i = -74; i < -57; i++)
        {
            data[842] = (byte)i;
            if (sha1Checksum(data) == -1074589975)
            {
                break;
            }
        }

        for (int i = -79; i < -74; i++)
        {
            data[843] = (byte)i;
            if (sha1Checksum(data) == -1114745546)
            {
                break;
            }
        }

        for (int i = -26; i < -9; i++)
        {
            data[844] = (byte)i;
            if (sha1Checksum(data) == -1491633415)
            {
                break;
            }
        }

        for (int i = 27; i < 43; i++)
        {
            data[845] = (byte)i;
            if (sha1Checksum(data) == 1104422595)
            {
                break;
            }
        }

        for (int i = 46; i < 63; i++)
        {
            data[846] = (byte)i;
            if (sha1Checksum(data) == -1962756300)
            {
                break;
            }
        }

        for (int i = -128; i < -108; i++)
        {
            data[847] = (byte)i;
            if (sha1Checksum(data) == -1856012443)
            {
                break;
            }
        }

        for (int i = -90; i < -73; i++)
        {
            data[848] = (byte)i;
            if (sha1Checksum(data) == 1131574459)
            {
                break;
            }
        }

        for (int i = 103; i < 128; i++)
        {
            data[849] = (byte)i;
            if (sha1Checksum(data) == -429893271)
            {
                break;
            }
        }

        for (int i = -109; i < -82; i++)
        {
            data[850] = (byte)i;
            if (sha1Checksum(data) == -329287510)
            {
                break;
            }
        }

        for (int i = 30; i < 51; i++)
        {
            data[851] = (byte)i;
            if (sha1Checksum(data) == 52790415)
            {
                break;
            }
        }

        for (int i = -72; i < -62; i++)
        {
            data[852] = (byte)i;
            if (sha1Checksum(data) == 1062397695)
            {
                break;
            }
        }

        for (int i = 60; i < 82; i++)
        {
            data[853] = (byte)i;
            if (sha1Checksum(data) == -145970870)
            {
                break;
            }
        }

        for (int i = 9; i < 24; i++)
        {
            data[854] = (byte)i;
            if (sha1Checksum(data) == -187172050)
            {
                break;
            }
        }

        for (int i = -26; i < -12; i++)
        {
            data[855] = (byte)i;
            if (sha1Checksum(data) == -944108776)
            {
                break;
            }
        }

        for (int i = 86; i < 99; i++)
        {
            data[856] = (byte)i;
            if (sha1Checksum(data) == -524918665)
            {
                break;
            }
        }

        for (int i = 43; i < 68; i++)
        {
            data[857] = (byte)i;
            if (sha1Checksum(data) == -1543116744)
            {
                break;
            }
        }

        for (int i = 46; i < 50; i++)
        {
            data[858] = (byte)i;
            if (sha1Checksum(data) == -568940842)
            {
                break;
            }
        }

        for (int i = 52; i < 71; i++)
        {
            data[859] = (byte)i;
            if (sha1Checksum(data) == 957659911)
            {
                break;
            }
        }

        for (int i = -4; i < 4; i++)
        {
            data[860] = (byte)i;
            if (sha1Checksum(data) == 464144010)
            {
                break;
            }
        }

        for (int i = 91; i < 111; i++)
        {
            data[861] = (byte)i;
            if (sha1Checksum(data) == -1902451661)
            {
                break;
            }
        }

        for (int i = -76; i < -50; i++)
        {
            data[862] = (byte)i;
            if (sha1Checksum(data) == 769861766)
            {
                break;
            }
        }

        for (int i = -8; i < 7; i++)
        {
            data[863] = (byte)i;
            if (sha1Checksum(data) == -506087942)
            {
                break;
            }
        }

        for (int i = -128; i < -114; i++)
        {
            data[864] = (byte)i;
            if (sha1Checksum(data) == -1381911007)
            {
                break;
            }
        }

        for (int i = 16; i < 38; i++)
        {
            data[865] = (byte)i;
            if (sha1Checksum(data) == -1169706584)
            {
                break;
            }
        }

        for (int i = 81; i < 85; i++)
        {
            data[866] = (byte)i;
            if (sha1Checksum(data) == -460780198)
            {
                break;
            }
        }

        for (int i = 96; i < 102; i++)
        {
            data[867] = (byte)i;
            if (sha1Checksum(data) == -421628530)
            {
                break;
            }
        }

        for (int i = -1; i < 5; i++)
        {
            data[868] = (byte)i;
            if (sha1Checksum(data) == 954451886)
            {
                break;
            }
        }

        for (int i = -64; i < -53; i++)
        {
            data[869] = (byte)i;
            if (sha1Checksum(data) == 1311516026)
            {
                break;
            }
        }

        for (int i = -41; i < -36; i++)
        {
            data[870] = (byte)i;
            if (sha1Checksum(data) == -562565809)
            {
                break;
            }
        }

        for (int i = 117; i < 125; i++)
        {
            data[871] = (byte)i;
            if (sha1Checksum(data) == 1208298875)
            {
                break;
            }
        }

        for (int i = -42; i < -19; i++)
        {
            data[872] = (byte)i;
            if (sha1Checksum(data) == 103940578)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -2; i < 15; i++)
        {
            data[873] = (byte)i;
            if (sha1Checksum(data) == 103940578)
            {
                break;
            }
        }

        for (int i = -8; i < 1; i++)
        {
            data[874] = (byte)i;
            if (sha1Checksum(data) == -1733056582)
            {
                break;
            }
        }

        for (int i = 108; i < 125; i++)
        {
            data[875] = (byte)i;
            if (sha1Checksum(data) == 1422058693)
            {
                break;
            }
        }

        for (int i = -108; i < -85; i++)
        {
            data[876] = (byte)i;
            if (sha1Checksum(data) == -1353342303)
            {
                break;
            }
        }

        for (int i = -92; i < -79; i++)
        {
            data[877] = (byte)i;
            if (sha1Checksum(data) == 1004092825)
            {
                break;
            }
        }

        for (int i = -128; i < -118; i++)
        {
            data[878] = (byte)i;
            if (sha1Checksum(data) == 190062368)
            {
                break;
            }
        }

        for (int i = -128; i < -104; i++)
        {
            data[879] = (byte)i;
            if (sha1Checksum(data) == -529318362)
            {
                break;
            }
        }

        for (int i = 110; i < 118; i++)
        {
            data[880] = (byte)i;
            if (sha1Checksum(data) == 1977693950)
            {
                break;
            }
        }

        for (int i = 46; i < 62; i++)
        {
            data[881] = (byte)i;
            if (sha1Checksum(data) == 1179226917)
            {
                break;
            }
        }

        for (int i = -18; i < -4; i++)
        {
            data[882] = (byte)i;
            if (sha1Checksum(data) == -188444215)
            {
                break;
            }
        }

        for (int i = 22; i < 30; i++)
        {
            data[883] = (byte)i;
            if (sha1Checksum(data) == 741850895)
            {
                break;
            }
        }

        for (int i = 87; i < 101; i++)
        {
            data[884] = (byte)i;
            if (sha1Checksum(data) == 2079946107)
            {
                break;
            }
        }

        for (int i = 18; i < 28; i++)
        {
            data[885] = (byte)i;
            if (sha1Checksum(data) == 457406150)
            {
                break;
            }
        }

        for (int i = -30; i < -6; i++)
        {
            data[886] = (byte)i;
            if (sha1Checksum(data) == -1598446261)
            {
                break;
            }
        }

        for (int i = -57; i < -34; i++)
        {
            data[887] = (byte)i;
            if (sha1Checksum(data) == 1623613948)
            {
                break;
            }
        }

        for (int i = -17; i < 2; i++)
        {
            data[888] = (byte)i;
            if (sha1Checksum(data) == -951574760)
            {
                break;
            }
        }

        for (int i = -82; i < -67; i++)
        {
            data[889] = (byte)i;
            if (sha1Checksum(data) == 857715224)
            {
                break;
            }
        }

        for (int i = -42; i < -28; i++)
        {
            data[890] = (byte)i;
            if (sha1Checksum(data) == 1857876819)
            {
                break;
            }
        }

        for (int i = 7; i < 22; i++)
        {
            data[891] = (byte)i;
            if (sha1Checksum(data) == -1227462246)
            {
                break;
            }
        }

        for (int i = 90; i < 96; i++)
        {
            data[892] = (byte)i;
            if (sha1Checksum(data) == 1242849837)
            {
                break;
            }
        }

        for (int i = 37; i < 46; i++)
        {
            data[893] = (byte)i;
            if (sha1Checksum(data) == 2038491544)
            {
                break;
            }
        }

        for (int i = -43; i < -17; i++)
        {
            data[894] = (byte)i;
            if (sha1Checksum(data) == 1079479258)
            {
                break;
            }
        }

        for (int i = 73; i < 80; i++)
        {
            data[895] = (byte)i;
            if (sha1Checksum(data) == 1716933365)
            {
                break;
            }
        }

        for (int i = 121; i < 128; i++)
        {
            data[896] = (byte)i;
            if (sha1Checksum(data) == 400966914)
            {
                break;
            }
        }

        for (int i = -8; i < 3; i++)
        {
            data[897] = (byte)i;
            if (sha1Checksum(data) == 2002936000)
            {
                break;
            }
        }

        for (int i = 44; i < 57; i++)
        {
            data[898] = (byte)i;
            if (sha1Checksum(data) == 1381535385)
            {
                break;
            }
        }

        for (int i = 90; i < 114; i++)
        {
            data[899] = (byte)i;
            if (sha1Checksum(data) == -124830831)
            {
                break;
            }
        }

        for (int i = -104; i < -97; i++)
        {
            data[900] = (byte)i;
            if (sha1Checksum(data) == -531482918)
            {
                break;
            }
        }

        for (int i = -90; i < -72; i++)
        {
            data[901] = (byte)i;
            if (sha1Checksum(data) == 1650837946)
            {
                break;
            }
        }

        for (int i = -69; i < -50; i++)
        {
            data[902] = (byte)i;
            if (sha1Checksum(data) == -1866210413)
            {
                break;
            }
        }

        for (int i = 20; i < 39; i++)
        {
            data[903] = (byte)i;
            if (sha1Checksum(data) == 1421409723)
            {
                break;
            }
        }

        for (int i = -31; i < -16; i++)
        {
            data[904] = (byte)i;
            if (sha1Checksum(data) == 1456725229)
            {
                break;
            }
        }

        for (int i = 86; i < 108; i++)
        {
            data[905] = (byte)i;
            if (sha1Checksum(data) == 1593399599)
            {
                break;
            }
        }

        for (int i = -29; i < -12; i++)
        {
            data[906] = (byte)i;
            if (sha1Checksum(data) == -1409193930)
            {
                break;
            }
        }

        for (int i = 79; i < 97; i++)
        {
            data[907] = (byte)i;
            if (sha1Checksum(data) == 556445814)
            {
                break;
            }
        }

        for (int i = -50; i < -37; i++)
        {
            data[908] = (byte)i;
            if (sha1Checksum(data) == -564152636)
            {
                break;
            }
        }

        for (int i = -70; i < -57; i++)
        {
            data[909] = (byte)i;
            if (sha1Checksum(data) == 1982491767)
            {
                break;
            }
        }

        for (int i = 75; i < 94; i++)
        {
            data[910] = (byte)i;
            if (sha1Checksum(data) == 880068045)
            {
                break;
            }
        }

        for (int i = -87; i < -71; i++)
        {
            data[911] = (byte)i;
            if (sha1Checksum(data) == -1931758425)
            {
                break;
            }
        }

        for (int i = 73; i < 81; i++)
        {
            data[912] = (byte)i;
            if (sha1Checksum(data) == 1630304812)
            {
                break;
            }
        }

        for (int i = 43; i < 45; i++)
        {
            data[913] = (byte)i;
            if (sha1Checksum(data) == -63855787)
            {
                break;
            }
        }

        for (int i = -60; i < -48; i++)
        {
            data[914] = (byte)i;
            if (sha1Checksum(data) == 1453275172)
            {
                break;
            }
        }

        for (int i = -42; i < -24; i++)
        {
            data[915] = (byte)i;
            if (sha1Checksum(data) == 642800295)
            {
                break;
            }
        }

        for (int i = 26; i < 48; i++)
        {
            data[916] = (byte)i;
            if (sha1Checksum(data) == 1259590883)
            {
                break;
            }
        }

        for (int i = 64; i < 67; i++)
        {
            data[917] = (byte)i;
            if (sha1Checksum(data) == 831717258)
            {
                break;
            }
        }

        for (int i = 92; i < 94; i++)
        {
            data[918] = (byte)i;
            if (sha1Checksum(data) == -1933619259)
            {
                break;
            }
        }

        for (int i = -64; i < -39; i++)
        {
            data[919] = (byte)i;
            if (sha1Checksum(data) == -770934904)
            {
                break;
            }
        }

        for (int i = 24; i < 48; i++)
        {
            data[920] = (byte)i;
            if (sha1Checksum(data) == 732881413)
            {
                break;
            }
        }

        for (int i = -114; i < -93; i++)
        {
            data[921] = (byte)i;
            if (sha1Checksum(data) == -331544411)
            {
                break;
            }
        }

        for (int i = 48; i < 64; i++)
        {
            data[922] = (byte)i;
            if (sha1Checksum(data) == 1112338670)
            {
                break;
            }
        }

        for (int i = 91; i < 120; i++)
        {
            data[923] = (byte)i;
            if (sha1Checksum(data) == -2095740663)
            {
                break;
            }
        }

        for (int i = 98; i < 127; i++)
        {
            data[924] = (byte)i;
            if (sha1Checksum(data) == -1416857684)
            {
                break;
            }
        }

        for (int i = -121; i < -96; i++)
        {
            data[925] = (byte)i;
            if (sha1Checksum(data) == -1884494777)
            {
                break;
            }
        }

        for (int i = -45; i < -26; i++)
        {
            data[926] = (byte)i;
            if (sha1Checksum(data) == 1874484782)
            {
                break;
            }
        }

        for (int i = -27; i < -24; i++)
        {
            data[927] = (byte)i;
            if (sha1Checksum(data) == -146313943)
            {
                break;
            }
        }

        for (int i = -7; i < 14; i++)
        {
            data[928] = (byte)i;
            if (sha1Checksum(data) == 1079818096)
            {
                break;
            }
        }

        for (int i = 40; i < 50; i++)
        {
            data[929] = (byte)i;
            if (sha1Checksum(data) == -2005410958)
            {
                break;
            }
        }

        for (int i = 18; i < 34; i++)
        {
            data[930] = (byte)i;
            if (sha1Checksum(data) == -64643852)
            {
                break;
            }
        }

        for (int i = 47; i < 62; i++)
        {
            data[931] = (byte)i;
            if (sha1Checksum(data) == 402849131)
            {
                break;
            }
        }

        for (int i = 114; i < 128; i++)
        {
            data[932] = (byte)i;
            if (sha1Checksum(data) == -1143209307)
            {
                break;
            }
        }

        for (int i = 93; i < 120; i++)
        {
            data[933] = (byte)i;
            if (sha1Checksum(data) == 777257826)
            {
                break;
            }
        }

        for (int i = 78; i < 96; i++)
        {
            data[934] = (byte)i;
            if (sha1Checksum(data) == 1091395326)
            {
                break;
            }
        }

        for (int i = -47; i < -27; i++)
        {
            data[935] = (byte)i;
            if (sha1Checksum(data) == -885167885)
            {
                break;
            }
        }

        for (int i = -126; i < -107; i++)
        {
            data[936] = (byte)i;
            if (sha1Checksum(data) == -1136336869)
            {
                break;
            }
        }

        for (int i = -47; i < -39; i++)
        {
            data[937] = (byte)i;
            if (sha1Checksum(data) == -1913335550)
            {
                break;
            }
        }

        // This target repeats the previous step's value, the same case as data[2].
        for (int i = -4; i < 11; i++)
        {
            data[938] = (byte)i;
            if (sha1Checksum(data) == -1913335550)
            {
                break;
            }
        }

        for (int i = -106; i < -85; i++)
        {
            data[939] = (byte)i;
            if (sha1Checksum(data) == 459271605)
            {
                break;
            }
        }

        for (int i = -44; i < -33; i++)
        {
            data[940] = (byte)i;
            if (sha1Checksum(data) == 689680784)
            {
                break;
            }
        }

        for (int i = 119; i < 128; i++)
        {
            data[941] = (byte)i;
            if (sha1Checksum(data) == -713223921)
            {
                break;
            }
        }

        for (int i = 30; i < 53; i++)
        {
            data[942] = (byte)i;
            if (sha1Checksum(data) == 94368112)
            {
                break;
            }
        }

        for (int i = 17; i < 29; i++)
        {
            data[943] = (byte)i;
            if (sha1Checksum(data) == -1790049249)
            {
                break;
            }
        }

        for (int i = -57; i < -36; i++)
        {
            data[944] = (byte)i;
            if (sha1Checksum(data) == -1394963594)
            {
                break;
            }
        }

        for (int i = -26; i < -2; i++)
        {
            data[945] = (byte)i;
            if (sha1Checksum(data) == 496967421)
            {
                break;
            }
        }

        for (int i = -103; i < -85; i++)
        {
            data[946] = (byte)i;
            if (sha1Checksum(data) == -1874241951)
            {
                break;
            }
        }

        for (int i = -68; i < -57; i++)
        {
            data[947] = (byte)i;
            if (sha1Checksum(data) == -1376360002)
            {
                break;
            }
        }

        for (int i = -99; i < -81; i++)
        {
            data[948] = (byte)i;
            if (sha1Checksum(data) == -479550497)
            {
                break;
            }
        }

        for (int i = 113; i < 117; i++)
        {
            data[949] = (byte)i;
            if (sha1Checksum(data) == 2065937184)
            {
                break;
            }
        }

        for (int i = -107; i < -79; i++)
        {
            data[950] = (byte)i;
            if (sha1Checksum(data) == -674869352)
            {
                break;
            }
        }

        for (int i = 119; i < 128; i++)
        {
            data[951] = (byte)i;
            if (sha1Checksum(data) == 709101162)
            {
                break;
            }
        }

        for (int i = -22; i < -6; i++)
        {
            data[952] = (byte)i;
            if (sha1Checksum(data) == 1188386409)
            {
                break;
            }
        }

        for (int i = 39; i < 46; i++)
        {
            data[953] = (byte)i;
            if (sha1Checksum(data) == -34548765)
            {
                break;
            }
        }

        for (int i = -101; i < -95; i++)
        {
            data[954] = (byte)i;
            if (sha1Checksum(data) == 522489408)
            {
                break;
            }
        }

        for (int i = -24; i < -1; i++)
        {
            data[955] = (byte)i;
            if (sha1Checksum(data) == 217176194)
            {
                break;
            }
        }

        for (int i = 47; i < 74; i++)
        {
            data[956] = (byte)i;
            if (sha1Checksum(data) == -1374236748)
            {
                break;
            }
        }

        for (int i = -87; i < -79; i++)
        {
            data[957] = (byte)i;
            if (sha1Checksum(data) == -2046072336)
            {
                break;
            }
        }

        for (int i = -75; i < -61; i++)
        {
            data[958] = (byte)i;
            if (sha1Checksum(data) == -1146532082)
            {
                break;
            }
        }

        for (int i = 76; i < 82; i++)
        {
            data[959] = (byte)i;
            if (sha1Checksum(data) == -1056107848)
            {
                break;
            }
        }

        for (int i = 98; i < 114; i++)
        {
            data[960] = (byte)i;
            if (sha1Checksum(data) == -928878826)
            {
                break;
            }
        }

        for (int i = -13; i < 8; i++)
        {
            data[961] = (byte)i;
            if (sha1Checksum(data) == 397046346)
            {
                break;
            }
        }

        for (int i = -109; i < -97; i++)
        {
            data[962] = (byte)i;
            if (sha1Checksum(data) == 1781541358)
            {
                break;
            }
        }

        for (int i = 77; i < 90; i++)
        {
            data[963] = (byte)i;
            if (sha1Checksum(data) == 589715263)
            {
                break;
            }
        }

        for (int i = 103; i < 122; i++)
        {
            data[964] = (byte)i;
            if (sha1Checksum(data) == 372451274)
            {
                break;
            }
        }

        for (int i = 69; i < 91; i++)
        {
            data[965] = (byte)i;
            if (sha1Checksum(data) == -236917102)
            {
                break;
            }
        }

        for (int i = 73; i < 97; i++)
        {
            data[966] = (byte)i;
            if (sha1Checksum(data) == 1722409307)
            {
                break;
            }
        }

        for (int i = -44; i < -32; i++)
        {
            data[967] = (byte)i;
            if (sha1Checksum(data) == 1469036006)
            {
                break;
            }
        }

        for (int i = -93; i < -79; i++)
        {
            data[968] = (byte)i;
            if (sha1Checksum(data) == -1202208202)
            {
                break;
            }
        }

        for (int i = -7; i < 7; i++)
        {
            data[969] = (byte)i;
            if (sha1Checksum(data) == -1234948916)
            {
                break;
            }
        }

        for (int i = 62; i < 65; i++)
        {
            data[970] = (byte)i;
            if (sha1Checksum(data) == 797070926)
            {
                break;
            }
        }

        for (int i = -93; i < -70; i++)
        {
            data[971] = (byte)i;
            if (sha1Checksum(data) == -1495629667)
            {
                break;
            }
        }

        for (int i = -40; i < -13; i++)
        {
            data[972] = (byte)i;
            if (sha1Checksum(data) == -1674671763)
            {
                break;
            }
        }

        for (int i = 103; i < 128; i++)
        {
            data[973] = (byte)i;
            if (sha1Checksum(data) == 1888571446)
            {
                break;
            }
        }

        for (int i = -60; i < -45; i++)
        {
            data[974] = (byte)i;
            if (sha1Checksum(data) == -1481378593)
            {
                break;
            }
        }

        for (int i = -40; i < -27; i++)
        {
            data[975] = (byte)i;
            if (sha1Checksum(data) == 1423004440)
            {
                break;
            }
        }

        for (int i = 5; i < 24; i++)
        {
            data[976] = (byte)i;
            if (sha1Checksum(data) == -556241923)
            {
                break;
            }
        }

        for (int i = -95; i < -70; i++)
        {
            data[977] = (byte)i;
            if (sha1Checksum(data) == -1262639964)
            {
                break;
            }
        }

        for (int i = -128; i < -114; i++)
        {
            data[978] = (byte)i;
            if (sha1Checksum(data) == -1905759874)
            {
                break;
            }
        }

        for (int i = 40; i < 64; i++)
        {
            data[979] = (byte)i;
            if (sha1Checksum(data) == 989364946)
            {
                break;
            }
        }

        for (int i = 4; i < 12; i++)
        {
            data[980] = (byte)i;
            if (sha1Checksum(data) == 1266874729)
            {
                break;
            }
        }

        for (int i = -91; i < -85; i++)
        {
            data[981] = (byte)i;
            if (sha1Checksum(data) == 48778015)
            {
                break;
            }
        }

        for (int i = 4; i < 9; i++)
        {
            data[982] = (byte)i;
            if (sha1Checksum(data) == -573057596)
            {
                break;
            }
        }

        for (int i = -17; i < -1; i++)
        {
            data[983] = (byte)i;
            if (sha1Checksum(data) == -1413951880)
            {
                break;
            }
        }

        for (int i = 82; i < 99; i++)
        {
            data[984] = (byte)i;
            if (sha1Checksum(data) == 1367682453)
            {
                break;
            }
        }

        for (int i = 35; i < 58; i++)
        {
            data[985] = (byte)i;
            if (sha1Checksum(data) == -201630138)
            {
                break;
            }
        }

        for (int i = -44; i < -23; i++)
        {
            data[986] = (byte)i;
            if (sha1Checksum(data) == -290061575)
            {
                break;
            }
        }

        for (int i = 108; i < 119; i++)
        {
            data[987] = (byte)i;
            if (sha1Checksum(data) == -845204850)
            {
                break;
            }
        }

        for (int i = 64; i < 81; i++)
        {
            data[988] = (byte)i;
            if (sha1Checksum(data) == -1819253229)
            {
                break;
            }
        }

        for (int i = 44; i < 65; i++)
        {
            data[989] = (byte)i;
            if (sha1Checksum(data) == -2108512144)
            {
                break;
            }
        }

        for (int i = -56; i < -36; i++)
        {
            data[990] = (byte)i;
            if (sha1Checksum(data) == 491876737)
            {
                break;
            }
        }

        for (int i = -103; i < -74; i++)
        {
            data[991] = (byte)i;
            if (sha1Checksum(data) == 1424670453)
            {
                break;
            }
        }

        for (int i = 116; i < 125; i++)
        {
            data[992] = (byte)i;
            if (sha1Checksum(data) == -1679435743)
            {
                break;
            }
        }

        for (int i = -58; i < -42; i++)
        {
            data[993] = (byte)i;
            if (sha1Checksum(data) == 994839746)
            {
                break;
            }
        }

        for (int i = 103; i < 128; i++)
        {
            data[994] = (byte)i;
            if (sha1Checksum(data) == -1585260930)
            {
                break;
            }
        }

        for (int i = 48; i < 66; i++)
        {
            data[995] = (byte)i;
            if (sha1Checksum(data) == 1729664482)
            {
                break;
            }
        }

        for (int i = -70; i < -55; i++)
        {
            data[996] = (byte)i;
            if (sha1Checksum(data) == -678235786)
            {
                break;
            }
        }

        for (int i = -128; i < -122; i++)
        {
            data[997] = (byte)i;
            if (sha1Checksum(data) == -1676497825)
            {
                break;
            }
        }

        for (int i = -111; i < -93; i++)
        {
            data[998] = (byte)i;
            if (sha1Checksum(data) == 1207555972)
            {
                break;
            }
        }

        for (int i = -68; i < -56; i++)
        {
            data[999] = (byte)i;
            if (sha1Checksum(data) == -1694313115)
            {
                break;
            }
        }

        for (int i = -80; i < -75; i++)
        {
            data[1000] = (byte)i;
            if (sha1Checksum(data) == -1344085710)
            {
                break;
            }
        }

        // This range holds a single candidate, -55, so the byte is set to -55 either way.
        for (int i = -55; i < -54; i++)
        {
            data[1001] = (byte)i;
            if (sha1Checksum(data) == 619556777)
            {
                break;
            }
        }

        for (int i = -10; i < 12; i++)
        {
            data[1002] = (byte)i;
            if (sha1Checksum(data) == 1609658288)
            {
                break;
            }
        }

        for (int i = -121; i < -103; i++)
        {
            data[1003] = (byte)i;
            if (sha1Checksum(data) == 2034338666)
            {
                break;
            }
        }

        for (int i = -70; i < -58; i++)
        {
            data[1004] = (byte)i;
            if (sha1Checksum(data) == -1722272511)
            {
                break;
            }
        }

        for (int i = -33; i < -23; i++)
        {
            data[1005] = (byte)i;
            if (sha1Checksum(data) == 1867260646)
            {
                break;
            }
        }

        for (int i = -7; i < 13; i++)
        {
            data[1006] = (byte)i;
            if (sha1Checksum(data) == 1687486482)
            {
                break;
            }
        }

        for (int i = -76; i < -62; i++)
        {
            data[1007] = (byte)i;
            if (sha1Checksum(data) == 1828441044)
            {
                break;
            }
        }

        for (int i = -57; i < -41; i++)
        {
            data[1008] = (byte)i;
            if (sha1Checksum(data) == 353994536)
            {
                break;
            }
        }

        for (int i = -66; i < -57; i++)
        {
            data[1009] = (byte)i;
            if (sha1Checksum(data) == -415681274)
            {
                break;
            }
        }

        for (int i = -13; i < 11; i++)
        {
            data[1010] = (byte)i;
            if (sha1Checksum(data) == 1662691390)
            {
                break;
            }
        }

        for (int i = 78; i < 100; i++)
        {
            data[1011] = (byte)i;
            if (sha1Checksum(data) == 420726652)
            {
                break;
            }
        }

        for (int i = 45; i < 75; i++)
        {
            data[1012] = (byte)i;
            if (sha1Checksum(data) == -1779269073)
            {
                break;
            }
        }

        for (int i = -110; i < -98; i++)
        {
            data[1013] = (byte)i;
            if (sha1Checksum(data) == 250954288)
            {
                break;
            }
        }

        for (int i = 71; i < 95; i++)
        {
            data[1014] = (byte)i;
            if (sha1Checksum(data) == 623765168)
            {
                break;
            }
        }

        for (int i = -20; i < -12; i++)
        {
            data[1015] = (byte)i;
            if (sha1Checksum(data) == -1481292503)
            {
                break;
            }
        }

        for (int i = 82; i < 103; i++)
        {
            data[1016] = (byte)i;
            if (sha1Checksum(data) == 530087076)
            {
                break;
            }
        }

        for (int i = -92; i < -79; i++)
        {
            data[1017] = (byte)i;
            if (sha1Checksum(data) == -112355064)
            {
                break;
            }
        }

        for (int i = 38; i < 49; i++)
        {
            data[1018] = (byte)i;
            if (sha1Checksum(data) == 221229593)
            {
                break;
            }
        }

        for (int i = -85; i < -73; i++)
        {
            data[1019] = (byte)i;
            if (sha1Checksum(data) == 980040479)
            {
                break;
            }
        }

        for (int i = -5; i < 9; i++)
        {
            data[1020] = (byte)i;
            if (sha1Checksum(data) == -1248745832)
            {
                break;
            }
        }

        for (int i = -72; i < -63; i++)
        {
            data[1021] = (byte)i;
            if (sha1Checksum(data) == 509980239)
            {
                break;
            }
        }

        for (int i = -92; i < -84; i++)
        {
            data[1022] = (byte)i;
            if (sha1Checksum(data) == 306631147)
            {
                break;
            }
        }

        for (int i = 77; i < 90; i++)
        {
            data[1023] = (byte)i;
            if (sha1Checksum(data) == 477404235)
            {
                break;
            }
        }

        for (int i = -99; i < -69; i++)
        {
            data[1024] = (byte)i;
            if (sha1Checksum(data) == -1979011913)
            {
                break;
            }
        }

        for (int i = -30; i < -15; i++)
        {
            data[1025] = (byte)i;
            if (sha1Checksum(data) == -1329429612)
            {
                break;
            }
        }

        for (int i = 17; i < 35; i++)
        {
            data[1026] = (byte)i;
            if (sha1Checksum(data) == -1874971840)
            {
                break;
            }
        }

        for (int i = -50; i < -43; i++)
        {
            data[1027] = (byte)i;
            if (sha1Checksum(data) == 1423052854)
            {
                break;
            }
        }

        for (int i = -16; i < -11; i++)
        {
            data[1028] = (byte)i;
            if (sha1Checksum(data) == -129765474)
            {
                break;
            }
        }

        for (int i = 9; i < 20; i++)
        {
            data[1029] = (byte)i;
            if (sha1Checksum(data) == -230741917)
            {
                break;
            }
        }

        for (int i = 125; i < 128; i++)
        {
            data[1030] = (byte)i;
            if (sha1Checksum(data) == 426471575)
            {
                break;
            }
        }

        for (int i = -22; i < -9; i++)
        {
            data[1031] = (byte)i;
            if (sha1Checksum(data) == -459449134)
            {
                break;
            }
        }

        for (int i = 87; i < 108; i++)
        {
            data[1032] = (byte)i;
            if (sha1Checksum(data) == -1869129984)
            {
                break;
            }
        }

        for (int i = 102; i < 110; i++)
        {
            data[1033] = (byte)i;
            if (sha1Checksum(data) == -471421727)
            {
                break;
            }
        }

        for (int i = -128; i < -116; i++)
        {
            data[1034] = (byte)i;
            if (sha1Checksum(data) == -1108087256)
            {
                break;
            }
        }

        for (int i = -128; i < -106; i++)
        {
            data[1035] = (byte)i;
            if (sha1Checksum(data) == 1810151216)
            {
                break;
            }
        }

        for (int i = 16; i < 30; i++)
        {
            data[1036] = (byte)i;
            if (sha1Checksum(data) == -199372656)
            {
                break;
            }
        }

        for (int i = 18; i < 39; i++)
        {
            data[1037] = (byte)i;
            if (sha1Checksum(data) == -727814248)
            {
                break;
            }
        }

        for (int i = -60; i < -48; i++)
        {
            data[1038] = (byte)i;
            if (sha1Checksum(data) == -1348794210)
            {
                break;
            }
        }

        for (int i = -38; i < -15; i++)
        {
            data[1039] = (byte)i;
            if (sha1Checksum(data) == -56946197)
            {
                break;
            }
        }

        for (int i = -128; i < -112; i++)
        {
            data[1040] = (byte)i;
            if (sha1Checksum(data) == 1358570305)
            {
                break;
            }
        }

        for (int i = 24; i < 43; i++)
        {
            data[1041] = (byte)i;
            if (sha1Checksum(data) == 790975097)
            {
                break;
            }
        }

        for (int i = -58; i < -35; i++)
        {
            data[1042] = (byte)i;
            if (sha1Checksum(data) == -131565603)
            {
                break;
            }
        }

        for (int i = 118; i < 126; i++)
        {
            data[1043] = (byte)i;
            if (sha1Checksum(data) == -1703767864)
            {
                break;
            }
        }

        for (int i = -86; i < -72; i++)
        {
            data[1044] = (byte)i;
            if (sha1Checksum(data) == 670945442)
            {
                break;
            }
        }

        for (int i = -20; i < -4; i++)
        {
            data[1045] = (byte)i;
            if (sha1Checksum(data) == 1596639969)
            {
                break;
            }
        }

        for (int i = 57; i < 69; i++)
        {
            data[1046] = (byte)i;
            if (sha1Checksum(data) == -1145574273)
            {
                break;
            }
        }

        for (int i = -73; i < -70; i++)
        {
            data[1047] = (byte)i;
            if (sha1Checksum(data) == 425753192)
            {
                break;
            }
        }

        for (int i = 0; i < 28; i++)
        {
            data[1048] = (byte)i;
            if (sha1Checksum(data) == -566548827)
            {
                break;
            }
        }

        for (int i = 67; i < 73; i++)
        {
            data[1049] = (byte)i;
            if (sha1Checksum(data) == 646987448)
            {
                break;
            }
        }

        for (int i = -34; i < -24; i++)
        {
            data[1050] = (byte)i;
            if (sha1Checksum(data) == -514417425)
            {
                break;
            }
        }

        for (int i = -112; i < -91; i++)
        {
            data[1051] = (byte)i;
            if (sha1Checksum(data) == -1521148055)
            {
                break;
            }
        }

        for (int i = 16; i < 29; i++)
        {
            data[1052] = (byte)i;
            if (sha1Checksum(data) == 558235471)
            {
                break;
            }
        }

        for (int i = -28; i < -6; i++)
        {
            data[1053] = (byte)i;
            if (sha1Checksum(data) == -107487651)
            {
                break;
            }
        }

        for (int i = 67; i < 86; i++)
        {
            data[1054] = (byte)i;
            if (sha1Checksum(data) == 1855900522)
            {
                break;
            }
        }

        for (int i = -2; i < 21; i++)
        {
            data[1055] = (byte)i;
            if (sha1Checksum(data) == 631734800)
            {
                break;
            }
        }

        for (int i = -16; i < 11; i++)
        {
            data[1056] = (byte)i;
            if (sha1Checksum(data) == 1361138011)
            {
                break;
            }
        }

        for (int i = 91; i < 105; i++)
        {
            data[1057] = (byte)i;
            if (sha1Checksum(data) == -1083916854)
            {
                break;
            }
        }

        for (int i = 100; i < 117; i++)
        {
            data[1058] = (byte)i;
            if (sha1Checksum(data) == 640274872)
            {
                break;
            }
        }

        for (int i = 53; i < 75; i++)
        {
            data[1059] = (byte)i;
            if (sha1Checksum(data) == 1819920542)
            {
                break;
            }
        }

        for (int i = -99; i < -81; i++)
        {
            data[1060] = (byte)i;
            if (sha1Checksum(data) == 1787651758)
            {
                break;
            }
        }

        for (int i = 59; i < 86; i++)
        {
            data[1061] = (byte)i;
            if (sha1Checksum(data) == -438976226)
            {
                break;
            }
        }

        for (int i = 69; i < 84; i++)
        {
            data[1062] = (byte)i;
            if (sha1Checksum(data) == 1353377393)
            {
                break;
            }
        }

        for (int i = 26; i < 40; i++)
        {
            data[1063] = (byte)i;
            if (sha1Checksum(data) == 894331694)
            {
                break;
            }
        }

        for (int i = -118; i < -103; i++)
        {
            data[1064] = (byte)i;
            if (sha1Checksum(data) == 1110762047)
            {
                break;
            }
        }

        for (int i = -89; i < -81; i++)
        {
            data[1065] = (byte)i;
            if (sha1Checksum(data) == 973988905)
            {
                break;
            }
        }

        for (int i = 55; i < 63; i++)
        {
            data[1066] = (byte)i;
            if (sha1Checksum(data) == 1359207050)
            {
                break;
            }
        }

        for (int i = -12; i < 6; i++)
        {
            data[1067] = (byte)i;
            if (sha1Checksum(data) == 1582255962)
            {
                break;
            }
        }

        for (int i = 57; i < 77; i++)
        {
            data[1068] = (byte)i;
            if (sha1Checksum(data) == 2077956821)
            {
                break;
            }
        }

        for (int i = 64; i < 77; i++)
        {
            data[1069] = (byte)i;
            if (sha1Checksum(data) == 945914896)
            {
                break;
            }
        }

        for (int i = -43; i < -29; i++)
        {
            data[1070] = (byte)i;
            if (sha1Checksum(data) == 1457785218)
            {
                break;
            }
        }

        for (int i = -63; i < -40; i++)
        {
            data[1071] = (byte)i;
            if (sha1Checksum(data) == -533618956)
            {
                break;
            }
        }

        for (int i = 17; i < 47; i++)
        {
            data[1072] = (byte)i;
            if (sha1Checksum(data) == -462296250)
            {
                break;
            }
        }

        for (int i = 95; i < 113; i++)
        {
            data[1073] = (byte)i;
            if (sha1Checksum(data) == 540587011)
            {
                break;
            }
        }

        for (int i = 2; i < 23; i++)
        {
            data[1074] = (byte)i;
            if (sha1Checksum(data) == 1442714483)
            {
                break;
            }
        }

        for (int i = 93; i < 102; i++)
        {
            data[1075] = (byte)i;
            if (sha1Checksum(data) == 168779711)
            {
                break;
            }
        }

        for (int i = -42; i < -31; i++)
        {
            data[1076] = (byte)i;
            if (sha1Checksum(data) == 254631279)
            {
                break;
            }
        }

        for (int i = 91; i < 108; i++)
        {
            data[1077] = (byte)i;
            if (sha1Checksum(data) == -190372378)
            {
                break;
            }
        }

        for (int i = 58; i < 69; i++)
        {
            data[1078] = (byte)i;
            if (sha1Checksum(data) == -396575421)
            {
                break;
            }
        }

        for (int i = 31; i < 48; i++)
        {
            data[1079] = (byte)i;
            if (sha1Checksum(data) == 1482642349)
            {
                break;
            }
        }

        for (int i = -3; i < 20; i++)
        {
            data[1080] = (byte)i;
            if (sha1Checksum(data) == 393796339)
            {
                break;
            }
        }

        for (int i = -13; i < 17; i++)
        {
            data[1081] = (byte)i;
            if (sha1Checksum(data) == 219197468)
            {
                break;
            }
        }

        for (int i = 99; i < 125; i++)
        {
            data[1082] = (byte)i;
            if (sha1Checksum(data) == 1319762249)
            {
                break;
            }
        }

        for (int i = -17; i < -9; i++)
        {
            data[1083] = (byte)i;
            if (sha1Checksum(data) == 1049921214)
            {
                break;
            }
        }

        for (int i = -33; i < -15; i++)
        {
            data[1084] = (byte)i;
            if (sha1Checksum(data) == 1102974742)
            {
                break;
            }
        }

        for (int i = 114; i < 128; i++)
        {
            data[1085] = (byte)i;
            if (sha1Checksum(data) == 930586636)
            {
                break;
            }
        }

        for (int i = -75; i < -56; i++)
        {
            data[1086] = (byte)i;
            if (sha1Checksum(data) == -1487377965)
            {
                break;
            }
        }

        for (int i = -5; i < 23; i++)
        {
            data[1087] = (byte)i;
            if (sha1Checksum(data) == -223213533)
            {
                break;
            }
        }

        for (int i = 22; i < 37; i++)
        {
            data[1088] = (byte)i;
            if (sha1Checksum(data) == -677611602)
            {
                break;
            }
        }

        for (int i = -99; i < -91; i++)
        {
            data[1089] = (byte)i;
            if (sha1Checksum(data) == -1705507244)
            {
                break;
            }
        }

        for (int i = 107; i < 123; i++)
        {
            data[1090] = (byte)i;
            if (sha1Checksum(data) == -916146583)
            {
                break;
            }
        }

        for (int i = 67; i < 89; i++)
        {
            data[1091] = (byte)i;
            if (sha1Checksum(data) == 315915969)
            {
                break;
            }
        }

        for (int i = -92; i < -83; i++)
        {
            data[1092] = (byte)i;
            if (sha1Checksum(data) == 806246369)
            {
                break;
            }
        }

        for (int i = 104; i < 128; i++)
        {
            data[1093] = (byte)i;
            if (sha1Checksum(data) == -791626643)
            {
                break;
            }
        }

        for (int i = 1; i < 3; i++)
        {
            data[1094] = (byte)i;
            if (sha1Checksum(data) == 655060223)
            {
                break;
            }
        }

        for (int i = -13; i < 5; i++)
        {
            data[1095] = (byte)i;
            if (sha1Checksum(data) == 1659948132)
            {
                break;
            }
        }

        for (int i = 36; i < 53; i++)
        {
            data[1096] = (byte)i;
            if (sha1Checksum(data) == -1356493265)
            {
                break;
            }
        }

        for (int i = -64; i < -46; i++)
        {
            data[1097] = (byte)i;
            if (sha1Checksum(data) == -1098152243)
            {
                break;
            }
        }

        for (int i = -18; i < 6; i++)
        {
            data[1098] = (byte)i;
            if (sha1Checksum(data) == -1380092313)
            {
                break;
            }
        }

        for (int i = -121; i < -94; i++)
        {
            data[1099] = (byte)i;
            if (sha1Checksum(data) == 525138726)
            {
                break;
            }
        }

        for (int i = 61; i < 75; i++)
        {
            data[1100] = (byte)i;
            if (sha1Checksum(data) == -1060884246)
            {
                break;
            }
        }

        for (int i = -34; i < -13; i++)
        {
            data[1101] = (byte)i;
            if (sha1Checksum(data) == -556832060)
            {
                break;
            }
        }

        for (int i = -40; i < -27; i++)
        {
            data[1102] = (byte)i;
            if (sha1Checksum(data) == -2123672959)
            {
                break;
            }
        }

        for (int i = -83; i < -58; i++)
        {
            data[1103] = (byte)i;
            if (sha1Checksum(data) == -1236659433)
            {
                break;
            }
        }

        for (int i = 89; i < 107; i++)
        {
            data[1104] = (byte)i;
            if (sha1Checksum(data) == 1343342128)
            {
                break;
            }
        }

        for (int i = 69; i < 85; i++)
        {
            data[1105] = (byte)i;
            if (sha1Checksum(data) == -1691009896)
            {
                break;
            }
        }

        for (int i = -17; i < -8; i++)
        {
            data[1106] = (byte)i;
            if (sha1Checksum(data) == -1614964477)
            {
                break;
            }
        }

        for (int i = 77; i < 107; i++)
        {
            data[1107] = (byte)i;
            if (sha1Checksum(data) == 894417700)
            {
                break;
            }
        }

        for (int i = -88; i < -72; i++)
        {
            data[1108] = (byte)i;
            if (sha1Checksum(data) == -1152485137)
            {
                break;
            }
        }

        for (int i = 88; i < 105; i++)
        {
            data[1109] = (byte)i;
            if (sha1Checksum(data) == 1436516338)
            {
                break;
            }
        }

        for (int i = 8; i < 12; i++)
        {
            data[1110] = (byte)i;
            if (sha1Checksum(data) == -1296292791)
            {
                break;
            }
        }

        for (int i = 48; i < 70; i++)
        {
            data[1111] = (byte)i;
            if (sha1Checksum(data) == -732625932)
            {
                break;
            }
        }

        for (int i = -111; i < -92; i++)
        {
            data[1112] = (byte)i;
            if (sha1Checksum(data) == -1644629864)
            {
                break;
            }
        }

        for (int i = 93; i < 109; i++)
        {
            data[1113] = (byte)i;
            if (sha1Checksum(data) == 1927355660)
            {
                break;
            }
        }

        for (int i = 76; i < 91; i++)
        {
            data[1114] = (byte)i;
            if (sha1Checksum(data) == 349703146)
            {
                break;
            }
        }

        for (int i = -23; i < -9; i++)
        {
            data[1115] = (byte)i;
            if (sha1Checksum(data) == 1032682596)
            {
                break;
            }
        }

        for (int i = -83; i < -61; i++)
        {
            data[1116] = (byte)i;
            if (sha1Checksum(data) == 1058664484)
            {
                break;
            }
        }

        for (int i = 83; i < 111; i++)
        {
            data[1117] = (byte)i;
            if (sha1Checksum(data) == -1356143917)
            {
                break;
            }
        }

        for (int i = 92; i < 106; i++)
        {
            data[1118] = (byte)i;
            if (sha1Checksum(data) == -1943916156)
            {
                break;
            }
        }

        for (int i = -27; i < -4; i++)
        {
            data[1119] = (byte)i;
            if (sha1Checksum(data) == 68520897)
            {
                break;
            }
        }

        for (int i = -70; i < -50; i++)
        {
            data[1120] = (byte)i;
            if (sha1Checksum(data) == 1577495178)
            {
                break;
            }
        }

        for (int i = 98; i < 103; i++)
        {
            data[1121] = (byte)i;
            if (sha1Checksum(data) == 1226327101)
            {
                break;
            }
        }

        for (int i = -46; i < -26; i++)
        {
            data[1122] = (byte)i;
            if (sha1Checksum(data) == -1524468198)
            {
                break;
            }
        }

        for (int i = -55; i < -41; i++)
        {
            data[1123] = (byte)i;
            if (sha1Checksum(data) == -1891027405)
            {
                break;
            }
        }

        for (int i = 121; i < 125; i++)
        {
            data[1124] = (byte)i;
            if (sha1Checksum(data) == 588394368)
            {
                break;
            }
        }

        for (int i = -88; i < -74; i++)
        {
            data[1125] = (byte)i;
            if (sha1Checksum(data) == -1375240392)
            {
                break;
            }
        }

        for (int i = -57; i < -39; i++)
        {
            data[1126] = (byte)i;
            if (sha1Checksum(data) == 20089690)
            {
                break;
            }
        }

        for (int i = -128; i < -113; i++)
        {
            data[1127] = (byte)i;
            if (sha1Checksum(data) == 1756277809)
            {
                break;
            }
        }

        for (int i = 76; i < 97; i++)
        {
            data[1128] = (byte)i;
            if (sha1Checksum(data) == -1226218645)
            {
                break;
            }
        }

        for (int i = -46; i < -25; i++)
        {
            data[1129] = (byte)i;
            if (sha1Checksum(data) == -1000802571)
            {
                break;
            }
        }

        for (int i = 15; i < 33; i++)
        {
            data[1130] = (byte)i;
            if (sha1Checksum(data) == 2016410549)
            {
                break;
            }
        }

        for (int i = 41; i < 49; i++)
        {
            data[1131] = (byte)i;
            if (sha1Checksum(data) == -952972321)
            {
                break;
            }
        }

        for (int i = 47; i < 68; i++)
        {
            data[1132] = (byte)i;
            if (sha1Checksum(data) == 1579784091)
            {
                break;
            }
        }

        for (int i = 13; i < 40; i++)
        {
            data[1133] = (byte)i;
            if (sha1Checksum(data) == 1430475846)
            {
                break;
            }
        }

        for (int i = 29; i < 45; i++)
        {
            data[1134] = (byte)i;
            if (sha1Checksum(data) == -752382547)
            {
                break;
            }
        }

        for (int i = 109; i < 123; i++)
        {
            data[1135] = (byte)i;
            if (sha1Checksum(data) == -1629172647)
            {
                break;
            }
        }

        for (int i = 11; i < 14; i++)
        {
            data[1136] = (byte)i;
            if (sha1Checksum(data) == -1421311238)
            {
                break;
            }
        }

        for (int i = 4; i < 26; i++)
        {
            data[1137] = (byte)i;
            if (sha1Checksum(data) == -1368990489)
            {
                break;
            }
        }

        for (int i = -48; i < -40; i++)
        {
            data[1138] = (byte)i;
            if (sha1Checksum(data) == 779129965)
            {
                break;
            }
        }

        for (int i = -63; i < -57; i++)
        {
            data[1139] = (byte)i;
            if (sha1Checksum(data) == 1389706587)
            {
                break;
            }
        }

        for (int i = 60; i < 65; i++)
        {
            data[1140] = (byte)i;
            if (sha1Checksum(data) == 2025354917)
            {
                break;
            }
        }

        for (int i = 94; i < 121; i++)
        {
            data[1141] = (byte)i;
            if (sha1Checksum(data) == -644703979)
            {
                break;
            }
        }
        // The cost grows with the blob: each check hashes all 1142 bytes, and up to about 31
        // candidates are tried per index. The result depends only on the constants above, so every
        // call returns equal contents in a fresh array.
        return data;
    }

    /**
     * 根据路径读取文件数据
     * @param filePath 文件路径
     * @return 数据
     * @throws IOException 读取失败
     */
    private static byte[] readFileBytes(String filePath) throws IOException {
        byte[] data = null;
        // The file is read in full with no size limit. The read is not wrapped here, so an
        // IOException from the open or the read reaches loadAuthBytes.
        InputStream inputStream = new FileInputStream(filePath);
        // An empty file gives a zero-length array, not null.
        data = readAllBytes(inputStream);
        inputStream.close();
        return data;
    }

    /**
     * 根据路径加载鉴权包,如果路径无效或读取失败则返回内置构建的鉴权块
     * @param authblobPath 鉴权包文件路径
     * @return 字节数组
     */
    public static byte[] loadAuthBytes(String authblobPath) {
        // Returns the file contents when a readable file exists at authblobPath. It falls back to
        // the built-in blob when the path is null or empty, when the file does not exist, or when
        // reading throws. The caller never gets null.
        byte[] authdata = null;
        if (!TextUtils.isEmpty(authblobPath)){
            // Only the existence of the path is checked, not its type. A directory passes this
            // test, then fails in FileInputStream and falls through to the built-in blob.
            if (new File(authblobPath).exists())
                try {
                    authdata = readFileBytes(authblobPath);
                } catch (Exception e) {
                    // The failure is only printed. authdata stays null, so the built-in blob is
                    // used below.
                    e.printStackTrace();
                }
        }
        // This fallback handles only null. A zero-length file is returned as-is, and so is a file
        // of any other length.
        if (authdata == null) {
            authdata = buildAuthBlob();
        }
        return authdata;
    }

    /**
     * 检验校验和算法
     * @param blob 参数字节码
     * @return SHA-1摘要前4字节按大端组成的整数,摘要失败时返回0
     */
    public static int sha1Checksum(byte[] blob) {
        // Returns the first four bytes of the SHA-1 digest read big-endian as a signed int. For
        // example, digest bytes 0x12 0x34 0x56 0x78 give 0x12345678 = 305419896. A first byte of
        // 0x80 or above gives a negative result.
        int num = 0;
        try {
            // 创建SHA-1摘要对象
            MessageDigest digest = MessageDigest.getInstance("SHA1");
            // 生成输入数据的SHA-1校验和
            byte[] hash = digest.digest(blob);

            // 取摘要前4字节,按大端顺序组成 int
            num = ((hash[0] & 0xFF) << 24) + ((hash[1] & 0xFF) << 16) + ((hash[2] & 0xFF) << 8) + ((hash[3] & 0xFF) << 0);
            // A null blob throws inside the try, so the method returns 0 instead of throwing.
            return num;
        } catch (Exception e) {
            // 摘要失败时返回0
        }
        // This point is reached only on failure, with num still 0. A real digest can also start
        // with four zero bytes, so 0 does not always mean an error.
        return num;
    }

    /**
     * Copies the stream until read returns -1, 4096 bytes at a time, and keeps only the bytes
     * actually read in each chunk. This method does not close the stream; the caller does.
     */
    private static byte[] readAllBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] temp = new byte[4096];
        int bytesRead;
        while ((bytesRead = inputStream.read(temp)) != -1) {
            // Writes only bytesRead bytes, because the last chunk is usually shorter than the
            // 4096-byte buffer.
            buffer.write(temp, 0, bytesRead);
        }
        return buffer.toByteArray();
    }
}
