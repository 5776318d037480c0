/*
 * Turns a raw response into a LinkPkGetPkInfoBean by parsing the inherited data field as JSON and
 * copying the inherited time onto the result. Across a Parcel only the base class's fields travel,
 * so the parsed bean is rebuilt by calling the converter again on the receiving side.
 */
package com.prinono.zego.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.engine.utils.JSONUtils;
import com.lidroid.xutils.BaseBean;

public class LinkPkGetPkInfoBeanWraper extends BaseBean {

    public LinkPkGetPkInfoBeanWraper() {
    }

    public LinkPkGetPkInfoBean convertLinkPkGetPkInfoBean(){
        // fromJson builds the typed bean from this.data; when it yields null, the time copy is
        // skipped and null is returned to the caller.
        LinkPkGetPkInfoBean linkPkGetPkInfoBean =  JSONUtils.fromJson(LinkPkGetPkInfoBean.class, this.data);
        if(linkPkGetPkInfoBean != null){
            // The JSON payload does not supply time, so the wrapper's own time is carried over
            // onto the parsed bean.
            linkPkGetPkInfoBean.time = this.time;
        }
        return linkPkGetPkInfoBean;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    protected LinkPkGetPkInfoBeanWraper(Parcel in) {
        super(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<LinkPkGetPkInfoBeanWraper> CREATOR = new Parcelable.Creator<LinkPkGetPkInfoBeanWraper>() {
        @Override
        public LinkPkGetPkInfoBeanWraper createFromParcel(Parcel source) {
            return new LinkPkGetPkInfoBeanWraper(source);
        }

        @Override
        public LinkPkGetPkInfoBeanWraper[] newArray(int size) {
            return new LinkPkGetPkInfoBeanWraper[size];
        }
    };
}
