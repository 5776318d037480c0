/*
 * Full-screen pager for previewing picker images, started for a result by the picker. It works on
 * the same GalleryItem objects as PickImageActivity.galleryItems, so toggling a check here changes
 * the picker's selection directly. The check button enforces the GIF size limit and the maximum
 * count, and the counter shows the checked total. Send either hands the checked file paths back to
 * the caller (IM mode) or sends them itself in the background. Back and the back button both
 * return RESULT_OK, so the caller refreshes its state.
 */
package com.bralefen.imchat.pickimage;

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
import com.qihoo.qchat.utils.AppEnv;

import java.util.ArrayList;
import java.util.List;

public class ImgPrevActivity extends Activity {
    ViewPager viewPager;
    Button sendButton;
    TextView countView;
    ImageButton checkButton;
    /**
     * Holds references to the picker's items, not copies, so check flags written here are seen by
     * the picker.
     */
    ArrayList<PickImageActivity.GalleryItem> items;
    Context context;

    int currentPosition;
    int maxChecked;

    boolean onlyPreviewChecked;


    private boolean fromIm;

    /**
     * Request code 0 and no isFromIm extra, so the activity runs in non-IM mode and sends images
     * itself.
     */
    public static void startPreview(Activity activity, int currentPosition,
                                    int maxChecked,String uid,String groupId,boolean onlyPreviewChecked){
        LivingLog.logInfo("tmq","ImgPrevActivity startImgPrevActivity");
        Intent intent = new Intent();
        intent.setClass(activity, ImgPrevActivity.class);
        intent.putExtra("position", currentPosition);
        intent.putExtra("maxCheckedNum", maxChecked);
        intent.putExtra("uid", uid);
        intent.putExtra("groupid", groupId);
        intent.putExtra("onlyPreviewChecked", onlyPreviewChecked);
        activity.startActivityForResult(intent,0);
    }

    /**
     * The caller gets request code 106 only when fromIm is true, which lets it tell an IM preview
     * result apart from an ordinary one.
     */
    public static void startPreviewFromIm(Activity activity, int currentPosition,
                                    int maxChecked,String uid,String groupId,boolean onlyPreviewChecked, boolean fromIm ){
        LivingLog.logInfo("tmq","ImgPrevActivity startImgPrevActivity");
        Intent intent = new Intent();
        intent.setClass(activity, ImgPrevActivity.class);
        intent.putExtra("position", currentPosition);
        intent.putExtra("maxCheckedNum", maxChecked);
        intent.putExtra("uid", uid);
        intent.putExtra("groupid", groupId);
        intent.putExtra("onlyPreviewChecked", onlyPreviewChecked);
        intent.putExtra("isFromIm", fromIm);
        if(fromIm) {
            activity.startActivityForResult(intent, 106);
        } else {
            activity.startActivityForResult(intent, 0);
        }
    }

    /**
     * Counts over this activity's list. In onlyPreviewChecked mode that list is fixed at start, so
     * only those items are counted.
     */
    private int countChecked(){
        int count = 0;
        for (PickImageActivity.GalleryItem item : items){
            if(item.checked){
                ++count;
            }
        }
        return count;
    }

    /**
     * Paths follow list order, which is gallery order, not the order in which items were checked.
     */
    private List<String> getCheckedPaths(){
        List<String> paths = new ArrayList<String>();
        for (PickImageActivity.GalleryItem item : items){
            if(item.checked){
                paths.add(item.filePath);
            }
        }
        return paths;
    }

