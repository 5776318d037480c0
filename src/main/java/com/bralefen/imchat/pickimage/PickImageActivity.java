/*
 * Lets the user pick images from the device's shared image store in a three-column grid, then
 * either sends the checked ones to a conversation or passes a URL list from another screen back to
 * the caller. On start, a background thread queries the media store newest first and posts the
 * rows to the main thread, replacing the static galleryItems list that the grid adapter and the
 * shared check listener both read. Checking a cell changes checkedCount, which drives the count
 * label and the preview button colour. After another screen returns, the count is rebuilt from the
 * items' own checked flags. Sending runs in an AsyncTask and closes the screen when it ends.
 */
package com.bralefen.imchat.pickimage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.didiglobal.booster.instrument.ShadowThread;
import com.bralefen.dialog.ProgressDialog;
import com.bralefen.im.R;
import com.bralefen.imchat.dealing.ImageMsgDealing;
import com.bralefen.plugin.BralefenCameraPluginUtilLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.bralefen.views.listview.grid.BaseGridAdapter;
import com.lidroid.xutils.util.IOUtils;
import com.qihoo.qchat.utils.AppEnv;
import com.qihoo.qchatkit.common.GetActivityBackData;
import com.qihoo.utils.NetworkUtils;
import com.tencent.mars.xlog.TLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@Route(path = "/im/pick_image_activity")
public class PickImageActivity extends Activity implements View.OnClickListener {
    /**
     * Created in onCreate; the check listener, the loader callback and onActivityResult all call
     * notifyDataSetChanged on it, so none of them may run before onCreate.
     */
    private MyBaseGridAdapter gridAdapter = null;
    private Context context = this;
    /**
     * Running count of checked items, kept in step by onCheckChanged and recomputed by
     * countSelected when another screen returns; it gates canCheckMore and sets the preview button
     * colour.
     */
    private int checkedCount = 0;
    private final static int MaxCount = 9;
    /**
     * Limit handed to every grid cell and to the preview screen; nothing in this class reassigns
     * it, so it stays at MaxCount, which is 9.
     */
    private int maxCount = MaxCount;
    private String uid = "";
    private String groupId = "";
    private String fromIm = "";
    private TextView selectedCountText;
    private Button previewButton;
    /**
     * The starting value of 2 for these four sizes is replaced in onCreate from dimension
     * resources before the adapter is built, with both spacings set equal to itemSize.
     */
    private int horizontalSpacing = 2;
    private int verticalSpacing = 2;
    private int gridPadding = 2;
    private int itemSize = 2;
    /**
     * Static, so it outlives one instance: onStart queries only when it is empty, and onDestroy
     * clears it. The loader swaps in a new list instead of adding to the old one.
     */
    public static ArrayList<GalleryItem> galleryItems = new ArrayList<>();
    private List<GalleryItem> selectedItems;
    private List<String> checkedImageUrls;
    /**
     * One listener shared by every cell; the adapter sets it again on each bind.
     */
    GalleryItemView.ItemCheckListener itemCheckListener = new GalleryItemView.ItemCheckListener() {
        @Override
        public void onImageClick(int indexPosition) {
            openPreview(indexPosition, false);
        }

        @Override
        public boolean canCheckMore() {
            // With maxCount of 1 this returns true whatever the count; otherwise, with 9 as the
            // limit, 8 checked allows one more and 9 checked refuses.
            return maxCount == 1 || checkedCount < maxCount;
        }

        @Override
        public void onLoadFailed(String url) {
            // Removes the first item whose file URL matches. The break right after remove leaves
            // the enhanced for loop before its iterator can throw ConcurrentModificationException.
            for (GalleryItem item : galleryItems) {
                if (item.urlString().equals(url)) {
                    galleryItems.remove(item);
                    break;
                }
            }
            gridAdapter.notifyDataSetChanged();
        }

        @Override
        public void onCheckChanged(GalleryItem item) {
            // Reads the item's flag as it is now: true adds one and false subtracts one, so the
            // caller has to flip the flag before calling.
            if (item.checked){
                checkedCount++;
            }else {
                checkedCount--;
            }
                        selectedCountText.setText(String.valueOf(checkedCount));
                        updatePreviewButtonColor();
        }
    };

