/*
 * Shows a horizontal list of video effects above a strip of video thumbnails and a seek bar, with
 * one tab for visual effects and one for time effects. loadThumbnails sets the seek bar's range
 * and builds the thumbnail strip in batches posted to the UI thread; on its first call it also
 * wires the tabs and the list, which starts in visual-effects mode. In that mode, touching an item
 * posts a delayed message through the WeakHandler that starts the effect after 300 ms, and lifting
 * or cancelling the touch reports a stop. The effectRunning flag pairs each reported start with
 * one stop from the touch path. Every start, stop, selection, mode switch and confirm goes out
 * through ToffeeEffectActionListener; an effect is reported as started only while a listener is
 * set.
 */
package com.dalvalor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.LogUtils;
import com.qihoo.visualeffect.VideoEffectBean;
import com.dalvalor.R;
import com.dalvalor.thumb.ToffeeThumbMaker;
import com.dalvalor.thumb.ToffeeThumbMakerListener;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements WeakHandler.IHandler so that delayed messages from handler arrive in handleMessage,
 * and OnClickListener for the confirm button and both tabs.
 */
public class ToffeeEffectWidget extends LinearLayout implements View.OnClickListener, WeakHandler.IHandler {

    /**
     * Set by startEffect only when a listener is present, and cleared by the touch handler's
     * stopEffect, so a stop is reported at most once per reported start.
     */
    private boolean effectRunning = false;
    /**
     * Read only when the time adapter is first created in switchMode, so it must be set before the
     * first switch to the time tab to take effect.
     */
    private boolean timeEffectEnabled = false;

    /**
     * Describes one list entry: the engine effect type to apply, a cover image URL loaded into the
     * item, a display name and a colour.
     */
    public static class ToffeeEffect {

        public VideoEffectBean.EFFECT_TYPE effectType;
        public String coverUrl;
        public String name;
        /**
         * An ARGB int from Color.parseColor; every colour in initEffects uses alpha 0x99, which is
         * 153 of 255.
         */
        public int color;

        public ToffeeEffect(VideoEffectBean.EFFECT_TYPE effectType, String coverUrl, String name, int color) {
            this.effectType = effectType;
            this.coverUrl = coverUrl;
            this.name = name;
            this.color = color;
        }

    }

    private RecyclerView recyclerView;

    /**
     * Built by initEffects; its order is the order shown in the visual-effects list.
     */
    private List<ToffeeEffect> effects;
    private List<ToffeeEffect> timeEffects;
    ToffeeEffectAdapter effectAdapter;

    ToffeeTimeEffectAdapter timeEffectAdapter;
    RelativeLayout thumbContainer;
    /**
     * The effect of the last long-press that reached startEffect; it stays set after the effect
     * stops and is the one passed to onEffectStop.
     */
    public ToffeeEffect selectedEffect;
    private ToffeeEffectActionListener listener;
    private ToffeeEffectSeekBarWidget seekBarWidget;
    private TextView tipText;
    private View confirmButton;
    private View effectTab;
    private View timeTab;
    private View effectPanel;
    private View timePanel;
    private TextView effectTabText;
    private TextView timeTabText;

    /**
     * Produces num thumbnails of w by h for the given video through ToffeeThumbMaker, decodes each
     * saved file and shows the strip as it grows.
     */
    private void makeThumbs(ArrayList<String> paths, int videoLength, int num, final int w, final int h) {

        // Once the strip already holds num views, later calls (for example a repeated
        // loadThumbnails) skip making thumbnails again.
        if (thumbContainer != null && thumbContainer.getChildCount() == num) {
            return;
        }

        // The thumbnails are written to, and read back from, the parent directory of the snap
        // path.
        String toffeeSavePath = new File(ToffeeFileUtils.getSnapPath(getContext())).getParent();

        final String parent = toffeeSavePath;
        ToffeeThumbMaker maker = new ToffeeThumbMaker();
        maker.setListener(new ToffeeThumbMakerListener() {

            // These two fields belong to the listener, so they hold the bitmaps and the save count
            // for this one makeThumbs call.
            ArrayList<Bitmap> thumbs = new ArrayList<>();
            int counter = 0;
            @Override
            public void onThumbSaved(String path) {
                // path is joined to that parent directory; a file that fails to decode adds a null
                // bitmap to the list.
                Bitmap bt = BitmapFactory.decodeFile(parent + File.separator + path);
                thumbs.add(bt);

                // Refreshes the UI on saves 1, 4, 7 and so on (counter 0, 3, 6…), so the strip
                // grows in batches rather than once per file.
                if(counter % 3 == 0) {
                    // A copy is posted so the UI thread reads a fixed snapshot while later saves
                    // keep appending to thumbs.
                    final ArrayList<Bitmap> list = new ArrayList<>(thumbs);
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showThumbs(list);
                        }
                    });
                }
                counter++;
            }

