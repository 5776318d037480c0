/*
 * Wraps a list of CardInfo parsed from a "cards" JSON array, on top of the ServerData kept by
 * BaseStoreData. In a parcel, the server data comes first and the cards after it.
 */
package com.bralefen.bean.feed;

import android.os.Parcel;
import android.os.Parcelable;

import com.bralefen.main.home.bean.CardInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardBean extends BaseStoreData {
    public ArrayList<CardInfo> cards;

    public CardBean() {
    }

    public CardBean(ArrayList<CardInfo> cards) {
        this.cards = cards;
    }

    public boolean isValid() {
        return cards != null && cards.size() > 0;
    }

    public static class CardBeanParser implements IParser<CardBean> {

        @Override
        public CardBean parse(JSONObject jsonObject) {
            return CardBean.fromJSON(jsonObject);
        }
    }

    /**
     * Returns null for a null object or a missing "cards" array. Otherwise every object element
     * becomes a CardInfo and other elements are skipped, so [{}, 5] yields one card. An empty
     * array gives a bean whose isValid is false.
     */
    public static CardBean fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }

        CardBean bean = null;
        JSONArray array = json.optJSONArray("cards");

        if (array != null) {
            bean = new CardBean();

            ArrayList<CardInfo> cards;
            int len = array.length();
            cards = new ArrayList<>(len);
            for (int iloop = 0; iloop < len; iloop++) {
                JSONObject card = array.optJSONObject(iloop);
                if (card != null) {
                    cards.add(CardInfo.fromJson(card));
                }
            }

            bean.cards = cards;
        }

        return bean;
    }

    /**
     * Null-tolerant accessor: a null bean gives null, otherwise the bean's list, which may itself
     * be null.
     */
    public static List<CardInfo> getCards(CardBean topCardBean) {
        if (topCardBean == null) {
            return null;
        } else {
            return topCardBean.cards;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Server data first, then the cards, matching the Parcel constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.cards);
    }

    protected CardBean(Parcel in) {
        super(in);
        this.cards = in.createTypedArrayList(CardInfo.CREATOR);
    }

    public static final Parcelable.Creator<CardBean> CREATOR = new Parcelable.Creator<CardBean>() {
        @Override
        public CardBean createFromParcel(Parcel source) {
            return new CardBean(source);
        }

        @Override
        public CardBean[] newArray(int size) {
            return new CardBean[size];
        }
    };
}
