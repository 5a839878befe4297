/*
 * Home tab that lets the user pick a scan type, start a scan, open the last report, refresh the
 * engine database and switch real-time protection, with ButterKnife binding the views in
 * onCreateView and releasing them in onDestroyView. On the first view creation it runs
 * initTrialState once, guarded by the "issued_warning" flag in the "state_shared_preferences"
 * file, which also holds the "first_time_in" and "trial_start" keys. The protection display
 * depends on AppFlags.Ads.enabled: with it set the toggle stays enabled, otherwise an invalid
 * trial from AVApplication greys the toggle out and shows the disabled icon. Updates, page changes
 * and toggling go to the object from getParent(), and the overridden callbacks onUpdateStarted,
 * onUpdateFailed and updateStatus redraw the matching views.
 */
package taldator.internetsecurity.main;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.AppFlags;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.dialog.EmailDialog;
import taldator.internetsecurity.dialog.ScanTypeDialog;
import taldator.internetsecurity.dialog.TermsDialog;
import taldator.internetsecurity.model.ProtectionStatus;
import taldator.internetsecurity.status.ServiceState;
import taldator.internetsecurity.retrofit.DeviceRegistrar;
import taldator.internetsecurity.scanprogress.ScanProgressFragment;
import taldator.internetsecurity.scanreport.ScanReportFragment;

public class StartFragment extends TabFragment {
    private static final String TAG = StartFragment.class.getSimpleName();

    @BindView(R.id.select_scan_type)
    LinearLayout selectScanType;

    @BindView(R.id.current_scan_type_view)
    TextView currentScanTypeView;

    @BindView(R.id.start_scan_button)
    TextView startScanButton;

    @BindView(R.id.update_button)
    LinearLayout updateButton;

    @BindView(R.id.scan_report_button)
    LinearLayout scanReportButton;

    @BindView(R.id.app_enabled_button)
    LinearLayout appEnabledButton;

    /**
     * Visible while idle and hidden while an update runs; updateAvEngine only acts while it is
     * visible, so it doubles as the busy flag.
     */
    @BindView(R.id.update_image)
    ImageView updateImage;

    /**
     * Swapped with updateImage: shown during an update, hidden otherwise.
     */
    @BindView(R.id.update_progressbar)
    ProgressBar updateProgress;

    @BindView(R.id.app_enabled_state_icon)
    ImageView serviceStatusImage;

    @BindView(R.id.app_enabled_state_text)
    TextView serviceStatusText;

    public static StartFragment newInstance() {
        return new StartFragment();
    }

