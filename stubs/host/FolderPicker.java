// Stand-in for the system folder picker, a host program: answers DocUtil.goPermission's request
// as a user who picks (or first makes) the given folder of the primary storage would: RESULT_OK,
// the folder's tree URI and the read and write grant flags.
package host;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.DocumentsContract;

import org.robolectric.shadows.ShadowActivity;

import java.io.File;

import static org.robolectric.Shadows.shadowOf;

public class FolderPicker {
    public static void pick(Activity activity, String folder) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || request.requestCode != 0 || !Intent.ACTION_OPEN_DOCUMENT_TREE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no folder request");
        }
        new File(Environment.getExternalStorageDirectory(), folder).mkdirs();
        Intent data = new Intent().setData(DocumentsContract.buildTreeDocumentUri(ExternalStorageProvider.AUTHORITY, "primary:" + folder))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
    }
}
