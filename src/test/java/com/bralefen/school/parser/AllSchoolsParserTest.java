/*
 * Parses schools from an XML resource, sorts them with the adapter's pinyin comparator and gives
 * them to the adapter, then puts one hot school with first char "Hot" in front.
 * getPositionForLetter finds the first row of a letter section and returns -1 when no school has
 * that letter. The second test parses the hot-schools text, which may be a JSON array or an object
 * with a "list" array. Blank entries are dropped, and text that is not JSON gives null.
 */
package com.bralefen.school.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.bralefen.school.adapter.SchoolsAdapter;
import com.bralefen.school.bean.SchoolBean;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The school picker's list: the schools in letter sections behind the hot schools. */
@RunWith(RobolectricTestRunner.class)
public class AllSchoolsParserTest {

    @Test
    public void schoolListLoadsSortedInLetterSectionsBehindTheHotSchools() {
        Context context = RuntimeEnvironment.getApplication();
        List<SchoolBean> schools = AllSchoolsParser.parseSchools(context, R.xml.a);
        // Sorting by the pinyin comparator puts the rows in letter order before they reach the
        // adapter.
        Collections.sort(schools, SchoolsAdapter.getPinyinComparator());
        SchoolsAdapter adapter = new SchoolsAdapter(context);
        adapter.setData(schools);
        SchoolBean hot = new SchoolBean();
        hot.setName("清华大学");
        hot.setFirstchar("Hot");
        // The hot school goes in front, so position 0 is its "Hot" section and the parsed schools
        // start at 1.
        adapter.addHotSchools(Collections.singletonList(hot));

        // The count of 11 includes the hot school along with the parsed schools.
        assertEquals(11, adapter.getCount());
        assertEquals("北京大学", adapter.getItem(1).getName());
        assertEquals("B", adapter.getItem(1).getFirstchar());
        // The pinyin is lowercase, with no spaces or tone marks.
        assertEquals("beijingdaxue", adapter.getItem(1).getPinYin());
        assertEquals(0, adapter.getPositionForLetter("Hot"));
        assertEquals("浙江大学", adapter.getItem(adapter.getPositionForLetter("Z")).getName());
        // No school starts with A, so the lookup gives -1.
        assertEquals(-1, adapter.getPositionForLetter("A"));
    }

    @Test
    public void hotSchoolsConfigTakesAnArrayOrAListObjectAndRefusesOtherText() {
        // The blank " " entry is dropped, leaving two names.
        assertEquals(Arrays.asList("A", "B"), AllSchoolsParser.parseHotSchools("[\"A\", \" \", \"B\"]"));
        assertEquals(Arrays.asList("C"), AllSchoolsParser.parseHotSchools("{\"list\":[\"C\"]}"));
        assertNull(AllSchoolsParser.parseHotSchools("not json"));
    }
}
