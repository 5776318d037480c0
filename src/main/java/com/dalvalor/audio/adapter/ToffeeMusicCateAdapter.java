/*
 * Drives a RecyclerView of music categories whose shape depends on a mode. In mode 1 at most ten
 * cells are shown, and the tenth becomes a "more" cell when there are over ten categories. In mode
 * 2 every category is shown plus one trailing "collapse" cell. setData turns the bean list into
 * MusicCateItem rows and refreshes; getItemCount, getItemViewType and onCreateViewHolder then
 * agree on view type 3 for a category and 1 or 2 for the collapse or more cell, clicks go to the
 * MusicCateListener, and computeHeight gives the pixel height for the current mode.
 */
package com.dalvalor.audio.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.utils.DisplayUtils;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeMusicCateListBean;

import java.util.ArrayList;
import java.util.List;

public class ToffeeMusicCateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Read at click time, so it may be set after binding; while it is null, clicks do nothing.
     */
    private MusicCateListener listener;
    //1 最多展示10个普通的itemView,带有更多展示的itemView
    //2 有多少个item展示多少个item，最后一个是带有收起的itemView
    private int mode = 1;
    public ToffeeMusicCateAdapter(Context context) {
        init();
    }

    private List<MusicCateItem> items = new ArrayList<>();

    private void init() {

    }

    public interface MusicCateListener {
        void onCateClick(String value, String title);

        void onMoreClick();

        void onCollapseClick();
    }

    @Override
    public int getItemCount() {
        int count = computeItemCount();
        return count;
    }

    /**
     * Example: 14 items give 10 in mode 1 and 15 in mode 2, and 6 items give 6 in mode 1. Any
     * other mode returns the plain size.
     */
    private int computeItemCount() {
        int size = items.size();
        int count = size;
        if (mode == 1) {
            if (size >= 10) {
                //只有10个
                count = 10;
            }
        } else if (mode == 2) {
            //在后面多加一个
            count = count + 1;
        }
        return count;
    }

    /**
     * Type 3 is an ordinary category, 2 is the "more" cell and 1 is the "collapse" cell;
     * onCreateViewHolder must build a holder for each value returned here.
     */
    @Override
    public int getItemViewType(int position) {
        if (mode == 1) {
            // With 14 items in mode 1, position 9 returns 2, so the tenth slot shows "more"
            // instead of a category; with exactly 10 items it stays a category.
            if (position == 9) {
                int size = items.size();
                if (size == 10) {
                    //没有更多
                    return 3;
                } else {
                    //有更多
                    return 2;
                }
            } else {
                return 3;
            }
        } else if (mode == 2) {
            // Positions below 10 always return 3. Example: 14 items in mode 2 give a count of 15,
            // so position 14 returns 1.
            if (position >= 10) {
                //在最后面
                int count = computeItemCount();
                int n = count - 1;
                if (position == n) {
                    //收起
                    return 1;
                } else {
                    //正常
                    return 3;
                }
            } else {
                //正常
                return 3;
            }
        } else {
            //正常
            return 3;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            MusicCateItem item = null;
            if (items == null) {
                return;
            } else {
                int size = items.size();
                // Positions past the list, such as the extra trailing slot, leave the holder
                // unbound.
                if (position < size) {
                    item = items.get(position);
                }
            }
            if (item == null) {
                return;
            }
            ItemViewHolder ivh = (ItemViewHolder) holder;
            if (ivh == null) {
                return;
            } else {
                ivh.titleView.setText(item.title);
                final MusicCateItem clicked = item;
                ivh.rootView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //点击事件
                        String type = extractValue(clicked.uri);
                        String name = clicked.title;
                        if (listener != null) {
                            listener.onCateClick(type, name);
                        }
                    }
                });
            }
        } else if (holder instanceof MoreViewHolder) {
            MoreViewHolder mv = (MoreViewHolder) holder;
            if (mv == null) {
                return;
            } else {
                // Text and click action are picked from the current mode at bind time, so one
                // holder class serves as either the collapse or the more cell.
                if (mode == 2) {
                    mv.titleView.setText("收起");
                    mv.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onCollapseClick();
                            }
                        }
                    });
                } else if (mode == 1) {
                    mv.titleView.setText("更多");
                    mv.rootView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (listener != null) {
                                listener.onMoreClick();
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Returns the text after "=" only when the string splits into two parts on "?" with a
     * non-empty second part and into exactly two parts on "="; otherwise it returns "". Example:
     * "cate?type=rock" gives "rock", while "cate?a=1&b=2" splits into three parts on "=" and gives
     * "".
     */
    private String extractValue(String url) {
        if (!TextUtils.isEmpty(url)) {
            String[] split = url.split("\\?");
            if (split.length == 2) {
                if (!TextUtils.isEmpty(split[1])) {
                    String[] strings = url.split("=");
                    if (strings.length == 2) {
                        return strings[1];
                    }
                }
            }
        }
        return "";
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int itemType) {
        RecyclerView.ViewHolder holder = null;
        // Both holder types inflate the same layout; only the holder class differs. Any other type
        // gets a null holder.
        if (itemType == 3) {
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.F, null);
            holder = new ItemViewHolder(rootView);
        } else if (itemType == 1 || itemType == 2) {
            //带更多的itemview
            LinearLayout rootView = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.F, null);
            holder = new MoreViewHolder(rootView);
        }
        return holder;
    }

    /**
     * Rows are 75dp high, and mode 1 always uses two rows.
     */
    public int computeHeight() {
        //每行的高度
        int d = DisplayUtils.dip2px(75f);
        int h = 2;
        if (mode == 1) {
            h = 2;
        } else if (mode == 2) {
            // Counts the trailing collapse cell and divides by five per row, rounding up with a
            // minimum of two rows. Example: 12 items make 13 cells, 13 / 5 = 2 remainder 3, so 3
            // rows.
            int size = items.size();
            size = size + 1;
            int a = size / 5;
            int b = size % 5;
            if (b > 0) {
                a = a + 1;
            }
            if (a < 2) {
                a = 2;
            }
            h = a;
        }
        int height = d * h;
        return height;
    }

    public class MoreViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;

        public MoreViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) rootView.findViewById(R.id.e3);
            ImageView cateIcon = (ImageView) rootView.findViewById(R.id.Y0);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public View rootView;
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = (TextView) rootView.findViewById(R.id.e3);
            ImageView cateIcon = (ImageView) rootView.findViewById(R.id.Y0);
        }
    }

    /**
     * Keeps only the title and uri; a null bean leaves both null.
     */
    private class MusicCateItem {
        public String title;
        public String uri;

        public MusicCateItem(ToffeeMusicCateListBean.ListBean b) {
            if (b == null) {
                return;
            } else {
                title = b.getTitle();
                b.getImg();
                uri = b.getUri();
                b.getId();
            }
        }

    }

    /**
     * A null or empty list returns early and keeps the current items without a refresh; otherwise
     * the old items are replaced and the whole list is rebound.
     */
    public void setData(ToffeeMusicCateListBean toffeeMusicCateListBean) {
        if (toffeeMusicCateListBean == null) {
            return;
        } else {
            if (toffeeMusicCateListBean.getList() == null || toffeeMusicCateListBean.getList().size() == 0) {
                return;
            } else {
                items.clear();
                for (int i = 0; i < toffeeMusicCateListBean.getList().size(); i++) {
                    ToffeeMusicCateListBean.ListBean lb = toffeeMusicCateListBean.getList().get(i);
                    MusicCateItem item = new MusicCateItem(lb);
                    items.add(item);
                }
                notifyDataSetChanged();
            }
        }
    }

    public void setListener(MusicCateListener listener) {
        this.listener = listener;
    }

    /**
     * Does not refresh, so the new count, view types and height apply only on the next notify or
     * layout pass.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

}
