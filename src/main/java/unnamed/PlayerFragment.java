/*
 * Builds a player for the url argument inside onCreateView, adds the refer argument as a Referer
 * header on each HTTP request, and returns a PlayerView made in code as the fragment's view. The
 * player lives from onCreateView to onDestroyView. zoomIn and zoomOut change only how the view
 * scales the picture.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

/**
 * Plays the "url" argument with the "refer" argument as its Referer header. The source follows the
 * url's type (DASH, SmoothStreaming, HLS or progressive). The hosting activity turns pinches into
 * zoomIn and zoomOut.
 */
public class PlayerFragment extends Fragment {
    private SimpleExoPlayer player;
    private PlayerView playerView;

    /**
     * All nine values go into the arguments Bundle so they survive re-creation, but this class
     * only reads "refer" and "url".
     */
    public static PlayerFragment newInstance(String refer, String url, boolean isLive, String type, String title,
                                             String subtitle, String image, int id, String kind) {
        Bundle args = new Bundle();
        args.putString("refer", refer);
        args.putString("url", url);
        args.putBoolean("isLive", isLive);
        args.putString("type", type);
        args.putString("title", title);
        args.putString("subtitle", subtitle);
        args.putString("image", image);
        args.putInt("id", id);
        args.putString("kind", kind);
        PlayerFragment fragment = new PlayerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The user agent is built from the app's package name.
        DefaultHttpDataSourceFactory http = new DefaultHttpDataSourceFactory(
                Util.getUserAgent(requireContext(), requireContext().getPackageName()));
        // Set as a default request property, so manifests, segments and range requests all carry
        // the same Referer.
        http.getDefaultRequestProperties().set("Referer", requireArguments().getString("refer"));
        player = new SimpleExoPlayer.Builder(requireContext()).build();
        // DefaultMediaSourceFactory picks the source type from the uri, for example ".m3u8" gives
        // HLS and ".mpd" gives DASH.
        player.setMediaSource(new DefaultMediaSourceFactory(http)
                .createMediaSource(MediaItem.fromUri(requireArguments().getString("url"))));
        // prepare starts loading; with play-when-ready set, playback starts as soon as enough is
        // buffered.
        player.prepare();
        player.setPlayWhenReady(true);
        playerView = new PlayerView(requireContext());
        playerView.setPlayer(player);
        return playerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Paired with the player built in onCreateView: a view created again gets a new player, so
        // the old one must be released here.
        player.release();
    }

    /**
     * Valid only while the view exists, between onCreateView and onDestroyView; before that,
     * playerView is null.
     */
    public void zoomIn() {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_ZOOM);
    }

    public void zoomOut() {
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
    }
}
