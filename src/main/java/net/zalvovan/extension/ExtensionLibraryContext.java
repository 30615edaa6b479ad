package net.zalvovan.extension;

import android.content.Context;

/**
 * What the SDK hands an extension library.
 */
public class ExtensionLibraryContext {
    private final Context context;

    public ExtensionLibraryContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
