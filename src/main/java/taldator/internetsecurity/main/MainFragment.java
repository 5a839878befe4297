/*
 * Hosts a three-page ViewPager and links its tab pages, the host activity's tab bar and a
 * MainPresenter. Tabs call the MainView methods, which are passed on to the presenter. Results
 * come back through the ScanListener methods, and each one is routed to the page that uses it
 * through the adapter's static fragment map. Pager pages 0 and 1 match activity tabs 1 and 0, and
 * page 2 matches tab 2. One ProtectionStatus is kept in step with a stored preference and with
 * starting or stopping AppInstalledService, and refreshViews pushes it to each page.
 */
package taldator.internetsecurity.main;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import taldator.internetsecurity.AVApplication;
import taldator.internetsecurity.AppFlags;
import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.MainPagerAdapter;
import taldator.internetsecurity.model.FileItem;
import taldator.internetsecurity.model.ProtectionStatus;
import taldator.internetsecurity.model.ScanReport;
import taldator.internetsecurity.model.ScanSchedule;
import taldator.internetsecurity.realtime.AppInstalledService;
import taldator.internetsecurity.repository.AppRepository;

import java.util.List;

public class MainFragment extends BaseFragment implements MainScreen.MainView, ScanView.ScanListener {

    private static final String TAG = MainFragment.class.getSimpleName();
    private MainPagerAdapter pagerAdapter;
    private ViewPager pager;
    private MainPresenter presenter;
    /**
     * -1 means no page has been recorded yet, and onResume then falls back to page 1. The value is
     * updated by selectPage and by the swipe listener.
     */
    private int currentPage = -1;
    /**
     * The same object is handed to every tab by refreshViews and returned by getStatus.
     */
    private ProtectionStatus status = new ProtectionStatus();

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps currentPage, status and the presenter across configuration
        // changes, so they are not reset.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        // The stored protection state is applied only when protection is supported or ads are
        // enabled. Otherwise status keeps its default and the service is neither started nor
        // stopped here.
        if(AVApplication.isProtectionSupported() || AppFlags.Ads.enabled){
            // The preference defaults to true, so when nothing is stored yet the service is
            // started.
            boolean protection = AVApplication
                    .getInstance()
                    .getSharedPreferences("state_shared_preferences",
                            Context.MODE_PRIVATE).getBoolean("active_protection", true);
            status.setActive(protection);
            if(!protection){
                Intent it = new Intent(getActivity(), AppInstalledService.class);
                getActivity().stopService(it);
            } else {
                Intent it = new Intent(getActivity(), AppInstalledService.class);
                getActivity().startService(it);
            }
        }
        presenter = new MainPresenter(AppRepository.getInstance(), this);
        pager = (ViewPager) view.findViewById(R.id.pager);
        pagerAdapter = createPagerAdapter();
        pager.setAdapter(pagerAdapter);
        // A swipe records the new page, moves the activity's tab through openTab's position
        // mapping and pushes the status to the pages.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                openTab(position);
                refreshViews();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        return view;
    }

    @Override
    public void onResume(){
        super.onResume();
        // a "tag" argument of 0 opens page 1 and a tag of 1 opens page 0
        if(getArguments() != null && getArguments().getInt("tag") != -1){
            int tag = getArguments().getInt("tag");
            if(tag == 0){
                openTab(1);
                selectPage(1);
            } else if(tag == 1){
                openTab(0);
                selectPage(0);
            } else {
                openTab(2);
                selectPage(2);
            }
            // Setting the tag to -1 uses up the request, so later resumes restore currentPage and
            // do not apply the tag again.
            getArguments().putInt("tag", -1);
        } else if(currentPage == -1){
            openTab(1);
            selectPage(1);
        } else if(currentPage == 1){
            openTab(1);
            selectPage(1);
        } else if(currentPage == 0){
            openTab(0);
            selectPage(0);
        } else if(currentPage == 2){
            openTab(2);
            selectPage(2);
        }
    }

    /**
     * Selects the activity's tab that matches the given pager position
     * (pages 0 and 1 map to tabs 1 and 0).
     * @param position position index of Fragment
     */
    public void openTab(int position){
        // The casts require the fragment to be attached to a MainActivity.
        if (position == 0) {
            ((MainActivity) getActivity()).selectTab(1);
        } else if (position == 1) {
            ((MainActivity) getActivity()).selectTab(0);
        } else {
            ((MainActivity) getActivity()).selectTab(2);
        }
    }

    @Override
    public void selectPage(int position) {
        // currentPage is also set here, because setCurrentItem on the page already shown does not
        // fire onPageSelected.
        pager.setCurrentItem(position);
        currentPage = position;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private MainPagerAdapter createPagerAdapter() {
        return new MainPagerAdapter(getActivity(), getChildFragmentManager(), this);
    }

    /**
     * Each tab request from here to loadScanReport is forwarded unchanged to the presenter, and
     * the answers arrive through the ScanListener methods below.
     */
    @Override
    public void saveSchedule(ScanSchedule schedule) {
        presenter.saveSchedule(schedule);
    }

    @Override
    public void loadSchedule() {
        presenter.loadSchedule();
    }

    @Override
    public void updateDatabase(){
        presenter.updateDatabase();
    }

    @Override
    public void listFolder(FileItem folder) {
        presenter.listFolder(folder);
    }

    @Override
    public void saveScanReport(ScanReport report) {
        presenter.saveScanReport(report);
    }

    @Override
    public void loadScanReport() {
        presenter.loadScanReport();
    }

    @Override
    public void toggleProtection() {
        // The stored value, defaulting to true, is read first and its negation is written back
        // with commit, which writes synchronously. Example: stored true becomes false, status
        // turns inactive, and the service is stopped.
        boolean protection = AVApplication.getInstance().getSharedPreferences("state_shared_preferences",
                Context.MODE_PRIVATE).getBoolean("active_protection", true);
        SharedPreferences.Editor edit = AVApplication
                .getInstance()
                .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
        edit.putBoolean("active_protection", !protection).commit();
        status.setActive(!protection);
        // The branch tests the old value: protection that was on is now off, so the service stops,
        // and the reverse starts it.
        if(protection){
            Intent it = new Intent(getActivity(), AppInstalledService.class);
            getActivity().stopService(it);
        } else {
            Intent it = new Intent(getActivity(), AppInstalledService.class);
            getActivity().startService(it);
        }
        // Every created page is refreshed so each shows the new state at once.
        refreshViews();
    }

    @Override
    public ProtectionStatus getStatus() {
        return status;
    }

    @Override
    public void showLoading() {
        // The loading indicator goes to page 2 only. Each lookup checks both that the key exists
        // and that its reference is still non-null, so nothing is delivered when the page is
        // absent.
        if(MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainPagerAdapter.getFragments().get(2)
                    .get().showLoading();
        }
    }

    @Override
    public void hideLoading() {
        if(MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainPagerAdapter.getFragments().get(2)
                    .get().hideLoading();
        }
    }

    @Override
    public void onUpdateStarted() {
        // Database-update notices go to pages 1 and 0, never to page 2.
        if(MainPagerAdapter.getFragments().containsKey(1) &&
                MainPagerAdapter.getFragments().get(1).get() != null){
            MainPagerAdapter.getFragments().get(1)
                    .get().onUpdateStarted();
        }
        if(MainPagerAdapter.getFragments().containsKey(0) &&
                MainPagerAdapter.getFragments().get(0).get() != null){
            MainPagerAdapter.getFragments().get(0)
                    .get().onUpdateStarted();
        }
    }

    @Override
    public void onUpdateFailed() {
        if(MainPagerAdapter.getFragments().containsKey(1) &&
                MainPagerAdapter.getFragments().get(1).get() != null){
            MainPagerAdapter.getFragments().get(1)
                    .get().onUpdateFailed();
        }
        if(MainPagerAdapter.getFragments().containsKey(0) &&
                MainPagerAdapter.getFragments().get(0).get() != null){
            MainPagerAdapter.getFragments().get(0)
                    .get().onUpdateFailed();
        }
    }

    /**
     * Schedule results go to page 0 only.
     */
    @Override
    public void onScheduleSaved(int days) {
        if(MainPagerAdapter.getFragments().containsKey(0) &&
                MainPagerAdapter.getFragments().get(0).get() != null){
            MainPagerAdapter.getFragments().get(0)
                    .get().onScheduleSaved(days);
        }
    }

    @Override
    public void onScheduleLoaded(ScanSchedule schedule) {
        if(MainPagerAdapter.getFragments().containsKey(0) &&
                MainPagerAdapter.getFragments().get(0).get() != null){
            MainPagerAdapter.getFragments().get(0)
                    .get().onScheduleLoaded(schedule);
        }
    }

    @Override
    public void onItemsFound(List<FileItem> items) {
        // Folder listings and scan-report results, like the loading indicator, are delivered only
        // to page 2.
        if(MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainPagerAdapter.getFragments().get(2)
                    .get().onItemsFound(items);
        }
    }

    @Override
    public void onScanReportSaved(int count) {
        if(MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainPagerAdapter.getFragments().get(2)
                    .get().onScanReportSaved(count);
        }
    }

    @Override
    public void onScanReportLoaded(ScanReport report) {
        if(MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainPagerAdapter.getFragments().get(2)
                    .get().onScanReportLoaded(report);
        }
    }

    @Override
    public boolean onBackPressed(){
        // On page 2 the back press is always consumed: it returns to page 1 only when that page
        // reports protection off, and otherwise the page stays. The cast requires page 2's
        // fragment to be a TabView.
        if(currentPage == 2 && MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainScreen.TabView tabView = (MainScreen.TabView)MainPagerAdapter.getFragments()
                    .get(2).get();
            if(!tabView.isProtectionOn()){
                selectPage(1);
            }
            return true;
        } else {
            // From page 0, or from page 2 when it is not in the map, back goes to page 1. Only on
            // page 1 does it reach the base fragment's handling.
            if(currentPage != 1){
                selectPage(1);
                return true;
            } else {
                return super.onBackPressed();
            }
        }
    }

    /**
     * Pushes the shared status to each created page in the order 1, 0, 2, using the same presence
     * and null checks as the routing methods.
     */
    private void refreshViews(){
        if(MainPagerAdapter.getFragments().containsKey(1) &&
                MainPagerAdapter.getFragments().get(1).get() != null){
            MainPagerAdapter.getFragments().get(1)
                    .get().updateStatus(status);
        }
        if(MainPagerAdapter.getFragments().containsKey(0) &&
                MainPagerAdapter.getFragments().get(0).get() != null){
            MainPagerAdapter.getFragments().get(0)
                    .get().updateStatus(status);
        }
        if(MainPagerAdapter.getFragments().containsKey(2) &&
                MainPagerAdapter.getFragments().get(2).get() != null){
            MainPagerAdapter.getFragments().get(2)
                    .get().updateStatus(status);
        }
    }
}
