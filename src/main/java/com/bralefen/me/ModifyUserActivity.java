/*
 * Shows the signed-in user's profile as a list of rows and routes each row to an editor screen, a
 * web page or a picker dialog. initView fills the rows from locally cached user data, and
 * loadUserInfo then fetches fresh data from the server, saves it and reruns the same refresh
 * methods. Editors started for a result report back through onActivityResult, which either redraws
 * one row from the cache or reloads everything. Other editors report back through EventBus events
 * handled by the onEventMainThread overloads. Location and birthday edits are queued in
 * pendingChanges and sent as one JSON object by submitPendingChanges.
 */
package com.bralefen.me;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.bean.VoiceSignatureBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.dialog.DialogSelectedBirthdayFragment;
import com.bralefen.me.dialog.DialogSelectedFragment;
import com.bralefen.me.picwall.PicWallFragment;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.me.voicerecognition.VoiceSignViewModel;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.bralefen.tagging.SetOccupationTagActivity;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.tagging.bean.ChangeOccupationTag;
import com.bralefen.user.UserHttpManager;
import com.bralefen.user.UserUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.bean.UserBean;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.TopBarView;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Row clicks wired in code all come to onClick, which dispatches on the view id. The public
 * onClick*Listener methods take a View, so they fit layout-declared click handlers.
 */
public class ModifyUserActivity extends BaseFragmentActivity implements View.OnClickListener {
    private TopBarView topBar;
    private View nicknameLayout;
    private View signLayout;
    private View voiceSignLayout;
    private TextView nicknameText;
    private TextView signText;
    private TextView voiceSignStatusText;
    private View genderLayout;
    private TextView genderText;
    private TextView birthdayText;
    private TextView locationText;
    private View anchorLayout;
    private TextView anchorStatusText;
    private View infoLayout;
    private TextView infoText;
    private View studentLayout;
    private TextView studentStatusText;
    private View realNameLayout;
    private TextView realNameStatusText;
    private View anchorSourceLayout;
    private TextView anchorSourceText;
    public View occupationLayout;
    public TextView occupationText;
    public TextView occupationAddText;
    public View makingsTagLayout;
    public HorizontalScrollView makingsTagScrollView;
    public TextView tagText1;
    public TextView tagText2;
    public TextView tagText3;
    public TextView makingsTagAddText;

    /**
     * Filled only from the "result_id" intent extra. When it is non-empty, finish reports a result
     * under this id before closing.
     */
    private String resultId;
    /**
     * Created and attached in initView. loadUserInfo and the avatar event handler call into it
     * afterwards, so it must exist before either of them runs.
     */
    PicWallFragment picWallFragment = null;
    /**
     * Holds only the profile fields that differ from the stored values. Within this class, only
     * "location" and "birthday" are ever put here. setLocation and setBirthday add or remove an
     * entry by comparing against the cache.
     */
    private Map<String, String> pendingChanges = new HashMap();

