/*
 * Lets the user browse the device storage and pick files for a custom scan. The stack holds the
 * folders opened from the root, and its top is the one listed. The parent does the I/O: listFolder
 * answers in onItemsFound, loadScanReport in onScanReportLoaded, and saveScanReport in
 * onScanReportSaved. So onCreate restores the stored browse state, and the scan button stores it
 * again and moves to the progress screen. Ticks are kept by path in selected, so they survive
 * moving between folders and are put back on each new listing.
 */
package taldator.internetsecurity.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.AppFlags;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.FileAdapter;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.scanprogress.ScanProgressFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * File and folder scan tab: browses the storage from its root, keeps the files ticked in any
 * folder, and starts a custom scan of them. The folder and the ticks are stored through the parent
 * (saveScanReport) and restored when the tab is created (loadScanReport).
 */
public class FileAndFolderScanFragment extends TabFragment {

    /**
     * What a row of the file list reports.
     */
    public interface FileActionListener {
        /**
         * The adapter calls these when a row's box is ticked or unticked, and when a row is
         * tapped.
         */
        void onFileSelected(FileItem item);
        void onFileDeselected(FileItem item);
        void onFileClicked(FileItem item);
    }

    /** The folders opened from the storage root; the top one is shown. */
    private Stack<FileItem> stack = new Stack<>();
    /** The ticked files, from any folder. */
    private List<FileItem> selected = new ArrayList<>();
    /**
     * Kept across view recreation because the fragment instance outlives its views; onCreateView
     * reuses its files.
     */
    private FileAdapter adapter;
    private TextView pathView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists. The answer, onScanReportLoaded, replaces the stack and
        // ticks and then lists the top folder.
        getParent().loadScanReport();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_file_and_folder_scan, container, false);
        pathView = (TextView) view.findViewById(R.id.folder_path);
        progressBar = (ProgressBar) view.findViewById(R.id.files_progress);
        RecyclerView filesList = (RecyclerView) view.findViewById(R.id.files_list);
        filesList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A view made again (the tab was left) shows the folder already listed.
        adapter = new FileAdapter(adapter == null ? new ArrayList<FileItem>() : adapter.getFiles(),
                listener, getActivity());
        filesList.setAdapter(adapter);
        // Empty until a stored report is loaded, so the path line stays blank until then.
        if (!stack.isEmpty()) {
            pathView.setText(stack.peek().getPath());
        }
        pathView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom of the stack is the storage root.
                if (stack.size() > 1) {
                    stack.pop();
                    listTopFolder();
                }
            }
        });
        view.findViewById(R.id.scan_selected_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scanSelected();
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        // The view references are cleared so that the null checks in listTopFolder and showLoading
        // skip views that are gone, while the parent's callbacks can still arrive.
        super.onDestroyView();
        pathView = null;
        progressBar = null;
    }

    /**
     * Stores the folder and the ticks behind the same trial check as StartFragment's scan;
     * onScanReportSaved then starts the scan.
     */
    private void scanSelected() {
        // The scan goes ahead when ads are on or the trial is still valid; otherwise only a toast
        // is shown and nothing is stored.
        if (AppFlags.Ads.enabled || AVApplication.isTrialValid()) {
            // Copies, as the report is stored later on the background thread.
            Stack<FileItem> stackCopy = new Stack<>();
            // addAll keeps the order, so the root stays at the bottom and the current folder on
            // top.
            stackCopy.addAll(stack);
            getParent().saveScanReport(new ScanReport(stackCopy, new ArrayList<>(selected)));
        } else {
            Toast.makeText(getActivity(), R.string.trial_expired, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the top folder's path at once. Its contents come later through the parent in
     * onItemsFound; peek throws if the stack is empty.
     */
    private void listTopFolder() {
        if (pathView != null) {
            pathView.setText(stack.peek().getPath());
        }
        getParent().listFolder(stack.peek());
    }

    /**
     * Compares paths rather than object identity, because each listing makes new FileItem objects
     * for the same files. Returns -1 when the path is not ticked.
     */
    private int indexOf(FileItem item) {
        for (int i = 0; i < selected.size(); i++) {
            if (selected.get(i).getPath().equals(item.getPath())) {
                return i;
            }
        }
        return -1;
    }

    private final FileActionListener listener = new FileActionListener() {
        @Override
        public void onFileSelected(FileItem item) {
            // Skips duplicates, so ticking the same file again in a later listing does not add it
            // twice.
            if (indexOf(item) == -1) {
                selected.add(item);
            }
        }

        @Override
        public void onFileDeselected(FileItem item) {
            int index = indexOf(item);
            if (index != -1) {
                selected.remove(index);
            }
        }

        @Override
        public void onFileClicked(FileItem item) {
            // Only rows with the folder icon open; tapping a file or image row does nothing.
            if (item.getIconResId() == R.drawable.ic_folder) {
                stack.push(item);
                listTopFolder();
            }
        }
    };

    @Override
    public void onScanReportLoaded(ScanReport report) {
        // Takes the stored stack itself, while the ticks are copied into a fresh list that this
        // fragment then changes.
        stack = report.getStack();
        selected = new ArrayList<>(report.getList());
        listTopFolder();
    }

    @Override
    public void onItemsFound(List<FileItem> items) {
        // Replaces the rows with the folder's listing, then ticks any that are in selected,
        // matched as the adapter sees fit.
        adapter.setFiles(items);
        adapter.markSelected(selected);
    }

    @Override
    public void onScanReportSaved(int count) {
        // Set before navigating so the new progress screen starts its scan as soon as it is
        // created.
        ScanProgressFragment.startScanOnCreate = true;
        ((MainActivity) getActivity()).getNavigator().navigateTo(ScanProgressFragment.newInstance(3));
    }

    @Override
    public void showLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideLoading() {
        if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
