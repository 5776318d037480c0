/*
 * Shows one user's profile page and lets the viewer act on it. onViewCreated reads "uid" from the
 * arguments, works out whether the page belongs to the logged-in user, wires the views and starts
 * a PersonalProfileDataLoader. The loader reports back through onLoadSuccess or onLoadFailed, and
 * both clear the isLoading flag that loadData uses to drop overlapping requests. On success the
 * bean is stored and bindProfile fills the names, tags, rank avatars, gift totals, medals and
 * fan-club members. Clicks mostly go through the shared onClick, while the group view has its own
 * listener that handles login, a join request over HTTP, or opening a group chat.
 */
package com.ixvavan.kuaiya.profile.ta;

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
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseFragment;
import com.bralefen.bean.AchievementMedalListBean;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorGroupBean;
import com.bralefen.dialog.user.MiniGiftBean;
import com.bralefen.fansgroup.mygroup.PersonalFansGroupActivity;
import com.bralefen.fansgroup.view.FansGroupCountributeView;
import com.bralefen.h5.H5UrlConstants;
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
import com.bralefen.profile.views.PersonalGroupView;
import com.bralefen.ranklist.bean.RankGiftDataBean;
import com.bralefen.ranklist.bean.RankGiftItemBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.NetworkDetector;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.scrollview.InnerScrollView;
import com.ixvavan.kuaiya.R;
import com.bralefen.base.BaseApplication;
import com.ixvavan.kuaiya.me.FensiActivity;
import com.ixvavan.kuaiya.me.GuanzhuActivity;
import com.ixvavan.kuaiya.tagging.SetMakingsTagsActivity;
import com.qihoo.qchat.utils.CommonUtils;
import com.qihoo.qchatkit.activity.PepperGroupChatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves three roles: it receives the loader's callbacks, handles clicks for most child views, and
 * answers the MeFragmentListener hooks refresh, setExpanded and scrollToTop.
 */
public class PersonalProfileFragment extends BaseFragment implements PersonalProfileDataLoader.LoadPersonalProfileDataListener, View.OnClickListener, MeFragmentListener {
    private PersonalProfileDataLoader dataLoader;

    private InnerScrollView scrollView;

    /**
     * Both flags start true and are only read in onClick; when one is false the matching click
     * returns before opening its list.
     */
    private boolean fansEnabled = true;
    private boolean focusEnabled = true;

    private FansCountributeView fansView;

    private FansGroupCountributeView fansGroupView;

    private TextView nicknameText;

    private TextView genderText;

    private TextView ageText;

    private TextView occupationText;

    private TextView astroText;

    private TextView locationText;

    private TextView schoolText;

    private TextView verifiedText;

    /**
     * 送出金额文本
     */
    private TextView sentAmountText;

    /**
     * 收到金额文本
     */
    private TextView receivedAmountText;

    /**
     * Xsb 数量文本
     */
    private TextView xsbText;

    /**
     * 送出金额 国际化
     */
    private TextView sendLabelText;

    /**
     * 收到金额 国际化
     */
    private TextView receiveLabelText;

    /**
     * Xsb 国际化
     */
    private TextView xsbLabelText;

    public HorizontalScrollView tagScrollView;
    public View addTagButton;

    public TextView tagText1;
    public TextView tagText2;
    public TextView tagText3;

    /**
     * Stays null until the first successful load, so every open and bind method checks it before
     * reading author data.
     */
    private PersonalProfileBean profileBean;

    /**
     * Comes from the "uid" argument and stays null when no arguments were given; TextUtils.equals
     * counts two nulls as equal when isSelf is worked out.
     */
    private String uid;

    private AuthorGroupBean authorGroup;

    private LinearLayout achievementEntry;

    private RecyclerView achievementList;

    /**
     * Recomputed on every loadData, but fansGroupView receives it only once, in initViews.
     */
    private boolean isSelf;

    /**
     * Set in loadData and cleared in both loader callbacks, so at most one load is in flight at a
     * time.
     */
    private boolean isLoading;

    private PersonalGroupView groupView;

