/*
 * Wraps one core file record and reads its name and path straight from it on each call.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;

/**
 * A file in a binder's folder.
 */
public class BinderFile {
    private final MxBinderSdk.FileRecord file;

    public BinderFile(MxBinderSdk.FileRecord file) {
        this.file = file;
    }

    public String getName() {
        return file.name;
    }

    public String getPath() {
        return file.path;
    }
}
