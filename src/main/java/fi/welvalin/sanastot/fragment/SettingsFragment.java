/*
 * Shows a settings screen of text rows that act as links. The rating row opens the app's store
 * listing, the contact, privacy and terms rows open web pages, and the feedback row would compose
 * an email but is hidden once the view is built. Views are looked up in onViewCreated and wired in
 * onActivityCreated, so listeners and the version label are set only after the fields are filled.
 * A single click handler serves every row by switching on the clicked view's id.
 */
package fi.welvalin.sanastot.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import de.cketti.mailto.EmailIntentBuilder;

import fi.welvalin.sanastot.R;

import java.util.Locale;

public class SettingsFragment extends Fragment implements View.OnClickListener {

    private TextView mTvRating;
    private TextView mTvFeedback;
    private TextView mTvContact;
    private TextView mTvLegal;
    private TextView mTvVersion;
    private TextView mTvTerms;

    public SettingsFragment() {
    }

    public static Fragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mTvRating = (TextView) view.findViewById(R.id.text_rating);
        mTvFeedback = (TextView) view.findViewById(R.id.give_feedback);
        mTvContact = (TextView) view.findViewById(R.id.text_contact);
        mTvLegal = (TextView) view.findViewById(R.id.text_legal);
        mTvVersion = (TextView) view.findViewById(R.id.text_version);
        mTvTerms = (TextView) view.findViewById(R.id.text_terms_of_use);

        // Hidden with GONE, so it cannot be tapped even though onActivityCreated still gives it a
        // click listener.
        mTvFeedback.setVisibility(View.GONE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTvRating.setOnClickListener(this);
        mTvFeedback.setOnClickListener(this);
        mTvContact.setOnClickListener(this);
        mTvLegal.setOnClickListener(this);
        mTvTerms.setOnClickListener(this);

        // When the package lookup fails this is an empty string, so the label is formatted with an
        // empty version instead of the screen failing.
        String appVersion = getAppVersion();

        mTvVersion.setText(getString(R.string.settings_version,appVersion));
    }

    /**
     * Reads versionName of the app's own package through the host activity's package manager;
     * getActivity() is dereferenced directly, so the fragment must be attached when this is
     * called.
     */
    public String getAppVersion(){
        try {
            return getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public void onClick(View v) {
        // Stays null for any id not matched below, so no activity is started then; the rating case
        // returns early because it starts its own intents.
        Intent intent = null;
        switch (v.getId()) {
            case R.id.text_rating:
                openGooglePlayAppDetails();
                return;
            case R.id.give_feedback:
                intent = EmailIntentBuilder.from(getContext())
                        .to("feedback@publisher.example")
                        .subject(getString(R.string.settings_feedback_subject))
                        .build();
                break;
            case R.id.text_contact:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/nl/contact"));
                break;
            case R.id.text_legal:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/nl/privacy"));
                break;
            case R.id.text_terms_of_use:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.publisher.example/privacybeleid-met-betrekking-tot-de-verwerking-van-persoonsgegevens-in-digitale-onderwijsmiddelen/"));
                break;
        }

        // If no installed app can handle the intent, such as no mail client or browser, the
        // ActivityNotFoundException is swallowed and the tap simply does nothing.
        if (intent != null) {
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    private void openGooglePlayAppDetails() {
        final String appPackageName = getActivity().getPackageName(); // getPackageName() from Context or Activity object
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (android.content.ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    @SuppressWarnings("deprecation")
    private String getLocale() {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = getResources().getConfiguration().getLocales().get(0);
        } else {
            locale = getResources().getConfiguration().locale;
        }

        if (locale.getLanguage().equals(new Locale("fr").getLanguage())) {
            return "fr";
        }
        return "nl";
    }
}
