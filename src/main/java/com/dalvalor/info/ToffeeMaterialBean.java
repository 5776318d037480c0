/*
 * Describes one sticker material with its download, preview and corner-label data. It is
 * Serializable with a fixed version id, and its identity rests on id alone.
 */
package com.dalvalor.info;

import java.io.Serializable;
import java.util.List;

public class ToffeeMaterialBean implements Serializable{
    /**
     * A fixed value lets stored or sent instances still deserialize after compatible field
     * changes.
     */
    public static final long serialVersionUID = 1L;

    public String id; // 贴纸唯一标识
    public int visibility = 0;
    public String filename;
    public String ct; // 是tag贴纸的标识
    public String bakurl;
    public String url;
    public int ismusic; // 0:无音乐 1:有音乐
    public ToffeeExtBean ext;
    public String keywords;
    public String preview;
    public String title;  // 贴纸包的标题
    public String version;  // 贴纸包的版本号
    public String subscript_tl;
    public String subscript_tr;
    public String subscript_bl;
    public String subscript_br;
    public List<String> category; // 热门分类 -- 标签
    public String img;
    public String instructions; // 贴纸使用指南
    public int type;

    /**
     * 仅与 ToffeeMaterialBean 按 id 比较
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        if (this == o)
            return true;
        if (!(o instanceof ToffeeMaterialBean))
            return false;
        ToffeeMaterialBean l = (ToffeeMaterialBean) o;
        // Two materials with the same id are equal whatever their version or url, matching
        // hashCode below.
        return id.equals(l.id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }
}
