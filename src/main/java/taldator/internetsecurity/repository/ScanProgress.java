/*
 * Mutable holder for scan state: current file, current package, progress and finished flag. Only
 * progress, which starts at 0, can be read back.
 */
package taldator.internetsecurity.repository;

public class ScanProgress {

  private String currentFile;
  private String currentPackage;
  private int progress = 0;
  private boolean finished;


  public void setCurrentFile(String currentFile) {
    this.currentFile = currentFile;
  }

  public void setCurrentPackage(String currentPackage) {
    this.currentPackage = currentPackage;
  }

  public int getProgress() {
    return progress;
  }

  public void setProgress(int progress) {
    this.progress = progress;
  }


  public void setFinished(boolean isFinished) {
    this.finished = isFinished;
  }
}