    /**
     * The bundle should carry a "uid" string, which onViewCreated reads.
     */
    public static PersonalProfileFragment newInstance(Bundle bundle) {
        PersonalProfileFragment fragment = new PersonalProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Must run after isSelf is set, because the fans group view takes it here; it also installs
     * the adapter that bindProfile later looks up by type.
     */
    private void initViews(View root) {

        scrollView = root.findViewById(R.id.aup);
        // On API levels below 19 an extra view from the layout is made visible; on newer levels it
        // keeps the visibility the layout gives it.
        if (Build.VERSION.SDK_INT < 19) {
            root.findViewById(R.id.bme).setVisibility(View.VISIBLE);
        }

        // Its click reaches onClick under R.id.cbe and opens the contribution page for uid.
        fansView = root.findViewById(R.id.cbe);
        fansView.setOnClickListener(this);

        fansGroupView = root.findViewById(R.id.aei);
        fansGroupView.setOnClickListener(this);
        fansGroupView.setSelf(isSelf);

        groupView = root.findViewById(R.id.apk);
        // Uses its own listener rather than onClick, because the outcome depends on the view's
        // current action and on login state.
        groupView.setOnClickListener(groupClickListener);

        nicknameText = root.findViewById(R.id.c2l);
        genderText = root.findViewById(R.id.c2p);
        ageText = root.findViewById(R.id.c2_);
        occupationText = root.findViewById(R.id.c2g);
        astroText = root.findViewById(R.id.c2a);
        locationText = root.findViewById(R.id.c2i);
        schoolText = root.findViewById(R.id.c2n);
        verifiedText = root.findViewById(R.id.c2q);

        sentAmountText = root.findViewById(R.id.bqi);
        receivedAmountText = root.findViewById(R.id.bqh);
        xsbText = root.findViewById(R.id.dam);

        //国际化语言
        sendLabelText = root.findViewById(R.id.dcr);
        receiveLabelText = root.findViewById(R.id.dcq);
        xsbLabelText = root.findViewById(R.id.dan);

        // All three tag views share one case in onClick.
        tagText1 = root.findViewById(R.id.bo2);
        tagText1.setOnClickListener(this);

        tagText2 = root.findViewById(R.id.bo3);
        tagText2.setOnClickListener(this);

        tagText3 = root.findViewById(R.id.bo7);
        tagText3.setOnClickListener(this);

        // Opens the tag editor through onClick under R.id.bo1.
        addTagButton = root.findViewById(R.id.bo1);
        addTagButton.setOnClickListener(this);

        tagScrollView = root.findViewById(R.id.cx4);

        achievementEntry = root.findViewById(R.id.bhq);
        achievementEntry.setOnClickListener(this);
        achievementList = root.findViewById(R.id.ck3);
        // Forwards every touch on the horizontal list to the entry row, so a tap on the list acts
        // like a tap on the entry and reaches openAchievements. Returning the entry's result means
        // that when the entry consumes the event, the RecyclerView's own handling is skipped.
        achievementList.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return achievementEntry.onTouchEvent(motionEvent);
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        achievementList.setLayoutManager(linearLayoutManager);
        // The adapter must be an AchievementAdapter, because bindProfile checks the adapter's type
        // before it passes the medals in.
        achievementList.setAdapter(new AchievementAdapter(getContext(), 40, 40, 18));
    }

    /**
     * Passes the fragment's uid and the loaded gender to the fans list; the analytics event is
     * sent only when the profile is someone else's.
     */
    private void openFansList() {
        if (profileBean == null || profileBean.author == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), FensiActivity.class);
        intent.putExtra("uid", uid);
        intent.putExtra("gender", profileBean.author.gender);
        startActivity(intent);

        if (!isSelf) {
            HashMap<String, String> eventParam = new HashMap<>();
            eventParam.put("from", "profile");
            EventAgentWrapper.onEvent(getActivity(), "personal_fans_list_click", eventParam);
        }
    }

    /**
     * Unlike the fans list, this takes the uid from the loaded author rather than the fragment
     * argument, and it logs its event on every open.
     */
    private void openFocusList() {
        if (profileBean == null || profileBean.author == null) {
            return;
        }
        Intent intent = new Intent(getActivity(), GuanzhuActivity.class);
        intent.putExtra("uid", profileBean.author.uid);
        intent.putExtra("gender", profileBean.author.gender);
        startActivity(intent);
        EventAgentWrapper.onEvent(getActivity(), "personal_focus_list_enter");
    }

