/*
 * Builds styled flip-card text from an Entry: getEntry renders the head words, their inflection
 * forms and further details, and getTargets renders every translation. Each pass first measures
 * plain-text copies of the parts with Paint objects against mAvailableWidth to pick font sizes and
 * separators, then appends the parts through SpannableUtil using those values. The calculate
 * methods therefore have to run before the formatting methods that read the fields they set. Both
 * public text methods clear and return the same SpannableStringBuilder, so a later call replaces
 * the content of a sequence returned earlier.
 */
package fi.welvalin.sanastot.ui.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Target;

public class GameFormatterUtil {

    private Context mContext;

    private int mFontSize; // Standard font size
    private int mMinFontSize; // Minimum font size
    private int mFontSizeDifference; // Difference between standard and light font size
    /**
     * Width one line may take, compared with Paint.measureText results in every fitting check.
     */
    private float mAvailableWidth;
    private Entry mEntry;

    /**
     * Head font size; it starts at mFontSize on each getEntry and may be lowered by
     * getNewFontSize.
     */
    private int mHeadFontSize;
    /**
     * Width left on the head line after heads and diphthong; it is 0 whenever they wrap, which
     * pushes the inflection forms onto a new line.
     */
    private float mHeadLeftoverWidth;
    /**
     * Separator before the second head group: ", " when all fits, ",\n" when it wraps, "\n" for
     * phrases.
     */
    private String mHead2Prefix;
    /**
     * Text after the last head part, one of ", ", "\n", " " or "", chosen by calculateXinfValues.
     */
    private String mHeadSuffix;
    private boolean mHasHead2;
    /**
     * True when a diphthong part follows the heads; together with mHasHead2 it decides which head
     * part carries mHeadSuffix.
     */
    private boolean mHeadHasOther;

    /**
     * Size of the inflection line: the forms are drawn mFontSizeDifference smaller, decl and conj
     * at this size.
     */
    private int mXinfFontSize;

    private int mTargetFontSize;
    /**
     * The target fields mirror the head fields and are recomputed for each target before it is
     * appended.
     */
    private String mTargetSuffix;
    private float mTargetLeftoverWidth;
    private boolean mTargetHasOther;

    private int mTargetXinfFontSize;

    /**
     * Shared output buffer that the public text methods clear and return directly.
     */
    private SpannableStringBuilder sb;

