/*
 * Shows a fullscreen, title-less splash screen whose background image and app title come from
 * Configuration, plus a button that opens the instructions link with an ACTION_VIEW intent. Every
 * time the screen resumes, it asks Util whether Muzei is installed. That answer sets the action
 * button's label and hides the download hint when Muzei is present. It is also captured by the
 * click listener, which either opens the download link or launches Muzei through its launcher
 * intent.
 */
package com.jallenix.muzeitools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jallenix.muzeitools.util.Util;

public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, because Android rejects
        // window features requested after content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);

        ImageView iv_background=(ImageView) findViewById(R.id.iv_background);
        iv_background.setImageResource(Configuration.get().resIdSplashImage);
        TextView tv_title=(TextView) findViewById(R.id.tv_app_name_splash);
        tv_title.setText(Configuration.get().resIdAppTitle);
        Button instructions=(Button) findViewById(R.id.bn_instructions);
        instructions.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(getString(R.string.instructions_link)));
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        });
    }

    @Override
    protected void onResume() {
        final TextView downloadHint = (TextView)findViewById(R.id.tv_muzei_hint);
        final Button actionButton = (Button)findViewById(R.id.bn_action);
        // Evaluated on every resume rather than once in onCreate, so coming back after installing
        // or removing Muzei refreshes both the label and the listener, which closes over this
        // final value.
        final boolean muzeiAppInstalled = Util.isMuzeiAppInstalled(this);

        if (muzeiAppInstalled) {
            downloadHint.setVisibility(View.GONE);
            actionButton.setText(R.string.open_muzei);
        } else {
            actionButton.setText(R.string.download_muzei);
        }

        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!muzeiAppInstalled) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getString(R.string.download_muzei_link)));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(i);
                } else {
                    PackageManager packageManager = getPackageManager();
                    Intent intent;
                    try {
                        // getLaunchIntentForPackage returns null when no launchable activity
                        // exists for the package; the resulting NullPointerException on
                        // addCategory lands in the catch block and shows the error toast.
                        intent = packageManager.getLaunchIntentForPackage(Configuration.muzeiPackageName);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        startActivity(intent);
                    } catch (Exception e) {
                        Toast.makeText(SplashActivity.this, R.string.error_occured, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        super.onResume();
    }
}
