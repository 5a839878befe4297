/*
 * Renders a mixed list of PermissionItem entries in which type -1 and type -2 mark section header
 * rows and any other type is a permission row. onCreateViewHolder inflates one layout for both
 * kinds, and bindItemHolder restyles the same holder views depending on the type. Because holders
 * are recycled between headers and rows, each branch sets every styled property itself.
 */
package taldator.internetsecurity.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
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
import taldator.internetsecurity.model.PermissionItem;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<PermissionItem> permissions;

    /**
     * The list is stored by reference, so header entries and permission entries must already be in
     * display order.
     */
    public PermissionAdapter(Context context, List<PermissionItem> permissions ) {
        this.context =  context;
        this.permissions = permissions;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return createItemHolder(parent, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        bindItemHolder((PermissionItemHolder) holder, i);
    }

    public PermissionItemHolder createItemHolder(ViewGroup parent, int i) {
        View v = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_details_list_item, parent, false);
        return new PermissionItemHolder(v);
    }

    /**
     * Type -1 binds the normal-permissions header string and type -2 the dangerous-permissions
     * one. Both header branches enlarge and center the title, hide the description and icon, and
     * apply the silver background. Every other type restores the regular row styling.
     */
    public void bindItemHolder(PermissionItemHolder holder, int i) {

        PermissionItem permission = permissions.get(i);

        if (permission.getType() == -1) {
            String header = context.getResources().getString(R.string.normal_permissions);

            // The title is wrapped in line breaks, so the header text
            // sits between blank lines.
            holder.permissionTitle.setText("\r\n" + header + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextColor(ContextCompat.getColor(context, R.color.colorSilverButtonText));
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.permissionDescription.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);
            holder.permissionBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.button_silver));

        } else if (permission.getType() == -2) {
            String header = context.getResources().getString(R.string.dangerous_permissions);

            holder.permissionTitle.setText("\r\n" + header + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextColor(ContextCompat.getColor(context, R.color.colorSilverButtonText));
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.permissionDescription.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);
            holder.permissionBackground.setBackground(ContextCompat.getDrawable(context, R.drawable.button_silver));

        } else {
            // A missing icon clears the drawable, so a recycled holder does not keep the icon of
            // the row it showed before.
            if (permission.getIcon(context) != null) {
                holder.permissionIcon.setImageDrawable(permission.getIcon(context));
            } else {
                holder.permissionIcon.setImageDrawable(null);
            }
            // Size, color and alignment are reset here because the holder may last have been
            // styled as a centered header.
            holder.permissionTitle.setTextSize(14);
            holder.permissionTitle.setTextColor(ContextCompat.getColor(context, R.color.textColorPrimary));
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            // Visibility is restored for both the description and the icon, which a header binding
            // may have set to GONE.
            holder.permissionDescription.setVisibility(View.VISIBLE);

            holder.permissionTitle.setText(permission.getTitle(context));

            holder.permissionDescription.setText(permission.getDescription());
            holder.permissionIcon.setVisibility(View.VISIBLE);
            // A transparent background replaces the silver header drawable that a recycled holder
            // may still carry.
            holder.permissionBackground.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    /**
     * Only the list reference is swapped and no notify call follows, so visible rows change only
     * when they are next bound.
     */
    public void setPermissions(List<PermissionItem> permList) {
        permissions = permList;
    }

    static class PermissionItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.permission_icon) ImageView permissionIcon;

        @BindView(R.id.permission_title) TextView permissionTitle;

        @BindView(R.id.permission_description) TextView permissionDescription;

        @BindView(R.id.permission_background) LinearLayout permissionBackground;

        public PermissionItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
