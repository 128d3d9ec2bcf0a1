/*
 * Binds a list of ListaItem entries to rows and turns a row click into a player launch. Each bind
 * loads the item's icon twice with Glide: plain and center-cropped into one view, and blurred with
 * rounded corners into the background view. A click copies the item's URI, license URI and DRM
 * scheme into the adapter's shared fields. It then maps the scheme to a UUID and builds one
 * MediaItem from those fields. That item goes to IntentUtil.addToIntent with the channel name, URL
 * and decoder flag before PlayerActivity starts. A focus listener swaps the row background so key
 * navigation shows which row is current.
 */
package com.google.android.exoplayer2.tvonlineplus.adapter;

import com.bumptech.glide.load.Transformation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.tvonlineplus.IntentUtil;
import com.google.android.exoplayer2.tvonlineplus.ListaItem;
import com.google.android.exoplayer2.tvonlineplus.PlayerActivity;
import com.google.android.exoplayer2.tvonlineplus.R;

import com.google.common.base.Ascii;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import com.bumptech.glide.request.RequestOptions;

import com.google.common.collect.ImmutableList;

import jp.wasabeef.glide.transformations.BlurTransformation;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;

/**
 * Each row shows an item's icon twice and opens PlayerActivity on click. The playback fields below
 * belong to the whole adapter, not to one row. Each click clears them, then sets those the clicked
 * item supplies as non-null.
 */
public final class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ImageViewHolder> {

    /**
     * Used for the Glide loads, for the density in dpToPx and as the context that starts
     * PlayerActivity.
     */
    private final Context context;
    /**
     * Held as passed, not copied. getItemCount and onBindViewHolder read it directly, so changes
     * to this list show only when the adapter is notified.
     */
    private final ArrayList<ListaItem> imageUrls;
    private String location;
    /**
     * Set only through its setter. Until then the decoder flag sent to the player is false.
     */
    private MenuItem preferExtensionDecodersMenuItem;
    private String scheme;
    private UUID drmUuid;
    private String videoLIC;

    public ImageAdapter(Context context, ArrayList<ListaItem> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
    }

    /**
     * Null-safe read of the menu check state: no menu item means false, not an exception.
     */
    private boolean isNonNullAndChecked(MenuItem menuItem) {
        return menuItem != null && menuItem.isChecked();
    }

