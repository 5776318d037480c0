/*
 * Shows a list of interest tags, read as JSON from a stored preference, as rows of three
 * toggleable labels, and lets the user submit the chosen ones. The activity keeps a map from tag
 * name to displayed title. Each slot's click listener adds or removes an entry in that map and
 * enables or disables the submit button as the map reaches one or zero entries. On submit the
 * names are joined with commas, sent in a request, saved locally, and the choice is marked done
 * for the current user. Closing by the close button or by back also marks it done, without sending
 * anything.
 */
package com.bralefen.user;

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
import com.bralefen.utils.DensityUtil;
import com.bralefen.utils.LivingLog;
import com.ixvavan.kuaiya.R;

import java.util.HashMap;
import java.util.Map;

public class InproveUserInfoActivity extends BaseActivity {

    private View submitButton;

    /**
     * Returns false without starting anything when no interest JSON is stored, so callers can tell
     * whether the screen opened; otherwise it starts the activity for a result with the given
     * request code.
     */
    public static boolean launchIfInterestSet(Activity activity, int requestCode) {
        final String interestJson = PreferenceManagerLite.getString("individuation_interest");
        if (TextUtils.isEmpty(interestJson)) {
            LivingLog.logWarning("InproveUserInfoActivity", "INDIVIDUATION_INTEREST is empty.");
            return false;
        }
        activity.startActivityForResult(new Intent(activity, InproveUserInfoActivity.class), requestCode);
        return true;
    }

    /**
     * Backing out counts as finishing the tag choice, so the same done-marker the close button
     * writes is stored before leaving.
     */
    @Override
    public void onBackPressed() {
        PreferenceManager.markInterestChoiceDone(UserUtilsLite.getUid());
        EventAgentWrapper.onEvent(getBaseContext(),"tag_choice_close_event");
        super.onBackPressed();
    }

