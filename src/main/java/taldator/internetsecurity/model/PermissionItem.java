/*
 * One row of an app's permission list: either a permission or a section header, as given by type.
 * The label and icon are looked up from the package manager each time by permission name, with a
 * fallback when the system does not know the name.
 */
package taldator.internetsecurity.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;

/**
 * A permission an app asks for, or a header row of the permission list: type -2 heads the
 * dangerous permissions, -1 the normal ones, 0 is a permission.
 */
public class PermissionItem {

    /**
     * The permission's system name, used for both package manager lookups.
     */
    private String name;
    private String description;
    /**
     * The item only stores and returns this number.
     */
    private int protectionLevel;
    private int type;

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getProtectionLevel() {
        return protectionLevel;
    }

    public void setProtectionLevel(int protectionLevel) {
        this.protectionLevel = protectionLevel;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * The permission's icon from the package manager, or null when it has none or is unknown.
     */
    public Drawable getIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Flags 0 asks for the basic permission info only.
            PermissionInfo info = pm.getPermissionInfo(name, 0);
            // An icon id of 0 means the permission declares no icon, so null is returned rather
            // than a default.
            return info.icon != 0 ? info.loadIcon(pm) : null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The permission's label from the package manager, else its name.
     */
    public String getTitle(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // The label is loaded fresh on every call, not cached.
            return pm.getPermissionInfo(name, 0).loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown permission shows its raw name, such as android.permission.CAMERA.
            return name;
        }
    }
}
