/*
 * Shows a running scan. The fragment starts the scan through ScanProgressPresenter when the static
 * startScanOnCreate flag is set. Otto bus events for scan start, progress, completion and
 * interruption only copy their figures into fields. A self-reposting Runnable redraws the views
 * from those fields every 100 ms once a Handler exists. When the scan completes, is interrupted,
 * or is found not running on resume, the fragment stops the loop, draws a last frame and replaces
 * itself with ScanReportFragment. Bus registration follows onResume and onPause.
 */
package taldator.internetsecurity.scanprogress;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.squareup.otto.Subscribe;

import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.BusHolder;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.events.ScanCompletedEvent;
import taldator.internetsecurity.events.ScanInterruptedEvent;
import taldator.internetsecurity.events.ScanProgressEvent;
import taldator.internetsecurity.events.ScanStartEvent;
import taldator.internetsecurity.repository.ScanLauncher;
import taldator.internetsecurity.scanner.ScanningService;
import taldator.internetsecurity.scanreport.ScanReportFragment;
import taldator.internetsecurity.utilities.AppExecutors;
import taldator.internetsecurity.views.CircularProgressBar;

public class ScanProgressFragment extends BaseFragment implements ScanProgressContract.ScanProgressView {

    private final String TAG = getClass().getSimpleName();
    private Unbinder unbinder;
    private ScanProgressPresenter presenter;

    @BindView(R.id.scan_progress_bar) ProgressBar indeterminateProgressBar;
    @BindView(R.id.custom_progressBar) CircularProgressBar progressBarView;
    @BindView(R.id.number_of_issues_found) TextView issuesView;
    @BindView(R.id.current_file) TextView currentFileView;
    @BindView(R.id.files_scanned) TextView filesScanned;
    @BindView(R.id.scan_status) TextView scanStatus;
    @BindView(R.id.stop_scan) ImageView stopScan;

    private Handler handler;
    /**
     * ScanStartEvent sets this to true, and completion or interruption sets it back to false.
     */
    private boolean scanRunning = false;
    /**
     * Static, so it is shared by all instances and outlives any one fragment.
     * ScanReportFragment.goToMain sets it, and onCreateView consumes it, so only the next created
     * view starts a scan.
     */
    public static boolean startScanOnCreate = false;

    /**
     * Redraws, then reposts itself after 100 ms. The finally block keeps the loop going even when
     * updateViews throws. stopUpdates ends the loop by removing the pending post.
     */
    Runnable updateRunnable = new Runnable() {

        @Override
        public void run() {
            try {
                updateViews();
            } finally {
                if(handler !=null) {
                    handler.postDelayed(updateRunnable, 100);
                }
            }
        }

    };

