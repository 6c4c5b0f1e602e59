/*
 * Collects a new place's name, coordinates, phone, website and a type picked in a spinner, checks
 * the fields with Saripaar and submits them to the Google Places add call. The coordinate fields
 * are filled from the latitude and longitude saved in preferences as raw double bits, on start and
 * again from the refresh menu action. The add action runs the validator, which reports back to
 * this activity. A failure marks the fields; a success builds a PlaceBuilder and sends it off the
 * main thread when a network is available. mType is kept current by the spinner listener and is
 * read when the builder is made.
 */
package com.zenrezo.trackr;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zenrezo.trackr.utils.PrefsUtils;
import com.zenrezo.trackr.utils.SafeAsyncTask;
import com.zenrezo.trackr.utils.SystemBarTintManager;
import com.zenrezo.trackr.utils.Toolbox;
import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.DecimalMin;
import com.mobsandgeeks.saripaar.annotation.NotEmpty;
import com.mobsandgeeks.saripaar.annotation.Url;

import java.util.List;
import java.util.Locale;

import se.walkercrou.places.GooglePlaces;
import se.walkercrou.places.Place;
import se.walkercrou.places.PlaceBuilder;

public class NewPlaceActivity extends AppCompatActivity implements Validator.ValidationListener, AdapterView.OnItemSelectedListener {

    private Validator validator;
    private PlaceBuilder mBuilder;
    /**
     * Lowercased text of the selected spinner item; it stays null if the spinner starts with no
     * item selected.
     */
    private String mType;

    /**
     * Each annotated field is checked by the validator, and a field left empty fails NotEmpty and
     * gets an inline error in onValidationFailed.
     */
    @NotEmpty
    private EditText txtName;
    @NotEmpty
    @DecimalMin(value = Double.NEGATIVE_INFINITY, message = "Should be a number")
    private EditText txtLatitude;
    @NotEmpty
    @DecimalMin(value = Double.NEGATIVE_INFINITY, message = "Should be a number")
    private EditText txtLongitude;
    @NotEmpty
    private EditText txtPhone;
    @NotEmpty
    @Url
    private EditText txtWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_activity_add_place);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The translucent status bar with a primary_dark tint is applied only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Toolbox.setTranslucentStatus(true, this);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.primary_dark);
        }
        toolbar.setTitle(getString(R.string.activity_map_label));
        setSupportActionBar(toolbar);
        // The navigation icon closes the screen without saving anything.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Must run after setContentView, since it looks up the views that this screen's fields
        // point to.
        initViews();
    }

    private void initViews() {
        txtName = (EditText) findViewById(R.id.editText01);
        txtLatitude = (EditText) findViewById(R.id.editText02);
        txtLongitude = (EditText) findViewById(R.id.editText03);
        txtPhone = (EditText) findViewById(R.id.editText04);
        txtWebsite = (EditText) findViewById(R.id.editText05);
        Spinner spinner = (Spinner) findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        // The initial selection is read directly, because mType is otherwise set only when the
        // selection changes.
        Object item = spinner.getSelectedItem();
        if (item != null)
            mType = item.toString().toLowerCase();

        // Runs after the text fields are assigned, since it writes into the latitude and longitude
        // fields.
        refreshCoordinates();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The validator is rebuilt on every resume with this activity as its listener, so results
        // arrive in onValidationSucceeded or onValidationFailed, and the add action relies on
        // onResume having run.
        validator = new Validator(this);
        validator.setValidationListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_add_place, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_refresh:
                refreshCoordinates();
                break;
            case R.id.action_add:
                // Submission is driven only by validation, and nothing is sent unless
                // onValidationSucceeded is reached.
                validator.validate(true);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onValidationSucceeded() {
        // DecimalMin, with no lower bound, lets only numbers through to Double.valueOf.
        mBuilder = new PlaceBuilder(
                txtName.getText().toString(),
                Double.valueOf(txtLatitude.getText().toString()),
                Double.valueOf(txtLongitude.getText().toString()),
                mType
        );
        mBuilder.accuracy(50)
                .phoneNumber(txtPhone.getText().toString())
                .website(txtWebsite.getText().toString())
                .locale(Locale.getDefault());

        // Without a network the user only sees a message, and the built place is not sent.
        if (!Toolbox.isNetworkOn(this))
            Toolbox.parseMessage(this, getString(R.string.message_no_internet));
        else
            // sends the place to the Places service; MMOActivity shows the service's answer
            new SafeAsyncTask<Place>() {
                @Override
                public Place call() throws Exception {
                    return new GooglePlaces(getString(R.string.app_api_key)).addPlace(mBuilder, true);
                }

                @Override
                protected void onSuccess(Place place) throws Exception {
                    // The success message is built from the returned place's name and place id and
                    // is handed to MMOActivity under the answer key.
                    startActivity(new Intent(NewPlaceActivity.this, MMOActivity.class)
                            .putExtra("answer", getString(R.string.message_place_added, place.getName(), place.getPlaceId())));
                }

                @Override
                protected void onException(Exception e) throws RuntimeException {
                    // Any failure in the add call is shown to the user as its exception message.
                    Toolbox.parseMessage(NewPlaceActivity.this, e.getMessage());
                }
            }.execute();
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        for (ValidationError error : errors) {
            View view = error.getView();
            // The collated message joins all failed rule messages for that view into one string.
            String message = error.getCollatedErrorMessage(this);

            // Display error messages
            if (view instanceof EditText) {
                ((EditText) view).setError(message);
            } else {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            }
        }
    }

    private void refreshCoordinates() {
        // Preferences store each coordinate as the long bit pattern of a double, so
        // longBitsToDouble restores the exact value before it is shown as text.
        txtLatitude.setText(String.valueOf(Double.longBitsToDouble(new PrefsUtils(getApplicationContext()).getPrefFLong("current_latitude"))));
        txtLongitude.setText(String.valueOf(Double.longBitsToDouble(new PrefsUtils(getApplicationContext()).getPrefFLong("current_longitude"))));
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The type is kept in lowercase, so a spinner item Cafe becomes cafe.
        mType = parent.getItemAtPosition(position).toString().toLowerCase();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
