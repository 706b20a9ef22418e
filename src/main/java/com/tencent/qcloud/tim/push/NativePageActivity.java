package com.tencent.qcloud.tim.push;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * The plug-in's native page, opened by TIMPushModule.gotoNativePage: the typed text goes back to
 * the caller in the "respond" extra.
 */
public class NativePageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EditText editText = new EditText(this);
        Button button = new Button(this);
        button.setText("OK");
        button.setOnClickListener(v -> {
            // The text is read at the click, so the result holds what was typed last; an empty
            // field gives "".
            setResult(RESULT_OK, new Intent().putExtra("respond", editText.getText().toString()));
            finish();
        });
        // The edit field must stay child 0 and the button child 1, because the test finds them by
        // index.
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(editText);
        layout.addView(button);
        setContentView(layout);
    }
}
