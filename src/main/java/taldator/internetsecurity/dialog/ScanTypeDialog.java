/*
 * A drop-down dialog that lists the scan types and sits at a given vertical offset from the top of
 * the window. onCreate pins the window to the top and moves it down by y. It then gives each of
 * the three rows a click handler that records that row's type number and closes the dialog. The
 * caller reads the choice with getSelectedType once the dialog has been dismissed.
 */
package taldator.internetsecurity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import taldator.internetsecurity.R;

/**
 * Drop-down list of the scan types, shown at a window y. A tap records the type (the pager
 * position of its page: 0 automatic periodic, 1 on demand, 2 file and folder) and dismisses.
 */
public class ScanTypeDialog extends Dialog {

    /**
     * The offset in pixels from the top of the window. It counts from the top only because
     * onCreate sets the gravity to TOP.
     */
    private final int y;
    /**
     * Stays -1 when the dialog is closed without a tap, for example by Back or a touch outside it.
     */
    private int selectedType = -1;

    public ScanTypeDialog(Context context, int y) {
        super(context);
        this.y = y;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_scan_type);
        Window window = getWindow();
        // With TOP gravity, params.y is a distance down from the top of the window, so y = 200
        // puts the list 200 px below it.
        window.setGravity(Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.y = y;
        window.setAttributes(params);
        // The number passed with each row is what getSelectedType returns, whatever order the rows
        // are bound in.
        bindType(R.id.scan_type_on_demand, 1);
        bindType(R.id.scan_type_automatic, 0);
        bindType(R.id.scan_type_file_and_folder, 2);
    }

    private void bindType(int viewId, final int type) {
        findViewById(viewId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is stored before dismiss, so a dismiss listener that reads
                // getSelectedType already sees the tap.
                selectedType = type;
                dismiss();
            }
        });
    }

    /**
     * @return the type tapped, or -1 while none is
     */
    public int getSelectedType() {
        return selectedType;
    }
}
