/*
 * Supplies RecyclerView rows for ListaItem entries. Each row shows the item's name and its icon,
 * loaded with Glide, and a click opens PlayerActivity on that item. The mode num, fixed at
 * construction, sets the icon's scaling, padding and tile size in bind. Two lists are kept: lista
 * holds the rows being shown, while listaItems is the full list that filter searches and that
 * openPlayer passes to the player.
 */
package com.google.android.exoplayer2.tvonlineplus.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.tvonlineplus.IntentUtil;
import com.google.android.exoplayer2.tvonlineplus.ListaItem;
import com.google.android.exoplayer2.tvonlineplus.PlayerActivity;
import com.google.android.exoplayer2.tvonlineplus.R;
import com.google.android.exoplayer2.tvonlineplus.util.Preferences;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import com.bumptech.glide.request.RequestOptions;

import com.google.common.collect.ImmutableList;

import kotlin.text.StringsKt;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

public final class Adapter extends RecyclerView.Adapter<Adapter.ViewHolder> {
    private final Context context;
    private List<ListaItem> lista;
    /**
     * Display mode: 1 and 2 give 85 by 120 dp cropped tiles, and 3 gives a full-width row 100 dp
     * high. Any other value skips the icon load and leaves the tile at its inflated size.
     */
    private final int num;
    /**
     * The full list set by cargarListaDos. filter searches it, and openPlayer sends it to the
     * player as listaInicio.
     */
    private ArrayList<ListaItem> listaItems;
    /**
     * Decrypts each item's stream URI and licence URI in openPlayer.
     */
    private Preferences securePrefs;
    private MenuItem preferExtensionDecodersMenuItem;

