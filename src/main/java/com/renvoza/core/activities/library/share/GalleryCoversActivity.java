/*
 * Shows a full-screen grid of cover images and returns the one the user taps to whoever started
 * this activity. A caller builds the launch intent with startWithUriCovers, which packs a list of
 * URI strings into one array extra. onCreate reads that array back and hands it to an ImageAdapter
 * for the grid. A tap on a cell parses that cell's string into a Uri, sets it as the result data
 * and finishes. The back button leaves with no result set here.
 */
package com.renvoza.core.activities.library.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;

import androidx.appcompat.app.AppCompatActivity;

import com.renvoza.core.R;
import com.renvoza.core.adapter.ImageAdapter;

import java.util.List;

public class GalleryCoversActivity extends AppCompatActivity {

    /**
     * Key of the String array extra: startWithUriCovers writes it and onCreate reads it, so both
     * must keep using this constant.
     */
    private static final String KEY_URI_COVERS = "GalleryCoversActivity.KEY_URI_COVERS";

    private static final String TAG = GalleryCoversActivity.class.getName();

    private ImageButton mBackImageButton;
    private GridView mCoversGridView;

    private void initListeners() {
        mCoversGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast assumes the adapter's items are the same URI strings that were passed
                // in through the intent.
                String stringUri = (String) mCoversGridView.getAdapter().getItem(position);
                selectedUri(stringUri);
            }
        });

        mBackImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    private void initUI() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    /**
     * A non-empty string ends with RESULT_OK and the parsed Uri as data; null or empty ends with
     * result code 2 and no data, so each tap produces exactly one result and closes the screen.
     */
    private void selectedUri(String stringUri) {
        if (stringUri != null && !stringUri.isEmpty()) {
            Uri uri = Uri.parse(stringUri);
            Intent data = new Intent();
            data.setData(uri);
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        setResult(2);
        finish();
    }


    /**
     * The list is copied into a String[] so it can travel as a single array extra; a null list is
     * rejected up front, while an empty list gives an empty grid.
     */
    public static Intent startWithUriCovers(Context context, List<String> listUriCovers) {
        if (listUriCovers == null) {
            throw new IllegalArgumentException("listUriCovers can't be null");
        }
        Intent intent = new Intent(context, GalleryCoversActivity.class);
        String[] stringUris = new String[listUriCovers.size()];
        listUriCovers.toArray(stringUris);
        intent.putExtra(KEY_URI_COVERS, stringUris);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initUI();
        setContentView(R.layout.activity_gallery_covers);
        mBackImageButton = (ImageButton) findViewById(R.id.h1);
        String[] stringUris = getIntent().getStringArrayExtra(KEY_URI_COVERS);

        Log.d(TAG, "onCreate : " + stringUris);
        mCoversGridView = (GridView) findViewById(R.id.X1);
        mCoversGridView.setAdapter(new ImageAdapter(this, stringUris));
        initListeners();
    }
}
