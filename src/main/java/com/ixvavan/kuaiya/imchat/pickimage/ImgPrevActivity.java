/*
 * Full-screen pager that previews picker images, lets the user toggle their checked flags, and
 * then sends the checked file paths or returns them to the caller. It works on
 * XuanzetupianActivity.galleryItems, either that same list or a new list of its checked items.
 * Toggles change those shared item objects, so the calling picker sees them after return.
 * currentPosition, updated on page selection, decides which item the check button acts on. Sending
 * runs in an AsyncTask: outside IM mode the paths go to ImageMsgDealing on a background thread,
 * and in IM mode they are returned in "url_list" with RESULT_OK.
 */
package com.ixvavan.kuaiya.imchat.pickimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.im.R;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ImgPrevActivity extends Activity {

    /**
     * Picks between sending from here and handing the paths back to the caller.
     */
    private boolean fromIm;

    /**
     * Each page is a new drawee that serves as its own key object, which is why isViewFromObject
     * compares identity.
     */
    class ImgPrevAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SimpleDraweeView imgView = new SimpleDraweeView(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imgView.setLayoutParams(params);
            FrescoImageLoader.getInstance().displayImage(imgView, items.get(position).urlString(),"chat");

            container.addView(imgView);

            return imgView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((SimpleDraweeView) object);
        }
    }

    class ImgPrevOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition in step with the visible page and repaints the check button;
            // the count does not change on a page switch.
            currentPosition = position;
            boolean checked = items.get(currentPosition).checked;
            checkButton.setBackgroundResource(checked ? R.drawable.pick_image_checked : R.drawable.pick_image_unchecked);
        }
    }

    int currentPosition;
    ArrayList<XuanzetupianActivity.GalleryItem> items;
    Context context = this;
    ViewPager viewPager;
    ImageButton checkButton;
    TextView countText;
    Button sendButton;
    int maxCheckedNum;
    boolean onlyPreviewChecked;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LivingLog.d("fjh", "ImgPrevActivity onCreate");
        setContentView(R.layout.activity_img_prev);
        try {
            // Defaults are position 0, limit 9 and false for both flags; an exception leaves the
            // defaults in place.
            currentPosition = getIntent().getIntExtra("position", 0);
            maxCheckedNum = getIntent().getIntExtra("maxCheckedNum", 9);
            onlyPreviewChecked = getIntent().getBooleanExtra("onlyPreviewChecked", false);
            fromIm = getIntent().getBooleanExtra("isFromIm", false);
        } catch (Exception e) {
        }

        // The checked subset is a snapshot taken at launch. An item unchecked here stays on its
        // page, but countChecked and getCheckedPaths skip it by its flag.
        if (onlyPreviewChecked) {
            items = new ArrayList<XuanzetupianActivity.GalleryItem>();
            for (XuanzetupianActivity.GalleryItem item : XuanzetupianActivity.galleryItems) {
                if (item.checked) {
                    items.add(item);
                }
            }
        } else {
            items = XuanzetupianActivity.galleryItems;
        }

        // Ends before any view is bound; the return matters because later code indexes items.
        if (items == null || items.size() == 0) {
            finish();
            return;
        }

        // Example: position 5 with only 3 checked items in preview mode starts at 0.
        if (currentPosition >= items.size()) {
            currentPosition = 0;
        }

        LivingLog.d("fjh", "curPosition:"+currentPosition + ", count:" + items.size() + ", onlyPreviewChecked:" + onlyPreviewChecked);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new ImgPrevAdapter());
        viewPager.addOnPageChangeListener(new ImgPrevOnPageChangeListener());

        checkButton = (ImageButton) findViewById(R.id.check_button);
        checkButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The limit applies only to checking. With max 9 and nine checked, tapping an
                // unchecked page shows the toast and changes nothing.
                if (!items.get(currentPosition).checked
                        && countChecked() >= maxCheckedNum) {
                    ToastUtils.showToast(context, getString(R.string.pick_image_max_count, maxCheckedNum));
                    return;
                }
                boolean checked = items.get(currentPosition).checked;
                items.get(currentPosition).checked = !checked;
                checkButton.setBackgroundResource(!checked ? R.drawable.pick_image_checked : R.drawable.pick_image_unchecked);
                // The count is recounted after each toggle.
                countText.setText(String.valueOf(countChecked()));
            }
        });

        // Paints the start page's state, because onPageSelected is not called for the first page.
        boolean checked = items.get(currentPosition).checked;
        checkButton.setBackgroundResource(checked ? R.drawable.pick_image_checked : R.drawable.pick_image_unchecked);
        countText = (TextView) findViewById(R.id.checked_count);
        countText.setText(String.valueOf(countChecked()));

        // The start position read from the intent was brought back within items above, before the
        // check lookup used it.
        viewPager.setCurrentItem(currentPosition);

        // Returns RESULT_OK and adds "from_im_back" only in IM mode.
        findViewById(R.id.back_button).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        if(fromIm){
                            intent.putExtra("from_im_back", true);
                        }
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
        );

        sendButton = (Button) findViewById(R.id.send_button);
        // With nothing checked a toast is shown; otherwise any exception while starting the send
        // is swallowed.
        sendButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                List<String> checkedPaths = getCheckedPaths();
                if (checkedPaths.size() == 0) {
                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.pick_image_none_selected));
                } else {
                    try {
                        String uid = getIntent().getStringExtra("uid");
                        // The "groupid" extra carries the value the start methods receive as
                        // userid.
                        String groupid = getIntent().getStringExtra("groupid");
                        sendImages(uid, groupid, checkedPaths);
                    } catch (Exception e) {

                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Also returns RESULT_OK, but without the "from_im_back" extra that the back button adds
        // in IM mode.
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LivingLog.d("fjh", "ImgPrevActivity onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LivingLog.d("fjh", "ImgPrevActivity onStart");
    }

    /**
     * Paths come back in list order, taken from each checked item's filePath.
     */
    private List<String> getCheckedPaths() {
        List<String> checkedPaths = new ArrayList<String>();
        for (XuanzetupianActivity.GalleryItem item : items) {
            if (item.checked) {
                checkedPaths.add(item.filePath);
            }
        }
        return checkedPaths;
    }

    /**
     * Always uses request code 0.
     */
    public static void startImgPrevActivity(Activity context, int defaultPosition, int maxCheckedNum, String uid, String userid, boolean onlyPreviewChecked) {
        LivingLog.d("fjh", "ImgPrevActivity startImgPrevActivity");
        Intent intent = new Intent();
        intent.setClass(context, ImgPrevActivity.class);
        intent.putExtra("position", defaultPosition);
        intent.putExtra("maxCheckedNum", maxCheckedNum);
        intent.putExtra("uid", uid);
        intent.putExtra("groupid", userid);
        intent.putExtra("onlyPreviewChecked", onlyPreviewChecked);
        context.startActivityForResult(intent, 0);
    }

    /**
     * Request code 106 marks an IM launch; otherwise 0.
     */
    public static void startImgPrevActivityFromIm(Activity context, int defaultPosition, int maxCheckedNum, String uid, String userid, boolean onlyPreviewChecked, boolean from_im) {
        LivingLog.d("fjh", "ImgPrevActivity startImgPrevActivity");
        Intent intent = new Intent();
        intent.setClass(context, ImgPrevActivity.class);
        intent.putExtra("position", defaultPosition);
        intent.putExtra("maxCheckedNum", maxCheckedNum);
        intent.putExtra("uid", uid);
        intent.putExtra("groupid", userid);
        intent.putExtra("onlyPreviewChecked", onlyPreviewChecked);
        intent.putExtra("isFromIm", from_im);
        if(from_im){
            context.startActivityForResult(intent, 106);
        }else{
            context.startActivityForResult(intent, 0);
        }
    }

    /**
     * A progress dialog covers the work from onPreExecute until onPostExecute. In IM mode the
     * background step does nothing and the paths leave through the result intent. Otherwise
     * messages are sent only when userId is non-empty.
     */
    private void sendImages(final String userId, final String groupId, final List<String> paths) {
        new AsyncTask<Void, Void, Void>() {
            ProgressDialog dialog = new ProgressDialog((Activity) context);

            @Override
            protected Void doInBackground(Void... params) {
                LivingLog.d("fjh", "doInBackground");
                if(!fromIm) {
                    if (!TextUtils.isEmpty(userId)) {
                        ImageMsgDealing.getInstance().sendImageMessages(userId, paths);
                    }
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                LivingLog.d("fjh", "onPreExecute");
                if(dialog != null && !dialog.isShowing()) {
                    dialog.show();
                    dialog.setMessage(StringUtilsLite.getString(R.string.pick_image_sending), false);
                }
            }

            @Override
            protected void onPostExecute(Void v) {
                LivingLog.d("fjh", "onPostExecute");
                if (dialog != null) {
                    dialog.dismiss();
                }
                if(fromIm){
                    Intent intent = new Intent();
                    // The cast holds because getCheckedPaths builds an ArrayList.
                    intent.putStringArrayListExtra("url_list", (ArrayList<String>) paths);
                    setResult(RESULT_OK, intent);
                    finish();
                }else {
                    // Outside IM mode the activity reports RESULT_CANCELED even after sending.
                    setResult(Activity.RESULT_CANCELED, null);
                    finish();
                }
            }
        }.execute();
    }

    /**
     * A linear scan over items, run at launch and after every toggle.
     */
    private int countChecked() {
        int count = 0;
        for (XuanzetupianActivity.GalleryItem item : items) {
            if (item.checked) {
                count++;
            }
        }
        return count;
    }
}
