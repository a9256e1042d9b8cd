package lanrotix.findphonebyclap.Activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import lanrotix.findphonebyclap.Glob;
import lanrotix.findphonebyclap.R;

/**
 * Info screen about the app and its publisher: the app's name and links to its store page, the
 * publisher's other apps and the privacy policy, all taken from Glob.
 */
public class WorksActivity extends Activity {
    TextView textViewAppName;
    Button buttonRate, buttonMoreApps, buttonPrivacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mark_activity_works);

        textViewAppName = (TextView) findViewById(R.id.textViewAppName);
        buttonRate = (Button) findViewById(R.id.buttonRate);
        buttonMoreApps = (Button) findViewById(R.id.buttonMoreApps);
        buttonPrivacy = (Button) findViewById(R.id.buttonPrivacy);

        textViewAppName.setText(Glob.app_name);
        openOnClick(buttonRate, Glob.app_link);
        openOnClick(buttonMoreApps, Glob.acc_link);
        openOnClick(buttonPrivacy, Glob.privacy_link);
    }

    private void openOnClick(View view, final String link) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            }
        });
    }
}
