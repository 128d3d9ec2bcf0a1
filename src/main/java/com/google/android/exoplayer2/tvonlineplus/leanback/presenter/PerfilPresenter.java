/*
 * Shows profile cards in a Leanback row, each bound to a DataModel.Result.Detail.
 * onCreateViewHolder must run before onBindViewHolder, because it sets the securePrefs and context
 * fields that binding reads. Without them, binding throws UninitializedPropertyAccessException.
 * Each card shows an integer read from encrypted preferences, except the item titled "Buscador",
 * which hides its image and shows that word in grey. Clicking a card calls
 * listFragment.refreshBuscar for "Buscador" and refreshPerfil for anything else, and focus swaps
 * the card background.
 */
package com.google.android.exoplayer2.tvonlineplus.leanback.presenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.google.android.exoplayer2.tvonlineplus.R;
import com.google.android.exoplayer2.tvonlineplus.leanback.ListFragment;
import com.google.android.exoplayer2.tvonlineplus.leanback.model.DataModel;
import com.google.android.exoplayer2.tvonlineplus.util.Preferences;

import kotlin.jvm.internal.Intrinsics;

public final class PerfilPresenter extends Presenter {
    /**
     * Set from the inflated view in onCreateViewHolder and used during binding to read the
     * preference key string and the text colors.
     */
    private Context context;
    private final ListFragment listFragment;
    /**
     * Replaced by a new Preferences instance on every onCreateViewHolder call, so the most
     * recently created holder's instance is the one binding uses.
     */
    private Preferences securePrefs;

    public PerfilPresenter(ListFragment fragment) {
        Intrinsics.checkNotNullParameter(fragment, "listFragment");
        this.listFragment = fragment;
    }

    /**
     * Integer division truncates: a 1080 px tall display with i = 10 gives 10800 / 100 = 108.
     */
    public final int getHeightInPercent(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (context.getResources().getDisplayMetrics().heightPixels * i) / 100;
    }

    /**
     * Computes widthPixels * i / 120 with integer division: a 1920 px wide display with i = 23
     * gives 44160 / 120 = 368.
     */
    public final int getWidthInPercent(Context context, int i) {
        Intrinsics.checkNotNullParameter(context, "context");
        return (context.getResources().getDisplayMetrics().widthPixels * i) / 120;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, Object obj) {
        View itemView;
        // Any object that is not a Detail becomes null, so clicks route to refreshPerfil and the
        // title-specific styling below is skipped.
        DataModel.Result.Detail detail = obj instanceof DataModel.Result.Detail ? (DataModel.Result.Detail) obj : null;
        LinearLayout linearLayout = (viewHolder == null || (itemView = viewHolder.view) == null) ? null : (LinearLayout) itemView.findViewById(R.id.relativeLayout);
        if (linearLayout != null) {
            // The lambda captures this bind's detail, and because Leanback reuses view holders,
            // each bind replaces the listener left by the previous item.
            linearLayout.setOnClickListener(view -> {
                String str = null;
                if (detail != null) {
                    str = detail.getTitle();
                }
                if (Intrinsics.areEqual(str, "Buscador")) {
                    this.listFragment.refreshBuscar();
                } else {
                    this.listFragment.refreshPerfil();
                }
            });
            linearLayout.setOnFocusChangeListener((view, z) -> {
                linearLayout.setBackgroundResource(
                        z ? R.drawable.button : R.drawable.leanback_button_noclick);
            });
            // Each bind starts from the unfocused background, the same one the focus listener sets
            // when focus is lost.
            linearLayout.setBackgroundResource(R.drawable.leanback_button_noclick);
        }
        TextView textView2 = (viewHolder == null || (itemView = viewHolder.view) == null) ? null : (TextView) itemView.findViewById(R.id.textViewLeanback);
        ImageView imageView2 = (viewHolder == null || (itemView = viewHolder.view) == null) ? null : (ImageView) itemView.findViewById(R.id.imageViewLeanback);

        // Throws if onCreateViewHolder has not yet assigned securePrefs.
        Preferences preferences = this.securePrefs;
        if (preferences != null) {
            Context context = this.context;
            if (context != null) {
                String string = context.getString(R.string._7);
                Intrinsics.checkNotNullExpressionValue(string, "context.getString(R.string._7)");
                // The key comes from a string resource, and 0 is shown when no value is stored.
                // For the "Buscador" item this text is overwritten below.
                int i = preferences.getInt(string, 0);
                if (textView2 != null) {
                    textView2.setText(String.valueOf(i));
                    textView2.setTextColor(context.getResources().getColor(R.color.perfil_text));
                }
                if (detail != null) {
                    // GONE removes the image from layout for the search card. Other titles set it
                    // VISIBLE again, since a reused holder may have been hidden by an earlier
                    // "Buscador" bind.
                    if (Intrinsics.areEqual(detail.getTitle(), "Buscador")) {
                        if (imageView2 != null) {
                            imageView2.setVisibility(View.GONE);
                        }
                        if (textView2 != null) {
                            textView2.setText("Buscador");
                        }
                        if (textView2 != null) {
                            Context context2 = this.context;
                            if (context2 != null) {
                                textView2.setTextColor(context2.getResources().getColor(R.color.grey_20));
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("context");
                                throw null;
                            }
                        }
                    } else if (imageView2 != null) {
                        imageView2.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("context");
                throw null;
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("securePrefs");
            throw null;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the view gets layout params from the parent without being
        // added to it. The parent must be non-null for the checks below to pass.
        View inflate = LayoutInflater.from(viewGroup != null ? viewGroup.getContext() : null).inflate(R.layout.perfil_view, viewGroup, false);
        ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
        Context context = inflate.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "view.context");
        this.securePrefs = new Preferences(context);
        Context context2 = inflate.getContext();
        Intrinsics.checkNotNullExpressionValue(context2, "view.context");
        this.context = context2;
        Intrinsics.checkNotNull(viewGroup);
        Context context3 = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue(context3, "parent!!.context");
        // Sizes the card to 23/120 of the display width and 10 percent of the display height, as
        // computed by the two helpers above.
        layoutParams.width = getWidthInPercent(context3, 23);
        Context context4 = viewGroup.getContext();
        Intrinsics.checkNotNullExpressionValue(context4, "parent!!.context");
        layoutParams.height = getHeightInPercent(context4, 10);
        return new ViewHolder(inflate);
    }

    /**
     * Nothing is released here, because the next bind replaces both listeners.
     */
    @Override
    public void onUnbindViewHolder(ViewHolder viewHolder) {
    }
}
