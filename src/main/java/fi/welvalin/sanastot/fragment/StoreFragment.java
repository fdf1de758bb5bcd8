/*
 * Shows the store's materials in a grid, fed by a shared remote stream from the vocabularies
 * model. View references and the stream are set up in onViewCreated, and the adapter and grid in
 * onActivityCreated. The stream is subscribed in onResume and dropped in onPause, so loading runs
 * only while the fragment is resumed. Each emission hides the progress bar, refills the adapter
 * together with the current purchase set, and switches between the grid and the empty text. The
 * host activity must implement the material click listener that the adapter forwards taps to, and
 * purchase changes come in through updatePurchaseUi.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.StoreAdapter;
import fi.welvalin.sanastot.ui.recyclerview.SubheaderSpaceItemDecoration;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StoreFragment extends Fragment {

    public static final String FRAGMENT_TAG = "store_fragment";

    /**
     * Holds the live subscription for each resume. clear() in onPause unsubscribes it but leaves
     * the container usable for the next onResume.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    /**
     * Starts as an empty stream so it is never null. onViewCreated replaces it, and that runs
     * before onResume subscribes to it.
     */
    private Observable<List<Material>> mMaterialsStream = Observable.empty();
    /**
     * Active purchases, filled in place by updatePurchaseUi and passed to the adapter on every
     * emission, so newly loaded materials show the latest purchase state.
     */
    private Set<String> mAllPurchases = new HashSet<>();

    private ContentLoadingProgressBar mContentLoadingProgressBar;
    private TextView mTvEmpty;
    private RecyclerView mRecyclerView;
    private StoreAdapter mAdapter;

    private StoreAdapter.OnMaterialClickListener mListener;
    private VocabulariesModel mVocabulariesModel;

    public static Fragment newInstance() {
        return new StoreFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast goes through getActivity(), the activity just attached. A failed cast is
        // rethrown with a message naming the interface the activity must implement.
        try {
            mListener = (StoreAdapter.OnMaterialClickListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement "
                    + StoreAdapter.OnMaterialClickListener.class.getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVocabulariesModel = VocabulariesModel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentLoadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.content_loading_progress_bar);
        mTvEmpty = (TextView) view.findViewById(R.id.text_empty);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

        mMaterialsStream = getRemoteMaterials();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        final int spanCount = getResources().getInteger(R.integer.grid_layout_span_count_store);
        // Stays visible until the first emission or error hides it in subscribeAdapter.
        mContentLoadingProgressBar.show();
        mAdapter = new StoreAdapter();
        mAdapter.setOnMaterialClickListener(mListener);

        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override public int getSpanSize(int position) {
                // a material is a single grid cell, everything else spans the full row
                final boolean spanSingle = mAdapter.getItemViewType(position) == StoreAdapter.VIEW_TYPE_MATERIAL;
                // With a span count of 3, a material returns 1, so three sit side by side, while
                // any other view type returns 3 and fills its row alone.
                return spanSingle ? 1 : spanCount;
            }
        });

        mRecyclerView.addItemDecoration(
                new SubheaderSpaceItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.grid_layout_padding), spanCount, true)
        );
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override public void onResume() {
        super.onResume();
        subscribeAdapter(mMaterialsStream);
    }

    @Override public void onPause() {
        super.onPause();
        mCompositeSubscription.clear();
    }

    private Observable<List<Material>> getRemoteMaterials() {
        // publish().refCount() shares one upstream subscription among concurrent subscribers. It
        // connects on the first subscriber and disconnects when the count drops to zero, so the
        // clear in onPause ends it and the next onResume starts a new one.
        return mVocabulariesModel.getRemoteMaterials().publish().refCount();
    }

    private void subscribeAdapter(Observable<List<Material>> stream) {
        // The upstream work runs on the io scheduler and results arrive on the main thread,
        // because both callbacks touch views and the adapter.
        Subscription subscription = stream
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Material>>() {
                    @Override
                    public void call(List<Material> materials) {
                        // Hidden on data and on error alike, so the bar does not outlive the first
                        // result.
                        if (mContentLoadingProgressBar.isShown()) {
                            mContentLoadingProgressBar.hide();
                        }
                        mAdapter.updateItems(getActivity(), materials, mAllPurchases);
                        mAdapter.notifyDataSetChanged();

                        // A null or empty list hides the grid and shows the empty text, and any
                        // other list does the reverse.
                        if (materials == null || materials.isEmpty()) {
                            mRecyclerView.setVisibility(View.GONE);
                            mTvEmpty.setVisibility(View.VISIBLE);
                        }
                        else {
                            mRecyclerView.setVisibility(View.VISIBLE);
                            mTvEmpty.setVisibility(View.GONE);
                        }

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (mContentLoadingProgressBar.isShown()) {
                            mContentLoadingProgressBar.hide();
                        }
                        // An error only shows a short toast and leaves the grid as it was. The
                        // stream is subscribed again only on the next onResume.
                        Toast.makeText(getActivity(),
                                getActivity().getString(R.string.network_failed_to_load),
                                Toast.LENGTH_SHORT).show();
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * mAdapter is created in onActivityCreated, so this must not be called before that. The set is
     * cleared and refilled rather than replaced, so the same instance keeps being passed on later
     * stream emissions, and duplicate ids in the input collapse into one.
     */
    public void updatePurchaseUi(Set<String> activePurchases) {
        mAllPurchases.clear();
        mAllPurchases.addAll(activePurchases);
        mAdapter.updateItems(getActivity(), mAllPurchases);
        mAdapter.notifyDataSetChanged();
    }
}
