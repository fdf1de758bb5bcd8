/*
 * Shows a material's units below a cover image row, in a list whose scrolling shrinks the cover
 * and fades the menu item that opens the alphabetical index. The local units stream is built once
 * the view exists, subscribed in onResume and unsubscribed in onPause through
 * mCompositeSubscription. If the material is not up to date, a refresh request runs alongside and
 * its result is discarded. The host activity must handle unit clicks and snackbar actions.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.activity.AlphabeticalIndexActivity;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.model.pojo.Unit;
import fi.welvalin.sanastot.ui.adapter.BookDetailAdapter;
import fi.welvalin.sanastot.ui.util.ImageUtil;
import fi.welvalin.sanastot.ui.widget.Snackbar;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class BookDetailFragment extends Fragment {

	private static final String ARGUMENT_MATERIAL = "material";

	public static final String FRAGMENT_TAG = "book_detail";

	private RecyclerView mRecyclerView;
	private BookDetailAdapter mAdapter;
	private BookDetailAdapter.OnUnitClickListener mUnitListener;
	private Snackbar.OnActionClickListener mActionListener;
	private RecyclerView.LayoutManager mLayoutManager;
	private Snackbar mSnackbar;
	private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
	private MenuItem alphaMenuItem;

	private VocabulariesModel mVocabulariesModel;
	private Observable<List<Unit>> mUnitsStream;
	private Material mMaterial;
	/**
	 * Only the first delivery to this instance scrolls the list; later deliveries, such as after a
	 * resume, leave the position alone. A new instance starts false again.
	 */
	private boolean mScrolled;

	public static Fragment newInstance(Material material) {
		BookDetailFragment fragment = new BookDetailFragment();
		Bundle args = new Bundle();
		args.putParcelable(ARGUMENT_MATERIAL, material);
		fragment.setArguments(args);
		return fragment;
	}

	public BookDetailFragment() {
		// Until onViewCreated replaces it, subscribing to this completes without any items.
		mUnitsStream = Observable.empty();
		mScrolled = false;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mUnitListener = (BookDetailAdapter.OnUnitClickListener) getActivity();
			mActionListener = (Snackbar.OnActionClickListener) getActivity();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement " +
					BookDetailAdapter.OnUnitClickListener.class.getSimpleName() + " and " +
					Snackbar.OnActionClickListener.class.getSimpleName());
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);

		mVocabulariesModel = VocabulariesModel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_book_detail, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		mSnackbar = (Snackbar) view.findViewById(R.id.snackbar);

		// With publish().refCount(), concurrent subscribers share one upstream load. After onPause
		// drops the count to zero, the next onResume reconnects and runs the local load again.
		mUnitsStream = getUnits();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mLayoutManager = new LinearLayoutManager(getActivity());
		mSnackbar.setTitle(mMaterial.getMaterialTitle());
		mSnackbar.setOnActionClickListener(mActionListener);

		mAdapter = new BookDetailAdapter(mMaterial);
		mAdapter.setOnUnitClickListener(mUnitListener);

		mRecyclerView.setLayoutManager(mLayoutManager);
		mRecyclerView.setAdapter(mAdapter);
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);

				View child = mLayoutManager.getChildAt(0);
				// The image row holds the cover image, the alpha row is a single-line text row
				if (mLayoutManager.getItemViewType(child) == BookDetailAdapter.VIEW_TYPE_IMAGE) {
					ImageView imageCover = (ImageView) child.findViewById(R.id.image_cover);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageCover.getLayoutParams();
					// The first child's Y goes down as it scrolls up, so the cover shrinks by that
					// amount. For example, a base height of 600 and a Y of -150 give 450. While
					// the image row is on top, the menu item has alpha 0 and is disabled.
					params.height = ImageUtil.getHeightBasedOnDisplayWidth(getActivity()) + (int) child.getY();
					imageCover.setLayoutParams(params);

					updateAlphaMenuItem(0);
				} else if (mLayoutManager.getItemViewType(child) == BookDetailAdapter.VIEW_TYPE_ALPHA) {
					if (child.getY() == 0) {
						updateAlphaMenuItem(0);
					} else {
						int height = getResources().getDimensionPixelSize(R.dimen.list_text_only_single_line_height);
						// With a row height of 48 and a Y of 12, this gives 255 - 12*255/48, which
						// is 255 - 63 = 192.
						int alpha = 255 - ((int) child.getY() * 255 / height);
						updateAlphaMenuItem(alpha);
					}
				} else {
					// Any other row type on top makes the icon fully opaque and enabled.
					updateAlphaMenuItem(255);
				}
			}
		});

		// Update material
		if (!mMaterial.isUpToDate()) {
			// subscribeUpdate keeps the subscription in the composite, so onPause cancels a
			// refresh that has not finished, and nothing here restarts it.
			subscribeUpdate(mVocabulariesModel.getMaterial(getActivity(), mMaterial.getMaterialId(), true));
		}
	}

	/**
	 * alphaMenuItem is null until the menu is created. At alpha 0 the item is also disabled, so
	 * the invisible icon cannot be tapped. The icon was mutated in onCreateOptionsMenu, so the
	 * alpha change affects only this item.
	 */
	private void updateAlphaMenuItem(int alpha) {
		if (alphaMenuItem != null) {
			alphaMenuItem.getIcon().setAlpha(alpha);
			alphaMenuItem.setEnabled(alpha != 0);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		subscribeAdapter(mUnitsStream);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.book_detail, menu);

		alphaMenuItem = menu.findItem(R.id.action_alpha_vocabulary);

		int color = ContextCompat.getColor(getContext(), android.R.color.white);

		for(int i=0; i<menu.size(); i++)
			menu.getItem(i).getIcon().mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);

		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_alpha_vocabulary) {
			startActivity(AlphabeticalIndexActivity.getIntent(getActivity(), mMaterial));
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		mSnackbar.setVisibility(View.GONE);
		// This ends both the units subscription and any pending refresh.
		mCompositeSubscription.clear();
	}

	private Observable<List<Unit>> getUnits() {
		return mVocabulariesModel.getLocalUnits(
				getActivity(),
				mMaterial.getMaterialId()
		).publish()
				.refCount();
	}

	private void subscribeAdapter(Observable<List<Unit>> unitsObservable) {
		Subscription subscription = unitsObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(units -> {
					mAdapter.updateItems(units);
					mAdapter.notifyDataSetChanged();

					// This scrolls so the first unit row sits at the smaller of the 3:2 cover
					// height and half the display height, which leaves part of the cover visible.
					if (!mScrolled) {
						((LinearLayoutManager) mLayoutManager).scrollToPositionWithOffset(
								1, Math.min(ImageUtil.getHeightBasedOn3To2Dimension(getActivity()), ImageUtil.getDisplayHeight(getActivity()) / 2));
						mScrolled = true;
					}
				}, e -> Toast.makeText(getActivity(), getActivity().getString(R.string.network_failed_to_load), Toast.LENGTH_SHORT).show());

		mCompositeSubscription.add(subscription);
	}

	private void subscribeUpdate(Observable<Material> updateObservable) {
		Subscription subscription = updateObservable
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(material -> {}, e -> {});

		mCompositeSubscription.add(subscription);
	}

}
