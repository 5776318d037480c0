/*
 * Builds a horizontal RecyclerView timeline of video thumbnails, with a spacer item at each end
 * and a pixel length proportional to the video's duration. The constructor sizes the cells from
 * the duration, fills a list with null slots and starts a ToffeeThumbMaker. Each saved thumbnail
 * is decoded, center-cropped and stored in the next slot. Refreshes are posted through a Handler,
 * so notifyDataSetChanged runs on that handler's looper, and slots still empty show a shared
 * placeholder. release() stops further refreshes, and timeAt turns a scroll offset in pixels back
 * into milliseconds.
 */
package com.dalvalor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.audio.MediaInfoQuery;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.ToastUtils;
import com.dalvalor.R;
import com.dalvalor.activity.ToffeeLocalVideoEditingActivity;
import com.dalvalor.thumb.ToffeeThumbMaker;
import com.dalvalor.thumb.ToffeeThumbMakerListener;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ToffeeVideoEditingFrameAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements Handler.Callback {
    /**
     * edgeWidth holds the video_edit_frame_margin size and sets the two spacer widths; frameWidth
     * holds video_edit_frame_edge and is added to the outer thumbnail cells; firstFrameWidth is
     * the width of a plain cell.
     */
    private final int edgeWidth;
    private final int firstFrameWidth;
    private final int frameWidth;

    private Context context;
    /**
     * One slot per cell in display order, null until its thumbnail arrives. If the file is missing
     * this stays null and itemCount stays 0, so nothing is ever bound.
     */
    private List<Bitmap> bitmaps;
    /**
     * 缩略图帧数量
     */
    private int frameCount;
    /**
     * 列表项数量（帧数加首尾两个边距）
     */
    private int itemCount;
    private long videoDuration;//单位：毫秒

    // 首个帧的宽度（含边框宽度）
    private int middleWidth;
    // 最后一帧宽度
    private int lastWidth;
    /**
     * 时长对应的时间轴宽度
     */
    private long timelineWidth;

    // 全局占位图
    private Bitmap placeholder;
    private static final String TAG = "VideoEditingAdapter";

    // 获取视频信息
    private MediaMetadataRetriever retriever;
    // 如果编码异常导致宽度或高度为0，则视为不能使用
    public boolean valid = true;

    /**
     * Set only by release(). The thumbnail listener and the handler both check it, so later
     * results neither fill slots nor refresh the list.
     */
    private AtomicBoolean cancelled = new AtomicBoolean(false);

    /**
     * Created with the looper of the thread that constructs the adapter; what 256 means "refresh
     * the list" and is the only message sent.
     */
    private Handler handler = new Handler(this);
    /**
     *  只有一帧时的宽度
     */
    private int onlyFrameWidth;
    /**
     * Applied to a cell only when its holder is created, so it must be set before the list lays
     * out. It must be a multiple of 90, or ToffeeVideoFrameView throws.
     */
    private int rotation;

    /**
     * @param videoDuration 视频时长
     * @param filePath 视频文件路径
     */
    public ToffeeVideoEditingFrameAdapter(Context context,
                                          long videoDuration,
                                          String filePath) {
        this.context = context;
        this.videoDuration = videoDuration;

        edgeWidth = context.getResources().getDimensionPixelSize(R.dimen.video_edit_frame_margin);
        frameWidth = context.getResources().getDimensionPixelSize(R.dimen.video_edit_frame_edge);
        firstFrameWidth = context.getResources().getDimensionPixelSize(R.dimen.video_edit_thumb_width);

        // Returning here leaves frameCount, itemCount and bitmaps at their defaults: an empty
        // list, with no thumbnails requested.
        boolean b = new File(filePath).exists();
        if (!b){
            Log.e(TAG,"视频地址无效，不能获取缩略图");
            return;
        }
        // 计算帧数量和宽度
        computeFrameLayout(videoDuration);

        // 填充空数据占位图片数组
        bitmaps = new ArrayList<>(frameCount);
        for (int i = 0; i < frameCount; i++) {
            bitmaps.add(null);
        }
        placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.video_edit_frame_placeholder);
        // 生成缩略图
        generateThumbnails(context,(int) videoDuration,filePath);
    }

    /**
     * 根据视频时长计算帧数量和各帧宽度
     */
    private void computeFrameLayout(long duration) {
        // 可用于显示帧的总宽度
        int totalWidth = DisplayUtils.getScreenWidth() - edgeWidth * 2 - frameWidth * 2;
        // 按时长换算出时间轴宽度
        timelineWidth = duration * totalWidth / ToffeeLocalVideoEditingActivity.maxDurationMs;
        // With a 1080 px screen, edgeWidth 40, frameWidth 20, a 60000 ms maximum and 90 px cells,
        // a 25000 ms video gives totalWidth 960 and timelineWidth 400. That is more than one cell,
        // so frameCount is 4 and middleWidth 110. Since 400 % 90 = 40, the last cell is 40 + 20 =
        // 60 px and frameCount becomes 5. The cells sum to 110 + 3 * 90 + 60 = 440, which is the
        // timeline plus both edges.
        if (timelineWidth <= firstFrameWidth) {
            // 时间轴不足一帧宽度时只显示一帧
            frameCount = 1;
            // A lone cell carries both edges itself.
            onlyFrameWidth = (int) (timelineWidth + frameWidth*2);
        } else {
            // This branch always ends with frameCount of 2 or more, so VT_SINGLE only comes from
            // the short-timeline branch.
            frameCount = (int) (timelineWidth / firstFrameWidth);
            // 首个帧的宽度
            middleWidth = firstFrameWidth + frameWidth;
            if (timelineWidth % firstFrameWidth == 0) {
                // 如果 timelineWidth 刚好是 firstFrameWidth 的整数倍时，最后一帧的宽度就是firstFrameWidth + frameWidth
                lastWidth = firstFrameWidth + frameWidth;
            } else {
                // 否则就剩余时长单独开一帧
                lastWidth = (int) (timelineWidth - (frameCount * firstFrameWidth) + frameWidth);
                frameCount++;
            }
        }
        // 边框2 + 预览帧数
        itemCount = frameCount + 2;

        long interval = duration / frameCount;// 每一帧时长

        Log.d(TAG, "需要显示帧数量：" + frameCount);
    }

    /**
     * 提取视频缩略图
     */
    private void generateThumbnails(final Context context, final int durationMs, String filePath) {
        MediaInfoQuery query = new MediaInfoQuery();// 根据路径，查询到的一些简单属性
        query.parse(filePath);
        int width = query.getWidth();
        int height = query.getHeight();
        // 有角度则拿反来用
        if (query.hasRotation()) {
            // Swapped so width and height describe the picture as displayed.
            int r = query.getRotation();
            if (r == 90 || r == 270) {
                int a = width;
                width = height;
                height = a;
            }
        }
        // Any zero side marks the video unusable; no thumbnails are made, so every slot keeps the
        // placeholder.
        if (width == 0 || height == 0) {
            valid = false;
            ToastUtils.showToast(context, "视频编码异常，不能正常使用！", true);
            return;
        }

        // 按比例缩放，短边为90
        int wp, hp;
        // The shorter side becomes 90 px and the longer one keeps the ratio; a 1920x1080 video
        // asks for 160x90 thumbnails.
        int scaledWidth = 90;
        if (width > height) {
            wp = width * scaledWidth / height;
            hp = scaledWidth;
        } else {
            hp = height * scaledWidth / width;
            wp = scaledWidth;
        }
        // 小图保存路径
        final String dir = new File(ToffeeFileUtils.getSnapPath(context)).getParent();
        // onThumbSaved reads each result as this folder plus the reported path.
        final ToffeeThumbMaker thumb = new ToffeeThumbMaker();
        thumb.setListener(new ToffeeThumbMakerListener() {
            // 记录要填充的位置
            private int index = 0;

            @Override
            public void onThumbSaved(String path) {
                if (cancelled.get()) {//视频缩略图组装过程被打断
                    return;
                }
                // 读取保存的缩略图文件，并居中截取需要的尺寸
                Bitmap bitmap = BitmapFactory.decodeFile(dir + File.separator + path);
                // Center-crops to a 90x90 square, and OPTIONS_RECYCLE_INPUT recycles the full
                // decoded bitmap.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, scaledWidth, scaledWidth, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                // Slots fill in arrival order; extra results are dropped without advancing index.
                if (index < bitmaps.size()) {
                    // 填充占位图
                    bitmaps.set(index, bitmap);
                    // Refreshing only at indexes 0, 3, 6 and so on limits full rebinds, and
                    // onFinish sends a last refresh so the final slots still appear.
                    if (index % 3 == 0) {
                        handler.sendEmptyMessage(256);
                    }
                } else {
                    return;
                }
                index++;
            }

            @Override
            public void onFinish(boolean error) {
                handler.sendEmptyMessage(256);
            }
        });
        // Asks for the same frameCount as the slot list.
        thumb.makeThumb(filePath, dir, durationMs, frameCount, wp , hp );
    }

    @Override
    public int getItemCount() {
        return itemCount;
    }

    private static final int VT_EDGE = 1;//首尾边距
    private static final int VT_FRAME = 2;//中间帧
    private static final int VT_START = 3;//首个帧
    private static final int VT_END = 4;//最后一帧
    private static final int VT_SINGLE = 5;//只有一帧


    @Override
    public int getItemViewType(int position) {
        // With frameCount 5 (itemCount 7), positions 0 and 6 are spacers, 1 is VT_START, 2 to 4
        // are VT_FRAME and 5 is VT_END.
        if (position == 0) {// 第一个位置是边距
            return VT_EDGE;
        } else if (position == itemCount - 1) {// 最后一个位置是边距
            return VT_EDGE;
        }
        if (frameCount == 1) {
            // 只有一帧
            return VT_SINGLE;
        } else if (position == 1) {// 边距之后的第一个帧
            return VT_START;
        } else if (position == itemCount - 2) {
            return VT_END;
        }
        return VT_FRAME;
    }

    // 缩略图生成后刷新列表
    @Override
    public boolean handleMessage(Message msg) {
        // Ignored after release(); release() also clears queued messages.
        if (msg.what == 256 && !cancelled.get()) {
            notifyDataSetChanged();
        }
        return true;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
        if (getItemViewType(position) != VT_EDGE) {
            FrameVH frameVH = (FrameVH) vh;
            // Subtracting one skips the leading spacer to reach the slot index.
            Bitmap bitmap = bitmaps.get(position - 1);
            if (bitmap == null) {
                frameVH.frameView.setBitmap(placeholder);
            } else {
                frameVH.frameView.setBitmap(bitmap);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        // The widths used per type (middleWidth, firstFrameWidth, lastWidth or onlyFrameWidth, and
        // edgeWidth for spacers) add up to the sum worked out in computeFrameLayout.
        switch (viewType) {
            case VT_END:
                ToffeeVideoFrameView frameView0 = new ToffeeVideoFrameView(context);
                frameView0.setLayoutParams(new RecyclerView.LayoutParams(lastWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                frameView0.setRotation(rotation);
                vh = new FrameVH(frameView0);
                break;
            case VT_SINGLE:
                ToffeeVideoFrameView frameView4 = new ToffeeVideoFrameView(context);
                frameView4.setLayoutParams(new RecyclerView.LayoutParams(onlyFrameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                frameView4.setRotation(rotation);
                vh = new FrameVH(frameView4);
                break;
            case VT_START:
                ToffeeVideoFrameView frameView2 = new ToffeeVideoFrameView(context);
                frameView2.setLayoutParams(new RecyclerView.LayoutParams(middleWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                frameView2.setRotation(rotation);
                vh = new FrameVH(frameView2);
                break;
            case VT_FRAME:
                ToffeeVideoFrameView frameView1 = new ToffeeVideoFrameView(context);
                frameView1.setLayoutParams(new RecyclerView.LayoutParams(firstFrameWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                frameView1.setRotation(rotation);
                vh = new FrameVH(frameView1);
                break;
            default:
                View view2 = new View(context);
                view2.setLayoutParams(new RecyclerView.LayoutParams(edgeWidth, ViewGroup.LayoutParams.MATCH_PARENT));
                vh = new EdgeVH(view2);
                break;
        }
        return vh;
    }

    /**
     * Uses the same ratio that built the timeline; in the 25000 ms example, 200 px gives 200 *
     * 25000 / 400 = 12500 ms.
     */
    public long timeAt(int position) {
        return position * videoDuration / timelineWidth;
    }

    private class FrameVH extends RecyclerView.ViewHolder {
        ToffeeVideoFrameView frameView;

        private FrameVH(ToffeeVideoFrameView itemView) {
            super(itemView);
            this.frameView = itemView;
        }
    }

    private class EdgeVH extends RecyclerView.ViewHolder {
        private EdgeVH(View itemView) {
            super(itemView);
        }
    }

    public boolean isValid() {
        return valid;
    }

    public void release() {
        // Setting the flag before clearing the queue means callbacks that arrive afterwards
        // neither fill slots nor post refreshes.
        cancelled.set(true);
        handler.removeCallbacksAndMessages(null);
        if (retriever != null) {
            try {
                retriever.release();
            } catch (java.io.IOException | RuntimeException ex){
                ex.printStackTrace();
            }
        }
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }
}
