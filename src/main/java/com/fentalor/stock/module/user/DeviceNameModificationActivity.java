/*
 * A single-field form prefilled with the current name from the device_name extra. submit sends the
 * device_id extra with the typed name, then returns that name in the result so the caller can show
 * it.
 */
package com.fentalor.stock.module.user;

import android.content.Intent;

import com.fentalor.stock.R;
import com.yx.basic.model.http.api.user.UserLoader;

/**
 * Renames the device (extra device_id); the new name goes back as device_name.
 */
public class DeviceNameModificationActivity extends UserFormActivity {

    @Override
    protected void initBaseView() {
        super.initBaseView();
        setUp(R.string.device_name, R.string.device_name, 0, false);
        // A missing extra leaves the field empty.
        firstInput.getEditText().setText(getIntent().getStringExtra("device_name"));
    }

    @Override
    protected void submit() {
        String name = firstInput.getInputString();
        // The name is read once, so the request and the returned extra carry the same value.
        send(new UserLoader().modifyDeviceName(getIntent().getStringExtra("device_id"), name), () -> {
            setResult(RESULT_OK, new Intent().putExtra("device_name", name));
            finish();
        });
    }
}
