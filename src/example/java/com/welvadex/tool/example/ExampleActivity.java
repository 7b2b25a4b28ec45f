/*
 * Runs DocUtil's grant-then-work cycle: onCreate builds a DocUtil for "Test" and either works at
 * once when the grant is already held or starts the folder request. The answer comes back through
 * onActivityResult, and the work runs only if upPermission accepts it.
 */
package com.welvadex.tool.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.documentfile.provider.DocumentFile;

import com.welvadex.tool.DocUtil;

// An app's use of DocUtil: ask once for the folder "Test", then work on files in it by path.
public class ExampleActivity extends Activity {
    private DocUtil doc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        doc = new DocUtil(this, "Test");
        if (doc.isPermission()) {
            work();
        } else {
            doc.goPermission();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (doc.upPermission(requestCode, resultCode, data)) {
            work();
        }
    }

    private void work() {
        System.out.println("write: " + doc.fileWrite("Test/notes/hello.txt", "Hello, shared storage"));
        System.out.println("read: " + doc.fileRead("Test/notes/hello.txt"));
        for (DocumentFile file : doc.fileList("Test/notes")) {
            System.out.println("list: " + doc.fileName(file) + ", " + doc.fileLength(file) + " bytes");
        }
        System.out.println("zip: " + doc.fileTozip("Test/notes", "Test/notes.zip"));
        // A zip's entries start with the zipped folder's own name, so unzipping "Test/notes" into
        // "Test/copy" puts hello.txt at "Test/copy/notes/hello.txt", the path read back below.
        System.out.println("unzip: " + doc.fileUnzip("Test/notes.zip", "Test/copy") + " entries");
        System.out.println("read back: " + doc.fileRead("Test/copy/notes/hello.txt"));
    }
}
