/*
 * Plays one large gift image at a time across the screen. showGift picks a hold time from the gift
 * amount and loads the image through Fresco. It then moves to the main thread to set the bitmap
 * and start the flight. The flight is three chained animators: enter from the right edge growing
 * from 0.2 to full scale, hold at the center, then leave past the left edge while shrinking. When
 * the set ends, the view returns off screen, hides, recycles its bitmap and calls the load-next
 * listener. A load failure calls that listener straight away.
 */
package com.bralefen.detail.refactor.livefeature.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import com.engine.imageloader.FrescoImageLoader;
import com.engine.logfile.LogManager;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.animation.core.FloatArrayEvaluator;
import com.bralefen.animation.core.SimpleListener;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

public class BigGiftView extends RelativeLayout {
   /**
    * Bitmap made from the last load result. It is recycled and cleared when a new result arrives,
    * when the flight ends and when the view is detached.
    */
   private Bitmap bitmap;
   /**
    * Told to pause capture once when the hold phase starts. clearListeners nulls it.
    */
   private AnimCaptureCallback captureCallback;
   private SimpleDraweeView image;
   /**
    * Animator set of the current flight. prepare and hide cancel it.
    */
   private AnimatorSet animatorSet;
   private BigGiftView.LoadNextBigGiftListener loadNextListener;
   /**
    * Hold time in ms. It starts at 5000 and keeps the last positive value from preferences,
    * because showGift leaves it unchanged when the preference is 0 or less.
    */
   private int duration = 5000;
   private int screenHeight;
   /**
    * The entry point is the right screen edge at y 0. The end listener returns the view here so
    * the next flight starts off screen.
    */
   private int startX;
   private int startY;
   private int screenWidth;

   public BigGiftView(Context context, AttributeSet attrs) {
      super(context, attrs);
      this.init(context);
   }

   /**
    * Called on the main thread after each image result. It reads the screen size again and places
    * the view at the entry point before measuring it to size the path.
    */
   private void initPosition() {
      this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
      this.screenHeight = this.getResources().getDisplayMetrics().heightPixels;
      this.startX = this.screenWidth;
      this.startY = 0;
      // UNSPECIFIED lets the view measure its natural content size before the path is computed.
      this.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
      int measuredWidth = this.getMeasuredWidth();
      int measuredHeight = this.getMeasuredHeight();
      LivingLog.debug("wzt-hj", "gift width:" + measuredWidth + ", height:" + measuredHeight);
      this.setX((float)this.startX);
      this.setY((float)this.startY);
      this.playAnimation(measuredWidth, measuredHeight);
   }

   /**
    * Parks the view off the right edge and invisible until a gift plays.
    */
   private void init(Context context) {
      this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
      this.setX((float)this.screenWidth);
      inflate(context, R.layout.he, this);
      this.image = (SimpleDraweeView)this.findViewById(R.id.mt);
      this.setVisibility(View.INVISIBLE);
   }

