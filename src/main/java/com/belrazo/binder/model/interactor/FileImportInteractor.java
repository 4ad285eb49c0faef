/*
 * Declares the contract for uploading a local file into a folder of the binder given to init. The
 * new file is reported through a callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * Uploads local files into a binder.
 */
public interface FileImportInteractor extends Interactor {

    void init(BinderObject binder);

    /**
     * A null folder means the root folder.
     */
    void uploadResourceFile(BinderFolder folder, String path, String name, Callback<BinderFile> callback);
}