        /**
         * Puts the URL list into an intent that names a chat activity class, delivers it both
         * through setResult and through GetActivityBackData.sendBackData, and closes this screen
         * between the two.
         */
        private void sendResult(ArrayList<String> imgUrls) {
            TLog.i("imtrace", "执行im返回结果");
            Intent intent = new Intent();
            intent.setClassName("com.qihoo.qchatkit", "com.qihoo.qchatkit.activity.PepperGroupChatActivity");
            intent.putStringArrayListExtra("url_list", imgUrls);
            TLog.i("imtrace", "执行im返回结果checkedImageUrls的值：" + checkedImageUrls);
            setResult(RESULT_OK, intent);
            finish();
            GetActivityBackData.sendBackData(Activity.RESULT_OK, intent);
        }

    /**
     * Recounts the checked flags across galleryItems. It replaces the running counter whenever
     * control comes back from another screen, and the preview click also uses it to decide whether
     * to open.
     */
    private int countSelected() {
        int selected = 0;
        for (GalleryItem item : galleryItems) {
            if (item.checked) {
                selected++;
            }
        }
        return selected;
    }

    /**
     * Feeds galleryItems into BaseGridAdapter as a fixed grid of three columns, using the sizes
     * and spacings that onCreate set on the activity.
     */
    private class MyBaseGridAdapter extends BaseGridAdapter {
        MyBaseGridAdapter(Context context) {
            super(context);
        }

        @Override
        public View getItemView(int index, View view, ViewGroup parent) {
            // Reuses a recycled cell when one is given. A new cell is made square, with its width
            // and height both set to the column width.
            GalleryItemView root = view != null ? (GalleryItemView) view : new GalleryItemView(PickImageActivity.this.context, getColumnWidth());
            if (view == null) {
                root.setLayoutParams(new LinearLayout.LayoutParams(getColumnWidth(), getColumnWidth()));
                view = root;
            }
            // Skipping the bind on an empty list keeps get(index) from throwing.
            if (!galleryItems.isEmpty()) {
                root.bindItem(galleryItems.get(index));
            }
            // Position, listener and limit are set on every bind, recycled or new, so a reused
            // cell never keeps the index of the item it showed before.
            root.setPosition(index);
            root.setCheckListener(itemCheckListener);
            root.setMaxCheckedNum(maxCount);
            return view;
        }

        @Override
        public int getItemCount() {
            return galleryItems.size();
        }

        @Override
        public int getColumnCount() {
            return 3;
        }

        @Override
        public int getItemSize() {
            return itemSize;
        }

        @Override
        public int getHorizontalSpacing() {
            return horizontalSpacing;
        }

        @Override
        public int getVerticalSpacing() {
            return verticalSpacing;
        }

        @Override
        public int getGridPadding() {
            return gridPadding;
        }
    }

    private View loadingView;

    /**
     * Static lock, so loads from repeated onStart calls or from overlapping instances run one at a
     * time.
     */
    private static final byte[] LOCK = new byte[]{};
    /**
     * Bound to the main looper, so the loader's result touches the adapter and views only on the
     * UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Shows the loading view, then runs the query on its own thread. The thread posts the finished
     * list back through mainHandler, which hides the loading view again.
     */
    private void loadPhotosFromMedia() {
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }

