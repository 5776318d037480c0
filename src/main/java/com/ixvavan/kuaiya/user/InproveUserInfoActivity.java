/*
 * Presents tags parsed from JSON cached under the "individuation_interest" preference, three to a
 * RecyclerView row, and lets the user toggle them into selectedTags. Submitting joins the chosen
 * tag names with commas and sends them as the interest parameter of a SET_INTEREST request. It
 * then saves the same string as the user's interest and marks the tag choice as shown for the
 * current user before finishing. Back and the close view also mark the choice shown, so every exit
 * path records it. launchForResult applies the same empty-preference check before starting the
 * screen.
 */
package com.ixvavan.kuaiya.user;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseActivity;
import com.bralefen.bean.UserTagBean;
import com.bralefen.bean.UserTagsBean;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;

public class InproveUserInfoActivity extends BaseActivity {
    /**
     * Maps each chosen tag's name to its displayed title; the keys become the submitted interest
     * list and the values go into the per-tag analytics event.
     */
    private Map<String, String> selectedTags = new HashMap<>();
    private Handler handler = new Handler();
    /**
     * Each run reveals one more row and posts itself again 200 ms later, stopping once showNextRow
     * reports that every row is visible.
     */
    private Runnable revealRunnable = new Runnable() {
        @Override
        public void run() {
            if (tagAdapter != null) {
                if (tagAdapter.showNextRow()) {
                    handler.postDelayed(revealRunnable, 200);
                }
            }
        }
    };
    private View submitButton;
    TagAdapter tagAdapter;

