/*
 * Sets up the playback screen in onCreate, builds and starts a fresh SimpleExoPlayer in each
 * onStart, and releases it in onStop. When a "listaInicio" list is passed, onCreate copies each
 * item with its uri and licence uri decrypted through Preferences and hands the copies to
 * ImageAdapter in a RecyclerView. onStart takes the media items from IntentUtil, falls back to the
 * single "url" extra, and sends both media and DRM licence requests through one HTTP data source
 * factory that carries the "headers" extra. playerView is set once in onCreate; player exists only
 * between onStart and onStop.
 */
package com.google.android.exoplayer2.tvonlineplus;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.tvonlineplus.adapter.ImageAdapter;
import com.google.android.exoplayer2.tvonlineplus.util.Preferences;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Plays the media items of its intent (IntentUtil), or the "url" extra, under "channel_name", with
 * the item's "headers" on its HTTP requests. With "listaInicio" it also shows that list
 * (ImageAdapter) at the item's "position", as a row, or as a column for the row style (num 3).
 */
public class PlayerActivity extends AppCompatActivity {
    private StyledPlayerView playerView;
    private SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        playerView = findViewById(R.id.player_view);
        ((TextView) findViewById(R.id.player_title)).setText(getIntent().getStringExtra("channel_name"));
        // Null when the extra is absent, and then the list view is left without an adapter.
        ArrayList<ListaItem> listaInicio = getIntent().getParcelableArrayListExtra("listaInicio");
        if (listaInicio != null) {
            // ImageAdapter plays what it gets: each item with its uri and licence decrypted.
            Preferences securePrefs = new Preferences(this);
            ArrayList<ListaItem> playable = new ArrayList<>();
            for (ListaItem item : listaInicio) {
                playable.add(new ListaItem(item.getUid(), item.getIcon(), item.getName(), decrypt(securePrefs, item.getUri()),
                        decrypt(securePrefs, item.getDrm_license_uri()), item.getDrm_scheme(), item.getHeaders()));
            }
            RecyclerView recyclerView = findViewById(R.id.player_list);
            // Only num 3 gives a vertical column; a missing "num" defaults to 1 and gives a
            // horizontal row.
            boolean column = getIntent().getIntExtra("num", 1) == 3;
            recyclerView.setLayoutManager(new LinearLayoutManager(this, column ? RecyclerView.VERTICAL : RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(new ImageAdapter(this, playable));
            // A missing "position" scrolls to the first item.
            recyclerView.scrollToPosition(getIntent().getIntExtra("position", 0));
        }
    }

    /**
     * Null and empty strings pass through unchanged, so an item with no licence uri never reaches
     * Preferences.decrypt.
     */
    private static String decrypt(Preferences securePrefs, String encrypted) {
        return encrypted == null || encrypted.isEmpty() ? encrypted : securePrefs.decrypt(encrypted);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = getIntent();
        List<MediaItem> mediaItems = IntentUtil.createMediaItemsFromIntent(intent);
        String url = intent.getStringExtra("url");
        // The list is empty only when no count extra was written, and only then is "url" used;
        // with neither extra, the player gets an empty list.
        if (mediaItems.isEmpty() && url != null) {
            mediaItems = Collections.singletonList(MediaItem.fromUri(url));
        }
        // This single factory serves media requests and, through setDrmHttpDataSourceFactory,
        // licence requests, so headers such as {"User-Agent":"x"} go on both.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource.Factory()
                .setDefaultRequestProperties(headers(intent.getStringExtra("headers")));
        // With prefer_extension_decoders set, extension decoders are tried before platform ones;
        // otherwise extension decoders stay on but come after the platform ones.
        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this).setExtensionRendererMode(
                intent.getBooleanExtra("prefer_extension_decoders", false)
                        ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER
                        : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);
        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setMediaSourceFactory(new DefaultMediaSourceFactory(new DefaultDataSourceFactory(this, httpDataSourceFactory))
                        .setDrmHttpDataSourceFactory(httpDataSourceFactory))
                .build();
        playerView.setPlayer(player);
        player.setMediaItems(mediaItems);
        player.prepare();
        player.play();
    }

    /** The headers extra is a JSON object text, e.g. {"User-Agent":"x"}; an empty text gives none. */
    private static Map<String, String> headers(String json) {
        Map<String, String> headers = new HashMap<>();
        if (json == null || json.isEmpty()) {
            return headers;
        }
        // If the text is not valid JSON, the error is logged and the headers read before the
        // failure are returned, which is none when the object itself fails to parse; getString
        // turns a number such as 5 into the text "5".
        try {
            JSONObject object = new JSONObject(json);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                headers.put(key, object.getString(key));
            }
        } catch (JSONException e) {
            Log.e("PlayerActivity", "Error: headers no válidos", e);
        }
        return headers;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The view is detached before the player is released, and player is cleared so the next
        // onStart builds a new one.
        playerView.setPlayer(null);
        player.release();
        player = null;
    }
}
