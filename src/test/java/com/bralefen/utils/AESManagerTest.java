package com.bralefen.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AESManagerTest {

    @Test
    public void requestDataDecryptsBackOnlyWithTheSameKey() {
        EsUtils.setKey("YOUR_ES_SECURITY_KEY");
        String sealed = EsUtils.encode("{\"uid\":42}");
        assertNotEquals("{\"uid\":42}", sealed);
        assertEquals("{\"uid\":42}", EsUtils.decode(sealed));

        assertNull(Security.decode(sealed, "another key"));
        assertNull(AESManager.decrypt("not base64 *", "AES_KEY_16_BYTES"));
    }
}
