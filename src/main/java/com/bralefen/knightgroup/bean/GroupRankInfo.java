/*
 * A page of club rankings with the offset for the next page, a more flag and a total, plus one
 * highlighted best knight entry. BestKnight pairs one club's info with a list of authors. It
 * parcels the club as a nested object and the authors as a typed list.
 */
package com.bralefen.knightgroup.bean;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.bralefen.bean.AuchorBean;
import com.lidroid.xutils.BaseBean;

import java.util.List;

@SuppressLint("ParcelCreator")
public class GroupRankInfo extends BaseBean {
    public boolean more;
    public int offset; // 下一页的偏移量

    public BestKnight bestKnight;
    @SerializedName("list")
    public List<GroupRank> dataList;
    public int total;

    public static class BestKnight implements Parcelable {
        public KnightGroupClubInfoBean knightClubItem;
        public List<AuchorBean> lovedAuthorList;

        public BestKnight() {
            super();
        }

        protected BestKnight(Parcel in) {
            // Reads the club first and then the author list, the order writeToParcel uses; the
            // list is built through AuchorBean.CREATOR.
            knightClubItem = in.readParcelable(KnightGroupClubInfoBean.class.getClassLoader());
            lovedAuthorList = in.createTypedArrayList(AuchorBean.CREATOR);
        }

        public static final Creator<BestKnight> CREATOR = new Creator<BestKnight>() {
            @Override
            public BestKnight createFromParcel(Parcel in) {
                return new BestKnight(in);
            }

            @Override
            public BestKnight[] newArray(int size) {
                return new BestKnight[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(knightClubItem, flags);
            dest.writeTypedList(lovedAuthorList);
        }
    }

}
