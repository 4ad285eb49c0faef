/*
 * UI customizer for chat whose private constructor blocks instantiation outside this class.
 */
package com.belrazo.sdk;

import com.belrazo.binder.sdk.MXUICustomizer;

public class MXChatCustomizer extends MXUICustomizer {

    private MXChatCustomizer(){
        super();
    }
}
