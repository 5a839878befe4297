/*
 * Shows a scan result. On creation the fragment asks ScanReportPresenter for a report, by id from
 * the arguments or else the latest one. onReportLoaded stores the report and requests its threats;
 * onThreatsLoaded fills the adapter and picks one of four layouts from the report. The user can
 * mark selected threats deleted or ignored, which the presenter resolves. Going back to the main
 * screen also sets ScanProgressFragment to start a scan the next time its view is created.
 */
package taldator.internetsecurity.scanreport;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.ReportAdapter;
import taldator.internetsecurity.main.MainFragment;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.repository.ThreatRepositoryImpl;
import taldator.internetsecurity.scanprogress.ScanProgressFragment;
import taldator.internetsecurity.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class ScanReportFragment extends BaseFragment implements ScanReportContract.ScanReportView {

    private static final String TAG = ScanReportFragment.class.getSimpleName();
    private Unbinder unbinder;
    private ScanReportPresenter presenter;
    private ReportAdapter reportAdapter;
    /**
     * The report being shown, from which updateReportViews picks the layout. It stays null until a
     * load returns, and null draws the no-data message.
     */
    private HistoryItem report;
    /**
     * Empty list given to the adapter at creation. Later data reaches the adapter through
     * setReports, not through this field.
     */
    private List<ReportItem> threats = new ArrayList<>(0);

    @BindView(R.id.last_present) LinearLayout lastPresent;
    @BindView(R.id.last_present_no_issues) LinearLayout lastPresentNoIssues;
    @BindView(R.id.error_message) TextView errorMsg;
    @BindView(R.id.report_icon) ImageView reportIcon;
    @BindView(R.id.report_first_line) TextView reportFirstLine;
    @BindView(R.id.report_second_line) TextView reportSecondLine;
    @BindView(R.id.report_second_line_no_issues) TextView secondLineNoIssues;
    @BindView(R.id.report_third_line) TextView reportThirdLine;
    @BindView(R.id.threats_list) RecyclerView threatsList;
    @BindView(R.id.ignore_delete_buttons) LinearLayout deleteIgnoreButtons;
    @BindView(R.id.back_to_main) TextView backToMain;

    public static ScanReportFragment newInstance() {

        return new ScanReportFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        // The retained instance keeps report across configuration changes. That is why
        // onCreateView redraws from the field when state is saved and the report was kept.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan_report, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The presenter and repository are rebuilt with each view, while report survives in the
        // retained instance.
        presenter = new ScanReportPresenter(new ThreatRepositoryImpl(getActivity()), this);
        threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(dividerDrawable);
        threatsList.addItemDecoration(dividerDecoration);
        reportAdapter = new ReportAdapter(getActivity(), threats,  listener);
        threatsList.setAdapter(reportAdapter);
        // Loads from the repository on first creation, and when the report was not retained (the
        // process was killed); otherwise recreation reuses the retained report.
        // The -1 default means "no id", so a stored id of -1 loads the last report instead.
        if(savedInstanceState == null || report == null) {
            if (getArguments() != null && getArguments().getLong("report_id", -1) != -1) {
                presenter.loadReport(getArguments().getLong("report_id"));
            } else {
                presenter.loadLastReport();
            }
        } else {
            updateReportViews();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCurrentSection(3);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /********* ScanReport View methods **********/

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    /**
     * Stores the report first, then asks for its threats, and the views are drawn in
     * onThreatsLoaded. A null report makes getId throw; the catch then draws at once and the
     * no-data message appears.
     */
    @Override
    public void onReportLoaded(HistoryItem report) {
        try {
            this.report = report;
            presenter.loadThreats(report.getId());
        } catch (Exception e) {
            updateReportViews();
        }
    }

    /**
     * An adapter failure is printed and skipped, so the summary still redraws.
     */
    @Override
    public void onThreatsLoaded(List<ReportItem> threats) {
        try {
            reportAdapter.setReports(threats);
        } catch (Exception e) {
            e.printStackTrace();
        }
        updateReportViews();
    }

    /**
     * Hides every section, then shows exactly one. No report gives the no-data message, and a
     * deleted report gives its own message. Zero issues gives the plain summary with a back
     * button, and anything else gives the issues summary. Exceptions, for example after the views
     * were unbound, are printed rather than thrown.
     */
    private void updateReportViews() {
        try {
            errorMsg.setVisibility(View.GONE);
            lastPresent.setVisibility(View.GONE);
            lastPresentNoIssues.setVisibility(View.GONE);
            deleteIgnoreButtons.setVisibility(View.GONE);
            backToMain.setVisibility(View.GONE);
            if(report == null) {
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.no_data_available);
            } else if(report.isDeleted()) {
                errorMsg.setVisibility(View.VISIBLE);
                errorMsg.setText(R.string.last_report_deleted);
            } else if(report.getIssuesCount() == 0) {
                lastPresentNoIssues.setVisibility(View.VISIBLE);
                String firstLine = report.getFilesScanned() + getString(R.string.files_scanned);
                secondLineNoIssues.setText(firstLine);
                backToMain.setVisibility(View.VISIBLE);
            } else {
                lastPresent.setVisibility(View.VISIBLE);
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_found));
                String firstLine = report.getIssuesCount() + getString(R.string.issues_found);
                String secondLine = report.getFilesScanned() + getString(R.string.files_scanned);
                String thirdLine = getString(R.string.you_are_in_danger);
                reportFirstLine.setText(firstLine);
                reportSecondLine.setText(secondLine);
                reportThirdLine.setText(thirdLine);
                // Outstanding issues are the issue count minus deleted and ignored ones. With 5
                // issues, 3 deleted and 2 ignored, 0 remain and only the back button shows. With 3
                // deleted and 1 ignored, 1 remains and the delete and ignore buttons show.
                if ((report.getIssuesCount() - (report.getDeletedCount() + report.getIgnoredCount())) == 0) {
                    backToMain.setVisibility(View.VISIBLE);
                } else {
                    deleteIgnoreButtons.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void reloadLastReport() {
        presenter.loadLastReport();
    }

    @OnClick(R.id.delete_threats)
    public void deleteSelectedThreats(View view) {
        // Delete uses slot 1 of each item's resolution options and ignore uses slot 0. The
        // selected items are changed in place before the presenter resolves them.
        List<ReportItem> selectedThreats = reportAdapter.getSelectedReports();
        for(ReportItem report : selectedThreats) {
            report.setStatus(report.getResolutionOptions()[1]);
        }
        presenter.resolveThreats(selectedThreats);
    }

    @OnClick(R.id.ignore_threats)
    public void ignoreSelectedThreats(View view) {
        // Same steps as delete, but with slot 0 of the resolution options.
        List<ReportItem> selectedThreats = reportAdapter.getSelectedReports();
        for(ReportItem report : selectedThreats) {
            report.setStatus(report.getResolutionOptions()[0]);
        }
        presenter.resolveThreats(selectedThreats);
    }

    @OnClick(R.id.back_to_main)
    public void goToMain() {
        // Setting the static flag before navigating makes the next ScanProgressFragment view that
        // is created start a scan with its own scan_type argument.
        ScanProgressFragment.startScanOnCreate = true;
        ((MainActivity) getActivity()).getNavigator().showFragment(MainFragment.newInstance(), "MainFragment", true, 1, 1);
    }

    /**
     * Passed to ReportAdapter. The interface declares no methods, so this listener carries no
     * callbacks.
     */
    ReportActionListener listener = new ReportActionListener() {

    };
    public interface ReportActionListener {

    }
}
