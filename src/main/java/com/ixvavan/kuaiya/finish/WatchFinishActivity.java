/*
 * Screen shown after leaving a live room. onCreate builds a WatchFinishView, reads the intent
 * extras and starts up to three requests: focus feeds every time, related moments when relateid is
 * non-empty, and fresh anchor details for an is_proom launch with a non-empty uid. Each successful
 * response is pushed into the view, and failures are ignored, so the view keeps what it already
 * shows. LiveFinishManager is told when the page is created and destroyed, and finish() can send
 * the user back to MainActivity.
 */
package com.ixvavan.kuaiya.finish;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.FocusData;
import com.bralefen.finish.LiveFinishManager;
import com.bralefen.location.Location;
import com.bralefen.main.activedialog.FinishDialogBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelAdapterRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.finish.WatchFinishView;
import com.bralefen.detail.backpack.BackpackActivityCloseManager;
import com.bralefen.main.MainActivity;
import com.bralefen.moment.bean.MomentBean;

import java.util.List;

public class WatchFinishActivity extends BaseFragmentActivity {
	private WatchFinishView finishView;
	/**
	 * Read from the intent. When it is true, finish() starts MainActivity on its first tab before
	 * this page closes.
	 */
	private boolean switchAccount;
	private AuchorBean anchor;
	/**
	 * Kept as a field because the moments callback passes it to the view along with the response.
	 */
	private String relateId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with onFinishPageDestroy in onDestroy.
		LiveFinishManager.getInstance().onFinishPageCreate();
		finishView = new WatchFinishView(this);
		setContentView(finishView);
		Intent intent = getIntent();
		switchAccount = intent.getBooleanExtra("switchAccount", false);
		anchor = intent.getParcelableExtra("auchor");
		// The intent's anchor is shown at once, and loadAnchor may later replace it with server
		// data.
		finishView.setAnchor(anchor);

		relateId = intent.getStringExtra("relateid");
		if (!TextUtils.isEmpty(relateId)) {
			loadMoments();
		}
		if (intent.hasExtra("is_proom")
				&& intent.getBooleanExtra("is_proom", false)
				&& anchor != null && !TextUtils.isEmpty(anchor.uid)) {
			loadAnchor(anchor.uid);
		}
		loadFocusFeeds();

		//退出主播间，关闭所有弹出框
		BackpackActivityCloseManager.closeActivity();
		// Posts a FinishDialogBean(true) on the default event bus so its subscribers receive the
		// finish event.
		EventBusManager.getInstance().getDefaultBus().post(new FinishDialogBean(true));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LiveFinishManager.getInstance().onFinishPageDestroy();
	}

	private void loadFocusFeeds() {
		ModelRequestListener<FocusData> l = new ModelRequestListener<FocusData>() {

			@Override
			public void onResponse(FocusData response) {
				// A null body is routed to onFailure, which does nothing, so the view is left
				// unchanged.
				if (response == null) {
					onFailure(null, 0, null, null);
					return;
				}
				List<BaseFeed> data = response.feeds;
				finishView.showFeeds(data);
			}

			@Override
			public void onAsyncResponse(FocusData response) {

			}

			@Override
			public void onFailure(HttpError error, int errorNo,
					String message, FocusData response) {

			}
		};

		ModelAdapterRequest<FocusData> request = new ModelAdapterRequest<>(
				0, HttpConstant.FEED.FOCUS_FEEDS, l);
		request.setParser(new FocusData.FocusDataParser());
		// Requests the first page (offset 0) of up to 9 feeds named live, sending the current
		// province, city and district from Location.
		request.addGetParameter("num", "9");
		request.addGetParameter("name", "live");
		request.addGetParameter("offset", "0");
		request.addGetParameter("province", Location.getProvince());
		request.addGetParameter("city", Location.getCity());
		request.addGetParameter("district", Location.getDistrict());

		HttpClient.addRequest(request);
	}

	private void loadMoments() {
		ModelRequestListener<MomentBean> listener = new ModelRequestListener<MomentBean>() {

			@Override
			public void onResponse(MomentBean response) {
				if (response == null) {
					return;
				}
				// Only a non-null, non-empty list reaches the view.
				if(response.list!=null&&response.list.size()>0){
					finishView.setMoments(relateId, response);
				}
			}

			@Override
			public void onFailure(HttpError error, int errorNo, String message,
					MomentBean response) {

			}

			@Override
			public void onAsyncResponse(MomentBean response) {

			}
		};
		HttpRequest request = new ModelRequest<>(HttpConstant.FEED.RELATED_MOMENTS,
				listener);
		request.addGetParameter("relateid", relateId);
		request.addGetParameter("offset", "");
		HttpClient.addRequest(request);
	}

	@Override
	public void finish() {
		// The tab index is passed as the string "0" in the bundle under tab_index.
		if (switchAccount) {
			Bundle bundle = new Bundle();
			bundle.putString("tab_index", String.valueOf(0));
			MainActivity.startWithBundle(this, bundle);
		}
		super.finish();
	}

	private void loadAnchor(String uid) {
		ModelRequestListener<AuchorBean> listener = new ModelRequestListener<AuchorBean>() {

			@Override
			public void onResponse(AuchorBean response) {
				// Skips the update once destroyed is set.
				if (destroyed) {
					return;
				}
				if (response != null) {
					// The field is updated as well as the view, so it holds the refreshed anchor.
					anchor = response;
					finishView.setAnchor(anchor);
				}
			}

			@Override
			public void onFailure(HttpError error, int errorNo, String message,
					AuchorBean response) {

			}

			@Override
			public void onAsyncResponse(AuchorBean response) {

			}
		};
		HttpRequest request = new ModelRequest<>(1, HttpConstant.Login.USER_INFO,
				listener);
		// uid is sent as a POST parameter, while the other two requests use only GET parameters.
		request.addPostParameter("uid", uid);
		HttpClient.addRequest(request);
	}

}
