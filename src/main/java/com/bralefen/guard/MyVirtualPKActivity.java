package com.bralefen.guard;

import android.os.Bundle;

import com.bralefen.base.BaseFragmentActivity;
import com.bralefen.guard.fragment.ArenaHomeFragment;
import com.ixvavan.kuaiya.R;

/**
 * The user's virtual-image PK arena: ArenaHomeFragment, over which a PK round opens in the same
 * frame (R.id.ew4) with back returning to the home.
 */
public class MyVirtualPKActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.virtual_pk_me);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.ew4, new ArenaHomeFragment(), "arenahome")
                    .commit();
        }
    }
}
