/*
 * Adds the PK tab's web fragment to a bare activity and checks that its web view loaded the
 * address it was created with. It then feeds the bridge a JSON call of the kind the page sends.
 * The route's action type and user id must then show up in the activity-scoped view model.
 */
package com.bralefen.guard.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bralefen.guard.model.MyVirtualViewModel;
import com.bralefen.webview.CommonWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The PK tab's web page: it loads its address, and a route the page asks for reaches the guard screen's model. */
@RunWith(RobolectricTestRunner.class)
public class VirtualPKH5FragmentTest {

    @Test
    public void thePageLoadsAndItsRouteReachesTheScreen() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VirtualPKH5Fragment fragment = VirtualPKH5Fragment.Companion.newInstance("https://h.app.example/static/html/virtual/pk.html");
        // commitNow runs the transaction synchronously, so the fragment's view and web view exist
        // on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        CommonWebView web = (CommonWebView) fragment.getH5View().getChildAt(0);
        assertEquals("https://h.app.example/static/html/virtual/pk.html", shadowOf((WebView) web).getLastLoadedUrl());

        // Same shape as a page call: a method name and a params object holding actionType and
        // userId.
        web.getJSBridge().handleJSCall("{\"method\":\"route\",\"params\":{\"actionType\":\"mine\",\"userId\":\"3001\"}}");
        // Lets any work the bridge posted to the main thread run before the model is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Read from the activity's scope, so the fragment must publish the route there for this to
        // pass.
        MyVirtualViewModel model = ViewModelProviders.of(activity).get(MyVirtualViewModel.class);
        assertEquals("mine", model.getRouteLiveData().getValue().getActionType());
        assertEquals("3001", model.getRouteLiveData().getValue().getUserId());
    }
}
