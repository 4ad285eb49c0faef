package com.belrazo.binder.ui.customization;

/**
 * Branding a host may set: the default cover image of a chat without its own (null by default).
 */
public class Branding {
    private static Branding instance;
    private String defaultBrandingCoverPath;

    private Branding() {
    }

    /**
     * Created lazily under the class lock, so concurrent first calls all get the same instance.
     */
    public static synchronized Branding getInstance() {
        if (instance == null) {
            instance = new Branding();
        }
        return instance;
    }

    public String getDefaultBrandingCoverPath() {
        return defaultBrandingCoverPath;
    }

    /**
     * Null clears the default again.
     */
    public void setDefaultBrandingCoverPath(String path) {
        defaultBrandingCoverPath = path;
    }
}
