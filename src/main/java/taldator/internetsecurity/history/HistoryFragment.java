/*
 * Lists the stored scans and lets the user delete them or open one's report. onCreateView builds
 * the repository and an empty adapter, wires the delete button and starts loadItems. The
 * repository answers through callbacks, and each answer replaces the adapter's items. The delete
 * callback reloads the list, so it shows what the store holds after the deletion. A row tap goes
 * through the activity's navigator to a report fragment for that scan.
 */
package taldator.internetsecurity.history;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.HistoryAdapter;
import taldator.internetsecurity.model.HistoryItem;
import taldator.internetsecurity.repository.ThreatRepository;
import taldator.internetsecurity.repository.ThreatRepositoryImpl;
import taldator.internetsecurity.scanreport.ScanReportHistoryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The past scans, newest first. A tap opens the scan's report; "Delete selected" deletes the
 * ticked scans and reloads the list.
 */
public class HistoryFragment extends BaseFragment {

    /**
     * Told about a row's check box and taps on a row.
     */
    public interface HistoryActionListener {
        void onItemSelected(HistoryItem item);

        void onItemDeselected(HistoryItem item);

        void onItemClicked(HistoryItem item);
    }

    /**
     * Built anew in each onCreateView, against the current activity.
     */
    private ThreatRepository repository;
    private HistoryAdapter adapter;

    /**
     * Passed to the adapter. Only the click does anything here, because the ticks already live on
     * the items, which the delete button hands over.
     */
    private final HistoryActionListener listener = new HistoryActionListener() {
        @Override
        public void onItemSelected(HistoryItem item) {
            // The adapter has ticked the item; "Delete selected" reads the ticks.
        }

        @Override
        public void onItemDeselected(HistoryItem item) {
            // The adapter has unticked the item.
        }

        @Override
        public void onItemClicked(HistoryItem item) {
            ((MainActivity) getActivity()).getNavigator().navigateTo(ScanReportHistoryFragment.newInstance(item));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history, container, false);
        repository = new ThreatRepositoryImpl(getActivity());
        // Starts with an empty list; the rows arrive when the repository's callback in loadItems
        // fires.
        adapter = new HistoryAdapter(getActivity(), new ArrayList<HistoryItem>(), listener);
        RecyclerView list = (RecyclerView) view.findViewById(R.id.history_list);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        view.findViewById(R.id.delete_selected_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands over all of the adapter's current items with their tick flags. The count
                // reported back is not used; it only triggers the reload.
                repository.deleteItems(adapter.getItems(), new ThreatRepository.CountCallback() {
                    @Override
                    public void onCount(int count) {
                        loadItems();
                    }
                });
            }
        });
        // The first load; later loads come only from the delete callback.
        loadItems();
        return view;
    }

    @Override
    public void onResume() {
        // Marks section 1 as current in the activity each time this screen comes back to the
        // front.
        super.onResume();
        ((MainActivity) getActivity()).setCurrentSection(1);
    }

    /**
     * Reads the stored scans into the list; the adapter leaves out deleted ones.
     */
    private void loadItems() {
        // Asynchronous: the list shows nothing new until onItems runs.
        repository.getAllItems(new ThreatRepository.ItemListCallback() {
            @Override
            public void onItems(List<HistoryItem> items) {
                adapter.setItems(items);
            }
        });
    }
}