    /**
     * The progress dialog is shown and dismissed on the UI thread around the background step. The
     * activity finishes only after the work completes.
     */
    private void sendCheckedImages(final String uid, final String groupid, final List<String> urls){

        new AsyncTask<Void, Void, Void>(){

            ProgressDialog dialog;

            @Override
            protected void onPreExecute(){
                LivingLog.logInfo("tmq","onPreExecute");
                dialog = new ProgressDialog((Activity) ImgPrevActivity.this.context);
                if(null != dialog && !dialog.isShowing()){
                    dialog.show();
                    dialog.setMessage(StringUtilsLite.getString(R.string.progress_message),false);
                }
            }

            @Override
            protected Void doInBackground(Void... voids) {
                LivingLog.logInfo("tmq","doInBackground");
                // In IM mode nothing is sent here; the paths go back to the caller instead. An
                // empty uid also skips sending.
                if(!fromIm) {
                    if (!TextUtils.isEmpty(uid)) {
                        ImageMsgDealing.getInstance().sendImageFiles(uid, urls);
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void var){
                LivingLog.logInfo("tmq","onPostExecute");
                if(null != dialog){
                    dialog.dismiss();
                }
                // IM mode returns RESULT_OK with the paths in "url_list". Otherwise the images
                // were already sent and RESULT_CANCELED is returned.
                if(fromIm) {
                    Intent data = new Intent();
                    data.putStringArrayListExtra("url_list", (ArrayList) urls);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    setResult(RESULT_CANCELED,null);
                    finish();
                }
            }
        }.execute();

    }

    /**
     * Back always returns RESULT_OK, with only the back flag when from IM, so the caller can
     * refresh its check state.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        if (fromIm) {
            data.putExtra("from_im_back", true);
        }
        setResult(RESULT_OK,data);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        LivingLog.logInfo("tmq","ImgPrevActivity onResume");
    }

    @Override
    protected void onStart() {
        super.onStart();
        LivingLog.logInfo("tmq","ImgPrevActivity onStart");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        LivingLog.logInfo("tmq","ImgPrevActivity onCreate");

        setContentView(R.layout.activity_img_prev);
        context = this;
        try {
            // Missing extras default to position 0, a maximum of 9, preview of all items and
            // non-IM mode.
            currentPosition = getIntent().getIntExtra("position", 0);
            maxChecked = getIntent().getIntExtra("maxCheckedNum", 9);
            onlyPreviewChecked = getIntent().getBooleanExtra("onlyPreviewChecked",false);
            fromIm = getIntent().getBooleanExtra("isFromIm", false);
        }catch (Exception e){

        }
        items = new ArrayList<>();
        // The checked-only list is a snapshot; unchecking an image here keeps it in the pager so
        // it can be checked again.
        if(onlyPreviewChecked){
            for (PickImageActivity.GalleryItem item : PickImageActivity.galleryItems){
                if(item.checked){
                    items.add(item);
                }
            }
        }else{
            items.addAll(PickImageActivity.galleryItems);
        }
        // Finishing without setResult leaves the default RESULT_CANCELED for the caller.
        if(null == items || items.size() == 0){
            finish();
            return;
        }
        LivingLog.logInfo("tmq", "curPosition:" + currentPosition + ", count:" + items.size() + ", onlyPreviewChecked:" + onlyPreviewChecked);
        viewPager = findViewById(R.id.img_prev_pager);

        viewPager.setAdapter(new ImgPrevActivity.ImgPrevAdapter());
        viewPager.addOnPageChangeListener(new ImgPrevOnPageChangeListener());
        checkButton = (ImageButton)findViewById(R.id.img_prev_check);
        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Limits apply only when checking. E.g. with maxChecked 9 and 9 already checked, a
                // tenth check shows the toast and nothing changes, while unchecking always goes
                // through.
                PickImageActivity.GalleryItem item = items.get(currentPosition);
                if(!item.checked) {
                    if("image/gif".equals(item.mimeType)&& item.originSize > 1*1024*1024){
                        ToastUtils.showToast(AppEnv.getContext(), StringUtilsLite.getString(R.string.gif_too_large,1*1024*1024));
                        return;
                    }
                    if (countChecked() >= maxChecked) {
                        ToastUtils.showToast(context, context.getString(R.string.max_checked_images,maxChecked));
                        return;
                    }
                }

                {
                    boolean checked = !items.get(currentPosition).checked;
                    items.get(currentPosition).checked = checked;

                    checkButton.setBackgroundResource(checked ? R.drawable.image_checked : R.drawable.image_unchecked);
                }

                {
                    countView.setText(String.valueOf(countChecked()));
                }

            }
        });
        // Draws the initial state for the requested page, since the page listener only fires on
        // later page changes.
        checkButton.setBackgroundResource(items.get(currentPosition).checked ? R.drawable.image_checked : R.drawable.image_unchecked);

        countView = (TextView)findViewById(R.id.img_prev_count);
        countView.setText(String.valueOf(countChecked()));
        // Moving to a page other than 0 fires onPageSelected, which keeps currentPosition and the
        // button in step.
        viewPager.setCurrentItem(currentPosition);

        // Same result as onBackPressed, so both exits let the caller refresh its check state.
        findViewById(R.id.img_prev_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                if (fromIm) {
                    data.putExtra("from_im_back", true);
                }
                setResult(RESULT_OK,data);
                finish();
            }
        });

        sendButton = (Button)findViewById(R.id.img_prev_send);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sending with nothing checked only shows a toast and keeps the activity open.
                List<String> paths = getCheckedPaths();
                if(paths.size() == 0){
                    ToastUtils.showToast(context,StringUtilsLite.getString(R.string.no_image_selected));
                    return;
                }
                try {
                    String uid = getIntent().getStringExtra("uid");
                    String groupid = getIntent().getStringExtra("groupid");
                    sendCheckedImages(uid,groupid,paths);
                }catch (Exception e){

                }

            }
        });
    }

    /**
     * Each page is a new SimpleDraweeView used as its own key, so isViewFromObject is an identity
     * check.
     */
    class ImgPrevAdapter extends PagerAdapter{

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            SimpleDraweeView imageView = new SimpleDraweeView(context);
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
            // Loaded at full view size through FrescoImageLoader, unlike the gallery grid, which
            // decodes at thumbnail size.
            FrescoImageLoader.getInstance().displayImage(imageView, items.get(position).urlString(),"chat");
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((SimpleDraweeView)object);
        }
    }


    class ImgPrevOnPageChangeListener implements ViewPager.OnPageChangeListener{

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps currentPosition on the visible page, so the check button always acts on the
            // image being shown.
            currentPosition = position;
            boolean checked = items.get(position).checked;
            checkButton.setBackgroundResource( checked ? R.drawable.image_checked : R.drawable.image_unchecked);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }
}
