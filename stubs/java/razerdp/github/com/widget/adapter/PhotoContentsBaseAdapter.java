// Stand-in for razerdp's PhotoContentsBaseAdapter (razerdp.github.com.widget.adapter): supplies the image views of a PhotoContents grid.
package razerdp.github.com.widget.adapter;

import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public abstract class PhotoContentsBaseAdapter {
    /** Told when the images changed. */
    public interface DataSetObserver {
        void onChanged();
    }

    private final List<DataSetObserver> observers = new ArrayList<>();

    /** Number of images. */
    public abstract int getCount();

    /** Makes (or reuses convertView as) the view of image position. */
    public abstract ImageView onCreateView(ImageView convertView, ViewGroup parent, int position);

    /** Shows image position in view. */
    public abstract void onBindData(int position, ImageView view);

    /** The images changed: the grid binds them again. */
    public void notifyDataChanged() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
