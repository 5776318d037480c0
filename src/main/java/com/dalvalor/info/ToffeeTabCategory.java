/*
 * Models one category tab of the face-item list: id, title, unfocused and focused icons, its
 * items, a selection flag and a visibility string. Three static getters lazily create fixed tabs
 * with ids -1, -2 and -3 and resource titles, and cache them in the public static fields. Equality
 * and hashing both go by the cid string, while compareTo parses cid as an integer to order tabs.
 */
package com.dalvalor.info;

import androidx.annotation.NonNull;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.R;

import java.io.Serializable;
import java.util.List;

public class ToffeeTabCategory implements Serializable, Comparable {
    private String cid;//id
    private String title;//名称
    private String showImg;//未聚焦的icon
    private String focusImg;//聚焦的icon
    private List<ToffeeFaceItemBean> catlist;
    private boolean isSelected;
    private String visibility;//是否可见

    /**
     * Set by the getters below; because they are public, each may be null until its getter has run
     * once.
     */
    public static ToffeeTabCategory myCategory ; //我的
    public static ToffeeTabCategory hotCategory ; //热门置顶
    public static ToffeeTabCategory newCategory ; //最新置顶

    /**
     * Creates the tab on first call and returns that same instance afterwards; the title is read
     * from resources once, when the tab is created.
     */
    public static ToffeeTabCategory getHotTabCategory() {
        if (hotCategory == null) {
            hotCategory = new ToffeeTabCategory();
            hotCategory.setCid("-2");
            hotCategory.setTitle(AppEnvLite.getContext().getString(R.string.toffee_category_hot));
        }
        return hotCategory;
    }

    public static ToffeeTabCategory getMyTabCategory() {
        if (myCategory == null) {
            myCategory = new ToffeeTabCategory();
            myCategory.setCid("-1");
            myCategory.setTitle(AppEnvLite.getContext().getString(R.string.toffee_category_mine));
        }
        return myCategory;
    }
    public static ToffeeTabCategory getNewTabCategory() {
        if (newCategory == null) {
            newCategory = new ToffeeTabCategory();
            newCategory.setCid("-3");
            newCategory.setTitle(AppEnvLite.getContext().getString(R.string.toffee_category_new));
        }
        return newCategory;
    }

    @Override
    public int compareTo(@NonNull Object o) {
        // Both cids must parse as integers, or Integer.valueOf throws NumberFormatException, and
        // the argument must be a ToffeeTabCategory, or the cast throws. The fixed tabs sort as -3,
        // -2, -1, ahead of any id of 0 or more.
        int cidvalue1 = Integer.valueOf(cid).intValue();
        int cidvalue2 = Integer.valueOf(((ToffeeTabCategory) o).cid).intValue();
        if(cidvalue1 < cidvalue2){
            return -1;
        }else if(cidvalue1 > cidvalue2){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ToffeeTabCategory)) return false;

        ToffeeTabCategory that = (ToffeeTabCategory) o;

        // Two tabs with the same cid are equal whatever their titles or items, which matches
        // hashCode below.
        return cid != null ? cid.equals(that.cid) : that.cid == null;
    }

    @Override
    public int hashCode() {
        return cid != null ? cid.hashCode() : 0;
    }

    public String getCid() {
        return cid;
    }

    public String getShowImg() {
        return showImg;
    }

    public String getFocusImg() {
        return focusImg;
    }

    public String getTitle() {
        // A stored title of Hot or new, in any case, is swapped for the resource string, so these
        // titles show localized; any other title is returned unchanged.
        if ("Hot".equalsIgnoreCase(title)) {
            return AppEnvLite.getContext().getString(R.string.toffee_category_hot);
        } else if ("new".equalsIgnoreCase(title)) {
            return AppEnvLite.getContext().getString(R.string.toffee_category_new);
        }
        return title;
    }

    public List<ToffeeFaceItemBean> getFaceuList() {
        return catlist;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowImg(String showImg) {
        this.showImg = showImg;
    }

    public void setFocusImg(String focusImg) {
        this.focusImg = focusImg;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Returns the stored visibility string as is, not a boolean.
     */
    public String isVisibile() {
        return visibility;
    }
}
