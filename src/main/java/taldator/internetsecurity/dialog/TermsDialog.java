/*
 * A terms-of-use dialog that can only be left by accepting. onCreate blocks Back and outside
 * touches, and the Accept button calls the listener before the dialog dismisses itself.
 */
package taldator.internetsecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import taldator.internetsecurity.R;

/**
 * Shows the app's terms of use with an Accept button; Accept tells the listener and dismisses.
 */
public class TermsDialog extends Dialog {

    /** Told when the user accepts the terms. */
    public interface Listener {
        void onAccept();
    }

    /**
     * Called from the Accept click and never checked for null, so the caller must supply one.
     */
    private final Listener listener;

    public TermsDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.terms_title);
        setContentView(R.layout.dialog_terms);
        // Without this, Back or a touch outside would close the dialog without onAccept being
        // called.
        setCancelable(false);
        findViewById(R.id.terms_accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs while the dialog is still showing, and dismiss follows it.
                listener.onAccept();
                dismiss();
            }
        });
    }
}
