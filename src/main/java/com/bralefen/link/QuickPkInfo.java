/*
 * Plain holder pairing a quick PK title with its detail text, both set once by the constructor.
 */
package com.bralefen.link;

//快速PK的title和详情
public class QuickPkInfo {
    public String label;//Title
    public String description;//详情

    public QuickPkInfo(String lab, String desc){
        label = lab;
        description = desc;
    }
}