   private void playAnimation(int width, int height) {
      this.setVisibility(View.VISIBLE);
      int screen = this.screenWidth;
      float screenWidthF = (float)screen;
      // Centers the view horizontally. For example, a 1080 px wide screen and a 600 px view give
      // centerX 240.
      float centerX = (screenWidthF - (float)width) * 0.5F;
      // the entry path descends at an angle of 27 degrees
      float centerY = (float)this.startY + (float)(((double)(screenWidthF - centerX)) * Math.tan(0.47123889803846897D));
      // In landscape the slope is ignored. centerY becomes half of the screen height minus a
      // dimension offset, using integer division.
      if (this.screenWidth > this.screenHeight) {
         centerY = (float)((this.screenHeight - this.getResources().getDimensionPixelOffset(R.dimen.cz)) / 2);
      }

      this.animatorSet = new AnimatorSet();
      // Each array holds x, y and image scale, read back in that order by the update listeners.
      // Position moves the whole view, while scale applies only to the image child.
      float[] startValues = new float[]{(float)this.startX, (float)this.startY, 0.2F};
      float[] centerValues = new float[]{centerX, centerY, 1.0F};
      ValueAnimator enterAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(), new Object[]{startValues, centerValues});
      // The 2 s entry decelerates, so the view moves fast off the edge and eases into the center.
      DecelerateInterpolator decelerate = new DecelerateInterpolator(2.0F);
      enterAnimator.setInterpolator(decelerate);
      enterAnimator.setDuration(2000L);
      enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         public void onAnimationUpdate(ValueAnimator animation) {
            float[] values = (float[])animation.getAnimatedValue();
            BigGiftView.this.setX(values[0]);
            BigGiftView.this.setY(values[1]);
            BigGiftView.this.image.setScaleX(values[2]);
            BigGiftView.this.image.setScaleY(values[2]);
         }
      });
      // Acts as a timed pause between entry and exit, lasting the hold duration. Only its start is
      // observed.
      ValueAnimator holdAnimator = ValueAnimator.ofInt(new int[]{0, 3});
      holdAnimator.addListener(new SimpleListener() {
         // Each flight gets a new listener, so capture is paused at most once per flight even if
         // the start callback repeats.
         boolean started = false;

         public void onAnimationStart(Animator animation) {
            if (!this.started) {
               LivingLog.debug("wzt-gift", "big gift, pause");
               if (BigGiftView.this.captureCallback != null) {
                  BigGiftView.this.captureCallback.pauseCapture();
               }

               this.started = true;
            }

         }
      });
      holdAnimator.setDuration((long)this.duration);
      float[] holdValues = new float[]{centerX, centerY, 1.0F};
      // Exit target is fully past the left edge and raised by the view's height. For example,
      // width 600, centerY 428 and height 500 give (-600, -72).
      float[] endValues = new float[]{(float)(0 - width), centerY - (float)height, 0.2F};
      ValueAnimator exitAnimator = ValueAnimator.ofObject(new FloatArrayEvaluator(), new Object[]{holdValues, endValues});
      // The 500 ms exit accelerates away, mirroring the decelerating entry.
      AccelerateInterpolator accelerate = new AccelerateInterpolator(2.0F);
      exitAnimator.setInterpolator(accelerate);
      exitAnimator.setDuration(500L);
      exitAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         public void onAnimationUpdate(ValueAnimator animation) {
            float[] values = (float[])animation.getAnimatedValue();
            BigGiftView.this.setX(values[0]);
            BigGiftView.this.setY(values[1]);
            BigGiftView.this.image.setScaleX(values[2]);
            BigGiftView.this.image.setScaleY(values[2]);
         }
      });
      // Phases run one after another, so a flight lasts 2000 + duration + 500 ms, which is 7.5 s
      // with the default hold.
      this.animatorSet.playSequentially(new Animator[]{enterAnimator, holdAnimator, exitAnimator});
      this.animatorSet.start();
      this.animatorSet.addListener(new Animator.AnimatorListener() {
         public void onAnimationCancel(Animator animation) {
            BigGiftView.this.setVisibility(View.INVISIBLE);
         }

         // Resets position and visibility before calling onLoadNext. The bitmap is recycled only
         // after the image has left the screen.
         public void onAnimationEnd(Animator animation) {
            BigGiftView.this.setX((float)BigGiftView.this.startX);
            BigGiftView.this.setY((float)BigGiftView.this.startY);
            BigGiftView.this.setVisibility(View.INVISIBLE);
            if (BigGiftView.this.loadNextListener != null) {
               BigGiftView.this.loadNextListener.onLoadNext();
            }

            if (BigGiftView.this.bitmap != null) {
               BigGiftView.this.bitmap.recycle();
               BigGiftView.this.bitmap = null;
            }

         }

         public void onAnimationRepeat(Animator animation) {
         }

         public void onAnimationStart(Animator animation) {
            BigGiftView.this.setVisibility(View.VISIBLE);
         }
      });
   }

   /**
    * amount picks a duration tier: below 1000 uses low, 1000 to 2999 uses mid, and 3000 and up
    * uses high. For example, 2500 reads the mid preference.
    */
   public void showGift(final String url, String giftId, long amount) {
      GiftUtil.setGiftUrl(url);
      // Reads the width again because it changes with rotation, then parks the view off the
      // current right edge.
      this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
      this.setX((float)this.screenWidth);
      int configuredDuration = 0;
      if (amount < 1000L) {
         configuredDuration = PreferenceManager.getBigGiftDurationLow();
      } else if (amount < 3000L) {
         configuredDuration = PreferenceManager.getBigGiftDurationMid();
      } else if (amount >= 3000L) {
         configuredDuration = PreferenceManager.getBigGiftDurationHigh();
      }

      if (configuredDuration > 0) {
         this.duration = configuredDuration;
      }

      // If the image view is missing, nothing loads and onLoadNext is not called.
      if (this.image != null) {
         FrescoImageLoader.getInstance().loadBitmap(url, this.getContext(), new BaseBitmapDataSubscriber() {
            // Logs and reports the failed url, then posts onLoadNext to the main thread so the
            // next gift can load.
            protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
               LogManager.getInstance().d("big anim pic load error, url:" + url);
               GiftUtil.reportMatchedRenderFailure(10, url);
               ThreadUtils.runOnMainThread(new Runnable() {
                  public void run() {
                     if (BigGiftView.this.loadNextListener != null) {
                        BigGiftView.this.loadNextListener.onLoadNext();
                     }

                  }
               });
            }

            // Recycles the previous bitmap first so only one is held. A null result leaves bitmap
            // null, yet the image is still cleared and the flight still starts.
            protected void onNewResultImpl(Bitmap result) {
               if (BigGiftView.this.bitmap != null) {
                  BigGiftView.this.bitmap.recycle();
                  BigGiftView.this.bitmap = null;
               }

               if (result != null) {
                  BigGiftView.this.bitmap = Bitmap.createBitmap(result);
               }

               // View changes and the animation start are posted to the main thread.
               ThreadUtils.runOnMainThread(new Runnable() {
                  public void run() {
                     BigGiftView.this.image.setImageBitmap(BigGiftView.this.bitmap);
                     // The flight starts only after the new image is set.
                     BigGiftView.this.initPosition();
                  }
               });
            }
         }, "gift");
      }

   }

   /** Stops a gift still running and parks the view, hidden, off the right edge for the next one. */
   public void prepare() {
      if (this.animatorSet != null) {
         // Cancelling a started set sends onAnimationCancel and then onAnimationEnd to its
         // listeners. The end listener therefore also resets the position, recycles the bitmap and
         // calls onLoadNext.
         this.animatorSet.cancel();
      }
      this.screenWidth = this.getResources().getDisplayMetrics().widthPixels;
      this.setX((float)this.screenWidth);
      this.setVisibility(View.INVISIBLE);
   }

   /**
    * Has the same cancel effects as prepare, but does not re-read the screen width or move the
    * view itself.
    */
   public void hide() {
      this.setVisibility(View.INVISIBLE);
      if (this.animatorSet != null) {
         this.animatorSet.cancel();
      }

   }

   /**
    * After this call, neither pause nor next-gift callbacks reach their holders. The animation
    * itself keeps running.
    */
   public void clearListeners() {
      this.loadNextListener = null;
      this.captureCallback = null;
   }

   /**
    * Detaches the drawee controller from the image view. The stored bitmap field is left as it is.
    */
   public void releaseController() {
      if (this.image != null) {
         this.image.setController(null);
      }

   }

   protected void onDetachedFromWindow() {
      super.onDetachedFromWindow();
      // Frees the stored bitmap when the view leaves the window.
      if (this.bitmap != null) {
         this.bitmap.recycle();
         this.bitmap = null;
      }

   }

   public void setCaptureCallback(AnimCaptureCallback callback) {
      this.captureCallback = callback;
   }

   public void setLoadNextListener(BigGiftView.LoadNextBigGiftListener listener) {
      this.loadNextListener = listener;
   }

   public BigGiftView(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      this.init(context);
   }

   /**
    * Called when a flight ends or is cancelled, or when the image fails to load, so the holder can
    * start the next gift.
    */
   public interface LoadNextBigGiftListener {
      void onLoadNext();
   }
}
