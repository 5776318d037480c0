/*
 * Decides whether a numeric user ID is valid. IDs from 19251976 to 19999998 pass on range alone.
 * IDs from 110894761 to 300000000 must also avoid repetitive digit patterns and pass a checksum,
 * and all other IDs fail. Both extra tests start from toDigits. The checksum runs the digits
 * through a table-driven CRC, hashes the CRC's decimal text with MD5 and checks two fixed hex
 * characters.
 */
package com.bralefen.user;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Robot {
    /**
     * Read only by checkChecksum, which indexes it with a value masked to 0..255.
     */
    private static int[] crcTable = new int[]{
            0, 1253441213, 2008772079, 1024365394, 229002059, 1192474102,
            2048730788, 816371737, 458004118, 1375299627, 1828191097,
            641861060, 384490973, 1549738848, 1632743474, 736382607,
            916008236, 2083312529, 1092763843, 194494078, 994010727,
            1904908506, 1283722120, 103937333, 768981946, 1734362375,
            1517213269, 282798312, 544469233, 1791364684, 1472765214,
            494756771, 1832016472, 663200997, 445200311, 1346160906,
            1620316435, 706867118, 388988156, 1570406977, 1988021454,
            1019949683, 29729057, 1265655708, 2077788037, 829258040,
            207874666, 1188435159, 1537963892, 287214025, 739252891,
            1722147878, 1443707967, 481870466, 565596624, 1795403629,
            1088938466, 173154143, 928812045, 2112451248, 1296149161,
            133452820, 989513542, 1884240379, 951329829, 1912724120,
            1326401994, 96122743, 890400622, 2141688275, 1118372481,
            136117308, 603501235, 1766673422, 1413734236, 519447009,
            777976312, 1693124421, 1508217879, 324037290, 237832457,
            1150875572, 2039899366, 857971291, 59458114, 1228848383,
            1949314989, 1048957200, 358719391, 1607754018, 1658516080,
            678366413, 415749332, 1383213673, 1870444859, 633948038,
            1434877565, 523468992, 574428050, 1753804079, 1478505782,
            311806859, 798709977, 1697556068, 1321920747, 75437654,
            963740932, 1942256569, 1131193248, 165240093, 886558287,
            2120364274, 1662997329, 699051500, 346308286, 1578221571,
            1857624090, 604825255, 419591669, 1404537672, 2018756039,
            853949306, 266905640, 1163744917, 1979027084, 1061187633,
            38724451, 1224416734, 1902659658, 1004386039, 114501029,
            1281809176, 2093875969, 914095548, 192245486, 1103138899,
            1780801244, 546381921, 497005363, 1462390158, 1736611223,
            758606634, 272234616, 1519126213, 1207002470, 222600155,
            810158217, 2063595060, 1247227437, 14864528, 1038894018,
            2002369919, 1555952624, 369626445, 721853983, 1639145634,
            1360771259, 464406022, 648074580, 1813326825, 475664914,
            1458564271, 1809940477, 559186240, 301750617, 1531553764,
            1715942582, 754108939, 118916228, 1302559289, 1890445675,
            974657494, 179359695, 1074082162, 2097914400, 935222429,
            717438782, 1618395523, 1568166609, 399354988, 660960373,
            1842383560, 1356732826, 443279143, 831498664, 2067420949,
            1177863239, 209795834, 1009378019, 1989942366, 1267896076,
            19362225, 1239182447, 57250514, 1046937984, 1959984957,
            1148856100, 248502681, 868305611, 2037691510, 1385233145,
            405079108, 623613718, 1872652715, 1597419954, 360926991,
            680385629, 1647846112, 2135245123, 904970238, 150875308,
            1112265233, 1927481864, 945222837, 89679847, 1340971354,
            1678366677, 784083304, 330480186, 1493648519, 1773116574,
            588931619, 504689009, 1419841484, 619591223, 1851508874,
            1398103000, 434152805, 692616572, 1677558721, 1592987795,
            340192814, 1067622561, 1964465692, 1209650510, 44839923,
            839183338, 2024871255, 1170179589, 252344504, 309795611,
            1489167782, 1707898612, 796493897, 533811280, 1432661741,
            1751793087, 585089794, 154897805, 1133409072, 2122375266,
            875896543, 77448902, 1311258747, 1931914025, 965957012,
    };



    /**
     * 号码是否含有特殊规律：不同数字不超过两种、连续六位相同、连续六位递增，或AAABBB形式
     *
     * @param userId 用户号码
     * @return boolean
     */
    private static boolean hasSpecialPattern(long userId) {
        int[] digits = toDigits(userId);
        int len = digits.length;
        // An ID made of two or fewer distinct digits, such as 121212121 or 200000000, is rejected
        // at once.
        Set testSet = new HashSet();

        for (int i = 0; i < len; i++) {
            testSet.add(digits[i]);
        }

        if (testSet.size() <= 2) {
            return true;
        }

        int n;
        int count;
        // This loop finds six equal digits in a row: the inner loop reaches index 5 only if
        // digits[n+1] to digits[n+5] all equal count, as in 377777791. The outer loop stops at n =
        // len - 6, so n + 5 stays inside the array.
        for (n = 0; n < len - 5; ++n) {
            count = digits[n];

            for (int index = 1; ((n + index) < len) && (count == digits[(n + index)]); ++index) {
                if (index == 5) {
                    return true;
                }

            }

        }

        // This loop finds six digits that each rise by exactly one, because count is advanced
        // after each match. For 245678901 the run 4 to 9 matches from n = 1, while a 9 followed by
        // 0 breaks a run.
        for (n = 0; n < len - 5; ++n) {
            count = digits[n];

            for (int index = 1; ((n + index) < len) && (((count + 1)) == digits[(n + index)]);
                 ++index) {
                if (index == 5) {
                    return true;
                }

                ++count;
            }

        }

        // This loop finds the AAABBB form, where A and B may also be equal: 100022211 matches at n
        // = 1 with 000 then 222.
        for (n = 0; n < len - 5; ++n) {
            count = digits[n];
            if ((((count != digits[(n + 1)]) || (digits[(n + 1)] != digits[(n + 2)]))) || (
                    ((digits[(n + 3)] != digits[(n + 4)])) || (
                            (digits[(n + 4)] != digits[(n + 5)])))) {
                continue;
            }
            return true;
        }

        return false;
    }

    /**
     * Returns the digest as lowercase hex with two characters per byte, or an empty string if
     * anything in the try block throws.
     */
    public static String md5Hex(byte[] bytes) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(bytes);
            byte[] hash = digest.digest();
            StringBuffer hex = new StringBuffer("");
            for (int i = 0; i < hash.length; i++) {
                int j = hash[i];
                // Signed bytes are shifted into 0..255 and padded with a zero when below 16, so -1
                // gives "ff" and 10 gives "0a".
                if (j < 0) {
                    j += 256;
                }
                if (j < 16) {
                    hex.append("0");
                }
                hex.append(Integer.toHexString(j));
            }
            return hex.toString();
        } catch (Exception e) {

        }
        return "";
    }

    /**
     * Prints each tested ID to standard output. In the upper range, && skips the checksum once a
     * pattern has been found.
     */
    public static boolean isValidNumber(long userId) {
        System.out.println("testing " + userId);
        if ((userId >= 19251976) && (userId <= 19999998)) {
            return true;
        }

        if ((userId >= 110894761) && (userId <= 300000000)) {
            return (!(hasSpecialPattern(userId))) && (checkChecksum(userId));
        }
        return false;
    }

    /**
     * Any exception, whether from parsing null, non-numeric or out-of-range text or from the check
     * itself, gives false.
     */
    public static boolean isValidNumberText(String userIdText) {
        try {
            return isValidNumber(Long.parseLong(userIdText));
        } catch (Exception e) {
        }
        return false;
    }

    // 检验位：逐位查表计算CRC，取MD5后第4位为'3'且第7位为'6'
    private static boolean checkChecksum(long userId) {
        int[] digits = toDigits(userId);

        int crc = -1;

        for (int i = 0; i < digits.length; i++) {
            // + binds before ^, so each digit enters as its character code (7 becomes 55, the code
            // for '7'). >>> also binds before ^, so the shifted CRC is XORed with the table entry
            // picked by the low eight bits of crc ^ code.
            crc = crc >>> 8 ^ crcTable[((crc ^ digits[i] + 48) & 0xFF)];
        }
        // Flipping all bits and masking the widened value reads the CRC as unsigned, so its
        // decimal text lies in 0..4294967295 and has no minus sign.
        long nbrCRC = (long) (crc ^ 0xFFFFFFFF) & 0xFFFFFFFFL;
        long checksum = nbrCRC;

        // The MD5 input is that decimal text, not the CRC's bytes. The ID passes only if the hex
        // has '3' at index 3 and '6' at index 6.
        String encryptedText = md5Hex(String.valueOf(checksum).getBytes());
        return encryptedText.charAt(3) == '3' && encryptedText.charAt(6) == '6';

    }

    // 从高位到低位返回数组
    private static int[] toDigits(long userId) {
        // The do-while yields at least one digit, so 0 gives [0]. Digits are gathered least
        // significant first and then reversed, so 205 collects 5,0,2 and returns [2,0,5].
        List dits = new ArrayList(10);

        do {
            dits.add(Integer.valueOf((int) (userId % 10)));
            userId /= 10;
        } while (userId > 0);

        int[] digits = new int[dits.size()];
        for (int i = 0; i < dits.size(); i++) {
            digits[dits.size() - i - 1] = ((Integer) dits.get(i)).intValue();
        }

        return digits;
    }
}
