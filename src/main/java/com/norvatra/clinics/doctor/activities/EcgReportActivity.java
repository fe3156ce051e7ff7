/*
 * Shows a report image loaded from a file whose path comes in the launching intent, and closes the
 * screen when that path is missing. loadReport chooses between loadImage and showImageError, and
 * both reach their views through findViewCached, which remembers each view it finds.
 * registerUsbReceiver listens for USB attach and detach broadcasts and also makes this activity
 * the KeyInputManager listener, so typed hex values reach onHexValue.
 */
package com.norvatra.clinics.doctor.activities;

import android.annotation.SuppressLint;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import com.norvatra.clinics.doctor.R;
import com.norvatra.clinics.doctor.utils.Utils;

import app.resources.ViewIds;

import base.BaseActivity;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import r5.e_2;
import r5.t_2;

import receiver.UsbAttachReceiver;

import input.KeyInputManager;
import input.ReportView;

@SuppressLint("Registered")
public final class EcgReportActivity extends BaseActivity implements ReportView {

    /**
     * Views already found, keyed by resource id; filled lazily by findViewCached and never cleared
     * in this class.
     */
    public Map<Integer, View> viewCache;
    /**
     * Kept as one instance so unregisterUsbReceiver removes the same receiver that
     * registerUsbReceiver added.
     */
    private UsbAttachReceiver usbReceiver = new UsbAttachReceiver();

    public EcgReportActivity() {
        super();
        this.viewCache = new LinkedHashMap();
    }

    private static final void closeOnClick(EcgReportActivity activity, View view) {
        activity.finish();
    }

    private final void loadImage(String filePath) {
        // The File and the report ImageView go into the t_2 call chain; in the callback, a() shows
        // an error snackbar on the image coordinator and b() hides the loading spinner.
        t_2.q(this).k(new File(filePath)).e((ImageView) findViewCached(ViewIds.reportImage), new e_2() {
            @Override
            public void a() {
                Utils.showSnackbar((CoordinatorLayout) findViewCached(ViewIds.imageCoordinator), getString(R.string.text_unable_to_fetch_image), ContextCompat.getColor(EcgReportActivity.this, R.color.colorAbnormal));
            }

            @Override
            public void b() {
                ((ProgressBar) findViewCached(ViewIds.loadingProgress)).setVisibility(View.GONE);
            }
        });
    }

    private final void showImageError() {
        Utils.showSnackbar((CoordinatorLayout) findViewCached(ViewIds.reportCoordinator), getString(R.string.text_unable_to_fetch_image), ContextCompat.getColor(this, R.color.colorAbnormal));
        // Finishing waits 3000 ms so the error snackbar can be seen before the screen closes.
        new Handler().postDelayed(() -> finishDelayed(this), 3000);
    }

    private static final void finishDelayed(EcgReportActivity activity) {
        activity.finish();
    }

    @Override
    public void onReportReady() {
    }

    public View findViewCached(int id) {
        View view = this.viewCache.get(Integer.valueOf(id));
        // A miss is not stored, so a view that is absent now is looked up again on every later
        // call and null is returned each time.
        if (view == null) {
            View findViewById = findViewById(id);
            if (findViewById != null) {
                this.viewCache.put(Integer.valueOf(id), findViewById);
            } else {
                findViewById = null;
            }
            view = findViewById;
        }
        return view;
    }

    @Override
    public void onHexValue(String typedStringHexValue) {
        // Only an exact lowercase "1b" closes the screen; every other value is ignored.
        if ("1b".equals(typedStringHexValue)) finish();
    }

    @Override
    public void registerUsbReceiver() {
        KeyInputManager.INSTANCE.setListener(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_ATTACHED");
        intentFilter.addAction("android.hardware.usb.action.USB_DEVICE_DETACHED");
        registerReceiver(this.usbReceiver, intentFilter);
    }

    @Override
    public void unregisterUsbReceiver() {
        // Android throws if a receiver that is not registered is unregistered, so this must only
        // run after registerUsbReceiver.
        unregisterReceiver(this.usbReceiver);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_ecg_report;
    }

    @Override
    public void onPostCreateSetup(Bundle bundle) {

    }

    @Override
    public void loadReport() {
        String stringExtra = this.getIntent().getStringExtra(Utils.REPORT_PATH_KEY);
        // A null or empty path shows the error and closes the screen after the delay; any other
        // value is treated as a file path.
        if (stringExtra == null || stringExtra.length() == 0) {
            showImageError();
        } else {
            loadImage(stringExtra);
        }
    }

    @Override
    public void setupBackButton() {
        ((ImageView) findViewCached(ViewIds.backButton)).setOnClickListener(v -> closeOnClick(this, v));
    }
}
