/*
 * Shows the followed-user list for either the signed-in user or another uid passed in the launch
 * intent, inside a view pager. onCreate decides whether the list is the user's own, sets the title
 * and builds a MyFollowListView. For the user's own list it also wires data-load and selection
 * callbacks that drive the top bar's right button. setMode switches the top bar between normal,
 * edit and edit-with-selection states by swapping button text, listeners and the list's select
 * mode; mode and inManageMode hold that state. Batch unfollow runs through a confirmation dialog,
 * a network call, item removal and a return to normal mode.
 */
package com.ixvavan.kuaiya.me;

import com.bralefen.me.MyFollowListView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStripEx;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.detail.refactor.livefeature.proom.collection.mycollectproom.MyCollectProomListView;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class GuanzhuActivity extends BaseFragmentActivity implements View.OnClickListener {

    private static final String TAG= GuanzhuActivity.class.getSimpleName();
    /**
     * Intent extra key that start writes and onCreate reads; a missing or empty value means the
     * signed-in user's own list.
     */
    public static final String KEY_UID = "uid";

    private TopBarView topBar;
    private MyCollectProomListView collectListView;
    private MyFollowListView followListView;

    private NoScrollViewPager viewPager;
    private PagerSlidingTabStripEx tabStrip;
    private ArrayList<View> pageViews;
    private ViewPagerAdapter pagerAdapter;

    private String uid;
    /**
     * True when no uid was passed or the passed uid equals the current user id.
     */
    private boolean isSelf; // 是否是自己
    /**
     * Last value passed to setMode, one of the FOCUS_MODE_* constants; the selection callback
     * reads it so it does not re-enter the selected state.
     */
    private int mode = 0;
    /**
     * Set by the follow list's data-load callback and read by the page change listener to decide
     * whether the right button may show.
     */
    private boolean hasFollowData=false;

    // 是否正在管理关注，true正在编辑
    private boolean inManageMode = false;

    /**
     * Always reports RESULT_OK to the caller, whether or not anything on this screen changed.
     */
    @Override
    public void finish() {
        setResult(Activity.RESULT_OK);
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result for request 1001 carries a "focused" flag and a "uid"; both go to the follow
        // list so it can update that one entry.
        if(requestCode==1001&&resultCode==Activity.RESULT_OK){
            if(data!=null){
                boolean result=data.getBooleanExtra("focused",false);
                String itemId=data.getStringExtra("uid");
                // An empty uid returns at once, which also skips the 2001 check and the super call
                // below.
                if(TextUtils.isEmpty(itemId)) return;
			if (followListView != null) {
				followListView.onFollowResult(1, itemId, result, false);
			}
            }
        }
        // A successful result for request 2001 makes the follow list reset itself.
        if (requestCode == 2001
                && resultCode == Activity.RESULT_OK) {
			if (followListView != null) {
				followListView.reset();
			}
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
    public void onClick(View view) {
        // Only the top-left button's id is handled; any other view using this listener does
        // nothing.
        int id = view.getId();
        if (id == R.id.d5t) {
            onClickTopLeftListener(view);
        }
    }

    private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {
        @Override
        public void o0o(int position) {
            // 编辑模式下禁止切换页签
            if (inManageMode) {
                return;
            }
            if (viewPager != null) {
                viewPager.setCurrentItem(position);
            }
        }
    };

    public void onClickTopLeftListener(View v){
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	    // Registers with the default event bus only if this instance is not already registered.
	    if (! EventBusManager.getInstance().getDefaultBus().isRegistered(this)) {
		    EventBusManager.getInstance().getDefaultBus().register(this);
	    }
        if (getIntent() != null) {
            uid = getIntent().getStringExtra(KEY_UID);
        }
        // Example: no uid extra gives the user's own list, and a uid equal to
        // UserUtilsLite.getUserId() does too; any other uid shows that user's list.
        if (TextUtils.isEmpty(uid)) {
            isSelf = true;
        } else { 
            isSelf = TextUtils.equals(uid, UserUtilsLite.getUserId()) ? true : false;
        }
        setContentView(R.layout.bk);
        topBar= (TopBarView) findViewById(R.id.d0);
        if (isSelf){
            topBar.titleView.setText(StringUtils.getString(R.string.bho, new Object[0]));
        } else {
            // Another user's list starts with the bh7 title; a gender extra of "F" in any case
            // switches it to bh6, and "M" sets bh7 again.
            topBar.titleView.setText(StringUtils.getString(R.string.bh7, new Object[0]));
            if (getIntent() != null) {
                String gender = getIntent().getStringExtra("gender");
                if ("F".equalsIgnoreCase(gender)) {
                    topBar.titleView.setText(StringUtils.getString(R.string.bh6, new Object[0]));
                } else if ("M".equalsIgnoreCase(gender)) {
                    topBar.titleView.setText(StringUtils.getString(R.string.bh7, new Object[0]));
                }
            }

        }


        if(isSelf) {

            pageViews = new ArrayList<View>();
             followListView = new MyFollowListView(this, isSelf, uid);
            // The right (edit) button is shown only when the list reports that it loaded data, and
            // hidden otherwise.
            followListView.setDataLoadListener(new MyFollowListView.DataLoadListener() {
                @Override
                public void onDataLoaded(boolean hasData) {
                    hasFollowData=hasData;
                    if (hasFollowData){
                        topBar.rightButton.setVisibility(View.VISIBLE);
                    }else {
                        topBar.rightButton.setVisibility(View.GONE);
                    }
                }
            });
            followListView.setItemDataSelectedListener(new MyFollowListView.ItemDataSelectedListener() {
                @Override
                public void onItemDataSelected() {
                    // At least one checked uid moves to the selected state (unless already in it)
                    // with pink text; none goes back to plain edit mode with grey text.
                    List<String> checkedUids = followListView.getCheckedUids();
                    if (checkedUids != null && checkedUids.size() > 0) {
                        if (mode != 2) {
                            setMode(FOCUS_MODE_EDIT_SELECTED);
                        }
                        // Color is set after setMode because the selected state leaves the right
                        // button's text color unchanged.
                        topBar.rightButton.setTextColor(Color.parseColor("#FF3B80"));
                    } else {
                        setMode(FOCUS_MODE_EDIT);
                        // Runs after setMode(FOCUS_MODE_EDIT), so this grey replaces the a0u color
                        // that setMode gives the right button.
                        topBar.rightButton.setTextColor(Color.parseColor("#666666"));
                    }
                }
            });
            // Only the follow list's view goes into pageViews, so the pager has one page and
            // getCount returns 1.
            collectListView = new MyCollectProomListView(this, isSelf, uid);
            pageViews.add(followListView.getContentView());
            viewPager = (NoScrollViewPager) findViewById(R.id.a3a);
            pagerAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);

            tabStrip = (PagerSlidingTabStripEx) findViewById(R.id.aeh);
            tabStrip.setOnPagerTabClickListener(tabClickListener);
            tabStrip.setShouldExpand(true);
            tabStrip.setViewPager(viewPager);
            tabStrip.setTypeface(Typeface.DEFAULT, Typeface.BOLD);
            tabStrip.setTabBackground(R.color.xv);
            tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {}
                @Override
                public void onPageScrollStateChanged(int i) {}
                @Override
                public void onPageSelected(int i) {
                    // Page 0 with loaded data makes the button INVISIBLE (space kept); every other
                    // case removes it with GONE.
                    if (i == 0&&hasFollowData) {
                        topBar.rightButton.setVisibility(View.INVISIBLE);
                    } else {
                        topBar.rightButton.setVisibility(View.GONE);
                    }
                }
            });
            // The button stays hidden until the data-load callback reports data. setMode runs only
            // after followListView and viewPager are assigned, since it uses both.
            topBar.rightButton.setVisibility(View.GONE);
            setMode(FOCUS_MODE_NORMOR);
            tabStrip.setVisibility(View.GONE);
        } else { //不显示tab栏，只显示列表
            pageViews = new ArrayList<View>();
             followListView = new MyFollowListView(this, isSelf, uid);
            pageViews.add(followListView.getContentView());
            viewPager = (NoScrollViewPager) findViewById(R.id.a3a);
            pagerAdapter = new ViewPagerAdapter(pageViews);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setOffscreenPageLimit(1);
            tabStrip = (PagerSlidingTabStripEx) findViewById(R.id.aeh);
            tabStrip.setVisibility(View.GONE);
        }
        // Routes the back button through onClick to finish; in the own-list branch setMode has
        // already run, so this replaces the topBar listener it set.
        topBar.leftButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Lets each list view that was created free its own resources.
        if (followListView != null) {
            followListView.release();
        }

        if (collectListView != null) {
            collectListView.destroy();
        }
        hasFollowData=false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Toasts from the follow list are turned on while visible and turned off again in onStop.
        if (followListView != null) {
            followListView.enableToast();
        }
        if (collectListView != null) {
            collectListView.onResume();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (followListView != null) {
            followListView.disableToast();
        }

        if (collectListView != null) {
            collectListView.onStop();
        }
    }

    /**
     * The gender extra is added only when non-empty; without it onCreate keeps the bh7 title for
     * another user's list.
     */
    public static void start(Context context, String value, String gender) {
        Intent intent = new Intent(context, GuanzhuActivity.class);
        intent.putExtra(KEY_UID, value);
        if (!TextUtils.isEmpty(gender)) {
            intent.putExtra("gender", gender);
        }
        context.startActivity(intent);
    }


    private final View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 弹窗确认框
            final List<String> checkedUids = followListView.getCheckedUids();
            LivingLog.d(TAG, String.format("选择一键取消个数:%d", checkedUids.size()));
            // The confirmation dialog appears only when at least one uid is checked.
            if (checkedUids != null && checkedUids.size() > 0) {
                final CustomDialogNew dialog = new CustomDialogNew(GuanzhuActivity.this);
                dialog.setContent(String.format("您选中%d个用户，确定要取消吗？取消后不可恢复哦", checkedUids.size()));
                // Joins the checked uids with commas; count marks the first entry. Example:
                // ["a","b","c"] becomes "a,b,c".
                StringBuilder uids = new StringBuilder();
                int count = 0;
                for (String uid: checkedUids) {
                    if (count == 0) {
                        uids.append(uid);
                    } else {
                        uids.append(",");
                        uids.append(uid);
                    }
                    count++;
                }
                final String targetStr = uids.toString();
                // Outside taps do not close the dialog, so it needs an explicit confirm or cancel.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setDismissListener(new CustomDialogNew.DismissListener() {
                    @Override
                    public void onCLickOk() {
                        // 一键取消关注
                        if (!NetworkUtils.isNetworkConnected(GuanzhuActivity.this)) {
                            ToastUtils.showToast(GuanzhuActivity.this, "网络异常，请检查网络设置");
                            return;
                        }
                        UserNetHelper.cancelFollowBatch(targetStr, new ModelRequestListener<BaseBean>() {
                            @Override
                            public void onFailure(HttpError error, int i, String s, BaseBean bean) {
                                ToastUtils.showToast(GuanzhuActivity.this, "取消失败");
                            }

                            @Override
                            public void onResponse(BaseBean bean) {
                                LivingLog.d(TAG, bean.data);
                                // Success needs errno 0; the checked items are then removed from
                                // the list and the screen goes back to normal mode. Any other
                                // errno shows the failure toast and keeps the selection.
                                if (bean != null && bean.errno == 0) {
                                    ToastUtils.showToast(GuanzhuActivity.this, "已取消关注");
                                    followListView.removeItems(checkedUids);
                                    setMode(FOCUS_MODE_NORMOR);
                                } else {
                                    ToastUtils.showToast(GuanzhuActivity.this, "取消失败");
                                }
                            }

                            @Override
                            public void onAsyncResponse(BaseBean bean) {
                            }
                        });
                    }

                    @Override
                    public void onClickCancel() {
                        dialog.dismiss();
                    }

                    @Override
                    public void Trigger(Object o) {

                    }
                });
                dialog.show();
            }
        }
    };

    private final View.OnClickListener editClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Editing can start only from page 0, the follow list page.
            if (viewPager.getCurrentItem() != 0) {
                return;
            }
            setMode(FOCUS_MODE_EDIT);
        }
    };

    private final View.OnClickListener exitEditClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            setMode(FOCUS_MODE_NORMOR);
        }
    };

    /**
     * Mode values used by setMode; the name FOCUS_MODE_NORMOR is used as it stands.
     */
    public final static int FOCUS_MODE_NORMOR = 0;
    public final static int FOCUS_MODE_EDIT = 1;
    public final static int FOCUS_MODE_EDIT_SELECTED = 2;

    /**
     * Stores mode first, then rewires the top bar for it; a value that matches no branch is stored
     * but changes nothing else. Normal mode gives the right button "编辑" with editClickListener,
     * restores the back icon with topBar as its listener, turns list selection off and re-enables
     * scrolling. Both edit states label the right button "取消关注", turn the left button into "取消"
     * that exits editing, and lock scrolling.
     */
    public void setMode(int mode) {
        this.mode = mode;
        if (mode == FOCUS_MODE_NORMOR) {
            topBar.rightButton.setText("编辑");
            topBar.rightButton.setTextSize(14);
            topBar.rightButton.setTextColor(Color.parseColor("#666666"));
            topBar.rightButton.setEnabled(true);
            topBar.rightButton.setOnClickListener(editClickListener);
            topBar.leftButton.setText("");
            topBar.leftButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.a9l, 0, 0, 0);
            topBar.leftButton.setOnClickListener(topBar);
            followListView.setSelectMode(false);
            viewPager.setScrollEnabled(true);
            inManageMode = false;
        } else if (mode == FOCUS_MODE_EDIT) {
            topBar.rightButton.setText("取消关注");
            topBar.rightButton.setTextColor(getResources().getColor(R.color.a0u));
            topBar.leftButton.setText("取消");
            topBar.leftButton.setTextColor(getResources().getColor(R.color.a0u));
            topBar.leftButton.setTextSize(14);
            topBar.leftButton.setOnClickListener(exitEditClickListener);
            topBar.leftButton.setCompoundDrawables(null, null, null, null);
            followListView.setSelectMode(true);
            viewPager.setScrollEnabled(false);
            // In plain edit mode the right button keeps whatever listener it had but is disabled,
            // so it cannot trigger an unfollow until something is selected.
            topBar.rightButton.setEnabled(false);
            inManageMode = true;
        } else if (mode == FOCUS_MODE_EDIT_SELECTED) {
            topBar.rightButton.setText("取消关注");
            topBar.leftButton.setText("取消");
            topBar.leftButton.setTextColor(getResources().getColor(R.color.a0u));
            topBar.leftButton.setTextSize(14);
            topBar.leftButton.setOnClickListener(exitEditClickListener);
            topBar.leftButton.setCompoundDrawables(null, null, null, null);
            topBar.rightButton.setEnabled(true);
            // Only the selected state attaches the batch-unfollow action to the right button.
            topBar.rightButton.setOnClickListener(cancelClickListener);
            inManageMode = true;
            followListView.setSelectMode(true);
            viewPager.setScrollEnabled(false);
        }
    }

    /**
     * Serves the given views as pages, one per list entry. Titles are a fixed pair ("关注", "房间")
     * and do not depend on how many views there are.
     */
    private class ViewPagerAdapter extends PagerAdapter {

        private ArrayList<View> views;
        private List<String> titles;

        public ViewPagerAdapter(ArrayList<View> views) {
            this.views = views;
            titles = Arrays.asList(new String[] { "关注", "房间" });
        }

        private boolean isValidPosition(int position) {
            return position >= 0 && position < titles.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The stored view itself is added and returned as the page key, which is why
            // isViewFromObject compares by identity.
            container.addView(views.get(position));
            return views.get(position);
        }

        @Override
        public void  destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views.get(position));
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Positions outside the two titles return an empty title rather than throwing.
            if (!isValidPosition(position)) {
                return "";
            }
            return titles.get(position);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
