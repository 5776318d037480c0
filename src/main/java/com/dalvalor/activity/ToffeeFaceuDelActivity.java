/*
 * Shows the face effect items of one category in a five-column grid and lets the user pick and
 * delete them. Taps and the select-all toggle edit selectedItems, and updateButtons derives the
 * delete button state and toggle label from it. Deleting runs on a background thread that removes
 * each item's folder under the face effect directory. It then switches back to the UI thread to
 * drop the items from the adapter and add them to deletedItems, while handler messages 1 and 2
 * open and close the progress dialog. On back, the deleted items are returned to the caller as the
 * activity result.
 */
package com.dalvalor.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.didiglobal.booster.instrument.ShadowThread;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.base.WeakHandler;
import com.bralefen.utils.FileUtilsLite;
import com.dalvalor.R;
import com.dalvalor.info.ToffeeFaceItemBean;
import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.manager.ToffeeCategoryType;
import com.dalvalor.manager.ToffeeFaceuListManager;
import com.dalvalor.utils.ToffeeDialogUtil;
import com.dalvalor.utils.ToffeeFileUtils;
import com.dalvalor.view.ToffeeBaseAdapter;
import com.dalvalor.view.ToffeeCameraDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ToffeeFaceuDelActivity extends ToffeeBaseActivity implements View.OnClickListener, WeakHandler.IHandler {
    private FaceuAdapter faceuAdapter;
    private List<ToffeeFaceItemBean> selectedItems;
    private boolean allSelected;
    private Button confirmButton;
    private TextView toggleButton;
    /**
     * Static so start can set it before the activity exists; loadFaceuList reads it, and the last
     * call to start applies to any instance.
     */
    private static ToffeeCategoryType categoryType = ToffeeCategoryType.faceu;
    /**
     * Must be set before the grid draws items, because getView copies its cid into each one;
     * loadFaceuList sets it before showing items.
     */
    private ToffeeTabCategory tabCategory;
    private WeakHandler handler;
    /**
     * Items removed since the last load, returned under del_faceu_items when the user leaves.
     */
    private ArrayList<ToffeeFaceItemBean> deletedItems;

    public ToffeeFaceuDelActivity() {
        this.selectedItems = new ArrayList<>();
        // Bound to the main looper, so handleMessage can touch views even when messages come from
        // the delete thread.
        this.handler = new WeakHandler(this, Looper.getMainLooper());
        this.deletedItems = new ArrayList<>();
    }

    /**
     * Results from previous runs are kept. Deleting everything asks for confirmation first,
     * while a partial delete starts at once.
     */
    private void requestDelete() {
        if(this.allSelected) {
            this.showConfirmDialog();
        } else {
            this.startDeleteTask();
        }
    }

    private void startDeleteTask() {
        // The loop works on a snapshot, so selection changes made during the delete do not change
        // which items are removed.
        final List<ToffeeFaceItemBean> toDelete = new ArrayList<>(this.selectedItems);
        Thread thread = new ShadowThread(new Runnable() {
            @Override
            public void run() {
                if(selectedItems != null) {
                    // Message 1 opens the progress dialog on the main thread.
                    handler.sendEmptyMessage(1);

                    for (ToffeeFaceItemBean item: toDelete) {
                        String cateId = item.getId_ct();
                        // Each item's files live in a folder named by its category id. A missing
                        // folder is skipped, but the item is still removed from the grid and
                        // recorded as deleted.
                        String savePath = ToffeeFileUtils.getFaceEffectDir() + File.separator + cateId;
                        File file = new File(savePath);
                        if(file.exists()) {
                            FileUtilsLite.deleteFileRecursive(file);
                        }

                        ToffeeFaceuDelActivity.this.onItemDeleted(item);
                    }

                    // The adapter list and deletedItems are changed on the UI thread.
                    ToffeeFaceuDelActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (ToffeeFaceItemBean item: toDelete) {
                                ToffeeFaceuDelActivity.this.faceuAdapter.getItems().remove(item);
                                ToffeeFaceuDelActivity.this.deletedItems.add(item);
                            }
                            ToffeeFaceuDelActivity.this.faceuAdapter.notifyDataSetChanged();
                        }
                    });
                    // The removal runnable is queued on the main thread before message 2 is sent,
                    // so onDeleteFinished runs after the adapter list has shrunk.
                    handler.sendEmptyMessage(2);
                }
            }
        }, "\u200bcom.toffee.activity.ToffeeFaceuDelActivity");
        ShadowThread.setThreadName(thread, "\u200bcom.toffee.activity.ToffeeFaceuDelActivity");
        thread.start();
    }

    private void onItemDeleted(ToffeeFaceItemBean bean) {
    }

    private void setupViews() {
        ImageView backView = (ImageView)this.findViewById(R.id.faceu_title_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(this);
        backView.setImageResource(R.drawable.faceu_title_back_icon);
        TextView titleView = (TextView)this.findViewById(R.id.faceu_title_text);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.faceu_del_title);
        this.toggleButton = (TextView)this.findViewById(R.id.faceu_title_select_all);
        this.toggleButton.setVisibility(View.VISIBLE);
        this.toggleButton.setOnClickListener(this);
        this.toggleButton.setText(R.string.faceu_select_all);
        GridView gridView = (GridView)this.findViewById(R.id.faceu_grid);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setHorizontalScrollBarEnabled(false);
        // Five columns match the padding in FaceuAdapter.getCount; stretch mode 2 is
        // GridView.STRETCH_COLUMN_WIDTH.
        gridView.setNumColumns(5);
        gridView.setStretchMode(2);
        this.faceuAdapter = new FaceuAdapter();
        gridView.setAdapter(this.faceuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ToffeeFaceItemBean item = faceuAdapter.getItems().get(position);
                // A tap toggles membership. allSelected is then recomputed by count: with 3 of 3
                // selected it becomes true, and the toggle offers deselect all.
                if(ToffeeFaceuDelActivity.this.selectedItems.contains(item)) {
                    ToffeeFaceuDelActivity.this.selectedItems.remove(item);
                } else {
                    ToffeeFaceuDelActivity.this.selectedItems.add(item);
                }

                allSelected = selectedItems.size() == faceuAdapter.getItems().size();
                faceuAdapter.notifyDataSetChanged();
                updateButtons();
            }
        });
        this.confirmButton = (Button)this.findViewById(R.id.faceu_delete);
        this.confirmButton.setOnClickListener(this);
        this.updateButtons();
    }

    private void loadFaceuList() {
        // Each load empties deletedItems, so the result covers only deletes made since this load.
        deletedItems.clear();
        this.tabCategory = ToffeeTabCategory.getMyTabCategory();

        showItems(ToffeeFaceuListManager.getInstance().getList(categoryType));
    }

    private void updateButtons() {
        // Delete is enabled only with at least one selection. The deselect label shows only when
        // allSelected is set and the selection is non-empty.
        boolean allowed = this.selectedItems != null && !this.selectedItems.isEmpty();
        this.confirmButton.setEnabled(allowed);
        this.confirmButton.setBackgroundResource(allowed ? R.color.faceu_delete_enabled : R.color.faceu_delete_disabled);
        this.toggleButton.setText(this.allSelected && allowed ? R.string.faceu_deselect_all : R.string.faceu_select_all);
    }

    private void toggleSelectAll() {
        // Selection changes first and the flag flips after, so updateButtons sees the new state.
        if(this.allSelected) {
            this.deselectAllItems();
        } else {
            this.selectAllItems();
        }

        this.allSelected = !this.allSelected;
        this.updateButtons();
    }

    private void onDeleteFinished() {
        // Closes the progress dialog, clears the selection and refreshes the grid; an empty grid
        // then switches to the empty state.
        ToffeeDialogUtil.getInstance().dismissDialog();
        this.selectedItems.clear();
        this.faceuAdapter.notifyDataSetChanged();
        this.updateButtons();
        this.updateEmptyState();
    }

    private void selectAllItems() {
        this.selectedItems.clear();

        ArrayList<ToffeeFaceItemBean> items = this.faceuAdapter.getItems();
        if(items != null) {
            for (ToffeeFaceItemBean item: items) {
                selectedItems.add(item);
            }
        }

        this.faceuAdapter.notifyDataSetChanged();
    }

    private void showConfirmDialog() {
        ToffeeCameraDialog.show3(this, getString(R.string.faceu_delete_all_confirm), getString(android.R.string.ok), getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ToffeeFaceuDelActivity.this.startDeleteTask();
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    public static void start(Activity activity, ToffeeCategoryType type) {
        try {
            // The category is stored before launch, and request code 103 identifies this screen's
            // result in the caller. Launch errors are logged.
            ToffeeFaceuDelActivity.categoryType = type;
            activity.startActivityForResult(new Intent(activity, ToffeeFaceuDelActivity.class), 103);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateEmptyState() {
        // Only the empty case is handled: the grid stays visible with the empty view shown, while
        // the bottom bar is hidden and the toggle disabled.
        if(this.faceuAdapter.getItems() == null || this.faceuAdapter.getItems().isEmpty()) {
            this.findViewById(R.id.faceu_grid).setVisibility(View.VISIBLE);
            this.findViewById(R.id.faceu_empty_view).setVisibility(View.VISIBLE);
            this.findViewById(R.id.faceu_bottom_bar).setVisibility(View.GONE);
            this.toggleButton.setEnabled(false);
            this.updateButtons();
        }

    }

    private void deselectAllItems() {
        this.selectedItems.clear();
        this.faceuAdapter.notifyDataSetChanged();
    }

    private void setDeletedResult() {
        Intent intent = new Intent();
        // Set only from onBackPressed, which the title back button also calls, so both ways out
        // return the list.
        intent.putParcelableArrayListExtra("del_faceu_items", this.deletedItems);
        this.setResult(RESULT_OK, intent);
    }

    private void initView() {
        this.setupViews();
    }

    public void showItems(List<ToffeeFaceItemBean> beans) {
        faceuAdapter.replaceItems(beans);
    }

    @Override
    public void handleMessage(Message message) {
        // 1 is sent before the background delete and 2 after it; other codes are ignored.
        switch (message.what) {
            case 1:
                ToffeeDialogUtil.getInstance().show(this, false, getString(R.string.faceu_deleting));
                break;
            case 2:
                onDeleteFinished();
        }
    }

    @Override
    public void onBackPressed() {
        setDeletedResult();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.faceu_title_back) {
            this.onBackPressed();
        } else if(view.getId() == R.id.faceu_title_select_all) {
            this.toggleSelectAll();
        } else if(view.getId() == R.id.faceu_delete) {
            this.requestDelete();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toffee_activity_faceu_del);
        // Views and the adapter must exist before loadFaceuList fills them.
        this.initView();
        this.loadFaceuList();
    }

    public class ViewHolder {
        public SimpleDraweeView photoView;
        public View checkMask;
        public View itemView;

        public ViewHolder() {
        }
    }

    private class FaceuAdapter extends ToffeeBaseAdapter<ToffeeFaceItemBean> {
        private FaceuAdapter() {
            super();
        }

        // Pads the grid up to full rows of five, plus one extra cell.
        @Override
        public int getCount() {
            if(this.items != null) {
                if(this.items.size() == 1) {
                    return 1;
                } else {
                    int remainder = this.items.size() % 5;
                    // For 7 items, 7 % 5 = 2, so 7 + 3 + 1 = 11 cells; 5 items give 5 + 0 + 1 = 6.
                    // A single item is not padded, and an empty list still reports one cell.
                    return this.items.size() + (5 - remainder) % 5 + 1;
                }
            } else {
                return 0;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Rows are reused through the holder stored as the view tag.
            if(convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.toffee_item_faceu_del, parent, false);
                holder.photoView = (SimpleDraweeView) convertView.findViewById(R.id.faceu_item_image);
                holder.checkMask = convertView.findViewById(R.id.faceu_item_check);
                holder.itemView = convertView;
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder)convertView.getTag();
            }

            // Cells past the real items are padding: they are hidden but keep their space in the
            // grid.
            if(position < this.items.size()) {
                holder.itemView.setVisibility(View.VISIBLE);
                ToffeeFaceItemBean item = (ToffeeFaceItemBean)this.getItem(position);
                // Each drawn item is stamped with the current tab's cid.
                item.exe_cid = ToffeeFaceuDelActivity.this.tabCategory.getCid();
                holder.photoView.setVisibility(View.VISIBLE);
                FrescoImageLoader.getInstance().displayImage(holder.photoView, item.img, "toffee");
                holder.photoView.setAlpha(1.0F);
                // The check mask reflects membership in selectedItems, so each selection change
                // calls notifyDataSetChanged to redraw it.
                if(ToffeeFaceuDelActivity.this.selectedItems.contains(item)) {
                    holder.checkMask.setVisibility(View.VISIBLE);
                } else {
                    holder.checkMask.setVisibility(View.INVISIBLE);
                }
            } else {
                holder.itemView.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }
    }
}