        Thread getThread = new ShadowThread(new Runnable() {

            @Override
            public void run() {
                synchronized (LOCK) {
                    Cursor cursor = null;
                    ArrayList<GalleryItem> items = null;
                    long start = System.currentTimeMillis();
                    try {
                        String[] PROJECTION = {
                                MediaStore.Images.Media._ID,
                                MediaStore.Images.Media.DATA,
                                MediaStore.Images.Media.MIME_TYPE,
                                MediaStore.Images.Media.SIZE,
                                MediaStore.Images.Media.WIDTH,
                                MediaStore.Images.Media.HEIGHT};
                        // From Android 10 (Q) on, the sort is passed as a query-argument bundle;
                        // older versions take an ORDER BY string. Both order rows by DATE_ADDED,
                        // newest first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            Bundle queryArgs = new Bundle();
                            queryArgs.putStringArray(ContentResolver.QUERY_ARG_SORT_COLUMNS, new String[]{MediaStore.Images.Media.DATE_ADDED});
                            queryArgs.putInt(ContentResolver.QUERY_ARG_SORT_DIRECTION, ContentResolver.QUERY_SORT_DIRECTION_DESCENDING);

                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, queryArgs, null);

                        } else {
                            final String SORT_ORDER = MediaStore.Images.Media.DATE_ADDED + " DESC ";
                            cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    PROJECTION, null, null, SORT_ORDER);
                        }
                        if (cursor != null) {
                            items = new ArrayList<>(cursor.getCount());
                            // Only _ID is looked up with getColumnIndexOrThrow. The other lookups
                            // use getColumnIndex, which returns -1 for an absent column.
                            final int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
                            final int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                            final int mimeTypeColumn = cursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE);
                            final int sizeColumn = cursor.getColumnIndex(MediaStore.Images.Media.SIZE);
                            final int widthColumn = cursor.getColumnIndex(MediaStore.Images.Media.WIDTH);
                            final int heightColumn = cursor.getColumnIndex(MediaStore.Images.Media.HEIGHT);

                            while (cursor.moveToNext()) {
                                long id = cursor.getLong(idColumn);
                                Uri imageUri = buildImageUri(cursor, dataColumn, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
                                String path = cursor.getString(dataColumn);
                                String type = cursor.getString(mimeTypeColumn);
                                int size = cursor.getInt(sizeColumn);
                                int width = cursor.getInt(widthColumn);
                                int height = cursor.getInt(heightColumn);
                                LivingLog.logInfo("PickImageActivity", "path=" + path
                                        + ",mimeType=" + type
                                        + ",size=" + size
                                        + ",width=" + width
                                        + ",height=" + height);
                                // Rows with an empty or null path are dropped, so every item kept
                                // has a real path behind urlString.
                                if (!TextUtils.isEmpty(path)) {
                                    GalleryItem item = new GalleryItem(path, type, imageUri, size, width, height);
                                    items.add(item);
                                }
                            }
                            cursor.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        IOUtils.closeQuietly(cursor);
                    }
                    // Copying into a fresh list means the main thread always gets a non-null list,
                    // empty when the query failed or found nothing.
                    ArrayList<GalleryItem> finalItems = new ArrayList<>();
                    if (items != null && items.size() > 0) {
                        finalItems.addAll(items);
                    }

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The reference is swapped on the main thread, where the adapter reads
                            // it, so the adapter never sees a list that is half built.
                            galleryItems = finalItems;
                            gridAdapter.notifyDataSetChanged();
                            if (loadingView != null) {
                                loadingView.setVisibility(View.GONE);
                            }
                        }
                    });
                    long end = System.currentTimeMillis();

                    LivingLog.logInfo("pickimage", "getPhotosFromMedia find " + finalItems.size() + " image, cost " + (end - start) + " ms");
                }
            }
        },"PickImageActivity-get", "\u200bcom.bralefen.imchat.pickimage.PickImageActivity");
        ShadowThread.setThreadName(getThread, "\u200bcom.bralefen.imchat.pickimage.PickImageActivity");
        getThread.start();

    }

    /**
     * From Q on, the URI comes from the row id; for example, id 42 gives the external images
     * content URI with /42 appended. Older versions build a file URI from the DATA path, or return
     * null when that path is null.
     */
    private static Uri buildImageUri(Cursor cursor, int dataColumn, Uri externalContentUri, long id) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uri = ContentUris.withAppendedId(externalContentUri, id);
        } else {
            String path = cursor.getString(dataColumn);
            if (path != null) {
                uri = Uri.fromFile(new File(path));
            }
        }
        return uri;
    }

    private void updatePreviewButtonColor() {
        // Grey while nothing is checked, black once at least one item is checked.
        previewButton.setTextColor(Color.parseColor(checkedCount==0 ? "#AEAEAE" : "#000000"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            // For request 106, from_im_back true only resyncs the grid, the counter and the button
            // colour. False forwards the returned url_list through sendResult; a null intent does
            // nothing.
            if (requestCode == 106) {
                if (data != null) {
                    boolean from_im_back = data.getBooleanExtra("from_im_back", false);
                    ArrayList<String> imgUrls = data.getStringArrayListExtra("url_list");
                    TLog.i("imtrace", "快呀代码中from_im_back的值" + from_im_back);
                    TLog.i("imtrace", "快呀代码中url_list的值" + imgUrls);
                    if (from_im_back) {
                        gridAdapter.notifyDataSetChanged();
                        checkedCount = countSelected();
                        selectedCountText.setText(String.valueOf(checkedCount));
                        updatePreviewButtonColor();
                    }else {
                        sendResult(imgUrls);
                    }
                }
            } else {
                // Any other successful request code just resyncs the grid and the counter with the
                // checked flags.
                gridAdapter.notifyDataSetChanged();
                checkedCount = countSelected();
                selectedCountText.setText(String.valueOf(checkedCount));
                updatePreviewButtonColor();
            }
        } else if (resultCode == RESULT_CANCELED) {
            // A cancel that carries no intent closes this screen too; a cancel with an intent
            // leaves it open.
            if (data == null) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View view) {
        // A click on R.id.k needs a network connection, then collects the checked items into
        // selectedItems and sends them from an AsyncTask while a progress dialog shows.
        if (view.getId() == R.id.k) {
            if (!NetworkUtils.isNetworkConnected(AppEnv.getContext())) {
                ToastUtils.showToastById(AppEnv.getContext(), R.string.L0);
            } else {
                BralefenCameraPluginUtilLite.init(getApplicationContext());
                LivingLog.logInfo("pickimage", "PickImageActivity onSendButtonClick");
                // The list is reused between clicks and cleared first, so a second send never
                // repeats items from the first.
                if (selectedItems == null) {
                    selectedItems = new ArrayList<>();
                } else {
                    selectedItems.clear();
                }
                for (GalleryItem item : galleryItems) {
                    if (item.checked) {
                        selectedItems.add(item);
                    }
                }
                // With nothing checked, only a toast is shown and nothing is sent.
                if (selectedItems.isEmpty()) {
                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.B));
                } else {
                    new AsyncTask<Void, Void, Void>() {
                        ProgressDialog progressDialog = new ProgressDialog((Activity) PickImageActivity.this.context);

                        @Override
                        protected Void doInBackground(Void... voids) {
                            LivingLog.logInfo("pickimage", "doInBackground");
                            // Sending is skipped when uid is empty or null, but onPostExecute
                            // still closes the screen.
                            if (!TextUtils.isEmpty(uid)) {
                                ImageMsgDealing.getInstance().sendImages(uid, selectedItems);
                            }
                            return null;
                        }

                        @Override
                        protected void onPreExecute() {
                            LivingLog.logInfo("pickimage", "onPreExecute");
                            if (progressDialog != null && !progressDialog.isDialogShowing()) {
                                progressDialog.showDialog();
                                progressDialog.setMessage(StringUtilsLite.getString(R.string.A0), false);
                            }
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            LivingLog.logInfo("pickimage", "onPostExecute");
                            if (progressDialog != null) {
                                progressDialog.dismissDialog();
                            }

                            finish();
                        }
                    }.execute();
                }

            }


        } else if (view.getId() == R.id.h) {
            // Opens a preview of the checked items only, starting at index 0, and only when at
            // least one item is checked.
            if (countSelected()>0) {
                if (!TextUtils.isEmpty(fromIm)) {
                    ImgPrevActivity.startPreviewFromIm(this, 0, maxCount, uid, groupId, true,true);
                } else {
                    openPreview(0, true);
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);

        // One dimension sets the item size, both spacings and the list padding; gridPadding comes
        // from a second dimension.
        itemSize = getResources().getDimensionPixelSize(R.dimen.a);
        verticalSpacing = itemSize;
        horizontalSpacing = itemSize;
        gridPadding = getResources().getDimensionPixelSize(R.dimen.b);

        ListView listView = (ListView) findViewById(R.id.h0);
        loadingView = findViewById(R.id.i0);
        TopBarView mTop = (TopBarView) findViewById(R.id.a);
        mTop.titleText.setText(getString(R.string.p));
        Drawable drawable = getApplicationContext().getResources().getDrawable(R.drawable.c);
        mTop.leftButton.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        listView.setSelector(android.R.color.transparent);
        listView.setBackgroundResource(R.color.j);
        listView.setDividerHeight(0);
        listView.setPadding(itemSize, itemSize, itemSize, itemSize);
        gridAdapter = new MyBaseGridAdapter(this);
        listView.setAdapter(gridAdapter);

        Button allSelectButton = (Button) findViewById(R.id.k);
        allSelectButton.setOnClickListener(this);
        selectedCountText = (TextView) findViewById(R.id.r1);
        previewButton = (Button) findViewById(R.id.h);
        previewButton.setOnClickListener(this);
        updatePreviewButtonColor();
        selectedCountText.setText(String.valueOf(checkedCount));


        // Absent extras come back as null. TextUtils.isEmpty treats null like an empty string, so
        // a missing uid or from_im acts the same as an empty one.
        try {
            uid = getIntent().getStringExtra("uid");
            groupId = getIntent().getStringExtra("groupid");
            fromIm = getIntent().getStringExtra("from_im");
        } catch (Exception e) {

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the static list makes the next instance's onStart query again.
        if (galleryItems != null) {
            galleryItems.clear();
        }
        LivingLog.logInfo("pickimage", "PickImageActivity onDestroy");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Queries only when no items are held, so coming back from preview keeps the current
        // checks instead of reloading them.
        if (galleryItems == null || galleryItems.isEmpty()) {
            loadPhotosFromMedia();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        LivingLog.logInfo("pickimage", "PickImageActivity onStop");
    }


    /**
     * A non-empty fromIm picks the IM preview entry with its last flag set to true; otherwise the
     * plain preview starts. Both get the same index, limit, uid and groupId.
     */
    public void openPreview(int index, boolean selectedOnly) {
        if (!TextUtils.isEmpty(fromIm)) {
            ImgPrevActivity.startPreviewFromIm(this, index,maxCount,uid,groupId,selectedOnly,true);
        } else {
            ImgPrevActivity.startPreview(this, index,maxCount,uid,groupId,selectedOnly);
        }

    }

    /**
     * One image row from the media store. The checked flag is the selection state that the cells
     * toggle, and it travels inside the parcel.
     */
    public static class GalleryItem implements Parcelable {
        public String filePath;
        public String mimeType;
        public int     originSize; //原图大小，单位为Byte
        public int originWidth;
        public int originHeight;
        public Uri imageUri;

        boolean checked;

        GalleryItem(String filePath, String mimeType, Uri imageUri, int originSize, int originWidth, int originHeight) {
            this.filePath = filePath;
            this.mimeType = mimeType;
            this.originSize = originSize;
            this.originWidth = originWidth;
            this.originHeight = originHeight;
            this.imageUri = imageUri;
            checked = false;
        }

        String urlString() {
            return "file://" + filePath;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filePath);
            dest.writeString(mimeType);
            dest.writeInt(originSize);
            dest.writeInt(originWidth);
            dest.writeInt(originHeight);
            dest.writeParcelable(imageUri, flags);
            dest.writeByte(checked ? (byte) 1 : 0);
        }

        GalleryItem(Parcel in) {
            filePath = in.readString();
            mimeType = in.readString();
            originSize = in.readInt();
            originWidth = in.readInt();
            originHeight = in.readInt();
            // Reads fields in the same order they were written; any byte other than 1 reads as
            // unchecked.
            imageUri = in.readParcelable(Uri.class.getClassLoader());
            checked = in.readByte() == 1;
        }

        public static final Creator<GalleryItem> CREATOR = new Creator<GalleryItem>() {
            @Override
            public GalleryItem createFromParcel(Parcel in) {
                return new GalleryItem(in);
            }

            @Override
            public GalleryItem[] newArray(int size) {
                return new GalleryItem[size];
            }
        };
    }

}