    /**
     * Picks one of two event names by repeating the isSelf comparison, then opens the achievement
     * web page for uid with two theme colours.
     */
    private void openAchievements() {
        if (TextUtils.equals(uid, UserUtilsLite.getUserId())) {
            EventAgentWrapper.onEvent(context, "GERENYE_chengjiu_entrance");
        } else {
            EventAgentWrapper.onEvent(context, "TARENYE_chengjiu_entrance");
        }
        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(H5UrlConstants.ACHIEVEMENT_URL);
        inner.setUid(uid);
        inner.setPrimaryColor(R.color.hl);
        inner.setSecondaryColor(R.color.mr);
        inner.start();
    }

    /**
     * A logged-out user is sent to login instead. Otherwise the type is 0 for the owner's page and
     * 2 for anyone else's, and a null bean, author or uid ends the call without doing anything.
     */
    private void openFansGroup() {
        if (!UserUtilsLite.isLogin()) {
            ActivityJumpUtils.jumpLoginActivity(getActivity());
            return;
        }
        if (profileBean != null) {
            AuchorBean author = profileBean.author;
            if (author != null) {
                String uid = author.uid;
                if (uid != null) {
                    int type;
                    if (isSelf) {
                        type = 0;
                    } else {
                        type = 2;
                    }
                    PersonalFansGroupActivity.start(uid, getActivity(), type);
                }
            }
        }
    }
    /**
     * Attached as the click handler on gift amounts that the owner has hidden, and only when
     * someone else is viewing the page.
     */
    private void showHiddenToast() {
        ToastUtils.showToastRes(getContext(), R.string.acc);
    }

    /**
     * isLoading is cleared before the validity check, so a later refresh can start even if this
     * fragment is no longer valid.
     */
    @Override
    public void onLoadFailed() {
        isLoading = false;
        if (isFragmentInvalid()) {
            return;
        }
    }

    @Override
    public void refresh() {
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; the fans and focus cases first check their enable
        // flags.
        switch (v.getId()) {
            case R.id.c7u:
                if (!fansEnabled) {
                    return;
                }
                openFansList();
                break;
            case R.id.c7x:
                if (!focusEnabled) {
                    return;
                }
                openFocusList();
                break;
            case R.id.c88:
                if (profileBean == null) {
                    return;
                }
                AuchorBean author = profileBean.author;
                // Copies display_uid when it is non-empty and the plain uid otherwise, using a
                // string resource as the clipboard label.
                UserUtils.copyToClipboard(TextUtils.isEmpty(author.display_uid) ? author.getUid() : author.getDisplayUid(), StringUtils.getString(R.string.bma));
                break;
            case R.id.bo1:
                // The same source string goes both to the tag editor and to the tag-button
                // analytics call, so the two records match.
                SetMakingsTagsActivity.launchWithSource(context, uid, null,"personal_page_tag");
                EventAgentWrapper.onEvent(context, "others_minicard_add_tag");
                EventAgentWrapper.onTagButtonClick(context, "personal_page_tag");
                break;
            case R.id.bo2:
            case R.id.bo3:
            case R.id.bo7:
            case R.id.bwp:
                String tag = ((TextView) v).getText().toString();

                break;
            case R.id.bhq:
                openAchievements();
                break;
            case R.id.aei:
                openFansGroup();
                break;
            case R.id.cbe:
                // Opens the contribution page for the fragment's uid without needing a loaded
                // profile.
                FansCountributeView.jumpToContribute(uid, getActivity());
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates the layout; the views are looked up and wired in onViewCreated.
        return inflater.inflate(R.layout.re, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The order matters: uid first, then isSelf, then initViews (which reads isSelf), then the
        // loader built from uid, then the first load.
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            uid = args.getString("uid");
        }
        isSelf = TextUtils.equals(uid, UserUtilsLite.getUserId());

        initViews(view);

        dataLoader = new PersonalProfileDataLoader(uid, this);
        loadData();
    }

    @Override
    public void setExpanded(boolean expanded) {
        // Before the view exists scrollView is null and the call is ignored.
        if (scrollView != null) {
            scrollView.expanded = expanded;
        }
    }

    /**
     * A call made while isLoading is true is dropped, not queued. For example, two quick refreshes
     * start only one load, and the next refresh is accepted once a callback has cleared the flag.
     */
    public void loadData() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        // Recomputed here so that a login or logout between loads is reflected in later clicks and
        // bindings.
        isSelf = TextUtils.equals(uid, UserUtilsLite.getUserId());
        dataLoader.load();
    }

