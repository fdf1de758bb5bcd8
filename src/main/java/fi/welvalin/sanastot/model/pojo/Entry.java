/*
 * Holds one entry's text fields and its lists of Phonetic, Example and Target items, filled by
 * Gson through the @SerializedName keys and passed between Android components as a Parcelable.
 * getFormatted builds one styled SpannableStringBuilder from the fields in a fixed display order,
 * handing each piece to SpannableUtil with a prefix and suffix, and appends phonetics unless the
 * simple form is asked for. getFormattedTargets and getFormattedExamples build separate spans from
 * their lists, telling each item whether it is the first. writeToParcel and the private Parcel
 * constructor must keep the same field order, because a Parcel is read back by position.
 */
package fi.welvalin.sanastot.model.pojo;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import fi.welvalin.sanastot.ui.util.LanguageUtil;
import fi.welvalin.sanastot.ui.util.SpannableUtil;

import java.util.List;

public class Entry implements Parcelable {

    private int mId;

    @SerializedName("audio")
    private String mAudio;

    @SerializedName("alpha")
    private boolean mAlpha;

    @SerializedName("games")
    private boolean mGames;

    @SerializedName("art")
    private String mArt;

    @SerializedName("head")
    private String mHead;

    @SerializedName("image")
    private String mImage;

    @SerializedName("art2")
    private String mArt2;

    @SerializedName("head2")
    private String mHead2;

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

    @SerializedName("pos")
    private String mPos;

    @SerializedName("lang")
    private String mLang;

    @SerializedName("expl")
    private String mExpl;

    @SerializedName("sortKey")
    private String mSortKey;

    @SerializedName("phons")
    private List<Phonetic> mPhons;

    @SerializedName("exmps")
    private List<Example> mExmps;

    @SerializedName("targs")
    private List<Target> mTargs;

    @Override
    public String toString() {
        // Shows only id, image, head, lang and audio; the other fields are left out of this text.
        return "Entry={id=" + getId() + ", image= " + getImage() + ", head=" + getHead()
                + ", lang=" + getLang() + " audio=" + getAudio() + "}";
    }

    /**
     * Recreates entries through the private Parcel constructor, which reads fields in the order
     * writeToParcel wrote them.
     */
    public static final Parcelable.Creator<Entry> CREATOR = new Parcelable.Creator<Entry>() {
        @Override
        public Entry createFromParcel(Parcel parcel) {
            return new Entry(parcel);
        }

        @Override
        public Entry[] newArray(int size) {
            return new Entry[size];
        }
    };

