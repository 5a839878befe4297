/*
 * Lists the installed apps from AppInfoRepository in a RecyclerView and opens
 * PrivacyDetailsFragment for the app tapped. The adapter starts with an empty list and is filled
 * by setApps when loadApps answers, so the list shows empty until then. Every view creation loads
 * the apps again.
 */
package taldator.internetsecurity.privacylist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.ApplicationAdapter;
import taldator.internetsecurity.model.AppItem;
import taldator.internetsecurity.repository.AppInfoRepository;
import taldator.internetsecurity.repository.AppInfoSource;

import java.util.ArrayList;
import java.util.List;

/**
 * The privacy advisor: the installed apps of interest; a tap opens the app's permissions.
 */
public class PrivacyListFragment extends BaseFragment {

    /**
     * Told which app the user tapped.
     */
    public interface AppClickListener {
        void onAppClicked(AppItem app);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_list, container, false);
        RecyclerView appsList = (RecyclerView) view.findViewById(R.id.apps_list);
        appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The click listener goes through MainActivity's navigator, so the fragment must be
        // attached to a MainActivity when a row is tapped.
        final ApplicationAdapter adapter = new ApplicationAdapter(getActivity(), new ArrayList<AppItem>(0),
                new AppClickListener() {
                    @Override
                    public void onAppClicked(AppItem app) {
                        ((MainActivity) getActivity()).getNavigator().navigateTo(PrivacyDetailsFragment.newInstance(app));
                    }
                });
        appsList.setAdapter(adapter);
        // The callback fills the adapter captured above; AppInfoSource says it runs on the main
        // thread, which is where the adapter may be changed.
        AppInfoRepository.getInstance().loadApps(new AppInfoSource.AppsLoadedCallback() {
            @Override
            public void onLoaded(List<AppItem> apps) {
                adapter.setApps(apps);
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Marks section 2 on MainActivity, the same section the details screen marks, each time
        // this screen comes back to the front.
        super.onResume();
        ((MainActivity) getActivity()).setCurrentSection(2);
    }
}