    /**
     * Handle from ButterKnife.bind; releasing it in onDestroyView sets every bound field back to
     * null.
     */
    private Unbinder unbinder;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_start, container, false);
        // Binding must come before setCurrentScanType and updateServiceStatusView, which both
        // write to bound views that would otherwise still be null.
        unbinder = ButterKnife.bind(this, rootView);
        // The label starts as on-demand (type 1) each time the view is built.
        setCurrentScanType(1);
        // The flag is written right after initTrialState, so trial setup and the terms dialog run
        // only on the first view creation ever; commit writes synchronously, so a quick relaunch
        // already sees it.
        SharedPreferences sp = getActivity().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        boolean issuedWarning = sp.getBoolean("issued_warning", false);
        if (!issuedWarning) {
            initTrialState();
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean("issued_warning", true);
            editor.commit();
        }
        // Draws the protection state; if the parent or its status is null, only the toggle's
        // enabled state changes and the icon and text keep their layout defaults.
        updateServiceStatusView();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unbinding before super leaves the view fields null, which is why the update callbacks
        // check for null.
        unbinder.unbind();
        super.onDestroyView();
    }

    // 1 = on demand, 0 = automatic periodic scan, anything else = file and folder scan
    private void setCurrentScanType(int scanType) {
        // Reads strings through getActivity(), so the fragment must be attached.
        if (scanType == 1) {
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.scan_on_demand));
        } else if (scanType == 0) {
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.automatic_period_scan));
        } else {
            currentScanTypeView.setText(getActivity().getResources().getString(R.string.file_and_folder_scan));
        }
    }

    @OnClick(R.id.select_scan_type)
    public void openSelectDialog() {
        // Window coordinates of the label; its top plus 3 pixels is passed as y to the
        // ScanTypeDialog constructor.
        int[] positions = new int[2];
        currentScanTypeView.getLocationInWindow(positions);
        int y = positions[1] + 3;
        ScanTypeDialog scanTypeDialog = new ScanTypeDialog(getActivity(), y);
        scanTypeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ScanTypeDialog typeDialog = (ScanTypeDialog) dialog;
                // A selected type of -1 means nothing was chosen, so the page stays as it is.
                if (typeDialog.getSelectedType() != -1) {
                    // The label briefly shows the chosen type, the parent switches to the page
                    // with that same index, then the label goes back to on-demand; any exception
                    // is printed and the dialog still closes.
                    try {
                        setCurrentScanType(typeDialog.getSelectedType());
                        getParent().selectPage(typeDialog.getSelectedType());
                        setCurrentScanType(1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        scanTypeDialog.show();
    }

    @OnClick(R.id.start_scan_button)
    public void startScanning() {
        // With ads enabled a scan always starts; otherwise it starts only while AVApplication
        // reports a valid trial, and an expired trial just shows a toast. Both starting paths set
        // the static ScanProgressFragment.startScanOnCreate flag before navigating.
        if (AppFlags.Ads.enabled) {
            ScanProgressFragment.startScanOnCreate = true;
            MainActivity parent = (MainActivity) getActivity();
            parent.getNavigator().navigateTo(ScanProgressFragment.newInstance(1));
        } else {
            if (AVApplication.isTrialValid()) {
                ScanProgressFragment.startScanOnCreate = true;
                MainActivity parent = (MainActivity) getActivity();
                parent.getNavigator().navigateTo(ScanProgressFragment.newInstance(1));
            } else {
                Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @OnClick(R.id.scan_report_button)
    public void goToLastReport() {
        ((MainActivity) getActivity()).getNavigator().navigateTo(ScanReportFragment.newInstance());
    }

    @OnClick(R.id.update_button)
    public void updateAvEngine() {
        // A hidden image means onUpdateStarted already ran, so taps during an update are ignored.
        if (updateImage.getVisibility() == View.VISIBLE) {
            getParent().updateDatabase();
        }
    }

    @OnClick(R.id.app_enabled_button)
    public void toggleRealTimeService() {
        // The screen is not redrawn here; it changes when updateStatus is called with the new
        // status.
        getParent().toggleProtection();
    }

    @Override
    public void onUpdateStarted() {
        // The null checks cover callbacks that arrive after onDestroyView cleared the bindings.
        if (updateImage != null && updateProgress != null) {
            updateImage.setVisibility(View.INVISIBLE);
            updateProgress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUpdateFailed() {
        if (updateImage != null && updateProgress != null) {
            // Restores the idle state so the update button responds to taps again.
            updateImage.setVisibility(View.VISIBLE);
            updateProgress.setVisibility(View.INVISIBLE);
        }
    }

    private void updateServiceStatusView() {
        Log.e(TAG, "setOptions: called");
        // Same decision as updateStatus, but reads the status from the parent; when the trial is
        // invalid the status is not consulted at all.
        if (AppFlags.Ads.enabled) {
            appEnabledButton.setEnabled(true);
            if (getParent() != null && getParent().getStatus() != null) {
                if (!getParent().getStatus().isRunning()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                } else {
                    serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_apenabled));
                    serviceStatusText.setText(R.string.ap_enabled_button);
                }
            }
        } else {
            if (!AVApplication.isTrialValid()) {
                serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_disabled));
                serviceStatusText.setText(R.string.ap_disabled);
                appEnabledButton.setEnabled(false);
            } else {
                appEnabledButton.setEnabled(true);
                if (getParent() != null && getParent().getStatus() != null) {
                    if (!getParent().getStatus().isRunning()) {
                        serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_disabled));
                        serviceStatusText.setText(R.string.ap_disabled);
                    } else {
                        serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_apenabled));
                        serviceStatusText.setText(R.string.ap_enabled_button);
                    }
                }
            }
        }
    }

    @Override
    public void updateStatus(ProtectionStatus status) {
        try {
            // status is dereferenced here, so a null status, like views already cleared by
            // unbinding, throws into the catch below and leaves the views as they were.
            Log.e(TAG, "refresh: ads : " + AppFlags.Ads.enabled + " realTimeServiceRunning : " + status.isRunning());
            if (AppFlags.Ads.enabled) {
                appEnabledButton.setEnabled(true);
                if (!status.isRunning()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                } else {
                    serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_apenabled));
                    serviceStatusText.setText(R.string.ap_enabled_button);
                }
            } else {
                if (!AVApplication.isTrialValid()) {
                    serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_disabled));
                    serviceStatusText.setText(R.string.ap_disabled);
                    appEnabledButton.setEnabled(false);
                } else {
                    appEnabledButton.setEnabled(true);
                    if (!status.isRunning()) {
                        serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_disabled));
                        serviceStatusText.setText(R.string.ap_disabled);
                    } else {
                        serviceStatusImage.setImageDrawable(AVApplication.getContext().getResources().getDrawable(R.drawable.icon_apenabled));
                        serviceStatusText.setText(R.string.ap_enabled_button);
                    }
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "refresh: " + e.toString());
        }
    }

    private void initTrialState() {
        // The first-launch branch needs all three: "first_time_in" absent or true, state TRIAL and
        // exactly 14 trial days. A TRIAL state with 10 days falls to the else branch and passes 10
        // to setScanMode.
        ServiceState serviceState = AVApplication.getServiceState();
        // First launch with a fresh 14-day trial: record when the trial started
        if (isFirstTimeIn() && serviceState.getState() == ServiceState.TRIAL && serviceState.getTrialDays() == 14) {
            // Marks the first launch as done and stores the trial start in epoch milliseconds.
            SharedPreferences preferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("first_time_in", false);
            editor.putLong("trial_start", System.currentTimeMillis());
            editor.commit();

            // The terms and registration dialogs appear only when ads are disabled.
            if (!AppFlags.Ads.enabled) {
                showTermsAndRegister();
            }
            AVApplication.setServiceEnabled(false);
        } else {
            if (serviceState.getState() == ServiceState.TRIAL) {
                AVApplication.setServiceEnabled(false);
                setScanMode(serviceState.getTrialDays());
            } else if (serviceState.getState() == ServiceState.EXPIRED) {
                AVApplication.setServiceEnabled(false);
            } else if (serviceState.getState() == ServiceState.ACTIVE) {
                AVApplication.setServiceEnabled(false);
            } else if (serviceState.getState() == ServiceState.LOCKED) {
                // LOCKED passes -1 to setScanMode, and the service is enabled only when ads are
                // disabled.
                setScanMode(-1);
                if (AppFlags.Ads.enabled) {
                    AVApplication.setServiceEnabled(false);
                } else {
                    AVApplication.setServiceEnabled(true);
                }
            }
        }
    }

    private void showTermsAndRegister() {
        try {
            TermsDialog termsDialog = new TermsDialog(getActivity(), new TermsDialog.Listener() {
                @Override
                public void onAccept() {
                    EmailDialog emailDialog = new EmailDialog(getActivity(), new EmailDialog.Listener() {

                        @Override
                        public void onEmailEntered(String registeredEmail) {
                            // Runs after the terms are accepted and an email is entered,
                            // registering that email together with the device's ANDROID_ID.
                            String androidId = Settings.Secure.getString(getActivity().getContentResolver(),
                                    Settings.Secure.ANDROID_ID);
                            DeviceRegistrar registrar = new DeviceRegistrar(getActivity());
                            registrar.register(registeredEmail, androidId);
                        }
                    });
                    emailDialog.show();
                }
            });
            termsDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setScanMode(int scanMode) {
        try {
            // A host that is not MainActivity throws ClassCastException and a detached fragment
            // throws NullPointerException; both are printed and the mode stays unchanged.
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.setScanMode(scanMode);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isFirstTimeIn() {
        SharedPreferences preferences = AVApplication.getContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Defaults to true, so a missing key counts as a first launch until initTrialState writes
        // false.
        return preferences.getBoolean("first_time_in", true);
    }
}
