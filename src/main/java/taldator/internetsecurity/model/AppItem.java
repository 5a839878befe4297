/*
 * An installed app together with the permissions and risk values that describe it. It is a plain
 * holder filled through setters, and only some fields have getters.
 */
package taldator.internetsecurity.model;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * An installed app as the privacy advisor shows it, with its permissions and risk score.
 */
public class AppItem {

    private String packageName;
    private String label;
    private String installer;
    private String sourceDir;
    private Drawable icon;
    /**
     * The item only stores and returns this number; nothing here derives it from the permissions.
     */
    private int score;
    private int riskLevel;
    /**
     * Starts as an empty list, so getPermissions is not null unless setPermissions is given null.
     * The getter returns this list itself, so callers that change it change the item.
     */
    private List<PermissionItem> permissions = new ArrayList<>();
    private int appType;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    /**
     * Returns the value set by setLabel; there is no separate name field.
     */
    public String getName() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public List<PermissionItem> getPermissions() {
        return permissions;
    }

    public void setPermissions(List<PermissionItem> permissions) {
        this.permissions = permissions;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }
}
