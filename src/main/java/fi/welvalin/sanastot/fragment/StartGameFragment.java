/*
 * Lets the user pick one of four practice modes for a material, unit and optional section passed
 * in as arguments, then reports the choice to the host activity. The modes are word cards or image
 * cards, in either direction between "nl" and the material's language. onViewCreated builds a
 * shared stream from the vocabulary model that reports which modes have entries. onResume
 * subscribes to it off the main thread and onPause clears it, so the check reruns on every resume
 * and its result enables, checks or hides the radio buttons and the start button. The host
 * activity must implement OnStartGameListener, which is enforced at attach time.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Section;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.util.ResourceUtil;
import fi.welvalin.sanastot.ui.widget.RaisedButton;

import java.util.Hashtable;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

import timber.log.Timber;

public class StartGameFragment extends Fragment implements View.OnClickListener {
    private static final String ARGUMENT_MATERIAL = "material";
    private static final String ARGUMENT_UNIT = "unit";
    private static final String ARGUMENT_SECTION = "section";
    private static final String SAVED_STATE_RADIO_BUTTON_ID = "radio_button_id";

    /**
     * Holds the entries-check subscription made in onResume; clear() in onPause unsubscribes it
     * but leaves the container usable for the next resume.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private VocabulariesModel mVocabulariesModel;

    private Material mMaterial;
    private Unit mUnit;
    private Section mSection;

    private OnStartGameListener mListener;

    private TextView fragmentTitle;
    private RadioGroup mRadioGroup;
    private RadioButton mRBtnDefault;
    private RadioButton mRBtnOther;
    private RadioButton mRBtnDefaultImages;
    private RadioButton mRBtnOtherImages;
    private RaisedButton mBtnStart;

    /**
     * Starts empty so a subscription made before onViewCreated completes at once without emitting;
     * onViewCreated replaces it with the real check.
     */
    private Observable<Hashtable<String, Boolean>> mHasGameEntriesStream = Observable.empty();

    public StartGameFragment() {
    }

    /**
     * The material is dereferenced unconditionally in several places, and the unit is dereferenced
     * when building the entries check; only the section may be null.
     */
    public static Fragment newInstance(Material material, Unit unit, Section section) {
        StartGameFragment fragment = new StartGameFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_MATERIAL, material);
        args.putParcelable(ARGUMENT_UNIT, unit);
        args.putParcelable(ARGUMENT_SECTION, section);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Casts the host activity returned by getActivity(); a host without the interface
            // fails here with a message naming the required interface.
            mListener = (OnStartGameListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnStartGameListener.class
                    .getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);
        mUnit = getArguments().getParcelable(ARGUMENT_UNIT);
        mSection = getArguments().getParcelable(ARGUMENT_SECTION);

        mVocabulariesModel = VocabulariesModel.getInstance();
    }

    /**
     * Picks the most specific non-empty title: section, then unit, then material. For example, an
     * empty section title with unit title "Unit 3" yields "Unit 3", and a null section with an
     * empty unit title falls through to the material title.
     */
    private String getTitle() {
        if (mSection != null && !mSection.getSectionTitle().isEmpty()) {
            return mSection.getSectionTitle();
        } else if (mUnit != null && !mUnit.getUnitTitle().isEmpty()) {
            return mUnit.getUnitTitle();
        }
        return mMaterial.getMaterialTitle();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_start_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fragmentTitle = (TextView) view.findViewById(R.id.text_title);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.radio_group);
        mRBtnDefault = (RadioButton) view.findViewById(R.id.radio_button_default);
        mRBtnOther = (RadioButton) view.findViewById(R.id.radio_button_other);
        mRBtnDefaultImages = (RadioButton) view.findViewById(R.id.radio_button_default_images);
        mRBtnOtherImages = (RadioButton) view.findViewById(R.id.radio_button_other_images);
        mBtnStart = (RaisedButton) view.findViewById(R.id.raised_button);

        mHasGameEntriesStream = hasGameEntries();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // One side is always "nl" and the other is the material's language, both turned into
        // readable language names. Academic subjects replace both with the concept and definition
        // strings.
        String defaultLabel = "nl";
        String otherLabel = mMaterial.getLanguage();
        if (mMaterial.isAcademicSubject()) {
            fragmentTitle.setText(R.string.game_practice_concepts);
            defaultLabel = getString(R.string.concept);
            otherLabel = getString(R.string.definition);
        } else {
            fragmentTitle.setText(R.string.game_practice_words);
            defaultLabel = ResourceUtil.getFormattedLanguage(getActivity(), defaultLabel);
            otherLabel = ResourceUtil.getFormattedLanguage(getActivity(), otherLabel);
        }

        // The same two labels are passed in opposite order to each pair of buttons, so each
        // default button shows the reverse direction of its matching "other" button.
        mRBtnDefault.setText(String.format(getString(R.string.game_word_cards), otherLabel, defaultLabel));
        mRBtnOther.setText(String.format(getString(R.string.game_word_cards), defaultLabel, otherLabel));
        mRBtnDefaultImages.setText(String.format(getString(R.string.game_image_cards), otherLabel, defaultLabel));
        mRBtnOtherImages.setText(String.format(getString(R.string.game_image_cards), defaultLabel, otherLabel));

        mBtnStart.setOnClickListener(this);

        // A fresh start preselects default word cards. On restore, only a saved "other" word-card
        // id is re-checked explicitly; any other saved id, or a missing key, falls back to default
        // word cards.
        if (savedInstanceState == null) {
            mRBtnDefault.setChecked(true);
        } else {
            int checkedRadioButton = savedInstanceState.getInt(SAVED_STATE_RADIO_BUTTON_ID);
            if (checkedRadioButton == R.id.radio_button_other) {
                mRBtnOther.setChecked(true);
            } else {
                mRBtnDefault.setChecked(true);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // The host must be an AppCompatActivity; the title follows getTitle's section, unit,
        // material fallback.
        activity.getSupportActionBar().setTitle(getTitle());

        subscribeToGameEntriesCheck(mHasGameEntriesStream);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mRadioGroup is null if no view was ever created; nothing is saved then, and restore
        // falls back to the default button.
        if (mRadioGroup != null) {
            outState.putInt(SAVED_STATE_RADIO_BUTTON_ID, mRadioGroup.getCheckedRadioButtonId());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the entries-check callbacks from touching views while paused; onResume subscribes
        // again with the same shared stream.
        mCompositeSubscription.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.raised_button:
                if (mListener == null) {
                    return;
                }

                // Default word cards start with the material's language as main language and
                // "other" word cards pass "nl", with the image variants mirroring this. If no
                // button is checked, nothing is started.
                int checkedId = mRadioGroup.getCheckedRadioButtonId();
                if (checkedId == R.id.radio_button_default) {
                    mListener.onStartGame(mMaterial.getLanguage());
                } else if (checkedId == R.id.radio_button_other) {
                    mListener.onStartGame("nl");
                } else if (checkedId == R.id.radio_button_default_images) {
                    mListener.onStartGameWithImages(mMaterial.getLanguage());
                } else if (checkedId == R.id.radio_button_other_images) {
                    mListener.onStartGameWithImages("nl");
                }

                break;
        }
    }

    private Observable<Hashtable<String, Boolean>> hasGameEntries() {
        // -1 tells the model there is no section, so the check covers the whole unit.
        final int sectionId = (mSection == null ? -1 : mSection.getSectionId());
        // publish().refCount() lets concurrent subscribers share one upstream check, and the check
        // reconnects after all of them have unsubscribed, so each resume runs it again.
        return mVocabulariesModel.hasGameEntries(getActivity(), mMaterial.getMaterialId(), mUnit.getUnitId(), sectionId, "nl", mMaterial.getLanguage()).publish()
                .refCount();
    }

    private void subscribeToGameEntriesCheck(Observable<Hashtable<String, Boolean>> hasGameEntriesObservable) {
        Timber.d("subscribeToGameEntriesCheck()");
        // The model query runs on the io scheduler and results are delivered on the main thread,
        // because the callback changes views.
        Subscription subscription = hasGameEntriesObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Hashtable<String, Boolean>>() {
                    @Override
                    public void call(Hashtable<String, Boolean> hashtable) {
                        // The table is read under four keys: "nl", "nlWithImages", the material
                        // language, and that language plus "WithImages". Each value is unboxed to
                        // a primitive boolean.
                        boolean nlTagged = hashtable.get("nl");

                        if (nlTagged) {
                            mRBtnDefault.setEnabled(true);
                            mBtnStart.setEnabled(true);
                        } else {
                            // nl is not available, uncheck the default game type
                            mRBtnDefault.setChecked(false);
                        }
                        boolean nlImagesTagged = hashtable.get("nlWithImages");
                        if(nlImagesTagged){
                            mRBtnDefaultImages.setEnabled(true);
                            // When Dutch image cards exist they replace the default word-card
                            // button: that button is hidden and the image button is checked in its
                            // place.
                            mRBtnDefault.setVisibility(View.GONE);
                            mBtnStart.setEnabled(true);
                            mRBtnDefaultImages.setChecked(true);
                        } else {
                            mRBtnDefaultImages.setVisibility(View.GONE);
                        }

                        // Other-language word cards are auto-selected only when Dutch word cards
                        // are missing. For example, "nl" false and the material's language true
                        // checks mRBtnOther.
                        boolean otherTagged = hashtable.get(mMaterial.getLanguage());
                        if (otherTagged) {
                            // select other if default is not available
                            if (!nlTagged) {
                                mRBtnOther.setChecked(true);
                            }
                            mRBtnOther.setEnabled(true);
                            mBtnStart.setEnabled(true);
                        }
                        boolean otherImagesTagged = hashtable.get(mMaterial.getLanguage()+"WithImages");
                        if(otherImagesTagged){
                            mRBtnOtherImages.setEnabled(true);
                            // Other word cards are hidden when other-language image cards exist,
                            // but unlike the Dutch branch the image button is not checked here.
                            mRBtnOther.setVisibility(View.GONE);
                            mBtnStart.setEnabled(true);
                        } else {
                            mRBtnOtherImages.setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    // On failure the radio buttons and start button keep the state they already
                    // had.
                    @Override
                    public void call(Throwable throwable) {
                        // Ignore
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * The mainLanguage argument receives either the material's language or "nl", depending on the
     * chosen button.
     */
    public interface OnStartGameListener {
        void onStartGame(String mainLanguage);

        void onStartGameWithImages(String mainLanguage);
    }
}
