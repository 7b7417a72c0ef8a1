package au.jallemex.app.activity.profile;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import au.jallemex.app.R;
import au.jallemex.app.Utils.MsgWrapper;
import au.jallemex.app.Utils.Utils;
import au.jallemex.app.activity.BaseActivity;
import au.jallemex.app.api.respone.profile.ProfileResponse;
import au.jallemex.app.app.MainApplication;
import au.jallemex.app.singleton.ProfileSignelton;

import java.util.LinkedHashMap;

import okhttp3.FormBody;

/**
 * A form for one section of the profile: a text field per value, filled from the profile last
 * loaded, and Save, which sends them. On success the loaded profile takes the new values and the
 * screen finishes with result 1 and the server's message under "msg", as MainProfileFragment
 * expects.
 */
public abstract class UpdateProfileSectionActivity extends BaseActivity {
    protected ProfileResponse profileResponse;
    protected final LinkedHashMap<String, EditText> fields = new LinkedHashMap<>();
    // The server's message of the last save.
    protected String msg;
    private LinearLayout llFields;
    private TextView tvSave;
    private ProgressBar pbSave;

    abstract int getTitleId();

    /**
     * Adds the section's fields with addField.
     */
    abstract void addFields();

    /**
     * Sends the form on a worker thread; true when the server saved it.
     */
    abstract boolean send(FormBody.Builder form);

    /**
     * Puts the saved values into the loaded profile.
     */
    abstract void saved();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile_section);
        profileResponse = ProfileSignelton.INSTANCE.getProfileResponse();
        llFields = findViewById(R.id.ll_fields);
        tvSave = findViewById(R.id.tv_save);
        pbSave = findViewById(R.id.pb_save);
        ((TextView) findViewById(R.id.tv_title)).setText(getTitleId());
        findViewById(R.id.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideMyKeyboard(v);
                if (MainApplication.isConnected)
                    save();
                else
                    MsgWrapper.MsgNoInternetConnection();
            }
        });
        if (profileResponse != null)
            addFields();
    }

    protected void addField(String name, int labelId, String value) {
        EditText editText = new EditText(this);
        editText.setHint(labelId);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        editText.setText(value);
        editText.setTag(name);
        llFields.addView(editText);
        fields.put(name, editText);
    }

    protected String value(String name) {
        return fields.get(name).getText().toString();
    }

    private void save() {
        final FormBody.Builder form = new FormBody.Builder();
        for (String name : fields.keySet())
            form.add(name, value(name));
        tvSave.setEnabled(false);
        MsgWrapper.showRingProgress(pbSave, tvSave);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean isSaved = send(form);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MsgWrapper.dismissRingProgress(pbSave, tvSave);
                        tvSave.setEnabled(true);
                        if (isSaved) {
                            saved();
                            setResult(1, new Intent().putExtra("msg", msg));
                            finish();
                        } else if (msg != null) {
                            MsgWrapper.showSnackBar(llFields, msg);
                        }
                    }
                });
            }
        }).start();
    }
}
