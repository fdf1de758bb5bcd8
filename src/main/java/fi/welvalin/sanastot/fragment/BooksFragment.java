/*
 * Shows the user's materials in a grid, opens the store from the add button, and lets the user
 * delete selected materials through a contextual action mode. Views are bound and both streams
 * (the materials list and single downloaded materials) are built in onViewCreated, and the adapter
 * and grid are set up in onActivityCreated. Both streams are subscribed in onResume, and all
 * subscriptions are cleared in onPause, so the list stream is subscribed again on each resume. The
 * adapter reports selection counts back through onUpdateEdit, which starts the action mode,
 * updates its title or finishes it.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.activity.StoreActivity;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.BooksAdapter;
import fi.welvalin.sanastot.ui.recyclerview.SpaceItemDecoration;
import fi.welvalin.sanastot.ui.widget.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BooksFragment extends Fragment
        implements View.OnClickListener,
                BooksAdapter.OnMaterialEditListener,
                ActionMode.Callback {
    /**
     * Holds every subscription this fragment makes. clear() in onPause unsubscribes them all but
     * keeps the container usable, so onResume can add new ones.
     */
    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private BooksAdapter.OnMaterialClickListener mListener;
    private ContentLoadingProgressBar mContentLoadingProgressBar;
    private RecyclerView mRecyclerView;
    private TextView mTvEmpty;
    private VocabulariesModel mVocabulariesModel;
    /**
     * Both streams start empty, so subscribing to them before onViewCreated replaces them
     * completes at once with no items.
     */
    private Observable<List<Material>> mMaterialsStream = Observable.empty();
    private Observable<Material> mMaterialStream = Observable.empty();
    private BooksAdapter mAdapter;
    private ActionMode mActionMode;

    public static Fragment newInstance() {
        return new BooksFragment();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mVocabulariesModel = VocabulariesModel.getInstance();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        try {
            // The host activity, not this fragment, handles material clicks; it is handed to the
            // adapter in onActivityCreated. A host that doesn't implement the listener fails at
            // attach time, with a message that names it.
            mListener = (BooksAdapter.OnMaterialClickListener) getActivity();
        } catch (final ClassCastException e) {
            throw new ClassCastException(
                    activity.toString()
                            + " must implement "
                            + BooksAdapter.OnMaterialClickListener.class.getSimpleName());
        }
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_books, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mContentLoadingProgressBar = view.findViewById(R.id.content_loading_progress_bar);
        mTvEmpty = view.findViewById(R.id.text_empty);
        mRecyclerView = view.findViewById(R.id.recycler_view);
        final FloatingActionButton fab = view.findViewById(R.id.floating_action_button_add);
        fab.setOnClickListener(this);
        // The streams are built once per view but subscribed on every onResume.
        // publish().refCount() shares one upstream subscription among concurrent subscribers and
        // subscribes upstream again after onPause has dropped all of them.
        mMaterialsStream = getMaterials();
        mMaterialStream = getDownloadedMaterial();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int spanCount = getResources().getInteger(R.integer.grid_layout_span_count_books);
        // The bar stays visible until subscribeAdapter receives the first list or an error.
        mContentLoadingProgressBar.show();
        mAdapter = new BooksAdapter();
        mAdapter.setOnMaterialClickListener(mListener);
        mAdapter.setOnMaterialEditListener(this);
        // The decoration and the grid manager use the same span count from resources, so the
        // spacing matches the number of columns.
        mRecyclerView.addItemDecoration(
                new SpaceItemDecoration(
                        getResources().getDimensionPixelSize(R.dimen.grid_layout_padding),
                        spanCount,
                        true));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), spanCount));
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribeAdapter(mMaterialsStream);
        subscribe(mMaterialStream);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unsubscribing here stops stream results from touching the views while the fragment is
        // paused; onResume subscribes again.
        mCompositeSubscription.clear();
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        switch (id) {
            case R.id.floating_action_button_add:
                startActivity(StoreActivity.getIntent(getActivity()));
                break;
            default:
                break;
        }
    }

    private Observable<List<Material>> getMaterials() {
        // The model needs the attached activity as context, which is why this stream is built in
        // onViewCreated, after onAttach.
        return mVocabulariesModel
                .getMaterials(getActivity())
                .publish()
                .refCount();
    }

    private Observable<Material> getDownloadedMaterial() {
        return mVocabulariesModel.getDownloadedMaterial();
    }

    private void subscribeAdapter(final Observable<List<Material>> stream) {
        // Work is subscribed on the io scheduler and results are delivered on the main thread,
        // because both handlers change views.
        final Subscription subscription =
                stream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                items -> {
                                    if (mContentLoadingProgressBar.isShown()) {
                                        mContentLoadingProgressBar.hide();
                                    }
                                    mAdapter.updateItems(items, true);
                                    // A null or empty list shows the empty text in place of the
                                    // grid; any other list shows the grid.
                                    if (items == null || items.isEmpty()) {
                                        mRecyclerView.setVisibility(View.GONE);
                                        mTvEmpty.setVisibility(View.VISIBLE);
                                    } else {
                                        mRecyclerView.setVisibility(View.VISIBLE);
                                        mTvEmpty.setVisibility(View.GONE);
                                    }
                                },
                                throwable -> {
                                    // A loading error is shown the same way as an empty list, with
                                    // the empty text and no message.
                                    if (mContentLoadingProgressBar.isShown()) {
                                        mContentLoadingProgressBar.hide();
                                    }
                                    mRecyclerView.setVisibility(View.GONE);
                                    mTvEmpty.setVisibility(View.VISIBLE);
                                });
        mCompositeSubscription.add(subscription);
    }

    private void subscribe(final Observable<Material> stream) {
        final Subscription subscription =
                stream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                material -> {
                                    final Context context = getActivity();
                                    // A null material produces a short network-failure toast and
                                    // is not added. The context check keeps the toast from being
                                    // built once the fragment has no activity.
                                    if (material == null && context != null) {
                                        Toast.makeText(context
                                                , context.getString(R.string.network_failed_to_load)
                                                , Toast.LENGTH_SHORT).show();
                                        return;
                                    }
                                    // The grid is made visible again because the empty text may be
                                    // showing when the first material arrives.
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                    mTvEmpty.setVisibility(View.GONE);
                                    mAdapter.addItem(material);
                                },
                                throwable -> {});
        // Errors from the downloaded-material stream are dropped without feedback. Adding the
        // subscription to the composite still lets onPause cancel it.
        mCompositeSubscription.add(subscription);
    }

    @Override
    public void onUpdateEdit(final int count) {
        // A count of zero finishes the action mode; the framework then calls onDestroyActionMode,
        // which clears the selection and resets mActionMode. Any other count starts the mode once
        // and refreshes its title, e.g. a count of 3 is formatted into the books_selected string.
        if (count == 0) {
            if (mActionMode != null) {
                mActionMode.finish();
            }
        } else {
            if (mActionMode == null) {
                // The host must be an AppCompatActivity for this cast to succeed.
                mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            }
            mActionMode.setTitle(String.format(getString(R.string.books_selected), count));
        }
    }

    @Override
    public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {
        getActivity().getMenuInflater().inflate(R.menu.books_action_mode, menu);
        for (int i = 0; i < menu.size(); i++) {
            final int color = ContextCompat.getColor(getContext(), android.R.color.white);
            // mutate() gives each icon its own drawable state, so the white tint does not spread
            // to other uses of the same drawable resource.
            menu.getItem(i).getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
        // Returning false tells the framework that the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            // The selection is copied into a new list, so the delete request does not depend on
            // later changes to the adapter's selection.
            subscribeDelete(mVocabulariesModel
                    .deleteMaterials(getActivity()
                    , new ArrayList<>(mAdapter.getSelectedMaterials())));
            mAdapter.deleteSelected();
            // Finishing the mode leads to onDestroyActionMode, which clears the selection and
            // nulls mActionMode.
            mActionMode.finish();
            // Once the last material has been removed locally, the empty text replaces the grid
            // without waiting for the model.
            if (mAdapter.isEmpty()) {
                mRecyclerView.setVisibility(View.GONE);
                mTvEmpty.setVisibility(View.VISIBLE);
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyActionMode(final ActionMode mode) {
        // Resetting the field lets onUpdateEdit start a fresh mode on the next selection.
        mAdapter.clearSelected();
        mActionMode = null;
    }

    private void subscribeDelete(final Observable<Void> stream) {
        // Runs the delete request off the main thread and ignores both its completion and its
        // errors. The view therefore relies on the local removal done in onActionItemClicked, and
        // onPause unsubscribes the request through the composite.
        final Subscription subscription =
                stream
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Void>() { @Override public void call(Void aVoid) {} }, new Action1<Throwable>() { @Override public void call(Throwable e) {} });
        mCompositeSubscription.add(subscription);
    }
}
