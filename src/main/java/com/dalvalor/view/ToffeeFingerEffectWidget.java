/*
 * Hosts a panel for painting particle effects onto a recorded clip by touch. Construction inflates
 * the layout and builds a fixed list of effects, and bindCamera then prepares the seek bar, the
 * strip of frame thumbnails and the effect list, and attaches a touch listener to the camera view.
 * Touch down, move and up become start, move and end calls on the FingerEffectActionListener, and
 * the seek bar marks the range an effect covers at the camera view's current position. The hint
 * text and its shown-once flags in ToffeeConfig are shared by the constructor, the touch path, the
 * drag callback and the effect list.
 */
package com.dalvalor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LogUtils;
import com.dalvalor.R;
import com.dalvalor.cameraview.CameraRenderGLSurfaceView;
import com.dalvalor.info.ToffeeParticleEffectBean;
import com.dalvalor.manager.ToffeeAndroidUtilsCompat;
import com.dalvalor.manager.ToffeeConfig;
import com.dalvalor.thumb.ToffeeThumbMaker;
import com.dalvalor.thumb.ToffeeThumbMakerListener;
import com.dalvalor.utils.ToffeeFileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own click listener, message handler and drag-position listener, so every callback
 * lands in this class and works on the same fields.
 */
public class ToffeeFingerEffectWidget extends FrameLayout implements View.OnClickListener, WeakHandler.IHandler, ToffeeCustomDragLinearLayout.OnPositionChangeListener {
    private static final String LOG_TAG = "EffectWidget";
    /**
     * Static, so it is replaced each time a widget is constructed; stopEffect passes it when there
     * is no real touch event to hand on.
     */
    public static MotionEvent placeholderEvent;
    private TextView hintText;
    ToffeeCustomDragLinearLayout dragLayout;
    private RecyclerView recyclerView;
    private FingerEffectActionListener listener;
    /**
     * True from a touch down that reached the listener until the matching up or cancel, so move
     * and end are only forwarded during a gesture that was started.
     */
    private boolean effectActive = false;
    private ToffeeEffectSeekBarWidget seekBarWidget;
    /**
     * True while a range opened by startEffectAt is still waiting for finishEffect to close it.
     */
    private boolean seekActive = false;
    private View confirmButton;
    private List<ToffeeEffect> effects;
    EffectAdapter adapter;
    /**
     * Value 1 is the single mode that isSingleMode, showEffectList and the confirm button check;
     * updatePlayButton also reacts to value 2.
     */
    private int layoutMode = 1;
    RelativeLayout frameContainer;
    /**
     * Held weakly, so code that calls get() on it still depends on the camera view staying alive.
     */
    WeakReference<CameraRenderGLSurfaceView> cameraView;
    private TextView playPauseText;
    /**
     * The effect the touch listener applies; while it is null, touches are not consumed and pass
     * through to the camera view.
     */
    public ToffeeEffect currentEffect;

