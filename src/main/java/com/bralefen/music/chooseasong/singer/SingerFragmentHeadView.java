/*
 * Builds a header view holding a GridView of hot singers for the singer list. setSingers copies
 * the given SingerBean list, resizes the grid to one or two rows and refreshes the inner
 * GridviewAdapter. That adapter draws each singer as a square avatar loaded through
 * FrescoImageLoader, with the name below it. Tapping a cell reports that singer, its position and
 * a fixed 1 to the FragmentListener from setListener; the click handler reads that field on each
 * tap, so the listener can be set before or after the singers.
 */
package com.bralefen.music.chooseasong.singer;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.BaseApplication;
import com.bralefen.face.ImChatUitl;
import com.bralefen.music.chooseasong.bean.SingerBean;
import com.bralefen.music.listener.FragmentListener;
import com.ixvavan.kuaiya.R;

import java.util.ArrayList;

public class SingerFragmentHeadView implements View.OnClickListener{

    private Context context;
    private View rootView;
    private GridView gridView;
    private GridviewAdapter gridAdapter;
    private FragmentListener listener = null;
    /**
     * Shared by setSingers, the grid adapter and the item click handler; positions in the grid
     * index straight into it.
     */
    private ArrayList<SingerBean> singers = new ArrayList<SingerBean>();

    public SingerFragmentHeadView(Context context){
        this.context = context;
        initView(context);
    }

    private void initView(Context context){
        rootView = LinearLayout.inflate(context, R.layout.ahn, null);
        gridView = (GridView)rootView.findViewById(R.id.dj6);

        gridAdapter = new GridviewAdapter();
        gridView.setAdapter(gridAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(listener != null)
                    listener.onSingerClick(singers.get(position), position, 1);
            }
        });
    }

    /**
     * The height is capped at two rows of one-sixth screen width. On a 1080 px wide screen the
     * column width is 180, so 3 singers give 180 plus 40 dp as one row, and 6 or 20 singers give
     * (180 plus 43 dp) times 2.
     */
    private void adjustGridHeight(int num){
        // 最多按8个计算：4个以内显示一行，否则显示两行
        int showNum = (num > 8) ? 8 : num;
        DisplayMetrics dm = new DisplayMetrics();
        // One sixth of the screen width, the same size setItemSize gives each avatar with 6
        // columns, so the row height fits the avatar plus its name.
        int width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels/6;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) gridView.getLayoutParams();
        if (showNum <= 4) {
            lp.height = width + ImChatUitl.dip2px(BaseApplication.getContext(), 40);
        } else {
            lp.height = (width + ImChatUitl.dip2px(BaseApplication.getContext(), 43)) * 2;
        }
        gridView.setLayoutParams(lp);
    }

    public View getRootView(){
        return rootView;
    }

    public void setSingers(ArrayList<SingerBean> singers){
        // Null or empty input is ignored and the grid keeps its previous singers.
        if (singers == null || singers.size() == 0) {
            return;
        }
        if(this.singers == null){
            this.singers = new ArrayList<SingerBean>();
        }
        if(this.singers.size() > 0){
            this.singers.clear();
        }
        this.singers.clear();
        this.singers.addAll(singers);
        // The height is changed before notifyDataSetChanged, so the grid lays out its new cells at
        // the new size.
        adjustGridHeight(this.singers.size());
        gridAdapter.notifyDataSetChanged();
    }

    public void setListener(FragmentListener listener){
        this.listener = listener;
    }

    public static class SGridHolder{
        public LinearLayout container;
        public SimpleDraweeView avatar;
        public TextView nameView;
    }
    private class GridviewAdapter extends BaseAdapter {

        public GridviewAdapter(){

        }
        private SGridHolder holder;

        /**
         * Makes the view a square whose side is the screen width divided by itemNum; the cast
         * requires the view's parent to be a LinearLayout.
         */
        private void setItemSize(View v, int itemNum){
            if(v == null){
                return;
            }
            DisplayMetrics dm = new DisplayMetrics();
            int width = BaseApplication.getContext().getResources().getDisplayMetrics().widthPixels/itemNum;
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) v.getLayoutParams();
            lp.width = width;
            lp.height = width;
            v.setLayoutParams(lp);
        }

        @Override
        public int getCount() {
            return singers == null ? 0 : singers.size();
        }

        @Override
        public Object getItem(int arg0) {
            return arg0;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                holder = new SGridHolder();
                convertView = LinearLayout.inflate(context, R.layout.ahl, null);
                holder.container = (LinearLayout)convertView.findViewById(R.id.dj8);
                holder.avatar = (SimpleDraweeView)convertView.findViewById(R.id.dj7);
                holder.nameView = (TextView)convertView.findViewById(R.id.dja);
                // With 6 columns on a 720 px wide screen, each avatar becomes 120 by 120 px.
                setItemSize(holder.avatar, 6);

                convertView.setTag(holder);
            }
            else {
                holder = (SGridHolder) convertView.getTag();
            }
            SingerBean item = singers.get(position);
            // A null entry leaves a recycled cell showing the previous singer's avatar and name.
            if(item != null){
                FrescoImageLoader.getInstance().loadImage(holder.avatar, item.icon, "user_avatar");
                // An empty name is cleared explicitly, so a recycled cell does not keep an earlier
                // singer's name.
                if(TextUtils.isEmpty(item.name)){
                    holder.nameView.setText("");
                }else{
                    holder.nameView.setText(item.name);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
