package com.google.android.exoplayer2.tvonlineplus.adapter;

import a2.m_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.b_2;
import com.google.android.exoplayer2.tvonlineplus.IntentUtil;
import com.google.android.exoplayer2.tvonlineplus.ListaItem;
import com.google.android.exoplayer2.tvonlineplus.PlayerActivity;
import com.google.android.exoplayer2.tvonlineplus.R;

import f1.d_2;

import j2.y;

import j5.u0_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import o2.e_2;

import s2.g_2;

import v5.q_2;

import x7.x_2;

import y2.i_2;
import y2.r1_2;
import y2.x1_2;

/**
 * Each row shows an item's icon twice and opens PlayerActivity on click. The playback fields below
 * belong to the whole adapter, not to one row. Each click overwrites only the values the clicked
 * item supplies as non-null.
 */
public final class ImageAdapter extends RecyclerView.e_2<ImageAdapter.ImageViewHolder> {

    private final Context context;
    private final ArrayList<ListaItem> imageUrls;
    private String location;
    private MenuItem preferExtensionDecodersMenuItem;
    private String scheme;
    private UUID drmUuid;
    private String videoLIC;

    public ImageAdapter(Context context, ArrayList<ListaItem> imageUrls) {
        e_2.f(context, "context");
        e_2.f(imageUrls, "imageUrls");
        this.context = context;
        this.imageUrls = imageUrls;
    }

    /**
     * A menu item that was never set counts as unchecked, so the intent extra defaults to false.
     */
    private boolean isNonNullAndChecked(MenuItem menuItem) {
        return menuItem != null && menuItem.isChecked();
    }

    /**
     * Rounds to the nearest pixel. For example, 5 dp at density 2.0 gives 10 px, and at density
     * 1.5, 7.5 rounds to 8 px.
     */
    public final int dpToPx(int dp, Context context) {
        e_2.f(context, "context");
        float scale = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * scale);
    }

    /**
     * Three known scheme names map to fixed constants. Any other string falls through to UUID
     * parsing.
     */
    public final UUID getDrmUuid(String typeString) {
        String lowercasedTypeString = d_2.h(typeString);
        if (lowercasedTypeString != null) {
            switch (lowercasedTypeString) {
                case "widevine":
                    return i_2.d;
                case "playready":
                    return i_2.e;
                case "clearkey":
                    return i_2.c;
                default:
                    break;
            }
        }
        // A string that is neither a known name nor a valid UUID yields null instead of throwing.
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
        e_2.f(holder, "holder");
        ListaItem imageUrl = imageUrls.get(position);
        e_2.e(imageUrl, "imageUrls[position]");
        holder.bind(imageUrl);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        e_2.f(parent, "parent");
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_image, parent, false);
        e_2.e(view, "view");
        return new ImageViewHolder(view);
    }

    public final class ImageViewHolder extends RecyclerView.b0_2 {
        private final ImageView imageView;
        private final ImageView imageViewFondo;

        /**
         * This runs on every rebind, so the click and focus listeners are replaced each time with
         * ones capturing the current item.
         */
        public final void bind(final ListaItem daznInfo) {
            e_2.f(daznInfo, "daznInfo");
            // Load image using Glide
            b_2.e(context)
                    .m(daznInfo.getIcon())
                    .a((new g_2()).f())
                    .B(imageView);
            // With the same 5 dp, a density of 3.0 gives a radius of 15 px.
            int cornerRadius = dpToPx(5, context);
            int blurRadius = 65;
            db.b_2 blurTransform = new db.b_2(blurRadius);
            s2.a_2 blurredRequestOptions = (g_2) new g_2()
                    .r(blurTransform, true)
                    .f();
            // These run after the options from the previous statement, and their order in the
            // array is the order they are applied.
            m_2[] transformations = {new j2.i_2(), new y(cornerRadius)};
            s2.a_2 combinedOptions = blurredRequestOptions.r(new a2.g_2<>(transformations), true);
            e_2.e(combinedOptions, "bitmapTransform(BlurTran…dedCorners(cornerRadius))");
            g_2 combinedRequestOptions = (g_2) combinedOptions;
            // Same icon as the front image, loaded again with the combined transformations into
            // the background view.
            b_2.e(context)
                    .m(daznInfo.getIcon())
                    .a(combinedRequestOptions)
                    .B(imageViewFondo);
            RelativeLayout layout = itemView.findViewById(R.id.relativeLayout);
            layout.setOnClickListener(view -> {
                // Any exception while reading the item aborts the launch after showing a short
                // toast.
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
                // A null or empty scheme leaves the previous drmUuid in place. An unrecognized
                // scheme sets it to null.
                if (getScheme() != null && !getScheme().isEmpty()) {
                    setDrmUuid(getDrmUuid(String.valueOf(getScheme())));
                }
                r1_2.c_2 builder = (new r1_2.c_2());
                HashMap<String, String> extraHttpRequestHeaders = new HashMap<>();
                // The license URI and the empty header map are applied only when a non-empty
                // license value is present.
                if (getVideoLIC() != null && !getVideoLIC().isEmpty()) {
                    builder.e.d(extraHttpRequestHeaders);
                    builder.c(getVideoLIC());
                }
                // DRM settings on the builder are applied only when the scheme resolved to a UUID.
                if (getDrmUuid() != null) {
                    builder.d(x_2.z(2, 1));
                    builder.e.a = getDrmUuid();
                }
                // The location must be set by this or an earlier click. It feeds the builder, the
                // MIME lookup on the next line and the "url" extra.
                builder.g(getLocation());
                builder.c = u0_2.t(u0_2.T(Uri.parse(getLocation())));
                x1_2.a_2 attributesBuilder = (new x1_2.a_2());
                attributesBuilder.a = "tv";
                builder.k = new x1_2(attributesBuilder);
                e_2.c(context);
                final Intent intent = new Intent(context, PlayerActivity.class);
                intent.putExtra("channel_name", daznInfo.getName());
                intent.putExtra("url", getLocation());
                intent.putExtra("prefer_extension_decoders", isNonNullAndChecked(getPreferExtensionDecodersMenuItem()));
                IntentUtil.addToIntent(q_2.c(builder.a()), intent);
                Context launchContext = context;
                e_2.c(launchContext);
                launchContext.startActivity(intent);
            });
            // Touch-mode focusability lets the row take focus by key navigation as well as touch.
            // The listener below swaps the background drawable to mark the focused row.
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
            e_2.f(itemView, "itemView");
            super(itemView);
            View view = itemView.findViewById(R.id.imageView);
            e_2.e(view, "itemView.findViewById(R.id.imageView)");
            imageView = (ImageView) view;
            view = itemView.findViewById(R.id.imageViewFondo);
            e_2.e(view, "itemView.findViewById(R.id.imageViewFondo)");
            imageViewFondo = (ImageView) view;
        }
    }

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
