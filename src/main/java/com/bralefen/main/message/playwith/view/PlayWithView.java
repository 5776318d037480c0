/*
 * A collapsible card that fetches a list of entries for the uid set by setUid and shows them in a
 * ViewPager carousel with a BannerIndicator. Loads start when the view is attached or when
 * onRefresh is called, and while data keeps arriving a WeakHandler on the main looper repeats the
 * load every 30 seconds. A loading flag stops requests from overlapping, and detaching cancels the
 * pending reload. The view is also the adapter's click listener and forwards each callback to the
 * listener passed to setClickListener.
 */
package com.bralefen.main.message.playwith.view;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.base.WeakHandler;
import com.bralefen.main.explore.activity.BannerIndicator;
import com.bralefen.main.message.playwith.info.PlayWithCardInfo;
import com.bralefen.main.message.playwith.listener.PlayWithOnClickListener;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.ixvavan.kuaiya.R;

/**
 * 一起玩卡片
 */

public class PlayWithView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler, PlayWithOnClickListener {

    /**
     * Before each of these messages is sent, any queued copy is removed, so at most one load is
     * pending at a time.
     */
    private static final int MSG_WHAT_LOAD = 100;

    private ViewPager viewPager = null;
    private BannerIndicator indicator = null;
    private LinearLayout toggleLayout = null;
    private TextView toggleText = null;
    private View collapsedView = null;
    private View expandedView = null;
    private View footerView = null;

    private PlayWithPagerAdapter adapter = null;

    /**
     * Starts false, so a new card shows expanded; each tap on the toggle row flips it.
     */
    private boolean collapsed = false;
    private String uid = null;
    /**
     * Bound to the main looper, so handleMessage and loadData run on the UI thread wherever the
     * message was sent from.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private PlayWithOnClickListener clickListener = null;
    /**
     * Set before a request is sent, and cleared in onResponse, in onFailure and on attach.
     */
    private boolean loading = false;
    /**
     * Raw pager position; in looping mode it is much larger than the item count.
     */
    private int currentPosition;

    /**
     * Switches the pager, indicator and footer together with the pair of alternative header views
     * and the toggle label, null-checking each view.
     */
    private void setCollapsed(boolean collapsed) {
        this.collapsed = collapsed;
        if(collapsed) {
            if(viewPager != null) {
                viewPager.setVisibility(GONE);
            }
            if(indicator != null) {
                indicator.setVisibility(GONE);
            }
            if(footerView != null) {
                footerView.setVisibility(GONE);
            }
            if(toggleText != null) {
                toggleText.setText("展开");
            }
            if(collapsedView != null) {
                collapsedView.setVisibility(VISIBLE);
            }
            if(expandedView != null) {
                expandedView.setVisibility(GONE);
            }
        } else {
            if(viewPager != null) {
                viewPager.setVisibility(VISIBLE);
            }
            if(indicator != null) {
                indicator.setVisibility(VISIBLE);
            }
            if(footerView != null) {
                footerView.setVisibility(VISIBLE);
            }
            if(toggleText != null) {
                toggleText.setText("收起");
            }
            if(collapsedView != null) {
                collapsedView.setVisibility(GONE);
            }
            if(expandedView != null) {
                expandedView.setVisibility(VISIBLE);
            }
        }
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.acu, this);
        viewPager = (ViewPager) findViewById(R.id.epk);
        indicator = (BannerIndicator) findViewById(R.id.ct1);
        toggleLayout = (LinearLayout) findViewById(R.id.bss);
        toggleText = (TextView) findViewById(R.id.dto);
        collapsedView = findViewById(R.id.erc);
        expandedView = findViewById(R.id.es1);
        footerView = findViewById(R.id.eqh);