    @Override
    public void onBackPressed() {
        // Marking the choice as shown for the current user means backing out counts the same as
        // closing or submitting.
        PreferenceManager.setTagChoiceShown(UserUtilsLite.getUserId());
        EventAgentWrapper.onEvent(getBaseContext(), "tag_choice_close_event");
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bz);
        findViewById(R.id.ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.setTagChoiceShown(UserUtilsLite.getUserId());
                finish();
                EventAgentWrapper.onEvent(v.getContext(), "tag_choice_close_event");
            }
        });
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.cxm);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            // Adds a 15 dp gap above every row except the first, so rows are spaced without a
            // leading margin.
            int offset = DensityUtil.dpToPx(15);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.top = offset;
                }

            }
        });

        // The tag list is cached JSON under this preference key; with nothing stored there is
        // nothing to choose from, so the screen closes before the submit button is wired.
        String individuationInterest = PreferenceManagerLite.getString("individuation_interest");
        if (TextUtils.isEmpty(individuationInterest)) {
            LivingLog.d("InproveUserInfoActivity", "INDIVIDUATION_INTEREST is empty.");
            finish();
            return;
        }
        UserTagsBean tagsSet;
        // A parse failure, or an exception while the adapter first counts the interest list, lands
        // in the catch and closes the screen.
        try {
            tagsSet = JSONUtils.fromJson(UserTagsBean.class, individuationInterest);
            tagAdapter = new TagAdapter(tagsSet);
            recyclerView.setAdapter(tagAdapter);

        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        submitButton = findViewById(R.id.qb);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StringBuilder sb = new StringBuilder();

                // HashMap iteration order is unspecified, so the submitted names are not in tap
                // order; each selected tag also fires its own analytics event carrying its name
                // and title.
                for (Map.Entry<String, String> entry : selectedTags.entrySet()) {
                    sb.append(entry.getKey());
                    sb.append(",");

                    HashMap eventMap = new HashMap<>();
                    eventMap.put("tag_id", entry.getKey());
                    eventMap.put("tag_name", entry.getValue());
                    EventAgentWrapper.onEvent(v.getContext(), "tag_choice_keyword_event", eventMap);
                }
                // Drops the trailing comma: selecting tags named a and b builds "a,b," and sends
                // "a,b".
                sb.deleteCharAt(sb.length() - 1);
                HashMap<String, String> params = new HashMap<>();
                params.put("interest", sb.toString());
                String url = HttpUtils.buildUrl(HttpConstant.Other.SET_INTEREST, params);
                // The request is queued with HttpClient and the screen finishes without waiting
                // for its response; the same string is also stored locally.
                ModelRequest request = new ModelRequest(0, url, null);
                HttpClient.addRequest(request);
                PreferenceManager.setTagChoiceShown(UserUtilsLite.getUserId());
                PreferenceManager.setUserInterest(sb.toString());
                finish();
                EventAgentWrapper.onEvent(v.getContext(), "tag_choice_submit_event");
            }
        });

        EventAgentWrapper.onEvent(InproveUserInfoActivity.this, "tag_choice_show_event");
    }


    /**
     * Checks the same preference as onCreate so callers learn whether the screen was started;
     * false means nothing was launched and no result will arrive.
     */
    public static boolean launchForResult(Activity activity, int requestCode) {
        String individuationInterest = PreferenceManagerLite.getString("individuation_interest");
        if (TextUtils.isEmpty(individuationInterest)) {
            LivingLog.d("InproveUserInfoActivity", "INDIVIDUATION_INTEREST is empty.");
            return false;
        } else {
            Intent intent = new Intent(activity, InproveUserInfoActivity.class);
            activity.startActivityForResult(intent, requestCode);
            return true;
        }
    }

    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder> {
        private UserTagsBean tags;
        /**
         * Number of rows the list currently exposes; the constructor sets it to the full row
         * count, so every row is visible from the start.
         */
        private int visibleRows = 0;//行数

        TagAdapter(UserTagsBean tags) {
            this.tags = tags;
            visibleRows = this.computeRowCount();
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View root = View.inflate(parent.getContext(), R.layout.u7, null);
            return new TagViewHolder(root);
        }

        private int computeRowCount() {
            // Three tags per row, rounded up: seven tags give ceil(7 / 3.0) = 3 rows, the last
            // holding one tag.
            return (int) Math.ceil(tags.getInterest().size() / 3.0d);
        }


        @Override
        public int getItemCount() {

            // Capped by the real row count so a larger visibleRows can never ask onBindViewHolder
            // for rows past the list.
            return Math.min(visibleRows, this.computeRowCount());
        }

        public boolean showNextRow() {
            if (visibleRows < this.computeRowCount()) {
                visibleRows++;
                this.notifyItemInserted(visibleRows);
                return true;
            }
            return false;
        }


        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            // Row position p covers tags 3p to 3p+2; with seven tags, row 2 binds tag 6 and hides
            // its other two slots.
            int startIndex;
            int i = 0;
            while (i < 3) {
                startIndex = position * 3 + i;
                if (startIndex < tags.getInterest().size()) {
                    holder.tagViews[i].setVisibility(View.VISIBLE);
                    UserTagBean tag = tags.getInterest().get(startIndex);
                    holder.tagViews[i].setText(tag.getTitle());
                    // Recording the tag name per slot lets the holder's click listeners, created
                    // once, act on whatever tag this row now shows.
                    holder.tagNames[i] = tag.getName();
                    // Selection is read back from selectedTags because recycled holders keep the
                    // selected state of the row they showed before.
                    holder.tagViews[i].setSelected(selectedTags.containsKey(tag.getName()));
                } else {
                    holder.tagViews[i].setVisibility(View.GONE);
                }
                i++;
            }
        }


        class TagViewHolder extends RecyclerView.ViewHolder {
            TextView tagViews[] = new TextView[3];
            String tagNames[] = new String[3];  //当前三个text的tagid


            TagViewHolder(View root) {
                super(root);
                tagViews[0] = (TextView) root.findViewById(R.id.cyu);
                tagViews[1] = (TextView) root.findViewById(R.id.cyv);
                tagViews[2] = (TextView) root.findViewById(R.id.cyw);
                int i = 0;
                for (TextView tv : tagViews) {
                    // Each listener keeps only its slot index and looks up the tag name in
                    // tagNames at click time.
                    tv.setOnClickListener(new TagOnClickListener(i));
                    i++;
                }

            }

            class TagOnClickListener implements View.OnClickListener {
                private int index;

                public TagOnClickListener(int index) {
                    this.index = index;
                }

                @Override
                public void onClick(View v) {
                    boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    if (selected) {
                        selectedTags.put(tagNames[index], tagViews[index].getText().toString());
                    } else {
                        selectedTags.remove(tagNames[index]);
                    }
                    int count = selectedTags.size();
                    // Only the transitions to zero and to one selected tag change the button; case
                    // 1 falls through to default, and counts of two or more leave it enabled.
                    switch (count) {
                        case 0:
                            submitButton.setEnabled(false);
                            break;
                        case 1:
                            submitButton.setEnabled(true);
                        default:
                            break;
                    }
                }
            }
        }
    }
}
