/*
 * Shows one chat: onCreate adds a BinderFragment built from the intent's extras into
 * R.id.container, and the back key goes to that fragment first.
 */
package com.belrazo.binder.ui.conversation;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.belrazo.binder.R;

/**
 * Hosts a BinderFragment whose arguments are the intent's extras.
 */
public class BinderActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mx_binder_activity);
        // a recreated activity gets its fragment back from the fragment manager
        if (savedInstanceState != null) {
            return;
        }
        // The extras are the Bundle that Navigator.navigateToChat builds, so the fragment finds
        // the binder, tab and feed keys it reads.
        Fragment fragment = Fragment.instantiate(this, BinderFragment.class.getName(), getIntent().getExtras());
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        // onBack returning true means the fragment moved from the files tab back to the feeds;
        // only otherwise does the activity handle back as usual.
        if (fragment instanceof BinderFragment && ((BinderFragment) fragment).onBack()) {
            return;
        }
        super.onBackPressed();
    }
}
