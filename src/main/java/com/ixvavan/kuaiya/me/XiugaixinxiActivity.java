/*
 * Shows the signed-in user's profile and lets them edit it. initView first fills every row from
 * locally cached user data through UserUtils and UserUtilsLite and wires the clicks; then
 * loadUserProfile fetches the profile, caches it and redraws the status rows. Rows that open
 * another screen start it with a request code, and onActivityResult either re-reads one cached
 * value or refetches the profile, depending on that code. Birthday and location are picked in
 * dialogs, recorded in changedFields only when they differ from the cache, and sent together by
 * uploadChanges. EventBus events refresh tags, occupation, avatar and real-name status.
 */
package com.ixvavan.kuaiya.me;

import com.bralefen.me.ModifyVerifiedToggleActivity;
import com.bralefen.me.ModifyVerifiedActivity;
import com.bralefen.me.ModifyUserGenderActivity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.engine.logfile.LogManager;
import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.bean.AuchorMeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.me.dialog.DialogSelectedBirthdayFragment;
import com.bralefen.me.dialog.DialogSelectedFragment;
import com.bralefen.me.picwall.PicWallFragment;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.statistics.EventAgentWrapper;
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
import com.ixvavan.kuaiya.R;
import com.bralefen.me.realname.UnApplyRealNameActivity;
import com.bralefen.tagging.SetMakingsTagsActivity;
import com.ixvavan.kuaiya.tagging.ShezhizhiyeActivity;
import com.bralefen.tagging.bean.ChangeMakingsTag;
import com.bralefen.tagging.bean.ChangeOccupationTag;
import com.taobao.idlefish.flutterboost.FlutterBoostPlugin;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class XiugaixinxiActivity extends BaseFragmentActivity implements View.OnClickListener {

    private TopBarView topBar;

    private View nicknameRow;
    private View signatureRow;
    private View genderRow;
    private View linkRow;
    private View certificationRow;
    private View realNameRow; // 实名认证行
    private View studentCertRow; // 学生认证行
    private View anchorSourceRow; // 主播来源渠道行
    private TextView nicknameText;
    private TextView signatureText; // 个人简介文本
    private TextView genderText;
    private TextView birthdayText; // 生日文本
    private TextView locationText; // 所在地区文本
    private TextView identityStatusText; // 身份认证状态文本
    private TextView workText;
    private TextView realNameStatusText; // 实名认证状态文本
    private TextView studentCertStatusText; // 学生认证状态文本
    private TextView descriptionText; // 主播来源渠道文本

    /**
     * Set in onCreate only when the launching intent has a "result_id" extra; when non-empty,
     * finish reports a {"result": true} map back under this id.
     */
    private String resultId;

    //增量上传数据
    private Map<String, String> changedFields = new HashMap<>();

    /**
     * The occupation row, its value text and its hint all route through onClick to the occupation
     * screen; refreshOccupation shows either the value or the hint.
     */
    public View occupationRow;
    public TextView occupationValueText;
    public TextView occupationHintView;

    /**
     * Clicks on any of the three tag views, the add view or this container open the tag editor.
     */
    public View tagsContainer;//标签容器
    public HorizontalScrollView tagsScrollView;
    public TextView tagView1;
    public TextView tagView2;
    public TextView tagView3;
    public TextView addTagView;

    /**
     * Built in initView from the cached picture wall; loadUserProfile and the avatar event later
     * update it in place.
     */
    PicWallFragment picWallFragment = null;

    /**
     * Only onResponse acts; failures and async responses are ignored, so the rows keep what
     * initView or the last refresh drew. A non-null bean is stored through UserHttpManager and
     * UserUtils before the refresh helpers run, because those helpers read from that cache rather
     * than from the bean.
     */
    private void loadUserProfile() {

        ModelRequestListener<AuchorMeBean> modelRequestListener = new ModelRequestListener<AuchorMeBean>() {

            @Override
            public void onAsyncResponse(AuchorMeBean bean) {

            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, AuchorMeBean data) {
            }

            @Override
            public void onResponse(AuchorMeBean bean) {
                // The response can arrive after the user has left the page; in that case nothing
                // is cached and no view is touched.
                if (isFinishing()) {
                    return;
                }
                if (null != bean) {
                    UserHttpManager.updateAuchorMe(bean);
                    UserUtils.saveAuchorMe(bean);
                }
                // These refreshes run even when bean is null, redrawing from whatever is already
                // cached.
                refreshIdentityStatus();
                refreshWork();
                refreshStudentCertStatus();
                refreshRealNameStatus();
                refreshDescription();
                refreshGenderArrow();
                // The wall is replaced only when the response carries a picture list; otherwise
                // the fragment keeps the pictures it was created with.
                if (bean != null && bean.wall != null) {
                    picWallFragment.setPictures(bean.wall);
                }
            }

        };

        UserHttpManager.getInstance().requestAuchorMe(modelRequestListener);

    }

    //刷新标签
    private void refreshTags() {
        // All three views are hidden first so that a shorter list than last time leaves no stale
        // tag on screen.
        tagView1.setVisibility(View.GONE);
        tagView2.setVisibility(View.GONE);
        tagView3.setVisibility(View.GONE);
        List<String> tags = UserUtils.getMakingsTags();
        if (!tags.isEmpty()) {
            int size = tags.size();
            // At most three tags are shown; for example with two tags, views 1 and 2 become
            // visible and view 3 stays hidden, and a fourth tag or later is ignored.
            for (int i = 0; i < 3 && i < size; i++) {
                String text = tags.get(i);
                if (i == 0) {
                    tagView1.setVisibility(View.VISIBLE);
                    tagView1.setText(text);
                } else if (i == 1) {
                    tagView2.setVisibility(View.VISIBLE);
                    tagView2.setText(text);
                } else if (i == 2) {
                    tagView3.setVisibility(View.VISIBLE);
                    tagView3.setText(text);
                }
            }
        }
        // 延迟滚动到最右侧
        tagsScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The runnable fires 200 ms after being posted, so the destroyed flag is checked
                // to skip the scroll when the activity has gone away in between.
                if (tagsScrollView != null && !destroyed) {
                    tagsScrollView.fullScroll(View.FOCUS_RIGHT);
                }

            }
        }, 200);

    }

    /**
     * The value view is hidden first; a non-empty cached occupation then shows it and hides the
     * hint, while an empty one shows the hint and leaves the value hidden.
     */
    private void refreshOccupation() {
        occupationValueText.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(UserUtils.getOccupation())) {
            occupationValueText.setText(UserUtils.getOccupation());
            occupationValueText.setVisibility(View.VISIBLE);
            occupationHintView.setVisibility(View.GONE);
        } else {
            occupationHintView.setVisibility(View.VISIBLE);
        }
    }

    // 刷新职业和标签
    private void refreshTagsAndOccupation() {
        refreshOccupation();
        refreshTags();
    }

    /**
     * Fixed ARGB colour used for empty, placeholder or not-yet-verified states across the status
     * rows.
     */
    private int getPlaceholderColor() {
        return -44128;
    }

    /**
     * Fixed ARGB colour used once a row holds a real or verified value.
     */
    private int getFilledColor() {
        return -11908534;
    }

    /**
     * Called from setGender and after each profile load, so the arrow and the row's enabled state
     * follow UserUtils.isGenderEditable; a disabled row does not perform clicks.
     */
    private void refreshGenderArrow() {
        // 性别不可修改时不显示箭头，也不可点击
        if (!UserUtils.isGenderEditable()) {
            genderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            genderRow.setEnabled(false);
        } else {
            genderText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.bqq, 0);
            genderRow.setEnabled(true);
        }
    }

    /**
     * Shows the cached anchor source, or the shared b2y placeholder in the placeholder colour when
     * it is empty.
     */
    private void refreshDescription() {
        String anchorSource = UserUtils.getAnchorSource();
        if (!TextUtils.isEmpty(anchorSource)) {
            descriptionText.setText(anchorSource);
            descriptionText.setTextColor(getFilledColor());
        } else {
            descriptionText.setText(StringUtils.getString(R.string.b2y, new Object[0]));
            descriptionText.setTextColor(getPlaceholderColor());
        }
    }

    /**
     * A verified user gets the b6j text and a disabled row so the real-name flow cannot be
     * reopened; otherwise the placeholder is shown and the row re-enabled. The real-name screen is
     * started without a result, so this also runs from onStart and on event type 40.
     */
    private void refreshRealNameStatus() {
        if (UserUtilsLite.isRealNameVerified()) { // 已实名认证
            realNameStatusText.setText(StringUtils.getString(R.string.b6j, new Object[0]));
            realNameStatusText.setTextColor(getFilledColor());
            realNameRow.setEnabled(false);
        } else { // 未实名认证
            realNameStatusText.setText(StringUtils.getString(R.string.b2y, new Object[0]));
            realNameStatusText.setTextColor(getPlaceholderColor());
            realNameRow.setEnabled(true);
        }
    }

    /**
     * Maps the cached student status code to a text and colour. Codes not listed leave the
     * previous text unchanged, and only code 2 can disable the row; nothing here enables it again.
     */
    private void refreshStudentCertStatus() {
        switch (UserUtils.getStudentCertStatus()) {
            case 0:
                studentCertStatusText.setText(StringUtils.getString(R.string.b2y, new Object[0]));
                studentCertStatusText.setTextColor(getPlaceholderColor());
                break;
            case -1:
                studentCertStatusText.setText(StringUtils.getString(R.string.b4x, new Object[0]));
                studentCertStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 1:
                studentCertStatusText.setText(StringUtils.getString(R.string.b3u, new Object[0]));
                studentCertStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 2:
                studentCertStatusText.setText(StringUtils.getString(R.string.b6j, new Object[0]));
                studentCertStatusText.setTextColor(getFilledColor());
                // Example: status 2 with an invalid certificate first gets b6j, then is
                // overwritten with b4v in the placeholder colour and the row stays clickable.
                if (UserUtils.isStudentCertValid()) {
                    studentCertRow.setEnabled(false); //不可点击
                } else {
                    studentCertStatusText.setText(StringUtils.getString(R.string.b4v, new Object[0]));
                    studentCertStatusText.setTextColor(getPlaceholderColor());
                }
                break;
            case -2:
                studentCertStatusText.setText(StringUtils.getString(R.string.b2k, new Object[0]));
                studentCertStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
        }
    }

    /**
     * A null work value leaves whatever text was there; an empty string is still applied in the
     * filled colour.
     */
    private void refreshWork() {
        String work = UserUtils.getWork();
        if (work != null) {
            workText.setText(work);
            workText.setTextColor(getFilledColor());
        }
    }

    /**
     * Code 4 and any unlisted code leave the text and colour as they were.
     */
    private void refreshIdentityStatus() {
        switch (UserUtils.getIdentityStatus()) {
            case 0:
                identityStatusText.setText(StringUtils.getString(R.string.b2y, new Object[0]));
                identityStatusText.setTextColor(getPlaceholderColor());
                break;
            case 1:
                identityStatusText.setText(StringUtils.getString(R.string.b3u, new Object[0]));
                identityStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 2:
                identityStatusText.setText(StringUtils.getString(R.string.b4x, new Object[0]));
                identityStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
            case 3:
                identityStatusText.setText(StringUtils.getString(R.string.b47, new Object[0]));
                identityStatusText.setTextColor(getFilledColor());
                break;
            case 4:
                break;
            case 5:
                identityStatusText.setText(StringUtils.getString(R.string.b5j, new Object[0]));
                identityStatusText.setTextColor(Color.parseColor("#ff1744"));
                break;
        }
    }

    /**
     * Copies every pending field into one flat JSON object of string values; an entry that fails
     * to insert is logged and skipped while the rest are still sent. The map is not cleared here:
     * entries leave it only when setBirthday or setLocation sees the cached value again. No
     * callback is passed, so the outcome is not observed on this page.
     */
    private void uploadChanges() {
        if (null == changedFields || changedFields.isEmpty()) {
            return;
        }

        JSONObject jsonObject = new JSONObject();
        for (Map.Entry<String, String> entry : changedFields.entrySet()) {
            try {
                jsonObject.put(entry.getKey(), entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        UserNetHelper.modifyUserInfo(jsonObject.toString(), null);
    }

    /**
     * Must run after setContentView, since it looks up every view by id. It draws each row from
     * the cache and wires listeners before onCreate starts the network load, so the page shows
     * cached data first.
     */
    private void initView() {
        topBar = findViewById(R.id.d0);
        topBar.setBackEnabled(true);
        topBar.titleView.setText(StringUtils.getString(R.string.b56, new Object[0]));
        topBar.rightView.setVisibility(View.GONE);

        nicknameRow = findViewById(R.id.a_3);
        signatureRow = findViewById(R.id.a9x);
        nicknameText = findViewById(R.id.bur);
        signatureText = findViewById(R.id.crw);
        // 简介最大宽度：屏幕宽度减去118dp
        int maxTextViewWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(118.0F);
        signatureText.setMaxWidth(maxTextViewWidth);
        genderRow = findViewById(R.id.a9v);
        genderText = findViewById(R.id.a9u);
        birthdayText = findViewById(R.id.a9g);
        locationText = findViewById(R.id.a9f);
        String nickname = UserUtilsLite.getNickname();
        String sign = UserUtilsLite.getSignature();
        String gender = UserUtilsLite.getGender();
        String location = UserUtilsLite.getLocation();
        UserUtilsLite.getCountry();
        String birthday = UserUtils.getBirthday();
        nicknameText.setText(nickname);
        // An empty stored signature falls back to the display signature.
        if (TextUtils.isEmpty(sign)) {
            sign = UserUtilsLite.getDisplaySignature();
        }
        signatureText.setText(sign);
        nicknameRow.setOnClickListener(this);
        signatureRow.setOnClickListener(this);
        // For verified users the texts set above are overwritten with the verified name and
        // signature followed by a coloured suffix; their nickname and signature clicks then open
        // ModifyVerifiedActivity instead.
        if (UserUtilsLite.isVerified()) {//已认证时外加标志
            nicknameText.setText(buildSuffixedText(UserUtilsLite.getVerifiedName()));
            signatureText.setText(buildSuffixedText(UserUtilsLite.getSignature()));
        }
        // These setters are fed the cached values, so their comparison against the cache leaves
        // changedFields empty at startup.
        setGender(gender);
        setLocation(location);
        setBirthday(birthday);

        linkRow = findViewById(R.id.a_4);
        linkRow.setOnClickListener(this);

        identityStatusText = findViewById(R.id.a_5); // 身份认证状态文本
        refreshIdentityStatus();
        certificationRow = findViewById(R.id.a_1);
        certificationRow.setOnClickListener(this);
        workText = findViewById(R.id.a_2);
        refreshWork();

        studentCertRow = findViewById(R.id.a9z); // 学生认证行
        studentCertRow.setOnClickListener(this);
        studentCertStatusText = findViewById(R.id.a_0); // 学生认证状态文本
        refreshStudentCertStatus();

        realNameRow = findViewById(R.id.a9r); // 实名认证
        realNameRow.setOnClickListener(this);
        realNameStatusText = findViewById(R.id.a9s); // 实名认证状态文本
        refreshRealNameStatus();

        anchorSourceRow = findViewById(R.id.a9k); // 主播来源渠道
        anchorSourceRow.setOnClickListener(this);
        descriptionText = findViewById(R.id.a9l);
        refreshDescription();

        occupationRow = findViewById(R.id.bwr);
        occupationValueText = findViewById(R.id.bwp);
        occupationHintView = findViewById(R.id.e_);
        occupationValueText.setOnClickListener(this);
        occupationHintView.setOnClickListener(this);
        occupationRow.setOnClickListener(this);

        tagsContainer = findViewById(R.id.bo6);
        tagsScrollView = findViewById(R.id.cx4);
        tagView1 = findViewById(R.id.bo2);
        tagView2 = findViewById(R.id.bo3);
        tagView3 = findViewById(R.id.bo7);
        addTagView = findViewById(R.id.e9);
        tagView1.setOnClickListener(this);
        tagView2.setOnClickListener(this);
        tagView3.setOnClickListener(this);
        addTagView.setOnClickListener(this);
        tagsContainer.setOnClickListener(this);
        refreshTagsAndOccupation();

        // The picture wall is created from the cached pictures and placed into container R.id.c3q,
        // giving later setPictures and updateAvatar calls a target.
        picWallFragment = PicWallFragment.newInstance(UserUtils.getPicWall());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.o0o(R.id.c3q, picWallFragment);
        transaction.ooo();
    }

    /**
     * Appends a coloured suffix after two spaces and a separator space. Example: "Ann" gives
     * prefix "Ann  " of length 5, the space lands at index 5 and the suffix at index 6, so the
     * span from 5 to 6 plus the suffix length colours the separator space and the suffix.
     */
    private SpannableStringBuilder buildSuffixedText(String leftText) {
        String prefix = leftText + "  ";
        String suffix = StringUtils.getString(R.string.b6k, new Object[0]);
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(prefix).append(" ").append(suffix);
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.a0c));
        spanStr.setSpan(span, prefix.length(), prefix.length() + suffix.length() + 1, SpannableStringBuilder.SPAN_INCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    /**
     * The result is posted before super.finish so that a Flutter page waiting on resultId gets it;
     * the top-left back handler also ends up here.
     */
    @Override
    public void finish() {
        if (!TextUtils.isEmpty(resultId)) {
            Map<String, Object> m = new HashMap<>();
            m.put("result", true);
            FlutterBoostPlugin.onPageResult(resultId, m, null);
        }
        super.finish();
    }


    /**
     * Request codes 1002, 1004, 1005, 1007 and 1010 re-read a single cached value, while 1006,
     * 1008 and 1009 refetch the whole profile; any result other than RESULT_OK changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1002) { //已认证信息编辑
            if (resultCode == RESULT_OK) {
                refreshIdentityStatus();
            }
        } else if (requestCode == 1004) { //修改昵称
            if (resultCode == RESULT_OK) {
                nicknameText.setText(UserUtilsLite.getNickname());
            }
        } else if (requestCode == 1005) { //修改简介
            if (resultCode == RESULT_OK) {
                String signature = UserUtilsLite.getDisplaySignature();
                signatureText.setText(signature);
            }
        } else if (requestCode == 1006) {
            if (resultCode == RESULT_OK) {
                loadUserProfile();
            }
        } else if (requestCode == 1007) { //学生认证
            if (resultCode == RESULT_OK) {
                refreshStudentCertStatus();
            }
        } else if (requestCode == 1008) {
            if (resultCode == RESULT_OK) {
                loadUserProfile();
            }
        } else if (requestCode == 1009) { //主播来源渠道
            if (resultCode == RESULT_OK) {
                // 从API重新获取用户信息
                loadUserProfile();
            }
        } else if (requestCode == 1010) { //修改性别
            if (resultCode == RESULT_OK) {
                String gender = UserUtilsLite.getGender();
                setGender(gender);
            }
        }
    }

    /**
     * Routes clicks by view id; each screen started here reports back through onActivityResult
     * under the request code passed to it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.e9:
            case R.id.bo2:
            case R.id.bo3:
            case R.id.bo6:
            case R.id.bo7:
                EventAgentWrapper.onEvent(this, "my_profile_add_tag");
                SetMakingsTagsActivity.launch(XiugaixinxiActivity.this, UserUtilsLite.getUserId());
                break;
            case R.id.bwr:
            case R.id.bwp:
            case R.id.e_:
                ShezhizhiyeActivity.start(XiugaixinxiActivity.this);
                break;
            case R.id.a9z: { //学生认证
                // A certified student opens the native screen (1007); statuses 0, -1 and -2 open
                // the web info page (1006); status 1 only shows a toast; any other status does
                // nothing.
                if (UserUtils.isStudentCertified()) {
                    startActivityForResult(new Intent(this, XueshengrenzhengActivity.class), 1007);
                } else if (UserUtils.getStudentCertStatus() == 0 || UserUtils.getStudentCertStatus() == -1 || UserUtils.getStudentCertStatus() == -2) {
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://h.example/static/html/student/studentCertInfo.html");
                    inner.setShowTopBar(false);
                    inner.startForResult(this, 1006);
                } else if (UserUtils.getStudentCertStatus() == 1) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.b5k, new Object[0]));
                }
                break;
            }
            case R.id.a_4: {
                // Verified users get the toggle screen under 1002; others open the cached link URL
                // as a web page, and an empty URL makes the click do nothing.
                if (UserUtilsLite.isVerified()) {
                    startActivityForResult(new Intent(this, ModifyVerifiedToggleActivity.class), 1002);
                } else {
                    String param = UserUtils.getLinkUrl();
                    if (!TextUtils.isEmpty(param)) {
                        JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(param);
                        inner.setShowTopBar(false);
                        inner.startForResult(this, 1006);
                    }
                }
                break;
            }
            case R.id.a_3: //修改昵称
                if (UserUtilsLite.isVerified()) {
                    startActivityForResult(new Intent(this, ModifyVerifiedActivity.class), 1002);
                } else {
                    Intent intent = new Intent(this, XiugainichengActivity.class);
                    startActivityForResult(intent, 1004);
                }
                break;
            case R.id.a9x: //修改简介
                if (UserUtilsLite.isVerified()) {
                    startActivityForResult(new Intent(this, ModifyVerifiedActivity.class), 1002);
                } else {
                    startActivityForResult(new Intent(this, ModifyUserSignActivity.class), 1005);
                }
                break;

            // Started without a result code, so the status row is redrawn by onStart and by event
            // type 40 instead of onActivityResult.
            case R.id.a9r: { //实名认证
                Intent intent = new Intent(this, UnApplyRealNameActivity.class);
                intent.putExtra("from_modify_user_activity", true);
                startActivity(intent);
                break;
            }
            case R.id.a9k: { //主播来源渠道
                JumpUtils.H5Inner inner = JumpUtils.H5Inner.create("https://bao.example/wapanchor/anchorsource");
                inner.setShowTopBar(false);
                inner.startForResult(this, 1009);
                break;
            }
            case R.id.a_1: {
                // An empty certification URL makes this click do nothing.
                String param = UserUtils.getCertificationUrl();
                if (!TextUtils.isEmpty(param)) {
                    JumpUtils.H5Inner inner = JumpUtils.H5Inner.create(param);
                    inner.setShowTopBar(false);
                    inner.startForResult(this, 1006);
                }
                break;
            }
        }
    }

    public void onClickTopLeftListener(View view) {
        finish();
    }

    /**
     * The gender screen's result comes back under 1010, where the gender is re-read from the cache
     * and passed to setGender.
     */
    public void onClickGenderListener(View view) {
        Intent intent = new Intent(this, ModifyUserGenderActivity.class);
        startActivityForResult(intent, 1010);
    }

    /**
     * Any dialog already tagged "selected_birthday" is removed in the same transaction that shows
     * the new one, so at most one birthday picker exists. The dialog starts at the cached
     * birthday.
     */
    public void onClickBirthdayListener(View view) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("selected_birthday");
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        final DialogSelectedBirthdayFragment birthdayFragment = DialogSelectedBirthdayFragment.newInstance(StringUtils.getString(R.string.b34, new Object[0]), UserUtils.getBirthday());
        birthdayFragment.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String birthday = birthdayFragment.getSelectedValue();
                // Dates are parsed as yyyy-MM-dd; for example picking 2999-01-01 parses later than
                // now, so a toast appears, the dialog stays open and changedFields is untouched.
                if (TimeUtils.parseTime(birthday, "yyyy-MM-dd") > System.currentTimeMillis()) {
                    ToastUtils.showToast(XiugaixinxiActivity.this, StringUtils.getString(R.string.b3h, new Object[0]));
                } else {
                    setBirthday(birthday);
                    // uploadChanges sends every pending field, so a location change still recorded
                    // in changedFields goes out again with the birthday.
                    uploadChanges();
                    birthdayFragment.dismiss();
                }
            }
        });
        birthdayFragment.show(fragmentTransaction, "selected_birthday");
    }

    /**
     * Same single-dialog pattern as the birthday picker, but any selected location is accepted,
     * recorded, uploaded and the dialog closed.
     */
    public void onClickAddressListener(View view) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        Fragment previousFragment = getSupportFragmentManager().findFragmentByTag("selected_address");
        if (previousFragment != null) {
            fragmentTransaction.remove(previousFragment);
        }

        final DialogSelectedFragment addressFragment = DialogSelectedFragment.newInstance(StringUtils.getString(R.string.b33, new Object[0]));
        addressFragment.setOnConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String location = addressFragment.getSelectedValue();
                setLocation(location);
                uploadChanges();
                addressFragment.dismiss();
            }
        });
        addressFragment.show(fragmentTransaction, "selected_address");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failure while reading the extra is swallowed, leaving resultId null so finish reports
        // nothing.
        try {
            if (getIntent().hasExtra("result_id")) {
                resultId = getIntent().getStringExtra("result_id");
            }
        } catch (Exception e) {
        }

        // The layout must be set before initView looks up views and before EventBus events can
        // touch them.
        setContentView(R.layout.nl);

        // EventBus rejects a second register of the same subscriber, so the check guards against
        // registering twice.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this);
        }
        initView();

        // Started last, after initView has created picWallFragment, which onResponse may update.
        loadUserProfile();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this);
        }
    }

    /**
     * Type 6 only shows the error message, and only while the page is not paused; type 36 handles
     * the avatar result; type 40 redraws real-name status; other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserBean event) {
        if (isFinishing()) {
            return;
        }
        switch (event.type) {
            case 6:
                if (paused) {
                    return;
                }

                if (!TextUtils.isEmpty(event.errmsg)) {
                    ToastUtils.showToast(this, event.errmsg);
                    return;
                }
                break;
            case 36:
                // 头像修改结果
                if (event.errno == 0) {
                    picWallFragment.updateAvatar(UserUtilsLite.getAvatar());
                    // 头像同步用户信息成功
                    LogManager.getInstance().log("modify avator sync userinfo success");
                } else if (event.errno == -1) {
                    ToastUtils.showToast(this, StringUtils.getString(R.string.bce, new Object[0]));
                } else {
                    ToastUtils.showToast(this, event.errmsg);
                }
                break;
            case 40:
                // 刷新实名认证状态显示
                refreshRealNameStatus();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the page becomes visible, covering the return from the real-name screen,
        // which was started without a result.
        refreshRealNameStatus(); // 每次进入页面时刷新实名认证状态
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeMakingsTag event) {
        // Only events whose type is TYPE_ME redraw the tags; tag changes for other users are
        // ignored.
        if (event.type == ChangeMakingsTag.TYPE_ME) {
            refreshTags();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(ChangeOccupationTag event) {
        // Reacts only when the type equals ChangeMakingsTag.TYPE_ME, then redraws the occupation
        // value or hint.
        if (event.type == ChangeMakingsTag.TYPE_ME) {
            refreshOccupation();
        }
    }

    /**
     * "F" and "M" map to their own strings; any other value, including null, shows the third
     * string. The arrow and row state are refreshed each time.
     */
    public void setGender(String gender) {
        if ("F".equals(gender)) {
            genderText.setText(StringUtils.getString(R.string.ck6, new Object[0]));
        } else if ("M".equals(gender)) {
            genderText.setText(StringUtils.getString(R.string.b1h, new Object[0]));
        } else {
            genderText.setText(StringUtils.getString(R.string.ajj, new Object[0]));
        }

        refreshGenderArrow();
    }

    /**
     * Shows a placeholder for an empty birthday, then compares the new value with the cached one
     * ignoring case. Example: with 1990-01-01 cached, picking 1995-05-05 records it, and picking
     * 1990-01-01 again removes the pending change.
     */
    public void setBirthday(String birthday) {
        if (TextUtils.isEmpty(birthday)) {
            birthdayText.setText(StringUtils.getString(R.string.b5n, new Object[0]));
        } else {
            birthdayText.setText(birthday);
        }

        if (UserUtils.getBirthday().toUpperCase().equals(birthday.toUpperCase())) { // 如果跟老值一样，就取消上次增量更新的改动
            changedFields.remove("birthday");
        } else {
            changedFields.put("birthday", birthday);
        }
    }

    /**
     * Same rule as setBirthday for the "location" key: a placeholder when empty, and the pending
     * change is dropped when the new value matches the cached location ignoring case.
     */
    public void setLocation(String location) {
        if (TextUtils.isEmpty(location)) {
            locationText.setText(StringUtils.getString(R.string.apu, new Object[0]));
        } else {
            locationText.setText(location);
        }

        if (UserUtilsLite.getLocation().toUpperCase().equals(location.toUpperCase())) { // 如果跟老值一样，就取消上次增量更新的改动
            changedFields.remove("location");
        } else {
            changedFields.put("location", location);
        }
    }
}
