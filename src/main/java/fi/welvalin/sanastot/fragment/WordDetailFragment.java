/*
 * Shows one entry's head, targets and examples, formatted with font sizes taken from resources.
 * The entry travels as a Parcelable in the fragment arguments and is read back in onCreate. It is
 * rendered in onActivityCreated, once onViewCreated has found the three text views.
 */
package fi.welvalin.sanastot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Entry;

public class WordDetailFragment extends Fragment {

    private static final String ARGUMENT_ENTRY = "entry";

    private Entry mEntry;
    private TextView mTvHead, mTvTarget, mTvExample;

    public static Fragment newInstance(Entry entry) {
        WordDetailFragment fragment = new WordDetailFragment();
        Bundle arguments = new Bundle();
        // Keeping the entry in the arguments rather than only in a field lets the fragment manager
        // hand it back when the fragment is recreated.
        arguments.putParcelable(ARGUMENT_ENTRY, entry);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mEntry = getArguments().getParcelable(ARGUMENT_ENTRY);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_word_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvHead = (TextView) view.findViewById(R.id.text_head);
        mTvTarget = (TextView) view.findViewById(R.id.text_target);
        mTvExample = (TextView) view.findViewById(R.id.text_example);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Font sizes for head, target and examples come from dimension
        // resources, so they follow the screen density
        final int targetSize = getActivity().getResources().getDimensionPixelSize(R.dimen.font_small);
        final int headSize = getActivity().getResources().getDimensionPixelSize(R.dimen.font_medium);
        final int largeSize = getActivity().getResources().getDimensionPixelSize(R.dimen.font_large);

        // The head uses the large and medium sizes. Targets and examples reuse the medium size as
        // their leading size, with targets also using the small size.
        mTvHead.setText(mEntry.getFormatted(getActivity(), largeSize, headSize, false));

        // Targets and examples are set only when their lists are non-null and non-empty. Otherwise
        // those text views keep whatever the layout gives them.
        if (mEntry.getTargs() != null && !mEntry.getTargs().isEmpty()) {
            mTvTarget.setText(mEntry.getFormattedTargets(getActivity(), headSize, targetSize));
        }

        if (mEntry.getExmps() != null && !mEntry.getExmps().isEmpty()) {
            mTvExample.setText(mEntry.getFormattedExamples(headSize));
        }
    }
}
