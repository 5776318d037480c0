/*
 * search posts the keyword and PK mode to the server and parses the reply's "list" array into
 * anchors. show then replaces the previous results and marks that a search has happened. The
 * inline adapter draws from the results list directly: one row per anchor, tagged with that anchor
 * and wired to the click listener, or a single "no result" row once a search has come back empty.
 * A failed request or an unreadable reply looks the same as no match.
 */
package com.prinono.zego.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.FightAuthorBean;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.engine.utils.JSONUtils;
import com.ixvavan.kuaiya.R;
import com.lidroid.xutils.BaseBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The search results of the PK invitation dialog: the live anchors whose name or id holds the
 * word, asked of the server for the dialog's PK mode. Each row carries its anchor
 * (FightAuthorBean) as its tag and goes to the click listener; no result says so in one row.
 */
public class PKFightResultView extends RecyclerView {

    /**
     * The search endpoint on the app's API host; every search call posts here.
     */
    static final String SEARCH = "https://" + HttpConstant.HOST + "/link/search";

    private final List<FightAuthorBean> results = new ArrayList<>();
    private OnClickListener itemClickListener;
    /**
     * Stays false until the first reply or failure, so the empty-result row never shows before any
     * search.
     */
    private boolean searched;

    public PKFightResultView(@NonNull Context context) {
        this(context, null);
    }

    public PKFightResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(new Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                TextView row = new TextView(getContext());
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                return new ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                TextView row = (TextView) holder.itemView;
                // The tag and listener are cleared because a recycled row may still carry an
                // anchor from an earlier result.
                if (results.isEmpty()) {
                    row.setText(R.string.pk_search_empty_media);
                    row.setTag(null);
                    row.setOnClickListener(null);
                    return;
                }
                FightAuthorBean author = results.get(position);
                row.setText(author.getVerifiedName());
                // The tag is how the listener learns which anchor was tapped.
                row.setTag(author);
                row.setOnClickListener(itemClickListener);
            }

            @Override
            public int getItemCount() {
                // Before any search there are 0 rows; after a search that finds nothing there is 1
                // row; after one that finds 3 anchors there are 3.
                return results.isEmpty() && searched ? 1 : results.size();
            }
        });
    }

    /** Hears the taps on the result rows; the tapped row's tag is its anchor. */
    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    /** Searches the live anchors for the word and shows them in place of the last results. */
    public void search(String searchKey, int pkMode) {
        ModelRequest<BaseBean> request = new ModelRequest<>(1, SEARCH, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                List<FightAuthorBean> found = null;
                try {
                    // A reply with no "list" array, or whose data is not valid JSON, leaves found
                    // as null and ends in the empty-result row.
                    JSONArray list = new JSONObject(response.data).optJSONArray("list");
                    if (list != null) {
                        found = JSONUtils.fromJsonArray(FightAuthorBean[].class, list.toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                show(found);
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // A failure clears the earlier results as well, so the user sees the no-result
                // row.
                show(null);
            }
        });
        // A null or empty key is sent as an empty keyword.
        request.addPostParameter("keyword", TextUtils.isEmpty(searchKey) ? "" : searchKey);
        request.addPostParameter("pk_mode", String.valueOf(pkMode));
        HttpClient.addRequest(request);
    }

    /**
     * Each reply replaces the results instead of appending, so when searches overlap, whichever
     * reply arrives last is the one shown.
     */
    private void show(List<FightAuthorBean> found) {
        results.clear();
        if (found != null) {
            results.addAll(found);
        }
        searched = true;
        getAdapter().notifyDataSetChanged();
    }
}