    @SuppressLint("SetTextI18n")
    public void bindProfile() {
        if (profileBean == null) {
            return;
        }
        AuchorBean author = profileBean.author;

        String undisClosedText = StringUtils.getString(R.string.ad6);
        // The nickname view is made invisible rather than gone, so it keeps its layout space. These
        // hidden views are made visible again when a later bind has values for them.
        if (TextUtils.isEmpty(author.nickname)) {
            nicknameText.setVisibility(View.INVISIBLE);
        } else {
            nicknameText.setVisibility(View.VISIBLE);
            nicknameText.setText(author.nickname);
        }

        // Only FEMALE and MALE are shown; any other gender value hides the view.
        AuchorBean.GENDER_TYPE gender = author.getGenderTyle();
        if (gender == AuchorBean.GENDER_TYPE.FEMALE) {
            genderText.setVisibility(View.VISIBLE);
            genderText.setText(StringUtils.getString(R.string.bnq));
        } else if (gender == AuchorBean.GENDER_TYPE.MALE) {
            genderText.setVisibility(View.VISIBLE);
            genderText.setText(StringUtils.getString(R.string.bnp));
        } else {
            genderText.setVisibility(View.GONE);
        }

        // The birthday is parsed with the pattern yyyy-MM-dd, and any result of 0 or below hides
        // the age view.
        int age = NumberUtils.getAge("yyyy-MM-dd", author.birthday);
        if (age > 0) {
            ageText.setVisibility(View.VISIBLE);
            ageText.setText(StringUtils.getString(R.string.blz, age));
        } else {
            ageText.setVisibility(View.GONE);
        }

        // Only the first occupation is shown; a null or empty list falls back to the placeholder.
        String occupation = "";
        if (author.tags != null && author.tags.occupation != null && author.tags.occupation.size() > 0) {
            occupation = author.tags.occupation.get(0);
        }
        if (TextUtils.isEmpty(occupation)) {
            occupationText.setText(R.string.bj0);
        } else {
            occupationText.setText(occupation);
        }
        if (TextUtils.isEmpty(author.astro)) {
            astroText.setText(R.string.bj0);
        } else {
            astroText.setText(author.astro);
        }
        String location = author.location;
        if (TextUtils.isEmpty(location)) {
            // Location uses a different placeholder string from the other empty fields.
            locationText.setText(StringUtils.getString(R.string.bn2));
        } else {
            locationText.setText(author.location);
        }
        String school = author.vs_school;
        if (TextUtils.isEmpty(school)) {
            schoolText.setText(R.string.bj0);
        } else {
            schoolText.setText(school);
        }
        if (TextUtils.isEmpty(author.getVerifiedDes())) {
            verifiedText.setText(R.string.p7);
        } else {
            verifiedText.setText(author.getVerifiedDes());
        }

        // Copies into a fresh list, so setMakingTags always gets a non-null list; with no tags all
        // three tag views end up hidden.
        List<String> tags = new ArrayList<>();
        if (author.tags != null && author.tags.makings != null) {
            tags.addAll(author.tags.makings);
        }
        setMakingTags(tags);

        //ranklist
        RankGiftDataBean rankGifts = profileBean.rankGifts;
        // With a null or empty rank list, fansView keeps whatever avatars it showed before.
        if (null != rankGifts) {
            ArrayList<RankGiftItemBean> rankBeans = rankGifts.rank;
            if (null != rankBeans && !rankBeans.isEmpty()) {
                setRankAvatars(rankGifts.rank);
            }
        }

        // The whole gift-total section needs profile, disRewardTotal and display_config to be
        // non-null; if any is missing, those views are left untouched.
        if (profileBean.profile != null && profileBean.profile.disRewardTotal != null && profileBean.profile.disRewardTotal.display_config != null) {
            MiniGiftBean disRewardTotal = profileBean.profile.disRewardTotal;
            // Owner branch: every count goes through formatCount and has no click action. Each
            // label is formatted with R.string.bm0 when the matching hidden flag is set and with
            // an empty string otherwise.
            if (disRewardTotal.display_config.self) {
                sentAmountText.setText(NumberUtils.formatCount(disRewardTotal.display_totalsend));
                sentAmountText.setOnClickListener(null);
                String sentContent = "";
                if (disRewardTotal.display_config.hidden_sender) {
                    sentContent = StringUtils.getString(R.string.bm0);
                }
                sendLabelText.setText(StringUtils.getString(R.string.bmw, sentContent));

                receivedAmountText.setText(NumberUtils.formatCount(disRewardTotal.display_totalreceive));
                receivedAmountText.setOnClickListener(null);
                String receivedContent = "";
                if (disRewardTotal.display_config.hidden_receiver) {
                    receivedContent = StringUtils.getString(R.string.bm0);
                }
                receiveLabelText.setText(StringUtils.getString(R.string.bmv, receivedContent));

                xsbText.setText(NumberUtils.formatCount(disRewardTotal.display_totalxsb));
                xsbText.setOnClickListener(null);
                String xsbContent = "";
                if (disRewardTotal.display_config.hidden_receiver_xsb) {
                    xsbContent = StringUtils.getString(R.string.bm0);
                }
                xsbLabelText.setText(StringUtils.getString(R.string.bml, xsbContent));
            } else {
                // Viewer branch: a hidden value is shown as received, without formatCount, and
                // tapping it shows the hidden toast. A visible value is formatted and has its
                // click listener removed, so a handler from an earlier bind does not linger.
                sentAmountText.setText(disRewardTotal.display_config.hidden_sender ? disRewardTotal.display_totalsend : NumberUtils.formatCount(disRewardTotal.display_totalsend));
                if (disRewardTotal.display_config.hidden_sender) {
                    sentAmountText.setOnClickListener(v -> showHiddenToast());
                } else {
                    sentAmountText.setOnClickListener(null);
                }
                receivedAmountText.setText(disRewardTotal.display_config.hidden_receiver ? disRewardTotal.display_totalreceive : NumberUtils.formatCount(disRewardTotal.display_totalreceive));
                if (disRewardTotal.display_config.hidden_receiver) {
                    receivedAmountText.setOnClickListener(v -> showHiddenToast());
                } else {
                    receivedAmountText.setOnClickListener(null);
                }
                xsbText.setText(disRewardTotal.display_config.hidden_receiver_xsb ? disRewardTotal.display_totalxsb : NumberUtils.formatCount(disRewardTotal.display_totalxsb));
                if (disRewardTotal.display_config.hidden_receiver_xsb) {
                    xsbText.setOnClickListener(v -> showHiddenToast());
                } else {
                    xsbText.setOnClickListener(null);
                }
                // 如果不是自己还原国际化语言
                sendLabelText.setText(StringUtils.getString(R.string.bmw, ""));
                receiveLabelText.setText(StringUtils.getString(R.string.bmv, ""));
                xsbLabelText.setText(StringUtils.getString(R.string.bml, ""));
            }
        }

        AchievementMedalListBean medalsBean = profileBean.medals;
        // A missing medal list hides the entry; a later bind with medals makes it visible again.
        if (null != medalsBean && null != medalsBean.list && achievementList.getAdapter() instanceof AchievementAdapter) {
            achievementEntry.setVisibility(View.VISIBLE);
            AchievementAdapter adapter = (AchievementAdapter) achievementList.getAdapter();
            adapter.setData(medalsBean.list);
        } else {
            achievementEntry.setVisibility(View.GONE);
        }

        // When fan_club is null, the fans group view keeps the members from any earlier bind.
        if (null != author.fan_club) {
            fansGroupView.setMembers(author.fan_club.members);
        }
    }

