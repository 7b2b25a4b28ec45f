/*
 * Checks DocUtil against real files reached through the registered provider and the folder picker.
 * Before every test, setUp registers the provider, builds AppActivity and grants "Test", so doc is
 * ready to use; grant can add a second tree such as "Other" for the two-tree methods. Results are
 * checked on disk with disk and read, and zip builds archives without DocUtil so that unzip gets
 * input it did not make.
 */
package com.welvadex.tool;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import host.ExternalStorageProvider;
import host.FolderPicker;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

// Each job as an app does it: an Activity asks for the folder, the picker answers, DocUtil works
// through DocumentFile on the storage stand-in, and results are read back from the files on disk.
@RunWith(RobolectricTestRunner.class)
public class DocUtilTest {
    /**
     * Receives the picker's answer. util must be set before FolderPicker.pick, because
     * onActivityResult hands the answer to it, and granted keeps whether upPermission accepted it.
     */
    public static class AppActivity extends Activity {
        DocUtil util;
        boolean granted;

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            granted = util.upPermission(requestCode, resultCode, data);
        }
    }

    /**
     * The second argument of getDocFile, as these tests use it: FIND only looks up and gives null
     * for a missing path, FILE creates a missing file with its parent folders, and DIR creates a
     * missing folder.
     */
    private static final boolean[] FIND = {false, false}, FILE = {true, false}, DIR = {true, true};
    private AppActivity activity;
    private DocUtil doc;

    @Before
    public void setUp() {
        ExternalStorageProvider.register();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        doc = grant("Test", "Test");
    }

    /**
     * tree is the folder DocUtil is made for and picked is the folder the user answers with; they
     * differ only to test a refused grant. goPermission must start the request that pick consumes.
     */
    private DocUtil grant(String tree, String picked) {
        activity.util = new DocUtil(activity, tree);
        assertTrue(activity.util.goPermission());
        FolderPicker.pick(activity, picked);
        return activity.util;
    }

    /**
     * Resolves against the same storage root that the provider maps "primary:" document ids to.
     */
    private static File disk(String path) {
        return new File(Environment.getExternalStorageDirectory(), path);
    }

    private static String read(String path) throws IOException {
        return new String(Files.readAllBytes(disk(path).toPath()));
    }

    // A zip written beside DocUtil; each file entry holds its own name.
    private static void zip(String path, String... names) throws IOException {
        disk(path).getParentFile().mkdirs();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(disk(path)))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.endsWith("/") ? new byte[0] : name.getBytes());
            }
        }
    }

    // 1. Path and URI forms
    @Test
    public void pathAndUriFormsFollowTheComments() {
        // Fixing the root makes the expected strings exact. pathToPath strips the root and a
        // trailing slash, gives "" for the root itself and leaves "/sdcard/..." unchanged.
        // pathToUri puts "primary:" plus the path, with %3A and %2F, under the "Test" tree URI,
        // even for ".cache", and the root alone gives the bare tree URI.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("/storage/emulated/0"));
        DocUtil util = new DocUtil(activity, "Test");
        assertEquals("Test/Test2/Test3.txt", util.pathToPath("/storage/emulated/0/Test/Test2/Test3.txt/"));
        assertEquals("", util.pathToPath("/storage/emulated/0/"));
        assertEquals("/sdcard/Test/Test2/Test3", util.pathToPath("/sdcard/Test/Test2/Test3"));
        String tree = "content://com.android.externalstorage.documents/tree/primary%3ATest";
        assertEquals(tree + "/document/primary%3ATest%2FTest2%2FTest3", util.pathToUri("Test/Test2/Test3"));
        assertEquals(tree + "/document/primary%3A.cache%2FTest2%2FTest3.txt", util.pathToUri("/storage/emulated/0/.cache/Test2/Test3.txt/"));
        assertEquals(tree, util.pathToUri("/storage/emulated/0/"));
        assertEquals("/storage/emulated/0/Test/Test2/Test3.txt", util.uriToPath(tree + "/document/primary%3ATest%2FTest2%2FTest3.txt"));
    }

    // 2. The folder grant
    @Test
    public void grantIsAskedForTheTreeAndPersisted() {
        DocUtil other = new DocUtil(activity, "Other");
        assertFalse(other.isPermission());
        assertNull(other.getDocFile("a.txt", FILE));
        activity.util = other;
        assertTrue(other.goPermission());
        // peek leaves the request in place for FolderPicker.pick below; its initial URI points the
        // picker at the folder's own document inside its tree.
        ShadowActivity.IntentForResult request = shadowOf(activity).peekNextStartedActivityForResult();
        assertEquals(Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AOther/document/primary%3AOther"),
                request.intent.getParcelableExtra(DocumentsContract.EXTRA_INITIAL_URI, Uri.class));
        FolderPicker.pick(activity, "Other");
        assertTrue(activity.granted);
        // A fresh DocUtil for the same folder sees the grant, so the grant outlives the instance
        // that asked for it.
        DocUtil later = new DocUtil(activity, "Other");
        assertTrue(later.isPermission());
        assertTrue(later.fileWrite("a.txt", "x"));
        assertTrue(disk("Other/a.txt").isFile());
    }

    @Test
    public void grantIsRefusedWhenCanceledOrForAnotherFolder() {
        // A canceled answer with null data is refused. Picking "Else" when "Other" was asked for
        // is also refused and leaves no grant.
        assertFalse(new DocUtil(activity, "Other").upPermission(0, Activity.RESULT_CANCELED, null));
        grant("Other", "Else");
        assertFalse(activity.granted);
        assertFalse(activity.util.isPermission());
    }

    @Test
    public void grantOfATreeWithASpaceInItsName() {
        // The write lands in "My Docs" with a real space, not in an encoded name.
        assertTrue(grant("My Docs", "My Docs").fileWrite("a.txt", "x"));
        assertTrue(activity.granted);
        assertTrue(disk("My Docs/a.txt").isFile());
    }

    // 3. Find or create by path
    @Test
    public void findOrCreateByPath() {
        assertNull(doc.getDocFile("a/b.txt", FIND));
        assertFalse(disk("Test/a").exists());
        assertTrue(doc.getDocFile("a/b.txt", FILE).isFile());
        assertTrue(disk("Test/a/b.txt").isFile());
        assertTrue(doc.getDocFile("c/d", DIR).isDirectory());
        assertTrue(disk("Test/c/d").isDirectory());
        // The tree-relative path, the path starting with the tree name, and that path with
        // _publicPath in front all give one document. "" and "Test" both give the tree's own
        // _docFile.
        Uri uri = doc.getDocFile("a/b.txt", FIND).getUri();
        assertEquals(uri, doc.getDocFile("Test/a/b.txt", FIND).getUri());
        assertEquals(uri, doc.getDocFile(doc._publicPath + "Test/a/b.txt", FIND).getUri());
        assertEquals(doc._docFile.getUri(), doc.getDocFile("", FIND).getUri());
        assertEquals(doc._docFile.getUri(), doc.getDocFile("Test", FIND).getUri());
    }

    @Test
    public void aNameThatOnlyStartsWithTheTreeNameStaysWhole() throws IOException {
        // The "Test" prefix is dropped only as a whole path part, so "Testing.txt" is not cut to
        // "ng.txt".
        assertTrue(doc.fileWrite("Testing.txt", "x"));
        assertEquals("x", read("Test/Testing.txt"));
        assertFalse(disk("Test/ng.txt").exists());
    }

    // 4. File facts
    @Test
    public void fileFacts() {
        // Sizes add up through sub-folders: "Test/d" is 3 bytes of a.txt plus 2 of e/b.txt, 5 in
        // all. fileList counts only the direct children, a.txt and e.
        doc.fileWrite("Test/d/a.txt", "abc");
        doc.fileWrite("Test/d/e/b.txt", "de");
        assertTrue(doc.fileExist("Test/d/a.txt") && doc.fileIsFile("Test/d/a.txt") && !doc.fileIsDirectory("Test/d/a.txt"));
        assertTrue(doc.fileIsDirectory("Test/d") && !doc.fileIsFile("Test/d"));
        assertEquals("a.txt", doc.fileName("Test/d/a.txt"));
        assertEquals("text/plain", doc.fileType("Test/d/a.txt"));
        assertEquals(doc.pathToUri("Test/d/a.txt"), doc.fileUri("Test/d/a.txt"));
        assertEquals("d", doc.fileName(doc.fileParent("Test/d/a.txt")));
        assertTrue(doc.fileCanRead("Test/d/a.txt") && doc.fileCanWrite("Test/d/a.txt"));
        assertEquals(disk("Test/d/a.txt").lastModified(), doc.fileLastModified("Test/d/a.txt"));
        assertEquals(3, doc.fileLength("Test/d/a.txt"));
        assertEquals(5, doc.fileLength("Test/d"));
        assertEquals(2, doc.fileList("Test/d").length);
    }

    @Test
    public void aMissingFileGivesFalseNullOrZero() {
        // A missing path gives false, null or 0; fileList gives null, not an empty array.
        String missing = "Test/none.txt";
        assertFalse(doc.fileExist(missing) || doc.fileIsFile(missing) || doc.fileCanRead(missing) || doc.fileCanWrite(missing));
        assertNull(doc.fileName(missing));
        assertNull(doc.fileUri(missing));
        assertNull(doc.fileList(missing));
        assertEquals(0, doc.fileLength(missing));
        assertEquals(0, doc.fileLastModified(missing));
        assertNull(doc.fileRead(missing));
    }

    // 5. Rename and delete
    @Test
    public void renameThenDeleteAFolderWithItsContent() {
        doc.fileWrite("Test/d/a.txt", "abc");
        assertTrue(doc.fileRename("Test/d/a.txt", "b.txt"));
        assertTrue(disk("Test/d/b.txt").isFile() && !disk("Test/d/a.txt").exists());
        assertTrue(doc.fileDelete("Test/d"));
        assertFalse(disk("Test/d").exists());
    }

    // 6. Read and write
    @Test
    public void writeAndReadLeaveNoOldTail() throws IOException {
        assertTrue(doc.fileWrite("Test/d/a.txt", "hello world"));
        assertEquals("hello world", doc.fileRead("Test/d/a.txt"));
        // Writing "hi" over "hello world" must truncate the file; the on-disk read would show
        // "hillo world" if the old tail stayed.
        assertTrue(doc.fileWrite("Test/d/a.txt", "hi".getBytes()));
        assertEquals("hi", read("Test/d/a.txt"));
        assertArrayEquals("hi".getBytes(), doc.fileReadBytes("Test/d/a.txt"));
    }

    // 7. Copy
    @Test
    public void copyInOneTreeCreatesTheDestination() throws IOException {
        doc.fileWrite("Test/a.txt", "abc");
        // The missing x/y folders are created. A copy from a missing source returns false and
        // leaves the earlier copy intact.
        assertTrue(doc.fileCopy("Test/a.txt", "Test/x/y/b.txt"));
        assertEquals("abc", read("Test/x/y/b.txt"));
        assertFalse(doc.fileCopy("Test/none.txt", "Test/x/y/b.txt"));
        assertEquals("abc", read("Test/x/y/b.txt"));
    }

    @Test
    public void copyBetweenTwoTrees() throws IOException {
        doc.fileWrite("Test/a.txt", "abc");
        DocUtil other = grant("Other", "Other");
        // The static form resolves the source in the first DocUtil's tree and the destination in
        // the second's.
        assertTrue(DocUtil.fileCopy(doc, other, "Test/a.txt", "Other/b/c.txt"));
        assertEquals("abc", read("Other/b/c.txt"));
        assertFalse(DocUtil.fileCopy(doc, other, "Test/none.txt", "Other/b/c.txt"));
        assertEquals("abc", read("Other/b/c.txt"));
    }

    // 8. Zip
    @Test
    public void zipOfAFolderKeepsAnEmptySubFolder() throws IOException {
        doc.fileWrite("Test/d/a.txt", "abc");
        // The empty folder is made through DIR. Entry names run from the zipped folder down,
        // "d/a.txt" and "d/empty/", and the missing "Test/z" is created for the zip.
        doc.getDocFile("Test/d/empty", DIR);
        assertTrue(doc.fileTozip("Test/d", "Test/z/d.zip"));
        try (ZipFile zip = new ZipFile(disk("Test/z/d.zip"))) {
            assertEquals(Set.of("d/a.txt", "d/empty/"), zip.stream().map(ZipEntry::getName).collect(Collectors.toSet()));
            assertEquals("abc", new String(zip.getInputStream(zip.getEntry("d/a.txt")).readAllBytes()));
        }
    }

    // 9. Unzip
    @Test
    public void unzipRecreatesFoldersAndFilesInAFolderWithASpace() throws IOException {
        zip("Test/z/a.zip", "top.txt", "d/a.txt", "d/empty/");
        // The count includes the folder entry, 3 for three entries, and "my dir" is created with
        // its space rather than as "my%20dir".
        assertEquals(3, doc.fileUnzip("Test/z/a.zip", "Test/my dir"));
        assertEquals("top.txt", read("Test/my dir/top.txt"));
        assertEquals("d/a.txt", read("Test/my dir/d/a.txt"));
        assertTrue(disk("Test/my dir/d/empty").isDirectory());
        assertFalse(disk("Test/my%20dir").exists());
    }

    @Test
    public void unzipBetweenTwoTrees() throws IOException {
        zip("Test/z/a.zip", "top.txt", "d/a.txt");
        DocUtil other = grant("Other", "Other");
        // The two file entries give 2, and "Other/out/d" is made for "d/a.txt" although the zip
        // has no "d/" entry.
        assertEquals(2, DocUtil.fileUnzip(doc, other, "Test/z/a.zip", "Other/out"));
        assertEquals("d/a.txt", read("Other/out/d/a.txt"));
    }

    @Test
    public void unzipSkipsEntriesThatLeaveTheTarget() throws IOException {
        zip("Test/z/a.zip", "../x", "a/../../x", "/x", "C:x", "ok.txt");
        // Entries that climb out with "..", start at "/" or carry a drive-like "C:" are skipped
        // and not counted, leaving only ok.txt in out. A missing zip gives 0.
        assertEquals(1, doc.fileUnzip("Test/z/a.zip", "Test/out"));
        assertEquals("ok.txt", read("Test/out/ok.txt"));
        assertEquals(1, disk("Test/out").list().length);
        assertFalse(disk("Test/x").exists() || disk("x").exists());
        assertEquals(0, doc.fileUnzip("Test/z/none.zip", "Test/out"));
    }
}
