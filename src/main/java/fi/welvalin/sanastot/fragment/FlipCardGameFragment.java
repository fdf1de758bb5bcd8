/*
 * Runs one round of a flip-card vocabulary game. Entries come from saved state, from the local
 * model, or from a list of missed entries passed in the arguments, and they are shown one at a
 * time. The current entry sits on a two-sided card (light front, dark back) inside a switcher,
 * while a stack behind it previews the next entry; onScaleUp refills both. A left swipe records
 * the entry as missed and a right swipe passes it; after the last entry the host activity receives
 * the counts and the missed entries. The position and the missed list survive recreation, and so
 * do the loaded entries once the list is non-empty.
 */
package fi.welvalin.sanastot.fragment;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.util.GameFormatterUtil;
import fi.welvalin.sanastot.ui.widget.FlipCard;
import fi.welvalin.sanastot.ui.widget.FlipCardStack;
import fi.welvalin.sanastot.ui.widget.FlipCardSwitcher;
import fi.welvalin.sanastot.ui.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FlipCardGameFragment extends Fragment
        implements FlipCard.OnSwipeListener, FlipCardStack.OnScaleListener, View.OnClickListener, FlipCard.OnFlipListener {
    /**
     * Implemented by the host activity. It is called when the index passes the last entry, with
     * the correct count, the missed count, the missed entries and a hasImages flag.
     */
    public interface OnGameFinishListener {
        void onGameFinish(int correctCount, int falseCount, List<Entry> entries, boolean hasImages);
    }

    private static final String ARGUMENT_MATERIAL = "material";
    private static final String ARGUMENT_UNIT = "unit";
    private static final String ARGUMENT_SECTION = "section";
    private static final String ARGUMENT_LANGUAGE = "language";
    /**
     * Has the same text as SAVE_STATE_FALSE_ENTRIES, but this key is read from the arguments and
     * the other from the saved-state bundle, so they never meet. Its presence in the arguments
     * marks a repeat round.
     */
    private static final String ARGUMENT_ENTRIES = "false_entries";
    private static final String SAVE_STATE_ENTRIES = "entries";
    private static final String SAVE_STATE_ENTRY_INDEX = "entry_index";
    private static final String SAVE_STATE_FALSE_ENTRIES = "false_entries";
    /**
     * Subscriptions run from onActivityCreated until onDestroy, so loading continues while the
     * fragment is paused.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private OnGameFinishListener mListener;
    private Material mMaterial;
    private Unit mUnit;
    private Section mSection;
    private String mLanguage;
    private VocabulariesModel mVocabulariesModel;
    private FlipCard mLightFlipCard;
    private FlipCard mDarkFlipCard;
    private FlipCardSwitcher mFlipCardSwitcher;
    private FlipCardStack mFlipCardStack;
    private TextView mTvProgressCount;
    private FloatingActionButton mFabCorrect;
    private FloatingActionButton mFabFalse;
    private FloatingActionButton mFabFlip;
    private RelativeLayout mFabLayout;
    private ProgressBar mProgressBar;
    private Observable<List<Entry>> mEntriesStream = Observable.empty();
    /**
     * mEntries is the deck for this round. mEntryIndex points at the card in play and can reach
     * mEntries.size() after the last swipe. mFalseEntries collects the entries swiped left.
     */
    private List<Entry> mEntries = new ArrayList<>();
    private List<Entry> mFalseEntries = new ArrayList<>();
    private int mEntryIndex;
    /**
     * True when no missed-entries list was passed, meaning the deck comes from the model.
     */
    private boolean mFirstRound;

    /** Use this factory method to create a new instance of this fragment. */
    public static FlipCardGameFragment newInstance(
            final Material material, final Unit unit, final Section section, final String language) {
        final FlipCardGameFragment fragment = new FlipCardGameFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_MATERIAL, material);
        args.putParcelable(ARGUMENT_UNIT, unit);
        args.putParcelable(ARGUMENT_SECTION, section);
        // The language is stored only here, for a first round. getEntries passes it to the model
        // together with the material's own language as the target.
        args.putString(ARGUMENT_LANGUAGE, language);
        fragment.setArguments(args);
        return fragment;
    }

    /** Use this factory method to create a new instance of this fragment. */
    public static FlipCardGameFragment newInstance(
            final Material material,
            final Unit unit,
            final Section section,
            final List<Entry> falseEntries) {
        final FlipCardGameFragment fragment = new FlipCardGameFragment();
        final Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_MATERIAL, material);
        args.putParcelable(ARGUMENT_UNIT, unit);
        args.putParcelable(ARGUMENT_SECTION, section);
        // The list is cast to ArrayList to fit the bundle, so callers must pass an ArrayList. No
        // language is stored, so mLanguage is null in this round.
        args.putParcelableArrayList(ARGUMENT_ENTRIES, (ArrayList<? extends Parcelable>) falseEntries);
        fragment.setArguments(args);
        return fragment;
    }

    public FlipCardGameFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);
        mUnit = getArguments().getParcelable(ARGUMENT_UNIT);
        mSection = getArguments().getParcelable(ARGUMENT_SECTION);
        mLanguage = getArguments().getString(ARGUMENT_LANGUAGE);
        mFirstRound = !getArguments().containsKey(ARGUMENT_ENTRIES);
        // After recreation the position and the missed list come back from saved state, and
        // getEntries restores the deck. The missed list is always saved; the index is saved only
        // with a non-empty deck, otherwise getInt yields 0.
        if (savedInstanceState != null) {
            mEntryIndex = savedInstanceState.getInt(SAVE_STATE_ENTRY_INDEX);
            mFalseEntries = savedInstanceState.getParcelableArrayList(SAVE_STATE_FALSE_ENTRIES);
        }
        mVocabulariesModel = VocabulariesModel.getInstance();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnGameFinishListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement "
                            + OnGameFinishListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flip_card_game, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFlipCardStack = view.findViewById(R.id.flip_card_stack);
        mFlipCardSwitcher = view.findViewById(R.id.flip_card_flipper);
        mLightFlipCard = view.findViewById(R.id.flip_card_light);
        mDarkFlipCard = view.findViewById(R.id.flip_card_dark);
        mTvProgressCount = view.findViewById(R.id.progress_count);
        mFabCorrect = view.findViewById(R.id.floating_action_button_correct);
        mFabFalse = view.findViewById(R.id.floating_action_button_false);
        mFabFlip = view.findViewById(R.id.floating_action_button_flip);
        mFabLayout = view.findViewById(R.id.floating_action_button_layout);
        mProgressBar = view.findViewById(R.id.progress_bar);
        // savedInstanceState decides where the entries come from. The stream is subscribed in
        // onActivityCreated, once the card geometry is known.
        mEntriesStream = getEntries(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The light card's center and size seed both the switcher and the stack, so both animate
        // around the same point.
        final float centerX = mLightFlipCard.getCenterX();
        final float centerY = mLightFlipCard.getCenterY();

        mFlipCardSwitcher.init(centerX, centerY);
        mFlipCardStack.init(centerX, centerY, mLightFlipCard.getSize());

        mDarkFlipCard.setOnFlipListener(this);
        mLightFlipCard.setOnFlipListener(this);
        mDarkFlipCard.setOnSwipeListener(this);
        mLightFlipCard.setOnSwipeListener(this);
        mFlipCardStack.setOnScaleListener(this);

        mFabCorrect.setOnClickListener(this);
        mFabFalse.setOnClickListener(this);
        mFabFlip.setOnClickListener(this);

        subscribeCards(mEntriesStream);
    }

    @Override
    public void onResume() {
        // The title is set again on every resume, which needs an AppCompatActivity host with a
        // support action bar.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle());
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // The deck is saved only once it has been loaded, so a recreation before that loads again
        // from the model or the arguments. The missed list is saved every time so that onCreate
        // can restore it.
        if (!mEntries.isEmpty()) {
            outState.putParcelableArrayList(SAVE_STATE_ENTRIES, (ArrayList<? extends Parcelable>) mEntries);
            outState.putInt(SAVE_STATE_ENTRY_INDEX, mEntryIndex);
        }
        outState.putParcelableArrayList(SAVE_STATE_FALSE_ENTRIES, (ArrayList<? extends Parcelable>) mFalseEntries);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mCompositeSubscription.clear();
        // The stack is null if no view was ever created. Its listener is dropped so that it stops
        // calling back into this fragment.
        if (mFlipCardStack != null) {
            mFlipCardStack.setOnScaleListener(null);
        }
    }

    private String getTitle() {
        // Uses the section title if it is non-empty, then the unit title, then the material title.
        // A non-null section or unit must return a non-null title, because isEmpty is called on
        // it.
        if (mSection != null && !mSection.getSectionTitle().isEmpty()) {
            return mSection.getSectionTitle();
        } else if (mUnit != null && !mUnit.getUnitTitle().isEmpty()) {
            return mUnit.getUnitTitle();
        } else {
            return mMaterial.getMaterialTitle();
        }
    }

    private Observable<List<Entry>> getEntries(final Bundle savedInstanceState) {
        // A restored deck takes precedence, so a recreated game resumes with the same cards
        // instead of reloading. Otherwise a first round asks the model for local entries and a
        // repeat round replays the missed list from the arguments. Each source is wrapped in
        // publish().refCount(), so concurrent subscribers share one upstream subscription.
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_ENTRIES)) {
            return Observable
                    .<List<Entry>>just(savedInstanceState.<Entry>getParcelableArrayList(SAVE_STATE_ENTRIES))
                    .publish()
                    .refCount();
        } else if (mFirstRound) {
            // -1 stands for no section. The unit is used without a null check, so a first round
            // needs one.
            final int sectionId = mSection == null ? -1 : mSection.getSectionId();
            final String targetLanguage = mMaterial.getLanguage();
            return mVocabulariesModel
                    .getLocalGameEntries(getActivity(), mMaterial.getMaterialId(), mUnit.getUnitId(),
                            sectionId, mLanguage, targetLanguage)
                    .publish()
                    .refCount();
        } else {
            return Observable
                    .<List<Entry>>just(getArguments().<Entry>getParcelableArrayList(ARGUMENT_ENTRIES))
                    .publish()
                    .refCount();
        }
    }

    /**
     * Results are delivered on the main thread because the handler changes views. Errors are
     * ignored, which leaves the progress bar and the buttons untouched.
     */
    private void subscribeCards(final Observable<List<Entry>> stream) {
        final Subscription subscription =
                stream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                entries -> {
                                    // The false list is kept: it is empty on a fresh start and
                                    // holds the restored false entries after recreation.
                                    mEntries.clear();
                                    if (entries != null && !entries.isEmpty()) {
                                        mEntries.addAll(entries);
                                        mProgressBar.setMax(mEntries.size());
                                        setProgressCount();
                                        // The card at the current index goes onto the stack first,
                                        // e.g. a restored index of 4 puts the fifth entry there;
                                        // onScaleUp later loads the front and back cards.
                                        final Entry entry = mEntries.get(mEntryIndex);
                                        GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), entry, mLightFlipCard.getTextWidth());
                                        mFlipCardStack.set(formatterUtil.getEntry(), entry.getAudio(), mEntries.size());
                                        mFlipCardStack.startScaleAnimation(true);
                                        mFabLayout.setVisibility(View.VISIBLE);
                                        // The button layout appears, but the correct and false
                                        // buttons stay slid out until the card is flipped.
                                        setFabVisibility(View.GONE);
                                    }
                                },
                                throwable -> {});
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onSwipeStart() {
        // Hides the answer buttons while the card is being dragged.
        setFabVisibility(View.GONE);
    }

    @Override
    public void onSwipeLeft() {
        // The bounds check keeps extra swipes after the last entry from recording anything.
        if (mEntryIndex < mEntries.size()) {
            mFalseEntries.add(mEntries.get(mEntryIndex));
        }
        onSwipe();
    }

    @Override
    public void onSwipeRight() {
        // Correct answers are not stored; onSwipe derives their count as the deck size minus the
        // missed entries.
        onSwipe();
    }

    private void onSwipe() {
        // The index is advanced first, so setProgressCount and the finish check both see the new
        // position.
        mEntryIndex += 1;
        setProgressCount();
        mFlipCardSwitcher.setVisibility(View.GONE);
        mFlipCardStack.startScaleAnimation(true);
        // The finish callback fires when the index reaches the list size, with hasImages set to false.
        if (mEntryIndex >= mEntries.size() && mListener != null) {
            mFabLayout.setVisibility(View.GONE);
            // For example, 10 entries with 3 left swipes report 7 correct and 3 false.
            final int correctCount = mEntries.size() - mFalseEntries.size();
            mListener.onGameFinish(correctCount, mFalseEntries.size(), mFalseEntries, false);
        }
    }

    @Override
    public void onScaleUp() {
        // Fills the front card with the entry text and audio and the back card with the formatted
        // targets and their audio, then shows the switcher that onSwipe hid.
        if (mEntryIndex < mEntries.size()) {
            final Entry entry = mEntries.get(mEntryIndex);
            GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), entry, mLightFlipCard.getTextWidth());
            mLightFlipCard.set(formatterUtil.getEntry());
            mLightFlipCard.setAudio(entry.getAudio());
            mDarkFlipCard.set(formatterUtil.getTargets());
            mDarkFlipCard.setAudio(formatterUtil.getTargetAudio());
            mFlipCardSwitcher.setVisibility(View.VISIBLE);
        }
        // The stack previews the following entry together with the number of cards left. For
        // example, with 5 entries at index 3 the stack shows entry 4 with a count of 1; at index 4
        // it is emptied with a count of 0.
        final int index = mEntryIndex + 1;
        if (index < mEntries.size()) {
            final Entry entry = mEntries.get(index);
            GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), entry, mLightFlipCard.getTextWidth());
            mFlipCardStack.set(formatterUtil.getEntry(), entry.getAudio(), mEntries.size() - index);
        } else {
            mFlipCardStack.set("", null, 0);
        }
    }

    @Override
    public void onScaleDown() {}

    @Override
    public void onFlip() {
        // Flipping the card reveals the answer and slides in the correct and false buttons.
        mFlipCardSwitcher.flip();
        setFabVisibility(View.VISIBLE);
    }

    @Override
    public void onResetFlip() {
        mFlipCardSwitcher.resetFlip();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.floating_action_button_correct:
                swipe(true);
                break;
            case R.id.floating_action_button_false:
                swipe(false);
                break;
            case R.id.floating_action_button_flip:
                setFabVisibility(View.VISIBLE);
                mFlipCardSwitcher.flip();
                break;
            default:
                break;
        }
    }

    private void swipe(final boolean rightSwipe) {
        // Child 0 of the switcher is treated as the light card and any other child as the dark
        // card, so the swipe animates whichever face is showing.
        if (mFlipCardSwitcher.getDisplayedChild() == 0) {
            mLightFlipCard.startSwipeAnimation(rightSwipe);
        } else {
            mDarkFlipCard.startSwipeAnimation(rightSwipe);
        }
        setFabVisibility(View.GONE);
    }

    /**
     * Any value other than VISIBLE, whether GONE or INVISIBLE, slides the buttons out.
     */
    private void setFabVisibility(final int visibility) {
        startFabAnimation(visibility == View.VISIBLE);
    }

    private void setProgressCount() {
        // Clamping keeps the label and the bar at the total once the index passes the last card,
        // e.g. 5/5 after the final swipe of five.
        mTvProgressCount.setText(String.format("%d/%d", Math.min(mEntryIndex, mEntries.size()), mEntries.size()));
        mProgressBar.setProgress(Math.min(mEntryIndex, mEntries.size()));
    }

    private void startFabAnimation(final boolean setVisible) {
        final RelativeLayout.LayoutParams correctLayoutParams = (RelativeLayout.LayoutParams) mFabCorrect.getLayoutParams();
        final RelativeLayout.LayoutParams falseLayoutParams = (RelativeLayout.LayoutParams) mFabFalse.getLayoutParams();

        // The hidden margin is minus half the sum of the large and small button widths, a negative
        // margin that moves both buttons outward. For example, widths of 56 and 40 px give -48.
        final int hiddenMargin = (int) ((getResources().getDimensionPixelSize(R.dimen.floating_action_button_width)
                + getResources().getDimensionPixelSize(R.dimen.floating_action_button_width_small)) * -0.5);
        final int visibleMargin = getResources().getDimensionPixelSize(R.dimen.horizontal_margin_medium);
        // The animation starts from the current left margin, so a call made when the buttons are
        // already in place animates over zero distance.
        final ValueAnimator valueAnimator = ValueAnimator.ofInt(correctLayoutParams.leftMargin
                , setVisible ? visibleMargin : hiddenMargin);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // One value drives both the correct button's left margin and the false button's
                // right margin, so the two slide symmetrically; requestLayout applies the changed
                // params.
                correctLayoutParams.leftMargin = (Integer) animation.getAnimatedValue();
                falseLayoutParams.rightMargin = (Integer) animation.getAnimatedValue();
                mFabCorrect.invalidate();
                mFabFalse.invalidate();
                mFabCorrect.requestLayout();
                mFabFalse.requestLayout();
            }
        });
        // The slide reuses the card swipe duration, so the buttons take as long to move as a card
        // swipe.
        valueAnimator.setDuration(getResources().getInteger(R.integer.flip_card_swipe_anim_duration));
        valueAnimator.start();
    }
}
