/*
 * Constants only: feature switches, the store link and two lists of Android permission names.
 */
package taldator.internetsecurity;

/**
 * Build flags, links and the permission names the privacy advisor lists.
 */
public class AppFlags {

    /**
     * This build shows no ads, so the trial checks are in force.
     */
    public static class Ads {
        public static final boolean enabled = false;
    }

    public static class Links {
        /**
         * A market: URI, opened through an app that handles the market scheme.
         */
        public static final String launchUrl = "market://details?id=taldator.internetsecurity";
    }

    /**
     * Dangerous permissions, by the last segment of their name.
     */
    public enum PermissionType {
        /**
         * Each constant's name() equals the part after "android.permission.", so a permission
         * string can be matched by that suffix. ordinal() and values() follow the order declared
         * here.
         */
        READ_CALENDAR, WRITE_CALENDAR, CAMERA, READ_CONTACTS, WRITE_CONTACTS, GET_ACCOUNTS,
        ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION, RECORD_AUDIO, READ_PHONE_STATE, CALL_PHONE,
        READ_CALL_LOG, WRITE_CALL_LOG, ADD_VOICEMAIL, USE_SIP, PROCESS_OUTGOING_CALLS, BODY_SENSORS,
        SEND_SMS, RECEIVE_SMS, READ_SMS, RECEIVE_WAP_PUSH, RECEIVE_MMS, READ_EXTERNAL_STORAGE,
        WRITE_EXTERNAL_STORAGE
    }

    /**
     * Normal permissions that the privacy list shows as well.
     */
    public enum ProtectionType {
        INTERNET, ACCESS_NETWORK_STATE, ACCESS_WIFI_STATE, CHANGE_WIFI_STATE, BLUETOOTH,
        BLUETOOTH_ADMIN, NFC, RECEIVE_BOOT_COMPLETED, WAKE_LOCK, VIBRATE, SET_ALARM
    }
}
