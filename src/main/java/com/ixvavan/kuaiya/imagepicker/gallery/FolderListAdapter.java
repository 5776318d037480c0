/*
 * Binds the given FolderBean list, which this adapter holds and does not copy, to
 * gallery_folder_item rows. getView reuses a row when the list hands one back, then sets the cover
 * from the folder's newest photo file, the folder name and the photo count.
 */
package com.ixvavan.kuaiya.imagepicker.gallery;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ixvavan.kuaiya.R;

import java.io.File;
import java.util.List;

/** The picker's folder list: each folder's newest photo, its name and how many photos it holds. */
public class FolderListAdapter extends BaseAdapter {

    private final Context context;
    private final List<FolderBean> folders;

    public FolderListAdapter(Context context, List<FolderBean> folders) {
        this.context = context;
        this.folders = folders;
    }

    @Override
    public int getCount() {
        // A null list shows as empty, so getItem is never reached with a null list.
        return folders == null ? 0 : folders.size();
    }

    @Override
    public FolderBean getItem(int position) {
        return folders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(context).inflate(R.layout.gallery_folder_item, parent, false);
        }
        FolderBean folder = getItem(position);
        SimpleDraweeView cover = row.findViewById(R.id.gallery_folder_cover);
        TextView name = row.findViewById(R.id.gallery_folder_name);
        TextView count = row.findViewById(R.id.gallery_folder_count);
        if (folder.getCoverPath() != null) {
            cover.setImageURI(Uri.fromFile(new File(folder.getCoverPath())));
        } else {
            // The cover is cleared explicitly because a recycled row would otherwise keep the
            // previous folder's picture.
            cover.setImageURI((Uri) null);
        }
        name.setText(folder.getName());
        // valueOf is needed here, since setText with a bare int would be read as a string resource
        // id.
        count.setText(String.valueOf(folder.getCount()));
        return row;
    }
}