    /**
     * Resets all three tag views to gone before showing up to three tags in order. For example,
     * five tags show the first three and drop the rest, and two tags leave tagText3 gone. With an
     * empty list the scroll view's visibility is left as it was.
     */
    private void setMakingTags(List<String> tags) {
        tagText1.setVisibility(View.GONE);
        tagText2.setVisibility(View.GONE);
        tagText3.setVisibility(View.GONE);
        if (tags != null && tags.size() > 0) {
            tagScrollView.setVisibility(View.VISIBLE);
            int size = tags.size();
            for (int i = 0; i < 3 && i < size; i++) {
                String tag = tags.get(i);
                if (i == 0) {
                    tagText1.setVisibility(View.VISIBLE);
                    tagText1.setText(tag);
                } else if (i == 1) {
                    tagText2.setVisibility(View.VISIBLE);
                    tagText2.setText(tag);
                } else if (i == 2) {
                    tagText3.setVisibility(View.VISIBLE);
                    tagText3.setText(tag);
                }
            }
        }
        // Waits 200 ms so the newly shown tags are laid out before scrolling to the right edge;
        // the runnable checks the fragment first, because it may run after the page has gone.
        tagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tagScrollView != null && !isFragmentInvalid()) {
                    tagScrollView.fullScroll(View.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    /**
     * 设置头像
     */
    private void setRankAvatars(List<RankGiftItemBean> rankBeans) {
        // Uses at most the first three entries and skips nulls and empty avatars without filling
        // their slots. For example, entries [a, null, c, d] give [a, c].
        if (null == rankBeans || rankBeans.isEmpty()) {
            return;
        }
        int size = rankBeans.size();
        List<String> avatars = new ArrayList<>();
        for (int i = 0; i < size && i < 3; ++i) {
            RankGiftItemBean bean = rankBeans.get(i);
            if (null != bean) {
                AuchorBean author = bean.user;
                if (null != author && !TextUtils.isEmpty(author.avatar)) {
                    avatars.add(bean.user.avatar);
                }
            }
        }
        fansView.setAvatars(avatars);
    }

    @Override
    public void scrollToTop() {
        if (scrollView != null) {
            scrollView.scrollTo(0, 0);
        }
    }

    /**
     * Login is checked first. The view's action then selects the behaviour: 2 sends a join
     * request, 1 opens the group chat, and any other value does nothing.
     */
    private View.OnClickListener groupClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 没有登录
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(getActivity());
                return;
            }
            int action = ((PersonalGroupView) v).getAction();
            switch (action) {
                case 2:
                    applyJoin();
                    break;
                case 1:
                    openGroupChat();
                    break;
                default:
                    break;
            }
        }

