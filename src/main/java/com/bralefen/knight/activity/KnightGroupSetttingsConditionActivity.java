/*
 * Lets the user pick one of three join rules for a club (anyone may join, a level requirement, or
 * a consumption requirement) and saves it with NetManagerUtils.setJoinCondition. The Condition
 * passed in through start is shown by restoreCondition. The three option views act like radio
 * buttons through onClick, and two text fields hold the thresholds. The title bar's right button
 * runs confirmCondition, which validates the chosen rule's field, builds a fresh Condition and
 * hands it to submitCondition. On a reply with errno 0 the activity returns that Condition as its
 * result, finishes and posts a refresh event on the shared event bus.
 */
package com.bralefen.knight.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.bralefen.env.AppEnvLite;
import com.bralefen.knightgroup.NetManagerUtils;
import com.bralefen.knightgroup.activities.KnightGroupBaseActivity;
import com.bralefen.knightgroup.bean.event.RefreshKnightGroupBelongsChangeBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;
import com.qihoo.utils.NetworkUtils;

import org.json.JSONObject;

public class KnightGroupSetttingsConditionActivity extends KnightGroupBaseActivity implements View.OnClickListener {
    private static final String tag = KnightGroupSetttingsConditionActivity.class.getSimpleName();
    private ImageView levelView;
    private ImageView consumeView;
    private ImageView allJoinView;
    /**
     * Replaced in onCreate by the "condition" extra, which may be null; confirmCondition builds
     * its own local Condition rather than writing here.
     */
    private Condition condition = new Condition();
    private EditText levelInput;
    private EditText consumeInput;
    private String clubId;

    @Override
    protected int getLayoutId() {
        return R.layout.ct;
    }

