/*
 * Wraps one BottomSheetDialog around a single inflated bottom_dialog_toast view and shows it in
 * one of two modes. showDialogProgresive hides the title, subtitle and update button, shows an
 * indeterminate progress bar, and makes the sheet non-cancelable. showDialogToast does the
 * reverse: it shows the title, message and update button, hides the progress bar, and makes the
 * sheet cancelable. Each mode sets the content view and every visibility it depends on, so one
 * instance can switch between modes without leaving the other mode's views showing.
 */
package com.google.android.exoplayer2.tvonlineplus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class showDialogToast {

    private final Context context;
    private final LayoutInflater layoutInflater;
    private final BottomSheetDialog bottomSheetDialog;
    private final View bottomSheetView;
    private final TextView text;
    private final TextView subtitulo;
    private final ProgressBar progressBar;
    private final TextView actualizar;

    public showDialogToast(Context context) {
        this.context = context;
        this.layoutInflater = LayoutInflater.from(context);
        this.bottomSheetDialog = new BottomSheetDialog(context);

        // Inflated once, with no parent, in the constructor; both show methods reuse this same
        // view as the dialog content.
        View inflate = layoutInflater.inflate(R.layout.bottom_dialog_toast, null);
        this.bottomSheetView = inflate;

        this.text = bottomSheetView.findViewById(R.id.titulo);
        this.subtitulo = bottomSheetView.findViewById(R.id.subtitulo);
        View findViewById = bottomSheetView.findViewById(R.id.progressBar);
        this.progressBar = (ProgressBar) findViewById;
        this.actualizar = bottomSheetView.findViewById(R.id.actualizar);
    }

    public final void setCancelable(boolean boleano) {
        bottomSheetDialog.setCancelable(boleano);
    }

    /**
     * The given function runs on every click of the update button, and calling this again replaces
     * the earlier action.
     */
    public final void setActualizar(Function0<Unit> funcion) {
        actualizar.setOnClickListener(view -> funcion.invoke());
    }
    /**
     * Has the same effect as setCancelable(false).
     */
    public final void Cancelable() {
        bottomSheetDialog.setCancelable(false);
    }

    /**
     * The dialog is final and created in the constructor, so this returns false for any
     * constructed instance.
     */
    public final boolean isNull() {
        return bottomSheetDialog == null;
    }

    public final void cancelar() {
        // Only hides the sheet; the views and dialog stay in place, so either show method can
        // display it again.
        bottomSheetDialog.dismiss();
    }

    public final void showDialogProgresive() {
        bottomSheetDialog.setContentView(bottomSheetView);
        bottomSheetDialog.setCancelable(false);
        text.setVisibility(View.GONE);
        subtitulo.setVisibility(View.GONE);
        actualizar.setVisibility(View.GONE);

        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        bottomSheetDialog.show();
    }

    public final void showDialogToast(String titulo, String mensaje) {
        bottomSheetDialog.setContentView(bottomSheetView);
        text.setText(titulo);
        subtitulo.setText(mensaje);
        progressBar.setVisibility(View.GONE);

        actualizar.setVisibility(View.VISIBLE);
        text.setVisibility(View.VISIBLE);
        bottomSheetDialog.setCancelable(true);
        subtitulo.setVisibility(View.VISIBLE);
        bottomSheetDialog.show();
    }

    public final LayoutInflater getLayoutInflater() {
        return layoutInflater;
    }

    public final BottomSheetDialog getBottomSheetDialog() {
        return bottomSheetDialog;
    }

    public final View getBottomSheetView() {
        return bottomSheetView;
    }

    public final TextView getText() {
        return text;
    }

    public final TextView getSubtitulo() {
        return subtitulo;
    }

    public final ProgressBar getProgressBar() {
        return progressBar;
    }

    public final TextView getActualizar() {
        return actualizar;
    }
}
