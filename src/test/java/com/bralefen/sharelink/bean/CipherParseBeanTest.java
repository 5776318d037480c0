/*
 * Round-trips a fully filled CipherParseBean, including its nested Sharer, Confirm, options and
 * command beans, through an Intent. The Intent is written to a Parcel and read back, and every
 * field is then compared with the value that was set.
 */
package com.bralefen.sharelink.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CipherParseBeanTest {

    /** ShareLinkCheckDialog gets the parsed cipher as a Parcelable intent extra. */
    @Test
    public void survivesTheTripAsIntentExtra() {
        // Every field, nested ones included, gets a distinct value, so a field lost or swapped in
        // parceling shows up in the asserts.
        CipherParseBean bean = new CipherParseBean();
        bean.data = "{}";
        bean.cipher_id = 42;
        bean.scene = "cpa";
        bean.schema = "kuaiya://live?liveid=7";
        bean.share = new CipherParseBean.Sharer();
        bean.share.nickname = "anna";
        bean.confirm = new CipherParseBean.Confirm();
        bean.confirm.button_text = "Go";
        bean.options = new CipherParseOptionsBean();
        bean.options.require_login = true;
        bean.extendData = new CipherCommandBean();
        bean.extendData.code = "X1";

        Intent intent = new Intent().putExtra("ShareLinkCheckDialog_intent", bean);
        // The copy is what gets parcelled, leaving the original intent as built.
        Intent copy = new Intent(intent);
        android.os.Parcel parcel = android.os.Parcel.obtain();
        // Writing the intent flattens its extras, which runs the bean's own parcel writing.
        copy.writeToParcel(parcel, 0);
        // The read position must be rewound to 0, or reading would start after the written data.
        parcel.setDataPosition(0);
        Intent read = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        // The extras are unparcelled on first access with this loader, which can find the app's
        // CipherParseBean class.
        read.setExtrasClassLoader(CipherParseBean.class.getClassLoader());
        CipherParseBean got = read.getParcelableExtra("ShareLinkCheckDialog_intent");

        // The bean must read its fields in the same order it wrote them; any mismatch would shift
        // every later value and fail these asserts.
        assertEquals("{}", got.data);
        assertEquals(42, got.cipher_id);
        assertEquals("cpa", got.scene);
        assertEquals("kuaiya://live?liveid=7", got.schema);
        assertEquals("anna", got.share.nickname);
        assertEquals("Go", got.confirm.button_text);
        assertTrue(got.options.require_login);
        assertEquals("X1", got.extendData.code);
    }
}
