/*
 * Opens the gallery picker under request code 1. When it returns a uri, the uri is passed as a
 * string under FINAL_URI to EditActivity. The creations button opens CreationActivity, and back
 * shows AdsGridDialog instead of closing the screen.
 */
package zennonex.me.studio.train.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import zennonex.me.studio.train.MitUtils.AdsGridServiceUtils.AdsGridDialog;
import zennonex.me.studio.train.R;

/**
 * The launcher: picks a photo for the editor, opens the saved creations, and asks before exiting.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_start).setOnClickListener(this);
        findViewById(R.id.btn_creation).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_start:
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                // Request code 1 is the only code onActivityResult acts on.
                startActivityForResult(galleryIntent, 1);
                break;
            case R.id.btn_creation:
                startActivity(new Intent(this, CreationActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result with no uri, is ignored and leaves the user on this
        // screen.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, EditActivity.class);
            intent.putExtra("FINAL_URI", data.getData().toString());
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so pressing back alone does not close this activity.
        new AdsGridDialog(this).showAdsDialog();
    }
}
