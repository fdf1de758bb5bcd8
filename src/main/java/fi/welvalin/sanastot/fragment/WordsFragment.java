/*
 * Lists a material's entries in a vertical RecyclerView through an alphabetical index adapter.
 * newInstance packs the material and the entry list into the fragment arguments, and onCreate
 * reads them back. The entries reach the adapter in onActivityCreated, after onViewCreated has
 * found the RecyclerView.
 */
package fi.welvalin.sanastot.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.AlphabeticalIndexAdapter;

import java.util.ArrayList;
import java.util.List;

public class WordsFragment extends Fragment
{
    private static final String ARGUMENT_MATERIAL = "material";
    private static final String ARGUMENT_ENTRIES = "entries";

    private RecyclerView mRecyclerView;
    private Material mMaterial;
    private List<Entry> mEntries;

    public static Fragment newInstance(Material material, List<Entry> entries)
    {
        WordsFragment fragment = new WordsFragment();
        Bundle arguments = new Bundle();
        arguments.putParcelable(ARGUMENT_MATERIAL, material);
        // The raw cast means the caller must pass an ArrayList. Any other List implementation
        // makes this line throw ClassCastException.
        arguments.putParcelableArrayList(ARGUMENT_ENTRIES, (ArrayList) entries);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);
        // Reading the list from the arguments, not from a field set by the caller, keeps it
        // available when the fragment is recreated.
        mEntries = getArguments().getParcelableArrayList(ARGUMENT_ENTRIES);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_words, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        AlphabeticalIndexAdapter adapter = new AlphabeticalIndexAdapter(
                getActivity(), false, false, 0);
        adapter.updateItems(mEntries);

        // Fixed size tells the RecyclerView that changes to the adapter's contents do not change
        // its own size, so it can skip relayout of itself on such changes.
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRecyclerView.setAdapter(adapter);
    }
}
