package com.bralefen.lashou.model.list;

/**
 * One entry of the LaShou equipment list: the equipment id and its property.
 */
public class EquipmentPackBean {
    public String id;
    public EquipmentProperty property;
}
