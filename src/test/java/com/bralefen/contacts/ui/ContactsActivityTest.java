package com.bralefen.contacts.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bralefen.env.AppEnvLite;
import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.imchat.api.ImApi;
import com.bralefen.imchat.bean.ContactBean;
import com.bralefen.newimchat.main.ImChatActivity;
import com.ixvavan.kuaiya.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Test
    public void showsTheChatContactsAndBackClosesTheScreen() throws Exception {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        FrescoImageLoader.getInstance().init(RuntimeEnvironment.getApplication(), false);
        ContactBean contact = new ContactBean();
        contact.setUserid("u42");
        contact.setNickname("Lin");
        contact.setFirstchar("L");
        ImApi.getInstance().insertContacts(Collections.singletonList(contact));

        ActivityController<ContactsActivity> controller = Robolectric.buildActivity(ContactsActivity.class).setup();
        ContactsActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.contacts_list);
        // the list is built off the main thread, then shown on it
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(list.getAdapter().getCount() > 0);
        // other chats of this run may have saved their peers too: Lin is one of the rows
        View lin = null;
        for (int i = 0; i < list.getAdapter().getCount() && lin == null; i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView name = row == null ? null : row.findViewById(R.id.G);
            lin = name != null && "Lin".equals(name.getText().toString()) ? row : null;
        }
        assertNotNull(lin);

        // a tap on the row opens the chat with Lin through the "/activity/imchatactivity" route
        // ARouter keeps the application of the run that set it up first: once the app's own
        // set-up is done, start it again on this one
        for (int i = 0; i < 100; i++) {
            try {
                ARouter.getInstance();
                break;
            } catch (RuntimeException notYet) {
                Thread.sleep(50);
            }
        }
        ARouter.openDebug();
        ARouter.getInstance().destroy();
        ARouter.init(RuntimeEnvironment.getApplication());
        lin.findViewById(R.id.F).performClick();
        Intent chat = null;
        for (int i = 0; i < 100 && chat == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            chat = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertEquals(ImChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u42", chat.getStringExtra("receiverUid"));

        activity.findViewById(R.id.contacts_back).performClick();
        assertTrue(activity.isFinishing());
        // the full screen has no tap-outside area
        assertEquals(View.GONE, activity.findViewById(R.id.contacts_outside).getVisibility());
    }
}
