/*
 * A touch-driven overlay that lets a live host place, drag, pinch-scale and delete stickers, and
 * keeps the server and a per-orientation local cache in step with them. New stickers pass a few
 * guards, get a size and position, have their image uploaded or fetched from an S3 URL cache, and
 * are added as child views; text stickers first need the server to accept their text. Each change
 * rebuilds normalized sticker positions and sends them through a 1.5 second debounced handler
 * message. Touch handling picks the topmost hit child as activeView, which drag, zoom and
 * delete-area logic then act on. Push messages can mark stickers checked or remove them, and two
 * hide flags combine to decide visibility.
 */
package com.bralefen.live.view.sticker.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.bean.StickerItem;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.pannel.program.ProgramData;
import com.bralefen.live.pannel.program.ProgramManager;
import com.bralefen.live.pannel.program.ProgramSyncData;
import com.bralefen.live.view.LiveContainerLayout;
import com.bralefen.live.view.sticker.StickerConfig;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.bean.PushStickerBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class StickerViewV2 extends FrameLayout implements WeakHandler.IHandler {
	private static String TAG = "StickerViewV2";
	/**
	 * Gesture state for onTouchEvent: DRAG is set on the first finger down, ZOOM on a second
	 * finger, and DEFAULT on any finger lifting, after which MOVE events are ignored until the
	 * next down.
	 */
	private MODE mode = MODE.DEFAULT;
	enum MODE {

		DEFAULT,
		//贴图拖动
		MODE_DRAG,
		//贴图缩放
		MODE_ZOOM
	}

	private static final String defaultStickerText = StringUtils.getString(R.string.sticker_default_text);
	/**
	 * Sticker that gestures act on. It is set by hit testing and also by every add or restore, so
	 * it ends up pointing at the newest sticker.
	 */
	private StickerItemBaseView activeView;
	/**
	 * Delete strip at the bottom of the view. It stays empty until the first ACTION_DOWN with a
	 * positive bottomInset, and is never recomputed after that because its bottom is then
	 * non-zero.
	 */
	private RectF dragBounds = new RectF();
	/**
	 * Whether the dragged sticker was over the delete strip on the previous MOVE, so
	 * onDeleteAreaHover fires only when that changes.
	 */
	private boolean isInDragBounds = false;
	/**
	 * Set once per drag after the sticker has really moved, and only when a listener exists; it
	 * gates showDeleteArea and deletion on release.
	 */
	private boolean hasMoved = false;
	/**
	 * Finger distance captured on ACTION_POINTER_DOWN; later distances are divided by it to get
	 * the zoom scale.
	 */
	private double zoomBaseDistance;
	private boolean enabled = true;
	private LiveStickerListener stickerListener;
	/**
	 * Runs on the main looper; it carries only the debounced sync message 273 built in
	 * syncStickers.
	 */
	private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
	/**
	 * Set by any drag or zoom step, and cleared on release after it triggers a single syncStickers
	 * call.
	 */
	private boolean hasChanged = false;
	/**
	 * Blocks a second add while one is still waiting on file, upload or text-check callbacks.
	 * Every failure or success path of an add must reset it, or adding stays blocked with a toast.
	 */
	private boolean isAddingSticker = false;
	/**
	 * Height of the bottom area used to build dragBounds, supplied through setBottomInset.
	 */
	private int bottomInset;
	/**
	 * Single child view hosting program stickers. It is created lazily in setProgramData and
	 * nulled when it is removed.
	 */
	ProgramStickerViewHost programViewHost;
	String currentProgramId;

	// program关闭状态下面，就隐藏。
	boolean hiddenByProgram = false;

	//弹出panel需要隐藏贴纸
	boolean hiddenByPanel = false;
	public StickerViewV2(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		// Read once here; isOverBounds subtracts it when it checks whether a tall local sticker
		// reaches into the delete strip.
		bottomBarHeight = context.getResources().getDimensionPixelOffset(R.dimen.sticker_bottom_bar_height);
	}

	private int bottomBarHeight;
	private static final int HORIZONTAL_MARGIN = DisplayUtils.dip2px(10.0f);
	private static final int TOP_MARGIN = DisplayUtils.dip2px(100.0f);
	private static final int GAP = DisplayUtils.dip2px(10.0f);
	//新贴纸创建时的最大尺寸（高和宽的最大值）
	private static final int MAX_STICKER_SIZE = DisplayUtils.dip2px(110.0f);

	/**
	 * Fire-and-forget review request for one sticker, sending its S3 URL and sid along with the
	 * stream flag. Responses are only logged, and a null item sends nothing.
	 */
	private static void submitStickerReview(StickerItemData itemData, final String liveid) {
		if (itemData == null) {
			return;
		}
		final String url = itemData.s3Url;
		final String sid = itemData.getSid();
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean bean) {}

			@Override
			public void onResponse(BaseBean response) {
				LivingLog.debug("sticker_debug","reviewUpload onResponse");
			}

			@Override
			public void onFailure(HttpError error, int errorno, String message,
								  BaseBean errBean) {
				LivingLog.debug("sticker_debug","reviewUpload onFailure");
			}
		};
		HttpRequest<BaseBean> uploadSticker = new ModelRequest(1,
				HttpConstant.LIVE.STICKER_REVIEW, listener);
		uploadSticker.addPostParameter("liveid", liveid);
		uploadSticker.addPostParameter("type", "0");
		uploadSticker.addPostParameter("sticker_in_stream", PreferenceManager.isStickerInStream() ? "1" : "0");
		uploadSticker.addPostParameter("sticker_ids", sid);
		uploadSticker.addPostParameter("urls", url);
		HttpClient.addRequest(uploadSticker);
	}

	/**
	 * An empty server message falls back to the generic send-failure string; the text argument is
	 * not used.
	 */
	private void showSendError(String error, String text) {
		if (TextUtils.isEmpty(error)) {
			ToastUtils.showToast(getContext(), StringUtils.getString(com.qihoo.qchatkit.R.string.send_fail));
		} else {
			ToastUtils.showToast(getContext(), error);
		}
	}
	/**
	 * Asks the server to accept a sticker's text before it is shown or changed. With reAdd true
	 * the view is not attached yet, so success hands it to addStickerView and any failure clears
	 * isAddingSticker. With reAdd false, success updates the existing view in place and resyncs.
	 */
	private void updateStickerText(final String liveid, final StickerItemBaseView targetView, final String newText,
								   final boolean reAdd) {
		String oldText = "";
		if (targetView != null && targetView.data != null) {
			oldText = targetView.data.text;
		}
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean bean) {
			}

			@Override
			public void onResponse(BaseBean response) {
				// The callback can arrive after the Activity finishes; touching views or toasting
				// then is skipped.
				if (isActivityGone()) {
					return;
				}
				if (response != null) {
					if (response.errno == 0) {
						if (targetView != null) {
							if (reAdd) { // need addView
								addStickerView(targetView, targetView.data, liveid);
							} else {
								targetView.updateText(newText);
								if (stickerListener != null) {
									stickerListener.onStickerTextUpdated();
								}
								syncStickers();
							}
						}
					} else {
						if (reAdd) {
							isAddingSticker = false;
						}
						showSendError(response.errmsg, newText);
					}
				} else {
					if (reAdd) {
						isAddingSticker = false;
					}
					showSendError("", newText);
				}
			}

			@Override
			public void onFailure(HttpError error, int errorno, String message,
								  BaseBean errBean) {
				if (isActivityGone()) {
					return;
				}
				if (reAdd) {
					isAddingSticker = false;
				}
				showSendError(message, newText);
			}

		};
		HttpRequest<BaseBean> updateText = new ModelRequest(1,
				HttpConstant.LIVE.STICKER_TEXT, listener);
		updateText.addPostParameter("liveid", liveid);
		// An empty new text resends the sticker's current text, so the check still runs, for
		// example when restoring an unchecked text sticker.
		if (TextUtils.isEmpty(newText)) {
			updateText.addPostParameter("text", oldText);
		} else {
			updateText.addPostParameter("text", newText);
		}
		// A rejected or failed text check is reported to the user rather than silently retried.
		updateText.setRetry(false);
		HttpClient.addRequest(updateText);
	}

	/**
	 * Reports a use_stickers event with the current Unix time in seconds; its outcome is ignored.
	 */
	private void reportStickerUsed() {
		ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
			@Override
			public void onAsyncResponse(BaseBean bean) {
			}

			@Override
			public void onResponse(BaseBean response) {
			}

			@Override
			public void onFailure(HttpError error, int errorno, String message,
								  BaseBean errBean) {
			}

		};
		HttpRequest<BaseBean> statReq = new ModelRequest(1, HttpConstant.FEED.REPORT_EVENT, listener);
		statReq.addPostParameter("event", "use_stickers");
		try {
			statReq.addPostParameter("time", String.valueOf(System.currentTimeMillis() / 1000));
		} catch (Exception e) {
			e.printStackTrace();
		}
		HttpClient.addRequest(statReq);
	}

	/**
	 * The argument goes straight to setScrollEnabled on the nearest LiveContainerLayout (parent or
	 * grandparent), so false stops the container from scrolling while a local sticker is dragged.
	 */
	private void setContainerLocked(boolean locked) {
		ViewParent parent = getParent();
		if (parent instanceof LiveContainerLayout) {
			((LiveContainerLayout) parent).setScrollEnabled(locked);
		} else if (parent.getParent() instanceof LiveContainerLayout) {
			((LiveContainerLayout) parent.getParent()).setScrollEnabled(locked);
		}
	}
	/**
	 * Needs a remote image URL before the view is shown. A cached S3 URL for the same local file
	 * is reused at once; otherwise the file is uploaded and the first returned URL is cached under
	 * the original path. Only LOCAL stickers are sent for review, and isAddingSticker is cleared
	 * on every outcome.
	 */
	private void addStickerView(final StickerItemBaseView view, final StickerItemData itemData, final String liveid) {
		if (view != null && itemData != null) {
			final String originUrl = itemData.fileUrl;
			String s3Url = StickerS3UrlManager.getInstance().getS3Url(originUrl);
			if (!TextUtils.isEmpty(s3Url)) {
				itemData.s3Url = s3Url;
				addView(view);
				activeView = view;
				syncStickers();
				LogManager.getInstance().writeLog("sticker_new", "s3UrlCache addView stickerItemData:" + itemData);
				if (itemData.type == StickerItemData.StickerItemType.LOCAL) {
					submitStickerReview(itemData, liveid);
				}
				isAddingSticker = false;
				return;
			}
			File file = new File(itemData.fileUrl);
			UploadS3Manager uploadManager = new UploadS3Manager();
			uploadManager.uploadFile(file, new UploadS3Manager.UploadS3Listener() {
				@Override
				public void onSuccess(UploadS3Manager.UploadS3Task task) {
					if (isActivityGone()) {
						return;
					}
					if (itemData != null && view != null) {
						String imageUrl = null;
						List<String> urls = task.getUrls();
						if (urls != null && urls.size() > 0) {
							String url1 = urls.get(0);
							if (!TextUtils.isEmpty(url1)) {
								imageUrl = url1;
							}
						}
						if (!TextUtils.isEmpty(imageUrl)) {
							StickerS3UrlManager.getInstance().putS3Url(originUrl, imageUrl);
							itemData.s3Url = imageUrl;
							addView(view);
							activeView = view;
							syncStickers();
							LogManager.getInstance().writeLog("sticker_new", "uploadImage2S3 success addView stickerItemData:" + String.valueOf(itemData));
							if (itemData.type == StickerItemData.StickerItemType.LOCAL) {
								submitStickerReview(itemData, liveid);
							}
							isAddingSticker = false;
						} else {
							// An upload that returns no usable URL is sent through the same
							// failure path, so the user sees a toast and the add lock is released.
							onFailed(-1, -1, "贴纸上传失败,请重试", "");
						}
					}
				}

				@Override
				public void onFailed(int errno, int responseCode, String reason, String url) {
					if (isActivityGone()) {
						return;
					}
					ToastUtils.showToast(AppEnvLite.getContext(), reason);
					LogManager.getInstance().writeLog("sticker_new", "uploadImage2S3 onFailed :" + reason);
					isAddingSticker = false;
				}

				@Override
				public void onProgress(long total, long current) {
				}
			});
		}
	}

	/**
	 * Debounced target of syncStickers: posts the full sticker JSON with the live id, which is
	 * null when no listener is set. Responses are only logged.
	 */
	private void uploadStickerJson(String json) {
		String liveid = null;
		if (stickerListener != null) {
			liveid = stickerListener.getLiveId();
		}
		JsonRequestListener listener = new JsonRequestListener() {
			@Override
			public void onResponse(JSONObject response) {
				LivingLog.debug(TAG,"uploadStickerJson --onResponse");
			}

			@Override
			public void onFailure(HttpError error, int errorno, String message,
								  JSONObject errBean) {
				LivingLog.debug(TAG,"uploadStickerJson --onFailure:"+message);
			}
		};

		HttpRequest faceuUpload = new JsonRequest(1,
				HttpConstant.Faceu.STICKER_SYNC, listener);
		faceuUpload.addPostParameter("sticker_info", json);
		faceuUpload.addPostParameter("live_id", liveid);
		HttpClient.addRequest(faceuUpload);
	}

	/**
	 * Scales the picked image so its longer edge equals MAX_STICKER_SIZE while keeping the aspect
	 * ratio; both branches give the same result. For example, a 600x300 bitmap with
	 * MAX_STICKER_SIZE at 330 px becomes 330x165. A square image takes the else branch, so both
	 * sides become MAX_STICKER_SIZE.
	 */
	private void addLocalImageSticker(String liveid, StickerItem mSelectItem) {
		Bitmap bitmap = BitmapUtils.loadBitmap(mSelectItem.texiao_url);
		// An unreadable file ends the add here, so the lock taken in addSticker must be released.
		if (bitmap == null) {
			ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_add_failed));
			isAddingSticker = false;
			return;
		}
		int longerEdge = MAX_STICKER_SIZE;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int newWidth=w;
		int newHeight =h;
		if(w<MAX_STICKER_SIZE&&h<MAX_STICKER_SIZE){
			if(w>h){
				newWidth=MAX_STICKER_SIZE;
				newHeight=(int)(newWidth*(h*1.0/w));
			}else{
				newHeight=MAX_STICKER_SIZE;
				newWidth=(int)(newHeight*(w*1.0/h));
			}
		}else{
			if (w > h) {
				newWidth = longerEdge;
				int scaledHeight = (int) (h * 1.0 / w * longerEdge);
				newHeight = scaledHeight;
			} else {
				newHeight = longerEdge;
				int scaledWidth = (int) (w * 1.0 / h * longerEdge);
				newWidth = scaledWidth;
			}
		}


		StickerItemData stickerItemData = new StickerItemData(StickerItemData.StickerItemType.LOCAL);
		stickerItemData.rid = mSelectItem.texiao_id;
		stickerItemData.fileUrl = mSelectItem.texiao_url;
		stickerItemData.originWidth = newWidth;
		stickerItemData.originHeight = newHeight;
		PointF pointF = computeNewPosition(newWidth, newHeight);
		float x = pointF.x;
		float y = pointF.y;
		stickerItemData.rectF = new RectF(x, y, x + newWidth, y + newHeight);
		stickerItemData.startPoint = new PointF();
		stickerItemData.downPoint = new PointF();
		setStickerVisible(true);
		StickerLocalImageView stickerLocalImageView = new StickerLocalImageView(getContext());
		stickerLocalImageView.setData(stickerItemData);
		addStickerView(stickerLocalImageView, stickerItemData, liveid);
		reportStickerUsed();
	}

	/**
	 * Walks children from last to first, which is top to bottom in drawing order, so overlapping
	 * stickers resolve to the one drawn on top. The hit child is stored as activeView through a
	 * cast, so every child needs to be a StickerItemBaseView.
	 */
	private boolean hitTestChildren(int x, int y) {
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = childCount - 1; i > -1 ;i--) {
				View view = getChildAt(i);
				int left = (int) view.getX();
				int top = (int) view.getY();
				int width = view.getWidth();
				int height = view.getHeight();
				Rect rect = new Rect(left, top, left + width, top + height);
				LivingLog.debug("sticker_debug","MotionEvent-----childRect:"+rect+",x:"+x+",y:"+y);
				if (rect.contains(x, y)) {
					activeView = (StickerItemBaseView) view;
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Euclidean distance between pointers 0 and 1; callers must only use it while two pointers are
	 * down.
	 */
	private double pointerDistance(MotionEvent event) {
		float x = event.getX(1) - event.getX(0);
		float y = event.getY(1) - event.getY(0);
		return Math.sqrt((x * x) + (y * y));
	}

	/**
	 * Looks only at the last child; if that child is not a sticker view the result is null, even
	 * when stickers lie below it.
	 */
	private StickerItemBaseView getTopStickerView() {
		int childCount = getChildCount();
		if (childCount > 0) {
			View lastChild = getChildAt(getChildCount() - 1);
			if (lastChild instanceof StickerItemBaseView) {
				return (StickerItemBaseView) lastChild;
			}
		}
		return null;
	}

	/**
	 * Matches by substring, so a pushed text of "ab" matches stickers reading "ab" or "cab". The
	 * list runs from top to bottom.
	 */
	private List<View> findTextStickers(String text) {
		List<View> result = new ArrayList<>();
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = childCount - 1; i > -1 ; i--) {
				View v = getChildAt(i);
				if (v instanceof StickerNetTextView) {
					StickerItemData stickerItemData = ((StickerNetTextView) v).data;
					if (!TextUtils.isEmpty(stickerItemData.text)) {
						String text1 = stickerItemData.text;
						if (text1.contains(text)) {
							result.add(v);
						}
					}
				}
			}
		}
		return result;
	}
	/**
	 * TextUtils.equals treats two nulls as equal, so a null sid matches stickers whose sid is also
	 * null.
	 */
	private List<View> findStickersById(String sid) {
		List<View> result = new ArrayList<>();
		int childCount = getChildCount();
		if (childCount > 0) {
			for (int i = childCount - 1; i > -1 ; i--) {
				View v = getChildAt(i);
				if (v instanceof StickerItemBaseView) {
					StickerItemData stickerItemData = ((StickerItemBaseView) v).data;
					String id = stickerItemData.getSid();
					if (TextUtils.equals(id, sid)) {
						result.add(v);
					}
				}
			}
		}
		return result;
	}

	/**
	 * With no top sticker, new stickers start at TOP_MARGIN, centered in portrait or near the left
	 * in landscape. Otherwise landscape places them GAP to the right of the top sticker and wraps
	 * back when they would overflow. Portrait centers them horizontally at the top sticker's
	 * vertical center; for instance a top sticker spanning y 300..500 puts the new one at y 400.
	 * If that leaves less than 100dp below it, the new one resets to TOP_MARGIN + GAP.
	 */
	private PointF computeNewPosition(int w, int h) {
		PointF pointF = new PointF();

		boolean isLand = isLandscape();
		int width = getWidth();
		int height = getHeight();
		StickerItemBaseView topStickerView = getTopStickerView();
		RectF srcBound = null;
		if (topStickerView != null && topStickerView.data != null && topStickerView.data.rectF != null) {
			srcBound = new RectF(topStickerView.data.rectF);
		}
		if (srcBound == null) {
			if (isLand) {
				pointF.x = HORIZONTAL_MARGIN;
			} else {
				pointF.x = (width - w) / 2;
			}
			pointF.y = TOP_MARGIN;
		} else {
			if (isLand) {
				pointF.x = srcBound.right + GAP;
				if (pointF.x > width - w) {
					pointF.x = HORIZONTAL_MARGIN + GAP;
				}
				pointF.y = TOP_MARGIN;
			} else {
				pointF.x = (width - w) / 2;
				pointF.y = (srcBound.bottom + srcBound.top) / 2;
				if (pointF.y > height - h - DisplayUtils.dip2px(100.0f)) {
					pointF.y = TOP_MARGIN + GAP;
				}
			}
		}
		return pointF;
	}

	/**
	 * Skipped while the view or an ancestor is hidden, so a hidden overlay never replaces the
	 * saved cache. The cache key depends on orientation, and an empty overlay clears that
	 * orientation's entry.
	 */
	public void saveStickers() {
		if (!isShown()) {
			return;
		}
		boolean isLand = isLandscape();
		try {
			int childCount = getChildCount();
			if (childCount > 0) {
				StickerCacheData cacheData = new StickerCacheData();
				ArrayList<StickerItemData> list = new ArrayList<>();
				for (int i = 0; i < childCount; i++) {
					View child = getChildAt(i);
					if (child instanceof StickerItemBaseView) {
						list.add(((StickerItemBaseView) child).data);
					}
				}
				cacheData.list = list;
				String json = JSONUtils.toJson(cacheData);
				LivingLog.debug("sticker_debug","sticker---saveStickers--isLand:"+isLand+",json:"+json);
				PreferenceManagerLite.saveStickers(isLand, json);
			} else {
				PreferenceManagerLite.clearStickers(isLand);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogManager.getInstance().writeThrowable("sticker_new", e);
		}
	}

	/**
	 * True only when a listener exists and reports stickers disabled; a missing listener never
	 * blocks.
	 */
	private boolean isStickerBlocked() {
		return stickerListener != null && stickerListener.isStickerDisabled();
	}

	//判断贴图在drawer拉起来后是否覆盖到drawer的top半部分
	private boolean isOverBounds() {
		// Only LOCAL stickers get this extra check. It tests a point at the horizontal center,
		// down from the top by two thirds of the height minus bottomBarHeight, clamped at zero.
		// For a 300 px tall sticker with a 120 px bar the point is 80 px below the top, so a tall
		// sticker can be deleted before its center reaches the strip.
		if (activeView != null && activeView.getType() == StickerItemData.StickerItemType.LOCAL) {
			StickerItemData item = activeView.data;
			if (item != null && item.rectF != null) {
				RectF rectF = item.rectF;
				float v = 2.0f * rectF.height() / 3.0f - bottomBarHeight;
				v = Math.max(0f, v);
				float centerX = rectF.centerX();
				float centerY = rectF.top + v;
				if (dragBounds.contains(centerX, centerY)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * A missing context counts as gone; any context that is not an Activity counts as alive.
	 */
	private boolean isActivityGone() {
		if (getContext() == null) {
			return true;
		}
		if (getContext() instanceof Activity) {
			return ((Activity) getContext()).isFinishing();
		}
		return false;
	}

	private boolean isLandscape() {
		// A finishing Activity or a context that is not an Activity counts as portrait. That
		// changes which cache key and which sync aspect ratio are used.
		if (getContext() instanceof Activity) {
			if (((Activity) getContext()).isFinishing()) {
				return false;
			}
			return Utils.isLandscape((Activity) getContext());
		}
		return false;
	}
	/**
	 * Counts only LOCAL, IMAGE and TEXT stickers, so program stickers do not use up the quota. The
	 * limit is reached at five, which allows at most five such stickers.
	 */
	private boolean isStickerLimitReached() {
		int childCount = getChildCount();
		int totalNum = 0;
		if (childCount > 0) {
			for (int i = childCount - 1; i > -1 ; i--) {
				View v = getChildAt(i);
				if (v instanceof StickerItemBaseView) {
					StickerItemData temp = ((StickerItemBaseView) v).data;
					if (temp != null) {
						if (temp.type == StickerItemData.StickerItemType.LOCAL
								|| temp.type == StickerItemData.StickerItemType.IMAGE
								|| temp.type == StickerItemData.StickerItemType.TEXT) {
							totalNum ++;
						}
					}
				}
			}
		}
		if (totalNum > 4) {
			return true;
		}
		return false;
	}
	public void setBottomInset(int bottomInset) {
		this.bottomInset = bottomInset;
	}

	public void setStickerListener(LiveStickerListener stickerListener) {
		this.stickerListener = stickerListener;
	}

	/**
	 * Visibility follows both hide flags: the view is shown only when neither the panel nor the
	 * program hides it.
	 */
	public void setPanelHidden(boolean hide){
		hiddenByPanel=hide;
		if(hiddenByPanel){
			setStickerVisible(false);
		}else if(!hiddenByProgram){
			setStickerVisible(true);
		}
	}

	/**
	 * Has no effect while either hide flag is set, so callers cannot override a panel or program
	 * hide.
	 */
	public void setVisibleIfAllowed(boolean visible) {
		if(!hiddenByProgram&&!hiddenByPanel){
			setStickerVisible(visible);
		}
	}

	//设置view 的visiable ,显隐
	public void setStickerVisible(boolean visible) {
		setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * 同步所有贴纸数据
	 */
	public void syncStickers() {
		// Builds one sync entry per sticker view. Each position is turned into fractions of a
		// reference frame with the video's aspect ratio (9:16 portrait, 16:9 landscape) that
		// covers the view, with the view centered inside it.
		LivingLog.debug("sticker","syncStickers-----------------------------------------");
		int childCount = getChildCount();
		StickerSyncData.StickerInfo list = new StickerSyncData.StickerInfo();
		for (int i = 0; i < childCount; i++) {
			View childView = getChildAt(i);
			if (childView instanceof StickerItemBaseView) {
				StickerItemData stickerItemData = ((StickerItemBaseView) childView).data;
				if (stickerItemData != null) {
					StickerSyncData.StickerSyncItemData itemData = new StickerSyncData.StickerSyncItemData();
					itemData.unique_id = stickerItemData.getSid();
					itemData.texiao_id = stickerItemData.rid;
					itemData.image = stickerItemData.s3Url;
					itemData.text = stickerItemData.text;

					float paddingLeft = 0, paddingTop = 0, paddingRight = 0, paddingBottom = 0;
					// Local stickers are shrunk by 5dp on each side before conversion, so the
					// synced box excludes their drawn border.
					if (stickerItemData.type == StickerItemData.StickerItemType.LOCAL) {
						//标注为local image的id
						itemData.fenlei_id = 1;
						//自有贴图因为有一圈背景，所以作为特殊处理，在sync data的时候进行Padding。
						paddingLeft = DisplayUtils.dip2px(5.0f);
						paddingRight =DisplayUtils.dip2px(5.0f);
						paddingTop = DisplayUtils.dip2px(5.0f);
						paddingBottom=DisplayUtils.dip2px(5.0f);
					} else if (stickerItemData.type == StickerItemData.StickerItemType.IMAGE) {
						itemData.fenlei_id = 2;
					} else if (stickerItemData.type == StickerItemData.StickerItemType.TEXT) {
						itemData.fenlei_id = 3;
					}
					//调整为现在视频裁剪之后的尺寸,假定我们的贴纸栏同样适用于视频的宽高比
					int ratio_h = 16;
					int ratio_w = 9;

					boolean isLand = isLandscape();
					if (isLand){
						ratio_w=16;
						ratio_h=9;
					}else{
						ratio_w=9;
						ratio_h=16;
					}
					RectF rectF = stickerItemData.rectF;
					float left0 = rectF.left + paddingLeft;
					float top0 = rectF.top + paddingTop;
					float right0 = rectF.right - paddingRight;
					float bottom0 = rectF.bottom - paddingBottom;
					float width0 = right0 - left0;
					float height0 = bottom0 - top0;

					float targetRatio = ratio_w * 1.0f / ratio_h;
					float w = getWidth();
					float h = getHeight();
					float ratio = w * 1.0f / h;
					float left,right,top,bottom,width,height;
					// Example in portrait on a 1080x2340 view: the view ratio 0.46 is below
					// 0.5625, so the frame is 2340 tall and 1316.25 wide. Each left edge is
					// shifted right by 118.125 before dividing by 1316.25, and the top is divided
					// by 2340.
					if (targetRatio > ratio) {
						height = h;
						width = h * targetRatio;
						top = top0;
						left = left0 + (width - w) / 2.0f;
						right = left + width0;
						bottom = top + height0;
					} else {
						width = w;
						height = w / targetRatio;
						left = left0;
						top = top0 + (height - h) / 2.0f;
						right = left + width0;
						bottom = top + height0;
					}
					// Right and bottom come from the padded size, so the fractions describe the
					// inner box in frame coordinates.
					itemData.position = new RectF(left / width, top / height, right / width, bottom / height);
					list.add(itemData);
				}
			}
		}
		String json = JSONUtils.toJson(list);
		// Debounce: any pending upload is dropped and the newest JSON is posted 1.5 s later, so a
		// burst of drag releases produces one request.
		handler.removeMessages(273);
		Message message = Message.obtain();
		message.what = 273;
		message.obj = json;
		handler.sendMessageDelayed(message, 1500);
	}

	/**
	 * Changes the text only when the active sticker is a TEXT sticker and the new text differs;
	 * the change waits for server approval in updateStickerText.
	 */
	public void updateTextSticker(String liveid, String text) {
		if (!enabled) {
			return;
		}
		if (activeView != null && activeView.getType() == StickerItemData.StickerItemType.TEXT) {
			StickerItemData itemData = activeView.data;
			if (itemData == null) {
				return;
			}
			if (!TextUtils.equals(text, itemData.text)) {
				updateStickerText(liveid, activeView, text, false);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {

	}

	@Override
	public void handleMessage(Message message) {
		// Only the debounced sync message is handled; the JSON was already built when it was
		// posted.
		if (message.what == 273) {
			uploadStickerJson((String) message.obj);
		}
	}

	/**
	 * 添加贴纸
	 * @param liveid
	 * @param item
	 */
	public void addSticker(String liveid, StickerItem item) {
		// The guards run in this order: disabled, add already in progress, then quota. The lock is
		// taken only after all three pass.
		if (!enabled) {
			return;
		}
		if (isAddingSticker) {
			ToastUtils.showToast(BaseApplication.getContext(), "贴纸正在添加中，请稍候再试");
			return;
		}
		if (isStickerLimitReached()) {
			ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_limit_toast));
			return;
		}
		isAddingSticker = true;
		if (stickerListener != null) {
			stickerListener.onStickerShown();
		}
		// Local images take their own path, which releases the lock itself if loading fails.
		if (item.isLocalImage()) {
			addLocalImageSticker(liveid, item);
			return;
		}
		String imageRootFolder = item.getFolderPath();
		String configPath = imageRootFolder + File.separator + "config";
		String imageFolder = imageRootFolder + File.separator + "images";
		// A supportWebp of exactly 1 switches the image folder to "webp"; any other value uses
		// "images".
		if (item.supportWebp == 1) {
			imageFolder = imageRootFolder + File.separator + "webp";
		}
		LogManager.getInstance().writeLog("sticker_new", "addItem texiao_id:" + item.texiao_id + ",imageFolder:" + imageFolder);
		String jsonData = FileUtilsLite.readFile(configPath);
		if (TextUtils.isEmpty(jsonData)) {
			isAddingSticker = false;
			return;
		}
		StickerConfig stickerConfig = StickerConfig.fromJson(jsonData);
		if (stickerConfig == null) {
			ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_config_error));
			isAddingSticker = false;
			return;
		}
		stickerConfig.parseImageRes(imageFolder);
		// An invalid configuration also deletes the sticker's whole folder, so the next attempt
		// starts from a fresh copy.
		if (!stickerConfig.isValid()) {
			ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.sticker_add_failed));
			FileUtilsLite.deleteFile(imageRootFolder);
			isAddingSticker = false;
			return;
		}
		// Scales the configured size from the config's base width to the screen width. For
		// example, a 1080 px screen with baseX 720 gives 1.5, so size_x 200 becomes 300 px.
		float ratio = DisplayUtils.getScreenWidth() * 1.0f / stickerConfig.baseX;
		int w = (int) (stickerConfig.size_x * ratio);
		int h = (int) (stickerConfig.size_y * ratio);
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		StickerItemData stickerItemData = null;
		StickerItemBaseView netSticker = null;
		if (item.isText()) {
			stickerItemData = new StickerItemData(StickerItemData.StickerItemType.TEXT);
			//第一次使用文字贴图时展示默认文字
			if (PreferenceCacheManagerLite.getBoolean("sticker_text_first_v2", true)) {
				stickerItemData.text = defaultStickerText;
				PreferenceCacheManagerLite.setBoolean("sticker_text_first_v2", false);
			} else {
				stickerItemData.text = item.texiao_text;
			}
			netSticker = new StickerNetTextView(getContext());
		} else {
			stickerItemData = new StickerItemData(StickerItemData.StickerItemType.IMAGE);
			netSticker = new StickerNetImageView(getContext());
		}
		stickerItemData.rid = item.texiao_id;
		// The first image in the parsed list becomes the file that addStickerView uploads.
		stickerItemData.fileUrl = stickerConfig.imageList.get(0);
		stickerItemData.originWidth = w;
		stickerItemData.originHeight = h;
		PointF pointF = computeNewPosition(w, h);
		float x = pointF.x;
		float y = pointF.y;
		stickerItemData.rectF = new RectF(x, y, x + w, y + h);
		netSticker.setData(stickerItemData);
		// Text stickers are added only after the server accepts their text (reAdd true), while
		// image stickers go straight to upload and add.
		if (item.isText()) {
			updateStickerText(liveid, netSticker, stickerItemData.text, true);
		} else {
			addStickerView(netSticker, stickerItemData, liveid);
		}
		reportStickerUsed();
	}

	//显示program sticker 时调用
	public void setProgramData(ProgramSyncData data, String programid) {
		// The program id and the shown callback are recorded even when the data is null. An empty
		// list removes the host view, and a non-empty one creates it once and then only updates
		// it.
		currentProgramId = programid;
		if (stickerListener != null) {
			stickerListener.onStickerShown();
		}
		if (data == null) {
			return;
		}
		if (data.list == null || data.list.isEmpty()) {
			if (programViewHost != null) {
				removeView(programViewHost);
				programViewHost = null;
			}
			return;
		}
		if (programViewHost == null) {
			programViewHost = new ProgramStickerViewHost(getContext());
			programViewHost.initView();
			addView(programViewHost);
		}
		if (getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
		}
		programViewHost.setProgramData(data, programid);
	}
	/**
	 * Text in the push takes priority over the id. Matches are marked checked and persisted to the
	 * local cache only, so a later restore will not submit them for review again; nothing is
	 * synced to the server.
	 */
	public void markStickersChecked(PushStickerBean dataBean) {
		if (dataBean == null) {
			return;
		}
		String stickerId = dataBean.stickerId;
		String parsedStickerText = dataBean.mStickerText;
		boolean needSync = false;
		if (!TextUtils.isEmpty(parsedStickerText)) {
			List<View> list = findTextStickers(parsedStickerText);
			if (list != null && list.size() > 0) {
				for (View view : list) {
					if (view instanceof StickerNetTextView) {
						StickerItemData temp = ((StickerNetTextView) view).data;
						if (temp != null) {
							temp.checked = true;
							needSync = true;
						}
					}
				}
			}
		} else {
			List<View> list = findStickersById(stickerId);
			if (list != null && list.size() > 0) {
				for (View view : list) {
					if (view instanceof StickerItemBaseView) {
						StickerItemData temp  =((StickerItemBaseView) view).data;
						if (temp != null) {
							temp.checked = true;
							needSync = true;
						}
					}
				}
			}
		}
		if (needSync) {
			saveStickers();
		}
	}

	public void setProgramHidden(boolean hide){
		hiddenByProgram=hide;
		if(hiddenByProgram){
			setStickerVisible(false);
		}else if(!hiddenByPanel){
			setStickerVisible(true);
		}
	}

	/**
	 * Matches the same way as markStickersChecked, but removes the matched views. The push's toast
	 * is shown only when something matched, and the remaining stickers are then resynced.
	 */
	public void removeStickersByPush(PushStickerBean dataBean) {
		if (dataBean == null) {
			return;
		}
		String stickerId = dataBean.stickerId;
		String parsedStickerText = dataBean.mStickerText;
		String toast = dataBean.toast;
		List<View> list;
		boolean needSync = false;
		if (!TextUtils.isEmpty(parsedStickerText)) {
			list = findTextStickers(parsedStickerText);
			if (list.size() > 0) {
				ToastUtils.showToast(BaseApplication.getContext(), toast);
			}
		} else {
			list = findStickersById(stickerId);
			if (list.size() > 0) {
				ToastUtils.showToast(BaseApplication.getContext(), toast);
			}
		}
		if (list != null && list.size() > 0) {
			for (View view : list) {
				removeView(view);
				needSync = true;
			}
		}
		if (needSync) {
			syncStickers();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending debounced sync so no upload runs after the view leaves the window.
		if (handler != null) {
			handler.removeMessages(273);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Steals only an ACTION_DOWN that lands on a sticker other than the program host, so the
		// rest of that gesture comes to onTouchEvent. Touches on the program host stay with its
		// children.
		boolean result = super.onInterceptTouchEvent(ev);
		int action = ev.getAction() & MotionEvent.ACTION_MASK;
		if (action != MotionEvent.ACTION_DOWN) {
			return result;
		}
		if (hitTestChildren((int) ev.getX(), (int) ev.getY())
				&& activeView != null && !(activeView instanceof ProgramStickerViewHost)) {
			return true;
		}
		return result;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!enabled) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		int action = event.getAction();
		boolean result = false;
		switch (action & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				mode = MODE.MODE_DRAG;
				result = true;
				// Builds the delete strip on the first touch: the bottom bottomInset pixels, using
				// the view's getLeft, getRight and getBottom values.
				if(bottomInset>0&&dragBounds.bottom==0){
					dragBounds.set(getLeft(),getBottom()-bottomInset,getRight(),getBottom());
				}
				isInDragBounds = false;
				// A down that misses every sticker returns false, so this gesture's later events
				// do not come here.
				if (hitTestChildren((int) x, (int) y) && activeView != null) {
					activeView.onTouchDown(x, y);
					// Scrolling of the live container is turned off only while a local sticker is
					// held, and turned back on at ACTION_UP or ACTION_CANCEL.
					if (activeView.getType() == StickerItemData.StickerItemType.LOCAL) {
						setContainerLocked(false);
					}
				} else {
					result = false;
				}
				LivingLog.debug("sticker_debug","MotionEvent.ACTION_DOWN hanlde:"+result);

				break;
			case MotionEvent.ACTION_MOVE:
				if (mode == MODE.MODE_ZOOM) {
					LivingLog.debug("sticker_debug","MotionEvent.ACTION_MOVE -MODE_ZOOM");
					double distance = pointerDistance(event);
					// Ignores moves where the fingers are 10 px apart or less. Otherwise the scale
					// is measured against the distance at the second finger down; for instance a
					// base of 200 and a current 300 gives 1.5. Only LOCAL stickers are scaled,
					// though any zoom step marks a change.
					if (distance > 10) {
						float scale = (float) (distance/zoomBaseDistance);
						if (activeView != null && activeView.getType() == StickerItemData.StickerItemType.LOCAL) {
							activeView.scale(scale);
						}
						hasChanged = true;
					}
					result = true;
				} else if (mode == MODE.MODE_DRAG) {
					LivingLog.debug("sticker_debug","MotionEvent.ACTION_MOVE -MODE_DRAG");
					if (activeView == null) {
						result = false;
						break;
					} else {
						activeView.onTouchMove(x, y);
					}
					StickerItemData stickerItemData = activeView.data;
					if (stickerItemData != null) {
						RectF rectF = stickerItemData.rectF;
						if (rectF != null) {
							// Hover is counted when the sticker's center is in the strip, or
							// through the extra check for tall local stickers, and the listener
							// hears only about entering or leaving.
							if (dragBounds.contains(rectF.centerX(), rectF.centerY())
									|| isOverBounds()) {
								if (!isInDragBounds) {
									if (stickerListener != null) {
										stickerListener.onDeleteAreaHover(true);
									}
								}
								isInDragBounds = true;
							} else {
								if (isInDragBounds) {
									if (stickerListener != null) {
										stickerListener.onDeleteAreaHover(false);
									}
								}
								isInDragBounds = false;
							}
						}
						// The delete area appears once per drag, after the data reports a real
						// move away from the touch-down point.
						if (!hasMoved && stickerItemData.isMove(x, y)) {
							if (stickerListener != null) {
								hasMoved = true;
								stickerListener.showDeleteArea(true);
							}
						}
						hasChanged = true;
					}
					result = true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				LivingLog.debug("sticker_debug","MotionEvent.ACTION_UP");
				mode = MODE.DEFAULT;
				result = true;
				if (activeView != null) {
					if (activeView.getType() == StickerItemData.StickerItemType.LOCAL) {
						setContainerLocked(true);
					}
					activeView.onTouchUp();
					if (activeView.getType() == StickerItemData.StickerItemType.TEXT) {
						if (activeView.data != null) {
							// A text sticker tapped without a real drag reports its text to the
							// listener so it can be edited.
							if (activeView.data.isClick(x, y)) {
								if (stickerListener != null) {
									stickerListener.onTextStickerClick(activeView.data.text);
								}
							}
						}
					}
					StickerItemData stickerItemData = activeView.data;
					if (stickerItemData != null) {
						RectF rectF = stickerItemData.rectF;
						if (rectF != null) {
							// Deletes only when the sticker was dragged and released over the
							// strip. A PROGRAM_LIST sticker also deletes the current program on
							// the server, posts an empty ProgramData event and clears
							// programViewHost if it was that view.
							if (hasMoved && (dragBounds.contains(rectF.centerX(), rectF.centerY())|| isOverBounds())) {
								if (activeView.getType() == StickerItemData.StickerItemType.PROGRAM_LIST) {
									ProgramManager.getInstance().deleteProgram(currentProgramId, stickerListener != null ? stickerListener.getLiveId() : null, null);
									EventBusManager.getInstance().getEventBus().post(new ProgramData());
									if (activeView == programViewHost) {
										programViewHost = null;
									}
								}
								removeView(activeView);
							}
						}
					}
					// Syncs only when something changed during the gesture, so plain taps send
					// nothing.
					if (hasChanged) {
						hasChanged = false;
						syncStickers();
					}
				} else {
					result = false;
				}
				if (hasMoved) {
					if (stickerListener != null) {
						hasMoved = false;
						stickerListener.showDeleteArea(false);
					}
				}
				isInDragBounds = false;
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
				LivingLog.debug("sticker_debug","MotionEvent.ACTION_POINTER_DOWN");
				// A second finger switches to zoom and hides the delete area, so a pinch can never
				// delete a sticker.
				mode = MODE.MODE_ZOOM;
				hasMoved = false;
				if (stickerListener != null) {
					stickerListener.showDeleteArea(false);
				}
				zoomBaseDistance = pointerDistance(event);
				if (activeView != null) {
					activeView.onPointerDown(x, y);
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// Lifting one finger ends both drag and zoom; moving the remaining finger does
				// nothing until a new ACTION_DOWN.
				mode = MODE.DEFAULT;
				LivingLog.debug("sticker_debug","MotionEvent.ACTION_POINTER_UP");
				break;
		}
		return result;
	}

	/**
	 * 从本地缓存恢复贴纸视图，
	 * @param liveid
	 */
	public void resetStickers(String liveid) {
		// Restores the cache saved for the current orientation, unless the listener disables
		// stickers.
		if (isStickerBlocked()) {
			return;
		}
		LivingLog.debug("sticker","resetStickers------------------------------");
		try {
			String json = PreferenceManagerLite.getStickers(isLandscape());
			LivingLog.debug("sticker_debug","sticker---resetStickers--"+json);
			if (!TextUtils.isEmpty(json)) {
				StickerCacheData cacheData = JSONUtils.fromJson(StickerCacheData.class, json);
				if (cacheData != null) {
					ArrayList<StickerItemData> list = cacheData.list;
					if (list != null && list.size() > 0) {
						setStickerVisible(true);
						for (StickerItemData stickerItemData : list) {
							StickerItemBaseView view = null;
							if (stickerItemData.type == StickerItemData.StickerItemType.LOCAL) {
								view = new StickerLocalImageView(getContext());
							} else if (stickerItemData.type == StickerItemData.StickerItemType.IMAGE) {
								view = new StickerNetImageView(getContext());
							}  else if (stickerItemData.type == StickerItemData.StickerItemType.TEXT) {
								view = new StickerNetTextView(getContext());
							}
							// Non-local stickers whose resource is no longer known to
							// FaceuListManager are skipped, so their cached entries disappear on
							// the next save.
							if (stickerItemData.type != StickerItemData.StickerItemType.LOCAL) {
								if (!FaceuListManager.getInstance().hasSticker(stickerItemData.rid)) {
									continue;
								}
							}
							if (view != null) {
								view.setData(stickerItemData);
								addView(view);
								activeView = view;
							}
							// Stickers not yet checked are resubmitted: local images for review
							// and text stickers for a text check. Unchecked IMAGE stickers are not
							// resubmitted.
							if (!stickerItemData.checked) {
								if (view instanceof StickerLocalImageView) {
									submitStickerReview(stickerItemData, liveid);
								} else if (view instanceof StickerNetTextView) {
									updateStickerText(liveid, view, stickerItemData.text, false);
								}
							}
							if (stickerListener != null) {
								stickerListener.onStickerShown();
							}
						}
						// One sync after the loop sends every restored sticker in a single
						// debounced upload.
						syncStickers();

						HashMap<String, String> values = new HashMap<String, String>();
						values.put("from", "record");
						EventAgentWrapper.onEvent(AppEnvLite.getContext(), "liveroom_livetool_paster", values);
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
			LogManager.getInstance().writeThrowable("sticker", e);
		}
	}
}
