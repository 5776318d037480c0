/*
 * Lists the liked anchors page by page. loadPage requests /meet/likeList with the current offset,
 * and each answer appends its list and stores the server's next offset and more flag. The loading
 * and more flags keep at most one request in flight and stop requests once the server reports no
 * more pages. onCreate loads the first page, and the scroll listener asks for the next one
 * whenever the list cannot scroll further down. The empty text shows while no item has arrived.
 */
package com.bralefen.xiehou;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.base.BaseActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.views.TopBarView;
import com.bralefen.xiehou.bean.XiehouLikeBean;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchors that the user liked on the encounter screen (/meet/likeList, a page at a time from
 * its offset): avatar, nickname and id; the next page loads when the list is scrolled to its end.
 */
public class XiehouLikeActivity extends BaseActivity {

    /**
     * Every page is appended here, and the adapter reads it by position, so each change is
     * followed by notifyDataSetChanged.
     */
    private final List<XiehouLikeBean.ListBean> items = new ArrayList<>();
    private RecyclerView listView;
    private TextView emptyView;
    private boolean loading;
    /**
     * Starts true so the first request goes out. Once an answer sets it to false, loadPage does
     * nothing for the rest of this screen.
     */
    private boolean more = true;
    /**
     * The offset the server sent with the last page, passed back as the start of the next request.
     * It is 0 for the first request.
     */
    private int offset;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xiehou_like_activity);
        TopBarView topBar = findViewById(R.id.xiehou_like_top_bar);
        topBar.titleView.setText(R.string.xiehou_like_title);
        emptyView = findViewById(R.id.xiehou_like_empty);
        listView = findViewById(R.id.xiehou_like_list);
        listView.setLayoutManager(new LinearLayoutManager(this));
        listView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                // An empty anonymous subclass, because RecyclerView.ViewHolder is abstract. Rows
                // keep no fields, so their views are looked up again on every bind.
                return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.xiehou_like_item, parent, false)) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
                // Binds the avatar, the nickname and the id text. The id text uses display_uid
                // when present and falls back to uid.
                XiehouLikeBean.ListBean item = items.get(position);
                FrescoImageLoader.getInstance().displayImage(
                        (SimpleDraweeView) holder.itemView.findViewById(R.id.xiehou_like_avatar), item.avatar, "xiehou");
                ((TextView) holder.itemView.findViewById(R.id.xiehou_like_name)).setText(item.nickname);
                ((TextView) holder.itemView.findViewById(R.id.xiehou_like_uid)).setText(
                        getString(R.string.xiehou_like_uid, item.display_uid == null ? item.uid : item.display_uid));
            }

            @Override
            public int getItemCount() {
                return items.size();
            }
        });
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // canScrollVertically(1) is false at the bottom of the list, and also when the
                // rows do not fill the screen. This check runs on every scroll callback, and the
                // loading flag drops the repeats while a request is out.
                if (!recyclerView.canScrollVertically(1)) {
                    loadPage();
                }
            }
        });
        loadPage();
    }

    private void loadPage() {
        if (loading || !more) {
            return;
        }
        loading = true;
        HttpRequest request = new ModelRequest<>(0, "https://" + HttpConstant.HOST + "/meet/likeList",
                new ModelRequestListener<XiehouLikeBean>() {
                    @Override
                    public void onAsyncResponse(XiehouLikeBean response) {
                    }

                    @Override
                    public void onResponse(XiehouLikeBean response) {
                        // Cleared before the isFinishing check so later calls are not blocked. A
                        // null answer leaves more and offset unchanged, so the same page is
                        // requested again.
                        loading = false;
                        if (isFinishing() || response == null) {
                            return;
                        }
                        more = response.more;
                        offset = response.offset;
                        if (response.list != null) {
                            items.addAll(response.list);
                            listView.getAdapter().notifyDataSetChanged();
                        }
                        // Recomputed on each answer, so a first page with a missing or empty list
                        // shows the empty text.
                        emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    public void onFailure(HttpError httpError, int errno, String error, XiehouLikeBean response) {
                        // A failure only clears the flag. Offset and more stay as they were, so
                        // the next scroll to the end retries the same page.
                        loading = false;
                        if (!isFinishing()) {
                            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    }
                });
        request.addGetParameter("offset", String.valueOf(offset));
        HttpClient.send(request);
    }
}