            @Override
            public void onFinish(boolean success) {

                // Runs whether or not success is true; with no saved thumbnails, the padding loop
                // does nothing and showThumbs receives an empty list.
                ThreadHelper.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // pad the strip with the last thumbnail up to the requested count
                        while (!thumbs.isEmpty() && thumbs.size() < num) {
                            thumbs.add(thumbs.get(thumbs.size() - 1));
                        }
                        showThumbs(thumbs);
                    }
                });
            }
        });
        maker.makeThumbs(paths, toffeeSavePath, videoLength, num, w, h);
    }

    /**
     * Appends one ImageView per bitmap beyond the views already in thumbContainer, so calling it
     * repeatedly with a growing list adds only the new tail.
     */
    final void showThumbs(List<Bitmap> thumbs) {

        if (thumbs != null) {

            // When the list has exactly as many bitmaps as there are views, the container is
            // cleared and every bitmap gets a fresh view.
            if (thumbs.size() == thumbContainer.getChildCount()) {
                thumbContainer.removeAllViews();
            }

            // Splits the screen width, minus 20 dp, into 15 cells; for example, 1080 px wide at
            // density 3 gives (1080 - 60) / 15 = 68 px per cell.
            int cellWidth = (AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels - DeviceUtils.dpToPx(getContext(), 20f)) / 15;

            int counter = 0;
            for (Bitmap bt : thumbs) {
                // Bitmap i is placed only when no view exists at index i yet; earlier bitmaps keep
                // their views.
                if (counter >= thumbContainer.getChildCount()) {

                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams
                            (DeviceUtils.dpToPx(getContext(), 20.25f), DeviceUtils.dpToPx(getContext(), 36f)
                            );

                    ImageView iv = new ImageView(getContext());
                    iv.setImageBitmap(bt);
                    iv.setScaleType(ImageView.ScaleType.FIT_XY);

                    // Thumbnails are placed by left margin, not by layout flow: with 68 px cells
                    // the fourth one (counter 3) starts at 204 px, and the sixteenth at 15 × 68 =
                    // 1020 px.
                    lp.setMargins(cellWidth * counter, 0, 0, 0);
                    thumbContainer.addView(iv, lp);
                }
                counter++;
            }

        }
    }

    /**
     * Inflates the layout into this view and binds the thumbnail container, seek bar, tip text and
     * confirm button; the tabs and list are bound later in initViews.
     */
    public ToffeeEffectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.v, this, true);
        thumbContainer = (RelativeLayout) findViewById(R.id.D0);

        seekBarWidget = (ToffeeEffectSeekBarWidget) findViewById(R.id.h0);

        tipText = (TextView) findViewById(R.id.P2);
        confirmButton = findViewById(R.id.s3);
        confirmButton.setOnClickListener(this);
        // Only the data lists are built here; the RecyclerView gets its adapter on the first
        // loadThumbnails.
        initEffects();
    }

    /**
     * Fills ten visual effects and one time effect; a second call would append the same entries
     * again, because the lists are not cleared.
     */
    private void initEffects() {

        if (effects == null) {
            effects = new ArrayList<>();
        }

        ToffeeEffect effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.ZOOM_BLUR, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0Ny56aXA=", "空间隧道", Color.parseColor("#998B572A"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.AFTER_IMAGE, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0OC56aXA=", "凌波微步", Color.parseColor("#9925C740"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.TRIPLE_SCALE, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0MS56aXA=", "灵魂摆动", Color.parseColor("#99FF6016"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.COLOR_FLASH, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0MTAuemlw", "燥起来", Color.parseColor("#992100B1"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.MOVE_PATTEN, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0Ni56aXA=", "炫酷转动", Color.parseColor("#99FF1515"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.PATTEN, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0NC56aXA=", "动感分屏", Color.parseColor("#994A4A4A"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.MIRROR_LR, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0Mi56aXA=", "虚拟镜像", Color.parseColor("#99BD0FE1"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.RGB_SHIFT, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0My56aXA=", "终极变色", Color.parseColor("#99FFC300"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.ROTZOOM, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0NS56aXA=", "Stretch", Color.parseColor("#994990E2"));
        effects.add(effect);

        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.EDGE_GLOW, "http://static.s3.video.example/Object.access/app-video/ZWZmZWN0OS56aXA=", "Eglow", Color.parseColor("#9922FFDB"));
        effects.add(effect);

        if (timeEffects == null) {
            timeEffects = new ArrayList<>();
        }

        // INVERSE is the only entry in timeEffects, so enabling selection on the time adapter
        // preselects it at position 0.
        effect = new ToffeeEffect(VideoEffectBean.EFFECT_TYPE.INVERSE, "http://static.s3.video.example/Object.access/app-video/dGltZUVmZmVjdC56aXA=", "时光逆转", Color.parseColor("#992269FF"));
        timeEffects.add(effect);
    }

    /**
     * Guarded by effectTab being null, so the tab views, their click listeners and the
     * RecyclerView are set up only once.
     */
    private void initViews() {
        if (effectTab == null) {
            effectTab = findViewById(R.id.y3);
            effectPanel = findViewById(R.id.w3);
            effectTabText = ((TextView) findViewById(R.id.x3));

            timeTab = findViewById(R.id.N2);
            timePanel = findViewById(R.id.L2);
            timeTabText = ((TextView) findViewById(R.id.M2));

            effectTab.setOnClickListener(this);
            timeTab.setOnClickListener(this);

            // Runs after the tab and panel fields are assigned, because setupRecycler calls
            // switchMode, which uses them.
            setupRecycler();
        }
    }

    // 1: visual effects list, 2: time effects list, 0: not set yet
    private int mode = 0;

    /**
     * Delivers message 1 (start the effect in obj) and message 2 (report a stop) to handleMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    /**
     * Creates the visual-effects adapter and a horizontal list, enters mode 1, then installs the
     * spacing and the long-press touch logic.
     */
    private void setupRecycler() {

        recyclerView = (RecyclerView) findViewById(R.id.g0);
        effectAdapter = new ToffeeEffectAdapter();
        effectAdapter.setData(effects);

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext(), HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        // mode is still 0 here and effectAdapter is now set, so switchMode passes its guards and
        // applies the mode 1 panels, texts and confirm button.
        switchMode(1);
        recyclerView.setAdapter(effectAdapter);

        // Each item gets 10 dp on all four sides, so neighbouring items sit 20 dp apart.
        final int spacing = DeviceUtils.dpToPx(getContext(), 10);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.set(spacing, spacing, spacing, spacing);
                LogUtils.log("EffectWidget", "getItemOffsets: outRect =" + outRect.toString());
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                super.onDraw(c, parent, state);
            }
        });

        // Turns a hold on an item into an effect start after 300 ms and ends it on release. It
        // always returns false from onInterceptTouchEvent, so the list keeps its normal scrolling.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {

            //手指上的第一个点是否落在item内
            boolean touching;
            // Total horizontal travel since ACTION_DOWN; because += on an int truncates, moves of
            // 12.7 px then 20.4 px give 12 and then 32.
            int movedX = 0;

            float downX;

            long downTime = 0;

            boolean pressed = false;

            // Cancels a pending start first, so a touch released before 300 ms never starts an
            // effect.
            private void stopEffect() {
                LogUtils.log("EffectWidget", "stopEffect: ");
                handler.removeMessages(1);
                // A stop is reported only while a started effect is running. It also requires
                // that an effect was ever selected.
                if (effectRunning && null != listener) {
                    if (selectedEffect != null) {
                        effectRunning = false;
                        listener.onEffectStop(selectedEffect);
                    }
                }
            }

            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                // In time-effects mode long-press is off; those items react to clicks in
                // ToffeeTimeEffectAdapter instead.
                if (2 == ToffeeEffectWidget.this.mode) {
                    return false;
                }
                int pc = e.getPointerCount();

                View childViewUnder = rv.findChildViewUnder(e.getX(), e.getY());

                switch (e.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        LogUtils.log("EffectWidget", "onInterceptTouchEvent: down");

                        downTime = System.currentTimeMillis();

                        // touching records whether the down landed on an item; it also gates this
                        // listener's onTouchEvent.
                        touching = childViewUnder != null;
                        if (touching) {

                            downX = e.getX();
                            float y = e.getY();
                            movedX = 0;
                            pressed = true;
                            // Passes the down event to the RecyclerView directly, so it can begin
                            // tracking a scroll.
                            rv.onTouchEvent(e);

                            // The cast assumes the visual-effects adapter is installed, which
                            // holds because mode 2 returned above.
                            int pos = rv.getChildAdapterPosition(childViewUnder);
                            ToffeeEffectAdapter adapter = (ToffeeEffectAdapter) rv.getAdapter();
                            ToffeeEffect effect = adapter.getData().get(pos);
                            android.os.Message message = android.os.Message.obtain();
                            message.what = 1;
                            message.obj = effect;

                            LogUtils.log("EffectWidget", "onInterceptTouchEvent: sendMessage");
                            // The start arrives in handleMessage as what 1 after 300 ms, unless a
                            // move or release removes it first.
                            handler.sendMessageDelayed(message, 300);
                        } else {
                            pressed = false;
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:

                        float dx = e.getX() - downX;

                        // Each move adds only the step since the previous event, because downX is
                        // updated to the current x next.
                        movedX += Math.abs(dx);

                        downX = e.getX();

                        long time = System.currentTimeMillis() - downTime;
                        // Once total travel passes 30 px, the pending start is removed, so a
                        // horizontal scroll never triggers an effect.
                        if (time > 300 && movedX < 30 && touching) {
                            pressed = true;

                        } else if (movedX > 30) {
                            LogUtils.log("EffectWidget", "onInterceptTouchEvent: removeMessage");
                            handler.removeMessages(1);
                            pressed = false;
                        } else {
                            pressed = false;
                        }

                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.log("EffectWidget", "onInterceptTouchEvent: up");

                        // Release over or outside the list stops a running effect and drops any
                        // pending start.
                        stopEffect();
                        break;

                    case MotionEvent.ACTION_CANCEL:
                        stopEffect();
                        LogUtils.log("EffectWidget", "onInterceptTouchEvent: cancel");
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
                // Ignores gestures that did not start on an item.
                if (!touching) return;

                switch (e.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        LogUtils.log("EffectWidget", "onTouchEvent: up");
                        stopEffect();
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                }
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
    }

    /**
     * Swaps the list between visual effects (1) and time effects (2), updating the panels, tab
     * text colours, confirm button and tip text.
     */
    private void switchMode(int newMode) {

        // Does nothing before setupRecycler has created the visual-effects adapter.
        if (null == effectAdapter) {
            return;
        }
        // Switching to the current mode sends no onModeSwitch.
        if (newMode == mode) {
            return;
        }
        if (null != listener) {
            listener.onModeSwitch();
        }

        LinearLayoutManager manager = null;
        int pos = 0;
        if (mode == 2) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            pos = manager.findFirstVisibleItemPosition();
        } else if (mode == 1) {
            manager = (LinearLayoutManager) recyclerView.getLayoutManager();
            pos = manager.findFirstVisibleItemPosition();
        }
        mode = newMode;
        if (2 == mode) {
            // The time adapter is created lazily and then kept, so its selection state survives
            // tab switches.
            if (null == timeEffectAdapter) {
                timeEffectAdapter = new ToffeeTimeEffectAdapter();
                timeEffectAdapter.setData(timeEffects);
                timeEffectAdapter.setSelectionEnabled(timeEffectEnabled);
            }
            recyclerView.setAdapter(timeEffectAdapter);

            timePanel.setVisibility(VISIBLE);
            timeTabText.setTextColor(Color.WHITE);
            effectPanel.setVisibility(INVISIBLE);
            effectTabText.setTextColor(Color.parseColor("#b2ffffff"));
            confirmButton.setVisibility(INVISIBLE);
            tipText.setText("点击下方使用或取消");


        } else if (1 == mode) {
            recyclerView.setAdapter(effectAdapter);

            effectPanel.setVisibility(VISIBLE);
            effectTabText.setTextColor(Color.WHITE);
            timePanel.setVisibility(INVISIBLE);
            confirmButton.setVisibility(VISIBLE);
            tipText.setText("长按添加视觉特效");
            timeTabText.setTextColor(Color.parseColor("#b2ffffff"));
        }
    }

    /**
     * Records the effect even without a listener, but sets effectRunning and reports the start
     * only when one is set.
     */
    private void startEffect(ToffeeEffect obj) {
        LogUtils.log("EffectWidget", "startEffect: ");
        selectedEffect = obj;
        if (listener != null) {
            effectRunning = true;
            listener.onEffectStart(obj);
        }
    }

    public void resetSeekBar() {

        seekBarWidget.reset();
    }

    public ArrayList<ToffeeEffectSeekBgView.Action> getActions() {

        return seekBarWidget.getActions();
    }

    /**
     * Message 2 reports a stop for selectedEffect without clearing effectRunning, unlike
     * stopEffect.
     */
    @Override
    public void handleMessage(android.os.Message msg) {
        switch (msg.what) {
            case 1:
                startEffect((ToffeeEffect) msg.obj);
                break;

            case 2:
                if (null != listener && null != selectedEffect) listener.onEffectStop(selectedEffect);
                break;
            default:
                break;
        }
    }

    /**
     * Forwards to the seek bar widget; does nothing if that widget was not found in the layout.
     */
    public void setSeekProgress(int position, int length, boolean isManual) {

        if (seekBarWidget != null) {
            seekBarWidget.updateSeek(position, length, isManual);
        }
    }

    public void setSeekRange(int start, int end, boolean isManual) {
        if (seekBarWidget != null) {
            seekBarWidget.updateRange(start, end, isManual);
        }
    }

    @Override
    public void onClick(View v) {
        // The confirm button reports the seek bar's current progress; the two tab views switch
        // modes.
        if (v.getId() == R.id.s3) {
            if (null != seekBarWidget) {
               int position = seekBarWidget.getCurrentProgress();
                if (listener != null) {
                    listener.onConfirm(position);
                }
            }
        }  else if(v.getId() == R.id.y3) {
            switchMode(1);
        }else if(v.getId() == R.id.N2) {
            switchMode(2);
        }
    }

    /**
     * Forwards directly without a null check, unlike setSeekProgress and setSeekRange.
     */
    public void setActions(List<ToffeeEffectSeekBgView.Action> actions, int curPosition) {
        seekBarWidget.setActions(actions, curPosition);

    }

    public void setActionListener(ToffeeEffectActionListener listener) {
        this.listener = listener;
    }

    public void setTimeEffectEnabled(boolean enabled) {
        this.timeEffectEnabled = enabled;
    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarWidget.seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Moves the seek bar and then updates its scale to the same position.
     */
    public void setSeekPosition(int position, boolean isManual) {
        seekBarWidget.seekBar.setProgress(position);
        seekBarWidget.setScale(position, isManual);
    }

    /**
     * Sets the seek bar's maximum to the video length, requests 16 thumbnails of 90 by 160, then
     * runs the one-time view setup.
     */
    public void loadThumbnails(ArrayList<String> paths, int length) {
        seekBarWidget.setMaxProgress(length);
        makeThumbs(paths, length, 16, 90, 160);
        initViews();
    }

    /**
     * The widget calls back through this interface on the UI thread paths shown here: long-press
     * start and stop, confirm, tab switch and time-effect selection.
     */
    public interface ToffeeEffectActionListener {

        /**
         * The returned value is not read by this widget.
         */
        boolean onEffectStart(ToffeeEffect effect);

        boolean onEffectStop(ToffeeEffect effect);

        void onConfirm(int pos);

        void onCancel();

        void onConfirm();

        void onModeSwitch();

        /**
         * For time effects, returning true to a selection makes the adapter mark that item; a
         * false return leaves it unmarked.
         */
        boolean onEffectSelected(ToffeeEffect selectedEffect, boolean selected);
    }

    /**
     * Binds the visual effects; the touch handler reads its list by adapter position to find the
     * effect that was held.
     */
    public class ToffeeEffectAdapter extends RecyclerView.Adapter {

        /**
         * Returns the adapter's own list set through setData, which is the outer effects list
         * after setupRecycler.
         */
        public List<ToffeeEffect> getData() {
            return effects;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public SimpleDraweeView thumbView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameText = (TextView) itemView.findViewById(R.id.K2);
                thumbView = (SimpleDraweeView) itemView.findViewById(R.id.Q0);
            }
        }

        /**
         * Must be set through setData before the RecyclerView asks for getItemCount.
         */
        private List<ToffeeEffect> effects;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without a parent, so the item root's layout attributes are not applied from
            // the list.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.w, null);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }


        /**
         * Replaces the list reference and redraws every row.
         */
        public void setData(List<ToffeeEffect> effects) {
            this.effects = effects;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return effects.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ToffeeEffect effect = effects.get(position);
            ViewHolder vh = (ViewHolder) holder;
            vh.nameText.setText(effect.name);

            FrescoImageLoader.getInstance().loadImage(vh.thumbView, effect.coverUrl);
        }
    }

    /**
     * Binds time effects as toggles: a tap selects or clears an item and reports the change
     * through onEffectSelected.
     */
    public class ToffeeTimeEffectAdapter extends RecyclerView.Adapter {

        private List<ToffeeEffect> effects;
        /**
         * Index of the marked item, or -1 when none is marked.
         */
        private int selectedPosition = -1;

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView nameText;
            public SimpleDraweeView thumbView;
            public View container;
            public View selectedMark;

            public ViewHolder(View itemView) {
                super(itemView);
                container = itemView;
                selectedMark = itemView.findViewById(R.id.y2);
                nameText = (TextView) itemView.findViewById(R.id.K2);
                thumbView = (SimpleDraweeView) itemView.findViewById(R.id.Q0);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.w, null);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        /**
         * Enabled marks position 0, disabled clears the mark; either way every row is rebound.
         */
        public void setSelectionEnabled(boolean enabled) {
            if(enabled) {
                selectedPosition = 0;
            }else{
                selectedPosition = -1;
            }
            notifyDataSetChanged();
        }

        public void setData(List<ToffeeEffect> effects) {
            this.effects = effects;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return effects.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            final ToffeeEffect effect = effects.get(position);
            final ViewHolder vh = (ViewHolder) holder;
            vh.nameText.setText(effect.name);

            FrescoImageLoader.getInstance().loadImage(vh.thumbView, effect.coverUrl);
            // The mark follows selectedPosition each time the row is bound, so rebinding after
            // notifyItemChanged keeps the marks consistent.
            vh.selectedMark.setVisibility(position == selectedPosition ? VISIBLE : GONE);
            // position is captured at bind time, so each row's click listener works with the index
            // it was last bound to.
            vh.container.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Tapping a different item first reports the old one as deselected and rebinds
                    // its row, then asks the listener to accept the new one.
                    if(selectedPosition != position) {
                        if (selectedPosition > -1) {
                            int pre = selectedPosition;
                            notifyItemChanged(selectedPosition);
                            if(listener != null) {
                                listener.onEffectSelected(effects.get(pre), false);
                            }
                        }
                        boolean result = false;
                        if(listener != null) {
                            result = listener.onEffectSelected(effect, true);
                        }
                        // Only an accepted selection moves selectedPosition and shows the mark on
                        // this row right away.
                        if(result) {
                            selectedPosition = position;
                            vh.selectedMark.setVisibility(position == selectedPosition ? VISIBLE : GONE);
                        }

                    } else {
                        // Tapping the marked item clears the selection and reports it as
                        // deselected.
                        selectedPosition = -1;
                        vh.selectedMark.setVisibility(position == selectedPosition ? VISIBLE : GONE);
                        if(listener != null) {
                            listener.onEffectSelected(effect, false);
                        }
                    }
                }
            });
        }
    }
}
