/*
 * Holds one material's metadata, its Unit list and its alpha entries, filled by Gson through the
 * @SerializedName keys. The subject type is kept twice: as the raw JSON string and as an optional
 * resolved SubjectType. getSubjectType prefers the resolved value and otherwise parses the string
 * with SubjectType.Companion.fromString. As a Parcelable it writes a fixed sequence of strings, an
 * up-to-date byte and both subject forms, and the private Parcel constructor reads them back in
 * the same order.
 */
package fi.welvalin.sanastot.model.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

import fi.welvalin.sanastot.model.SubjectType;
import fi.welvalin.sanastot.ui.util.ResourceUtil;
import fi.welvalin.sanastot.ui.util.StringUtil;

import java.util.List;

public class Material implements Parcelable {
    @SerializedName("version")
    private String mVersion;

    @SerializedName("primaryColor")
    private String mPrimaryColor;

    @SerializedName("language")
    private String mLanguage;

    @SerializedName("bundleId")
    private String mBundleId;

    @SerializedName("bundleTitle")
    private String mBundleTitle;

    @SerializedName("materialId")
    private String mMaterialId;

    @SerializedName("materialTitle")
    private String mMaterialTitle;

    @SerializedName("productId")
    private String mProductId;

    @SerializedName("coverImage")
    private String mCoverImage;

    @SerializedName("state")
    private String mState;

    /**
     * Raw subject string from JSON. It is parsed on demand only when subject is null.
     */
    @SerializedName("subjectType")
    private String _subjectType;
    /**
     * Resolved subject, set through setSubjectType or from the parcel. When non-null it takes
     * precedence over the raw string.
     */
    private SubjectType subject;


    /**
     * Starts as true for every new instance and is carried through the parcel as one byte.
     */
    private boolean mUpToDate = true;

    @SerializedName("units")
    private List<Unit> mUnits;

    @SerializedName("alphaEntries")
    private List<Entry> mAlphaEntries;

    @SerializedName("updatedAt")
    private String mUpdatedAt;

    @SerializedName("createdAt")
    private String mCreatedAt;

