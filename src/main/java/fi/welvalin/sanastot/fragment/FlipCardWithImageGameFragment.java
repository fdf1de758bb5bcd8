/*
 * Runs one round of a flashcard quiz. A list of vocabulary entries is loaded, and each one is
 * shown as a two-sided card with an image or formatted text on each side; the user flips it, then
 * swipes or taps a button to mark it correct or false. Entries come from the model on a first
 * round, from the arguments on a replay of missed words, or from saved state after recreation, and
 * they arrive on the main thread through an Rx subscription. The stacks' scale-up callback moves
 * the current entry onto the flip card and the next one onto the stack, while swipe callbacks
 * advance mEntryIndex and collect misses in mFalseEntries. When the index reaches the list size,
 * the counts and misses go to the host activity through OnGameFinishListener.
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
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewAnimator;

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
import fi.welvalin.sanastot.ui.widget.FlipCardWithImage;
import fi.welvalin.sanastot.ui.widget.FlipCardWithImageStack;
import fi.welvalin.sanastot.ui.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FlipCardWithImageGameFragment extends Fragment implements FlipCard.OnSwipeListener,
        FlipCardWithImage.OnSwipeListener, FlipCardWithImageStack.OnScaleListener, FlipCardStack.OnScaleListener,
        View.OnClickListener, FlipCard.OnFlipListener, FlipCardWithImage.OnFlipListener {

    /**
     * Its presence in the arguments marks a replay round carrying the entries to practise again;
     * only the second newInstance sets it.
     */
    private static final String ARGUMENT_ENTRIES = "false_entries";
    private static final String ARGUMENT_MATERIAL = "material";
    private static final String ARGUMENT_LANGUAGE = "language";
    private static final String ARGUMENT_UNIT = "unit";
    private static final String ARGUMENT_SECTION = "section";

    /**
     * Keys under which the loaded list, the position in it and the misses survive recreation; they
     * live in the instance state Bundle, not the arguments.
     */
    private static final String SAVE_STATE_ENTRIES = "entries";
    private static final String SAVE_STATE_ENTRY_INDEX = "entry_index";
    private static final String SAVE_STATE_FALSE_ENTRIES = "false_entries";

    // subscription
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    // listener
    private OnGameFinishListener mListener;
    // layouts
    private ViewAnimator mLightCard;
    private ViewAnimator mDarkCard;
    // cards
    private FlipCard mFlipCardDarkOnlyText;
    private FlipCard mFlipCardLightOnlyText;
    private FlipCardStack mFlipCardWithTextStack;
    private FlipCardWithImage mLightFlipCardWithImage;
    private FlipCardWithImage mDarkFlipCardWithImage;
    private FlipCardWithImageStack mFlipCardWithImageStack;
    private FlipCardSwitcher mFlipCardSwitcher;
    // fabs
    private RelativeLayout mFabLayout;
    private FloatingActionButton mFabCorrect;
    private FloatingActionButton mFabFalse;
    private FloatingActionButton mFabFlip;
    // progress count
    private TextView mTvProgressCount;
    private ProgressBar mProgressBar;
    // data
    private VocabulariesModel mVocabulariesModel;
    /**
     * Placeholder until onViewCreated replaces it with the source chosen in getEntries;
     * onActivityCreated then subscribes to it.
     */
    private Observable<List<Entry>> mEntriesStream = Observable.empty();
    /**
     * Entries of the current round in play order; filled only by the subscription callback.
     */
    private List<Entry> mEntries;
    /**
     * Entries swiped left in this round; restored from saved state so a recreated fragment keeps
     * its misses.
     */
    private List<Entry> mFalseEntries;
    /**
     * Index of the entry now on the flip card; it runs from 0 up to mEntries.size(), and reaching
     * the size means the round is over.
     */
    private int mEntryIndex;
    private Material mMaterial;
    private Unit mUnit;
    private Section mSection;
    /**
     * Language for the model query; not set for replay rounds, which take their entries from the
     * arguments instead.
     */
    private String mLanguage;
    // true unless this round replays the false entries of a previous round
    private boolean mFirstRound;

    /**
     * Both lists start empty and non-null so onSaveInstanceState and the subscription callback can
     * use them before any data arrives.
     */
    public FlipCardWithImageGameFragment() {
        mEntries = new ArrayList<>();
        mFalseEntries = new ArrayList<>();
    }

    /**
     * Creates a first-round fragment whose entries are loaded from the model for the given
     * material, unit, optional section and language.
     */
    public static FlipCardWithImageGameFragment newInstance(Material material, Unit unit, Section section, String language) {
        FlipCardWithImageGameFragment fragment = new FlipCardWithImageGameFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_MATERIAL, material);
        arguments.putParcelable(ARGUMENT_UNIT, unit);
        arguments.putParcelable(ARGUMENT_SECTION, section);
        arguments.putString(ARGUMENT_LANGUAGE, language);
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * Creates a replay fragment that plays the given entries; the list must be an ArrayList
     * because it is cast to one for the Bundle.
     */
    public static FlipCardWithImageGameFragment newInstance(Material material, Unit unit, Section section, List<Entry> entries) {
        FlipCardWithImageGameFragment fragment = new FlipCardWithImageGameFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_MATERIAL, material);
        arguments.putParcelable(ARGUMENT_UNIT, unit);
        arguments.putParcelable(ARGUMENT_SECTION, section);
        arguments.putParcelableArrayList(ARGUMENT_ENTRIES, (ArrayList<? extends Parcelable>) entries);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);
        mUnit = getArguments().getParcelable(ARGUMENT_UNIT);
        mSection = getArguments().getParcelable(ARGUMENT_SECTION);
        mLanguage = getArguments().getString(ARGUMENT_LANGUAGE);
        // A replay round is recognised only by ARGUMENT_ENTRIES being present.
        mFirstRound = !getArguments().containsKey(ARGUMENT_ENTRIES);
        // if we are re-starting, get the last index
        if (savedInstanceState != null) {
            // getInt yields 0 when no index was saved, which happens when no entries had loaded
            // before recreation.
            mEntryIndex = savedInstanceState.getInt(SAVE_STATE_ENTRY_INDEX);
            mFalseEntries = savedInstanceState.getParcelableArrayList(SAVE_STATE_FALSE_ENTRIES);
        }
        // get entries model
        mVocabulariesModel = VocabulariesModel.getInstance();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity must implement OnGameFinishListener; otherwise a
            // ClassCastException naming the activity is thrown at attach time.
            mListener = (OnGameFinishListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnGameFinishListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_flip_card_with_image_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFlipCardWithImageStack = (FlipCardWithImageStack) view.findViewById(R.id.flip_card_with_image_stack);
        mFlipCardLightOnlyText = (FlipCard) view.findViewById(R.id.flip_card_light_only_text);
        mFlipCardSwitcher = (FlipCardSwitcher) view.findViewById(R.id.flip_card_flipper);
        mFlipCardWithTextStack = (FlipCardStack) view.findViewById(R.id.flip_card_with_text_stack);
        mLightFlipCardWithImage = (FlipCardWithImage) view.findViewById(R.id.flip_card_with_image_light);
        mDarkCard = (ViewAnimator) view.findViewById(R.id.flip_card_dark);
        mLightCard = (ViewAnimator) view.findViewById(R.id.flip_card_light_test);
        mFlipCardDarkOnlyText = (FlipCard) view.findViewById(R.id.flip_card_dark_only_text);
        mDarkFlipCardWithImage = (FlipCardWithImage) view.findViewById(R.id.flip_card_with_image_dark);
        mTvProgressCount = (TextView) view.findViewById(R.id.progress_count);
        mFabCorrect = (FloatingActionButton) view.findViewById(R.id.floating_action_button_correct);
        mFabFalse = (FloatingActionButton) view.findViewById(R.id.floating_action_button_false);
        mFabFlip = (FloatingActionButton) view.findViewById(R.id.floating_action_button_flip);
        mFabLayout = (RelativeLayout) view.findViewById(R.id.floating_action_button_layout);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        // Only builds the stream here; nothing is loaded until onActivityCreated subscribes.
        mEntriesStream = getEntries(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // get layout center coordinates;
        float centerX = mLightFlipCardWithImage.getCenterX();
        float centerY = mLightFlipCardWithImage.getCenterY();
        // init layouts
        mFlipCardSwitcher.init(centerX, centerY);
        mFlipCardWithImageStack.init(centerX, centerY, mLightFlipCardWithImage.getSize());
        mFlipCardWithTextStack.init(centerX, centerY, mFlipCardDarkOnlyText.getSize());
        // listeners
        mDarkFlipCardWithImage.setOnFlipListener(this);
        mLightFlipCardWithImage.setOnFlipListener(this);
        mDarkFlipCardWithImage.setOnSwipeListener(this);
        mFlipCardDarkOnlyText.setOnSwipeListener(this);
        mFlipCardDarkOnlyText.setOnFlipListener(this);
        mFlipCardLightOnlyText.setOnSwipeListener(this);
        mFlipCardLightOnlyText.setOnFlipListener(this);
        mLightFlipCardWithImage.setOnSwipeListener(this);
        mFlipCardWithImageStack.setOnScaleListener(this);
        mFlipCardWithTextStack.setOnScaleListener(this);
        mFabCorrect.setOnClickListener(this);
        mFabFalse.setOnClickListener(this);
        mFabFlip.setOnClickListener(this);
        // Subscribing after the listeners are registered means the stacks already report scale
        // events to this fragment when the first entry arrives.
        subscribeCards(mEntriesStream);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Title falls back from section to unit to material; see getTitle.
        String title = getTitle();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Entries and index are saved only once loaded; otherwise a recreated fragment fetches
        // them again through getEntries as on a fresh start.
        if (!mEntries.isEmpty()) {
            outState.putParcelableArrayList(SAVE_STATE_ENTRIES, (ArrayList<? extends Parcelable>) mEntries);
            outState.putInt(SAVE_STATE_ENTRY_INDEX, mEntryIndex);
        }
        // Misses are saved even when empty, so onCreate always finds them after recreation.
        outState.putParcelableArrayList(SAVE_STATE_FALSE_ENTRIES, (ArrayList<? extends Parcelable>) mFalseEntries);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing unsubscribes so a late result does not reach the callback after destruction;
        // the stacks' scale listeners are dropped here as well.
        mCompositeSubscription.clear();
        if (mFlipCardWithImageStack != null) {
            mFlipCardWithImageStack.setOnScaleListener(null);
        }
        if (mFlipCardWithTextStack != null) {
            mFlipCardWithTextStack.setOnScaleListener(null);
        }
    }

    private String getTitle() {
        String title;
        // Prefers a non-empty section title, then a non-empty unit title, then the material title,
        // so mMaterial must be set when neither of the others has a title.
        if (mSection != null && !mSection.getSectionTitle().isEmpty()) {
            title = mSection.getSectionTitle();
        } else if (mUnit != null && !mUnit.getUnitTitle().isEmpty()) {
            title = mUnit.getUnitTitle();
        } else {
            title = mMaterial.getMaterialTitle();
        }
        return title;
    }

    private Observable<List<Entry>> getEntries(Bundle savedInstanceState) {
        final Observable<List<Entry>> entries;
        // get entries from rotation
        if (savedInstanceState != null && savedInstanceState.containsKey(SAVE_STATE_ENTRIES)) {
            entries = Observable.<List<Entry>>just(savedInstanceState.getParcelableArrayList(SAVE_STATE_ENTRIES))
                    .publish().refCount();
            // get entries from the model
        } else if (mFirstRound){
            // -1 is passed as the section id when the fragment was created without a section.
            int sectionId = -1;
            if(mSection != null){
                sectionId = mSection.getSectionId();
            }
            String baseLang = mMaterial.getLanguage();
            // Each source is wrapped with publish().refCount(), so concurrent subscribers share a
            // single upstream subscription.
            entries = mVocabulariesModel.getLocalGameEntries(getActivity(), mMaterial.getMaterialId(), mUnit.getUnitId(),sectionId, mLanguage, baseLang)
                    .publish().refCount();
        } else {
            // get false entries
            entries = Observable.<List<Entry>>just(getArguments().getParcelableArrayList(ARGUMENT_ENTRIES))
                    .publish().refCount();
        }
        return entries;
    }

    private void subscribeCards(Observable<List<Entry>> entriesObservable) {
        // Loading runs on the IO scheduler and the result is handled on the main thread, where
        // views may be touched.
        Subscription subscription = entriesObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Entry>>() {
                    @Override
                    public void call(List<Entry> entries) {
                        // The false entries are kept: empty on a fresh start, restored from the
                        // saved state after recreation.
                        mEntries.clear();
                        // A null or empty result skips all view setup and leaves mEntries empty.
                        if (entries != null && !entries.isEmpty()) {
                            mEntries.addAll(entries);
                            mProgressBar.setMax(mEntries.size());
                            setProgressCount();
                            // The first card shown is at mEntryIndex, which is 0 on a fresh start
                            // or the restored position after recreation.
                            Entry firstEntry = mEntries.get(mEntryIndex);

                            // An entry with an image starts on the image stack, any other on the
                            // text stack; either stack is told the full list size as its card
                            // count.
                            if (firstEntry.getImage() != null) {
                                mFlipCardWithImageStack.set(firstEntry.getImage(), firstEntry.getAudio(), mEntries.size());
                                mFlipCardWithImageStack.startScaleAnimation(true);
                            } else {
                                GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), firstEntry, mFlipCardLightOnlyText.getTextWidth());
                                mFlipCardWithTextStack.set(formatterUtil.getEntry(), firstEntry.getAudio(), mEntries.size());
                                mFlipCardWithTextStack.startScaleAnimation(true);
                            }
                            // The button row appears, but the verdict buttons slide out until the
                            // card is flipped.
                            mFabLayout.setVisibility(View.VISIBLE);
                            setFabVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    // Errors are ignored; the screen keeps whatever it showed.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onSwipeStart() {
        // The verdict buttons slide away as soon as a drag begins.
        setFabVisibility(View.GONE);
    }

    @Override
    public void onSwipeLeft() {
        // add the swiped entry to the false entries
        // first check index boundaries
        if (mEntryIndex < mEntries.size()) {
            mFalseEntries.add(mEntries.get(mEntryIndex));
        }
        onSwipe();
    }

    @Override
    public void onSwipeRight() {
        // A right swipe counts as correct and records nothing.
        onSwipe();
    }

    private void onSwipe() {
        // Advances before updating the progress, so the count shows cards done, e.g. "4/10" after
        // the fourth swipe.
        mEntryIndex++;
        setProgressCount();
        mFlipCardSwitcher.setVisibility(View.GONE);
        // Both stacks are animated; only the one made visible in onScaleUp is seen.
        mFlipCardWithImageStack.startScaleAnimation(true);
        mFlipCardWithTextStack.startScaleAnimation(true);
        // is the game ready?
        if ((mEntryIndex >= mEntries.size()) && mListener != null) {
            mFabLayout.setVisibility(View.GONE);
            int correctCount = mEntries.size() - mFalseEntries.size();
            int falseCount = mFalseEntries.size();
            mListener.onGameFinish(correctCount, falseCount, mFalseEntries, true);
        }
    }

    @Override
    public void onScaleUp() {
        // set first entry
        if (mEntryIndex < mEntries.size()) {
            Entry firstEntry = mEntries.get(mEntryIndex);
            mLightFlipCardWithImage.set(firstEntry.getImage());
            mLightFlipCardWithImage.setAudio(firstEntry.getAudio());
            setDarkSide(firstEntry);
            setLightSide(firstEntry);
            mFlipCardSwitcher.setVisibility(View.VISIBLE);
        }
        // set next entry
        int nextEntryIndex = mEntryIndex + 1;
        if (nextEntryIndex < mEntries.size()) {
            Entry nextEntry = mEntries.get(nextEntryIndex);

            // Visibility picks the stack that matches the next entry, but both stacks are filled,
            // so either can be shown.
            if (nextEntry.getImage() == null) {
                mFlipCardWithImageStack.setVisibility(View.GONE);
                mFlipCardWithTextStack.setVisibility(View.VISIBLE);
            } else {
                mFlipCardWithImageStack.setVisibility(View.VISIBLE);
                mFlipCardWithTextStack.setVisibility(View.GONE);
            }
            GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), nextEntry, mLightFlipCardWithImage.getWidth());
            mFlipCardWithImageStack.set(formatterUtil.getEntryImage(), nextEntry.getAudio(), mEntries.size() - nextEntryIndex);
            GameFormatterUtil textFormatterUtil = new GameFormatterUtil(getActivity(), nextEntry, mFlipCardLightOnlyText.getTextWidth());
            mFlipCardWithTextStack.set(textFormatterUtil.getEntry(), nextEntry.getAudio(), mEntries.size() - nextEntryIndex);
        } else {
            // After the last entry, both stacks are emptied with a count of 0.
            mFlipCardWithImageStack.set(null, null, 0);
            mFlipCardWithTextStack.set(null, null, 0);
        }
    }

    @Override
    public void onScaleDown() {

    }

    /**
     * Reads only the first target, so entry.getTargs() must hold at least one element; an image
     * there shows the image card, otherwise the formatted target text is shown.
     */
    private void setDarkSide(Entry entry) {
        String audio = null;
        if(entry.getTargs().get(0).getAudio() != null){
            audio = entry.getTargs().get(0).getAudio();
        }
        String image = entry.getTargs().get(0).getImage();
        if (image != null && !image.isEmpty()) {
            mDarkCard.setDisplayedChild(mDarkCard.indexOfChild(mDarkFlipCardWithImage));
            mDarkFlipCardWithImage.set(image);
            mDarkFlipCardWithImage.setAudio(audio);
        } else {
            GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), entry, mFlipCardDarkOnlyText.getTextWidth());
            mDarkCard.setDisplayedChild(mDarkCard.indexOfChild(mFlipCardDarkOnlyText));
            mFlipCardDarkOnlyText.set(formatterUtil.getTargets());
            mFlipCardDarkOnlyText.setAudio(audio);
        }
    }

    /**
     * Chooses the image card when the entry has a non-empty image and the text card otherwise,
     * formatting to the width of the card that will be shown.
     */
    private void setLightSide(Entry entry) {
        String image = entry.getImage();
        String audio = entry.getAudio();
        if (image != null && !image.isEmpty()) {
            GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), entry, mLightFlipCardWithImage.getWidth());
            mLightCard.setDisplayedChild(mLightCard.indexOfChild(mLightFlipCardWithImage));
            mLightFlipCardWithImage.set(formatterUtil.getEntryImage());
            mLightFlipCardWithImage.setAudio(audio);
        } else {
            GameFormatterUtil formatterUtil = new GameFormatterUtil(getActivity(), entry, mFlipCardLightOnlyText.getTextWidth());
            mLightCard.setDisplayedChild(mLightCard.indexOfChild(mFlipCardLightOnlyText));
            mFlipCardLightOnlyText.set(formatterUtil.getEntry());
            mFlipCardLightOnlyText.setAudio(audio);
        }
    }

    @Override
    public void onFlip() {
        // Flipping reveals the answer, so the verdict buttons slide in.
        mFlipCardSwitcher.flip();
        setFabVisibility(View.VISIBLE);
    }

    @Override
    public void onResetFlip() {
        mFlipCardSwitcher.resetFlip();
    }

    @Override
    public void onClick(View v) {
        // The correct and false buttons animate the visible card off with their verdict; the flip
        // button turns the card and shows the verdict buttons.
        switch (v.getId()) {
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
        }
    }

    private void swipe(boolean isCorrect) {
        // Displayed child 0 is the light face; on the dark face, the view mDarkCard currently
        // shows decides between the text card and the image card.
        if (mFlipCardSwitcher.getDisplayedChild() == 0) {
            mLightFlipCardWithImage.startSwipeAnimation(isCorrect);
        } else {
            if (mDarkCard.getCurrentView().equals(mFlipCardDarkOnlyText)) {
                mFlipCardDarkOnlyText.startSwipeAnimation(isCorrect);
            } else {
                mDarkFlipCardWithImage.startSwipeAnimation(isCorrect);
            }
        }
        setFabVisibility(View.GONE);
    }

    private void setFabVisibility(int visibility) {
        // Any value other than View.VISIBLE, including INVISIBLE, slides the buttons out.
        boolean isVisible = visibility == View.VISIBLE;
        startFabAnimation(isVisible);
    }

    private void setProgressCount() {
        // Clamps the index to the list size so the count never exceeds the total, e.g. "3/10" when
        // mEntryIndex is 3 of 10.
        String progressCount = String.format(Locale.getDefault(), "%d/%d", Math.min(mEntryIndex, mEntries.size()), mEntries.size());
        mTvProgressCount.setText(progressCount);
        mProgressBar.setProgress(Math.min(mEntryIndex, mEntries.size()));
    }

    private void startFabAnimation(boolean visible) {
        final LayoutParams correctLayoutParams = (LayoutParams) mFabCorrect.getLayoutParams();
        final LayoutParams falseLayoutParams = (LayoutParams) mFabFalse.getLayoutParams();
        // The hidden margin is minus half the sum of the large and small button widths, which
        // pushes the buttons past the layout edges.
        final int hidden = -(int) (0.5f * (getResources().getDimensionPixelSize(R.dimen.floating_action_button_width)
                        + getResources().getDimensionPixelSize(R.dimen.floating_action_button_width_small)));
        int visibleMargin = getResources().getDimensionPixelSize(R.dimen.horizontal_margin_medium);
        // Starts from the correct button's current margin, so a reversal mid-slide continues from
        // where the buttons are.
        final int from = correctLayoutParams.leftMargin;
        final int to = visible ? visibleMargin : hidden;
        ValueAnimator va = ValueAnimator.ofInt(from, to);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The same value drives the correct button's left margin and the false button's
                // right margin, so the two move as mirror images.
                correctLayoutParams.leftMargin = (int) animation.getAnimatedValue();
                falseLayoutParams.rightMargin = (int) animation.getAnimatedValue();
                mFabCorrect.invalidate();
                mFabFalse.invalidate();
                mFabCorrect.requestLayout();
                mFabFalse.requestLayout();
            }
        });
        // Shares its duration with the card swipe animation resource.
        va.setDuration(getResources().getInteger(R.integer.flip_card_swipe_anim_duration));
        va.start();
    }

    // interface
    public interface OnGameFinishListener {
        /**
         * Called when the last entry has been swiped, with the misses in the order they were
         * marked.
         */
        public void onGameFinish(int correctCount, int falseCount, List<Entry> falseEntries, boolean hasImages);
    }

}
