/*
 * Models one target item whose many optional string parts Gson fills from short JSON keys.
 * getFormatted appends those parts to a SpannableStringBuilder in a fixed order, with separators,
 * sizes and styles, through SpannableUtil. The Swedish check from LanguageUtil only changes how
 * geo is framed. setFormattedXinf handles each of the four inf groups by picking from its base, 1
 * and 2 variants. Parcel writing and reading list the same strings in the same order.
 */
package fi.welvalin.sanastot.model.pojo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.google.gson.annotations.SerializedName;

import fi.welvalin.sanastot.ui.util.LanguageUtil;
import fi.welvalin.sanastot.ui.util.SpannableUtil;

public class Target implements Parcelable {

    private int mId;

    /**
     * Gson fills each annotated field from the JSON key named in its annotation, and a key missing
     * from the JSON leaves that field null.
     */
    @SerializedName("targ")
    private String mTarg;

    @SerializedName("rect")
    private String mRect;

    @SerializedName("diph")
    private String mDiph;

    @SerializedName("ainf")
    private String mAinf;

    @SerializedName("ainf1")
    private String mAinf1;

    @SerializedName("ainf2")
    private String mAinf2;

    @SerializedName("ninf")
    private String mNinf;

    @SerializedName("ninf1")
    private String mNinf1;

    @SerializedName("ninf2")
    private String mNinf2;

    @SerializedName("vinf")
    private String mVinf;

    @SerializedName("vinf1")
    private String mVinf1;

    @SerializedName("vinf2")
    private String mVinf2;

    @SerializedName("pinf")
    private String mPinf;

    @SerializedName("pinf1")
    private String mPinf1;

    @SerializedName("pinf2")
    private String mPinf2;

    @SerializedName("decl")
    private String mDecl;

    @SerializedName("conj")
    private String mConj;

    @SerializedName("geo")
    private String mGeo;

    @SerializedName("gend")
    private String mGend;

    @SerializedName("expl")
    private String mExpl;

    @SerializedName("audio")
    private String mAudio;

    @SerializedName("lang")
    private String mLang;

    @SerializedName("image")
    private String mImage;

    @Override
    public String toString() {
        // Builds a short one-line form holding only id, lang and targ, whereas the toString
        // methods of Section and Unit write to the log.
        return "Entry={id=" + getId() + ", lang=" + getLang() + ", targ=" + getTarg() + "}";
    }

