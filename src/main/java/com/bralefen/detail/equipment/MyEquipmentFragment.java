/*
 * Shows a bottom dialog, 60% of the screen tall, where the user browses owned equipment in five
 * pager tabs (types 2, 1, 4, 5, 6 in tab order) and wears or removes the selected item. Each child
 * fragment gets the shared itemClickListener. Its holders report selections into selectedItems,
 * keyed by equipment type, and read the selected position back through getItemStatus. Tab swipes
 * and tab clicks both go through onTabChanged, which sets currentType and refreshes the bottom bar
 * from that type's saved selection. The wear button passes the current selection to
 * wearOrUnwearItem, whose response patches the matching child fragment's list.
 */
package com.bralefen.detail.equipment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStripEx;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.TitleCardSecurityPostJsonRequest;
import com.bralefen.profile.views.NoScrollViewPager;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.snackbar.ActivityUtils;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserHttpManager;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.ToastUtils;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MyEquipmentFragment extends DialogFragment implements View.OnClickListener {
    private MyEquipmentChildFragment borderFragment;//边框
    private MyEquipmentChildFragment mountsFragment;//坐骑
    private MyEquipmentChildFragment titleFragment;//称号
    private MyEquipmentChildFragment miniCardFragment;//资料卡
    private MyEquipmentChildFragment chatBgFragment;//聊天气泡
    private NoScrollViewPager viewPager;
    private MyEquipmentPagerAdapter pagerAdapter;
    private PagerSlidingTabStripEx tabStrip;
    private View infoLayout;
    private TextView expiredText;
    private TextView wearButton;
    private int dialogHeight;
    /**
     * currentType starts at 2 because page 0 is the border tab; onTabChanged keeps it in step with
     * the pager position.
     */
    private int currentType = 2;// 当前展示的类型：2边框、1坐骑、4称号、5资料卡、6聊天气泡
    /**
     * Holds one selection per equipment type and keeps it across tab switches, so returning to a
     * tab restores its bottom bar; a later selection of the same type overwrites the entry.
     */
    private HashMap<Integer, MyEquipmentDataBean.MyEquipmentCurrentItem> selectedItems = new HashMap();

    public static MyEquipmentFragment newInstance() {
        return new MyEquipmentFragment();
    }

    /**
     * Computes dialogHeight once per instance, for example 1440 px on a 2400 px tall screen;
     * onStart applies it to the window.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 弹窗高度为屏幕高度的60%
        dialogHeight = (int) (DisplayUtils.getScreenHeight() * 0.6f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_equipment, container, false);
        initViews(view);
        return view;
    }

    /**
     * Sizes the window to full width and dialogHeight, anchored at the bottom. This runs before
     * super.onStart(), which shows the dialog, so the dialog first appears with these attributes.
     * If getDialog() or its window is null, the default size stays.
     */
    @Override
    public void onStart() {
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = dialogHeight;
                lp.gravity = Gravity.BOTTOM;
                window.setAttributes(lp);
            }
        }
        super.onStart();
    }

    @Override
    public int getTheme() {
        return R.style.MyEquipmentDialogStyle;
    }

    //页面切换的监听
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        // A swipe reports its new page with isTabClick false, so it is logged as a panel switch
        // rather than a tab click.
        @Override
        public void onPageSelected(int position) {
            super.onPageSelected(position);
            onTabChanged(position, false);
        }
    };

    //点击PagerItem的监听
    private PagerSlidingTabStripEx.OnPagerTabClickListener tabClickListener = new PagerSlidingTabStripEx.OnPagerTabClickListener() {
        @Override
        public void onTabClick(int position) {
            if (viewPager != null) {
                // pageChangeListener is detached while the pager moves, so a tab click runs
                // onTabChanged only once, below with true.
                viewPager.removeOnPageChangeListener(pageChangeListener);
                viewPager.setCurrentItem(position);
                viewPager.addOnPageChangeListener(pageChangeListener);
            }
            onTabChanged(position, true);
        }
    };

    //点击 Item的监听
    private MyEquipmentAdapter.OnItemClickListener itemClickListener = new MyEquipmentAdapter.OnItemClickListener() {
        // Holders call this when the user taps an item, and also when a list binds its first item
        // while its type has no selection yet.
        @Override
        public void onItemClick(int equipmentType, MyEquipmentDataBean.MyEquipmentItem item, int pos) {
            LivingLog.logDebug("liuwei", "------onItemClick equipmentType:" + equipmentType + " ,item:" + item + " ,pos:" + pos);
            //记录每个TYPE的位置
            selectedItems.put(equipmentType, new MyEquipmentDataBean.MyEquipmentCurrentItem(pos, item));
            // Selections can arrive for a type that is not current, for example from an offscreen
            // page binding its first item. They are stored and only reach the bottom bar once that
            // tab becomes current.
            if (currentType == equipmentType) {
                updateBottomInfo(item);
            }
        }

        //根据Type获取选中的位置
        @Override
        public int getItemStatus(int equipmentType) {
            // -1 means no item of this type has been chosen, which makes the holder at position 0
            // select itself when bound.
            if (selectedItems.containsKey(equipmentType)) {
                MyEquipmentDataBean.MyEquipmentCurrentItem currentItem = selectedItems.get(equipmentType);
                if (currentItem != null) {
                    return currentItem.position;
                }
            }
            return -1;
        }

        // The holder calls this after each user tap on a new item; here it does nothing.
        @Override
        public void onDataChanged() {
        }
    };

    //构造 ViewPager 的Fragment
    private List<BaseFragment> createChildFragments() {
        // The add order fixes pager positions 0 to 4, which onTabChanged maps to types 2, 1, 4, 5
        // and 6, so changing one requires changing the other. Each call also replaces the fields
        // that getFragmentForType returns.
        List<BaseFragment> childFragments = new ArrayList<>();
        borderFragment = MyBorderChildFragment.newInstance(itemClickListener);
        childFragments.add(borderFragment);

        mountsFragment = MyMountsChildFragment.newInstance(itemClickListener);
        childFragments.add(mountsFragment);

        titleFragment = MyTitleChildFragment.newInstance(itemClickListener);
        childFragments.add(titleFragment);

        miniCardFragment = MyMiniCardChildFragment.newInstance(itemClickListener);
        childFragments.add(miniCardFragment);


        chatBgFragment = MyChatBgChildFragment.newInstance(itemClickListener);
        childFragments.add(chatBgFragment);
        return childFragments;
    }

    private void initViews(View contentView) {
        // The page listener is attached before the adapter is set, so later page selections reach
        // onTabChanged.
        viewPager = (NoScrollViewPager) contentView.findViewById(R.id.equipment_view_pager);
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Keeps up to two pages on each side of the current one alive, so nearby tabs keep their
        // lists and holder state.
        viewPager.setOffscreenPageLimit(2);
        pagerAdapter = new MyEquipmentPagerAdapter(getChildFragmentManager());
        // The fragment list is filled before setAdapter so the pager sees all five pages on its
        // first count.
        pagerAdapter.setFragments(createChildFragments());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);

        tabStrip = contentView.findViewById(R.id.equipment_tab_strip);
        // The tab strip takes its titles from the adapter's getPageTitle.
        tabStrip.setOnPagerTabClickListener(tabClickListener);
        tabStrip.setShouldExpand(true);
        tabStrip.setViewPager(viewPager);
        tabStrip.setTabBackground(R.color.equipment_tab_color);

        infoLayout = contentView.findViewById(R.id.equipment_bottom_layout);
        expiredText = contentView.findViewById(R.id.equipment_expired_text);
        wearButton = contentView.findViewById(R.id.equipment_wear_button);
        wearButton.setOnClickListener(this);
        // The bottom bar starts hidden until an item of the current type is selected.
        updateBottomInfo(null);
    }

    /**
     * Maps the page position to its equipment type and logs either a tab-click event or a
     * panel-switch event with the tab name. It then shows the stored selection for that type, or
     * hides the bar. For example, position 3 sets currentType to 5 and restores the mini card
     * selection if one exists. A position outside 0 to 4 leaves currentType unchanged but still
     * refreshes the bar.
     */
    private void onTabChanged(int position, boolean isTabClick) {
        if (position == 0) {
            currentType = 2;
            if (isTabClick) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_BorderTab");
            } else {
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("tab", "border");
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SwitchPanel", statMap);
            }

        } else if (position == 1) {
            currentType = 1;
            if (isTabClick) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_MountTab");
            } else {
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("tab", "mount");
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SwitchPanel", statMap);
            }
        } else if (position == 2) {
            currentType = 4;
            if (isTabClick) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_TitleTab");
            } else {
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("tab", "title");
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SwitchPanel", statMap);
            }
        } else if (position == 3) {
            currentType = 5;
            if (isTabClick) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_MiniCardTab");
            } else {
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("tab", "minicard");
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SwitchPanel", statMap);
            }
        } else if (position == 4) {
            currentType = 6;
            if (isTabClick) {
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SpeechBubbleTab");
            } else {
                HashMap<String, String> statMap = new HashMap<>();
                statMap.put("tab", "speechbubble");
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "LivePage_SwitchPanel", statMap);
            }
        }
        // A missing key and a null entry are treated alike: the bar is hidden.
        if (selectedItems.containsKey(currentType)) {
            MyEquipmentDataBean.MyEquipmentCurrentItem selectItem = selectedItems.get(currentType);
            if (selectItem != null) {
                updateBottomInfo(selectItem.item);
            } else {
                updateBottomInfo(null);
            }
        } else {
            updateBottomInfo(null);
        }

    }

    /**
     * Checks the network first and only shows a toast when it is unavailable. Otherwise it turns
     * the item's current status into the requested one, logs the action and posts the request.
     * equipmentListener handles the result later.
     */
    private void wearOrUnwearItem(final int equipmentType, final MyEquipmentDataBean.MyEquipmentItem equipmentItem) {
        if (!HttpUtilsLite.isNetworkAvailable(AppEnvLite.getContext())) {
            ToastUtils.showToast(getContext(), com.qihoo.qchat.R.string.network_disabled);
        } else {
            //上报数据
            int status = -1;
            //status：1卸下，2佩戴
            if (equipmentItem.status == 2) {//已佩戴，取消佩戴
                status = 1;
            } else if (equipmentItem.status == 1) {//未佩戴，立即佩戴
                status = 2;
            }
            String statSubType = "";
            if (equipmentType == 2) {//边框
                statSubType = "border";
            } else if (equipmentType == 1) {//坐骑
                statSubType = "mount";
            } else if (equipmentType == 4) {//称号
                statSubType = "title";
            } else if (equipmentType == 5) {//资料卡
                statSubType = "minicard";
            } else if (equipmentType == 6) {//聊天气泡
                statSubType = "speechbubble";
            }

            // The tab name is empty for a type outside 1, 2, 4, 5 and 6. The event name depends
            // only on status == 1, so a requested wear (2) and the fallback -1 are both logged as
            // LivePage_WearNow.
            HashMap<String, String> statParams = new HashMap<>();
            statParams.put("tab", statSubType);
            EventAgentWrapper.onEvent(AppEnvLite.getContext(), status == 1 ?"LivePage_CancelWear":"LivePage_WearNow", statParams);

            final JsonRequestListener equipmentListener = new JsonRequestListener() {
                @Override
                public void onResponse(JSONObject object) {
                    // The response can arrive after the dialog is gone; a detached fragment skips
                    // all UI work.
                    if (isDetached()) {
                        return;
                    }
                    try {
                        // Only errno 0 is handled here. The user data refresh runs first, with
                        // equipmentType, and its callback ignores the result.
                        if (object != null && object.optInt("errno") == 0) {
                            //更新装备信息
                            new UserHttpManager().getMeWithCallback(equipmentType, new SyncMeCallBack() {
                                @Override
                                public void onSync(int errno) {
                                }
                            });

                            String responseStr = object.optString("data");
                            // data arrives as a JSON string and is parsed a second time. A parse
                            // error lands in the catch below and is shown through onFailure with
                            // errno -222.
                            JSONObject responseBean = new JSONObject(responseStr);

                            String equipmentid = responseBean.optString("equipmentid");
                            int subtype = responseBean.optInt("subtype");
                            int type = responseBean.optInt("type");
                            // This status is the server's, not the requested one; 1 means removed
                            // and selects the unwear toast.
                            int status = responseBean.optInt("status");

                            // The requesting tab's list is patched only when the server echoes
                            // the same equipment id, even if another tab is now visible.
                            if (TextUtils.equals(equipmentid, equipmentItem.equipmentId)) {
                                // The cast holds because every field getFragmentForType can return
                                // is declared as MyEquipmentChildFragment.
                                MyEquipmentChildFragment curFragment = (MyEquipmentChildFragment) getFragmentForType(equipmentType);
                                curFragment.updateEquipmentStatus(equipmentid, status);
                            }
                            ToastUtils.showToast(AppEnvLite.getContext(), status == 1 ? R.string.equipment_unwear_success : R.string.equipment_wear_success);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        onFailure(null, -222, e.getMessage(), null);
                    }
                }

                @Override
                public void onFailure(HttpError error, int errno, String message, JSONObject response) {
                    // Shows the message from the network layer or from the parse failure above.
                    if (isDetached()) {
                        return;
                    }
                    ToastUtils.showToastMessage(BaseApplication.getContext(), message);
                }
            };

            Map<String, String> params = new HashMap<>();
            // The f parameter goes into the URL query; the other fields go into the secured post
            // body.
            params.put("f", "wuye_android");
            String url = HttpUtils.buildUrl(HttpConstant.FEED.WEAR_EQUIPMENT, params);
            HttpRequest<JSONObject> request = new TitleCardSecurityPostJsonRequest(url, equipmentListener);
            /**
             * 装备ID
             */
            request.addSecurityPostParameter("equipmentid", equipmentItem.equipmentId);
            request.addSecurityPostParameter("type", equipmentItem.type);
            // type is taken from item.type while subtype carries item.equipmentType; the response
            // is read back under the same names.
            request.addSecurityPostParameter("subtype", equipmentItem.equipmentType);
            /**
             * 状态，1卸下，2佩戴
             */
            request.addSecurityPostParameter("status", status);
            request.addSecurityPostParameter("liveId", ActivityUtils.currentLiveId);
            // room_id is sent only inside a Proom room, and sceneType reflects the same check.
            if (ProomStateGetter.getInstance().isInProom()) {
                request.addSecurityPostParameter("room_id", ProomStateGetter.getInstance().getRoomId());
            }
            // 场景：在 Proom 房间内为2，否则为3
            request.addSecurityPostParameter("sceneType", ProomStateGetter.getInstance().isInProom() ? 2 : 3);
            HttpClient.send(request);
        }
    }

    /**
     * 更新底部佩戴信息
     */
    private void updateBottomInfo(MyEquipmentDataBean.MyEquipmentItem item) {
        // null hides the whole bar. Otherwise the expiry text and the button's background and
        // label follow item.status, where 2 means worn, so the button offers removal.
        if (item == null) {
            infoLayout.setVisibility(View.GONE);
        } else {
            infoLayout.setVisibility(View.VISIBLE);
            expiredText.setText(item.expiredStr);
            wearButton.setBackgroundResource(item.status == 2 ? com.qihoo.qchat.R.drawable.shape_rect_ff7f23_r18 : com.qihoo.qchat.R.drawable.shape_rect_ff2398_r18);
            wearButton.setText(item.status == 2 ? "取消佩戴" : "立即佩戴");
        }
    }

    /**
     * Inverse of the position-to-type mapping in onTabChanged; any unlisted type, including 2,
     * falls back to the border fragment.
     */
    private BaseFragment getFragmentForType(int type) {
        if (type == 1) {//坐骑
            return mountsFragment;
        } else if (type == 4) {//称号
            return titleFragment;
        } else if (type == 5) {//资料卡
            return miniCardFragment;
        } else if (type == 6) {//聊天气泡
            return chatBgFragment;
        } else {
            return borderFragment;
        }
    }

    @Override
    public void onClick(View v) {
        // Acts on the stored selection of the visible tab; with no selection for currentType the
        // click does nothing.
        if (v.getId() == R.id.equipment_wear_button) {
            MyEquipmentDataBean.MyEquipmentCurrentItem selectItem = selectedItems.get(currentType);
            if (selectItem != null && selectItem.item != null) {
                wearOrUnwearItem(currentType, selectItem.item);
            }

        }
    }

    /**
     * Serves the prebuilt child fragments by position; getItem returns the stored instances rather
     * than creating new ones.
     */
    public class MyEquipmentPagerAdapter extends FragmentStatePagerAdapter {
        private List<BaseFragment> fragments = new ArrayList<>();

        public MyEquipmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            // Out-of-range positions get an empty title instead of an exception.
            if (fragments == null) {
                return "";
            }
            if (position < 0 || position >= fragments.size()) {
                return "";
            }
            return fragments.get(position).getTabTitle();
        }

        /**
         * A null list is ignored and the previous pages stay. Otherwise the contents are replaced
         * while the list object itself stays the same.
         */
        public void setFragments(List<BaseFragment> childFragments) {
            if (childFragments == null) {
                return;
            }
            fragments.clear();
            fragments.addAll(childFragments);
        }
    }
}
