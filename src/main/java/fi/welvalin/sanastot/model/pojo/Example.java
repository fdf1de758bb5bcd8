/*
 * Holds one example's three strings, filled by Gson and parcelled in a fixed order. getFormatted
 * appends them to a builder shared across all of an entry's examples, as
 * Entry.getFormattedExamples does.
 */
package fi.welvalin.sanastot.model.pojo;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

import fi.welvalin.sanastot.ui.util.SpannableUtil;

public class Example implements Parcelable {

    @SerializedName("exmp")
    private String mExmp;

    @SerializedName("ex")
    private String mEx;

    @SerializedName("tex")
    private String mTex;

    public static final Parcelable.Creator<Example> CREATOR = new Parcelable.Creator<Example>() {
        @Override
        public Example createFromParcel(Parcel parcel) {
            return new Example(parcel);
        }

        @Override
        public Example[] newArray(int size) {
            return new Example[size];
        }
    };

    public Example() { }

    public String getExample() {
        return mExmp;
    }

    public void setExample(String mExmp) {
        this.mExmp = mExmp;
    }

    public String getEx() {
        return mEx;
    }

    public void setEx(String mEx) {
        this.mEx = mEx;
    }

    public String getTex() {
        return mTex;
    }

    public void setTex(String mTex) {
        this.mTex = mTex;
    }


    /**
     * Appends exmp after a space when this is the first example, otherwise after ", ". Then it
     * appends ex in bold and tex after a space.
     */
    public void getFormatted(SpannableStringBuilder sb, int size, boolean first) {

        boolean found = SpannableUtil.setSpan(sb, mExmp, (first) ? " " : ", ", "", Typeface.NORMAL, size, false);
        // ex goes on a new line except when this is the first example and exmp was not added. So a
        // first example with a null exmp starts its bold text on the current line, while any later
        // example always breaks.
        SpannableUtil.setSpan(sb, mEx, (!first || found) ? "\n" : "", "", Typeface.BOLD, size, false);
        SpannableUtil.setSpan(sb, mTex, " ", "", Typeface.NORMAL, size, false);

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(mExmp);
        parcel.writeString(mEx);
        parcel.writeString(mTex);
    }

    private Example(Parcel in) {
        mExmp = in.readString();
        mEx = in.readString();
        mTex = in.readString();
    }
}
