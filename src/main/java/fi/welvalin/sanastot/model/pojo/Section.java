/*
 * Models a section of entries that Gson maps from the JSON keys sectionId, sectionTitle and
 * entries. Each of these has a getter and a setter. toString writes the section and each of its
 * entries to the Android log and returns a fixed label. writeToParcel and the private parcel
 * constructor handle the id before the title, and that order must stay the same in both.
 */
package fi.welvalin.sanastot.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Section implements Parcelable {

    @SerializedName("sectionId")
    private int mSectionId;

    @SerializedName("sectionTitle")
    private String mSectionTitle;

    @SerializedName("entries")
    private List<Entry> mEntries;

    public Section() {}

    @Override
    public String toString() {
        // The logging is a side effect of toString, so string concatenation or a debugger display
        // of a Section also writes to the log. The returned "Section" carries none of the data.
        Log.i("D", "SECTION");
        Log.i("D", "Section ID" + mSectionId);
        Log.i("D", "Section TITLE" + mSectionTitle);
        Log.i("D", "Entries");
        // When the JSON has no "entries" key the list stays null, so only the header lines are
        // logged.
        if (mEntries != null) {
            for (int i = 0; i < mEntries.size(); i++) {
                Log.i("D", mEntries.get(i).toString());
            }
        }
        return "Section";
    }

    public int getSectionId() {
        return mSectionId;
    }

    public void setSectionId(int mSectionId) {
        this.mSectionId = mSectionId;
    }

    public String getSectionTitle() {
        return mSectionTitle;
    }

    public void setSectionTitle(String mSectionTitle) {
        this.mSectionTitle = mSectionTitle;
    }

    public List<Entry> getEntries() {
        return mEntries;
    }

    public void setEntries(List<Entry> mEntries) {
        this.mEntries = mEntries;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so the private constructor must read an int and
        // then a string in this same order.
        dest.writeInt(mSectionId);
        dest.writeString(mSectionTitle);
    }

    private Section(Parcel in) {
        mSectionId = in.readInt();
        mSectionTitle = in.readString();
    }

    public static final Creator<Section> CREATOR = new Creator<Section>() {

        @Override
        public Section createFromParcel(Parcel source) {
            return new Section(source);
        }

        @Override
        public Section[] newArray(int size) {
            return new Section[size];
        }
    };
}
