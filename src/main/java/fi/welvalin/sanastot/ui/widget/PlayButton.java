package fi.welvalin.sanastot.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageButton;

import timber.log.Timber;

/**
 * Button that plays audio from a URL with one reused MediaPlayer, released while the button is
 * off the window.
 */
public class PlayButton extends AppCompatImageButton {

    private MediaPlayer player;
    private String url;

    public PlayButton(Context context) {
        super(context);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        player = new MediaPlayer();
    }

    public void setUrl(String url) {
        this.url = url;
        try {
            // Taps wait for the new preparation. Reset lets a new data source be set on the
            // reused player.
            setOnClickListener(null);
            player.reset();
            player.setDataSource(getContext(), Uri.parse(url));
            // Clicks start playback only once preparation succeeds.
            player.setOnPreparedListener(mp -> setOnClickListener(v -> player.start()));
            player.prepareAsync();
        } catch (Exception e) {
            Timber.e(e, "Failed to load player");
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Back on the window after a release: a new player prepares the same sound.
        if (player == null) {
            init();
            if (url != null) {
                setUrl(url);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        player.release();
        player = null;
    }
}