        private void applyJoin() {
            // Without a network connection it shows a toast and sends no request.
            if (!NetworkDetector.isNetworkAvailable(BaseApplication.getContext())) {
                ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.fe));
                return;
            }

            String url = "https://" + HttpConstant.GROUP_HOST + "/group/applyJoin";
            // On success the group view is set to status 3 and a toast is shown; on failure the
            // message passed to onFailure is shown. Both check context, because the reply may
            // arrive after the fragment is detached.
            HttpRequest<JSONObject> request = new JsonRequest(0, url, new JsonRequestListener() {

                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (groupView != null) {
                        groupView.setStatus(3);
                    }
                    if (context != null) {
                        Toast.makeText(context, StringUtils.getString(R.string.xf), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(HttpError httpError, int errno, String msg, JSONObject data) {
                    if (context != null) {
                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The author parameter is added only when a profile has loaded; traceid is always
            // added.
            if (profileBean != null && profileBean.author != null) {
                request.addGetParameter("author", profileBean.author.getUid());
            }
            request.addGetParameter("traceid", CommonUtils.genTraceId());
            HttpClient.addRequest(request);
        }

        private void openGroupChat() {
            // Opens the chat for authorGroup's gid using the fragment's current context.
            Context context = getContext();
            Intent intent = new Intent(context, PepperGroupChatActivity.class);
            intent.putExtra("chat_id", authorGroup.getGid());
            context.startActivity(intent);
        }
    };

    @Override
    public void onLoadSuccess(PersonalProfileBean bean) {
        // isLoading is cleared first; if the fragment is invalid the bean is dropped and not
        // stored, so the next successful load is the one that binds.
        isLoading = false;
        if (isFragmentInvalid()) {
            return;
        }
        this.profileBean = bean;
        bindProfile();
    }
}
