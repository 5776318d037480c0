/*
 * Starts the live finish page the way the app does and checks its share sheet. The test builds a
 * replay feed, lets ActivityJumpUtils start the activity, and runs that activity with the captured
 * intent. It then clicks the share button and reaches the sheet's first grid page. Tapping the
 * save cell must show its toast and leave the sheet open.
 */
package com.bralefen.finish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.BrowserViewsPager;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.finish.LiveFinishActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The host's finish page shares its picture through LiveFinishShareDialog. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class LiveFinishShareDialogTest {

    @Test
    public void theFinishPagesShareButtonOpensTheSheetWhoseSaveTellsItIsSaved() {
        ReplayFeed feed = new ReplayFeed();
        feed.relateid = "live7";
        feed.duration = 75;
        feed.author = new AuchorBean();
        feed.author.nickname = "Ann";
        // The intent taken next is the one this call started, so the activity gets exactly the
        // extras the app puts in.
        ActivityJumpUtils.jumpLiveFinishActivity(RuntimeEnvironment.getApplication(), feed, 5L, false, 2, "music");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        LiveFinishActivity activity = Robolectric.buildActivity(LiveFinishActivity.class, intent).setup().get();

        activity.findViewById(R.id.dc3).performClick();
        // The sheet is a PopupWindow, read from the application's shadow rather than from a
        // dialog.
        PopupWindow sheet = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        View content = sheet.getContentView();
        // The grid sits inside the first page of the pager held by the sheet's content.
        List<View> pages = ((BrowserViewsPager) content.findViewById(R.id.vz)
                .findViewById(com.bralefen.baseui.R.id.C4)).getPages();
        GridView grid = pages.get(0).findViewById(com.bralefen.baseui.R.id.Y0);
        // signed out: moments, WeChat, QQ, Weibo, then save
        grid.getAdapter().getView(4, null, grid).performClick();
        // The toast text is the one that saving shows.
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // saving leaves the sheet open for a share
        assertTrue(sheet.isShowing());
    }
}