    /*
     * Vista de la clase Adapter
     */
    public final class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final TextView textViewRecycler;
        private final RelativeLayout relativeLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            View findViewById = itemView.findViewById(R.id.imageView);
            this.imageView = (ImageView) findViewById;
            View findViewById2 = itemView.findViewById(R.id.textViewRecycler);
            this.textViewRecycler = (TextView) findViewById2;
            View findViewById3 = itemView.findViewById(R.id.relativeLayout);
            this.relativeLayout = (RelativeLayout) findViewById3;
        }

        /**
         * Runs on every bind, including for recycled holders. It replaces the focus and click
         * listeners each time, so a holder never keeps a listener that points at its previous
         * item.
         */
        public final void bind(final ListaItem listaItem) {
            int padding = dpToPx(15, itemView.getContext());
            int paddingDos = dpToPx(1, itemView.getContext());
            /* Opciones de carga de la imagen comunes a todos los tipos de lista. */

            RequestOptions options = new RequestOptions()
                    .centerCrop()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .skipMemoryCache(false)
                    .transform(new CenterCrop(), new RoundedCorners(dpToPx(5, itemView.getContext())));

            // Modes 1 and 2 crop the icon to fill the tile and leave 30 dp of padding under the
            // image. Mode 3 fits the whole icon inside 15 dp of padding on every side.
            switch (num) {
                case 1:
                case 2:
                    Glide.with(itemView.getContext())
                            .load(listaItem.getIcon())
                            .apply(options)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setPadding(paddingDos, paddingDos, paddingDos, dpToPx(30, itemView.getContext()));
                    relativeLayout.getLayoutParams().width = dpToPx(85, context);
                    relativeLayout.getLayoutParams().height = dpToPx(120, context);
                    break;
                case 3:
                    options.fitCenter();

                    // Unlike modes 1 and 2, this load uses no cross-fade transition.
                    Glide.with(itemView.getContext())
                            .load(listaItem.getIcon())
                            .apply(options)
                            .into(imageView);
                    imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imageView.setPadding(padding, padding, padding, padding);
                    relativeLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    relativeLayout.getLayoutParams().height = dpToPx(100, itemView.getContext());
                    break;
            }

            textViewRecycler.setText(listaItem.getName());
            // On focus the tile grows by 10% and its background changes; see onFocusChange.
            relativeLayout.setOnFocusChangeListener((v, hasFocus) -> onFocusChange(this, v, hasFocus));

            // The lambda captures the item bound at this moment, so a click always opens the item
            // the row currently shows.
            relativeLayout.setOnClickListener(view -> {
                Context context = itemView.getContext();
                openPlayer(context, listaItem);
            });
        }
        /**
         * Scales the tile to 1.1 on focus and back to 1.0 on blur, over 150 ms, and switches
         * between the click and normal backgrounds. Losing focus exactly undoes what gaining it
         * did.
         */
        public static void onFocusChange(ViewHolder holder, View view, boolean hasFocus) {
            ViewPropertyAnimator animate = holder.relativeLayout.animate();
            if (hasFocus) {
                animate.scaleX(1.1f).scaleY(1.1f).setDuration(150).start();
                holder.relativeLayout.setBackgroundResource(R.drawable.circle_slider_click);
            } else {
                animate.scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                holder.relativeLayout.setBackgroundResource(R.drawable.circle_slider_normal);
            }
        }
    }

    /**
     * Plays listaItem: decrypts its URI and licence with the app key, maps its DRM scheme and opens
     * PlayerActivity on it, with listaItems and the item's position. Each call starts from no URI,
     * licence, scheme or DRM UUID, so nothing carries over from an earlier item.
     */
    public void openPlayer(Context context, ListaItem listaItem) {
        String location = null, videoLIC = null, scheme;
        UUID drmUuid = null;
        String encryptedUri = listaItem.getUri();
        // If the URI is null, location stays null: these locals keep nothing from a
        // previous click.
        if (encryptedUri != null) {
            // If decryption returns null, location stays null, and the method ends in the error
            // log at the bottom without starting anything.
            String decrypted = securePrefs.decrypt(encryptedUri);
            if (decrypted != null) {
                location = decrypted;
            }
        }

        String encryptedLicenseUri = listaItem.getDrm_license_uri();
        if (encryptedLicenseUri != null) {
            // A failed licence decrypt leaves videoLIC null. This only skips the DRM setup;
            // playback is still attempted.
            String decryptedLicense = securePrefs.decrypt(encryptedLicenseUri);
            if (decryptedLicense != null) {
                videoLIC = decryptedLicense;
            }
        }

        // Unlike the two URIs, the scheme is used as stored, without decryption.
        scheme = listaItem.getDrm_scheme();

        String logTagActivity = "Adapter";

        // drmUuid is set only for a non-empty scheme; an unknown scheme leaves it null.
        if (scheme != null && !scheme.isEmpty()) {
            drmUuid = getDrmUuid(scheme);
            if (drmUuid == null) {
                Log.e(logTagActivity, "Error: El esquema DRM proporcionado no es válido.");
            }
        } else {
            Log.e(logTagActivity, "Error: El esquema DRM es nulo o vacío.");
        }

        // With no usable URI, no intent is built and only an error is logged.
        if (location != null && !location.isEmpty()) {
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(location);
            // DRM is set only when a known scheme and a non-empty licence URI are both present. In
            // that case DRM sessions are also requested for clear video and audio tracks.
            if (drmUuid != null && videoLIC != null && !videoLIC.isEmpty()) {
                mediaItemBuilder.setDrmSessionForClearTypes(ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO));
                mediaItemBuilder.setDrmUuid(drmUuid);
                mediaItemBuilder.setDrmLicenseUri(videoLIC);
            } else {
                Log.w(logTagActivity, "No se configuró DRM porque drmUuid o videoLIC son nulos.");
            }

            // The MIME type is inferred from the URI path. For example, a path ending in .m3u8
            // gives the HLS type and one ending in .mpd gives the DASH type. Other content gets a
            // null MIME type, which leaves the type unset.
            mediaItemBuilder.setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(location))));
            MediaMetadata.Builder mediaMetadataBuilder = new MediaMetadata.Builder();
            // Every item gets the same fixed title; the channel name travels separately in the
            // channel_name extra.
            mediaMetadataBuilder.setTitle("tv");
            MediaMetadata mediaMetadata = mediaMetadataBuilder.build();
            mediaItemBuilder.setMediaMetadata(mediaMetadata);
            MediaItem mediaItem = mediaItemBuilder.build();
            // With a null context, the media item is built but no activity is started.
            if (context != null) {
                Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("headers", listaItem.getHeaders());
                intent.putExtra("url", location);
                intent.putExtra("channel_name", listaItem.getName());
                intent.putExtra("num", num);
                intent.putExtra("prefer_extension_decoders", isNonNullAndChecked(preferExtensionDecodersMenuItem));
                // The "position" extra holds the item's uid, not its row index in the adapter.
                intent.putExtra("position", listaItem.getUid());
                intent.putExtra("listaInicio", listaItems);
                IntentUtil.addToIntent(ImmutableList.of(mediaItem), intent);
                context.startActivity(intent);
            }
        } else {
            String errorMessageUri = "Error: la URI del video es nula o está vacía";
            Log.e(logTagActivity, errorMessageUri);
        }
    }

    /**
     * The match is exact and case-sensitive: "Widevine" or "widevine " returns null, just as an
     * unknown scheme does.
     */
    private UUID getDrmUuid(String scheme) {
        switch (scheme) {
            case "widevine":
                return C.WIDEVINE_UUID;
            case "playready":
                return C.PLAYREADY_UUID;
            case "clearkey":
                return C.CLEARKEY_UUID;
            default:
                return null;
        }
    }

    /*
     * Constructor de la clase Adapter por parametros
     */
    public Adapter(Context context, List<ListaItem> lista, int num) {
        this.context = context;
        this.lista = lista;
        this.num = num;
        this.securePrefs = new Preferences(context);
        // listaItems starts empty rather than as a copy of lista. Until cargarListaDos runs,
        // filter shows no rows, and openPlayer sends an empty list.
        this.listaItems = new ArrayList<>();
    }

    /*
     * Metodo para convertir dp en pixeles
     */
    private int dpToPx(int dp, Context cx) {
        // The result rounds to the nearest pixel. For example, 15 dp at density 1.5 gives 22.5 +
        // 0.5 = 23 px, and 15 dp at density 2.0 gives 30 px.
        float density = cx.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f); // Añade 0.5f para redondear al entero más cercano
    }

    /*
     * Método para cargar la lista de elementos
     */
    public final void cargarListaDos(ArrayList<ListaItem> listaItms) {
        // Stores the caller's list object itself, so later changes the caller makes to it reach
        // filter and the player extras. The visible rows do not change until filter runs.
        listaItems = listaItms;
    }

    /*
     * Metodo de filtrar
     */
    public final void filter(CharSequence charText) {
        CharSequence charSeq = charText.toString();
        // Empty text makes lista the full listaItems object. Otherwise the method keeps the names
        // that contain the text, ignoring case; for example, "news" matches "World NEWS 24".
        ArrayList<ListaItem> filteredList = charSeq.length() == 0 ? this.listaItems : new ArrayList<>((Collection<? extends ListaItem>) this.listaItems.stream()
                .filter(listaItem -> StringsKt.contains(listaItem.getName(), charSeq, true))
                .collect(Collectors.toList()));
        this.lista = filteredList;
        this.notifyDataSetChanged();
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.adapter, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Rows come from lista, the filtered list, never directly from listaItems.
        ListaItem listaItem = lista.get(position);
        holder.bind(listaItem);
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    private boolean isNonNullAndChecked(MenuItem menuItem) {
        return menuItem != null && menuItem.isChecked();
    }
}