    /**
     * Copies every queued entry into one JSONObject and hands its string form to
     * UserNetHelper.modifyUserInfo with no listener. For example, {"birthday":"2000-01-02"} is
     * sent as that one-key object, and a location queued earlier rides along in the same call.
     * Entries are not removed after sending.
     */
    private void submitPendingChanges() {
        if (pendingChanges != null && !pendingChanges.isEmpty()) {
            JSONObject j = new JSONObject();
            for (Map.Entry<String, String> entry : pendingChanges.entrySet()) {
                try {
                    j.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            UserNetHelper.modifyUserInfo(j.toString(), null);
        }
    }

    /**
     * Sets the same literal label that showVoiceSignature uses for status 1. It replaces any
     * earlier click listener on the row with one that opens the recorder in edit mode for this
     * bean. It changes only the label and the listener, not the row's visibility.
     */
    private void showVoiceSignPending(VoiceSignatureBean voiceSignatureBean) {
        voiceSignStatusText.setText("\u5ba1\u6838\u4e2d");
        voiceSignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyUserActivity.this, UserRecordVoiceSignActivity.class);
                intent.putExtra("voiceSignature", voiceSignatureBean);
                intent.putExtra("isSchema", false);
                // The bean's status is read when the row is clicked, not when the listener is set.
                // The bean therefore has to be non-null at that point.
                intent.putExtra("status", voiceSignatureBean.status);
                intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getFromWhereEdit());
                startActivityForResult(intent, 1011);
            }
        });
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // Called once from onCreate after setContentView, so every findViewById here resolves
        // against that layout.
        topBar = findViewById(com.qihoo.qchatkit.R.id.actionbar_view_layout);
        topBar.setBackVisible(true);
        topBar.titleView.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bbg));
        topBar.rightView.setVisibility(View.GONE);

        nicknameLayout = findViewById(com.ixvavan.kuaiya.R.id.agy);
        signLayout = findViewById(com.ixvavan.kuaiya.R.id.ags);
        voiceSignLayout = findViewById(com.ixvavan.kuaiya.R.id.ah1);
        nicknameText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cg5);
        signText = findViewById(com.ixvavan.kuaiya.R.id.diq);
        voiceSignStatusText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ex9);
        // The voice-signature label stays hidden until loadUserInfo receives a bean and
        // showVoiceSignature makes it visible.
        voiceSignStatusText.setTextColor(getDefaultTextColor());
        voiceSignStatusText.setVisibility(View.GONE);

        // Caps the signature width at the screen width minus 118dp. For example, on a 1080px
        // screen at density 3 this is 1080 - 354 = 726px.
        int quoteWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(118.0f);
        signText.setMaxWidth(quoteWidth);

        genderLayout = findViewById(com.ixvavan.kuaiya.R.id.agq);
        genderText = findViewById(com.ixvavan.kuaiya.R.id.agp);
        birthdayText = findViewById(com.ixvavan.kuaiya.R.id.agb);
        locationText = findViewById(com.ixvavan.kuaiya.R.id.aga);

        String userName = UserUtilsLite.getNickname();
        String userIntroduce = UserUtilsLite.getSignature();

        String gender = UserUtilsLite.getGender();
        String location = UserUtilsLite.getLocation();
        // The returned age is discarded.
        UserUtilsLite.getAge();
        String birthday = UserUtils.getBirthday();

        nicknameText.setText(userName);

        // An empty stored signature is replaced by the default text, for display only.
        if (TextUtils.isEmpty(userIntroduce)) {
            userIntroduce = UserUtilsLite.getSignatureOrDefault();
        }
        signText.setText(userIntroduce);
        nicknameLayout.setOnClickListener(this);
        signLayout.setOnClickListener(this);

        // For verified users this overwrites the plain text set above. The nickname row shows the
        // real name, and the signature row shows the signature, each followed by the coloured
        // marker from buildVerifiedNickname.
        if (UserUtilsLite.isVerified()) {
            nicknameText.setText(buildVerifiedNickname(UserUtilsLite.getRealName()));
            signText.setText(buildVerifiedNickname(UserUtilsLite.getSignature()));
        }
        // setLocation and setBirthday compare their argument with the same cached value they are
        // given here. With equal values no change is queued at startup.
        setGender(gender);
        setLocation(location);

        setBirthday(birthday);

        anchorLayout = findViewById(com.ixvavan.kuaiya.R.id.agz);
        anchorLayout.setOnClickListener(this);
        anchorStatusText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ah0);
        // Each refresh method reads only cached values. loadUserInfo calls them again once the
        // server response has been saved.
        refreshAnchorStatus();

        infoLayout = findViewById(com.ixvavan.kuaiya.R.id.agw);
        infoLayout.setOnClickListener(this);
        infoText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.agx);
        refreshInfoText();
        studentLayout = findViewById(com.ixvavan.kuaiya.R.id.agu);
        studentLayout.setOnClickListener(this);
        studentStatusText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.agv);
        refreshStudentStatus();
        realNameLayout = findViewById(com.ixvavan.kuaiya.R.id.agm);
        realNameLayout.setOnClickListener(this);
        realNameStatusText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.agn);
        refreshRealNameStatus();
        anchorSourceLayout = findViewById(com.ixvavan.kuaiya.R.id.agf);
        anchorSourceLayout.setOnClickListener(this);
        anchorSourceText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.agg);
        refreshAnchorSource();

        /*标签start*/
        occupationLayout = findViewById(com.ixvavan.kuaiya.R.id.cig);
        occupationText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.cie);
        occupationAddText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.ec);
        occupationText.setOnClickListener(this);
        occupationAddText.setOnClickListener(this);
        occupationLayout.setOnClickListener(this);

        makingsTagLayout = findViewById(com.ixvavan.kuaiya.R.id.c8j);
        makingsTagScrollView = findViewById(com.ixvavan.kuaiya.R.id.dp_);
        tagText1 = (TextView) findViewById(com.ixvavan.kuaiya.R.id.c8b);
        tagText2 = (TextView) findViewById(com.ixvavan.kuaiya.R.id.c8d);
        tagText3 = (TextView) findViewById(com.ixvavan.kuaiya.R.id.c8k);
        makingsTagAddText = (TextView) findViewById(com.ixvavan.kuaiya.R.id.eb);
        tagText1.setOnClickListener(this);
        tagText2.setOnClickListener(this);
        tagText3.setOnClickListener(this);
        makingsTagAddText.setOnClickListener(this);

        makingsTagLayout.setOnClickListener(this);

        refreshTagSections();
        /*标签end*/

        picWallFragment = PicWallFragment.newInstance(UserUtils.getUserId(), false, false);
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(com.ixvavan.kuaiya.R.id.cpr, picWallFragment);
        transaction.commit();

    }

    /**
     * Builds the text as nickname, two spaces, one more space, then the verified label. It colours
     * everything from the third space to the end. For "Ann" with a one-character label: the prefix
     * "Ann  " has length 5, the full text has length 7, and the span 5..7 covers the separating
     * space and the label. INCLUSIVE_EXCLUSIVE means text inserted at the span start takes the
     * colour, while text appended at the end does not.
     */
    private SpannableStringBuilder buildVerifiedNickname(String nickname) {
        String verifyMarkText = nickname + "  ";
        String verifiedText = StringUtils.getString(com.ixvavan.kuaiya.R.string.bcw);
        SpannableStringBuilder nicknameSpannableBuilder = new SpannableStringBuilder();
        nicknameSpannableBuilder.append(verifyMarkText).append(" ").append(verifiedText);
        nicknameSpannableBuilder.setSpan(
                new ForegroundColorSpan(getResources().getColor(com.qihoo.qchatkit.R.color.text_pink_bingbing)),
                verifyMarkText.length(),
                verifyMarkText.length() + verifiedText.length() + 1,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return nicknameSpannableBuilder;
    }


    /**
     * Sets the label that showVoiceSignature uses for status 0. Its click listener opens the
     * recorder with only isSchema=true, without the status, fromWhere and reportScene extras that
     * the status-0 branch of showVoiceSignature adds.
     */
    private void showVoiceSignRecordPrompt() {
        voiceSignStatusText.setText("\u9a6c\u4e0a\u5f55\u5236");
        voiceSignLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ModifyUserActivity.this, UserRecordVoiceSignActivity.class);
                intent.putExtra("isSchema", true);
                startActivityForResult(intent, 1011);
            }
        });
    }

    /**
     * Requests the user profile. On a response it saves the bean to both caches and then redraws
     * every server-backed row from the cache. onFailure and onAsyncResponse do nothing, so after a
     * failed request the screen keeps the cached values.
     */
    private void loadUserInfo() {
        ModelRequestListener listener = new ModelRequestListener<AuchorMeBean>() {
            @Override
            public void onResponse(AuchorMeBean bean) {
                // Skips all view work once the activity is finishing.
                if (isFinishing()) {
                    return;
                }
                if (bean != null) {
                    UserHttpManager.saveUser(bean);
                    UserUtils.saveUserInfo(bean);
                }
                // These refreshes run even when the bean is null, so the rows are simply redrawn
                // from whatever was cached before.
                refreshAnchorStatus();
                refreshInfoText();
                refreshStudentStatus();
                refreshRealNameStatus();
                refreshAnchorSource();
                refreshGenderArrow();
                if (bean != null && bean.wallDetail != null) {
                    // The third argument is true only when avatar_up_status equals 1.
                    picWallFragment.setWallDetails(bean.wallDetail, false, bean.avatar_up_status == 1);
                }
                if (bean != null) {
                    // A null voiceSignature inside a non-null bean hides the voice row, through
                    // the else branch of showVoiceSignature.
                    showVoiceSignature(bean.voiceSignature);
                }
            }

            @Override
            public void onAsyncResponse(AuchorMeBean response) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, AuchorMeBean response) {
            }

        };

        UserHttpManager.getInstance().getUserWithKnight(listener);
    }

    /*标签start-*/
    private void refreshTags() {
        tagText1.setVisibility(View.GONE);
        tagText2.setVisibility(View.GONE);
        tagText3.setVisibility(View.GONE);

        List<String> makingTags = UserUtils.getMakingsTags();
        // getMakingsTags must not return null, because isEmpty is called on it directly. When the
        // list is empty, the list from getEmptyTags is shown instead.
        if (makingTags.isEmpty()) {
            makingTags = UserUtils.getEmptyTags();
        }

        if (!makingTags.isEmpty()) {
            int length = makingTags.size();
            for (int i = 0; i < 3 && i < length; i++) {
                String tag = makingTags.get(i);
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

        // The scroll to the right edge is posted with a 200 ms delay, so it runs after the
        // visibility and text changes above have been laid out; fullScroll works from the measured
        // child width. The runnable skips the scroll once the destroyed flag is set.
        makingsTagScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (makingsTagScrollView != null && !destroyed) {
                    makingsTagScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            }
        }, 200);
    }

    /**
     * The occupation text is hidden first. It is shown only when a tag is cached, in which case
     * the add prompt is hidden. Otherwise the add prompt is shown.
     */
    private void refreshOccupation() {
        //职业标签
        occupationText.setVisibility(View.GONE);

        if (!TextUtils.isEmpty(UserUtils.getOccupationTag())) {
            occupationText.setText(UserUtils.getOccupationTag());
            occupationText.setVisibility(View.VISIBLE);
            occupationAddText.setVisibility(View.GONE);
        } else {
            occupationAddText.setVisibility(View.VISIBLE);
        }
    }

    private void refreshTagSections() {
        refreshOccupation();
        refreshTags();
    }

    /*标签end*/

    private void refreshGenderArrow() {
        if (!UserUtils.isModifyGender()) {
            genderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            genderLayout.setEnabled(false);
        } else {
            genderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, com.qihoo.qchat.R.drawable.profile_common_icon_fwd, 0);
            genderLayout.setEnabled(true);
        }
    }

    /**
     * A non-empty source is shown in the highlight colour. Otherwise a fallback string is shown in
     * the default colour.
     */
    private void refreshAnchorSource() {
        String src = UserUtils.getIdenSource();
        if (!TextUtils.isEmpty(src)) {
            anchorSourceText.setText(src);
            anchorSourceText.setTextColor(getHighlightTextColor());
        } else {
            anchorSourceText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_9));
            anchorSourceText.setTextColor(getDefaultTextColor());
        }
    }

    /**
     * A verified user's row shows a confirmed label and is disabled. Unverified users get the
     * fallback label and an enabled row. onStart and the type-40 event also call this, because
     * UnApplyRealNameActivity is started without a result.
     */
    private void refreshRealNameStatus() {
        if (UserUtilsLite.isRealnameVerified()) {
            realNameStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bcv));
            realNameStatusText.setTextColor(getHighlightTextColor());
            realNameLayout.setEnabled(false);
        } else {
            realNameStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_9));
            realNameStatusText.setTextColor(getDefaultTextColor());
            realNameLayout.setEnabled(true);
        }
    }

    /**
     * Status codes -2, -1 and 1 use the red colour, and 0 uses the default colour. Code 2 shows
     * the confirmed label and disables the row only while isStudentValid holds; otherwise a
     * different label in the default colour replaces it. Any other code leaves the text as it was.
     * No branch re-enables the row.
     */
    private void refreshStudentStatus() {
        switch (UserUtils.getStudentStatus()) {
            case -2:
                studentStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b9v));
                studentStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case -1:
                studentStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bb8));
                studentStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 0:
                studentStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_9));
                studentStatusText.setTextColor(getDefaultTextColor());
                break;
            case 1:
                studentStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ba5));
                studentStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 2:
                studentStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bcv));
                studentStatusText.setTextColor(getHighlightTextColor());
                if (UserUtils.isStudentValid()) {
                    studentLayout.setEnabled(false);
                } else {
                    studentStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bb6));
                    studentStatusText.setTextColor(getDefaultTextColor());
                }
                break;
        }
    }

    /**
     * A null display string leaves the text and colour unchanged. An empty string is still
     * applied.
     */
    private void refreshInfoText() {
        String userInfo = UserUtils.getTalentVerifiedDisplay();
        if (userInfo != null) {
            infoText.setText(userInfo);
            infoText.setTextColor(getDefaultTextColor());
        }
    }

    /**
     * Codes 2, 5 and 1 use the red colour, 3 uses the highlight colour and 0 uses the default
     * colour. Other codes leave the label unchanged. The row stays clickable in every case.
     */
    private void refreshAnchorStatus() {
        switch (UserUtils.getAnchorStatus()) {
            case 2:
                anchorStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bb8));
                anchorStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 5:
                anchorStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bbv));
                anchorStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 1:
                anchorStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.ba5));
                anchorStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 3:
                anchorStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bah));
                anchorStatusText.setTextColor(getHighlightTextColor());
                break;
            case 0:
                anchorStatusText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_9));
                anchorStatusText.setTextColor(getDefaultTextColor());
                break;
        }
    }


    /**
     * Opaque ARGB constant. It is used for rows in their unset or not-yet-confirmed state.
     */
    private int getDefaultTextColor() {
        return 0xFFFF53A0;
    }

    /**
     * Opaque ARGB constant. It is used for rows whose value is set or confirmed.
     */
    private int getHighlightTextColor() {
        return 0xFF4A4A4A;
    }

    /**
     * Picks the label for status 0, 1 or 2 and leaves it unchanged for other codes. The click
     * target depends on the bean captured at this moment: status 0 opens the recorder in record
     * mode, and a positive status opens the recorder in edit mode when a timbre exists. A positive
     * status without a timbre opens the playback screen. A negative status makes clicks do
     * nothing. Every branch uses request 1011.
     */
    private void showVoiceSignature(final VoiceSignatureBean bean) {
        if (bean != null) {
            voiceSignStatusText.setVisibility(View.VISIBLE);
            switch (bean.status) {
                case 0:
                    voiceSignStatusText.setText("\u9a6c\u4e0a\u5f55\u5236");
                    break;
                case 1:
                    voiceSignStatusText.setText("\u5ba1\u6838\u4e2d");
                    break;
                case 2:
                    voiceSignStatusText.setText("\u5df2\u5f55\u5236");
                    break;
            }
            voiceSignLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bean.status == 0) {
                        Intent intent = new Intent(ModifyUserActivity.this, UserRecordVoiceSignActivity.class);
                        intent.putExtra("isSchema", true);
                        intent.putExtra("status", bean.status);
                        intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getFromWhereRecord());
                        intent.putExtra("reportScene", VoiceSignViewModel.Companion.getSceneVoiceSign());
                        startActivityForResult(intent, 1011);
                    } else if (bean.status > 0 && bean.timbre != null) {
                        Intent intent = new Intent(ModifyUserActivity.this, UserRecordVoiceSignActivity.class);
                        intent.putExtra("voiceSignature", bean);
                        intent.putExtra("isSchema", false);
                        intent.putExtra("status", bean.status);
                        intent.putExtra("fromWhere", VoiceSignViewModel.Companion.getFromWhereEdit());
                        startActivityForResult(intent, 1011);
                    } else if (bean.status > 0 && bean.timbre == null) {
                        Intent intent = new Intent(ModifyUserActivity.this, UserPlayVoiceSignActvity.class);
                        intent.putExtra("voiceSignature", bean);
                        intent.putExtra("isSchema", false);
                        intent.putExtra("status", bean.status);
                        startActivityForResult(intent, 1011);
                    }
                }
            });
        } else {
            // A null bean hides the whole row. The two helper methods used by later events change
            // only the label and listener, so they do not show the row again.
            voiceSignLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Matches only the exact uppercase codes "F" and "M". Any other value, including null or
     * lowercase, shows the keep-secret text. The arrow is refreshed every time because the
     * modifiable flag may have changed with the gender.
     */
    public void setGender(String gender) {
        if ("F".equals(gender)) {
            genderText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.cx_));
        } else if ("M".equals(gender)) {
            genderText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.b8q));
        } else {
            genderText.setText(StringUtils.getString(com.qihoo.qchat.R.string.keep_secret));
        }
        refreshGenderArrow();
    }

    /**
     * An empty location shows a placeholder, but the comparison below still uses the raw argument.
     */
    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            locationText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.awb));
        } else {
            locationText.setText(location);
        }

        // The comparison ignores case. A stored "Beijing" and a picked "BEIJING" count as
        // unchanged, so any queued location is dropped.
        if (UserUtilsLite.getLocation().toUpperCase().equals(location.toUpperCase())) {
            pendingChanges.remove("location");
        } else {
            pendingChanges.put("location", location);
        }
    }

    /**
     * Every close path ends here, including the top-left button. When the page was opened with a
     * result id, it reports {"result": true} to the waiting Flutter page before the activity
     * finishes.
     */
    @Override
    public void finish() {
        if (!TextUtils.isEmpty(resultId)) {
            Map map = new HashMap();
            map.put("result", true);
            FlutterBoostPlugin.onPageResult(resultId, map, null);
        }
        super.finish();
    }

    /**
     * Only RESULT_OK is acted on. Codes 1004, 1005, 1007 and 1010 redraw a single row from the
     * cache. Codes 1006, 1008 and 1009 reload the whole profile from the server. Code 1002
     * refreshes only the anchor status, even when it came from the nickname or signature row.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) {
            if (resultCode == RESULT_OK) {
                refreshAnchorStatus();
            }
        } else if (requestCode == 1004) {
            if (resultCode == RESULT_OK) {
                nicknameText.setText(UserUtilsLite.getNickname());
            }
        } else if (requestCode == 1005) {
            if (resultCode == RESULT_OK) {
                signText.setText(UserUtilsLite.getSignatureOrDefault());
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                loadUserInfo();
            }
        } else if (requestCode == 1007) {
            if (resultCode == RESULT_OK) {
                refreshStudentStatus();
            }
        } else if (requestCode == 1008) {
            if (resultCode == RESULT_OK) {
                loadUserInfo();
            }
        } else if (requestCode == 1009) {
            if (resultCode == RESULT_OK) {
                loadUserInfo();
            }
        } else if (requestCode == 1010) {
            if (resultCode == RESULT_OK) {
                setGender(UserUtilsLite.getGender());
            }
        } else if (requestCode == 1011) {
            if (resultCode == RESULT_OK) {
                // The voice editor reports its outcome through boolean extras. A posted signature
                // switches the row to the pending label using the returned bean, a deletion
                // switches it back to the record prompt, and neither flag leaves the row
                // unchanged.
                if (data.getBooleanExtra("postVoiceSignature", false)) {
                    VoiceSignatureBean voiceSignatureBean = data.getParcelableExtra("voiceSignatureBean");
                    showVoiceSignPending(voiceSignatureBean);
                } else if (data.getBooleanExtra("deleteVoiceSignature", false)) {
                    showVoiceSignRecordPrompt();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Verified users edit both the nickname and the signature through the same verified
            // screen under request 1002. Unverified users get separate editors, each with its own
            // request code.
            case com.ixvavan.kuaiya.R.id.agy: {
                if (UserUtilsLite.isVerified()) {
                    Intent intent = new Intent(ModifyUserActivity.this, ModifyVerifiedActivity.class);
                    startActivityForResult(intent, 1002);
                } else {
                    Intent intent = new Intent(ModifyUserActivity.this, ModifyUserNickNameActivity.class);
                    startActivityForResult(intent, 1004);
                }
                break;
            }
            case com.ixvavan.kuaiya.R.id.ags: {
                if (UserUtilsLite.isVerified()) {
                    Intent intent = new Intent(ModifyUserActivity.this, ModifyVerifiedActivity.class);
                    startActivityForResult(intent, 1002);
                } else {
                    Intent intent = new Intent(ModifyUserActivity.this, ModifyUserSignActivity.class);
                    startActivityForResult(intent, 1005);
                }
                break;
            }
            // Unverified users are sent to a web page only when a URL is cached. An empty URL
            // makes the click do nothing.
            case com.ixvavan.kuaiya.R.id.agz: {
                if (UserUtilsLite.isVerified()) {
                    Intent intent = new Intent(ModifyUserActivity.this, ModifyVerifiedToggleActivity.class);
                    startActivityForResult(intent, 1002);
                } else {
                    String url = UserUtils.getVerifiedResultUrl();
                    if (!TextUtils.isEmpty(url)) {
                        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(url);
                        inner.setShowShare(false);
                        inner.startForResult(this, 1006);
                    }
                }
                break;
            }
            case com.ixvavan.kuaiya.R.id.agw: {
                String url = UserUtils.getTalentVerifiedUrl();
                if (!TextUtils.isEmpty(url)) {
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(url);
                    inner.setShowShare(false);
                    inner.startForResult(this, 1006);
                }
                break;
            }
            // Cached students go to the settings screen. Statuses 0, -1 and -2 open the
            // certification page, and status 1 only shows a toast. Any other status does nothing.
            case com.ixvavan.kuaiya.R.id.agu: {
                if (UserUtils.isStudent()) {
                    Intent intent = new Intent(ModifyUserActivity.this, StudentSettingActivity.class);
                    startActivityForResult(intent, 1007);
                } else if (UserUtils.getStudentStatus() == 0 ||
                        UserUtils.getStudentStatus() == -1 ||
                        UserUtils.getStudentStatus() == -2) {
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h5.example/static/html/student/studentCertInfo.html");
                    inner.setShowShare(false);
                    inner.startForResult(this, 1006);
                } else if (UserUtils.getStudentStatus() == 1) {
                    ToastUtils.showToast(this, StringUtils.getString(com.ixvavan.kuaiya.R.string.bbw));
                }
                break;
            }
            // Started without a result code. The row is refreshed in onStart when this screen
            // comes back to the foreground.
            case com.ixvavan.kuaiya.R.id.agm: {
                boolean isFromModifyUser = true;
                Intent intent = new Intent(this, UnApplyRealNameActivity.class);
                intent.putExtra("from_modify_user_activity", isFromModifyUser);
                startActivity(intent);
                break;
            }
            // Request 1009 makes onActivityResult reload the whole profile from the server.
            case com.ixvavan.kuaiya.R.id.agf: {
                JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://anchor.example/wapanchor/anchorsource");
                inner.setShowShare(false);
                inner.startForResult(this, 1009);
                break;
            }
            // The occupation row, its text and its add prompt all open the same editor.
            case com.ixvavan.kuaiya.R.id.cig:
            case com.ixvavan.kuaiya.R.id.cie:
            case com.ixvavan.kuaiya.R.id.ec: {
                SetOccupationTagActivity.start(this);
                break;
            }
            // Logs the analytics event before opening the tag editor for the current user id.
            case com.ixvavan.kuaiya.R.id.c8j:
            case com.ixvavan.kuaiya.R.id.c8b:
            case com.ixvavan.kuaiya.R.id.c8d:
            case com.ixvavan.kuaiya.R.id.c8k:
            case com.ixvavan.kuaiya.R.id.eb: {
                EventAgentWrapper.onEvent(this, "my_profile_add_tag");
                SetMakingsTagsActivity.start(this, UserUtilsLite.getUid());
                break;
            }
        }
    }


    /**
     * Any existing dialog with the same tag is removed in the same transaction that shows the new
     * one, so at most one address dialog is attached. On confirm, the picked value is queued, sent
     * and the dialog dismissed, in that order.
     */
    public void onClickAddressListener(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("selected_address");
        if (fragment != null) {
            transaction.remove(fragment);
        }
        final DialogSelectedFragment dialog = DialogSelectedFragment.newInstance(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_d));
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String value = dialog.getSelectedValue();
                setLocation(value);
                submitPendingChanges();
                dialog.dismiss();
            }
        });
        dialog.show(transaction, "selected_address");
    }

    /**
     * The dialog opens at the cached birthday. On confirm, a date parsed as later than the current
     * time only shows a toast, and the dialog stays open. A date of today passes, because its
     * midnight is not after the current time.
     */
    public void onClickBirthdayListener(View view) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag("selected_birthday");
        if (fragment != null) {
            transaction.remove(fragment);
        }

        String birthday = UserUtils.getBirthday();

        final DialogSelectedBirthdayFragment dialog = DialogSelectedBirthdayFragment.newInstance(StringUtils.getString(com.ixvavan.kuaiya.R.string.b_e), birthday);
        dialog.setOnConfirmClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog's date is parsed with the "yyyy-MM-dd" pattern, so it must be in that
                // form for the check to work.
                String value = dialog.getSelectedDate();
                if (TimeUtils.parseTimeMillis(value, "yyyy-MM-dd") > System.currentTimeMillis()) {
                    ToastUtils.showToast(ModifyUserActivity.this, StringUtils.getString(com.ixvavan.kuaiya.R.string.b_s));
                    return;
                }
                setBirthday(value);
                submitPendingChanges();
                dialog.dismiss();
            }
        });
        dialog.show(transaction, "selected_birthday");
    }


    public void onClickTopLeftListener(View view) {
        finish();
    }

    public void onClickGenderListener(View view) {
        Intent intent = new Intent(ModifyUserActivity.this, ModifyUserGenderActivity.class);
        startActivityForResult(intent, 1010);
    }

    /**
     * The result id is read before any view is built. Any exception while reading the extra is
     * swallowed, leaving resultId null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            if (getIntent().hasExtra("result_id")) {
                resultId = getIntent().getStringExtra("result_id");
            }
        } catch (Exception e) {
        }
        setContentView(com.ixvavan.kuaiya.R.layout.qu);
        // Registers for events before initView and loadUserInfo run. The isRegistered check
        // prevents a second registration from throwing.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }

        initView();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters so events stop reaching a destroyed activity.
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean userBean) {
        if (isFinishing()) {
            return;
        }
        switch (userBean.type) {
            case 36:
                if (userBean.errno == 0) {
                    picWallFragment.updateAvatar(UserUtilsLite.getAvatar());
                    LogManager.getInstance().d("modify avator sync userinfo success");
                } else if (userBean.errno == -1) {
                    ToastUtils.showToast(this, StringUtils.getString(com.qihoo.qchat.R.string.network_disabled));
                } else {
                    ToastUtils.showToast(this, userBean.errmsg);
                }
                break;
            case 6:
                if (!paused && !TextUtils.isEmpty(userBean.errmsg)) {
                    ToastUtils.showToast(this, userBean.errmsg);
                }
                break;
            case 40: {
                refreshRealNameStatus();
                break;
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        refreshRealNameStatus();
    }

    /**
     * An empty birthday shows a placeholder text. The comparison below ignores case and queues the
     * value only when it differs from the cached birthday.
     */
    public void setBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            birthdayText.setText(StringUtils.getString(com.ixvavan.kuaiya.R.string.bbz));
        } else {
            birthdayText.setText(birthday);
        }
        if (birthday.equalsIgnoreCase(UserUtils.getBirthday())) {
            pendingChanges.remove("birthday");
        } else {
            pendingChanges.put("birthday", birthday);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(VoiceSignatureBean bean) {
        if (bean.status > 0) {
            showVoiceSignPending(bean);
        } else {
            showVoiceSignRecordPrompt();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeOccupationTag tag) {
        if (tag.type == ChangeMakingsTag.TYPE_ME) {
            refreshOccupation();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeMakingsTag tag) {
        if (tag.type == ChangeMakingsTag.TYPE_ME) {
            refreshTags();
        }
    }
}
