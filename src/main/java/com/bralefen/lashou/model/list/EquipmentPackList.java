/*
 * Holds four lists of equipment entries, one per kind; a list stays null unless the parsed data
 * fills it.
 */
package com.bralefen.lashou.model.list;

import java.util.List;

/**
 * The LaShou equipment lists by kind.
 */
public class EquipmentPackList {
    public List<EquipmentPackBean> mounts_list;
    public List<EquipmentPackBean> border_list;
    public List<EquipmentPackBean> medal_list;
    public List<EquipmentPackBean> title_list;
}
