/*
 * Shows one app's details screen: newInstance stores the AppItem in a field, onCreateView fills
 * the icon, the name and a RecyclerView whose rows withHeaders builds from the app's permissions,
 * and onResume marks section 2 on MainActivity. The item lives only in that field and not in the
 * fragment arguments, so the retained instance set in onCreate is what keeps it across a rotation.
 */
package taldator.internetsecurity.privacylist;

import android.content.pm.PermissionInfo;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import taldator.internetsecurity.BaseFragment;
import taldator.internetsecurity.MainActivity;
import taldator.internetsecurity.R;
import taldator.internetsecurity.adapters.PermissionAdapter;
import taldator.internetsecurity.model.AppItem;
import taldator.internetsecurity.model.PermissionItem;

import java.util.ArrayList;
import java.util.List;

/**
 * One app's icon and name over its permissions: the dangerous ones under their header, then the
 * normal ones under theirs; a header shows only over a group that is not empty.
 */
public class PrivacyDetailsFragment extends BaseFragment {

    /**
     * Set only through newInstance; onCreateView reads it, so the fragment must come from
     * newInstance before its view is made.
     */
    private AppItem app;

    /**
     * The fragment keeps the item itself (retained across configuration changes).
     */
    public static PrivacyDetailsFragment newInstance(AppItem app) {
        PrivacyDetailsFragment fragment = new PrivacyDetailsFragment();
        fragment.app = app;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and with it the app field, when the activity is recreated.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_details, container, false);
        ((ImageView) view.findViewById(R.id.app_icon)).setImageDrawable(app.getIcon());
        ((TextView) view.findViewById(R.id.app_name)).setText(app.getName());
        RecyclerView permissionsList = (RecyclerView) view.findViewById(R.id.permissions_list);
        permissionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets one flat list with the header rows already in place; a header row is a
        // PermissionItem whose type is set to -2 or -1.
        permissionsList.setAdapter(new PermissionAdapter(getActivity(), withHeaders(app.getPermissions())));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setCurrentSection(2);
    }

    /**
     * The -2 header and the dangerous permissions, then the -1 header and the normal ones.
     */
    private static List<PermissionItem> withHeaders(List<PermissionItem> permissions) {
        List<PermissionItem> dangerous = new ArrayList<PermissionItem>();
        List<PermissionItem> normal = new ArrayList<PermissionItem>();
        for (PermissionItem p : permissions) {
            // Any protection level other than PROTECTION_NORMAL, signature levels included, lands
            // in the first group, and input order is kept within each group. For example CAMERA
            // (dangerous), INTERNET (normal) and a signature-level permission give [-2 header,
            // CAMERA, the signature one, -1 header, INTERNET].
            if (p.getProtectionLevel() != PermissionInfo.PROTECTION_NORMAL) {
                dangerous.add(p);
            } else {
                normal.add(p);
            }
        }
        List<PermissionItem> rows = new ArrayList<PermissionItem>();
        addGroup(rows, -2, dangerous);
        addGroup(rows, -1, normal);
        return rows;
    }

    private static void addGroup(List<PermissionItem> rows, int headerType, List<PermissionItem> group) {
        // An empty group adds no header, so an app with no permissions gives an empty list.
        if (group.isEmpty()) {
            return;
        }
        PermissionItem header = new PermissionItem();
        header.setType(headerType);
        rows.add(header);
        rows.addAll(group);
    }
}
