/*
 * Dialog-style activity that shows the user's avatar, nickname, an id-based description and a
 * share signature, and builds a shareable card image. Confirming first sends a changed nickname to
 * the server. It then renders the bottom layout onto a background drawable using OneShareHelp,
 * saves it as a PNG, and opens a share menu on that file. Tapping the avatar opens a photo chooser
 * with cropping; the picked file is previewed and uploaded, and the returned URL becomes the
 * account avatar. A changed nickname is also sent when the close button is tapped and whenever the
 * activity stops.
 */
package com.ixvavan.kuaiya.main.oneshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.share.SharePopupMenu;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LowMemoryBitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.RoundedImageView;
import com.ixvavan.kuaiya.R;
import com.ixvavan.kuaiya.me.ActivityPhotoSourceChoose;
import com.lidroid.xutils.BaseBean;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class YiFengxiangActivity extends Activity implements View.OnClickListener
{
	private RelativeLayout topLayout;
	private LinearLayout bottomLayout;
	private RoundedImageView avatarView;
	private EditText nicknameEdit;
	private TextView descriptionView;
	private EditText signatureEdit;
	private ImageButton nicknameFocusButton;
	private ImageButton signatureFocusButton;
	private ImageButton confirmButton;
	private ImageButton closeButton;
	/**
	 * Used as the signature text when no saved share signature exists.
	 */
	private String defaultSignature = StringUtils.getString(R.string.bem, new Object[0]);

	private void shareImage()
	{

		// runOnUiThread runs the block at once when already on the UI thread, which is where
		// onClick calls this from.
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				Bitmap shareImageBitmap = OneShareHelp.captureDrawingCache(bottomLayout);

				if (null == shareImageBitmap)
				{
					return;
				}

				// The decoded background is both the width limit for scaling and the canvas for
				// the overlay, and overlayBitmap recycles it.
				Bitmap modelBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.aja);

				Bitmap scaledBitmap = OneShareHelp.scaleBitmap(modelBitmap, shareImageBitmap);
				Bitmap resultBitmap = OneShareHelp.overlayBitmap(modelBitmap, scaledBitmap);

				// Saving recycles resultBitmap, so the menu gets the file path rather than the
				// bitmap. No menu appears if the file could not be opened.
				if (OneShareHelp.saveBitmapAsPng(resultBitmap, FileUtilsLite.getShareImagePath(getApplicationContext())))
				{
					SharePopupMenu menu = new SharePopupMenu(com.ixvavan.kuaiya.main.oneshare.YiFengxiangActivity.this);
					menu.setLinkShare(false);
					menu.setImagePath(FileUtilsLite.getShareImagePath(getApplicationContext()));
					menu.show();
				}
			}

		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// 1001 is the request code used when the avatar is tapped.
		if (1001 == requestCode)
		{
			if (resultCode == Activity.RESULT_OK && data != null)
			{
				String filepath = data.getStringExtra("file");
				if (!TextUtils.isEmpty(filepath))
				{
					// 显示设置
					File file = new File(filepath);
					if (file.exists())
					{
						// The preview is set before the upload starts, so the avatar changes on
						// screen even if the upload then fails.
						Bitmap bit = LowMemoryBitmapUtils.decodeFile(filepath, 2);
						if (bit != null)
						{
							avatarView.setImageBitmap(bit);
						}

						ModelRequestListener requestListener = new ModelRequestListener<BaseBean>()
						{
							@Override
							public void onFailure(HttpError error, int errorNo, String message, BaseBean exception)
							{
								ToastUtils.showToast(YiFengxiangActivity.this, StringUtils.getString(R.string.bek, new Object[0]));
							}

							@Override
							public void onResponse(BaseBean response)
							{
								// The response's data string is parsed as JSON. Only a non-empty
								// "url" value is stored, as both the normal and large avatar, and
								// then sent as the profile's "avatar" field. Malformed JSON is
								// logged and otherwise ignored.
								if (response != null)
								{
									try
									{
										JSONObject json = new JSONObject(response.data);
										if (json.has("url"))
										{
											String pic = json.optString("url");
											if (!TextUtils.isEmpty(pic))
											{
												UserUtils.setAvatarUrl(pic);
												UserUtils.setAvatarLargeUrl(pic);
												JSONObject json1 = new JSONObject();
												json1.put("avatar", pic);
												UserNetHelper.updateUserInfo(json1.toString(), null);
											}

										}
									}
									catch (JSONException e)
									{
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onAsyncResponse(BaseBean response)
							{
							}
						};
						HttpRequest request = new ModelRequest(1, HttpConstant.Other.UPLOAD_FILE, requestListener);
						request.addPostParameter("uploadid", "avatar");
						// Uploads the picked file path tagged with uploadid "avatar"; the listener
						// above handles the result.
						request.addFiles(filepath);
						HttpClient.addRequest(request);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View arg0)
	{
		// Both focus buttons move focus to their edit text and toggle the soft keyboard.
		if (arg0.getId() == R.id.byf)
		{
			nicknameEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) nicknameEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		else if (arg0.getId() == R.id.bye)
		{
			signatureEdit.requestFocus();
			InputMethodManager inputManager = (InputMethodManager) signatureEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		}
		else if (arg0.getId() == R.id.byg)
		{
			// An empty nickname shows a toast and stops, so no image is shared. A nickname that
			// differs from the stored one is sent before the share image is built. This repeats
			// the checks in saveNickname but can return early from the click.
			String curNickname = nicknameEdit.getText().toString();
			if (TextUtils.isEmpty(curNickname))
			{
				ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.bep, new Object[0]));
				return;
			}
			else if (!UserUtilsLite.getNickname().equals(curNickname))
			{
				try
				{
					JSONObject json = new JSONObject();
					json.put("nickname", curNickname);
					UserNetHelper.updateUserInfo(json.toString(), null);
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}

			EventAgentWrapper.onEvent(this, "one_share_dialog_click");

			shareImage();
		}
		else if (arg0.getId() == R.id.byd)
		{
			// The activity finishes even when saveNickname rejects an empty nickname with a toast.
			saveNickname();

			finish();
		}
		else if (arg0.getId() == R.id.byc)
		{
			Intent intent = new Intent(this, ActivityPhotoSourceChoose.class);
			intent.putExtra("crop", true);
			startActivityForResult(intent, 1001);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		EventAgentWrapper.onEvent(this, "one_share_dialog_display");

		// Taps outside the window do not close this dialog.
		setFinishOnTouchOutside(false);
		setContentView(R.layout.ly);
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

		topLayout = (RelativeLayout) findViewById(R.id.byh);
		bottomLayout = (LinearLayout) findViewById(R.id.byi);

		// adjustLayoutSize casts to RelativeLayout.LayoutParams, so both layouts must sit directly
		// inside a RelativeLayout.
		adjustLayoutSize(topLayout);
		adjustLayoutSize(bottomLayout);

		avatarView = (RoundedImageView) findViewById(R.id.byc);
		avatarView.setOnClickListener(this);

		nicknameEdit = (EditText) findViewById(R.id.byb);
		descriptionView = (TextView) findViewById(R.id.byl);
		signatureEdit = (EditText) findViewById(R.id.by_);
		nicknameFocusButton = (ImageButton) findViewById(R.id.byf);
		nicknameFocusButton.setOnClickListener(this);
		signatureFocusButton = (ImageButton) findViewById(R.id.bye);
		signatureFocusButton.setOnClickListener(this);
		confirmButton = (ImageButton) findViewById(R.id.byg);
		confirmButton.setOnClickListener(this);
		closeButton = (ImageButton) findViewById(R.id.byd);
		closeButton.setOnClickListener(this);

		// 设置头像
		FrescoImageLoader.getInstance().loadImage(avatarView, UserUtilsLite.getAvatar(), "user_avatar");

		// 默认描述
		descriptionView.setText(StringUtils.getString(R.string.beo, new Object[]{UserUtilsLite.getUserId()}));

		// 设置昵称
		if (!TextUtils.isEmpty(UserUtilsLite.getNickname()))
		{
			nicknameEdit.setText(UserUtilsLite.getNickname());
		}

		// 设置签名
		String signature = PreferenceManager.getShareSignature();
		if (TextUtils.isEmpty(signature))
		{
			signatureEdit.setText(defaultSignature);

			// The cursor moves to the end only when the text has at most 30 characters; longer
			// text keeps the default selection.
			if (defaultSignature.length() <= 30)
			{
				signatureEdit.setSelection(defaultSignature.length());
			}
		}
		else
		{
			signatureEdit.setText(signature);

			if (signature.length() <= 30)
			{
				signatureEdit.setSelection(signature.length());
			}
		}
	}

	@Override
	protected void onStop()
	{
		// Runs on every stop, including when the photo chooser covers this screen, so an edited
		// nickname can be sent before the dialog closes.
		saveNickname();

		super.onStop();
	}

	/**
	 * Sets the width to the screen width minus 60 dp, with the +0.5 rounding the margin, and the
	 * height to 1.25 times that width. Example: a 1080 px screen at density 3 gives a margin of
	 * 180.5, so the width is (int) 899.5 = 899 and the height is (int) 1123.75 = 1123.
	 */
	private void adjustLayoutSize(View layout)
	{
		RelativeLayout.LayoutParams para = (RelativeLayout.LayoutParams) layout.getLayoutParams();

		DisplayMetrics metric = new DisplayMetrics();
		metric = this.getResources().getDisplayMetrics();

		int devicesWidth = metric.widthPixels;

		float density = metric.density;
		double wXmargin = density * 60 + 0.5;

		para.width = (int) ((devicesWidth - wXmargin));
		para.height = (int) ((float) para.width * 1.25);

		layout.setLayoutParams(para);
	}

	/**
	 * An empty nickname only shows a toast, and an unchanged one sends nothing. Otherwise
	 * {"nickname": value} goes to updateUserInfo with a null callback, so the outcome of the
	 * update is not observed here.
	 */
	private void saveNickname()
	{
		String curNickname = nicknameEdit.getText().toString();
		if (TextUtils.isEmpty(curNickname))
		{
			ToastUtils.showToast(getApplicationContext(), StringUtils.getString(R.string.bep, new Object[0]));
			return;
		}
		else if (!UserUtilsLite.getNickname().equals(curNickname))
		{
			try
			{
				JSONObject json = new JSONObject();
				json.put("nickname", curNickname);
				UserNetHelper.updateUserInfo(json.toString(), null);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
