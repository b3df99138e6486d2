/*
 * Screen that only inflates the a_main_item layout when created, with no further wiring.
 */
package net.ixritec.crowdfunding.activity;

import android.os.Bundle;

import net.ixritec.crowdfunding.R;

public class MainItemActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_main_item);
    }
}
