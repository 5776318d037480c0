package com.bralefen.lashou.model.list;

/**
 * Body of the LaShou list answer (/lashou/listUrl): the list version and the equipment lists.
 */
public class LaShouListBean {
    public String version;
    public EquipmentPackList equipment_pack_list;
}
