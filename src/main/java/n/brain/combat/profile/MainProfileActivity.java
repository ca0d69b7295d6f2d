/*
 * Lets the player create or edit the stored profile. onCreate loads the profile through the
 * content provider and fills the text fields and picture. A tap on the picture asks another app
 * for an image, and the result comes back through onActivityResult into imgUri. The save button
 * checks the two required fields, then inserts a new row or updates the loaded one by its id, and
 * returns to the main screen. The profile field set in onCreate decides between insert and update,
 * and imgUri is shared by the load, the picker result and the save.
 */
package n.brain.combat.profile;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import n.brain.combat.R;
import n.brain.combat.database.DbUtility;
import n.brain.combat.database.MyContentProvider;
import n.brain.combat.main.Main2Activity;
import n.brain.combat.model.Profile;

public class MainProfileActivity extends AppCompatActivity {

    /**
     * Request code that ties the result in onActivityResult to the request made from the picture's
     * click listener.
     */
    private static final int PICK_IMAGE = 1;

    EditText firstNameTxt;
    EditText lastNameTxt;
    EditText usernameTxt;
    EditText passwordTxt;
    ProfileImage profileImage;
    Button saveBtn;
    /**
     * Stays null when no stored profile was read, and saveProfile then inserts instead of
     * updating.
     */
    Profile profile;
    /**
     * Picture chosen so far: from the stored row or from the picker, or the packaged default
     * filled in at save time.
     */
    Uri imgUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_profile);

        firstNameTxt = (EditText) findViewById(R.id.firstName);
        lastNameTxt = (EditText) findViewById(R.id.lastName);
        usernameTxt = (EditText) findViewById(R.id.username);
        passwordTxt = (EditText) findViewById(R.id.password);
        profileImage = (ProfileImage) findViewById(R.id.profileImage);
        saveBtn = (Button) findViewById(R.id.saveProfileBtn);

        // The query has no selection, so every row of CONTENT_URI1 goes to getProfile, and the
        // null check below covers the case of no profile.
        Cursor cursor = getContentResolver().query(MyContentProvider.CONTENT_URI1, DbUtility.profile_projection, null, null, null);
        profile = new DbUtility().getProfile(cursor);
        if (profile != null) {
            firstNameTxt.setText(profile.getFirstName());
            lastNameTxt.setText(profile.getLastName());
            usernameTxt.setText(profile.getUsername());
            passwordTxt.setText(profile.getPassword());
            // Without a stored URI the view keeps drawing its own default picture.
            if (profile.getImgUri() != null) {
                imgUri = Uri.parse(profile.getImgUri());
                profileImage.setImageUri(imgUri);
            }
        }

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_GET_CONTENT with an image MIME type lets the user choose from any app
                // that offers images.
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.setType("image/*");
                startActivityForResult(i, PICK_IMAGE);
            }
        });

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, leaves the current picture unchanged.
        if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            imgUri = data.getData();
            profileImage.setImageUri(imgUri);
        }
    }

    void saveProfile() {
        String username = usernameTxt.getText().toString();
        String password = passwordTxt.getText().toString();
        // The table holds username and password NOT NULL, and getProfile treats a row without them
        // as no profile.
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            Toast.makeText(this, R.string.profile_required, Toast.LENGTH_SHORT).show();
            return;
        }
        // With no picture chosen, the packaged default image's resource URI is stored, so a saved
        // row always carries an image URI.
        if (imgUri == null)
            imgUri = Uri.parse("android.resource://" + getPackageName() + "/" + R.mipmap.brainbig);

        ContentValues cv = new ContentValues();
        cv.put(MyContentProvider.FIRST_NAME, firstNameTxt.getText().toString());
        cv.put(MyContentProvider.LAST_NAME, lastNameTxt.getText().toString());
        cv.put(MyContentProvider.USERNAME, username);
        cv.put(MyContentProvider.PASSWORD, password);
        cv.put(MyContentProvider.IMGURI, imgUri.toString());

        if (profile == null) {
            // A new player starts at rank 1 with no points.
            cv.put(MyContentProvider.POINTS, 0);
            cv.put(MyContentProvider.TITLE, "1");
            getContentResolver().insert(MyContentProvider.CONTENT_URI1, cv);
        } else {
            // Points and title are not in cv, so editing the profile keeps the player's progress,
            // and only the loaded row's _id is changed.
            getContentResolver().update(MyContentProvider.CONTENT_URI1, cv, "_id=?",
                    new String[]{String.valueOf(profile.getId())});
        }

        // CLEAR_TOP brings back a main screen opened earlier afresh, so it shows the saved profile.
        Intent i = new Intent(MainProfileActivity.this, Main2Activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        // finish takes this form off the back stack, so Back from the main screen does not return
        // to it.
        finish();
    }
}
