package com.bralefen.keybroad.keybroadlayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bralefen.env.AppEnvLite;
import com.bralefen.keybroad.KeyBroadModuleSuitBean;
import com.bralefen.keybroad.keybroaddriver.KeyBroadListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyBroadMatchingSupporterLayoutTest {

    private final List<Integer> opened = new ArrayList<>();
    private boolean allow = true;

    private final KeyBroadListener listener = new KeyBroadListener() {
        @Override
        public boolean keyBroadPreOnClick(View view, int index, int panelHeight, boolean systemKeyboardShowing) {
            return allow;
        }

        @Override
        public void keyBroadOnClick(View view, int index, int panelHeight, boolean systemKeyboardShowing) {
        }

        @Override
        public void OnSoftKeyboardStateChangedForOther(boolean systemKeyboardShowing, int panelHeight) {
            opened.add(panelHeight);
        }

        @Override
        public void OnSoftKeyboardStateChangedForViewMeasure(boolean systemKeyboardShowing, int panelHeight) {
        }
    };

    @Test
    public void aModuleButtonOpensItsPanelUnlessTheListenerRefuses() {
        AppEnvLite.init(RuntimeEnvironment.getApplication(), "com.ixvavan.kuaiya", "1.0", 1, "kuaiya", "test");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        KeyBroadMatchingSupporterLayout supporter = new KeyBroadMatchingSupporterLayout(activity, null);
        EditText edit = new EditText(activity);
        Button emoji = new Button(activity);
        emoji.setId(com.ixvavan.kuaiya.R.id.modify_text_cancel_me);
        Button gifts = new Button(activity);
        gifts.setId(com.ixvavan.kuaiya.R.id.modify_text_save_me);
        KeyBroadLayout panels = new KeyBroadLayout(activity);
        View emojiPanel = new View(activity);
        View giftPanel = new View(activity);
        panels.addView(emojiPanel);
        panels.addView(giftPanel);
        supporter.addView(edit);
        supporter.addView(emoji);
        supporter.addView(gifts);
        supporter.addView(panels);
        ArrayList<KeyBroadModuleSuitBean> modules = new ArrayList<>();
        modules.add(new KeyBroadModuleSuitBean().setOnclickView(emoji).setKeyBroadChildrenLayout(emojiPanel).setChange(true).setIndex(0));
        modules.add(new KeyBroadModuleSuitBean().setOnclickView(gifts).setKeyBroadChildrenLayout(giftPanel).setChange(true).setIndex(1));
        supporter.bindModules(edit, listener, modules);
        assertTrue(panels.isPanelHidden());

        gifts.performClick();
        assertFalse(panels.isPanelHidden());
        assertEquals(1, panels.getCurrentIndex());
        assertEquals(View.VISIBLE, giftPanel.getVisibility());
        assertEquals(View.GONE, emojiPanel.getVisibility());
        assertEquals(1, opened.size());

        allow = false;
        emoji.performClick();
        assertEquals(1, panels.getCurrentIndex());
    }
}