    @SerializedName("hidden")
    private boolean mHidden;

    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel parcel) {
            return new Material(parcel);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    public Material() {
    }

    public String getVersion() {
        return mVersion;
    }

    public void setVersion(String version) {
        this.mVersion = version;
    }

    public String getPrimaryColor() {
        return mPrimaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.mPrimaryColor = primaryColor;
    }

    public String getLanguage() {
        return mLanguage;
    }

    public void setLanguage(String language) {
        this.mLanguage = language;
    }

    public String getBundleId() {
        return mBundleId;
    }

    public void setBundleId(String bundleId) {
        this.mBundleId = bundleId;
    }

    public String getBundleTitle() {
        return mBundleTitle;
    }

    public void setBundleTitle(String bundleTitle) {
        this.mBundleTitle = bundleTitle;
    }

    public String getMaterialId() {
        return mMaterialId;
    }

    public void setMaterialId(String materialId) {
        this.mMaterialId = materialId;
    }

    public String getMaterialTitle() {
        return mMaterialTitle;
    }

    public void setMaterialTitle(String materialTitle) {
        this.mMaterialTitle = materialTitle;
    }

    public String getProductId() {
        return mProductId;
    }

    public void setProductId(String productId) {
        this.mProductId = productId;
    }

    public String getCoverImage() {
        return mCoverImage;
    }

    public void setCoverImage(String coverImage) {
        this.mCoverImage = coverImage;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public void setHidden(boolean hidden) {
        this.mHidden = hidden;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    /**
     * Goes through getSubjectType, so it works whether the subject was set directly or only the
     * raw string is present.
     */
    public boolean isAcademicSubject() {
        return getSubjectType() == SubjectType.Academic;
    }

    public void setSubjectType(SubjectType subject) {
        this.subject = subject;
    }

    public SubjectType getSubjectType() {
        // An explicitly set subject wins. Otherwise the raw string is parsed on each call without
        // being stored.
        if (subject != null) return subject;
        return SubjectType.Companion.fromString(_subjectType);
    }

    public boolean isUpToDate() {
        return mUpToDate;
    }

    public void setUpToDate(boolean upToDate) {
        mUpToDate = upToDate;
    }

    public List<Unit> getUnits() {
        return mUnits;
    }

    public void setUnits(List<Unit> units) {
        this.mUnits = units;
    }

    public List<Entry> getAlphaEntries() {
        return mAlphaEntries;
    }

    public void setAlphaEntries(List<Entry> entries) {
        this.mAlphaEntries = entries;
    }

    /**
     * Looks up a display name for the language code through ResourceUtil, then capitalizes it with
     * StringUtil.
     */
    public String getLanguageFormatted(Context context) {
        return StringUtil.capitalize(ResourceUtil.getFormattedLanguage(context, getLanguage()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order must match Material(Parcel) exactly, because values are read back by
        // position.
        parcel.writeString(mVersion);
        parcel.writeString(mPrimaryColor);
        parcel.writeString(mLanguage);
        parcel.writeString(mBundleId);
        parcel.writeString(mBundleTitle);
        parcel.writeString(mMaterialId);
        parcel.writeString(mMaterialTitle);
        parcel.writeString(mProductId);
        parcel.writeString(mCoverImage);
        parcel.writeString(mState);
        // Encoded as 1 or 0 and decoded as true for any non-zero byte.
        parcel.writeByte((byte) ((mUpToDate) ? 1 : 0));
        parcel.writeString(_subjectType);
        // Writes the resolved subject's name param after the raw string. The reading side then
        // rebuilds subject from this second string, so the parcelled copy holds a resolved subject
        // even if the source only had the raw one.
        parcel.writeString(getSubjectType().getNameParam());
    }

    private Material(Parcel in) {
        mVersion = in.readString();
        mPrimaryColor = in.readString();
        mLanguage = in.readString();
        mBundleId = in.readString();
        mBundleTitle = in.readString();
        mMaterialId = in.readString();
        mMaterialTitle = in.readString();
        mProductId = in.readString();
        mCoverImage = in.readString();
        mState = in.readString();
        mUpToDate = in.readByte() != 0;
        // subjectType
        _subjectType = in.readString();
        // Parses the second string back into a SubjectType, so getSubjectType on the copy returns
        // this value without reparsing _subjectType.
        subject = SubjectType.Companion.fromString(in.readString());
    }

    @Override
    public String toString() {
        // Calling toString, including through implicit string concatenation, writes every listed
        // field to the log at info level under tag "D". Each alpha entry and unit is logged
        // through its own toString. The method then returns the constant "Material", not the field
        // values.
        Log.i("D", "MATERIAL:");
        Log.i("D", "version " + mVersion);
        Log.i("D", "primary color " + mPrimaryColor);
        Log.i("D", "language " + mLanguage);
        Log.i("D", "bundle id " + mBundleId);
        Log.i("D", "bundle title " + mBundleTitle);
        Log.i("D", "material id" + mMaterialId);
        Log.i("D", "material title" + mMaterialTitle);
        Log.i("D", "product id " + mProductId);
        Log.i("D", "cover image " + mCoverImage);
        Log.i("D", "state " + mState);
        Log.i("D", "alpha entries ");
        // A null list logs only its heading line, and the loop is skipped.
        if (mAlphaEntries != null) {
            for (int i = 0; i < mAlphaEntries.size(); i++) {
                Log.i("D", mAlphaEntries.get(i).toString());
            }
        }
        Log.i("D", "units ");
        if (mUnits != null) {
            for (int i = 0; i < mUnits.size(); i++) {
                Log.i("D", mUnits.get(i).toString());

            }
        }

        return "Material";
    }
}
