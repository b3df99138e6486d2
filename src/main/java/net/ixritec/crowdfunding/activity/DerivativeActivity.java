package net.ixritec.crowdfunding.activity;

import android.os.Bundle;
import android.view.View;

import net.ixritec.crowdfunding.R;

/**
 * The derivative products of a project: a picture and a back button.
 */
public class DerivativeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a_derivative);
        // This screen is the click listener; onClick below maps the back icon to finish.
        findViewById(R.id.ad_iv_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any other id is ignored.
        if (v.getId() == R.id.ad_iv_back) {
            finish();
        }
    }
}
