package com.welvadex.tool.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.ExternalStorageProvider;
import host.FolderPicker;

// Runs the example under Robolectric, doing the host's part: the phone's storage provider, the
// Activity's start and the user's answer in the folder picker. It prints; it asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    @Test
    public void run() {
        ExternalStorageProvider.register();
        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        FolderPicker.pick(activity, "Test");
    }
}
