/*
 * Keeps the binder passed to init and uploads into it through the shared core client. Each upload
 * is answered through its callback before the method returns.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.isdk.MxBinderSdk;

import java.io.File;

public class FileImportInteractorImpl implements FileImportInteractor {
    private BinderObject binder;

    @Override
    public void init(BinderObject binder) {
        this.binder = binder;
    }

    /** Puts the file in the folder (the root folder when null); the binder gets a file feed. */
    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String name, Callback<BinderFile> callback) {
        // Fails with ERROR_INVALID when no binder is set, when the path is null, or when the path
        // does not name an existing regular file. Directories therefore fail too.
        if (binder == null || path == null || !new File(path).isFile()) {
            callback.onError(MxBinderSdk.ERROR_INVALID, "Can't upload " + path);
            return;
        }
        MxBinderSdk.FileRecord file = SdkFactory.getBinderSdk().addFile(binder.getUserBinder().getBinder(),
                folder == null ? "" : folder.getName(), name, path);
        if (file == null) {
            // A null record from the core is reported as ERROR_NOT_FOUND.
            callback.onError(MxBinderSdk.ERROR_NOT_FOUND, "Binder not found.");
            return;
        }
        callback.onCompleted(new BinderFile(file));
    }
}
