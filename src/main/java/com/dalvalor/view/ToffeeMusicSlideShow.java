/*
 * A custom RelativeLayout that centres a ViewPager sized to one item and shows one page per music
 * item, with neighbouring pages visible because clipping is turned off. Page views are built once
 * per position, cached in itemViews and re-bound on every instantiateItem call. Binding loads the
 * item's image and, for the playing position, starts a rotation, swaps the play-button drawable
 * and shows the indicator. Play state lives in playingPosition and pausedPosition and is changed
 * by page selection, the play button or reset(), each followed by notifyDataSetChanged so that
 * pages are rebuilt.
 */
package com.dalvalor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays") public class ToffeeMusicSlideShow extends RelativeLayout {
	public static final String logTag = ToffeeMusicSlideShow.class.getSimpleName();

	public interface OnPageChangedListener {
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		public void onPageChanged(int position);
    }

	public interface OnMusicChangeListener {
		public void onPlayStateChanged(int position, boolean isPlaying);
		public void onItemClicked(int position);
    }

    private int itemHeight;
	private int itemWidth;

	/**
	 * Cache of page views keyed by adapter position; entries are never removed, so a view and its
	 * click listeners, which captured that position, are reused after destroyItem.
	 */
	private Map<Integer, View> itemViews = new HashMap<Integer, View>();
    private ArrayList<ToffeeMusicItemBean> musicItems;

    private Context context;
	private ViewPager viewPager;

	/**
	 * -1 means no position; the play button moves a position between this field and
	 * pausedPosition.
	 */
	private int playingPosition = -1;
	private int pausedPosition = -1;
	private int pageMargin;
	private ToffeeMusicSlideShow.OnPageChangedListener pageChangedListener;
    private ToffeeMusicSlideShow.OnMusicChangeListener musicChangeListener;

	public ToffeeMusicSlideShow(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

		// Missing attributes fall back to 200, 300 and 10 pixels; the TypedArray is recycled once
		// read.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.o);
		this.itemWidth = ta.getDimensionPixelSize(R.styleable.o_toffeeSlideItemWidth, 200);
		this.itemHeight = ta.getDimensionPixelSize(R.styleable.o_toffeeSlideItemHeight, 300);
		this.pageMargin = ta.getDimensionPixelSize(R.styleable.o_toffeeSlidePageMargin, 10);
		ta.recycle();

		setupViewPager();
	}

	private void setupViewPager() {
		viewPager = new ViewPager(this.context);
		// The pager is only one item wide, so side pages show because clipChildren is false on
		// both the pager and this layout.
		addView(viewPager, this.itemWidth, this.itemHeight);

		LayoutParams params = (LayoutParams) viewPager.getLayoutParams();
		params.addRule(CENTER_IN_PARENT);
		viewPager.setLayoutParams(params);

		viewPager.setPageMargin(pageMargin);
		viewPager.setClipChildren(false);
		// Keeps three pages on each side alive, so the visible side pages are not destroyed.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(pageChangeListener);
		viewPager.setOverScrollMode(OVER_SCROLL_NEVER);
		this.setClipChildren(false);
		
		// Touches on the wider area outside the pager are forwarded to it, so swiping on a visible
		// side page still scrolls.
		this.setOnTouchListener(new OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return viewPager.onTouchEvent(event);
			}
		});

		// The adapter and listener fields are initialised before the constructor body runs, so
		// both are non-null here.
		viewPager.setAdapter(adapter);
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override public void onPageSelected(int position) {
			// Swiping to a page marks it as playing, the same as a tap on an idle play button.
			selectPage(position);
		}

		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			Log.d(logTag, "onPageScrolled: " + position + ";" + positionOffset);
			if (pageChangedListener != null)
				pageChangedListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}

		@Override public void onPageScrollStateChanged(int state) {
		}
	};

	private PagerAdapter adapter = new PagerAdapter() {
		// number of items that still have to be re-created after a data change
		private int pendingInvalidations = 0;

		@Override public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the cached view rather than the object argument; both are the same View
			// because instantiateItem returns the cached one.
			container.removeView(itemViews.get(position));
		}

		@Override public int getCount() {
			if (musicItems == null)
				return 0;
			return musicItems.size();
		}

		// After notifyDataSetChanged, the next getCount() queries return POSITION_NONE, making
		// ViewPager destroy and re-instantiate those pages so binding runs again; with 5 items,
		// the first 5 queries return NONE and later ones use the default.
		@Override public int getItemPosition(Object object) {
			if (pendingInvalidations > 0) {
				pendingInvalidations--;
				return POSITION_NONE;
			}
			return super.getItemPosition(object);
		}

		@Override public void notifyDataSetChanged() {
			this.pendingInvalidations = getCount();
			super.notifyDataSetChanged();
		}

		@Override public Object instantiateItem(final ViewGroup container, final int position) {
			View item = itemViews.get(position);
			if (item == null) {
				// The context must be an Activity; any other context throws ClassCastException
				// here.
				View convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.t, container, false);

				item = (RelativeLayout) convertView.findViewById(R.id.o2);
				SimpleDraweeView itemImg = (SimpleDraweeView) convertView.findViewById(R.id.h1);
				itemImg.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				itemImg.setScaleType(ImageView.ScaleType.CENTER_CROP);

				convertView.findViewById(R.id.p3).setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						if (musicChangeListener != null)
							musicChangeListener.onItemClicked(position);
					}
				});
				
				convertView.findViewById(R.id.n).setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						// Nothing playing or paused yet: select this page
						if (playingPosition == -1 && pausedPosition == -1) {
							selectPage(position);
							return;
						}

						// Notify listener; the flag is true when pausing
						if (musicChangeListener != null)
							musicChangeListener.onPlayStateChanged(position, pausedPosition == -1);

						// Toggle play state of this track
						if (pausedPosition == -1) { // pause
							playingPosition = -1;
							pausedPosition = position;

						} else { // resume
							playingPosition = position;
							pausedPosition = -1;
						}

						adapter.notifyDataSetChanged();
					}
				});

				itemViews.put(position, item);
				// The inflated root is kept as the tag so later binds can look up the image,
				// button and indicator from it.
				item.setTag(convertView);
			}

			View convertView = (View) item.getTag();
			SimpleDraweeView itemImg = (SimpleDraweeView) convertView.findViewById(R.id.h1);
			ImageView btnPlay = (ImageView) convertView.findViewById(R.id.n);
			View isPlaying = convertView.findViewById(R.id.p3);

			ToffeeMusicItemBean itemBean = musicItems.get(position);
			FrescoImageLoader.getInstance().loadImage(itemImg, itemBean.img, "toffee");

			// Only the playing position gets the rotation and the indicator; a paused position is
			// drawn like any idle page.
			if (playingPosition == position) {
				Animation rotation = AnimationUtils.loadAnimation(getContext(), R.anim.d);
				rotation.setInterpolator(new LinearInterpolator());
				itemImg.setAnimation(rotation);
				btnPlay.setImageDrawable(getContext().getResources().getDrawable(R.drawable.c));
				isPlaying.setVisibility(View.VISIBLE);

			} else {
				itemImg.clearAnimation();
				btnPlay.setImageDrawable(getContext().getResources().getDrawable(R.drawable.b));
				isPlaying.setVisibility(View.GONE);
			}

			// The view is added on each instantiation; destroyItem removed it from the container
			// before.
			container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			return item;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object returned by instantiateItem is the page View itself.
			return view == object;
		}
	};

	private void selectPage(int position) {
		if (pageChangedListener != null)
			pageChangedListener.onPageChanged(position);
		// Selecting a page marks it playing and clears pausedPosition, so at most one of the two
		// fields is set afterwards.
		playingPosition = position;
		pausedPosition = -1;
		// Rebinds the pages, so the rotation moves to the newly selected one.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returns every page to the idle look without calling any listener.
	 */
	public void reset() {
		playingPosition = -1;
		pausedPosition = -1;
		adapter.notifyDataSetChanged();
	}

	public void setMusicChangeListener(OnMusicChangeListener listener) {
		this.musicChangeListener = listener;
	}

	public void setPageChangedListener(OnPageChangedListener listener) {
		this.pageChangedListener = listener;
	}

	/**
	 * The list is kept as given; while it is null getCount returns 0 and no pages are built.
	 */
	public void setMusicItems(ArrayList<ToffeeMusicItemBean> musicItems) {
		this.musicItems = musicItems;
		adapter.notifyDataSetChanged();
	}
}
