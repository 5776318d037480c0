/*
 * Standard Base64 codec over A–Z, a–z, 0–9, '+' and '/', with '=' padding. The static block fills
 * ENCODE_TABLE (6-bit value to char) and DECODE_TABLE (char code to 6-bit value, -1 outside the
 * alphabet) once, and encode and decode read only those tables. decode drops spaces, tabs, CR and
 * LF first and returns null on any malformed input; encode emits no line breaks.
 */
package com.bralefen.network.utils;

public final class Base64
{

    private static char PADDING = '=';
    /**
     * Indexed by char code below 128; entries outside the alphabet hold -1.
     */
    private static byte DECODE_TABLE[] = new byte[128];
    private static char ENCODE_TABLE[] = new char[64];

    private static boolean isBase64Char(char c)
    {
        // The bound check comes first, so chars of 128 and above never index past the table.
        return c < '\200' && DECODE_TABLE[c] != -1;
    }

    private static boolean isPadding(char c)
    {
        return c == PADDING;
    }

    // Compacts the array in place, dropping whitespace; returns the remaining length
    private static int stripWhitespace(char data[])
    {
        if(data == null)
            return 0;
        int k = 0;
        int l = 0;
        for(int i1 = data.length; k < i1; k++)
            if(!isWhitespace(data[k]))
            {
                data[l] = data[k];
                l++;
            }

        return l;
    }

    private static boolean isWhitespace(char c)
    {
        return c == ' ' || c == '\r' || c == '\n' || c == '\t';
    }

    public static byte[] decode(String s)
    {
        if(s == null)
            return null;
        // toCharArray gives a fresh array, so stripping whitespace in place does not touch the
        // caller's string.
        char base64Data[] = s.toCharArray();
        int i = stripWhitespace(base64Data);
        // After whitespace is removed the length must be a multiple of 4; for example, 6 chars
        // gives null and 0 chars gives an empty array.
        if(i % 4 != 0)
            return null;
        int j = i / 4;
        if(j == 0)
            return new byte[0];
        // Sized for full quanta; when the last quantum has padding, a shorter array is copied out
        // below.
        byte decodedData[] = new byte[j * 3];
        int k = 0;
        int l = 0;
        int m = 0;
        // Every quantum except the last must be four alphabet chars; a pad char here fails
        // isBase64Char and gives null.
        for(; k < j - 1; k++)
        {
            char c1 = base64Data[l++];
            if(!isBase64Char(c1))
                return null;
            char c2 = base64Data[l++];
            if(!isBase64Char(c2))
                return null;
            char c3 = base64Data[l++];
            if(!isBase64Char(c3))
                return null;
            char c4 = base64Data[l++];
            if(!isBase64Char(c4))
                return null;
            byte byte1 = DECODE_TABLE[c1];
            byte byte2 = DECODE_TABLE[c2];
            byte byte3 = DECODE_TABLE[c3];
            byte byte4 = DECODE_TABLE[c4];
            // Four 6-bit values make 24 bits, split into three bytes. Table values are 0..63 and
            // non-negative, so the byte casts alone trim the extra bits.
            decodedData[m++] = (byte)(byte1 << 2 | byte2 >> 4);
            decodedData[m++] = (byte)((byte2 & 0xf) << 4 | 0xf & byte3 >> 2);
            decodedData[m++] = (byte)(byte3 << 6 | byte4);
        }

        // Last quantum may carry padding
        char c1 = base64Data[l++];
        if(!isBase64Char(c1))
            return null;
        char c2 = base64Data[l++];
        if(!isBase64Char(c2))
            return null;
        byte byte5 = DECODE_TABLE[c1];
        byte byte6 = DECODE_TABLE[c2];
        char c3 = base64Data[l++];
        char c4 = base64Data[l++];
        if(isBase64Char(c3) && isBase64Char(c4))
        {
            byte byte7 = DECODE_TABLE[c3];
            byte byte8 = DECODE_TABLE[c4];
            decodedData[m++] = (byte)(byte5 << 2 | byte6 >> 4);
            decodedData[m++] = (byte)((byte6 & 0xf) << 4 | 0xf & byte7 >> 2);
            decodedData[m] = (byte)(byte8 | byte7 << 6);
            return decodedData;
        }
        // Two pad chars leave one byte, and the low 4 bits of the second char must be zero. For
        // example, in "QQ==" Q is 16, and 16<<2 | 16>>4 = 65.
        if(isPadding(c3) && isPadding(c4))
        {
            if((byte6 & 0xf) != 0)
                return null;
            // After the loop m equals k * 3, the number of bytes already decoded.
            byte trimmed[] = new byte[k * 3 + 1];
            System.arraycopy(decodedData, 0, trimmed, 0, k * 3);
            trimmed[m] = (byte)(byte5 << 2 | byte6 >> 4);
            return trimmed;
        }
        // One pad char leaves two bytes, and the third char's low 2 bits must be zero. Any other
        // mix, such as '=' followed by a letter, falls through to null.
        if(!isPadding(c3) && isPadding(c4))
        {
            byte byte11 = DECODE_TABLE[c3];
            if((byte11 & 3) != 0)
                return null;
            byte trimmed[] = new byte[k * 3 + 2];
            System.arraycopy(decodedData, 0, trimmed, 0, k * 3);
            trimmed[m] = (byte)(byte5 << 2 | byte6 >> 4);
            trimmed[m + 1] = (byte)(0xf & byte11 >> 2 | (byte6 & 0xf) << 4);
            return trimmed;
        }
        return null;
    }

