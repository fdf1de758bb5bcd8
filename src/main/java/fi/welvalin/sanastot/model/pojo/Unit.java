/*
 * Models a unit that holds a list of sections, which Gson maps from the JSON keys sections, unitId
 * and unitTitle. toString logs the unit's id and title and then calls toString on each section,
 * which logs that section and its entries. One call therefore writes the whole tree to the log and
 * returns the label "Unit". The parcel form writes and reads the id before the title, in matching
 * order.
 */
package fi.welvalin.sanastot.model.pojo;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Unit implements Parcelable {

    @SerializedName("sections")
    private List<Section> mSections;

    @SerializedName("unitId")
    private int mUnitId;

    @SerializedName("unitTitle")
    private String mUnitTitle;

    @Override
    public String toString() {
        Log.i("D", "UNIT:");
        Log.i("D", "unit id " + mUnitId);
        Log.i("D", "unit title " + mUnitTitle);
        Log.i("D", "sections");
        // When the JSON has no "sections" key the list stays null, so only the unit's own lines
        // are logged.
        if (mSections != null) {
            for (int i = 0; i < mSections.size(); i++) {
                Log.i("D", mSections.get(i).toString());
            }
        }
        return "Unit";
    }

    public Unit() {
    }

    public int getUnitId() {
        return mUnitId;
    }

    public void setUnitId(int unitId) {
        mUnitId = unitId;
    }

    public String getUnitTitle() {
        return mUnitTitle;
    }

    public void setUnitTitle(String unitTitle) {
        mUnitTitle = unitTitle;
    }

    public List<Section> getSections() {
        return mSections;
    }

    public void setSections(List<Section> sections) {
        mSections = sections;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The private constructor reads an int and then a string, so these two writes must keep
        // this order.
        dest.writeInt(mUnitId);
        dest.writeString(mUnitTitle);
    }

    private Unit(Parcel in) {
        mUnitId = in.readInt();
        mUnitTitle = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a Unit from a parcel. newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<Unit> CREATOR = new Creator<Unit>() {

        @Override
        public Unit createFromParcel(Parcel source) {
            return new Unit(source);
        }

        @Override
        public Unit[] newArray(int size) {
            return new Unit[size];
        }
    };
}
