/*
 * Collects an email address in a dialog that can only be left through OK with a valid address. The
 * check runs in the OK click handler, and the listener receives the trimmed address before the
 * dialog dismisses.
 */
package taldator.internetsecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import taldator.internetsecurity.R;

/**
 * Asks for the user's email address. OK with an empty or malformed address shows an error on the
 * field and keeps the dialog; a good address goes to the listener and the dialog closes.
 */
public class EmailDialog extends Dialog {

    /** Told the address the user entered. */
    public interface Listener {
        void onEmailEntered(String email);
    }

    private final Listener listener;

    public EmailDialog(Context context, Listener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.email_title);
        setContentView(R.layout.dialog_email);
        // Back presses and outside touches can't close it, so the OK path is the only way out.
        setCancelable(false);
        final EditText emailField = (EditText) findViewById(R.id.email_field);
        findViewById(R.id.email_ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed first, so surrounding spaces neither fail the check nor get passed on.
                String email = emailField.getText().toString().trim();
                // The whole string must match Patterns.EMAIL_ADDRESS; an empty string never does.
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailField.setError(getContext().getString(R.string.email_invalid));
                    return;
                }
                listener.onEmailEntered(email);
                dismiss();
            }
        });
    }
}
