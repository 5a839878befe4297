/*
 * Built when the class loads: the app's own package name plus two fixed names, so AVApplication's
 * context must already exist.
 */
package taldator.internetsecurity.repository;

import taldator.internetsecurity.AVApplication;

import java.util.Arrays;
import java.util.HashSet;

public class TrustedAppList {
    public static HashSet<String> trustedPackages = new HashSet<>(Arrays.asList(
            AVApplication.getAppContext().getPackageName(),
            "mobileshield.antivirus",
            "shieldsoftdev.litecleaner"));
}