    /**
     * Scales by screen density and rounds to the nearest pixel. For example, 5 dp at density 1.5
     * gives 7.5, which rounds to 8 px, and at density 2.0 gives 10 px.
     */
    public final int dpToPx(int dp, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Matching is case-insensitive for the three named schemes, so "Widevine" lowercases to
     * "widevine" and returns C.WIDEVINE_UUID. Any other text is tried as a literal UUID string.
     */
    public final UUID getDrmUuid(String typeString) {
        String lowercasedTypeString = Ascii.toLowerCase(typeString);
        if (lowercasedTypeString != null) {
            switch (lowercasedTypeString) {
                case "widevine":
                    return C.WIDEVINE_UUID;
                case "playready":
                    return C.PLAYREADY_UUID;
                case "clearkey":
                    return C.CLEARKEY_UUID;
                default:
                    break;
            }
        }
        // UUID.fromString throws IllegalArgumentException, a RuntimeException, for malformed text,
        // so an unrecognised scheme name yields null instead of failing the click.
        try {
            return UUID.fromString(typeString);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        return imageUrls.size();
    }

    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {
        ListaItem imageUrl = imageUrls.get(position);
        holder.bind(imageUrl);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        return new ImageViewHolder(view);
    }

    /**
     * Finds its two image views once in the constructor. bind runs again on every rebind and
     * replaces the click and focus listeners, so each listener captures the item currently shown.
     */
    public final class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final ImageView imageViewFondo;

        public final void bind(final ListaItem daznInfo) {
            // Load image using Glide
            Glide.with(context)
                    .load(daznInfo.getIcon())
                    .apply((new RequestOptions()).centerCrop())
                    .into(imageView);
            // A radius of 5 dp, converted per device, for example 10 px at density 2.0.
            int cornerRadius = dpToPx(5, context);
            int blurRadius = 65;
            BlurTransformation blurTransform = new BlurTransformation(blurRadius);
            RequestOptions blurredRequestOptions = new RequestOptions()
                    .transform(blurTransform)
                    .centerCrop();
            // The chain runs in order: blur at radius 65, then center crop, then rounded corners.
            // This passes the full sequence as one transformation for the background image.
            Transformation[] transformations = {blurTransform, new CenterCrop(), new RoundedCorners(cornerRadius)};
            RequestOptions combinedRequestOptions = blurredRequestOptions.transform(new MultiTransformation<Bitmap>(transformations));
            Glide.with(context)
                    .load(daznInfo.getIcon())
                    .apply(combinedRequestOptions)
                    .into(imageViewFondo);
            RelativeLayout layout = itemView.findViewById(R.id.relativeLayout);
            // Clearing all four fields first keeps values from an earlier click on another row out
            // of this item's MediaItem when this item lacks them.
            layout.setOnClickListener(view -> {
                setLocation(null);
                setVideoLIC(null);
                setScheme(null);
                setDrmUuid(null);
                // Any exception from the item's getters shows a short error toast and abandons the
                // click before the builder runs.
                try {
                    if (daznInfo.getUri() != null) {
                        setLocation(daznInfo.getUri());
                    }
                    if (daznInfo.getDrm_license_uri() != null) {
                        setVideoLIC(daznInfo.getDrm_license_uri());
                    }
                    if (daznInfo.getDrm_scheme() != null) {
                        setScheme(daznInfo.getDrm_scheme());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "Error del contenido.", Toast.LENGTH_SHORT).show();
                    return;
                }
                // A null or empty scheme leaves drmUuid null, as each click clears it. An unknown
                // scheme sets it to null.
                if (getScheme() != null && !getScheme().isEmpty()) {
                    setDrmUuid(getDrmUuid(String.valueOf(getScheme())));
                }
                MediaItem.Builder builder = new MediaItem.Builder();
                HashMap<String, String> extraHttpRequestHeaders = new HashMap<>();
                // A license URI is set only when non-empty. The header map is new and empty, so
                // license requests get no extra headers from here.
                if (getVideoLIC() != null && !getVideoLIC().isEmpty()) {
                    builder.setDrmLicenseRequestHeaders(extraHttpRequestHeaders);
                    builder.setDrmLicenseUri(getVideoLIC());
                }
                // Without a DRM UUID no DRM settings reach the builder at all. With one, sessions
                // are also used for clear video and audio tracks.
                if (getDrmUuid() != null) {
                    builder.setDrmSessionForClearTypes(ImmutableList.of(C.TRACK_TYPE_VIDEO, C.TRACK_TYPE_AUDIO));
                    builder.setDrmUuid(getDrmUuid());
                }
                // The location must be set by this click. It feeds the builder, the
                // MIME lookup on the next line and the "url" extra.
                builder.setUri(getLocation());
                // The content type is inferred from the location's path; for example a path ending
                // in .m3u8 maps to the HLS MIME type. A type with no adaptive MIME gives a null
                // MIME type, leaving the player to detect the format.
                builder.setMimeType(Util.getAdaptiveMimeTypeForContentType(Util.inferContentType(Uri.parse(getLocation()))));
                MediaMetadata.Builder attributesBuilder = new MediaMetadata.Builder();
                attributesBuilder.setTitle("tv");
                builder.setMediaMetadata(attributesBuilder.build());
                final Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("channel_name", daznInfo.getName());
                intent.putExtra("url", getLocation());
                intent.putExtra("prefer_extension_decoders", isNonNullAndChecked(getPreferExtensionDecodersMenuItem()));
                // Exactly one MediaItem, the one built from this click's fields, is attached to
                // the intent.
                IntentUtil.addToIntent(ImmutableList.of(builder.build()), intent);
                Context launchContext = context;
                launchContext.startActivity(intent);
            });
            // Both focus flags let key navigation and touch give the row focus, which drives the
            // background swap below.
            layout.setFocusable(true);
            layout.setFocusableInTouchMode(true);
            layout.setOnFocusChangeListener((view, hasFocus) -> {
                if (hasFocus) {
                    layout.setBackgroundResource(R.drawable.circle_slider_click);
                } else {
                    layout.setBackgroundResource(R.drawable.circle_slider);
                }
            });
        }

        public ImageViewHolder(View itemView) {
            super(itemView);
            View view = itemView.findViewById(R.id.imageView);
            imageView = (ImageView) view;
            view = itemView.findViewById(R.id.imageViewFondo);
            imageViewFondo = (ImageView) view;
        }
    }

    /**
     * The accessors are public, so code outside the adapter sees the values from the most recent
     * click until the next click clears them.
     */
    public final UUID getDrmUuid() {
        return drmUuid;
    }

    public final void setDrmUuid(UUID drmUuid) {
        this.drmUuid = drmUuid;
    }

    public final String getLocation() {
        return location;
    }

    public final void setLocation(String location) {
        this.location = location;
    }

    public final MenuItem getPreferExtensionDecodersMenuItem() {
        return preferExtensionDecodersMenuItem;
    }

    public final void setPreferExtensionDecodersMenuItem(MenuItem preferExtensionDecodersMenuItem) {
        this.preferExtensionDecodersMenuItem = preferExtensionDecodersMenuItem;
    }

    public final String getScheme() {
        return scheme;
    }

    public final void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public final String getVideoLIC() {
        return videoLIC;
    }

    public final void setVideoLIC(String videoLIC) {
        this.videoLIC = videoLIC;
    }


}
