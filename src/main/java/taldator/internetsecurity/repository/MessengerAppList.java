/*
 * Exposes ten fixed package names as a public static, mutable HashSet, filled once when the class
 * loads, for constant-time membership lookups.
 */
package taldator.internetsecurity.repository;

import java.util.Arrays;
import java.util.HashSet;

public class MessengerAppList {
    public static HashSet<String> packageNames = new HashSet<>(Arrays.asList(
            "com.viber.voip",
            "com.whatsapp",
            "com.skype.raider",
            "com.facebook.orca",
            "com.facebook.katana",
            "com.facebook.lite",
            "com.instagram.android",
            "org.mozilla.firefox",
            "com.linkedin.android",
            "com.twitter.android"));
}