    /**
     * Effects are built before the views are set up, so the list already has its entries when
     * initRecyclerView hands it to the adapter.
     */
    public ToffeeFingerEffectWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.y, this, true);
        frameContainer = findViewById(R.id.y0);
        seekBarWidget = findViewById(R.id.x0);
        confirmButton = findViewById(R.id.A0);
        playPauseText = (TextView) findViewById(R.id.z0);
        hintText = (TextView) findViewById(R.id.P2);
        dragLayout = (ToffeeCustomDragLinearLayout) findViewById(R.id.a0);
        dragLayout.setOnPositionChangeListener(this);

        confirmButton.setOnClickListener(this);
        playPauseText.setOnClickListener(this);
        findViewById(R.id.u0).setOnClickListener(this);
        findViewById(R.id.x).setOnClickListener(this);
        initEffects();
        setupViews();
        // The hint appears at construction until the first effect is picked, at which point the
        // adapter swaps in the second hint and sets the flag.
        if (!ToffeeConfig.isEffectHintShown()) {
            hintText.setText(R.string.z);
            hintText.setVisibility(VISIBLE);
        }
    }

    private void setupViews() {
    }

    private void showEffectPanel() {
        showEffectList();
    }

    /**
     * Does nothing if the camera view reports it is stopped, so a touch on a stopped clip neither
     * starts a range nor notifies the listener.
     */
    private void startEffect(ToffeeEffect effect, MotionEvent event) {
        if (cameraView.get().isStopped()) {
            return;
        }

        LogUtils.log(LOG_TAG, "startEffect: ");
        currentEffect = effect;
        if (listener != null) {
            effectActive = true;
            listener.onEffectStart(effect, event);
            // Opens a seek-bar range at the frame the camera view is currently showing, tinted
            // with the effect's color; endEffect closes it at the frame reached when the finger
            // lifts.
            startEffectAt(cameraView.get().getCurrentPosition(), effect.color, false);
        }
        // The first real touch hides the hint for good by storing the flag, so later sessions do
        // not show it again.
        if (!ToffeeConfig.isTouchHintShown()) {
            hintText.setVisibility(GONE);
            ToffeeConfig.setTouchHintShown(true);
        }

    }

    /**
     * Only in single mode is the drag layout hidden and the seek bar shown in its place; setting
     * the adapter again rebinds the list.
     */
    private void showEffectList() {
        if (layoutMode == 1) {
            dragLayout.setVisibility(View.GONE);
            seekBarWidget.showSeekBgView();
            seekBarWidget.setVisibility(View.VISIBLE);
            recyclerView.setAdapter(adapter);
        }
    }

    /**
     * Move events that arrive without a started gesture, for example after startEffect returned
     * early, are dropped.
     */
    private void updateEffect(ToffeeEffect effect, MotionEvent event) {
        LogUtils.log(LOG_TAG, "updateEffect: ");
        if (listener != null && effectActive) {
            effectActive = true;
            listener.onEffectMove(effect, event);
        }
    }

    /**
     * Closing happens only once per gesture because effectActive is cleared first; a second up or
     * cancel then finds it false and is ignored.
     */
    private void endEffect(ToffeeEffect effect, MotionEvent event) {
        LogUtils.log(LOG_TAG, "endEffect: ");
        if (listener != null && effectActive) {
            effectActive = false;
            listener.onEffectEnd(effect, event);

            // Closes the seek-bar range at the camera view's current frame, with the same color
            // startEffectAt used to open it.
            if (cameraView != null) {
                finishEffect(cameraView.get().getCurrentPosition(), effect.color, false);
            }
        }
    }

    /**
     * Builds eleven effects in a fixed order, which is the order shown in the effect list; effects
     * is reused if it already exists, so entries are appended rather than replaced.
     */
    private void initEffects() {
        placeholderEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0);
        if (effects == null) {
            effects = new ArrayList<>();
        }

        // The bean takes an effect name and the asset path prefixes of its particle layers; each
        // prefix ends in a dot, left for the bean to complete.
        ToffeeParticleEffectBean fire_data = new ToffeeParticleEffectBean("fire", new String[]{"peffect/fire/fire_smoke.", "peffect/fire/fire."});
        // Each effect gets a thumbnail URL, a display label, a translucent ARGB color (alpha 0x99
        // is 153 of 255, about 60 percent) and an emit value that the constructor multiplies by
        // ten.
        ToffeeEffect fire = new ToffeeEffect(fire_data, "http://cdn.example/t011c759315ece59ff1.gif", "火焰", Color.parseColor("#99fff000"), 60011);
        effects.add(fire);

        ToffeeParticleEffectBean magic_data = new ToffeeParticleEffectBean("magic", new String[]{"peffect/magic/magic.", "peffect/magic/shine."});
        ToffeeEffect magic = new ToffeeEffect(magic_data, "http://cdn.example/t0164b7cac2da8a4821.gif", "七彩光石", Color.parseColor("#9925C740"), 60008);
        effects.add(magic);

        ToffeeParticleEffectBean fallfire_data = new ToffeeParticleEffectBean("fallfire", new String[]{"peffect/fallfire/fallfire."});
        ToffeeEffect fallfire = new ToffeeEffect(fallfire_data, "http://cdn.example/t0131ff378bc22d20de.gif", "璀璨之星", Color.parseColor("#99ff228a"), 60012);
        effects.add(fallfire);

        ToffeeParticleEffectBean heart_data = new ToffeeParticleEffectBean("heart", new String[]{"peffect/heart/heart2.", "peffect/heart/heart1."});
        ToffeeEffect heart = new ToffeeEffect(heart_data, "http://cdn.example/t01f4ff2df7cfc185e3.gif", "小心心", Color.parseColor("#992100B1"), 60010);
        effects.add(heart);

        ToffeeParticleEffectBean flare_data = new ToffeeParticleEffectBean("flare", new String[]{"peffect/flare/flarehead.", "peffect/flare/flaretail."});
        ToffeeEffect flare = new ToffeeEffect(flare_data, "http://cdn.example/t01033bf97ef04f68bf.gif", "炫彩烟雾", Color.parseColor("#99FF1515"), 60006);
        effects.add(flare);

        ToffeeParticleEffectBean burn_data = new ToffeeParticleEffectBean("burn", new String[]{"peffect/burn/fog.", "peffect/burn/burn.", "peffect/burn/burn2."});
        ToffeeEffect burn = new ToffeeEffect(burn_data, "http://cdn.example/t01842fea8c967c1238.gif", "燃烧", Color.parseColor("#994A4A4A"), 60004);
        effects.add(burn);

        ToffeeParticleEffectBean kiss_data = new ToffeeParticleEffectBean("kiss", new String[]{"peffect/kiss/kiss."});
        ToffeeEffect kiss = new ToffeeEffect(kiss_data, "http://cdn.example/t01475189942699f205.gif", "香吻", Color.parseColor("#99FFC300"), 60003);
        effects.add(kiss);

        ToffeeParticleEffectBean snow_data = new ToffeeParticleEffectBean("snow", new String[]{"peffect/snow/snow.", "peffect/snow/crystal.", "peffect/snow/shine."});
        ToffeeEffect snow = new ToffeeEffect(snow_data, "http://cdn.example/t01e9bc8584160efecc.gif", "漫天飞雪", Color.parseColor("#994990E2"), 60005);
        effects.add(snow);

        ToffeeParticleEffectBean fog_data = new ToffeeParticleEffectBean("fog", new String[]{"peffect/fog/fog."});
        ToffeeEffect fog = new ToffeeEffect(fog_data, "http://cdn.example/t0130ec1c4ea7bf6dd4.gif", "迷雾", Color.parseColor("#99BD0FE1"), 60002);
        effects.add(fog);

        ToffeeParticleEffectBean icemagic_data = new ToffeeParticleEffectBean("iceMagic", new String[]{"peffect/icemagic/crystal.", "peffect/icemagic/shine.", "peffect/icemagic/shine2."});
        ToffeeEffect icemagic = new ToffeeEffect(icemagic_data, "http://cdn.example/t01fb26791e2feccd89.gif", "蓝雪", Color.parseColor("#9922FFDB"), 60009);
        effects.add(icemagic);

        ToffeeParticleEffectBean laser_data = new ToffeeParticleEffectBean("laser", new String[]{"peffect/laser/laser_outer_wave.", "peffect/laser/laser_center_light."});
        ToffeeEffect laser = new ToffeeEffect(laser_data, "http://cdn.example/t017cacb8f3c030f161.gif", "光波", Color.parseColor("#99FF6016"), 60001);
        effects.add(laser);

    }

    private boolean isSingleMode() {
        return layoutMode == 1;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void bindCamera(ArrayList<String> source, int frameCount, CameraRenderGLSurfaceView glSurfaceView) {
        //同一个视图且帧数未变时 只重新设置触摸监听
        if (seekBarWidget.seekBar.getMax() == frameCount && cameraView != null && cameraView.get() == glSurfaceView) {
            // Reached when the same view is bound with an unchanged frame count; seek bar,
            // thumbnails and list are kept, and only the touch listener is attached again.
            cameraView.get().setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true consumes the whole gesture, so down, move and up all reach
                    // this listener; without an effect it returns false and the view handles the
                    // touch itself.
                    if (currentEffect != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN: {
                                startEffect(currentEffect, event);
                                break;
                            }
                            case MotionEvent.ACTION_MOVE: {
                                updateEffect(currentEffect, event);
                                break;
                            }
                            case MotionEvent.ACTION_CANCEL:
                            case MotionEvent.ACTION_UP: {
                                endEffect(currentEffect, event);
                                break;
                            }
                            default: {
                                break;
                            }
                        }
                        return true;
                    }
                    return false;
                }
            });
            return;
        }
        // The seek bar's maximum is also what the fast path above compares frameCount with on the
        // next call.
        seekBarWidget.setMaxProgress(frameCount);

        int frameWidth = 90;
        int frameHeight = 160;
        // Asks for 16 thumbnails of 90 by 160 pixels; the number 16 is also the child count that
        // generateThumbs checks to skip the work.
        generateThumbs(source, frameCount, 16, frameWidth, frameHeight);

        ensureAdapter();
        showEffectPanel();
        // Stored before the listener is attached, because the touch path and endEffect read the
        // view back through this reference.
        cameraView = new WeakReference<>(glSurfaceView);
        // Same dispatch as the fast path: down starts, move updates, and up or cancel ends the
        // effect that is currently selected.
        cameraView.get().setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (currentEffect != null) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN: {
                            startEffect(currentEffect, event);
                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {
                            updateEffect(currentEffect, event);
                            break;
                        }
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP: {
                            endEffect(currentEffect, event);
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Called on the UI thread with lists that grow with each call, so it only adds image views for
     * indices beyond the current child count.
     */
    final void initFrameView(List<Bitmap> bitmaps) {
        if (bitmaps == null) {
            return;
        }

        // A list the same size as the strip clears all the views, and the loop below then rebuilds
        // every thumbnail from this list.
        if (bitmaps.size() == frameContainer.getChildCount()) {
            frameContainer.removeAllViews();
        }

        // Spreads the thumbnails across the screen width less 20dp. For example, at 1080 px and
        // density 3, the width is 1080 - 60 = 1020, so the step is 1020 / 15 = 68 px.
        int width = AppEnvLite.getContext().getResources().getDisplayMetrics().widthPixels - DeviceUtils.dip2px(getContext(), 20);
        int children = width / 15;
        if (bitmaps.isEmpty()) {
            return;
        }
        int i = 0;
        for (Bitmap b : bitmaps) {
            // Views already present are kept and only new bitmaps are added, so a later, longer
            // list only extends the strip.
            if (i >= frameContainer.getChildCount()) {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(DeviceUtils.dip2px(getContext(), 20.25f), DeviceUtils.dip2px(getContext(), 36));
                ImageView imageView = new ImageView(getContext());
                imageView.setImageBitmap(b);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                // Each thumbnail is offset from the left by its index times the step, so with a 68
                // px step the sixth one (i = 5) sits at 340 px.
                params.setMargins(i * children, 0, 0, 0);
                LogUtils.log(LOG_TAG, "initFrameView add frames i=" + i + " bitmap=" + b);
                frameContainer.addView(imageView, params);
            }
            i++;
        }
    }

    /**
     * Skipped when the strip already holds count views. Otherwise the thumb maker reports each
     * saved file to the listener, which decodes it and grows a shared list that is pushed to
     * initFrameView on the UI thread.
     */
    private void generateThumbs(ArrayList<String> source, int frameCount, int count, int w, int h) {
        // The files are read back from the parent directory of the snapshot path, the same
        // directory passed to makeThumbs below.
        if (frameContainer == null || frameContainer.getChildCount() != count) {
            String parent = new File(ToffeeFileUtils.getSnapPath(getContext())).getParent();
            ToffeeThumbMaker maker = new ToffeeThumbMaker();
            maker.setListener(new ToffeeThumbMakerListener() {
                ArrayList<Bitmap> bitmaps = new ArrayList<>();
                private int frameCounter = 0;

                @Override
                public void onThumbSaved(String fileName) {

                    // The file is decoded on whatever thread the maker calls back on, and the
                    // bitmap is added to a list that only this listener owns.
                    Bitmap bitmap = BitmapFactory.decodeFile(parent + File.separator + fileName);
                    bitmaps.add(bitmap);

                    // The counter is checked before it is incremented, so the strip refreshes
                    // after the 1st, 4th, 7th and so on saved file, with 1, 4, 7 bitmaps.
                    if (frameCounter % 3 == 0) {
                        // A snapshot is handed to the UI thread, so the list can keep growing on
                        // the callback thread while initFrameView iterates over the copy.
                        ArrayList<Bitmap> copy = new ArrayList<>(bitmaps);
                        ThreadHelper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                initFrameView(copy);
                            }
                        });
                    }
                    frameCounter++;
                }

                @Override
                public void onFinish(boolean s) {
                    // Padding and the last refresh run on the UI thread. The full list is passed
                    // this time, so, for example, 13 saved files padded to 16 add the last three
                    // views.
                    ThreadHelper.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 不足的帧用最后一帧补齐
                            while (!bitmaps.isEmpty() && bitmaps.size() < count) {
                                // Pads with the last decoded bitmap until there are count entries;
                                // if no thumbnail was saved at all, bitmaps stays empty and
                                // nothing is padded.
                                bitmaps.add(bitmaps.get(bitmaps.size() - 1));
                            }
                            initFrameView(bitmaps);
                        }
                    });
                }
            });

            // Starts production for frameCount source frames, asking for count thumbnails of size
            // w by h written into the parent directory.
            maker.makeThumbs(source, parent, frameCount, count, w, h);
        }
    }

    private void ensureAdapter() {

        initRecyclerView();

    }

    @Override
    public void handleMessage(Message msg) {

    }

    /**
     * Places the hint 22dp above containerHeight; with 600 px and density 3, the top margin
     * becomes 600 - 66 = 534 px.
     */
    public void updateHintMargin(int containerHeight) {
        if (hintText != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) hintText.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, containerHeight - DisplayUtils.dpToPx(22), layoutParams.rightMargin, layoutParams.bottomMargin);
            hintText.setLayoutParams(layoutParams);
        }
        // Re-announces the current effect afterwards so the listener can redraw for the new
        // layout.
        if (listener != null && currentEffect != null) {
            listener.onEffectChanged(currentEffect);
        }
    }

    @Override
    public void onPositionChanged(float x, float y, boolean updateContainer) {
        if (listener != null) {
            if (!ToffeeConfig.isTouchHintShown() && updateContainer) {
                hintText.setVisibility(GONE);
                ToffeeConfig.setTouchHintShown(true);
            }
        }
    }

    /**
     * Detaches the touch listener first so no more touches start effects, then clears the seek bar
     * and lets the listener release its side.
     */
    public void release() {

        if (cameraView != null && cameraView.get() != null) {
            cameraView.get().setOnTouchListener(null);
        }
        seekBarWidget.reset();
        if (listener != null) {
            listener.onRelease();
        }

    }

    public ArrayList<ToffeeEffectSeekBgView.Action> getActions() {
        return seekBarWidget.getActions();
    }

    /**
     * Four buttons share this handler, told apart by view id: one releases, the confirm button
     * commits, the play text toggles playback, and one exits.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.x) {
            release();
        } else if (v.getId() == R.id.A0) {
            // Confirm only acts in single mode. It hands the listener the seek bar's current
            // progress and then re-sends the current effect.
            if (isSingleMode()) {
                if (seekBarWidget != null) {
                    int progress = seekBarWidget.getCurrentProgress();
                    if (listener != null) {
                        listener.onConfirm(progress);
                        if (currentEffect != null) {
                            listener.onEffectChanged(currentEffect);
                        }
                    }
                    // A non-negative progress turns the button back to its play state.
                    if (progress >= 0) {
                        updatePlayButton(false);
                    }
                }
            }

        } else if (v.getId() == R.id.z0) {
            // The play text flips between the camera view's playing state and its opposite, asking
            // the listener to pause or start and updating the button to match.
            if (cameraView.get() != null && listener != null) {
                if (cameraView.get().isPlaying()) {
                    listener.onPausePlayback();
                    updatePlayButton(false);
                } else {
                    listener.onStartPlayback();
                    updatePlayButton(true);
                }
            }

        } else if (v.getId() == R.id.u0) {
            // Exit detaches the touch listener before notifying, but only when a listener is set;
            // without one the click does nothing.
            if (listener != null) {
                if (cameraView != null && cameraView.get() != null) {
                    cameraView.get().setOnTouchListener(null);
                }
                listener.onExit();
            }
        }
    }

    /**
     * The check is on this widget's own visibility, not on changedView, so the current effect is
     * re-sent whenever this widget ends up visible after any ancestor change.
     */
    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (getVisibility() == View.VISIBLE) {
            if (listener != null && currentEffect != null) {
                listener.onEffectChanged(currentEffect);
            }
        }
    }

    public boolean isSeekActive() {
        return seekActive;
    }

    /**
     * Always resets the button to play, and only closes a range that startEffectAt left open.
     */
    public void stopEffect() {
        updatePlayButton(false);
        if(isSeekActive()){
            // No real event exists here, so the placeholder up event is passed; endEffect still
            // does nothing unless a gesture is active.
            endEffect(currentEffect, placeholderEvent);
        }
    }

    /**
     * Closes the range on the seek bar at frameIndex and marks seeking as over; nothing changes if
     * there is no seek bar.
     */
    public void finishEffect(int frameIndex, int color, boolean freeLimit) {
        if (seekBarWidget != null) {
            seekBarWidget.updateSeek(frameIndex, color, freeLimit);
            updatePlayButton(false);
            seekActive = false;
        }

    }

    /**
     * Becoming visible syncs the play button with the camera view's playing state, so the camera
     * view is expected to be bound by then.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            updatePlayButton(cameraView.get().isPlaying());

        }
    }

    /**
     * Opens a range on the seek bar at frameIndex and switches the button to its pause state, the
     * reverse of finishEffect.
     */
    public void startEffectAt(int frameIndex, int color, boolean freeLimit) {
        if (seekBarWidget != null) {

            seekBarWidget.updateRange(frameIndex, color, freeLimit);
            seekActive = true;
            updatePlayButton(true);
        }

    }

    /**
     * Binds the shared effect list into the horizontal strip. Selection is kept in each effect's
     * selected flag, and a tap moves currentEffect of the outer widget.
     */
    public class EffectAdapter extends RecyclerView.Adapter {
        private List<ToffeeEffect> effects;

        @Override
        public int getItemCount() {
            return effects.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ToffeeEffect effect = effects.get(position);
            ViewHolder viewHolder = (ViewHolder) holder;
            viewHolder.nameText.setText(effect.name);
            FrescoImageLoader.getInstance().loadImage(viewHolder.thumbImage, effect.thumbUrl);

            // The badge follows isAvailable on each effect, and the check mark follows its
            // selected flag.
            if (effect.isAvailable()) {
                viewHolder.badge.setVisibility(VISIBLE);
            } else {
                viewHolder.badge.setVisibility(GONE);
            }

            viewHolder.checkMark.setVisibility(effect.selected ? VISIBLE : GONE);
            // A new click listener is set on every bind, so it always captures the effect and
            // position of the latest binding.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Flips the old selection's flag and refreshes its row. Tapping the selected
                    // item again flips the same flag twice, so it stays selected.
                    if (currentEffect != null) {
                        currentEffect.selected = !currentEffect.selected;
                        notifyItemChanged(effects.indexOf(currentEffect));
                    }
                    currentEffect = effect;
                    // The rebind happens on the next layout pass, so it sees the flag that is
                    // flipped on the following line.
                    notifyItemChanged(position);
                    effect.selected = !effect.selected;
                    if (listener != null) {
                        listener.onEffectChanged(effect);
                    }
                    if (!ToffeeConfig.isEffectHintShown()) {
                        hintText.setText(R.string.f);
                        hintText.setVisibility(VISIBLE);
                        ToffeeConfig.setEffectHintShown(true);
                    }

                }
            });
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item view is inflated without a parent, so root layout parameters from the item
            // layout file are not applied.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.z, null);
            return new ViewHolder(view);
        }

        /**
         * Stores the list itself rather than a copy, so adding to it later changes what the
         * adapter shows without a new setData call.
         */
        public void setData(List<ToffeeEffect> effects) {
            this.effects = effects;
            notifyDataSetChanged();
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView nameText;
            public SimpleDraweeView thumbImage;
            ImageView checkMark;
            View badge;

            public ViewHolder(View itemView) {
                super(itemView);
                badge = itemView.findViewById(R.id.B0);
                nameText = itemView.findViewById(R.id.Q2);
                thumbImage = itemView.findViewById(R.id.Q0);
                checkMark = itemView.findViewById(R.id.y2);
            }

        }

    }

    /**
     * Creates the list only once; later calls, such as another bindCamera with a new frame count,
     * keep the existing adapter and layout manager.
     */
    private void initRecyclerView() {
        if (recyclerView == null) {
            recyclerView = findViewById(R.id.w0);
            adapter = new EffectAdapter();
            adapter.setData(effects);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.setAdapter(adapter);
        }
    }


    /**
     * Callbacks through which the widget reports touches, playback requests, confirm, effect
     * changes, exit and release to its owner.
     */
    public interface FingerEffectActionListener {


        boolean onEffectStart(ToffeeEffect effect, MotionEvent event);

        boolean onEffectMove(ToffeeEffect effect, MotionEvent event);

        boolean onEffectEnd(ToffeeEffect effect, MotionEvent event);

        void onPausePlayback();

        void onConfirm(int progress);

        void onStartPlayback();

        /**
         * @param effect 改变当前使用的特效
         */
        void onEffectChanged(ToffeeEffect effect);

        void onExit();

        void onRelease();
    }


    /**
     * One entry in the effect list; its selected flag is the state the adapter draws and toggles.
     */
    public static class ToffeeEffect {

        public int frameDuration;
        public ToffeeParticleEffectBean particleBean;
        public String thumbUrl;
        public boolean selected = false;
        public String name;
        public int color;

        ToffeeEffect(ToffeeParticleEffectBean effect, String url, String n, int c, int emitFrame) {
            particleBean = effect;
            thumbUrl = url;
            name = n;
            color = c;
            // The emit value is stored times ten, so 60011 becomes 600110.
            frameDuration = emitFrame * 10;
        }

        public boolean isAvailable() {
            return false;
        }
    }

    /**
     * Fits the drag layout over the part of the camera view that is visible after scaling about
     * its pivot.
     */
    public void positionDragLayout(CameraRenderGLSurfaceView surfaceView) {
        // Scaling about a pivot moves the left edge in by pivot times (1 - scale). A 1000 px wide
        // view at x = 0, with pivot 500 and scale 0.8, gives left = 100 and right = 100 + 800 =
        // 900.
        int left = surfaceView.getLeft() + (int) (surfaceView.getPivotX() * (1 - surfaceView.getScaleX()));
        int top = surfaceView.getTop() + (int) (surfaceView.getPivotY() * (1 - surfaceView.getScaleY()));
        int right = left + (int) (surfaceView.getWidth() * surfaceView.getScaleX());
        int bottom = top + (int) (surfaceView.getHeight() * surfaceView.getScaleY());
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) dragLayout.getLayoutParams();
        // With that example, the right margin is 1000 - 900 = 100; the layout is also applied at
        // once so the bounds hold before the next layout pass.
        layoutParams.setMargins(left, top, surfaceView.getRight() - right, surfaceView.getBottom() - bottom);
        dragLayout.layout(left, top, right, bottom);
    }

    public void setActions(List<ToffeeEffectSeekBgView.Action> actions, int frameCount) {
        seekBarWidget.setActions(actions, frameCount);
    }

    public void setActionListener(FingerEffectActionListener actionListener) {
        listener = actionListener;
    }

    /**
     * The label and a 36dp icon show the action a tap would take: the play icon when stopped and
     * the pause icon when playing.
     */
    public void updatePlayButton(boolean isPlaying) {
        int size = DisplayUtils.dpToPixel(getContext(), 36.0f);
        if (!isPlaying) {
            playPauseText.setText("播放");
            ToffeeAndroidUtilsCompat.setTextDrawable(playPauseText, R.drawable.k, size, size);
            // In layout mode 2 the seek bar is shown only during playback; other modes leave its
            // visibility as it is.
            if (layoutMode == 2) {
                seekBarWidget.setVisibility(View.INVISIBLE);
            }
        } else {
            playPauseText.setText("暂停");
            ToffeeAndroidUtilsCompat.setTextDrawable(playPauseText, R.drawable.j, size, size);
            if (layoutMode == 2) {
                seekBarWidget.setVisibility(View.VISIBLE);
            }
        }

    }

    public void setSeekBarListener(SeekBar.OnSeekBarChangeListener listener) {
        seekBarWidget.seekBar.setOnSeekBarChangeListener(listener);
    }

    /**
     * Moves the seek bar thumb and then updates its scale; the force flag is passed on to setScale
     * unchanged.
     */
    public void setProgress(int progress, boolean force) {
        seekBarWidget.seekBar.setProgress(progress);
        seekBarWidget.setScale(progress, force);
    }
}
