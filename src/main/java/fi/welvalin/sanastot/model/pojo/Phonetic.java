/*
 * Holds one phonetic string that Gson fills from the JSON key "phon", and appends it to spannable
 * text through SpannableUtil. It crosses Android parcels as a single string.
 */
package fi.welvalin.sanastot.model.pojo;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

import fi.welvalin.sanastot.ui.util.SpannableUtil;

public class Phonetic implements Parcelable {

    @SerializedName("phon")
    private String mPhon;

    public Phonetic() {}

    public String getPhonetic() {
        return mPhon;
    }

    public void setPhonetic(String mPhon) {
        this.mPhon = mPhon;
    }

    /**
     * Appends the phonetic text to ssb, separated by a space when first is set and by a comma
     * otherwise.
     */
    public void getFormatted(SpannableStringBuilder ssb, int size, boolean first) {
        // When first is true the prefix is a single space, otherwise ", ". So two calls, the first
        // with true and the second with false, append " x, y". The suffix is empty and the style
        // is plain at the given size.
        SpannableUtil.setSpan(ssb, getPhonetic(), first ? " " : ", ", "", Typeface.NORMAL, size, false);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPhon);
    }

    private Phonetic(Parcel in) {
        mPhon = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a Phonetic from a parcel. newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<Phonetic> CREATOR = new Creator<Phonetic>() {

        @Override
        public Phonetic createFromParcel(Parcel source) {
            return new Phonetic(source);
        }

        @Override
        public Phonetic[] newArray(int size) {
            return new Phonetic[size];
        }
    };
}