    public Target() {
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getTarg() {
        return mTarg;
    }

    public void setTarg(String targ) {
        mTarg = targ;
    }

    public String getRect() {
        return mRect;
    }

    public void setRect(String rect) {
        mRect = rect;
    }

    public String getDiph() {
        return mDiph;
    }

    public void setDiph(String diph) {
        mDiph = diph;
    }

    public String getAinf() {
        return mAinf;
    }

    public void setAinf(String ainf) {
        mAinf = ainf;
    }

    public String getAinf1() {
        return mAinf1;
    }

    public void setAinf1(String ainf1) {
        mAinf1 = ainf1;
    }

    public String getAinf2() {
        return mAinf2;
    }

    public void setAinf2(String ainf2) {
        mAinf2 = ainf2;
    }

    public String getNinf() {
        return mNinf;
    }

    public void setNinf(String ninf) {
        mNinf = ninf;
    }

    public String getNinf1() {
        return mNinf1;
    }

    public void setNinf1(String ninf1) {
        mNinf1 = ninf1;
    }

    public String getNinf2() {
        return mNinf2;
    }

    public void setNinf2(String ninf2) {
        mNinf2 = ninf2;
    }

    public String getVinf() {
        return mVinf;
    }

    public void setVinf(String vinf) {
        mVinf = vinf;
    }

    public String getVinf1() {
        return mVinf1;
    }

    public void setVinf1(String vinf1) {
        mVinf1 = vinf1;
    }

    public String getVinf2() {
        return mVinf2;
    }

    public void setVinf2(String vinf2) {
        mVinf2 = vinf2;
    }

    public String getPinf() {
        return mPinf;
    }

    public void setPinf(String pinf) {
        mPinf = pinf;
    }

    public String getPinf1() {
        return mPinf1;
    }

    public void setPinf1(String pinf1) {
        mPinf1 = pinf1;
    }

    public String getPinf2() {
        return mPinf2;
    }

    public void setPinf2(String pinf2) {
        mPinf2 = pinf2;
    }

    public String getDecl() {
        return mDecl;
    }

    public void setDecl(String decl) {
        mDecl = decl;
    }

    public String getConj() {
        return mConj;
    }

    public void setConj(String conj) {
        mConj = conj;
    }

    public String getGeo() {
        return mGeo;
    }

    public void setGeo(String geo) {
        mGeo = geo;
    }

    public String getGend() {
        return mGend;
    }

    public void setGend(String gend) {
        mGend = gend;
    }

    public String getExpl() {
        return mExpl;
    }

    public void setExpl(String expl) {
        mExpl = expl;
    }

    public void setImage(String casusTitle) {
        mImage = casusTitle;
    }

    public String getImage() {
        return mImage;
    }

    public void setAudio(String audio) {
        mAudio = audio;
    }

    public String getAudio() {
        return mAudio;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        mLang = lang;
    }

    /**
     * Appends one target's display text to ssb in a fixed order: targ, diph, the ainf, ninf, vinf
     * and pinf groups, decl, conj, geo, gend, rect and expl. mainSize is used for targ, decl,
     * conj, geo and expl, and subSize for diph, the inf groups, gend and rect. How a null or empty
     * part is treated is left to the SpannableUtil helpers each part is passed to.
     */
    public void getFormatted(Context ctx, SpannableStringBuilder ssb, int mainSize, int subSize, boolean first) {
        // The first target gets no prefix and later ones get ", ". For example, calls with first
        // true and then false put "a" and then ", b" into ssb, each followed by its own trailing
        // parts.
        SpannableUtil.setSpan(ssb, getTarg(), first ? "" : ", ", "", Typeface.NORMAL, mainSize, false);
        SpannableUtil.setLightSpan(ssb, getDiph(), " (", ")", Typeface.NORMAL, subSize, false);
        // The four groups are appended in the order ainf, ninf, vinf, pinf, and each group
        // contributes through the same variant-choosing rule.
        setFormattedXinf(ssb, getAinf(), getAinf1(), getAinf2(), subSize);
        setFormattedXinf(ssb, getNinf(), getNinf1(), getNinf2(), subSize);
        setFormattedXinf(ssb, getVinf(), getVinf1(), getVinf2(), subSize);
        setFormattedXinf(ssb, getPinf(), getPinf1(), getPinf2(), subSize);
        SpannableUtil.setLightSpan(ssb, getDecl(), "\u00A0", "", Typeface.NORMAL, mainSize, false);
        SpannableUtil.setLightSpan(ssb, getConj(), "\u00A0", "", Typeface.NORMAL, mainSize, false);
        // When LanguageUtil.isSwedish returns true, geo is wrapped as " (geo)"; otherwise it is
        // preceded by a plain space.
        if (LanguageUtil.isSwedish(ctx, getLang())) {
            SpannableUtil.setLightSpan(ssb, getGeo(), " (", ")", Typeface.NORMAL, mainSize, false);
        } else {
            SpannableUtil.setLightSpan(ssb, getGeo(), " ", "", Typeface.NORMAL, mainSize, false);
        }
        // Gender is the only piece here set in italics.
        SpannableUtil.setSpan(ssb, getGend(), " ", "", Typeface.ITALIC, subSize, false);
        SpannableUtil.setLightSpan(ssb, getRect(), " ", "", Typeface.NORMAL, subSize, false);
        SpannableUtil.setLightSpan(ssb, getExpl(), " (", ")", Typeface.NORMAL, mainSize, false);
    }

    /**
     * Tries xinf, then xinf1, then xinf2, each with a ", " prefix and a final argument of true. A
     * later variant is tried only when SpannableUtil.setSpan returned false for the one before it,
     * so a true result skips the rest.
     */
    private void setFormattedXinf(SpannableStringBuilder ssb, String xinf, String xinf1, String xinf2, int subSize) {
        // The if and else-if bodies are empty because the chain exists only to stop at the first
        // call that returns true.
        if (SpannableUtil.setSpan(ssb, xinf, ", ", "", Typeface.NORMAL, subSize, true)) {
        } else if (SpannableUtil.setSpan(ssb, xinf1, ", ", "", Typeface.NORMAL, subSize, true)) {
        } else {
            SpannableUtil.setSpan(ssb, xinf2, ", ", "", Typeface.NORMAL, subSize, true);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in field order from mTarg to mImage. The parcel constructor must
        // read them in exactly this order, because Parcel matches values by position and not by
        // name.
        dest.writeString(mTarg);
        dest.writeString(mRect);
        dest.writeString(mDiph);
        dest.writeString(mAinf);
        dest.writeString(mAinf1);
        dest.writeString(mAinf2);
        dest.writeString(mNinf);
        dest.writeString(mNinf1);
        dest.writeString(mNinf2);
        dest.writeString(mVinf);
        dest.writeString(mVinf1);
        dest.writeString(mVinf2);
        dest.writeString(mPinf);
        dest.writeString(mPinf1);
        dest.writeString(mPinf2);
        dest.writeString(mDecl);
        dest.writeString(mConj);
        dest.writeString(mGeo);
        dest.writeString(mGend);
        dest.writeString(mExpl);
        dest.writeString(mLang);
        dest.writeString(mImage);
    }

    /**
     * Mirrors writeToParcel one read per write. A field added to one method must be added at the
     * same position in the other.
     */
    private Target(Parcel in) {
        mTarg = in.readString();
        mRect = in.readString();
        mDiph = in.readString();
        mAinf = in.readString();
        mAinf1 = in.readString();
        mAinf2 = in.readString();
        mNinf = in.readString();
        mNinf1 = in.readString();
        mNinf2 = in.readString();
        mVinf = in.readString();
        mVinf1 = in.readString();
        mVinf2 = in.readString();
        mPinf = in.readString();
        mPinf1 = in.readString();
        mPinf2 = in.readString();
        mDecl = in.readString();
        mConj = in.readString();
        mGeo = in.readString();
        mGend = in.readString();
        mExpl = in.readString();
        mLang = in.readString();
        mImage = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild a Target from a parcel. newArray returns an array of the
     * requested size with every slot null.
     */
    public static final Creator<Target> CREATOR = new Creator<Target>() {

        @Override
        public Target createFromParcel(Parcel source) {
            return new Target(source);
        }

        @Override
        public Target[] newArray(int size) {
            return new Target[size];
        }
    };
}
