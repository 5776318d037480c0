/*
 * Shows a user's profile page. On view creation it reads the "uid" argument, creates a
 * PersonalProfileDataLoader for that id and starts a load. The loader answers through
 * onProfileLoaded or onProfileLoadFailed. A successful result is kept in profileBean, and
 * updateViews copies its author, contribution rank, gift totals, achievement and fan club parts
 * into the views that initViews looked up once. Most taps go through the single onClick switch on
 * view ids, while the group view has its own listener that either sends a join request or opens
 * the group chat. The loading flag lets only one load run at a time, and refresh, login changes
 * and the host's calls all reload through loadData.
 */
package com.bralefen.profile.ta;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.bean.Tags;
import com.bralefen.childmode.ChildModeDialogHelper;
import com.bralefen.dialog.user.DisplayConfigBean;
import com.bralefen.dialog.user.MiniGiftBean;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.fansgroup.view.FansGroupCountributeView;
import com.bralefen.h5.H5UrlConstants;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.me.FansActivity;
import com.bralefen.me.FocusActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.profile.adapter.AchievementAdapter;
import com.bralefen.profile.loader.PersonalProfileDataLoader;
import com.bralefen.profile.me.MeFragmentListener;
import com.bralefen.profile.views.FansCountributeView;
import com.bralefen.profile.views.LivingMoveImgView;
import com.bralefen.profile.views.PersonalGroupView;
import com.bralefen.profile.views.TagHorizontalScrollView;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NetworkDetector;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.scrollview.InnerScrollView;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class PersonalProfileFragment extends BaseFragment implements
        PersonalProfileDataLoader.LoadPersonalProfileDataListener, View.OnClickListener, MeFragmentListener {

    /**
     * Live room id copied from the author's living field on each update; 0 makes enterLiveRoom do
     * nothing.
     */
    private long roomId;
    /**
     * Recomputed on every loadData, not only in onViewCreated, because the logged-in user can
     * change while this page stays open.
     */
    private boolean isSelf; // 是否是查看自己的主页
    /**
     * Both flags start true and are only read in onClick, where a false value makes the focus or
     * fans entry ignore the tap.
     */
    private boolean followClickable = true;
    private boolean fansClickable = true;
    /**
     * Set by loadData and cleared in both loader callbacks, so a second loadData before the first
     * answers returns without starting another load.
     */
    private boolean loading;// 加载数据中
    /**
     * Owner id from the "uid" argument; it stays null when no arguments were given, and
     * TextUtils.equals then treats it as equal only to a null logged-in uid.
     */
    private String userId;
    /**
     * Tapping it runs enterLiveRoom through onClick; the close button inside it sets it GONE, and
     * nothing in this class shows it again.
     */
    public FrameLayout liveEntry;// 直播间入口
    /**
     * Reset by scrollToTop and toggled by setScrollEnabled; both check for null because the host
     * can call them before initViews has run.
     */
    private InnerScrollView scrollView;

    // user info
    private TextView nicknameView;// 昵称
    private TextView genderView;// 性别
    private TextView ageView;// 年龄
    private TextView occupationView; // 职业
    private TextView astroView;// 星座
    private TextView locationView;// 所在城市
    private TextView schoolView;// 学校
    private TextView verifiedView;// 认证信息
    private FansCountributeView fansContributeView;// 贡献榜
    private FansGroupCountributeView fansGroupContributeView; // 守护团

    // 直播间悬浮窗
    public LivingMoveImgView livingImage;

    /**
     * Given the inner scroll view in initViews and scrolled to its right end shortly after each
     * tag update.
     */
    public TagHorizontalScrollView tagScrollView;//	标签栏
    // 五个标签
    public TextView firstTagView;
    public TextView secondTagView;
    public TextView thirdTagView;
    public TextView fourthTagView;
    public TextView fifthTagView;
    /**
     * Opens the tag editor for the page owner through onClick.
     */
    public View tagAddButton;
    /**
     * Its mode decides what joinGroupClickListener does, and a successful join request switches it
     * to mode 3.
     */
    private PersonalGroupView groupView;

    /**
     * Gift totals whose text and tap behaviour updateViews sets from the display config: formatted
     * numbers or raw text, with or without a privacy toast.
     */
    private TextView sendTotalView;
    private TextView receiveTotalView;
    private TextView xsbTotalView;

    /**
     * Labels for the three totals; on one's own page each gets an extra string when that total is
     * hidden from others.
     */
    private TextView sendLabelView;
    private TextView receiveLabelView;
    private TextView xsbLabelView;

    /**
     * The whole section is clickable and is hidden when no achievement data came back; the
     * horizontal list inside forwards its touches to it.
     */
    private LinearLayout achievementLayout;
    private RecyclerView achievementList;

    /**
     * Created once per view in onViewCreated with the owner id and this fragment as the listener
     * for results.
     */
    private PersonalProfileDataLoader dataLoader;
    /**
     * Latest successful result; null until the first load succeeds, and updateViews and several
     * click paths return early or do nothing while it is null.
     */
    private PersonalProfileBean profileBean;

    /**
     * Read by openGroupChat for the group chat id.
     */
    private AuthorGroupBean authorGroup; // 家族

    /**
     * The arguments should hold the owner's id under "uid", which onViewCreated reads.
     */
    public static PersonalProfileFragment newInstance(Bundle args) {
        PersonalProfileFragment fragment = new PersonalProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires login first, then acts on the group view's mode: 2 sends a join request, 1 opens
     * the group chat, and any other mode does nothing.
     */
    private View.OnClickListener joinGroupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(getActivity());
                return;
            }
            // The cast holds because this listener is only attached to groupView, in initViews.
            PersonalGroupView pgv = (PersonalGroupView) v;
            int state = pgv.getMode();
            switch (state) {
                case 2:
                    sendJoinRequest();
                    break;
                case 1:
                    openGroupChat();
                    break;
            }
        }

        // Checks the network first so an offline tap only shows a toast. The reply arrives in the
        // listener, which toasts the server message on failure, or sets mode 3 and toasts success.
        private void sendJoinRequest() {
            if (!NetworkDetector.isNetworkAvailable(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(
                        R.string.fh));
                return;
            }
            HttpRequest<JSONObject> request = new JsonRequest(
                    0, String.format("https://%s/group/applyJoin", HttpConstant.GROUP_HOST), new JsonRequestListener() {

                @Override
                public void onFailure(HttpError error, int errno, String msg, JSONObject data) {
                    ToastUtils.showToast(BaseApplication.getContext(), msg);
                }

                @Override
                public void onResponse(JSONObject response) {
                    if (groupView != null) {
                        groupView.setMode(3);
                    }
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.a0n));
                }
            });

            // The author parameter is left out when no profile has loaded yet; the traceid below
            // is generated fresh for each request.
            if (profileBean != null
                    && profileBean.auchorBean != null) {
                request.addGetParameter("author", profileBean.auchorBean.getUid());
            }
            request.addGetParameter("traceid", CommonUtils.genTraceId());
            HttpClient.addRequest(request);
        }

        // Starts the group chat screen and passes the group's gid as "chat_id".
        private void openGroupChat() {
            Context context = getContext();
            Intent toGroup = new Intent(context, PepperGroupChatActivity.class);
            toGroup.putExtra("chat_id", authorGroup.getGid());
            context.startActivity(toGroup);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.v6, container, false);
    }

    /**
     * Order matters here. userId must be read before isSelf is computed, and isSelf must be set
     * before initViews hands it to the fan group view. The views must also exist before loadData,
     * because the loader's callback writes into them.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            userId = bundle.getString("uid");
        }
        isSelf = TextUtils.equals(userId, UserUtilsLite.getUid());

        initViews(view);
        dataLoader = new PersonalProfileDataLoader(userId,
                this);
        loadData();
    }

    /**
     * Stops the floating live image's animation before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        livingImage.stopAnimation();
        super.onDestroy();
    }

    /**
     * Looks up every view once and wires its listener. Most taps go to this fragment's onClick;
     * the exceptions are the group view, the close button of the live entry, and the achievement
     * list, which forwards its touches.
     */
    private void initViews(View v) {

        scrollView = (InnerScrollView) v.findViewById(com.qihoo.qchatkit.R.id.id_stickynavlayout_innerscrollview);
        // 4.4以下显示状态栏占位
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            View stateBarView = v.findViewById(R.id.c6h);
            stateBarView.setVisibility(View.VISIBLE);
        }

        fansContributeView = (FansCountributeView) v.findViewById(R.id.czt);
        fansContributeView.setOnClickListener(this);
        fansGroupContributeView = (FansGroupCountributeView) v.findViewById(R.id.an5);
        fansGroupContributeView.setOnClickListener(this);
        fansGroupContributeView.setSelf(isSelf);
        groupView = (PersonalGroupView) v.findViewById(R.id.azx);
        groupView.setOnClickListener(joinGroupClickListener);

        nicknameView = (TextView) v.findViewById(R.id.cof);
        genderView = (TextView) v.findViewById(R.id.coj);
        ageView = (TextView) v.findViewById(R.id.co4);
        occupationView = (TextView) v.findViewById(R.id.coa);
        astroView = (TextView) v.findViewById(R.id.co5);
        locationView = (TextView) v.findViewById(R.id.coc);
        schoolView = (TextView) v.findViewById(R.id.coh);
        verifiedView = (TextView) v.findViewById(R.id.cok);

        sendTotalView = (TextView) v.findViewById(R.id.caa);
        receiveTotalView = (TextView) v.findViewById(R.id.ca_);
        xsbTotalView = (TextView) v.findViewById(R.id.e7p);

        sendLabelView = (TextView) v.findViewById(R.id.eag);
        receiveLabelView = (TextView) v.findViewById(R.id.eaf);
        xsbLabelView = (TextView) v.findViewById(R.id.e7q);

        liveEntry = (FrameLayout) v.findViewById(R.id.cb5);
        liveEntry.setOnClickListener(this);
        livingImage = (LivingMoveImgView) v.findViewById(R.id.cb4);
        // Hides only the live entry; roomId is left as it is.
        View close = v.findViewById(R.id.cb3);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                liveEntry.setVisibility(View.GONE);
            }
        });

        // 五个标签
        firstTagView = (TextView) v.findViewById(R.id.c8b);
        firstTagView.setOnClickListener(this);
        secondTagView = (TextView) v.findViewById(R.id.c8d);
        secondTagView.setOnClickListener(this);
        thirdTagView = (TextView) v.findViewById(R.id.c8k);
        thirdTagView.setOnClickListener(this);
        fourthTagView = (TextView) v.findViewById(R.id.c8c);
        fourthTagView.setOnClickListener(this);
        fifthTagView = (TextView) v.findViewById(R.id.c8a);
        fifthTagView.setOnClickListener(this);
        //	标签新增按钮
        tagAddButton = v.findViewById(R.id.c8_);
        tagAddButton.setOnClickListener(this);
        tagScrollView = (TagHorizontalScrollView) v
                .findViewById(R.id.dp_);
        tagScrollView.setInnerScrollView(scrollView);

        achievementLayout = (LinearLayout) v.findViewById(R.id.bzx);
        achievementLayout.setOnClickListener(this);
        // These three views have no field; onClick matches their ids to copy the id, open the
        // focus list and open the fans list.
        v.findViewById(R.id.cva).setOnClickListener(this);
        v.findViewById(R.id.cv0).setOnClickListener(this);
        v.findViewById(R.id.cux).setOnClickListener(this);
        achievementList = (RecyclerView) v.findViewById(R.id.d_7);
        // Every touch on the list goes to the layout's onTouchEvent and returns its result, so a
        // tap on the list acts as a tap on the section that opens achievements.
        achievementList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return achievementLayout.onTouchEvent(event);
            }
        });
        // Horizontal list of medals, filled later by updateViews through the adapter's setData.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        achievementList.setLayoutManager(layoutManager);
        achievementList.setAdapter(new AchievementAdapter(getContext(),
                40,
                40,
                18));
    }

    // 去加载详资资料
    public void loadData() {
        // Returns while a load is in flight; the flag is cleared in either loader callback.
        if (loading) {
            return;
        }
        loading = true;
        // Refreshed here because onLoginStateChanged also reloads through this method after the
        // logged-in user changes.
        isSelf = TextUtils.equals(userId, UserUtilsLite.getUid());
        dataLoader.load();
    }


    /**
     * Does nothing until a profile has loaded. It passes the owner's uid and gender, and logs the
     * click event only when viewing someone else's page.
     */
    private void openFansList() {
        if (profileBean != null && profileBean.auchorBean != null) {
            Intent fansIntent = new Intent(getActivity(), FansActivity.class);
            fansIntent.putExtra("uid", userId);
            fansIntent.putExtra("gender", profileBean.auchorBean.gender);
            startActivity(fansIntent);
            if (!isSelf) {
                HashMap<String, String> extraMap = new HashMap<>();
                extraMap.put("from", "profile");
                EventAgentWrapper.onEvent(getActivity(), "personal_fans_list_click", extraMap);
            }
        }
    }

    /**
     * Takes the uid from the loaded author rather than from userId, and logs the entry event on
     * every open.
     */
    private void openFocusList() {
        if (profileBean != null && profileBean.auchorBean != null) {
            Intent fansIntent = new Intent(getActivity(), FocusActivity.class);
            fansIntent.putExtra("uid", profileBean.auchorBean.uid);
            fansIntent.putExtra("gender", profileBean.auchorBean.gender);
            startActivity(fansIntent);
            EventAgentWrapper.onEvent(getActivity(), "personal_focus_list_enter");
        }
    }


    // 打开某个标签
    private void openTag(String topic) {
        // Empty text is ignored. For a topic such as music, the query is tag_music and the banner
        // key is banner_tag_music.
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        String query = "tag_" + topic;
        String banner = "banner_" + query;
        ActivityJumpUtils.jumpTopicListCategoryActivity(getContext(), topic, query, banner, false, false);
    }

    /**
     * Requires login. A stored tab of 0 maps to sort 2, and any other value maps to sort 1. On
     * one's own page the call passes 0 and that sort; on other pages it always passes 2 and 1.
     */
    private void openFansGroup() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity());
            return;
        }
        int sort = PreferenceManager.getFansGroupTab();
        if (sort == 0) {
            sort = 2;
        } else {
            PreferenceManager.getFansGroupTab();
            sort = 1;
        }
        // Nothing opens until a loaded profile carries a uid.
        if (profileBean != null && profileBean.auchorBean != null) {
            if (profileBean.auchorBean.uid != null) {
                PersonalFansGroupActivity.start(
                        profileBean.auchorBean.uid, getActivity(),
                        isSelf ? 0 : 2, isSelf ? sort : 1);
            }
        }
    }

    private void enterLiveRoom() {
        // Nothing happens in child mode or when roomId is 0, the user not being live.
        if (!ChildModeDialogHelper.isChildMode() && roomId != 0) {
            ActivityJumpCenter.launchByPlayTid(getContext(), String.valueOf(roomId), "personal_page");
        }
    }

    @SuppressLint("SetTextI18n")
    public void updateViews() {
        if (profileBean == null) {
            return;
        }
        AuchorBean auchor = profileBean.auchorBean;
        // the live id of the room the user is live in (the user info is asked with_living), 0 when not live
        roomId = auchor.living;

        String unknown = StringUtils.getString(R.string.aj6);
        // Views hidden here are made visible again when a later refresh has values for them.
        if (TextUtils.isEmpty(auchor.nickname)) {
            nicknameView.setVisibility(View.INVISIBLE);
        } else {
            nicknameView.setVisibility(View.VISIBLE);
            nicknameView.setText(auchor.nickname);
        }
        // Only the two known gender types show the label; any other value hides it.
        AuchorBean.GENDER_TYPE g = auchor.getGenderTyle();
        if (g == AuchorBean.GENDER_TYPE.FEMALE) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setText(StringUtils.getString(R.string.bwl));
        } else if (g == AuchorBean.GENDER_TYPE.MALE) {
            genderView.setVisibility(View.VISIBLE);
            genderView.setText(StringUtils.getString(R.string.bwk));
        } else {
            genderView.setVisibility(View.GONE);
        }

        // NumberUtils.getAge parses the birthday with the yyyy-MM-dd pattern; a result of 0 or
        // less hides the age view.
        int age = NumberUtils.getAge(
                "yyyy-MM-dd", auchor.birthday);
        if (age > 0) {
            ageView.setVisibility(View.VISIBLE);
            ageView.setText(StringUtils.getString(R.string.but,
                    age));
        } else {
            ageView.setVisibility(View.GONE);
        }

        // Only the first occupation entry is shown. A null tags object, a null or empty list, or
        // an empty first entry falls back to the placeholder text that astro and school also use.
        String occupation = "";
        Tags tags = auchor.tags;
        if (tags != null && tags.occupation != null
                && tags.occupation.size() > 0) {
            occupation = auchor.tags.occupation.get(0);
        }
        if (TextUtils.isEmpty(occupation)) {
            occupationView.setText(R.string.brg);
        } else {
            occupationView.setText(occupation);
        }

        if (TextUtils.isEmpty(auchor.astro)) {
            astroView.setText(R.string.brg);
        } else {
            astroView.setText(auchor.astro);
        }

        // Location has its own fallback string, unlike the fields above.
        if (TextUtils.isEmpty(auchor.location)) {
            locationView.setText(StringUtils.getString(R.string.bvx));
        } else {
            locationView.setText(auchor.location);
        }

        String school = auchor.vs_school;
        if (TextUtils.isEmpty(school)) {
            schoolView.setText(R.string.brg);
        } else {
            schoolView.setText(school);
        }

        // 认证信息
        if (TextUtils.isEmpty(auchor.getVerifiedDes())) {
            verifiedView.setText(com.qihoo.qchatkit.R.string.desc_default_text);
        } else {
            verifiedView.setText(auchor.getVerifiedDes());
        }

        // 个人标签
        List<String> list = new ArrayList<String>();
        // Copies the makings tags into a new list so updateTags never gets null; an empty list
        // leaves all five tag views hidden.
        if (auchor.tags != null && auchor.tags.makings != null) {
            list.addAll(auchor.tags.makings);
        }

        updateTags(list);
        // 贡献榜
        RankGiftDataBean rankGiftDataBean = profileBean.rankGiftDataBean;
        // When the rank is null or empty, updateContributors is skipped and the avatars from an
        // earlier load stay.
        if (rankGiftDataBean != null && rankGiftDataBean.rank != null && !rankGiftDataBean.rank.isEmpty()) {
            updateContributors(rankGiftDataBean.rank);
        }
        // 送礼、收礼统计
        MiniProfileData miniProfile = profileBean.miniProfileData;
        // The totals change only when both the gift data and its display config are present;
        // otherwise the views keep their earlier text.
        if (miniProfile != null && miniProfile.disRewardTotal != null) {
            MiniGiftBean profileMiniGift = miniProfile.disRewardTotal;
            DisplayConfigBean dc = profileMiniGift.display_config;
            if (dc != null) {
                // On one's own page every total is formatted and has no tap listener, and a label
                // gets the extra string when that total is hidden from others.
                if (dc.self) {
                    sendTotalView.setText(NumberUtils.formatNumber(profileMiniGift.display_totalsend));
                    sendTotalView.setOnClickListener(null);
                    String send = "";
                    if (dc.hidden_sender) {
                        send = StringUtils.getString(R.string.buu);
                    }
                    sendLabelView.setText(StringUtils.getString(R.string.bvr, send));
                    receiveTotalView.setText(NumberUtils.formatNumber(profileMiniGift.display_totalreceive));
                    receiveTotalView.setOnClickListener(null);
                    String receive = "";
                    if (dc.hidden_receiver) {
                        receive = StringUtils.getString(R.string.buu);
                    }
                    receiveLabelView.setText(StringUtils.getString(R.string.bvq, receive));
                    xsbTotalView.setText(NumberUtils.formatNumber(profileMiniGift.display_totalxsb));
                    xsbTotalView.setOnClickListener(null);
                    String xsb = "";
                    if (dc.hidden_receiver_xsb) {
                        xsb = StringUtils.getString(R.string.buu);
                    }
                    xsbLabelView.setText(StringUtils.getString(R.string.bvg, xsb));
                } else {
                    // On another's page a hidden total shows the server's display text as it is
                    // and shows a privacy toast on tap; a visible total is formatted and has no
                    // listener. All three labels get an empty argument.
                    sendTotalView.setText(dc.hidden_sender ? profileMiniGift.display_totalsend : NumberUtils.formatNumber(profileMiniGift.display_totalsend));
                    sendTotalView.setOnClickListener(dc.hidden_sender ? view -> onSendTotalClick(view) : null);
                    receiveTotalView.setText(dc.hidden_receiver ? profileMiniGift.display_totalreceive : NumberUtils.formatNumber(profileMiniGift.display_totalreceive));
                    receiveTotalView.setOnClickListener(dc.hidden_receiver ? view -> onReceiveTotalClick(view) : null);
                    xsbTotalView.setText(dc.hidden_receiver_xsb ? profileMiniGift.display_totalxsb : NumberUtils.formatNumber(profileMiniGift.display_totalxsb));
                    xsbTotalView.setOnClickListener(dc.hidden_receiver_xsb ? view -> onXsbTotalClick(view) : null);
                    sendLabelView.setText(StringUtils.getString(R.string.bvr, ""));
                    receiveLabelView.setText(StringUtils.getString(R.string.bvq, ""));
                    xsbLabelView.setText(StringUtils.getString(R.string.bvg, ""));
                }
            }
        }

        AchievementMedalListBean profileAchievementList = profileBean.achievementMedalListBean;
        // With no achievement data, the section is hidden; a later refresh with data shows it again.
        if (profileAchievementList != null && profileAchievementList.list != null && achievementList.getAdapter() instanceof AchievementAdapter) {
            achievementLayout.setVisibility(View.VISIBLE);
            ((AchievementAdapter) achievementList.getAdapter()).setData(profileAchievementList.list);
        } else {
            achievementLayout.setVisibility(View.GONE);
        }

        // 守护团
        if (auchor.fan_club != null) {
            fansGroupContributeView.setMembers(auchor.fan_club.members);
        }
    }

    // 隐私数据，点击时提示
    private void onSendTotalClick(View view) {
        showPrivacyToast();
    }

    private void onReceiveTotalClick(View view) {
        showPrivacyToast();
    }

    private void onXsbTotalClick(View view) {
        showPrivacyToast();
    }

    /**
     * All three hidden-total clicks share this one toast.
     */
    private void showPrivacyToast() {
        ToastUtils.showToastRes(
                BaseApplication.getContext(),
                R.string.ai_);
    }

    // 设置贡献榜布局显示
    private void updateContributors(final List<RankGiftItemBean> items) {
        // Takes at most the first three entries and skips any without a user or avatar. With
        // entries one and three valid and entry two lacking an avatar, two images are set.
        if (items == null || items.isEmpty()) {
            return;
        }
        int size = items.size();
        List<String> datas = new ArrayList<String>();
        for (int i = 0; i < size; i++) {
            if (i >= 3) {
                break;
            }
            RankGiftItemBean rb = items.get(i);
            if (rb != null && rb.user != null
                    && !TextUtils.isEmpty(rb.user.avatar)) {
                datas.add(rb.user.avatar);
            }
        }
        fansContributeView.setImages(datas);
    }

    // 显示标签布局
    private void updateTags(List<String> tags) {
        // All five views are hidden first, so a shorter list after a longer one leaves no old tags
        // showing. At most five appear: with seven tags the first five show, with two tags only
        // the first and second views. The scroll view is made visible only when there are tags and
        // is not hidden here otherwise.
        firstTagView.setVisibility(View.GONE);
        secondTagView.setVisibility(View.GONE);
        thirdTagView.setVisibility(View.GONE);
        fourthTagView.setVisibility(View.GONE);
        fifthTagView.setVisibility(View.GONE);
        if (tags != null && tags.size() > 0) {
            tagScrollView.setVisibility(View.VISIBLE);
            int size = tags.size();
            int maxTags = 5;
            for (int i = 0; i < maxTags && i < size; i++) {
                String tag = tags.get(i);
                if (i == 0) {
                    firstTagView.setVisibility(View.VISIBLE);
                    firstTagView.setText(tag);
                } else if (i == 1) {
                    secondTagView.setVisibility(View.VISIBLE);
                    secondTagView.setText(tag);
                } else if (i == 2) {
                    thirdTagView.setVisibility(View.VISIBLE);
                    thirdTagView.setText(tag);
                } else if (i == 3) {
                    fourthTagView.setVisibility(View.VISIBLE);
                    fourthTagView.setText(tag);
                } else if (i == 4) {
                    fifthTagView.setVisibility(View.VISIBLE);
                    fifthTagView.setText(tag);
                }
            }
        }
        // After 200 ms, when the new tags have been laid out, scrolls to the right end unless the
        // fragment is no longer valid by then.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null && !isFragmentInvalid()) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    @Override
    public void onProfileLoaded(PersonalProfileBean data) {
        loading = false;
        if (isFragmentInvalid()) {
            return;
        }
        profileBean = data;
        updateViews();
    }

    @Override
    public void onProfileLoadFailed() {
        loading = false;
        if (isFragmentInvalid()) {
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.cb5) { // 直播间入口
            enterLiveRoom();

        } else if (id == R.id.czt) {// 贡献榜
            FansCountributeView.openContributeList(userId,
                    getActivity());
        } else if (id == R.id.cva) {
            if (profileBean == null) {
                return;
            }
            AuchorBean auchorBean = profileBean.auchorBean;
            // Copies display_uid when it is set and the real uid otherwise.
            String uid = TextUtils.isEmpty(auchorBean.display_uid) ? auchorBean.getUid() : auchorBean.getDisplayUid();
            UserUtils.copyToClipboard(uid, StringUtils.getString(R.string.bv5));
        } else if (id == R.id.cv0) {// 我关注的
            if (!followClickable) {
                return;
            }
            openFocusList();
        } else if (id == R.id.cux) {// 我的粉丝
            if (!fansClickable) {
                return;
            }
            openFansList();
        } else if (id == R.id.c8b ||
                id == R.id.c8d || id == R.id.c8k ||
                id == R.id.c8c || id == R.id.c8a ||
                id == R.id.cie) {
            openTag(((TextView) v).getText()
                    .toString());
        } else if (id == R.id.c8_) {
            // Opens the tag editor for the page owner and logs two events for the add-tag tap.
            SetMakingsTagsActivity.start(getContext(),
                    userId, null, "personal_page_tag");
            EventAgentWrapper.onEvent(getContext(),
                    "others_minicard_add_tag");
            EventAgentWrapper.onTagButtonClick(getContext(), "personal_page_tag");
        } else if (id == R.id.an5) {
            openFansGroup();
        } else if (id == R.id.bzx) {
            openAchievement();
        }
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    /**
     * A login or logout changes whose page counts as one's own, so the profile is loaded again.
     */
    @Override
    public void onLoginStateChanged(boolean isLoginSucc) {
        loadData();
    }

    /**
     * Coming back to this page shows its top.
     */
    @Override
    public void onResume2() {
        scrollToTop();
    }

    @Override
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Writes the inner scroll view's flag directly; does nothing before the view exists.
     */
    public void setScrollEnabled(boolean canScroll) {
        if (scrollView != null) {
            scrollView.scrollEnabled = canScroll;
        }
    }

    /**
     * Compares the ids again instead of reading isSelf to choose which entrance event to log. It
     * then opens the achievement H5 page for userId with the title bar and title text colours set.
     */
    private void openAchievement() {
        if (TextUtils.equals(userId, UserUtilsLite.getUid())) {
            EventAgentWrapper.onEvent(getContext(), "GERENYE_chengjiu_entrance");
        } else {
            EventAgentWrapper.onEvent(getContext(), "TARENYE_chengjiu_entrance");
        }
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT);
        inner.setUid(userId);
        inner.setTitleTextColor(com.qihoo.qchat.R.color.color_gray_222222);
        inner.setTitleBarColor(com.qihoo.qchat.R.color.color_white_ffffff);
        inner.start();
    }
}