    /**
     * The scan type travels in the arguments bundle under "scan_type", where onCreateView reads it
     * when it starts a scan.
     */
    public static ScanProgressFragment newInstance(int scanType) {

        ScanProgressFragment fragment = new ScanProgressFragment();
        Bundle args = new Bundle();
        args.putInt("scan_type", scanType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // A retained instance keeps handler, scanRunning and the last progress figures when the
        // activity is recreated, so the loop resumes with the same values.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan_progress, container, false);
        unbinder = ButterKnife.bind(this, view);
        // A new presenter is built for each view around the shared ScanLauncher instance.
        presenter = new ScanProgressPresenter(ScanLauncher.getInstance(), this);

        if(startScanOnCreate) {
            // The Handler is only created here. Without it, unless a retained instance already has
            // one, the update loop draws once and posts nothing further.
            handler = new Handler();
            presenter.startScan(getArguments().getInt("scan_type"));
            // Clearing the flag right after starting keeps a recreated view from launching a
            // second scan.
            startScanOnCreate = false;
        }
        return view;
    }

    @Override
    public void onResume() {

        super.onResume();

        // The posted check runs after onResume has returned, by which point the bus is registered.
        new Handler().post(new Runnable() {
            @Override
            public void run() {

                // Both halves of the condition reduce to "service not running", whatever
                // scanRunning holds. That case is treated as a finished scan and goes to the
                // report; otherwise the redraw loop starts.
                if((scanRunning && !ScanningService.isRunning()) ||
                    (!scanRunning && !ScanningService.isRunning())) {
                    stopUpdates();
                    updateViews();
                    ((MainActivity) getActivity()).getNavigator().showFragment(ScanReportFragment.newInstance(), "ScanReportFragment", true, 1, 1);
                } else {
                    startUpdates();
                }
            }
        });

        // Events posted while paused are not received. The service check in onResume covers a scan
        // that ended in the meantime.
        BusHolder.bus.register(this);

    }

    @Override
    public void onPause() {

        BusHolder.bus.unregister(this);
        stopUpdates();

        super.onPause();
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        unbinder.unbind();
    }

    @OnClick(R.id.stop_scan)
    public void stopScanning() {
        // Only the status text changes at once. The screen moves to the report when the
        // interruption or completion event arrives.
        scanStatus.setText(R.string.interrupting);
        presenter.stopScan();
    }

    /**
     * The first redraw runs synchronously on the caller's thread; later ones come from handler
     * posts.
     */
    void startUpdates() {
        updateRunnable.run();
    }

    /**
     * Removes the pending redraw, then queues one more redraw on the main thread so the last
     * stored figures are shown. Does nothing when no Handler was created.
     */
    void stopUpdates() {
        if(handler != null) {
            handler.removeCallbacks(updateRunnable);
            AppExecutors.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateViews();
                }
            });
        }
    }

    /**
     * Last figures received from the bus. The event handlers write them, and updateViews reads
     * them.
     */
    private int issuesFound;
    private float progress;
    private String currentFile;
    private int filesCount;

    @Subscribe
    public void onScanStart(ScanStartEvent event) {
        scanRunning = true;
    }

    /**
     * Only stores the figures. Drawing comes from the timer loop, so frequent events cause at most
     * one redraw per 100 ms.
     */
    @Subscribe
    public void onProgressUpdate(ScanProgressEvent event) {
        issuesFound = event.getIssuesFound();
        progress = event.getProgress();
        currentFile = event.getCurrentFile();
        filesCount = event.getFilesCount();
    }

    @Subscribe
    public void onScanningCompleted(ScanCompletedEvent event) {
        scanRunning = false;
        issuesFound = event.getIssuesFound();
        progress = event.getProgress();
        currentFile = event.getCurrentFile();
        filesCount = event.getFilesCount();
        stopUpdates();
        updateViews();
        ((MainActivity) getActivity()).getNavigator().showFragment(ScanReportFragment.newInstance(), "ScanReportFragment", true, 1, 1);
    }

    @Subscribe
    public void onScanningInterrupted(ScanInterruptedEvent event) {
        scanRunning = false;
        issuesFound = event.getIssuesFound();
        progress = event.getProgress();
        currentFile = event.getCurrentFile();
        filesCount = event.getFilesCount();
        stopUpdates();
        updateViews();
        ((MainActivity) getActivity()).getNavigator().showFragment(ScanReportFragment.newInstance(), "ScanReportFragment", true, 1, 1);
    }

    /**
     * Paths longer than 30 characters are cut to their last 30: a 45-character path shows
     * characters 15 to 44. Any exception, such as from currentFile still being null before the
     * first event or from views already unbound, is swallowed so the timer loop keeps running.
     */
    public void updateViews() {
        try {
            issuesView.setText(String.valueOf(issuesFound));
            progressBarView.setProgress(progress);
            if(currentFile.length() > 30) {
                currentFileView.setText(currentFile.substring(currentFile.length() - 30));
            } else {
                currentFileView.setText(currentFile);
            }
            filesScanned.setText(filesCount + getString(R.string.progress_files_scanned));
        } catch (Exception e) {

        }
    }

}
