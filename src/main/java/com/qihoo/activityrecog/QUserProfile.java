/*
 * Holds a user profile parsed from one JSON object: eight scored attributes, each a QProfileItem
 * built from a nested object, plus a car list that is kept as raw JSON text and parsed only when
 * getCar is called. fromJson is the way to fill a profile, since the public constructor leaves
 * every field null. The profile and QProfileItem are Parcelable, and each writes its fields in a
 * fixed order that its private Parcel constructor reads back in the same order. QProfileCarItem is
 * not Parcelable and reaches callers only through getCar.
 */
package com.qihoo.activityrecog;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class QUserProfile implements Parcelable {
    public static final Creator<QUserProfile> CREATOR = new Creator<QUserProfile>() {
        @Override
        public QUserProfile createFromParcel(Parcel source) {
            return new QUserProfile(source);
        }

        @Override
        public QUserProfile[] newArray(int size) {
            return new QUserProfile[size];
        }
    };

    /**
     * Each item is null when fromJson found no JSON object under its key, so a caller of the
     * matching getter must check for null.
     */
    private QProfileItem gender;
    private QProfileItem age;
    private QProfileItem lifeStage;
    private QProfileItem payment;
    private QProfileItem hasCreditcard;
    private QProfileItem planeFrequency;
    private QProfileItem hasChild;
    private QProfileItem consumeAbility;
    /**
     * Raw JSON text for the car list, stored unparsed; optString gives an empty string when the
     * "car" key is missing, and getCar then returns null.
     */
    private String carJson;

    public QUserProfile() {
    }

    /**
     * Reads in the order writeToParcel writes, eight items and then carJson; reordering either
     * side shifts every later field into the wrong slot.
     */
    private QUserProfile(Parcel parcel) {
        gender = parcel.readParcelable(QProfileItem.class.getClassLoader());
        age = parcel.readParcelable(QProfileItem.class.getClassLoader());
        lifeStage = parcel.readParcelable(QProfileItem.class.getClassLoader());
        payment = parcel.readParcelable(QProfileItem.class.getClassLoader());
        hasCreditcard = parcel.readParcelable(QProfileItem.class.getClassLoader());
        planeFrequency = parcel.readParcelable(QProfileItem.class.getClassLoader());
        hasChild = parcel.readParcelable(QProfileItem.class.getClassLoader());
        consumeAbility = parcel.readParcelable(QProfileItem.class.getClassLoader());
        carJson = parcel.readString();
    }

    public static QUserProfile fromJson(String jsonString) {
        // Null or empty input gives null rather than an empty profile.
        if (jsonString == null || jsonString.isEmpty()) {
            return null;
        }

        // A parse failure, such as text that is not a JSON object, prints the stack trace and
        // returns null; a missing key or one holding a non-object only leaves that item null.
        try {
            JSONObject jsonObject=new JSONObject(jsonString);
            QUserProfile result = new QUserProfile();
            JSONObject genderJSONObject = jsonObject.optJSONObject("gender");
            JSONObject ageJSONObject = jsonObject.optJSONObject("age");
            JSONObject life_stageJSONObject = jsonObject.optJSONObject("life_stage");
            JSONObject paymentJSONObject = jsonObject.optJSONObject("payment");

            JSONObject has_creditcardJSONObject = jsonObject.optJSONObject("has_creditcard");
            JSONObject plane_frequencyJSONObject = jsonObject.optJSONObject("plane_frequency");
            JSONObject has_childJSONObject = jsonObject.optJSONObject("has_child");
            JSONObject consume_abilityJSONObject = jsonObject.optJSONObject("consume_ability");

            result.gender = QProfileItem.fromJson(genderJSONObject);
            result.age = QProfileItem.fromJson(ageJSONObject);
            result.lifeStage = QProfileItem.fromJson(life_stageJSONObject);
            result.payment = QProfileItem.fromJson(paymentJSONObject);

            result.hasCreditcard = QProfileItem.fromJson(has_creditcardJSONObject);
            result.planeFrequency = QProfileItem.fromJson(plane_frequencyJSONObject);
            result.hasChild = QProfileItem.fromJson(has_childJSONObject);
            result.consumeAbility = QProfileItem.fromJson(consume_abilityJSONObject);

            // When "car" holds an array, optString stores its JSON text, which getCar parses
            // later.
            result.carJson = jsonObject.optString("car");

            return result;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {
        // The order must match the private Parcel constructor; flag is not passed on, and each
        // item is written with 0.
        parcel.writeParcelable(gender, 0);
        parcel.writeParcelable(age, 0);
        parcel.writeParcelable(lifeStage, 0);
        parcel.writeParcelable(payment, 0);

        parcel.writeParcelable(hasCreditcard, 0);
        parcel.writeParcelable(planeFrequency, 0);
        parcel.writeParcelable(hasChild, 0);
        parcel.writeParcelable(consumeAbility, 0);

        parcel.writeString(carJson);
    }

    public QProfileItem getGender() {
        return gender;
    }

    public QProfileItem getAge() {
        return age;
    }

    public QProfileItem getLifeStage() {
        return lifeStage;
    }

    public QProfileItem getPayment() {
        return payment;
    }

    /**
     * Named like a yes/no test, but returns the scored item, or null when the profile had no
     * "has_creditcard" object.
     */
    public QProfileItem hasCreditcard() {
        return hasCreditcard;
    }

    public QProfileItem getPlaneFrequency() {
        return planeFrequency;
    }

    /**
     * Like hasCreditcard, returns the item for "has_child" rather than a boolean.
     */
    public QProfileItem hasChild() {
        return hasChild;
    }

    public QProfileItem getConsumeAbility() {
        return consumeAbility;
    }

    /**
     * Parses carJson again on each call and returns a new list. An element that is not a JSON
     * object makes getJSONObject throw, which drops the whole list, and empty or unparsable text
     * also ends in the catch and null. For example, [{"brand":"A","model":"B"}] gives a one-item
     * list.
     */
    public List<QProfileCarItem> getCar() {
        try {
            JSONArray jsonArray = new JSONArray(carJson);
            ArrayList<QProfileCarItem> list = new ArrayList<>();
            for(int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = jsonArray.getJSONObject(i);
                QProfileCarItem item = QProfileCarItem.fromJson(object);
                if(item != null) {
                    list.add(item);
                }
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * One scored profile attribute: a label, a numeric code and a score, read from the keys
     * "type", "typecode" and "score".
     */
    public static class QProfileItem implements Parcelable {
        public static final Creator<QProfileItem> CREATOR = new Creator<QProfileItem>() {
            @Override
            public QProfileItem createFromParcel(Parcel source) {
                return new QProfileItem(source);
            }

            @Override
            public QProfileItem[] newArray(int size) {
                return new QProfileItem[size];
            }
        };
        public String type;
        public int typecode;
        public float score;

        public QProfileItem() {
        }

        /**
         * The read order type, typecode, score must match writeToParcel below.
         */
        private QProfileItem(Parcel parcel) {
            type=parcel.readString();
            typecode=parcel.readInt();
            score=parcel.readFloat();
        }

        /**
         * Missing keys become defaults: type is an empty string, typecode is 0 and score is NaN,
         * because optDouble yields NaN for an absent key; the double is then narrowed to float.
         */
        public static QProfileItem fromJson(JSONObject jsonObject) {
            if (jsonObject == null) {
                return null;
            } else {
                try {
                    QProfileItem result=new QProfileItem();
                    result.type=jsonObject.optString("type");
                    result.typecode=jsonObject.optInt("typecode");
                    result.score=(float)jsonObject.optDouble("score");
                    return result;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flag) {
            parcel.writeString(type);
            parcel.writeInt(typecode);
            parcel.writeFloat(score);
        }
    }

    /**
     * A plain holder that is not Parcelable; callers get instances only as elements of the list
     * returned by getCar.
     */
    public static class QProfileCarItem {
        private String brand;
        private String model;

        public QProfileCarItem() {
        }

        /**
         * Only a null object returns null; a missing brand or model becomes an empty string
         * through optString.
         */
        public static QProfileCarItem fromJson(JSONObject jsonObject) {
            if(jsonObject == null) {
                return null;
            }

            try {
                QProfileCarItem result = new QProfileCarItem();
                result.brand = jsonObject.optString("brand");
                result.model = jsonObject.optString("model");
                return result;
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        public String getBrand() {
            return brand;
        }

        public String getModel() {
            return model;
        }
    }
}