    private void initView() {
        titleBar.titleView.setText(R.string.aek);
        titleBar.rightIconView.setVisibility(View.GONE);
        titleBar.rightButton.setVisibility(View.VISIBLE);
        titleBar.rightButton.setText("确定");
        titleBar.rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmCondition();
            }
        });
        allJoinView = findViewById(R.id.bet);
        allJoinView.setOnClickListener(this);
        levelView = findViewById(R.id.bh5);
        levelView.setOnClickListener(this);
        consumeView = findViewById(R.id.bfe);
        consumeView.setOnClickListener(this);
        levelInput = findViewById(R.id.e9g);
        consumeInput = findViewById(R.id.e3y);
        titleBar.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title-bar back button finishes without calling setResult, so no condition is
                // handed back on this path.
                finish();
            }
        });

        // Only a hint; restoreCondition writes "5" as real text when the restored levelHit is
        // empty.
        levelInput.setHint("5");
        levelInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    // Moves the cursor to the end of the existing text whenever the field gains
                    // focus.
                    levelInput.setSelection(levelInput.length());
                }
            }
        });

        consumeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    consumeInput.setSelection(consumeInput.length());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Carries the join rule between this screen and its caller as a Parcelable extra.
     * apply_button_type picks the rule (0 anyone, 1 level, 2 consumption), and the two hit strings
     * hold the thresholds as typed text.
     */
    public static class Condition implements Parcelable {
        //所有用户都能加入
        public boolean isAllAllJoin;
        //用户等级要求
        public boolean level;
        /**
         * Level threshold as entered; confirmCondition empties it when the chosen rule is not the
         * level rule.
         */
        public String levelHit = "0";
        //消费魅力值限制
        public boolean cosumeLimit;

        /**
         * The default 0 matches the all-join rule, so a Condition whose type was never set
         * restores with the all-join option selected.
         */
        public int apply_button_type;
        public String consumeLimitHit = "0";

        public static final android.os.Parcelable.Creator<Condition> CREATOR = new android.os.Parcelable.Creator<Condition>() {
            @Override
            public Condition createFromParcel(Parcel source) {
                return new Condition(source);
            }

            @Override
            public Condition[] newArray(int size) {
                return new Condition[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the Parcel constructor's read order, and
            // apply_button_type comes last here even though it is declared earlier. Booleans go
            // out as single bytes, 1 for true.
            dest.writeByte((byte) (this.isAllAllJoin ? 1 : 0));
            dest.writeByte((byte) (this.level ? 1 : 0));
            dest.writeString(this.levelHit);
            dest.writeByte((byte) (this.cosumeLimit ? 1 : 0));
            dest.writeString(this.consumeLimitHit);
            dest.writeInt(this.apply_button_type);
        }

        public Condition() {
        }

        protected Condition(Parcel source) {
            // Reads in exactly writeToParcel's order; any byte other than 0 counts as true.
            this.isAllAllJoin = source.readByte() != 0;
            this.level = source.readByte() != 0;
            this.levelHit = source.readString();
            this.cosumeLimit = source.readByte() != 0;
            this.consumeLimitHit = source.readString();
            this.apply_button_type = source.readInt();
        }
    }

    /**
     * Part of the radio behaviour: onClick and restoreCondition clear all three before selecting
     * one, so at most one option is selected at a time.
     */
    private void clearSelections() {
        allJoinView.setSelected(false);
        levelView.setSelected(false);
        consumeView.setSelected(false);
    }

    private void submitCondition(String clubIf, final Condition condition) {
        if (!NetworkUtils.isNetworkConnected(AppEnvLite.getContext())) {
            ToastUtils.showToast(AppEnvLite.getContext(), StringUtils.getString(com.qihoo.qchat.R.string.network_disabled));
            return;
        }

        // The callbacks capture the final condition parameter, so the result returns the Condition
        // that was submitted, not the current state of the views.
        ModelRequestListener listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {

            }

            @Override
            public void onResponse(BaseBean response) {
                // Only errno 0 counts as success. The result carries the submitted Condition, and
                // the refresh event lets bus listeners reload club data; posting after finish
                // still runs because finish only requests the close.
                if (response != null && response.errno == 0) {
                    Intent intent = new Intent();
                    intent.putExtra("condition", condition);
                    setResult(RESULT_OK, intent);
                    finish();

                    EventBusManager.getInstance().getBus().post(new RefreshKnightGroupBelongsChangeBean());
                }
                // Runs for every response, success or error code, and shows the server's "toast"
                // field; optString gives an empty string when the key is missing.
                try {
                    final JSONObject json = new JSONObject(response.data);
                    String toast = json.optString("toast");
                    ToastUtils.showToast(KnightGroupSetttingsConditionActivity.this, toast);
                } catch (Exception e) {
                    LivingLog.logDebug(tag, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean errBean) {
                LivingLog.logInfo(tag, String.format("msg:%s", msg));
                // Logs the failure message and shows it as given.
                ToastUtils.showToast(KnightGroupSetttingsConditionActivity.this, msg);
            }
        };

        try {
            // Only the two threshold strings and the rule type are sent; the booleans travel only
            // in the result intent. Exceptions thrown while issuing the request are logged, and
            // the screen stays open.
            NetManagerUtils.setJoinCondition(clubIf, condition.levelHit, condition.consumeLimitHit, condition.apply_button_type, listener);
        } catch (Exception e) {
            LivingLog.logDebug(tag, e.getLocalizedMessage());
        }
    }

    private void confirmCondition() {
        // This local Condition shadows the field and is filled from the current views, not from
        // the Condition that was passed in.
        Condition condition = new Condition();
        condition.isAllAllJoin = allJoinView.isSelected();
        condition.level = levelView.isSelected();
        condition.cosumeLimit = consumeView.isSelected();

        // The level field is checked only when the level option is selected, and empty or
        // non-digit text is refused. Example: "1a" fails isDigitsOnly and shows the format toast.
        if ((TextUtils.isEmpty(levelInput.getText()) || !TextUtils.isDigitsOnly(levelInput.getText())) && levelView.isSelected()) {
            ToastUtils.showToast(KnightGroupSetttingsConditionActivity.this, "输入格式不正确，仅支持数字~");
            return;
        }

        // A threshold of exactly "0" is refused while the level option is selected.
        if ((TextUtils.equals(levelInput.getText(), "0")) && levelView.isSelected()) {
            ToastUtils.showToast(KnightGroupSetttingsConditionActivity.this, "输入数值必须大于0哦～");
            return;
        }

        condition.levelHit = levelInput.getText().toString();

        // The same two checks apply to the consumption field, only when its option is selected.
        String string = consumeInput.getText().toString();
        if ((TextUtils.isEmpty(string) || !TextUtils.isDigitsOnly(string)) && consumeView.isSelected()) {
            ToastUtils.showToast(KnightGroupSetttingsConditionActivity.this, "输入格式不正确，仅支持数字~");
            return;
        }

        if ((TextUtils.equals(string, "0")) && consumeView.isSelected()) {
            ToastUtils.showToast(KnightGroupSetttingsConditionActivity.this, "输入数值必须大于0哦～");
            return;
        }

        condition.consumeLimitHit = string;

        // Keeps only the chosen rule's threshold. Example: level selected with level "10" and
        // consumption "300" gives apply_button_type 1, levelHit "10" and consumeLimitHit "". If
        // none of the three is selected, apply_button_type stays 0 and both hits keep the typed
        // text.
        if (allJoinView.isSelected()) {
            condition.apply_button_type = 0;
            condition.levelHit = "";
            condition.consumeLimitHit = "";
        } else if (levelView.isSelected()) {
            condition.apply_button_type = 1;
            condition.consumeLimitHit = "";
        } else if (consumeView.isSelected()) {
            condition.apply_button_type = 2;
            condition.levelHit = "";
        }

         submitCondition(clubId, condition);
    }

    @Override
    public void onClick(View view) {
        // Tapping the option that is already selected is ignored, so an option cannot be switched
        // off directly. Choosing another clears all three and selects the new one.
        if (view.getId() == allJoinView.getId()) {
            boolean isSelected = allJoinView.isSelected();
            if (isSelected) {
                return;
            }

            clearSelections();

            allJoinView.setSelected(!isSelected);
        } else if (view.getId() == levelView.getId()) {
            if (levelView.isSelected()) {
                return;
            }

            clearSelections();
            levelView.setSelected(!levelView.isSelected());
        } else if (view.getId() == consumeView.getId()) {
            if (consumeView.isSelected()) {
                return;
            }

            clearSelections();
            consumeView.setSelected(!consumeView.isSelected());
        }
    }

    /**
     * Skipped when the caller is finishing; "clubId" and "condition" are the keys onCreate reads
     * back.
     */
    public static void start(Activity activity, int requestCode, String clubId, Condition condition) {
        if (Utils.isActivityFinishing(activity))
            return;
        Intent intent = new Intent(activity, KnightGroupSetttingsConditionActivity.class);
        intent.putExtra("clubId", clubId);
        intent.putExtra("condition", condition);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();

        Intent intent = getIntent();
        if (intent != null) {
            clubId = intent.getStringExtra("clubId");
            // Replaces the default field with the passed Condition, or with null when the extra is
            // missing.
            condition = intent.getParcelableExtra("condition");
        }

        // Runs after initView because it writes into the option views and input fields.
        restoreCondition(condition);
    }

    private void restoreCondition(Condition condition) {
        // With no Condition nothing is selected and both fields stay empty, so the level field
        // shows only its "5" hint.
        if (condition == null) {
            return;
        }

        allJoinView.setSelected(false);
        levelView.setSelected(false);
        consumeView.setSelected(false);

        if (condition != null) {
            int applyButtonType = condition.apply_button_type;
            // Any apply_button_type outside 0–2 leaves all three options unselected.
            if (applyButtonType == 0) {
                allJoinView.setSelected(true);
            } else if (applyButtonType == 1) {
                levelView.setSelected(true);
            } else if (applyButtonType == 2) {
                consumeView.setSelected(true);
            }
        }

        if (condition != null && !TextUtils.isEmpty(condition.levelHit)) {
            levelInput.setText(condition.levelHit);
        } else {
            // An empty or missing levelHit prefills "5" as real text, the same value the hint
            // shows.
            levelInput.setText("5");
        }

        // The consumption field is left untouched when the restored value is empty.
        if (condition != null && !TextUtils.isEmpty(condition.consumeLimitHit)) {
            consumeInput.setText(condition.consumeLimitHit);
        }
    }
}
