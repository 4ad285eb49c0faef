package com.belrazo.binder.ui.app;

/**
 * The server endpoints and client identity the core connects with. The host side (MXAccountManager)
 * implements it; the domain url is what the core connects to.
 */
public interface BizServerProvider {

    /**
     * ApplicationDelegate.initialize passes this url to connect.
     */
    String getDomainUrl();

    String getWssUrl();

    String getUserAgent();

    int getVersionCode();

    boolean isCrossDCEnabled();

    String getResourceServerCN();

    String getResourceServerUS();

    String getDomainEmail();

    String getCertCommonName();

    String getCertOrganization();

    boolean isIgnoreBadCert();
}
