/*
 * Shows a searchable alphabetical list of one material's entries in one of two languages. Query
 * changes and language swaps call getEntries, which loads on the io scheduler and pushes only
 * results that still match the current query and language into mEntriesStream. subscribeAdapter
 * consumes that stream between onResume and onPause, fills the adapter, and switches between the
 * list and the empty text. After init and after each swap, the host activity is told the current
 * language and the other language, and the current language survives recreation through the saved
 * state.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.ContentLoadingProgressBar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Entry;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.adapter.AlphabeticalIndexAdapter;
import fi.welvalin.sanastot.ui.util.ColorUtil;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subscriptions.CompositeSubscription;

public class AlphabeticalIndexFragment extends Fragment implements SearchView.OnQueryTextListener {

	private static final String ARGUMENT_MATERIAL = "material";

	public static final String FRAGMENT_TAG = "alphabetical_index";
	private static final String SAVE_STATE_LANGUAGE = "language";

	private TextView mTvEmpty;
	private RecyclerView mRecyclerView;
	private AlphabeticalIndexAdapter mAdapter;
	private AlphabeticalIndexAdapter.OnEntryClickListener mListener;
	private OnSwapListener mSwapListener;
	private ContentLoadingProgressBar mContentLoadingProgressBar;
	private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();

	private VocabulariesModel mVocabulariesModel;
	private Material mMaterial;
	private SearchView mSearchView;
	/**
	 * For a non-academic material in "en", mDefaultLanguage is "nl" and mCurrentLanguage starts as
	 * "en". Each swap flips between the two: "en" goes to "nl", and "nl" goes back to "en".
	 */
	private String mDefaultLanguage;
	private String mCurrentLanguage;
	private String mQuery;

	/**
	 * getEntries pushes results into this subject, and the list consumes them only while
	 * subscribed between onResume and onPause. The latest result is replayed on subscribing, so
	 * the first load, which may finish before onResume, still reaches the list.
	 */
	private BehaviorSubject<List<Entry>> mEntriesStream;

	public static AlphabeticalIndexFragment newInstance(Material material) {
		AlphabeticalIndexFragment fragment = new AlphabeticalIndexFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGUMENT_MATERIAL, material);
		fragment.setArguments(args);
		return fragment;
	}

	public AlphabeticalIndexFragment() {
		// The subject and both strings exist before the first load, so the equals checks in init,
		// swap and getEntries always have non-null values.
		mEntriesStream = BehaviorSubject.create();
		mCurrentLanguage = "";
		mQuery = "";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The arguments must carry the material, which newInstance puts there.
		mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);

		mVocabulariesModel = VocabulariesModel.getInstance();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// Both casts run on the same activity, and a failure is rethrown with a message that
			// names both required interfaces.
			mListener = (AlphabeticalIndexAdapter.OnEntryClickListener) getActivity();
			mSwapListener = (OnSwapListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " +
					AlphabeticalIndexAdapter.OnEntryClickListener.class.getSimpleName() + " and " +
					OnSwapListener.class.getSimpleName());
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_alphabetical_index, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		mContentLoadingProgressBar = (ContentLoadingProgressBar) view.findViewById(R.id.content_loading_progress_bar);
		mTvEmpty = (TextView) view.findViewById(R.id.text_empty);
    mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

    // The default language is derived from the material again each time, so only the current
    // language needs saving.
    mDefaultLanguage = getInitialLanguageSelection();

    if (savedInstanceState == null) {
    	mCurrentLanguage = getInitialCurrentLanguageSelection();
    } else {
    	mCurrentLanguage = savedInstanceState.getString(SAVE_STATE_LANGUAGE);
    }

    // This runs before onActivityCreated builds the adapter. That works because the first result
    // waits in mEntriesStream until onResume subscribes.
    init();

	}

	private String getInitialLanguageSelection() {
    if (mMaterial.isAcademicSubject()) {
      return mMaterial.getLanguage();
    } else {
      return "nl";
    }
  }

  private String getInitialCurrentLanguageSelection() {
    if (mMaterial.isAcademicSubject()) {
      return "nl";
    } else {
      return mMaterial.getLanguage();
    }
  }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The bar stays visible until the first result or the first error reaches
		// subscribeAdapter.
		mContentLoadingProgressBar.show();

		mAdapter = new AlphabeticalIndexAdapter(
				getActivity(),
				true,
				true,
				ColorUtil.getColor(mMaterial.getPrimaryColor(), R.color.primary));
		mAdapter.setOnEntryClickListener(mListener);

		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		mRecyclerView.setAdapter(mAdapter);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.alphabetical_index, menu);

		final MenuItem swapMenuItem = menu.findItem(R.id.action_swap);
		MenuItem searchMenuItem = menu.findItem(R.id.action_search);

		int color = ContextCompat.getColor(getContext(), android.R.color.white);

		// mutate gives each icon its own drawable state, so the white filter does not tint other
		// users of the same drawable. Every item in this menu must have an icon.
		for(int i=0; i<menu.size(); i++)
			menu.getItem(i).getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

		SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);

		mSearchView = (SearchView) searchMenuItem.getActionView();
		mSearchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

		// onQueryTextSubmit returns true, so the SearchView treats a submit as handled and only
		// the keyboard is hidden. Filtering happens on each text change.
		mSearchView.setImeOptions(EditorInfo.IME_ACTION_DONE);
		mSearchView.setOnQueryTextListener(this);

		// Language swap menu item is visible only when search mode is expanded and only for non-academic materials
		swapMenuItem.setVisible(false);

		MenuItemCompat.setOnActionExpandListener(searchMenuItem, new MenuItemCompat.OnActionExpandListener() {

			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				if (!mMaterial.isAcademicSubject()) {
					swapMenuItem.setVisible(true);
				}
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				swapMenuItem.setVisible(false);
				return true;
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_swap) {
			swap();
		}
		return super.onOptionsItemSelected(item);
	}

	public void init() {
		// For the "en" example above, with the current language "en", the other language is "nl".
		// The listener gets ("en", "nl") without the selection changing.
		String otherLanguage = mCurrentLanguage.equals(mDefaultLanguage) ? mMaterial.getLanguage() : mDefaultLanguage;
		getEntries(mQuery, mCurrentLanguage);
		if (mSwapListener != null) {
			mSwapListener.onSwap(mCurrentLanguage, otherLanguage);
		}
	}

	public void swap() {
		String previousLanguage = mCurrentLanguage;
		// The flip always lands on either the material's language or mDefaultLanguage. The
		// listener then gets the new language first and the old one second.
		mCurrentLanguage = mCurrentLanguage.equals(mDefaultLanguage) ? mMaterial.getLanguage() : mDefaultLanguage;
		getEntries(mQuery, mCurrentLanguage);
		if (mSwapListener != null) {
			mSwapListener.onSwap(mCurrentLanguage, previousLanguage);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// This subscription is added to the composite, so onPause ends it. The BehaviorSubject
		// replays the latest list to the new subscriber.
		subscribeAdapter(mEntriesStream);
	}

	@Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString(SAVE_STATE_LANGUAGE, mCurrentLanguage);
  }

	@Override
	public void onPause() {
		super.onPause();
		// clear unsubscribes the adapter subscription but keeps the composite usable, so the next
		// onResume can add a new one.
		mCompositeSubscription.clear();
	}

	/**
	 * Each call starts its own load on the io scheduler. It is not added to
	 * mCompositeSubscription, so the load is not cancelled by onPause. Only a load for the current
	 * query and language reaches the list, so an older one that finishes last is dropped.
	 */
	private void getEntries(String query, String language) {

		mVocabulariesModel.getLocalAlphaEntries(
				getActivity(),
				mMaterial.getMaterialId(),
				language,
				query
		).subscribeOn(Schedulers.io())
				.subscribe(new Action1<List<Entry>>() {
					@Override
					public void call(List<Entry> entries) {
						// If "ca" is typed and then "cat", and the "ca" load finishes last, mQuery
						// is already "cat" and the "ca" list is dropped.
						if (query.equals(mQuery) && language.equals(mCurrentLanguage)) {
							mEntriesStream.onNext(entries);
						}
					}
				});
	}

	private void subscribeAdapter(Observable<List<Entry>> entriesObservable) {
		Subscription subscription = entriesObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<Entry>>() {
					@Override
					public void call(List<Entry> entries) {
						if (mContentLoadingProgressBar.isShown()) {
							mContentLoadingProgressBar.hide();
						}

						mAdapter.updateItems(entries);
						mAdapter.notifyDataSetChanged();

						// A null list and an empty list both show the empty text instead of the
						// list.
						if (entries == null || entries.isEmpty()) {
							mRecyclerView.setVisibility(View.GONE);
							mTvEmpty.setVisibility(View.VISIBLE);
						} else {
							mRecyclerView.setVisibility(View.VISIBLE);
							mTvEmpty.setVisibility(View.GONE);
						}
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable e) {
						// On an error the list is hidden and the empty text is shown, the same as
						// for an empty result.
						if (mContentLoadingProgressBar.isShown()) {
							mContentLoadingProgressBar.hide();
						}
						mRecyclerView.setVisibility(View.GONE);
						mTvEmpty.setVisibility(View.VISIBLE);
					}
				}
			);
		mCompositeSubscription.add(subscription);

	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		InputMethodManager imm = (InputMethodManager) getActivity().
				getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String query) {
		// Each keystroke starts a new load, and the check in getEntries keeps only the newest one.
		mQuery = query;
		getEntries(mQuery, mCurrentLanguage);
		return true;
	}

	/**
	 * In init the second argument is the language not selected, and in swap it is the language
	 * just left.
	 */
	public interface OnSwapListener {
		void onSwap(String currentLanguage, String previousLanguage);
	}

}
