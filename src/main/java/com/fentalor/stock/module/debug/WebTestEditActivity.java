/*
 * Fills a form from the launch intent's extras, and on save returns the edited values with
 * RESULT_OK under the same keys. The caller can therefore read the result the same way it wrote
 * the request. With no extras, the form opens as a new entry.
 */
package com.fentalor.stock.module.debug;

import android.content.Intent;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fentalor.stock.R;
import com.yx.basic.base.BaseActivity;

/**
 * Adds or edits one test web page: its id, name, URL and whether the title bar and the close
 * button show. Save hands them back in the extras it was opened with.
 */
public class WebTestEditActivity extends BaseActivity {

    private EditText idEt;
    private EditText nameEt;
    private EditText urlEt;
    private CheckBox closeBtnCb;
    private CheckBox titleBarCb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_h5_test_edit);
        idEt = findViewById(R.id.id_et);
        nameEt = findViewById(R.id.name_et);
        urlEt = findViewById(R.id.url_et);
        closeBtnCb = findViewById(R.id.close_btn_cb);
        titleBarCb = findViewById(R.id.titlebar_cb);
        Intent intent = getIntent();
        String id = intent.getStringExtra("key_id");
        // A missing id means a new entry, and the current time in milliseconds, as a decimal
        // string, becomes its id.
        idEt.setText(id != null ? id : String.valueOf(System.currentTimeMillis()));
        nameEt.setText(intent.getStringExtra("key_name"));
        urlEt.setText(intent.getStringExtra("key_url"));
        // Both boxes default to checked when their extra is absent.
        closeBtnCb.setChecked(intent.getBooleanExtra("key_close_btn_visible", true));
        titleBarCb.setChecked(intent.getBooleanExtra("key_titlebar_visible", true));
        findViewById(R.id.save_btn).setOnClickListener(v -> save());
    }

    private void save() {
        Intent data = new Intent();
        // The text fields go back as strings, which are empty when a field was cleared.
        data.putExtra("key_id", idEt.getText().toString());
        data.putExtra("key_name", nameEt.getText().toString());
        data.putExtra("key_url", urlEt.getText().toString());
        data.putExtra("key_close_btn_visible", closeBtnCb.isChecked());
        data.putExtra("key_titlebar_visible", titleBarCb.isChecked());
        // Leaving by the back key instead of save sets no result, so the caller gets
        // RESULT_CANCELED with no data.
        setResult(RESULT_OK, data);
        finish();
    }
}
