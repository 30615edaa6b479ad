package net.zalvovan.extension;

/**
 * A library plugged into the SDK through res/xml/*nmextensionlibrary*.xml
 * (libraryName, packageName, className). The SDK creates it with its no-argument
 * constructor and tells it when the player has signed in.
 */
public interface ExtensionLibrary {
    void onSignIn(ExtensionLibraryContext context);
}