    /**
     * Keyed by tag name and valued by displayed title; as a HashMap its iteration order, and so
     * the order of names in the submitted string, is unspecified rather than the tap order.
     */
    private Map<String, String> selectedTags = new HashMap<>();
    TagAdapter tagAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.c9);
        findViewById(com.qihoo.qchatkit.R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceManager.markInterestChoiceDone(UserUtilsLite.getUid());
                InproveUserInfoActivity.this.finish();
                EventAgentWrapper.onEvent(v.getContext(),"tag_choice_close_event");
            }
        });
        RecyclerView tagRecycleView = (RecyclerView) findViewById(R.id.dps);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        tagRecycleView.setLayoutManager(manager);
        // Adds a 15dp gap above every row except the one at layout position 0, so rows are
        // separated without a leading gap.
        tagRecycleView.addItemDecoration(new RecyclerView.ItemDecoration() {
            int spacing = DensityUtil.dp2px(15.0F);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                if (parent.getChildLayoutPosition(view) != 0) {
                    outRect.top = spacing;
                }
            }
        });
        // Checked again here because the activity can be started without going through
        // launchIfInterestSet; with nothing to show it closes at once.
        final String interestJson = PreferenceManagerLite.getString("individuation_interest");
        if (TextUtils.isEmpty(interestJson)) {
            LivingLog.logWarning("InproveUserInfoActivity", "INDIVIDUATION_INTEREST is empty.");
            finish();
            return;
        }
        // Any failure while parsing the JSON or building the adapter closes the screen instead of
        // showing an empty list.
        try {
            UserTagsBean tags = JSONUtils.fromJson(UserTagsBean.class, interestJson);
            tagRecycleView.setAdapter(tagAdapter = new TagAdapter(tags));
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }
        submitButton = findViewById(R.id.ve);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: selections {a→"A", b→"B"} build "a,b," and log one keyword event per
                // entry with its id and name; the trailing comma is then dropped to give "a,b".
                StringBuilder builder = new StringBuilder();
                for (Map.Entry<String, String> entry : selectedTags.entrySet()) {
                    builder.append(entry.getKey());
                    builder.append(",");
                    HashMap<String, String> map = new HashMap<>();
                    map.put("tag_id", entry.getKey());
                    map.put("tag_name", entry.getValue());
                    EventAgentWrapper.onEvent(v.getContext(),"tag_choice_keyword_event", map);
                }
                builder.deleteCharAt(builder.length() - 1);
                HashMap<String, String> postParams = new HashMap<>();
                postParams.put("interest", builder.toString());
                String url = HttpUtils.buildUrl(HttpConstant.Other.SUBMIT_INTEREST, postParams);
                // The request is queued without waiting for it, so the done-marker and the local
                // save below happen whatever the response.
                HttpClient.addRequest(new ModelRequest<>(0, url, null));
                PreferenceManager.markInterestChoiceDone(UserUtilsLite.getUid());
                PreferenceManager.saveInterestTags(builder.toString());
                InproveUserInfoActivity.this.finish();
                EventAgentWrapper.onEvent(v.getContext(),"tag_choice_submit_event");
            }
        });
        EventAgentWrapper.onEvent(this,"tag_choice_show_event");
    }

    /**
     * Lays out the flat interest list as rows of three, where row position p covers items 3p to
     * 3p+2.
     */
    class TagAdapter extends RecyclerView.Adapter<TagAdapter.TagViewHolder>{
        private UserTagsBean tags;
        /**
         * Number of rows currently exposed; it starts at the full row count, and appendRow can
         * only raise it, one row at a time, up to that count.
         */
        private int visibleRowCount = 0;

        TagAdapter(UserTagsBean tags) {
            this.tags = tags;
            visibleRowCount = getRowCount();
        }

        private int getRowCount() {
            // Rounds up so a partial last row still counts; for example, 7 tags give ceil(7/3.0) =
            // 3 rows.
            return (int) Math.ceil(tags.getInterest().size() / 3.0);
        }

        @Override
        public int getItemCount() {
            // Taking the minimum keeps the count within the rows the data can actually fill.
            return Math.min(visibleRowCount, getRowCount());
        }

        public boolean appendRow() {
            if (visibleRowCount < getRowCount()) {
                // The pre-increment reports the new count as the inserted position; once every row
                // is visible nothing changes and false is returned.
                notifyItemInserted(++visibleRowCount);
                return true;
            }
            return false;
        }

        @Override
        public void onBindViewHolder(TagViewHolder holder, int position) {
            // Example: with 7 tags, row 2 binds index 6 to the first slot and hides the second and
            // third slots, since indices 7 and 8 are out of range.
            for (int poi = 0; poi < 3; poi++) {
                final int actualIndex = position * 3 + poi;
                if (actualIndex < tags.getInterest().size()) {
                    holder.tagViews[poi].setVisibility(View.VISIBLE);
                    UserTagBean bean = tags.getInterest().get(actualIndex);
                    holder.tagViews[poi].setText(bean.getTitle());
                    // The name is stored per slot so the click listener, which knows only its slot
                    // index, can find the tag of the row currently bound; selection is restored
                    // from the map because holders are recycled.
                    holder.tagNames[poi] = bean.getName();
                    holder.tagViews[poi].setSelected(selectedTags.containsKey(bean.getName()));
                } else {
                    holder.tagViews[poi].setVisibility(View.GONE);
                }
            }
        }

        @Override
        public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View parentView = View.inflate(parent.getContext(), R.layout.yk, null);
            return new TagViewHolder(parentView);
        }

        class TagViewHolder extends RecyclerView.ViewHolder{

            TextView[] tagViews = new TextView[3];
            String[] tagNames = new String[3];

            TagViewHolder(View itemView) {
                super(itemView);
                tagViews[0] = itemView.findViewById(R.id.dra);
                tagViews[1] = itemView.findViewById(R.id.drb);
                tagViews[2] = itemView.findViewById(R.id.drc);
                int index = 0;
                for (TextView tagView : tagViews) {
                    // Each listener keeps its slot index (0, 1 or 2) for the life of the holder;
                    // the tag it acts on is read from tagNames at click time.
                    tagView.setOnClickListener(new TagOnClickListener(index++));
                }
            }

            class TagOnClickListener implements View.OnClickListener {
                private int index;
                public TagOnClickListener(int index) {
                    this.index = index;
                }
                @Override
                public void onClick(View v) {
                    final boolean selected = !v.isSelected();
                    v.setSelected(selected);
                    if (selected) {
                        selectedTags.put(tagNames[index], tagViews[index].getText().toString());
                    } else {
                        selectedTags.remove(tagNames[index]);
                    }
                    // Only the moves to one or to zero selections change the button; any other
                    // size leaves it as it was.
                    switch (selectedTags.size()) {
                        case 0:
                            submitButton.setEnabled(false);
                            break;
                        case 1:
                            submitButton.setEnabled(true);
                            break;
                    }
                }
            }
        }
    }

    private Handler handler = new Handler();
    /**
     * Reposts itself every 200 ms while appendRow keeps adding a row, and stops once it returns
     * false or no adapter has been set.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            if (tagAdapter != null && tagAdapter.appendRow()) {
                handler.postDelayed(refreshRunnable, 200);
            }
        }
    };
}