    public static String encode(byte binaryData[])
    {
        if(binaryData == null)
            return null;
        // Works in bits: j is the leftover 0, 8 or 16 bits after whole 24-bit groups. For example,
        // 4 bytes is 32 bits, so k = 1 and j = 8, giving 8 chars that end in "==".
        int i = binaryData.length * 8;
        if(i == 0)
            return "";
        int j = i % 24;
        int k = i / 24;
        char encodedData[] = new char[(j != 0 ? k + 1 : k) * 4];
        int l = 0;
        int j1 = 0;
        for(int k1 = 0; k1 < k; k1++)
        {
            byte byte0 = binaryData[l++];
            byte byte1 = binaryData[l++];
            byte byte2 = binaryData[l++];
            byte byte3 = (byte)(byte1 & 0xf);
            byte byte4 = (byte)(byte0 & 3);
            // Shifts of negative bytes are masked back to unsigned values
            int shifted0 = byte0 >> 2;
            // For example, byte0 = -128 (0x80): -128 >> 2 is 0xFFFFFFE0, XOR 0xc0 gives
            // 0xFFFFFF20, and the byte cast keeps 0x20 = 32, which is the unsigned 0x80 >> 2.
            if((byte0 & 0xffffff80) != 0)
                shifted0 ^= 0xc0;
            byte byte5 = (byte)shifted0;
            int shifted1 = byte1 >> 4;
            if((byte1 & 0xffffff80) != 0)
                shifted1 ^= 0xf0;
            byte byte6 = (byte)shifted1;
            // Applies the same correction to the top two bits of byte2: for -1, -1 >> 6 ^ 0xfc is
            // 0xFFFFFF03, and the cast gives 3.
            byte byte7 = (byte)((byte2 & 0xffffff80) == 0 ? byte2 >> 6 : byte2 >> 6 ^ 0xfc);
            encodedData[j1++] = ENCODE_TABLE[byte5];
            encodedData[j1++] = ENCODE_TABLE[byte4 << 4 | byte6];
            encodedData[j1++] = ENCODE_TABLE[byte3 << 2 | byte7];
            encodedData[j1++] = ENCODE_TABLE[byte2 & 0x3f];
        }

        // One leftover byte gives two chars and two pads; two leftover bytes give three chars and
        // one pad.
        if(j == 8)
        {
            byte byte0 = binaryData[l];
            byte byte4 = (byte)(byte0 & 3);
            int shifted0 = byte0 >> 2;
            byte byte5 = (byte)((byte0 & 0xffffff80) != 0 ? shifted0 ^ 0xc0 : shifted0);
            encodedData[j1++] = ENCODE_TABLE[byte5];
            encodedData[j1++] = ENCODE_TABLE[byte4 << 4];
            encodedData[j1++] = PADDING;
            encodedData[j1++] = PADDING;
        } else
        if(j == 16)
        {
            byte byte0 = binaryData[l];
            byte byte1 = binaryData[l + 1];
            byte byte3 = (byte)(byte1 & 0xf);
            byte byte4 = (byte)(byte0 & 3);
            int shifted0 = byte0 >> 2;
            byte byte5 = (byte)((byte0 & 0xffffff80) != 0 ? shifted0 ^ 0xc0 : shifted0);
            int shifted1 = byte1 >> 4;
            byte byte6 = (byte)((byte1 & 0xffffff80) != 0 ? shifted1 ^ 0xf0 : shifted1);
            encodedData[j1++] = ENCODE_TABLE[byte5];
            encodedData[j1++] = ENCODE_TABLE[byte6 | byte4 << 4];
            encodedData[j1++] = ENCODE_TABLE[byte3 << 2];
            encodedData[j1++] = PADDING;
        }
        return new String(encodedData);
    }

    static 
    {
        // Marks every slot as outside the alphabet before the valid chars are filled in.
        for(int i = 0; i < 128; i++)
            DECODE_TABLE[i] = -1;

        for(int j = 90; j >= 65; j--)
            DECODE_TABLE[j] = (byte)(j - 65);

        for(int k = 122; k >= 97; k--)
            DECODE_TABLE[k] = (byte)((k - 97) + 26);

        for(int l = 57; l >= 48; l--)
            DECODE_TABLE[l] = (byte)((l - 48) + 52);

        DECODE_TABLE[43] = 62;
        DECODE_TABLE[47] = 63;
        int i1 = 0;
        do
        {
            if(i1 > 25)
                break;
            ENCODE_TABLE[i1] = (char)(i1 + 65);
            i1++;
        } while(true);
        int j1 = 0;
        for(int k1 = 26; k1 <= 51; k1++)
        {
            ENCODE_TABLE[k1] = (char)(j1 + 97);
            j1++;
        }

        int l1 = 0;
        for(int i2 = 52; i2 <= 61; i2++)
        {
            ENCODE_TABLE[i2] = (char)(l1 + 48);
            l1++;
        }

        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }
}
