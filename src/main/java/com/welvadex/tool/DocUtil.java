/*
 * Wraps the Android Storage Access Framework so callers can work with shared-storage files by
 * plain paths, each resolved inside one granted document tree. The constructor checks persisted
 * grants, and a read grant matching the tree's content URI makes _docFile the tree root that
 * getDocFile walks down from. With no grant, goPermission opens the system folder picker, and
 * upPermission must be called with the activity result to persist the grant and reload the root.
 * Path overloads resolve a DocumentFile and pass it to the DocumentFile overload, which turns
 * exceptions into null, false or 0. Copy, zip and unzip build on these streams, and static
 * variants move data between two instances.
 */
package com.welvadex.tool;

import android.app.Activity;
import android.content.Intent;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class DocUtil {
    /**
     * Tree path, either absolute under _publicPath or already relative to it; every use goes
     * through pathToPath, so both forms work.
     */
    public String _tree; // 主目录
    /**
     * Storage root with a trailing slash, so cutting its length from a path leaves no leading
     * slash.
     */
    public String _publicPath = Environment.getExternalStorageDirectory().toString() + "/"; // 目录根
    /**
     * Root of the granted tree; it stays null until isPermission finds a matching grant, and
     * getDocFile starts every walk here.
     */
    public DocumentFile _docFile; // 主目录信息
    /**
     * Supplies the ContentResolver for streams and grants, the context for DocumentFile, and the
     * host for the picker.
     */
    public Activity _activity;

    public DocUtil( Activity activity, String tree) {
        _activity = activity;
        _tree = tree;
        // Loads _docFile right away when a persisted grant for this tree already exists; otherwise
        // it stays null until upPermission succeeds.
        isPermission();
    }

    // path到path格式，相对根路径
    // ("/storage/emulated/0/Test/Test2/Test3") -> ("Test/Test2/Test3")
    // ("/storage/emulated/0/Test/Test2/Test3.txt/") -> ("Test/Test2/Test3.txt")
    // ("/storage/emulated/0/.cache/Test2/Test3.txt/") -> (".cache/Test2/Test3.txt")
    // ("/storage/emulated/0/") -> ("")
    // ("/sdcard/Test/Test2/Test3") -> ("/sdcard/Test/Test2/Test3")
    // ("C:/Test/Test2/Test3") -> ("C:/Test/Test2/Test3")
    public String pathToPath(String path){
        try{
            // The prefix test ignores case, but the cut uses _publicPath's length, so the rest
            // keeps its casing. A path outside the root, such as "/sdcard/Test", passes through
            // unchanged.
            if(path.toLowerCase().startsWith(_publicPath.toLowerCase())){
                path = path.substring(_publicPath.length());
            }
            // Only one trailing slash is removed, so "Test//" becomes "Test/".
            if(path.endsWith("/")){
                path = path.substring(0,path.length()-1);
            }
        }catch (Exception e){
            // A null path throws on toLowerCase and ends here, so callers get null back.
            path = null;
        }
        return path;
    }

    // 通过path转换uri, 相对于设置的主目录，如无则为根目录
    // ("Test/Test2/Test3") -> ("content://com.android.externalstorage.documents/tree/primary%3ATest/document/primary%3ATest%2FTest2%2FTest3")
    // ("Test/Test2/Test3.txt/") -> ("content://com.android.externalstorage.documents/tree/primary%3ATest/document/primary%3ATest%2FTest2%2FTest3.txt")
    // ("/storage/emulated/0/.cache/Test2/Test3.txt/") -> ("content://com.android.externalstorage.documents/tree/primary%3ATest/document/primary%3A.cache%2FTest2%2FTest3.txt")
    // ("") -> ("content://com.android.externalstorage.documents/tree/primary%3ATest")
    // ("/storage/emulated/0/") -> ("content://com.android.externalstorage.documents/tree/primary%3ATest")
    public String pathToUri(String path){
        String uri = null;
        try{
            // The tree part always comes from _tree, so each URI is scoped to the granted tree;
            // Uri.encode turns "/" into %2F, so tree "A/B" gives ".../tree/primary%3AA%2FB".
            uri = "content://com.android.externalstorage.documents/tree/" + "primary%3A" + Uri.encode(pathToPath(_tree));
            path = pathToPath(path);
            // An empty path means the tree root itself, the form isPermission compares against
            // persisted grants and goPermission hands to the picker.
            if(!path.equals("")){
                // The document part is the full path from the storage root, not from the tree, so
                // "Test/Test2" becomes ".../document/primary%3ATest%2FTest2".
                uri = uri + ("/document/" + "primary%3A" + Uri.encode(path));
            }
        }catch (Exception e){
            // A null from pathToPath makes equals throw, which lands here and yields null.
            uri = null;
        }
        return uri;
    }
    // 通过uri转换path
    // ("content://com.android.externalstorage.documents/tree/primary%3ATest/document/primary%3ATest%2FTest2%2FTest3") -> ("/storage/emulated/0/Test/Test2/Test3")
    // ("content://com.android.externalstorage.documents/tree/primary%3ATest/document/primary%3ATest%2FTest2%2FTest3.txt") -> ("/storage/emulated/0/Test/Test2/Test3.txt")
    public String uriToPath(String uri){
        String path = null;
        try{
            // Takes everything after the last "%3A" and decodes it. Example:
            // "...tree/primary%3ATest" gives "/storage/emulated/0/Test".
            int index = uri.lastIndexOf("%3A");
            // A string without "%3A" carries no document id, so there is no path to build.
            if(index < 0){
                path = null;
            }else{
                path = _publicPath + Uri.decode(uri.substring(index + 3));
            }
        }catch (Exception e){
            path = null;
        }
        return path;
    }

    /**
     * Walks from _docFile one name at a time with findFile. With create[0] true, missing parts are
     * created: all as directories when create[1] is true, otherwise directories except the last,
     * which becomes a file. With create[0] false, a missing part returns null. The array needs two
     * elements once a part is missing.
     */
    public DocumentFile getDocFile(String uriOrPath, boolean[] create) {// 参数，是否创建对象[一 创建,二 创建目录]
        // An empty path, or the tree path itself, skips the walk and returns the root as it is.
        DocumentFile docFile = _docFile;
        try{
            uriOrPath = pathToPath(uriOrPath);//转换
            // Both checks ignore case, so "test" matches a tree set as "Test".
            if(!uriOrPath.equals("") && !uriOrPath.toLowerCase().equals(pathToPath(_tree).toLowerCase())){
                // The tree prefix is stripped, so "Test/Test2/Test3" under tree "Test" walks
                // "Test2" then "Test3". A path not under the tree is walked from the tree root as
                // given, so "Other/a" is looked for as Test/Other/a.
                if(uriOrPath.toLowerCase().startsWith(pathToPath(_tree).toLowerCase() + "/")){
                    uriOrPath = uriOrPath.substring(pathToPath(_tree).length() + 1);//去掉主目录
                }
                String[] names = uriOrPath.split("/");
                int end = names.length -1;
                for(int i = 0; i <= end; i++){
                    uriOrPath = names[i];
                    DocumentFile childFile = docFile.findFile(uriOrPath); // 是否存在
                    if(childFile == null){
                        if(create[0]){
                            if(create[1]){
                                childFile = docFile.createDirectory(uriOrPath);//目录
                            }else{
                                if(i == end){
                                    childFile = docFile.createFile("*/*", uriOrPath);//文件
                                }else{
                                    childFile = docFile.createDirectory(uriOrPath);//目录
                                }
                            }
                        }else{
                            // Returns at once, so the non-creating overloads get null, and their
                            // catch turns it into false, null or 0.
                            return null;
                        }
                    }
                    // If a create call gave null, the next findFile throws and the catch below
                    // returns null.
                    docFile = childFile;
                }
            }
        }catch (Exception e){
            // Also reached when _docFile is null because no grant was found and a walk was needed.
            docFile = null;
        }
        return docFile;
    }
    //==========================================================================================
    //是否已存储权限
    public boolean isPermission() {
        try{
            List<UriPermission> permissonList = _activity.getContentResolver().getPersistedUriPermissions();
            for (UriPermission permissonUri : permissonList) {
                // The match is exact string equality, including case and encoding, so a grant on a
                // parent folder does not satisfy it.
                if (permissonUri.isReadPermission() && permissonUri.getUri().toString().equals(pathToUri(""))) {
                    //取出有权限的路径就可以操作了,可以重复取出文件写文件, 然后就是文件存取
                    _docFile = DocumentFile.fromTreeUri(_activity, permissonUri.getUri());
                    return true;
                }
            }
        }catch (Exception e){
            //操作失败
        }
        return false;
    }
    //申请存储权限请求
    public boolean goPermission() {
        try{
            Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // The tree URI passes through DocumentFile.fromTreeUri so the picker gets the tree
            // root's document URI as its starting folder.
            i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, DocumentFile.fromTreeUri(_activity,Uri.parse(pathToUri(""))).getUri());
            _activity.startActivityForResult(i, 0);//申请权限操作需要调用 upPermission
            return true;
        }catch (Exception e){
            //操作失败
        }
        return false;
    }
    //授权存储权限,返回是否已存储权限
    public boolean upPermission(int requestCode, int resultCode, Intent resultData) {
        try{
            if (requestCode == 0 && resultCode == Activity.RESULT_OK && resultData != null) {
                Uri uri = resultData.getData();
                if(uri != null){
                    // Only the read and write bits of the result flags are passed on, as
                    // takePersistableUriPermission accepts just those.
                    _activity.getContentResolver().takePersistableUriPermission(uri,(resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION)));
                }
            }
            return isPermission();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }


    //文件是否可读[path]
    public boolean fileCanRead(String path) {
        // The path overloads look up without creating, so a missing file reaches the DocumentFile
        // overload as null and its catch returns false.
        return fileCanRead(getDocFile(path, new boolean[]{false,false}));
    }
    //文件是否可读[DocumentFile类]
    public boolean fileCanRead(DocumentFile file) {
        try{
            // A null file throws here and gives false.
            return file.canRead();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }

    //文件是否可写[path]
    public boolean fileCanWrite(String path) {
        return fileCanWrite(getDocFile(path, new boolean[]{false,false}));
    }
    //文件是否可写[DocumentFile类]
    public boolean fileCanWrite(DocumentFile file) {
        try{
            return file.canWrite();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }


    //删除文件[path]
    public boolean fileDelete(String path) {
        // The lookup never creates, so deleting a missing path is a plain false.
        return fileDelete(getDocFile(path, new boolean[]{false,false}));
    }
    //删除文件[DocumentFile类]
    public boolean fileDelete(DocumentFile file) {
        try{
            return file.delete();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }

    //文件是否存在[path]
    public boolean fileExist(String path) {
        return fileExist(getDocFile(path, new boolean[]{false,false}));
    }
    //文件是否存在[DocumentFile类]
    public boolean fileExist(DocumentFile file) {
        try{
            // false covers both a missing document and a null file.
            return file.exists();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }

    //文件名[path]
    public String fileName(String path) {
        return fileName(getDocFile(path, new boolean[]{false,false}));
    }
    //文件名[DocumentFile类]
    public String fileName(DocumentFile file) {
        try{
            // null means the lookup failed or the name could not be read.
            return file.getName();
        }catch (Exception e){
            //操作失败
        }
        return null;
    }

    //文件父目录[path]
    public DocumentFile fileParent(String path) {
        return fileParent(getDocFile(path, new boolean[]{false,false}));
    }
    //文件父目录[DocumentFile类]
    public DocumentFile fileParent(DocumentFile file) {
        try{
            // The parent can be null for the tree root.
            return file.getParentFile();
        }catch (Exception e){
            //操作失败
        }
        return null;
    }

    //文件类型[path]
    public String fileType(String path) {
        return fileType(getDocFile(path, new boolean[]{false,false}));
    }
    //文件类型[DocumentFile类]
    public String fileType(DocumentFile file) {
        try{
            return file.getType();
        }catch (Exception e){
            //操作失败
        }
        return null;
    }

    //文件uri[path]
    public String fileUri(String path) {
        return fileUri(getDocFile(path, new boolean[]{false,false}));
    }
    //文件uri[DocumentFile类]
    public String fileUri(DocumentFile file) {
        try{
            // Gives the content URI string that uriToPath can map back to a storage path.
            return file.getUri().toString();
        }catch (Exception e){
            //操作失败
        }
        return null;
    }


    //是否是目录[path]
    public boolean fileIsDirectory(String path) {
        return fileIsDirectory(getDocFile(path, new boolean[]{false,false}));
    }
    //是否是目录[DocumentFile类]
    public boolean fileIsDirectory(DocumentFile file) {
        try{
            // A null file gives false, the same answer as for a regular file.
            return file.isDirectory();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }

    //是否是文件[path]
    public boolean fileIsFile(String path) {
        return fileIsFile(getDocFile(path, new boolean[]{false,false}));
    }
    //是否是文件[DocumentFile类]
    public boolean fileIsFile(DocumentFile file) {
        try{
            return file.isFile();
        }catch (Exception e){
            //操作失败
        }
        return false;
    }

    //文件最后修改时间[path]
    public long fileLastModified(String path) {
        return fileLastModified(getDocFile(path, new boolean[]{false,false}));
    }
    //文件最后修改时间[DocumentFile类]
    public long fileLastModified(DocumentFile file) {
        try{
            // 0 stands for failure here.
            return file.lastModified();
        }catch (Exception e){
            //操作失败
        }
        return 0;
    }

    //文件长度[path]
    public long fileLength(String path) {
        return fileLength(getDocFile(path, new boolean[]{false,false}));
    }
    //文件长度[DocumentFile类]
    public long fileLength(DocumentFile file) {
        // A directory sums its children recursively, so files of 10, 20 and 30 bytes under it
        // report 60; a file reports its own length.
        long length = 0;
        try{
            if(fileIsDirectory(file)){
                // If the listing fails, files is null, the loop throws and the result is 0.
                DocumentFile[] files = fileList(file);
                for(int i =0 ;i< files.length;i++){
                    length += fileLength(files[i]);
                }
            }
            if(fileIsFile(file)){
                // Assignment, not addition, since a document is either a directory or a file.
                length = file.length();
            }
            return length;
        }catch (Exception e){
            //操作失败
        }
        return 0;
    }


    //获取目录文件列表[path]
    public DocumentFile[] fileList(String path) {
        return fileList(getDocFile(path, new boolean[]{false,false}));
    }
    //获取目录文件列表[DocumentFile类]
    public DocumentFile[] fileList(DocumentFile file) {
        try{
            // null marks failure; an empty directory gives an empty array.
            return file.listFiles();
        }catch (Exception e){
            //操作失败
        }
        return null;
    }


    //文件重命名[path]
    public boolean fileRename(String path, String newFileName) {
        return fileRename(getDocFile(path, new boolean[]{false,false}), newFileName);
    }
    //文件重命名[DocumentFile类]
    public boolean fileRename(DocumentFile file, String newFileName) {
        try{
            // Only the display name changes; a null file gives false.
            return file.renameTo(newFileName);
        }catch (Exception e){
            //操作失败
        }
        return false;
    }


    //获取文件输入流[path]
    public  BufferedInputStream fileInStream(String path) {
        return fileInStream(getDocFile(path, new boolean[]{false,false}));
    }
    //获取文件输入流[DocumentFile类]
    public  BufferedInputStream fileInStream(DocumentFile file) {
        try{
            // A null file or an open failure gives null, and the read helpers then fail on that
            // null.
            return new BufferedInputStream(_activity.getContentResolver().openInputStream(file.getUri()));
        }catch (Exception e){
            //操作失败
        }
        return null;
    }


    //获取文件输出流[path]
    public  BufferedOutputStream fileOutStream(String path) {
        // Opening for output creates the file and any missing parent directories first.
        return fileOutStream(getDocFile(path, new boolean[]{true,false}));
    }
    //获取文件输出流[DocumentFile类]
    public  BufferedOutputStream fileOutStream(DocumentFile file) {
        try{
            // Mode "rwt" truncates, so shorter new content leaves none of the old tail behind.
            return new BufferedOutputStream(_activity.getContentResolver().openOutputStream(file.getUri(),"rwt"));
        }catch (Exception e){
            //操作失败
        }
        return null;
    }


    //读文件内容为文本[path]
    public String fileRead(String path) {
        // Decodes with the platform default charset. A file that cannot be read gives null.
        return fileRead(getDocFile(path, new boolean[]{false,false}));
    }
    //读文件内容为文本[DocumentFile类]
    public String fileRead(DocumentFile file) {
        try{
            // A null from fileReadBytes makes the constructor throw, so the result is null.
            return new String(fileReadBytes(file));
        }catch (Exception e){
            //操作失败
        }
        return null;
    }


    //读文件内容为字节数组[path]
    public byte[] fileReadBytes(String path) {
        return fileReadBytes(getDocFile(path, new boolean[]{false,false}));
    }
    //读文件内容为字节数组[DocumentFile类]
    public byte[] fileReadBytes(DocumentFile file) {
        byte[] bytes = null;
        // The stream is closed on exit; a null stream makes read throw and the result null.
        try(BufferedInputStream in = fileInStream(file)){
            // Reads to the end: available() and a single read may give less than the whole file.
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Reads in 8 KiB chunks into a growing buffer, so the whole file ends up in memory.
            byte[] byteBuffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(byteBuffer)) != -1) {
                out.write(byteBuffer, 0, len);
            }
            bytes = out.toByteArray();
        }catch (Exception e){
            bytes = null;
        }
        return bytes;
    }


    //写入文件内容[path]
    public boolean fileWrite(String path, String text) {
        // getBytes uses the platform default charset, the same one fileRead decodes with.
        return fileWrite(getDocFile(path, new boolean[]{true,false}), text.getBytes());
    }
    //写入文件内容[path]
    public boolean fileWrite(String path, byte[] bytes) {
        return fileWrite(getDocFile(path, new boolean[]{true,false}), bytes);
    }
    //写入文件内容[DocumentFile类]
    public boolean fileWrite(DocumentFile file, String text) {
        return fileWrite(file, text.getBytes());
    }
    //写入文件内容[DocumentFile类]
    public boolean fileWrite(DocumentFile file, byte[] bytes) {
        // A null stream makes write throw, so the result is false; the stream is closed after
        // writing.
        try(BufferedOutputStream out = fileOutStream(file)){
            out.write(bytes);
            return true;
        }catch (Exception e){
            //操作失败
        }
        return false;
    }


    //文件拷贝，单引擎。[pathSrc->pathDst]
    public boolean fileCopy(String pathSrc, String pathDst) {
        // The source is only looked up, while the destination is created with any missing parent
        // directories.
        return fileCopy(getDocFile(pathSrc,new boolean[]{false,false}),getDocFile(pathDst,new boolean[]{true,false}));
    }
    //文件拷贝，单引擎。[srcFile->dstFile]
    public boolean fileCopy(DocumentFile srcFile, DocumentFile dstFile) {
        // A source that cannot be read leaves the destination's content untouched.
        byte[] bytes = fileReadBytes(srcFile);
        // The && skips the write when the read failed; the whole file is held in memory between
        // the two steps.
        return bytes != null && fileWrite(dstFile,bytes);
    }
    //文件拷贝，多引擎[utilSrc->utilDst]
    public static boolean fileCopy(DocUtil utilSrc, DocUtil utilDst, String pathSrc, String pathDst) {
        // The destination is opened only once the source is, so a missing source leaves it untouched.
        try(BufferedInputStream in = utilSrc.fileInStream(pathSrc);
            BufferedOutputStream out = in == null ? null : utilDst.fileOutStream(pathDst)){
            // Copies in 8 KiB chunks, so the file is never held whole, and the two instances may
            // hold different trees. A null source stream makes read throw, giving false.
            byte[] byteBuffer = new byte[8 * 1024];
            int len;
            while ((len = in.read(byteBuffer)) != -1) {
                out.write(byteBuffer, 0, len);
            }
            return true;
        }catch (Exception e){
            //操作失败
        }
        return false;
    }


    //解压文件，单引擎。[pathSrcZip->pathDstZipDir] <0 操作失败，否则有效次数
    public int fileUnzip(String pathSrcZip, String pathDstZipDir) {
        // The destination is created with every missing part as a directory.
        return fileUnzip(getDocFile(pathSrcZip,new boolean[]{false,false}), getDocFile(pathDstZipDir,new boolean[]{true,true}));
    }
    //解压文件，单引擎。[srcFileZip->dstFileZipDir] <0 操作失败，否则有效次数
    public int fileUnzip(DocumentFile srcFileZip, DocumentFile dstFileZipDir) {
        // Counts entries handled; 0 when the source is missing or not a file, -1 after any
        // exception. Entries written before a failure stay on disk.
        int unzipNum = 0;
        try{
            if(fileExist(srcFileZip) && fileIsFile(srcFileZip)){//源存在
                // A missing destination is rebuilt from its URI path and created as directories.
                if(!fileExist(dstFileZipDir)){
                    dstFileZipDir = getDocFile(uriToPath(fileUri(dstFileZipDir)),new boolean[]{true,true});//目标不存在，则创建
                    if(dstFileZipDir == null){
                        return unzipNum;
                    }
                }
                try(ZipInputStream zipIn = new ZipInputStream(fileInStream(srcFileZip))){
                    ZipEntry entry = null;
                    while ((entry = zipIn.getNextEntry()) != null) {
                        String name = entry.getName();
                        // Skipped entries are not counted and nothing is written for them.
                        if(!isEntryNameInside(name)){
                            continue;
                        }
                        unzipNum ++;
                        // Directory entries end in "/"; "a/b/" becomes the path dest + "/a/b",
                        // created as directories.
                        if(name.endsWith("/")){//目录创建
                            getDocFile(uriToPath(fileUri(dstFileZipDir)) + "/" + name.substring(0,name.length()-1),new boolean[]{true,true});
                        }else{
                            // For "a/b/c.txt" index is 3, so "a/b" is created and the file is
                            // named "c.txt"; for "c.txt" index is -1, the file goes straight into
                            // the destination, and substring(0) keeps the whole name.
                            int index = name.lastIndexOf("/");
                            DocumentFile file = dstFileZipDir;
                            if(index != -1) {//创建文件路径
                                file = getDocFile(uriToPath(fileUri(dstFileZipDir)) + "/" + name.substring(0,index),new boolean[]{true,true});
                            }
                            // createFile is called without looking for an existing file of that
                            // name, unlike the two-instance version, which goes through getDocFile
                            // first.
                            try(BufferedOutputStream out = fileOutStream(file.createFile("*/*",name.substring(index + 1,name.length())))){
                                byte[] byteBuffer = new byte[8 * 1024];
                                int len;
                                // read returns -1 at the end of the current entry, so each loop
                                // copies one entry; only the output stream closes here.
                                while ((len = zipIn.read(byteBuffer)) != -1) {
                                    out.write(byteBuffer, 0, len);
                                }
                            }
                        }
                    }
                    return unzipNum;
                }
            }
        }catch (Exception e){
            //操作失败
            unzipNum = -1;
        }
        // 0 here means the source was missing or not a file.
        return unzipNum;
    }
    //解压文件，多引擎。[utilSrc->utilDst] <0 操作失败，否则有效次数
    public static int fileUnzip(DocUtil utilSrc, DocUtil utilDst, String pathSrcZip, String pathDstZipDir) {
        // Same flow as the single-instance unzip, but the source comes from utilSrc and every
        // destination path is resolved through utilDst.
        int unzipNum = 0;
        try{
            DocumentFile srcFileZip = utilSrc.getDocFile(pathSrcZip,new boolean[]{false,false});
            // The destination is created before the source is checked, so it exists even when the
            // source is missing.
            DocumentFile dstFileZipDir = utilDst.getDocFile(pathDstZipDir,new boolean[]{true,true});
            if(utilSrc.fileExist(srcFileZip) && utilSrc.fileIsFile(srcFileZip)){//源存在
                if(!utilDst.fileExist(dstFileZipDir)){
                    dstFileZipDir = utilDst.getDocFile(utilDst.uriToPath(utilDst.fileUri(dstFileZipDir)),new boolean[]{true,true});//目标不存在，则创建
                    if(dstFileZipDir == null){
                        return unzipNum;
                    }
                }
                try(ZipInputStream zipIn = new ZipInputStream(utilSrc.fileInStream(srcFileZip))){
                    ZipEntry entry = null;
                    while ((entry = zipIn.getNextEntry()) != null) {
                        String name = entry.getName();
                        if(!isEntryNameInside(name)){
                            continue;
                        }
                        unzipNum ++;
                        if(name.endsWith("/")){//目录创建
                            utilDst.getDocFile( utilDst.uriToPath(utilDst.fileUri(dstFileZipDir)) + "/" + name.substring(0,name.length()-1), new boolean[]{true,true});
                        }else{
                            int index = name.lastIndexOf("/");
                            DocumentFile file = dstFileZipDir;
                            if(index != -1) {//创建文件路径
                                file = utilDst.getDocFile(utilDst.uriToPath(utilDst.fileUri(dstFileZipDir)) + "/" + name.substring(0,index), new boolean[]{true,true});
                            }
                            // The file is found through getDocFile with creation on, so an
                            // existing file of that name is reused, and "rwt" truncates it.
                            try(BufferedOutputStream out = utilDst.fileOutStream(utilDst.getDocFile(utilDst.uriToPath(utilDst.fileUri(file)) + "/" + name.substring(index + 1,name.length()), new boolean[]{true,false}))){
                                byte[] byteBuffer = new byte[8 * 1024];
                                int len;
                                while ((len = zipIn.read(byteBuffer)) != -1) {
                                    out.write(byteBuffer, 0, len);
                                }
                            }
                        }
                    }
                    return unzipNum;
                }
            }
        }catch (Exception e){
            //操作失败
            unzipNum = -1;
        }
        return unzipNum;
    }


    //压缩文件，单引擎。[pathSrc->pathDstZip]
    public boolean fileTozip(String pathSrc, String pathDstZip) {
        // The zip file is created along with any missing parent directories.
        return fileTozip(getDocFile(pathSrc,new boolean[]{false,false}), getDocFile(pathDstZip,new boolean[]{true,false}));
    }
    //压缩文件，单引擎。[srcFile->dstFileZip]
    public boolean fileTozip(DocumentFile srcFile, DocumentFile dstFileZip) {
        try{
            // The source may be a file or a whole directory.
            if(fileExist(srcFile)){
                if(!fileExist(dstFileZip)){
                    dstFileZip = getDocFile(uriToPath(fileUri(dstFileZip)),new boolean[]{true,false});//目标不存在，则创建
                    if(dstFileZip == null){
                        return false;
                    }
                }
                // Closing the zip stream writes the archive's closing records and closes the
                // document stream below it.
                try(ZipOutputStream zout = new ZipOutputStream(fileOutStream(dstFileZip))){
                    // Entry names start at the source's own name, so zipping folder "dir" yields
                    // entries "dir/...".
                    fileTozip(srcFile, zout, fileName(srcFile));
                }
                return true;
            }
        }catch (Exception e){
            //操作失败
        }
        return false;
    }

    //压缩条目名是否位于解压目录内
    private static boolean isEntryNameInside(String name){
        // Rejects names rooted at "/" or "\" and any name holding ":", which covers drive forms
        // such as "C:".
        if(name == null || name.startsWith("/") || name.startsWith("\\") || name.contains(":")){
            return false;
        }
        // Splits on both separators, so "a/../b" and "a\..\b" are rejected, while "a/..b" is
        // allowed.
        for(String part : name.split("[/\\\\]")){
            if(part.equals("..")){
                return false;
            }
        }
        return true;
    }

    /**
     * A file becomes one entry at path. A non-empty directory adds no entry of its own, only its
     * children, while an empty one gets a name ending in "/" so unzip recreates it. Recursion goes
     * as deep as the folder tree.
     */
    private void fileTozip(DocumentFile srcFile, ZipOutputStream zout, String path) throws Exception{
        if(fileIsDirectory(srcFile)){
            DocumentFile[] files = fileList(srcFile);
            if(files!=null && files.length != 0){
                for(int i=0;i< files.length;i++){
                    fileTozip(files[i],zout,path + "/" + fileName(files[i]));
                }
            }else{
                zout.putNextEntry(new ZipEntry(path+"/"));
                zout.closeEntry();
            }
        }else{
            zout.putNextEntry(new ZipEntry(path));
            // The whole file is read into memory; a failed read throws, aborting the zip, and the
            // public overload returns false.
            zout.write(fileReadBytes(srcFile));
            zout.closeEntry();
        }
    }

}
