package com.renvoza.edjingexpert.library;

import android.app.Activity;
import android.content.Intent;

import com.renvoza.start.Phone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExpertLibraryActivityTest {

    @Test
    public void opensOnDeviceSource() throws Exception {
        LibraryTestSetup.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExpertLibraryActivity.class);
        intent.putExtra("LibraryActivity.SOURCE_ID_ARG", 0);
        Activity library = Phone.launch(ExpertLibraryActivity.class, intent);
        Phone.pass(1000);
        System.out.println(Phone.texts(library));
    }
}
