/*
 * Builds one radio button per rule into two groups, conditions and countdowns, and maps the
 * checked buttons back to rules on confirm. Each button's tag is its index in the rule list, which
 * picked reads back. setSelectedRules goes the other way, checking the child at the matching
 * index. The groups exist only once initViews has run, so setSelectedRules needs the views in
 * place.
 */
package com.bralefen.focuslottery.rules;

import android.content.Context;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.bralefen.focuslottery.BaseLotteryDialog;
import com.bralefen.utils.StringUtils;
import com.ixvavan.kuaiya.R;

import java.util.Arrays;
import java.util.List;

/**
 * Lets the anchor pick how viewers take part in a focus lottery and how long until the draw; the
 * pick goes to the listener on confirm. Follow-the-anchor and a 5 minute countdown are the
 * defaults.
 */
public class LotteryRulesDialog extends BaseLotteryDialog {

    /** Hears the picked participation rule and countdown rule. */
    public interface LotteryRuleListener {
        void onRuleSelected(LotteryRule conditionRule, LotteryRule countdownRule);
    }

    /**
     * The rule names are read from resources once, when the class is first loaded.
     */
    static final List<LotteryRule> CONDITIONS = Arrays.asList(
            new LotteryRule("focus", StringUtils.getString(R.string.lottery_rule_focus), 0),
            new LotteryRule("comment", StringUtils.getString(R.string.lottery_rule_comment), 0));
    /**
     * Index 1, the 300 second rule, is the default countdown.
     */
    static final List<LotteryRule> COUNTDOWNS = Arrays.asList(
            new LotteryRule("countdown", StringUtils.getString(R.string.lottery_rule_1min), 60),
            new LotteryRule("countdown", StringUtils.getString(R.string.lottery_rule_5min), 300),
            new LotteryRule("countdown", StringUtils.getString(R.string.lottery_rule_10min), 600));

    private final LotteryRuleListener listener;
    private RadioGroup conditionGroup;
    private RadioGroup countdownGroup;

    public static LotteryRule getDefaultConditionRule() {
        return CONDITIONS.get(0);
    }

    public static LotteryRule getDefaultCountdownRule() {
        return COUNTDOWNS.get(1);
    }

    public LotteryRulesDialog(Context context, LotteryRuleListener listener) {
        super(context, R.style.ud);
        // listener is only read when confirm is tapped, so setting it after the base constructor
        // is enough.
        this.listener = listener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lottery_rules_feeds;
    }

    @Override
    protected void initViews() {
        conditionGroup = findViewById(R.id.lottery_rules_conditions);
        countdownGroup = findViewById(R.id.lottery_rules_countdowns);
        fill(conditionGroup, CONDITIONS);
        fill(countdownGroup, COUNTDOWNS);
        findViewById(R.id.lottery_rules_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Either rule is null when its group has nothing checked.
                    listener.onRuleSelected(picked(conditionGroup, CONDITIONS), picked(countdownGroup, COUNTDOWNS));
                }
                dismiss();
            }
        });
    }

    private void fill(RadioGroup group, List<LotteryRule> rules) {
        for (int i = 0; i < rules.size(); i++) {
            RadioButton button = new RadioButton(getContext());
            // A unique id is needed because RadioGroup checks and reports its buttons by id.
            button.setId(View.generateViewId());
            button.setText(rules.get(i).name);
            button.setTag(i);
            group.addView(button);
        }
    }

    private static LotteryRule picked(RadioGroup group, List<LotteryRule> rules) {
        // getCheckedRadioButtonId gives -1 when no button is checked; findViewById then finds
        // nothing, so the result is null.
        View checked = group.findViewById(group.getCheckedRadioButtonId());
        return checked == null ? null : rules.get((Integer) checked.getTag());
    }

    /** Shows the rules now in force as picked. */
    public void setSelectedRules(LotteryRule conditionRule, LotteryRule countdownRule) {
        check(conditionGroup, CONDITIONS, conditionRule);
        check(countdownGroup, COUNTDOWNS, countdownRule);
    }

    private static void check(RadioGroup group, List<LotteryRule> rules, LotteryRule rule) {
        for (int i = 0; i < rules.size(); i++) {
            LotteryRule r = rules.get(i);
            // Matched by type and seconds, not by name or identity: a separate rule ("countdown",
            // 300) still checks the second countdown button.
            if (rule != null && r.type.equals(rule.type) && r.seconds == rule.seconds) {
                // Child i stands for rules.get(i) because fill added the buttons in list order.
                group.check(group.getChildAt(i).getId());
                return;
            }
        }
        // A null or unmatched rule leaves the group with nothing checked.
        group.clearCheck();
    }
}