    /**
     * The no-argument constructor lets an empty entry be built and then filled by Gson or by the
     * setters.
     */
    public Entry() {}

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        this.mId = id;
    }

    public String getSortKey() { return mSortKey; }

    public void setSortKey(String sortKey) { this.mSortKey = sortKey; }

    public boolean isGames() {
        return mGames;
    }

    public void setGames(boolean mGames) {
        this.mGames = mGames;
    }

    public boolean isAlpha() {
        return mAlpha;
    }

    public void setAlpha(boolean mAlpha) {
        this.mAlpha = mAlpha;
    }

    public String getPos() {
        return mPos;
    }

    public void setPos(String pos) {
        mPos = pos;
    }

    public String getArt() {
        return mArt;
    }

    public void setArt(String art) {
        this.mArt = art;
    }

    public String getHead() {
        return mHead;
    }

    public void setHead(String head) {
        this.mHead = head;
    }

    public String getImage() { return mImage; }

    public void setImage(String image) { this.mImage = image; }

    public void setAudio(String audio) { this.mAudio = audio; }

    public String getAudio() { return mAudio; }

    public String getArt2() {
        return mArt2;
    }

    public void setArt2(String mArt2) {
        this.mArt2 = mArt2;
    }

    public String getHead2() {
        return mHead2;
    }

    public void setHead2(String mHead2) {
        this.mHead2 = mHead2;
    }

    public String getRect() {
        return mRect;
    }

    public void setRect(String mRect) {
        this.mRect = mRect;
    }

    public String getDiph() {
        return mDiph;
    }

    public void setDiph(String mDiph) {
        this.mDiph = mDiph;
    }

    public String getAinf() {
        return mAinf;
    }

    public void setAinf(String mAinf) {
        this.mAinf = mAinf;
    }

    public String getAinf1() {
        return mAinf1;
    }

    public void setAinf1(String mAinf1) {
        this.mAinf1 = mAinf1;
    }

    public String getAinf2() {
        return mAinf2;
    }

    public void setAinf2(String mAinf2) {
        this.mAinf2 = mAinf2;
    }

    public String getNinf() {
        return mNinf;
    }

    public void setNinf(String mNinf) {
        this.mNinf = mNinf;
    }

    public String getNinf1() {
        return mNinf1;
    }

    public void setNinf1(String mNinf1) {
        this.mNinf1 = mNinf1;
    }

    public String getNinf2() {
        return mNinf2;
    }

    public void setNinf2(String mNinf2) {
        this.mNinf2 = mNinf2;
    }

    public String getVinf() {
        return mVinf;
    }

    public void setVinf(String mVinf) {
        this.mVinf = mVinf;
    }

    public String getVinf1() {
        return mVinf1;
    }

    public void setVinf1(String mVinf1) {
        this.mVinf1 = mVinf1;
    }

    public String getVinf2() {
        return mVinf2;
    }

    public void setVinf2(String mVinf2) {
        this.mVinf2 = mVinf2;
    }

    public String getPinf() {
        return mPinf;
    }

    public void setPinf(String mPinf) {
        this.mPinf = mPinf;
    }

    public String getPinf1() {
        return mPinf1;
    }

    public void setPinf1(String mPinf1) {
        this.mPinf1 = mPinf1;
    }

    public String getPinf2() {
        return mPinf2;
    }

    public void setPinf2(String mPinf2) {
        this.mPinf2 = mPinf2;
    }

    public String getDecl() {
        return mDecl;
    }

    public void setDecl(String mDecl) {
        this.mDecl = mDecl;
    }

    public String getConj() {
        return mConj;
    }

    public void setConj(String mConj) {
        this.mConj = mConj;
    }

    public String getGeo() {
        return mGeo;
    }

    public void setGeo(String mGeo) {
        this.mGeo = mGeo;
    }

    public String getGend() {
        return mGend;
    }

    public void setGend(String mGend) {
        this.mGend = mGend;
    }

    public String getExpl() {
        return mExpl;
    }

    public void setExpl(String mExpl) {
        this.mExpl = mExpl;
    }

    public List<Example> getExmps() {
        return mExmps;
    }

    public void setExmps(List<Example> mExmps) {
        this.mExmps = mExmps;
    }

    public List<Phonetic> getPhons() {
        return mPhons;
    }

    public void setPhons(List<Phonetic> mPhons) {
        this.mPhons = mPhons;
    }

    public String getLang() {
        return mLang;
    }

    public void setLang(String lang) {
        this.mLang = lang;
    }

    public List<Target> getTargs() {
        return mTargs;
    }

    public void setTargs(List<Target> targets) {
        mTargs = targets;
    }

    /**
     * Concatenates every target into one builder, and each Target appends its own separator. Only
     * index 0 is flagged as first. mTargs must be non-null here, and an empty list gives an empty
     * builder.
     */
    public CharSequence getFormattedTargets(Context context, int mainSize, int subSize) {

        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i=0; i < mTargs.size(); i++) {
            Target target = mTargs.get(i);
            target.getFormatted(context, sb, mainSize, subSize, (i == 0));
        }

        return sb;
    }

    /**
     * Appends into the caller's builder rather than returning a new one. A null list adds nothing,
     * and only the item at index 0 is flagged as first.
     */
    private void getFormattedPhonetics(SpannableStringBuilder builder, int size) {
        if (mPhons != null) {
            for (int i = 0; i < mPhons.size(); i++) {
                Phonetic phon = mPhons.get(i);
                phon.getFormatted(builder, size, (i == 0));
            }
        }
    }

    public CharSequence getFormattedExamples(int size) {

        // A null list gives a plain empty String, not an empty builder. An empty list gives an
        // empty builder.
        if (mExmps == null)
            return "";

        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < mExmps.size(); i++) {
            Example example = mExmps.get(i);
            example.getFormatted(sb, size, (i == 0));
        }

        return sb;
    }

    /**
     * The order of calls below is the display order: art, head, art2, head2, diph, the four
     * inflection groups, decl, conj, geo, gend, rect and expl, then phonetics when simple is
     * false. Moving a call moves that piece in the output.
     */
    public CharSequence getFormatted(Context context, int mainSize, int subSize, boolean simple) {

        SpannableStringBuilder sb = new SpannableStringBuilder();

        // art
        // head
        SpannableUtil.setSpan(sb, getArt(), "", getArtSuffix(getArt()), Typeface.NORMAL, mainSize, false);
        // Head has no prefix of its own. It relies on the art suffix from getArtSuffix to separate
        // it from the article: a no-break space, or nothing after an apostrophe.
        SpannableUtil.setSpan(sb, getHead(), "", "", Typeface.NORMAL, mainSize, false);

        // art2
        // head2
        boolean art2Found = SpannableUtil.setSpan(sb, getArt2(), ", ", getArtSuffix(getArt2()), Typeface.NORMAL, mainSize, false);
        // The comma comes once, whichever of the two is present. If setSpan reports art2 as
        // appended, art2 already carried ", " and head2 gets no prefix. Otherwise head2 starts
        // with ", " itself.
        SpannableUtil.setSpan(sb, getHead2(), (art2Found) ? "" : ", ", "", Typeface.NORMAL, mainSize, false);

        // diph
        SpannableUtil.setLightSpan(sb, getDiph(), " (", ")", Typeface.NORMAL, subSize, false);

        // [ainf, ainf1, ainf2] or
        // [ninf, ninf1, ninf2] or
        // [vinf, vinf1, vinf2] or
        // [pinf, pinf1, pinf2]
        setFormattedXinf(sb, getAinf(), getAinf1(), getAinf2(), subSize);
        // Each group is tried on its own, so more than one group can contribute text. Within one
        // group, only the first value that setSpan reports as added is used.
        setFormattedXinf(sb, getNinf(), getNinf1(), getNinf2(), subSize);
        setFormattedXinf(sb, getVinf(), getVinf1(), getVinf2(), subSize);
        setFormattedXinf(sb, getPinf(), getPinf1(), getPinf2(), subSize);

        // decl
        SpannableUtil.setLightSpan(sb, getDecl(), "\u00A0", "", Typeface.NORMAL, mainSize, false);

        // conj
        SpannableUtil.setLightSpan(sb, getConj(), "\u00A0", "", Typeface.NORMAL, mainSize, false);

        // LanguageUtil decides from the context and the entry's lang. Swedish entries show geo in
        // parentheses; all others show it after a plain space.
        if (LanguageUtil.isSwedish(context, getLang())) {
            // In Swedish style:
            // "(", geo, ")"
            SpannableUtil.setLightSpan(sb, getGeo(), " (", ")", Typeface.NORMAL, mainSize, false);
        } else {
            SpannableUtil.setLightSpan(sb, getGeo(), " ", "", Typeface.NORMAL, mainSize, false);
        }

        // gend
        SpannableUtil.setSpan(sb, getGend(), " ", "", Typeface.ITALIC, subSize, false);

        // rect
        SpannableUtil.setLightSpan(sb, getRect(), " ", "", Typeface.NORMAL, subSize, false);

        // expl
        SpannableUtil.setLightSpan(sb, getExpl(), " (", ")", Typeface.NORMAL, mainSize, false);

        // When simple is true, phonetics are left out and the text ends after expl.
        if (!simple) {
            getFormattedPhonetics(sb, subSize);
        }

        return sb;
    }

    /**
     * Appends the first of the inf, inf1 and inf2 attributes that gets added.
     *
     * @param sb SpannableStringBuilder
     * @param inf inf
     * @param inf1 inf1
     * @param inf2 inf2
     * @param size size
     */
    private void setFormattedXinf(SpannableStringBuilder sb, String inf, String inf1, String inf2, int size) {
        boolean found = SpannableUtil.setSpan(sb, inf, ", ", "", Typeface.NORMAL, size, true);
        // The flag that setSpan returns controls the fallthrough. inf1 is tried only when inf was
        // not added, and inf2 only when neither inf nor inf1 was.
        if (!found) {
            found = SpannableUtil.setSpan(sb, inf1, ", ", "", Typeface.NORMAL, size, true);
            if (!found) {
                SpannableUtil.setSpan(sb, inf2, ", ", "", Typeface.NORMAL, size, true);
            }
        }
    }

    /**
     * Gives the separator placed between an article and the head. For example, "la" yields a
     * no-break space, so the two stay on one line, while "l’" yields "" so the head follows
     * directly.
     */
    public String getArtSuffix(String art) {
        if (TextUtils.isEmpty(art)) {
            // An empty or null article still returns the no-break space.
            return "\u00A0";
        }
        // U+2019 is the right single quotation mark used as an apostrophe. An article ending in it
        // needs no space before the head.
        if (art.endsWith("\u2019")) {
            return "";
        }
        return "\u00A0";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // The write order here must match the read order in Entry(Parcel) field for field. Adding,
        // removing or moving a write without doing the same there shifts every later value.
        parcel.writeString(mAudio);
        parcel.writeString(mImage);
        parcel.writeString(mArt);
        parcel.writeString(mHead);
        parcel.writeString(mArt2);
        parcel.writeString(mHead2);
        parcel.writeString(mRect);
        parcel.writeString(mDiph);
        parcel.writeString(mAinf);
        parcel.writeString(mAinf1);
        parcel.writeString(mAinf2);
        parcel.writeString(mNinf);
        parcel.writeString(mNinf1);
        parcel.writeString(mNinf2);
        parcel.writeString(mVinf);
        parcel.writeString(mVinf1);
        parcel.writeString(mVinf2);
        parcel.writeString(mPinf);
        parcel.writeString(mPinf1);
        parcel.writeString(mPinf2);
        parcel.writeString(mDecl);
        parcel.writeString(mConj);
        parcel.writeString(mGeo);
        parcel.writeString(mGend);
        parcel.writeString(mExpl);
        // writeTypedList writes a marker for a null list, and createTypedArrayList turns that
        // marker back into null, so null lists survive the round trip.
        parcel.writeTypedList(mPhons);
        parcel.writeTypedList(mExmps);
        parcel.writeTypedList(mTargs);
        // mLang comes after the three lists, so it must also be read last.
        parcel.writeString(mLang);
    }

    /**
     * Private, so it is reached only through CREATOR. Each list element is rebuilt by its own
     * type's CREATOR.
     */
    private Entry(Parcel in) {
        mAudio = in.readString();
        mImage = in.readString();
        mArt = in.readString();
        mHead = in.readString();
        mArt2 = in.readString();
        mHead2 = in.readString();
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
        mPhons = in.createTypedArrayList(Phonetic.CREATOR);
        mExmps = in.createTypedArrayList(Example.CREATOR);
        mTargs = in.createTypedArrayList(Target.CREATOR);
        mLang = in.readString();

    }
}
