/*
 * Shows one stored scan from history. newInstance puts the item's id into the arguments, and
 * onCreateView asks ScanReportPresenter for that report, or for the latest when no id is present.
 * onReportLoaded writes the date and time, files scanned, scan type with issue count and an icon
 * before requesting the threats. onThreatsLoaded hands the threats to a ReportHistoryAdapter.
 * Unlike ScanReportFragment, it keeps no report field and loads again on every view creation.
 */
package taldator.internetsecurity.scanreport;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.ReportHistoryAdapter;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.model.ReportItem;
import taldator.internetsecurity.repository.ThreatRepositoryImpl;
import taldator.internetsecurity.utilities.AppExecutors;
import taldator.internetsecurity.views.DividerDecoration;

import java.util.ArrayList;
import java.util.List;

public class ScanReportHistoryFragment extends BaseFragment implements ScanReportContract.ScanReportView {

    private static final String TAG = ScanReportHistoryFragment.class.getSimpleName();
    private Unbinder unbinder;
    private ScanReportPresenter presenter;
    private ReportHistoryAdapter reportAdapter;

    @BindView(R.id.report_icon) ImageView reportIcon;
    @BindView(R.id.report_first_line) TextView reportFirstLine;
    @BindView(R.id.report_second_line) TextView reportSecondLine;
    @BindView(R.id.report_third_line) TextView reportThirdLine;
    @BindView(R.id.threats_list) RecyclerView threatsList;


    /**
     * Only the id is stored; the report itself is loaded afresh through the presenter.
     */
    public static ScanReportHistoryFragment newInstance(HistoryItem item) {
        Bundle args = new Bundle();
        args.putLong("report_id", item.getId());
        ScanReportHistoryFragment fragment = new ScanReportHistoryFragment();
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
        // The instance is retained, but each new view still reloads because no report is cached
        // here.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_scan_history_report, container, false);
        unbinder = ButterKnife.bind(this, view);
        // The repository gets the application instance from AVApplication rather than the
        // activity.
        presenter = new ScanReportPresenter(new ThreatRepositoryImpl(AVApplication.getInstance()), this);
        threatsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        DividerDecoration dividerDecoration = new DividerDecoration(dividerDrawable);
        threatsList.addItemDecoration(dividerDecoration);
        reportAdapter = new ReportHistoryAdapter(getActivity(), new ArrayList<>(0));
        threatsList.setAdapter(reportAdapter);

        // -1 is the missing-id default, so both missing arguments and a stored id of -1 fall back
        // to the latest report.
        if (getArguments() != null && getArguments().getLong("report_id", -1) != -1) {
            presenter.loadReport(getArguments().getLong("report_id"));
        } else {
            presenter.loadLastReport();
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCurrentSection(4);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (threatsList != null)
            threatsList.setAdapter(null);
        reportAdapter = null;
    }

    /********* ScanReport View methods **********/

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onReportLoaded(HistoryItem report) {

        try {
            // Types 0 to 3 pick a label; any other type leaves it empty, so the third line starts
            // with the count.
            String scanTypeLabel = "";
            // Types 0 to 3 select a scan-type label. Any other value leaves scanTypeLabel empty, so
            // the third line starts with the count.
            switch (report.getType()) {
                case 0:
                    scanTypeLabel = getString(R.string.history_scheduled_scan);
                    break;
                case 1:
                    scanTypeLabel = getString(R.string.history_on_demand_scan);
                    break;
                case 2:
                    scanTypeLabel = getString(R.string.history_real_time_scan);
                    break;
                case 3:
                    scanTypeLabel = getString(R.string.history_custom_scan);
                    break;
            }

            // The date and time of the same timestamp are joined with a space.
            String firstLineDateTime = AppExecutors.formatDate(report.getTimestamp()) + " " + AppExecutors.formatTime(report.getTimestamp());

            reportFirstLine.setText(firstLineDateTime);

            String secondLine = report.getFilesScanned() + getString(R.string.files_scanned);
            reportSecondLine.setText(secondLine);

            // The label is concatenated directly with the count. For example, type 1 with 7 issues
            // gives the on-demand label, then 7, then the issues_history text, with no separator
            // added.
            String thirdLine = scanTypeLabel + report.getIssuesCount() + getString(R.string.issues_history);
            reportThirdLine.setText(thirdLine);

            // Any count above zero gets the issues icon; otherwise the no-issues icon.
            if(report.getIssuesCount() > 0) {
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_found));
            } else {
                reportIcon.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.ic_issues_no));
            }

            // Threats are requested only after the header is filled. Only
            // Resources.NotFoundException is caught; it skips this request and leaves the list
            // empty. Other exceptions, such as from a null report, propagate to the caller.
            presenter.loadThreats(report.getId());
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * No summary redraw follows, since onReportLoaded already drew the header.
     */
    @Override
    public void onThreatsLoaded(List<ReportItem> reports) {
        reportAdapter.setReports(reports);
    }

    @Override
    public void reloadLastReport() {
        presenter.loadLastReport();
    }
}
