/*
 * Lets a file list report clicks, deletions and multi-select changes to its host.
 */
package com.valtalix.anyscrn.interfaces;

import java.io.File;

public interface AdapterCallback {
    void onFileClicked(File file);
    void onMultiSelectChange();
    void onDelete(File file);
}
