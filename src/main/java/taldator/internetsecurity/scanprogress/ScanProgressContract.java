/*
 * Declares the empty view role that ScanProgressFragment implements and ScanProgressPresenter
 * holds.
 */
package taldator.internetsecurity.scanprogress;

public interface ScanProgressContract {

    interface ScanProgressView {

    }

}
