/*
 * Shows AppItem entries as rows with an icon and a name in a RecyclerView. RecyclerView calls
 * onCreateViewHolder to inflate a row and wrap it in an ApplicationItemHolder, then calls
 * onBindViewHolder to fill that holder from the apps list at the given position. Tapping a row's
 * button area passes the bound AppItem to the fragment's listener. setApps swaps the list and
 * redraws every row.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import taldator.internetsecurity.R;
import taldator.internetsecurity.model.AppItem;
import taldator.internetsecurity.privacylist.PrivacyListFragment;

import java.util.List;

public class ApplicationAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<AppItem> apps;
    private PrivacyListFragment.AppClickListener listener;

    /**
     * The list is kept by reference and not copied, so later edits by the caller are seen at the
     * next count or bind.
     */
    public ApplicationAdapter(Context context, List<AppItem> apps, PrivacyListFragment.AppClickListener listener) {
        this.listener = listener;
        this.context = context;
        this.apps = apps;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((ApplicationItemHolder) holder, i);
    }

    public ApplicationItemHolder createItemHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_list_item, parent, false);
        return new ApplicationItemHolder(v);
    }

    /**
     * The click listener captures appItem rather than the index, so a tap reports the item the row
     * showed when it was bound. Rebinding a recycled holder replaces the listener, so a reused row
     * never reports its old item.
     */
    public void bindItemHolder(ApplicationItemHolder holder, final int i) {
        final AppItem appItem = apps.get(i);
        holder.appIcon.setImageDrawable(appItem.getIcon());
        holder.appListName.setText(appItem.getName());
        holder.buttonListApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClicked(appItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    /**
     * The new list replaces the old reference, and notifyDataSetChanged makes every visible row
     * rebind from it.
     */
    public void setApps(List<AppItem> appList) {
        apps = appList;
        notifyDataSetChanged();
    }

    static class ApplicationItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.app_list_icon) ImageView appIcon;

        @BindView(R.id.app_list_name) TextView appListName;

        @BindView(R.id.button_app) LinearLayout buttonListApp;

        public ApplicationItemHolder(View itemView) {
            super(itemView);
            // bind fills the three @BindView fields through the matching binding class. Without
            // this call the fields stay null and bindItemHolder throws on its first access.
            ButterKnife.bind(this, itemView);
        }
    }
}