        // The adapter starts without data and gets this view as its click listener, so item clicks
        // go through the forwarding methods below.
        adapter = new PlayWithPagerAdapter(null, this);
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                final int count = adapter.getData().size();
                // Maps looping positions back to item indexes, e.g. with 3 items page 10000 gives
                // indicator position 10000 % 3 = 1; the count > 0 check avoids a modulo by zero.
                if (count > 0 && position >= count) {
                    indicator.setPosition(position % count);
                } else {
                    indicator.setPosition(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applies the starting expanded state to the views just inflated.
        setCollapsed(collapsed);
        toggleLayout.setOnClickListener(this);
    }


    /**
     * Each forwarding method delegates to clickListener and returns null or false when none is
     * set.
     */
    @Override
    public String getAuthorId() {
        if (clickListener != null) {
            return clickListener.getAuthorId();
        }
        return null;
    }

    @Override
    public String getLiveId() {
        if (clickListener != null) {
            return clickListener.getLiveId();
        }
        return null;
    }

    @Override
    public void onPlayWithClick() {
        if (clickListener != null) {
            clickListener.onPlayWithClick();
        }
    }

    @Override
    public boolean isInLive() {
        if (clickListener != null) {
            return clickListener.isInLive();
        }
        return false;
    }

    /**
     * Drops any delayed reload and posts one right away, so repeated refreshes collapse into one
     * load.
     */
    @Override
    public void onRefresh() {
        if (handler != null) {
            handler.removeMessages(MSG_WHAT_LOAD);
            handler.sendEmptyMessage(MSG_WHAT_LOAD);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_WHAT_LOAD) {
            loadData();
        }
    }

    public void loadData() {
        // With no uid the card is hidden and polling stops until loadData is called again.
        if (TextUtils.isEmpty(uid)) {
            setVisibility(GONE);
            handler.removeMessages(MSG_WHAT_LOAD);
            return;
        }

        // A load already in flight wins; this call is dropped rather than queued.
        if (loading) {
            return;
        }
        loading = true;

        ModelRequest request = new ModelRequest<PlayWithCardInfo>(1, PlayWithCardInfo.URL);
        request.addPostParameter("uid", uid);
        request.setListener(new ModelRequestListener<PlayWithCardInfo>() {
            @Override
            public void onResponse(PlayWithCardInfo response) {
                loading = false;
                if (response != null && response.list != null && response.list.size() > 0) {
                    int size = response.list.size();
                    int index = size - 1;
                    // Walks backwards so that remove(index) only shifts entries that were already
                    // visited.
                    for (; index >= 0; index--) {
                        PlayWithCardInfo.ListBean listBean = response.list.get(index);
                        if (listBean == null || listBean.skill == null) {
                            response.list.remove(index);
                            continue;
                        }
                        // Adds the uid and the skill id to both schemas, and a header flag to the
                        // room schema, before the entries reach the adapter.
                        listBean.skill.schema = PlayWithItemView.appendParam(listBean.skill.schema, "aid", uid);
                        listBean.skill.schema = PlayWithItemView.appendParam(listBean.skill.schema, "sid", listBean.skill.id);
                        listBean.skill.schema_room = PlayWithItemView.appendParam(listBean.skill.schema_room, "showHeader", "1");
                        listBean.skill.schema_room = PlayWithItemView.appendParam(listBean.skill.schema_room, "aid", uid);
                        listBean.skill.schema_room = PlayWithItemView.appendParam(listBean.skill.schema_room, "sid", listBean.skill.id);
                        if (listBean.order != null) {
                            // On an order that ended before the server time the loop stops, so
                            // entries at lower indexes keep their schemas unchanged and get no
                            // local end time.
                            if (listBean.order.end_at < response.time) {
                                break;
                            }
                            // Turns the server-relative end into device time, e.g. end_at 1060 and
                            // time 1000 give now + 60 * 1000 ms.
                            listBean.order.mLocalEndTime = System.currentTimeMillis() + (listBean.order.end_at - response.time) * 1000L;
                        }
                    }

                    // If every entry was dropped, neither visibility nor polling is changed here.
                    if (response.list.size() > 0) {
                        handler.removeMessages(MSG_WHAT_LOAD);
                        // Schedules the next poll 30 seconds out, replacing any pending one.
                        handler.sendEmptyMessageDelayed(MSG_WHAT_LOAD, 30 * 1000);

                        setVisibility(VISIBLE);
                        indicator.setCount(response.list.size());
                        // Only a change in item count resets the indicator and moves the pager; a
                        // single item uses the adapter's single mode at page 0.
                        if (adapter != null && adapter.getData().size() != response.list.size()) {
                            indicator.setPosition(0);
                            final int size1 = response.list.size();
                            if (size1 == 1) {
                                adapter.setSingle(true);
                                adapter.setData(response.list);
                                viewPager.setCurrentItem(0, false);
                            } else {
                                // With 3 items: 10000 % 3 = 1, so the pager opens on page 9999,
                                // and 9999 % 3 = 0 is the first item.
                                adapter.setSingle(false);
                                adapter.setData(response.list);
                                // start far into the looping pager, aligned to the first item
                                viewPager.setCurrentItem(10000 - 10000 % response.list.size(), false);
                            }
                        } else {
                            // Same count: the data is replaced and the pager stays on its current
                            // page.
                            adapter.setData(response.list);
                        }
                    }
                } else {
                    // A null or empty response hides the card and stops polling.
                    handler.removeMessages(MSG_WHAT_LOAD);
                    setVisibility(GONE);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, PlayWithCardInfo data) {
                loading = false;
                // Retries in 30 seconds only while the card is visible; a hidden card stops
                // polling after a failure.
                if (getVisibility() == VISIBLE) {
                    handler.removeMessages(MSG_WHAT_LOAD);
                    handler.sendEmptyMessageDelayed(MSG_WHAT_LOAD, 30 * 1000);
                }
            }

            @Override
            public void onAsyncResponse(PlayWithCardInfo response) {
            }
        });
        HttpClient.addRequest(request);
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Clears the flag so a request left unfinished before an earlier detach does not block this
     * load.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loading = false;
        loadData();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.bss) {
            setCollapsed(!collapsed);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the polling cycle while off screen; the next attach starts it again.
        handler.removeMessages(MSG_WHAT_LOAD);
    }

    /**
     * Only the XML-inflation constructors exist, and both inflate the layout at once.
     */
    public PlayWithView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayWithView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public void setClickListener(PlayWithOnClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
