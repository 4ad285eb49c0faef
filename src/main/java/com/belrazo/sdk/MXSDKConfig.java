package com.belrazo.sdk;

import android.graphics.Bitmap;

/**
 * The account, app and profile records a host passes to the SDK.
 */
public class MXSDKConfig {

    /**
     * How a user is identified when linking.
     */
    public enum MXUserIdentityType {
        /**
         * Picks how userIdentity is read. An access token is a credential, and toString masks it.
         */
        IdentityUniqueId,
        IdentityTypeSSOAccessToken,
        IdentityBelrazoId
    }

    /**
     * The linked (or to be linked) account.
     */
    public static class MXAccount {
        public MXUserIdentityType identityType;
        public String userIdentity;
        public boolean isLinked;
        public String firstName;
        public String lastName;
        public String userAvatarPath;

        public MXAccount() {
        }

        /**
         * Copies another account; a null one gives an empty account.
         */
        public MXAccount(MXAccount other) {
            // A null source leaves every field at its default, so the copy is an unlinked account
            // with no identity.
            if (other == null) {
                return;
            }
            identityType = other.identityType;
            userIdentity = other.userIdentity;
            isLinked = other.isLinked;
            firstName = other.firstName;
            lastName = other.lastName;
            userAvatarPath = other.userAvatarPath;
        }

        /**
         * Returns the account to the same state as the no-argument constructor.
         */
        public void reset() {
            identityType = null;
            userIdentity = null;
            isLinked = false;
            firstName = null;
            lastName = null;
            userAvatarPath = null;
        }

        @Override
        public String toString() {
            // An access token is a credential, so it is not printed.
            String identity = identityType == MXUserIdentityType.IdentityTypeSSOAccessToken ? "******" : userIdentity;
            return "[identityType = " + identityType
                    + ", userIdentity = " + identity
                    + ", isLinked = " + isLinked
                    + ", firstName = " + firstName
                    + ", lastName = " + lastName
                    + ", userAvatarPath = " + userAvatarPath + "]";
        }
    }

    /**
     * The host app's client credentials and environment.
     */
    public static class MXClientAppInfo {
        public String clientId;
        /**
         * This class has no toString of its own, so printing it shows only class and hash, never
         * the secret.
         */
        public String clientSecret;
        public boolean isSandBox;

        public MXClientAppInfo(String clientId, String clientSecret, boolean isSandBox) {
            this.clientId = clientId;
            this.clientSecret = clientSecret;
            this.isSandBox = isSandBox;
        }
    }

    /**
     * The identity of a user: a unique id or an SSO access token.
     */
    public static class MXUserInfo {
        public String userIdentity;
        public MXUserIdentityType identityType;

        /**
         * userIdentity may be an SSO access token. This class has no toString of its own, so
         * printing it does not show the value.
         */
        public MXUserInfo(String userIdentity, MXUserIdentityType identityType) {
            this.userIdentity = userIdentity;
            this.identityType = identityType;
        }
    }

    /**
     * The user's names and avatar, given as a file path or as a bitmap; a non-empty path wins.
     */
    public static class MXProfileInfo {
        public String firstName;
        public String lastName;
        /**
         * A non-empty path wins over avatarBitmap, which is read only when this is empty.
         */
        public String avatarPath;
        /** Used when avatarPath is empty; the SDK recycles it once it has used it. */
        public Bitmap avatarBitmap;

        public MXProfileInfo(String firstName, String lastName, String avatarPath) {
            this.firstName = firstName;
            this.lastName = lastName;
            this.avatarPath = avatarPath;
        }

        @Override
        public String toString() {
            // Prints only whether a bitmap is set, not its contents.
            return "[firstName = " + firstName
                    + ", lastName = " + lastName
                    + ", avatarPath = " + avatarPath
                    + ", avatarBitmap = " + (avatarBitmap != null) + "]";
        }
    }
}
