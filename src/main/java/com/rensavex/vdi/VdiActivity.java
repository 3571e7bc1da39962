/*
 * Hosts the VDI screen: a toolbar with a back button and title, and a container that holds a
 * VdiFragment tagged "vdi". onCreate inflates the layout and checks that each required view
 * exists, throwing if one is missing. It adds the fragment only on a fresh start and passes on the
 * intent extras. The base URL is saved with the instance state and written back to BaseUrlConfig
 * on recreation. New intents, such as the recording notification's "stopRecord" tap, are forwarded
 * to the fragment. Title changes are mirrored into the toolbar title.
 */
package com.rensavex.vdi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.rensavex.R;
import com.rensavex.common.base.BaseActivity;
import com.rensavex.common.base.Logger;
import com.rensavex.common.utils.ClassLoaderUtils;
import com.rensavex.databinding.VdiBinding;

public class VdiActivity extends BaseActivity implements View.OnClickListener {
    public VdiBinding binding;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ClassLoaderUtils.fixClassLoader(this, savedInstanceState);
        super.onCreate(savedInstanceState);
        // On recreation BaseUrlConfig gets back the URL stored by onSaveInstanceState before any
        // view or fragment is set up.
        if (savedInstanceState != null) {
            Logger.d("VdiActivity", "onCreate and saveInstance!=null");
            String baseUrl = savedInstanceState.getString("baseUrl");
            BaseUrlConfig.setBaseUrl(baseUrl);
        }
        View rootView = getLayoutInflater().inflate(R.layout.ss_vdi, null, false);
        // id of the view being looked up, reported if it is missing
        int missingId = R.id.back;
        ImageView back = rootView.findViewById(missingId);
        if (back != null) {
            missingId = R.id.container;
            FrameLayout container = rootView.findViewById(missingId);
            if (container != null) {
                missingId = R.id.title;
                TextView title = rootView.findViewById(missingId);
                if (title != null) {
                    missingId = R.id.toolbar;
                    Toolbar toolbar = rootView.findViewById(missingId);
                    if (toolbar != null) {
                        // The layout's root view must be a FrameLayout for this cast to work.
                        binding = new VdiBinding((FrameLayout) rootView, back, container, title, toolbar);
                        back.setOnClickListener(this);
                        setContentView(binding.rootView);
                        // On recreation the fragment manager restores the existing "vdi" fragment,
                        // so adding one here would create a second.
                        if (savedInstanceState == null) {
                            Bundle args = getIntent().getExtras();
                            Fragment fragment = new VdiFragment();
                            fragment.setArguments(args);
                            // The "vdi" tag is how onNewIntent finds this fragment again.
                            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, "vdi").commit();
                        }
                        return;
                    }
                }
            }
        }
        // Reached only when one of the four lookups returned null.
        String resourceName = rootView.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("baseUrl", BaseUrlConfig.baseUrl);
    }

    @Override
    public void onBackPressed() {
        // The system back key passes 0 and the toolbar back button passes 1 to the same overload.
        onBackPressed(0);
    }

    @Override
    public void onClick(View view) {
        if (view == binding.back) {
            onBackPressed(1);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("vdi");
        // Fragments that do not implement IntentHandler silently ignore the new intent.
        if (fragment != null && fragment instanceof IntentHandler) {
            ((IntentHandler) fragment).handleIntent(intent);
        }
    }

    @Override
    public void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        // binding is set in onCreate, and so the title must change only after onCreate has
        // finished.
        binding.title.setText(title);
    }
}
