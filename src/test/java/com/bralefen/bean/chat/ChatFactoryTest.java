/*
 * Builds room chat messages from raw push strings through ChatFactory.createChildChat. Two of them
 * are then sent through a Parcel to check that the subclass picked for each type keeps its fields,
 * including nested lists and objects. A third type must drop a push that lacks its own field.
 */
package com.bralefen.bean.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Room chat pushes as ChatFactory builds them, and the same messages after a parcel round trip. */
@RunWith(RobolectricTestRunner.class)
public class ChatFactoryTest {

    private static BaseChat push(int type, String extendsJson) {
        // Every push shares type, roomid r1 and text hello; only the extends object differs, and
        // it is spliced in raw, so it must be valid JSON.
        return ChatFactory.createChildChat("{\"type\":" + type + ",\"roomid\":\"r1\",\"text\":\"hello\",\"extends\":" + extendsJson + "}");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Parcelable> T parcelled(T chat) {
        Parcel parcel = Parcel.obtain();
        try {
            // writeParcelable records the class with the data and readParcelable finds its creator
            // through this class loader; finally recycles the parcel even when reading throws.
            parcel.writeParcelable(chat, 0);
            parcel.setDataPosition(0);
            return (T) parcel.readParcelable(chat.getClass().getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    @Test
    public void linkKeepsItsDataThroughAParcel() {
        // The cast requires type 103 to be built as ChatLink.
        ChatLink link = parcelled((ChatLink) push(103, "{\"liveid\":\"l1\",\"guest\":{\"uid\":\"g1\",\"nickname\":\"Guest\"},"
                + "\"author\":{\"uid\":\"a1\"},\"link\":{\"master\":[{\"liveid\":\"m1\"}],\"slave\":[{\"liveid\":\"s1\"}]},"
                + "\"extra\":{\"pk\":true,\"pk_method\":\"rand\"}}"));
        assertEquals(103, link.type);
        assertEquals("r1", link.roomId);
        assertEquals("hello", link.text);
        assertEquals("l1", link.liveid);
        // mAuthorBean takes the guest's uid, g1, while the author object keeps a1.
        assertEquals("g1", link.mAuthorBean.getUid());
        assertEquals("Guest", link.guest.nickname);
        assertEquals("a1", link.author.getUid());
        // The link object's master and slave arrays become masterList and slaveList.
        assertEquals("m1", link.masterList.get(0).liveid);
        assertEquals("s1", link.slaveList.get(0).liveid);
        assertTrue(link.pk);
        assertEquals("rand", link.pk_method);
    }

    @Test
    public void taskProgressKeepsItsProgressThroughAParcel() {
        // The nested progress_info.progress object keeps num 2 and goal 5 through the parcel.
        ChatFansGroupTaskProgress progress = parcelled((ChatFansGroupTaskProgress) push(220,
                "{\"anchor_uid\":\"a1\",\"is_show\":true,\"progress_info\":{\"progress\":{\"num\":2,\"goal\":5}}}"));
        assertEquals(220, progress.type);
        assertEquals("a1", progress.clubMissionProgressBean.anchor_uid);
        assertTrue(progress.clubMissionProgressBean.is_show);
        assertEquals(2, progress.clubMissionProgressBean.progress_info.progress.num);
        assertEquals(5, progress.clubMissionProgressBean.progress_info.progress.goal);
    }

    @Test
    public void systemForbidIsShownWithItsSysname() {
        ChatSystemForbid forbid = (ChatSystemForbid) push(41, "{\"sysname\":\"System\"}");
        assertEquals("System", forbid.sysname);
        assertEquals("hello", forbid.text);
        // Type 41 without a sysname gives null rather than a message.
        assertNull(push(41, "{\"other\":1}"));
    }
}
