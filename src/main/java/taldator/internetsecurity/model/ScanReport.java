/*
 * Carries the file browser's stack of opened folders and its list of ticked files between the
 * browse page and the store.
 */
package taldator.internetsecurity.model;

import java.util.List;
import java.util.Stack;

/**
 * The state of the file and folder scan page: the folders being browsed and the selected files.
 */
public class ScanReport {

    private final Stack<FileItem> stack;
    private final List<FileItem> list;

    public ScanReport(Stack<FileItem> stack, List<FileItem> list) {
        // Keeps the given stack and list themselves, not copies, so later changes made by the
        // caller show through; FileAndFolderScanFragment copies both before building one.
        this.stack = stack;
        this.list = list;
    }

    public Stack<FileItem> getStack() {
        return stack;
    }

    public List<FileItem> getList() {
        return list;
    }
}