    public GameFormatterUtil(Context context, Entry entry, float availableWidth) {
        mContext = context;
        mEntry = entry;
        sb = new SpannableStringBuilder();

        // getDimensionPixelSize yields pixels, the unit Paint.setTextSize expects.
        mFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.flip_card_text);
        mMinFontSize = mContext.getResources().getDimensionPixelSize(R.dimen.flip_card_text_min);
        mFontSizeDifference = mContext.getResources().getDimensionPixelSize(R.dimen.flip_card_text_difference);
        mAvailableWidth = availableWidth;
        mHeadLeftoverWidth = 0;
    }

    public CharSequence getEntry() {
        sb.clear();

        // Head values first, because calculateXinfValues reads mHeadFontSize and
        // mHeadLeftoverWidth.
        calculateHeadValues();
        calculateXinfValues();

        getFormattedHead();
        getFormattedXinfs();
        getFormattedOther();

        return sb;
    }

    public String getEntryImage() {
        return mEntry.getImage();
    }

    /**
     * Uses the audio of the first target only.
     */
    public String getTargetAudio() {
        return mEntry.getTargs().get(0).getAudio();
    }

    public CharSequence getTargets() {
        sb.clear();

        // Each target is sized separately; every target after the first starts with ",\n" so it
        // begins on its own line.
        for (int i = 0; i < mEntry.getTargs().size(); i++) {
            getTarget(mEntry.getTargs().get(i), i == 0);
        }

        return sb;
    }

    private void getTarget(Target target, boolean startOfTargets) {
        // Calculation comes before formatting, because the formatting reads mTargetFontSize,
        // mTargetSuffix and mTargetXinfFontSize.
        calculateTargetValues(target);
        calculateTargetXinfValues(target);

        getFormattedTarget(target, startOfTargets);
        getFormattedTargetXinf(target);
        getFormattedTargetOther(target);
    }

    private void getFormattedHead() {
        SpannableUtil.setSpan(sb,
                mEntry.getArt(),
                "",
                mEntry.getArtSuffix(mEntry.getArt()),
                Typeface.NORMAL,
                mHeadFontSize,
                false);
        // mHeadSuffix goes after head only when neither a second head nor a diphthong follows,
        // after head2 only when no diphthong follows, and after the diphthong's closing
        // parenthesis.
        SpannableUtil.setSpan(sb,
                mEntry.getHead(),
                "",
                !mHeadHasOther && !mHasHead2 ? mHeadSuffix : "",
                Typeface.NORMAL,
                mHeadFontSize,
                false);
        // setSpan returns false for an empty art2; if art2 was appended it already carried
        // mHead2Prefix, so head2 gets no prefix and the separator appears once.
        boolean art2HasSpan = SpannableUtil.setSpan(sb,
                mEntry.getArt2(),
                mHead2Prefix,
                mEntry.getArtSuffix(mEntry.getArt2()),
                Typeface.NORMAL,
                mHeadFontSize,
                false);
        SpannableUtil.setSpan(sb,
                mEntry.getHead2(),
                art2HasSpan ? "" : mHead2Prefix,
                !mHeadHasOther ? mHeadSuffix : "",
                Typeface.NORMAL,
                mHeadFontSize,
                false);
        // Diphthong in light type, mFontSizeDifference smaller, inside parentheses.
        SpannableUtil.setLightSpan(sb,
                mEntry.getDiph(),
                " (",
                ")" + mHeadSuffix,
                Typeface.NORMAL,
                mHeadFontSize - mFontSizeDifference,
                false);
    }

    private void getFormattedXinfs() {
        // Each row writes the first non-empty of its three variants, the same choice getXinfs
        // measured; decl and conj follow after a non-breaking space at the full inflection size.
        setFormattedXinf(mEntry.getAinf(), mEntry.getAinf1(), mEntry.getAinf2());
        setFormattedXinf(mEntry.getNinf(), mEntry.getNinf1(), mEntry.getNinf2());
        setFormattedXinf(mEntry.getVinf(), mEntry.getVinf1(), mEntry.getVinf2());
        setFormattedXinf(mEntry.getPinf(), mEntry.getPinf1(), mEntry.getPinf2());
        SpannableUtil.setLightSpan(sb,
                mEntry.getDecl(),
                "\u00a0",
                "",
                Typeface.NORMAL,
                mXinfFontSize,
                false);
        SpannableUtil.setLightSpan(sb,
                mEntry.getConj(),
                "\u00a0",
                "",
                Typeface.NORMAL,
                mXinfFontSize,
                false);
    }

    private void setFormattedXinf(String xinf, String xinf1, String xinf2) {
        // setSpan returns false for null or empty text, so the && chain falls through to xinf1 and
        // then xinf2, stopping at the first form appended; replaceSpace keeps a form from breaking
        // except after commas.
        if (!SpannableUtil.setSpan(sb,
                xinf,
                "",
                "",
                Typeface.NORMAL,
                mXinfFontSize - mFontSizeDifference,
                true) &&
                !SpannableUtil.setSpan(sb,
                        xinf1,
                        "",
                        "",
                        Typeface.NORMAL,
                        mXinfFontSize - mFontSizeDifference,
                        true)) {
            SpannableUtil.setSpan(sb,
                    xinf2,
                    "",
                    "",
                    Typeface.NORMAL,
                    mXinfFontSize - mFontSizeDifference,
                    true);
        }
    }

    private void getFormattedOther() {
        // Swedish-language entries put the geographic label in parentheses; other languages only
        // separate it with a space.
        if (LanguageUtil.isSwedish(mContext, mEntry.getLang())) {
            SpannableUtil.setLightSpan(sb,
                    mEntry.getGeo(),
                    " (",
                    ")",
                    Typeface.NORMAL,
                    mHeadFontSize,
                    false);
        } else {
            SpannableUtil.setLightSpan(sb,
                    mEntry.getGeo(),
                    " ",
                    "",
                    Typeface.NORMAL,
                    mHeadFontSize,
                    false);
        }
        // Gender is italic and smaller; geo, gend, rect and expl are not part of any width
        // measured in calculateHeadValues or calculateXinfValues.
        SpannableUtil.setSpan(sb,
                mEntry.getGend(),
                " ",
                "",
                Typeface.ITALIC,
                mHeadFontSize - mFontSizeDifference,
                false);
        SpannableUtil.setLightSpan(sb,
                mEntry.getRect(),
                " ",
                "",
                Typeface.NORMAL,
                mHeadFontSize - mFontSizeDifference,
                false);
        SpannableUtil.setLightSpan(sb,
                mEntry.getExpl(),
                " (",
                ")",
                Typeface.NORMAL,
                mHeadFontSize,
                false);
    }

    private void getFormattedTarget(Target target, boolean firstTarget) {
        // Later targets start with ",\n"; the suffix sits on the target word only when no
        // diphthong follows, otherwise after the diphthong's parenthesis.
        SpannableUtil.setSpan(
                sb,
                target.getTarg(),
                firstTarget ? "" : ",\n",
                !mTargetHasOther ? mTargetSuffix : "",
                Typeface.NORMAL,
                mTargetFontSize,
                false);
        SpannableUtil.setLightSpan(sb,
                target.getDiph(),
                " (",
                ")" + mTargetSuffix,
                Typeface.NORMAL,
                mTargetFontSize - mFontSizeDifference,
                false);
    }

    private void getFormattedTargetXinf(Target target) {
        setFormattedXinf(target.getAinf(), target.getAinf1(), target.getAinf2());
        setFormattedXinf(target.getNinf(), target.getNinf1(), target.getNinf2());
        setFormattedXinf(target.getVinf(), target.getVinf1(), target.getVinf2());
        setFormattedXinf(target.getPinf(), target.getPinf1(), target.getPinf2());
        SpannableUtil.setLightSpan(sb,
                target.getDecl(),
                "\u00a0",
                "",
                Typeface.NORMAL,
                mTargetXinfFontSize,
                false);
        SpannableUtil.setLightSpan(sb,
                target.getConj(),
                "\u00a0",
                "",
                Typeface.NORMAL,
                mTargetXinfFontSize,
                false);
    }

    private void getFormattedTargetOther(Target target) {
        if (LanguageUtil.isSwedish(mContext, target.getLang())) {
            SpannableUtil.setLightSpan(sb,
                    target.getGeo(),
                    " (",
                    ")",
                    Typeface.NORMAL,
                    mTargetFontSize,
                    false);
        } else {
            SpannableUtil.setLightSpan(sb,
                    target.getGeo(),
                    " ",
                    "",
                    Typeface.NORMAL,
                    mTargetFontSize,
                    false);
        }
        SpannableUtil.setSpan(sb,
                target.getGend(),
                " ",
                "",
                Typeface.ITALIC,
                mTargetFontSize - mFontSizeDifference,
                false);
        SpannableUtil.setLightSpan(sb,
                target.getRect(),
                " ",
                "",
                Typeface.NORMAL,
                mTargetFontSize - mFontSizeDifference,
                false);
        SpannableUtil.setLightSpan(sb,
                target.getExpl(),
                " (",
                ")",
                Typeface.NORMAL,
                mTargetFontSize,
                false);
    }

    private void calculateHeadValues() {
        // Starting again from the standard size keeps a reduction from an earlier call from
        // carrying over.
        mHeadFontSize = mFontSize;

        // Measuring paints match the rendering: heads in sans-serif, diphthong in sans-serif-light
        // mFontSizeDifference smaller.
        Paint mainPaint = getPaint("sans-serif", Typeface.NORMAL, mHeadFontSize);
        Paint extrasPaint = getPaint("sans-serif-light", Typeface.NORMAL, mHeadFontSize - mFontSizeDifference);

        // Translated phrase get a line break before translation
        if (mEntry.getPos() != null && mEntry.getPos().equalsIgnoreCase(mContext.getString(R.string.pos_fraasi))) {
            // Set here too, so the head suffix goes only after the last part of the head.
            mHasHead2 = !getHeadWithArt(mEntry.getHead2(), mEntry.getArt2()).isEmpty();
            mHeadHasOther = !getHeadExtras().isEmpty();
            // Phrases always break before the second head and keep the standard font; a leftover
            // of 0 moves inflection forms to their own line.
            mHead2Prefix = "\n";
            mHeadLeftoverWidth = 0;
            return;
        }

        String extras = getHeadExtras();

        // Both heads, each as article, article suffix, head and ", ", plus " (diph)"; with 600
        // available and 450 needed, mHeadLeftoverWidth becomes 150 for the forms.
        float neededWidth = mainPaint.measureText(getHeads()) + extrasPaint.measureText(extras);

        String head2 = getHeadWithArt(mEntry.getHead2(), mEntry.getArt2());
        mHasHead2 = !head2.isEmpty();
        mHeadHasOther = !extras.isEmpty();

        // Calculate if whole head fits on one line
        if (mAvailableWidth < neededWidth) {
            // Too wide for one line: the second head moves to the next line and no width is left
            // for forms on the head line.
            mHead2Prefix = ",\n";
            mHeadLeftoverWidth = 0;
        } else {
            mHead2Prefix = ", ";
            mHeadLeftoverWidth = mAvailableWidth - neededWidth;
            return;
        }

        // Head won't fit on its own line. Calculate if widest elem (art + head1 or art2 + head2) fits
        String head = getHeadWithArt(mEntry.getHead(), mEntry.getArt());
        float neededWidthHead1 = mainPaint.measureText(head);
        float neededWidthHead2 = mainPaint.measureText(head2);
        float neededWidthExtras = extrasPaint.measureText(extras);

        // The diphthong follows the last head, so its width joins head2 when there is one,
        // otherwise head1.
        if (mHasHead2) {
            neededWidthHead2 += neededWidthExtras;
        } else {
            neededWidthHead1 += neededWidthExtras;
        }

        // If no match, calculate new font sizes
        if (mAvailableWidth < neededWidthHead1 || mAvailableWidth < neededWidthHead2) {
            // The font is reduced for the wider line only; when head1 is wider and head2 exists,
            // the diphthong belongs to the head2 line and is left out of head1's measurement.
            if (neededWidthHead1 >= neededWidthHead2) {
                mHeadFontSize = getNewFontSize(mainPaint, extrasPaint, head, head2.isEmpty() ? extras : "");
            } else {
                mHeadFontSize = getNewFontSize(mainPaint, extrasPaint, head2, extras);
            }
        }
    }

    private void calculateXinfValues() {
        // Inflection sizing starts from the head size, which may already be reduced.
        mXinfFontSize = mHeadFontSize;

        // The paint roles are swapped compared with the head: forms use the smaller sans-serif
        // size and decl/conj the full light size, matching setFormattedXinf and getFormattedXinfs.
        Paint mainPaint = getPaint("sans-serif", Typeface.NORMAL, mXinfFontSize - mFontSizeDifference);
        Paint extrasPaint = getPaint("sans-serif-light", Typeface.NORMAL, mXinfFontSize);

        String xinfs = getXinfs();
        String extras = getXinfExtras();

        if (!xinfs.isEmpty()) {
            float neededWidth = mainPaint.measureText(xinfs) + extrasPaint.measureText(extras);

            // If the forms fit in what is left of the head line they are joined with ", "; for
            // example, a leftover of 150 and a need of 120 keeps them there.
            if (mHeadLeftoverWidth >= neededWidth) {
                mHeadSuffix = ", ";
            } else {
                mHeadSuffix = "\n";

                // Neither fit, create new size
                if (mAvailableWidth < neededWidth) {
                    // getNewFontSize gives its first paint the candidate size and the second one
                    // mFontSizeDifference less, so passing extrasPaint first keeps decl/conj
                    // larger than the forms; this runs only when even a full line is too narrow.
                    mXinfFontSize = getNewFontSize(extrasPaint, mainPaint, extras, xinfs);
                }
            }
        } else if (!extras.isEmpty()) {
            // Only decl or conj follows, so a plain space separates it from the head.
            mHeadSuffix = " ";
        } else {
            // Nothing follows on the inflection line, so the head gets no suffix.
            mHeadSuffix = "";
        }
    }

    private void calculateTargetValues(Target target) {
        mTargetFontSize = mFontSize;

        Paint mainPaint = getPaint("sans-serif", Typeface.NORMAL, mTargetFontSize);
        Paint extrasPaint = getPaint("sans-serif-light", Typeface.NORMAL, mTargetFontSize - mFontSizeDifference);

        // The target word with its trailing ", ", plus its parenthesised diphthong.
        String targets = getTarget(target);
        String extras = getTargetExtras(target);
        float neededWidth = mainPaint.measureText(targets) + extrasPaint.measureText(extras);
        mTargetHasOther = !extras.isEmpty();

        // Translation won't fit on one line, create new fontSize
        if (mAvailableWidth < neededWidth) {
            mTargetLeftoverWidth = 0;
        } else {
            mTargetLeftoverWidth = mAvailableWidth - neededWidth;
            return;
        }

        // Translation won't fit on one line
        if (mAvailableWidth < neededWidth) {
            // Reached only when the target did not fit, since the fitting branch returns;
            // mTargetLeftoverWidth stays 0, so target forms go to the next line.
            mTargetFontSize = getNewFontSize(mainPaint, extrasPaint, targets, extras);
        }
    }

    private void calculateTargetXinfValues(Target target) {
        mTargetXinfFontSize = mTargetFontSize;
        Paint mainPaint = getPaint("sans-serif", Typeface.NORMAL, mTargetXinfFontSize - mFontSizeDifference);
        Paint extrasPaint = getPaint("sans-serif-light", Typeface.NORMAL, mTargetXinfFontSize);

        String xinfs = getTargetXinfs(target);
        String extras = getTargetXinfExtras(target);

        // The same rules as calculateXinfValues, measured against this target's leftover width.
        if (!xinfs.isEmpty()) {
            float neededWidth = mainPaint.measureText(xinfs) + extrasPaint.measureText(extras);

            if (mTargetLeftoverWidth >= neededWidth) {
                mTargetSuffix = ", ";
            } else {
                mTargetSuffix = "\n";

                // Neither fit, create new size
                if (mAvailableWidth < neededWidth) {
                    mTargetXinfFontSize = getNewFontSize(extrasPaint, mainPaint, extras, xinfs);
                }
            }
        } else if (!extras.isEmpty()) {
            mTargetSuffix = " ";
        } else {
            mTargetSuffix = "";
        }
    }

    private Paint getPaint(String typeface, int style, int fontSize) {
        // A new anti-aliased Paint on each call; in this class it is only used to measure text.
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(Typeface.create(typeface, style));
        paint.setTextSize(fontSize);
        return paint;
    }

    /**
     * Steps down one pixel at a time from mFontSize, not from the current size, until mainText
     * plus extrasText fits or mMinFontSize is reached, taking at least one step. With mFontSize 48
     * and a minimum of 30 it returns the first of 47, 46 and so on that fits, or 30 if none does.
     * The passed paints are changed.
     */
    private int getNewFontSize(Paint mainPaint, Paint extrasPaint, String mainText, String extrasText) {
        // Try to strike a balance between lowering font size and fitting width
        boolean widthFits;
        int fontSize = mFontSize;

        do {
            fontSize--;
            mainPaint.setTextSize(fontSize);
            extrasPaint.setTextSize(fontSize - mFontSizeDifference);

            float neededWidth = mainPaint.measureText(mainText) + extrasPaint.measureText(extrasText);

            widthFits = mAvailableWidth >= neededWidth;
        } while (!widthFits && fontSize > mMinFontSize);

        return fontSize;
    }

    private String getHeads() {
        return getHeadWithArt(mEntry.getHead(), mEntry.getArt())
                + getHeadWithArt(mEntry.getHead2(), mEntry.getArt2());
    }

    /**
     * An empty result means both parts are null or empty; the head measurements rely on this to
     * detect a missing second head.
     */
    private String getHeadWithArt(String head, String art) {
        StringBuilder sb = new StringBuilder();

        if (!TextUtils.isEmpty(art)) {
            sb.append(art);
            sb.append(mEntry.getArtSuffix(art));
        }

        if (!TextUtils.isEmpty(head)) {
            sb.append(head);
            sb.append(", ");
        }

        return sb.toString();
    }

    /**
     * Measured form of the diphthong, matching its rendering as " (" + diph + ")".
     */
    private String getHeadExtras() {
        StringBuilder sb = new StringBuilder();

        if (mEntry.getDiph() != null && !mEntry.getDiph().isEmpty()) {
            sb.append(" (").append(mEntry.getDiph()).append(")");
        }

        return sb.toString();
    }

    private String getXinfs() {
        StringBuilder sb = new StringBuilder();

        setXinf(sb, mEntry.getAinf(), mEntry.getAinf1(), mEntry.getAinf2());
        setXinf(sb, mEntry.getNinf(), mEntry.getNinf1(), mEntry.getNinf2());
        setXinf(sb, mEntry.getVinf(), mEntry.getVinf1(), mEntry.getVinf2());
        setXinf(sb, mEntry.getPinf(), mEntry.getPinf1(), mEntry.getPinf2());

        return sb.toString();
    }

    /**
     * The same first-non-empty choice as setFormattedXinf, so measured and rendered inflection
     * forms are the same words.
     */
    private void setXinf(StringBuilder sb, String inf, String inf1, String inf2) {
        if (!TextUtils.isEmpty(inf)) {
            sb.append(inf);
        } else if (!TextUtils.isEmpty(inf1)) {
            sb.append(inf1);
        } else if (!TextUtils.isEmpty(inf2)) {
            sb.append(inf2);
        }
    }

    /**
     * Each present decl or conj counts with a leading non-breaking space, the prefix used when
     * rendering.
     */
    private String getXinfExtras() {
        StringBuilder sb = new StringBuilder();

        if (mEntry.getDecl() != null && !mEntry.getDecl().isEmpty()) {
            sb.append("\u00a0").append(mEntry.getDecl());
        }
        if (mEntry.getConj() != null && !mEntry.getConj().isEmpty()) {
            sb.append("\u00a0").append(mEntry.getConj());
        }

        return sb.toString();
    }

    /**
     * The target word plus the ", " included in measurement, or empty.
     */
    private String getTarget(Target target) {
        StringBuilder sb = new StringBuilder();

        if (target.getTarg() != null && !target.getTarg().isEmpty()) {
            sb.append(target.getTarg()).append(", ");
        }

        return sb.toString();
    }

    private String getTargetExtras(Target target) {
        StringBuilder sb = new StringBuilder();

        if (target.getDiph() != null && !target.getDiph().isEmpty()) {
            sb.append(" (").append(target.getDiph()).append(")");
        }

        return sb.toString();
    }

    /**
     * getTargetXinfs and getTargetXinfExtras work like getXinfs and getXinfExtras, applied to a
     * Target.
     */
    private String getTargetXinfs(Target target) {
        StringBuilder sb = new StringBuilder();

        setXinf(sb, target.getAinf(), target.getAinf1(), target.getAinf2());
        setXinf(sb, target.getNinf(), target.getNinf1(), target.getNinf2());
        setXinf(sb, target.getVinf(), target.getVinf1(), target.getVinf2());
        setXinf(sb, target.getPinf(), target.getPinf1(), target.getPinf2());

        return sb.toString();
    }

    private String getTargetXinfExtras(Target target) {
        StringBuilder sb = new StringBuilder();

        if (target.getDecl() != null && !target.getDecl().isEmpty()) {
            sb.append("\u00a0").append(target.getDecl());
        }
        if (target.getConj() != null && !target.getConj().isEmpty()) {
            sb.append("\u00a0").append(target.getConj());
        }

        return sb.toString();
    }
}
