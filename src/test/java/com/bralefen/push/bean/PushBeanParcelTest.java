/*
 * Each message bean is attached to a PushBean whose type, trace id and user id are already set,
 * and PushBean.parse then fills the message from the JSON. The round trip writes the push to a
 * Parcel and reads it back through CREATOR, so the later checks cover the fields the parcel
 * carries. The knight case also checks, before any parcel, that parsing gives the message an id
 * and tag taken from the trace id's hash.
 */
package com.bralefen.push.bean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push is parsed into its message, and the push with its message goes through a Parcel and back. */
@RunWith(RobolectricTestRunner.class)
public class PushBeanParcelTest {

    /**
     * The push fields are set and the message attached before parse, so the message can take its
     * id from the trace id and its sender from the user id 50002.
     */
    private static PushBean push(BasePushMessage message, String json) throws Exception {
        PushBean push = new PushBean();
        push.mType = 272;
        push.mTraceid = "trace-1";
        push.mUserid = "50002";
        push.mBasePushMessage = message;
        push.parse(new JSONObject(json));
        return push;
    }

    private static BasePushMessage roundTrip(PushBean push) {
        Parcel parcel = Parcel.obtain();
        push.writeToParcel(parcel, 0);
        // Rewinding to 0 makes createFromParcel read from the start of what was written; otherwise
        // reading would begin at the end.
        parcel.setDataPosition(0);
        BasePushMessage back = PushBean.CREATOR.createFromParcel(parcel).mBasePushMessage;
        // The message is read out before recycle, so it stays usable after the parcel returns to
        // the pool.
        parcel.recycle();
        return back;
    }

    @Test
    public void parsedMessagesKeepTheirIdentityAndSenderThroughAParcel() throws Exception {
        KnightGroupBefallingBean knight = (KnightGroupBefallingBean) push(new KnightGroupBefallingBean(),
                "{\"liveid\":8801,\"name\":\"Mo\"}").mBasePushMessage;
        // parse alone sets mnID to "trace-1".hashCode() and tag to the same number written as a
        // string.
        assertEquals("trace-1".hashCode(), knight.mnID);
        assertEquals(String.valueOf("trace-1".hashCode()), knight.tag);
        knight = (KnightGroupBefallingBean) roundTrip(push(new KnightGroupBefallingBean(), "{\"liveid\":8801,\"name\":\"Mo\"}"));
        assertEquals("50002", knight.sendUserId);
        assertEquals("Mo", knight.name);

        // Here liveid is a JSON string and comes back as the string "8801".
        PushFirstChargeBean charge = (PushFirstChargeBean) roundTrip(push(new PushFirstChargeBean(), "{\"liveid\":\"8801\"}"));
        assertEquals("50002", charge.sendUserId);
        assertEquals("8801", charge.liveid);

        PushPkAgainFromTheOther again = (PushPkAgainFromTheOther) roundTrip(push(new PushPkAgainFromTheOther(), "{\"linkid\":\"L7\"}"));
        assertEquals("L7", again.getLinkid());
        assertEquals("50002", again.sendUserId);

        // pk_method 2 is a JSON number read as an int; author and liveid are supplied, but only
        // reason, method and sender are checked.
        PushPkMatchingTimeOut timeOut = (PushPkMatchingTimeOut) roundTrip(push(new PushPkMatchingTimeOut(),
                "{\"author\":\"9\",\"liveid\":\"8801\",\"reason\":\"no match\",\"pk_method\":2}"));
        assertEquals("no match", timeOut.getReason());
        assertEquals(2, timeOut.getPk_method());
        assertEquals("50002", timeOut.sendUserId);
    }
}
