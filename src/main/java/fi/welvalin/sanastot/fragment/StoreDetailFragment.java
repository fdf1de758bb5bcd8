/*
 * Shows one store material's cover and a download button, and drives the button through a small
 * set of int states. onViewCreated obtains two model streams: downloaded materials, and whether
 * this material is already present. Both are subscribed in onResume and cleared in onPause.
 * Tapping the button switches to downloading and asks the model to download. A later emission with
 * the same material id is handed to the host's OnMaterialDownloadListener, while a null emission
 * marks failure and resolves back to a download state. The state is saved in the instance state so
 * a recreated fragment shows the same controls.
 */
package fi.welvalin.sanastot.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import fi.welvalin.sanastot.R;
import fi.welvalin.sanastot.model.VocabulariesModel;
import fi.welvalin.sanastot.model.pojo.Material;
import fi.welvalin.sanastot.ui.util.ImageUtil;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class StoreDetailFragment extends Fragment implements View.OnClickListener {

    private static final String ARGUMENT_MATERIAL = "material";
    private static final String SAVED_STATE = "state";
    /**
     * Integer codes stored in mState and saved under SAVED_STATE. STATE_TRY_AGAIN is only passed
     * to setState and is never kept, because setState immediately resolves it to 1 or 2.
     */
    private static final int STATE_DISABLED = 0;
    private static final int STATE_DOWNLOAD = 1;
    private static final int STATE_DOWNLOAD_AGAIN = 2;
    private static final int STATE_DOWNLOADING = 3;
    private static final int STATE_TRY_AGAIN = 4;

    private final CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private VocabulariesModel mVocabulariesModel;

    private Material mMaterial;
    private OnMaterialDownloadListener mListener;
    /**
     * Set from the material-check result. True selects the "download again" label and is passed to
     * downloadMaterial as its update flag; it stays false until a check result arrives.
     */
    private boolean mUpdate;

    /**
     * Stays at 0 (STATE_DISABLED) on a fresh start until the material check emits or the button is
     * tapped.
     */
    private int mState;
    private ImageView mImage;
    private ProgressBar mProgress;
    private TextView mTvProgress;
    private TextView mTvInfo;
    private Button mBtnLoad;

    private Observable<Material> mMaterialStream = Observable.empty();
    private Observable<Boolean> mHasMaterialStream = Observable.empty();

    public StoreDetailFragment() {
    }

    public static Fragment newInstance(Material material) {
        StoreDetailFragment fragment = new StoreDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_MATERIAL, material);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (OnMaterialDownloadListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " + OnMaterialDownloadListener.class
                    .getSimpleName());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMaterial = getArguments().getParcelable(ARGUMENT_MATERIAL);
        mVocabulariesModel = VocabulariesModel.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_store_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mImage = (ImageView) view.findViewById(R.id.image_cover);
        mProgress = (ProgressBar) view.findViewById(R.id.progress_bar);
        mTvProgress = (TextView) view.findViewById(R.id.text_progress);
        mTvInfo = (TextView) view.findViewById(R.id.text_info);
        mBtnLoad = (Button) view.findViewById(R.id.button_load);

        // Waits for the first layout so the cover has real dimensions, and removes itself so it
        // runs only once. If ImageUtil.fitsWidth holds, the image height is derived from its width
        // and its weight is zeroed so the fixed height is used. Otherwise the progress bar width
        // is derived from the image height.
        mImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                int width = mImage.getWidth();
                int height = mImage.getHeight();
                if (ImageUtil.fitsWidth(width, height)) {
                    LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) mImage.getLayoutParams();
                    imageParams.height = ImageUtil.getHeightBasedOnWidth(width);
                    imageParams.weight = 0;
                    mImage.setLayoutParams(imageParams);
                } else {
                    ViewGroup.LayoutParams progressParams = mProgress.getLayoutParams();
                    progressParams.width = ImageUtil.getWidthBasedOnHeight(height);
                    mProgress.setLayoutParams(progressParams);
                }
            }
        });

        // Built here because they need the attached activity, but subscribed only in onResume.
        mMaterialStream = getDownloadedMaterial();
        mHasMaterialStream = hasMaterial();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mBtnLoad.setOnClickListener(this);
        Picasso.with(getActivity())
                .load(mMaterial.getCoverImage())
                .placeholder(R.drawable.book_placeholder_large)
                .into(mImage);

        if (savedInstanceState != null) {
            // Defaults to STATE_DISABLED when the key is missing. Re-applying the state restores
            // the view setup, for example showing the progress bar again for STATE_DOWNLOADING.
            mState = savedInstanceState.getInt(SAVED_STATE, STATE_DISABLED);
            setState(mState);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        subscribe(mMaterialStream);
        subscribeToMaterialCheck(mHasMaterialStream);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving STATE_DOWNLOADING (3) also stops the later material check on the recreated
        // fragment from replacing the progress display.
        outState.putInt(SAVED_STATE, mState);
    }

    @Override
    public void onPause() {
        super.onPause();
        mCompositeSubscription.clear();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_load:
                // The state is set before the request, so a material-check result arriving
                // meanwhile sees STATE_DOWNLOADING and leaves the progress display alone.
                setState(STATE_DOWNLOADING);
                mVocabulariesModel.downloadMaterial(getActivity(), mMaterial.getMaterialId(), mUpdate);
                break;
        }
    }

    private Observable<Material> getDownloadedMaterial() {
        return mVocabulariesModel.getDownloadedMaterial();
    }

    private Observable<Boolean> hasMaterial() {
        // publish().refCount() shares one check among concurrent subscribers and reconnects on
        // each resume after all have unsubscribed.
        return mVocabulariesModel.hasMaterial(getActivity(), mMaterial.getMaterialId()).publish().refCount();
    }

    private void subscribe(Observable<Material> materialObservable) {
        Subscription subscription = materialObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Material>() {
                    @Override
                    public void call(Material material) {
                        // A null emission is taken as a failed download. STATE_TRY_AGAIN
                        // re-enables the button via setState and a short toast is shown.
                        if (material == null) {
                            setState(STATE_TRY_AGAIN);
                            Toast.makeText(getActivity(), getActivity().getString(R.string.network_failed_to_load), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The stream can carry other materials' downloads, so only a material
                        // whose id equals this one's is forwarded to the listener.
                        if (mMaterial.getMaterialId().equals(material.getMaterialId())) {
                            if (mListener != null) {
                                mListener.onMaterialDownloaded(material);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Ignore
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    private void subscribeToMaterialCheck(Observable<Boolean> materialCheckObservable) {
        Subscription subscription = materialCheckObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean isUpdated) {
                        // Recorded even while downloading, so a later STATE_TRY_AGAIN picks the
                        // matching label.
                        mUpdate = isUpdated;
                        if (mState != STATE_DOWNLOADING) {
                            setState(isUpdated ? STATE_DOWNLOAD_AGAIN : STATE_DOWNLOAD);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failed check is treated as not downloaded, and also keeps the
                        // progress UI while downloading.
                        if (mState != STATE_DOWNLOADING) {
                            setState(STATE_DOWNLOAD);
                        }
                    }
                });
        mCompositeSubscription.add(subscription);
    }

    /**
     * Stores the state first, so the STATE_TRY_AGAIN case's recursive call overwrites it. For
     * example, with mUpdate true, setState(4) ends with mState 2 and the "download again" label.
     */
    private void setState(int state) {
        mState = state;
        switch (state) {
            case STATE_DOWNLOADING:
                mTvInfo.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.VISIBLE);
                mTvProgress.setVisibility(View.VISIBLE);
                mBtnLoad.setVisibility(View.INVISIBLE);
                break;
            case STATE_TRY_AGAIN:
                setState(mUpdate ? STATE_DOWNLOAD_AGAIN : STATE_DOWNLOAD);
                break;
            case STATE_DOWNLOAD_AGAIN:
                // Download-again also shows the info text; plain download keeps it invisible.
                mTvInfo.setVisibility(View.VISIBLE);
                mTvProgress.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                mBtnLoad.setText(getString(R.string.store_download_again));
                mBtnLoad.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                mBtnLoad.setEnabled(true);
                mBtnLoad.setVisibility(View.VISIBLE);
                break;
            case STATE_DOWNLOAD:
                mTvInfo.setVisibility(View.INVISIBLE);
                mTvProgress.setVisibility(View.INVISIBLE);
                mProgress.setVisibility(View.INVISIBLE);
                mBtnLoad.setText(getString(R.string.store_download));
                mBtnLoad.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
                mBtnLoad.setEnabled(true);
                mBtnLoad.setVisibility(View.VISIBLE);
                break;
            case STATE_DISABLED:
            // Greys out and disables the button and hides progress, but leaves the button's text
            // and visibility unchanged.
            default:
                mBtnLoad.setTextColor(ContextCompat.getColor(getContext(), R.color
                        .raised_button_disabled_light_text));
                mBtnLoad.setEnabled(false);
                mProgress.setVisibility(View.INVISIBLE);
                mTvProgress.setVisibility(View.INVISIBLE);
        }
    }

    public interface OnMaterialDownloadListener {
        /**
         * Receives the material emitted by the model whose id matched this fragment's material.
         */
        void onMaterialDownloaded(Material material);
    }
}
