/*
 * Presents one binder folder by name. Each getFiles call scans all of the binder's file records
 * for an exact folder-name match.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of a binder; the root folder has the empty name.
 */
public class BinderFolder {
    private final MxBinderSdk.Binder binder;
    private final String name;

    public BinderFolder(MxBinderSdk.Binder binder, String name) {
        this.binder = binder;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<BinderFile> getFiles() {
        List<BinderFile> files = new ArrayList<>();
        for (MxBinderSdk.FileRecord f : binder.files) {
            // The root folder "" matches only records whose folder is the empty string.
            if (name.equals(f.folder)) {
                files.add(new BinderFile(f));
            }
        }
        return files;
    }
}
