/*
 * Shows the result of a finished round and lets the user leave, list the missed entries, or replay
 * them. Counts, misses and the image flag arrive as arguments and are read in onCreate. They are
 * shown in onActivityCreated and handed from onClick to the host activity, which must implement
 * OnGameSummaryListener.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.ui.widget.RaisedButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameSummaryFragment extends Fragment implements View.OnClickListener {

    private static final String ARGUMENT_CORRECT_COUNT = "correct_count";
    private static final String ARGUMENT_FALSE_COUNT = "false_count";
    private static final String ARGUMENT_FALSE_ENTRIES = "false_entries";
    private static final String ARGUMENT_HAS_IMAGES = "has_images";

    /**
     * Host activity, set in onAttach; a host that does not implement the interface makes attach
     * fail with a ClassCastException naming it.
     */
    private OnGameSummaryListener mListener;
    private int mCorrectCount;
    private int mFalseCount;
    private TextView mTvCorrectCount;
    private TextView mTvFalseCount;
    private RaisedButton mBtnRaised;
    private Button mBtnShow;
    /**
     * Missed entries from the arguments; the list is shuffled in place before each replay.
     */
    private List<Entry> mFalseEntries;
    /**
     * Not used for display; it is passed through unchanged to onStartFalseGame.
     */
    private boolean mHasImages;

    public GameSummaryFragment() {
        // Required empty public constructor
    }

    /**
     * falseEntries must be an ArrayList because it is cast to one for the Bundle.
     */
    public static GameSummaryFragment newInstance(int correctCount, int falseCount, List<Entry> falseEntries, boolean isImageGame) {
        GameSummaryFragment fragment = new GameSummaryFragment();
        Bundle arguments = new Bundle();
        arguments.putInt(ARGUMENT_CORRECT_COUNT, correctCount);
        arguments.putInt(ARGUMENT_FALSE_COUNT, falseCount);
        arguments.putParcelableArrayList(ARGUMENT_FALSE_ENTRIES, (ArrayList<? extends Parcelable>) falseEntries);
        arguments.putBoolean(ARGUMENT_HAS_IMAGES, isImageGame);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnGameSummaryListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnGameSummaryListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCorrectCount = getArguments().getInt(ARGUMENT_CORRECT_COUNT);
        mFalseCount = getArguments().getInt(ARGUMENT_FALSE_COUNT);
        mFalseEntries = getArguments().getParcelableArrayList(ARGUMENT_FALSE_ENTRIES);
        mHasImages = getArguments().getBoolean(ARGUMENT_HAS_IMAGES);
    }
    @Override
    public void onResume(){
        super.onResume();
        String title = getString(R.string.game_summary);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(title);

    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game_summary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTvCorrectCount = (TextView) view.findViewById(R.id.text_correct_count);
        mTvFalseCount = (TextView) view.findViewById(R.id.text_false_count);
        mBtnRaised = (RaisedButton) view.findViewById(R.id.raised_button);
        mBtnShow = (Button) view.findViewById(R.id.flat_button_show);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mTvCorrectCount.setText(String.valueOf(mCorrectCount));
        mTvFalseCount.setText(String.valueOf(mFalseCount));
        mBtnRaised.setOnClickListener(this);
        // With no misses, the show button is hidden and the main button leaves the game. Otherwise
        // the main button starts a replay of the misses, and only in that case does the show
        // button get a click listener.
        if (mFalseCount == 0) {
            mBtnShow.setVisibility(View.GONE);
            mBtnRaised.setText(getString(R.string.game_leave));
        } else {
            mBtnShow.setVisibility(View.VISIBLE);
            mBtnShow.setOnClickListener(this);
            mBtnRaised.setText(getString(R.string.game_practice_false_words));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flat_button_show:
                // Clicks are dropped if no listener is attached.
                if(mListener != null) {
                    mListener.onShowFalseWords(mFalseEntries);
                }
                break;
            case R.id.raised_button:
                if (mListener != null) {
                    // Tests mFalseCount rather than the list, so the count given to newInstance
                    // decides between leaving and replaying.
                    if (mFalseCount == 0) {
                        mListener.onLeaveGame();
                    } else {
                        // Shuffling reorders the argument list itself, so each press plays the
                        // misses in a new order.
                        Collections.shuffle(mFalseEntries);
                        mListener.onStartFalseGame(mFalseEntries, mHasImages);
                    }
                }
                break;
        }
    }

    // interface
    public interface OnGameSummaryListener {

        public void onShowFalseWords(List<Entry> entries);

        public void onStartFalseGame(List<Entry> entries, boolean hasImages);

        public void onLeaveGame();
    }
}
