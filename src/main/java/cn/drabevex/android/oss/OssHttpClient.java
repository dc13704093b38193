/*
 * Supports a two-step file upload. authUploadUrl asks the server for an upload URL for a file name
 * in a directory. authUploadFile builds a PUT that sends a local file's raw bytes to a URL given
 * by the caller, such as one taken from the first reply. Neither method sends anything, so the
 * caller runs each returned request.
 */
package cn.drabevex.android.oss;

import androidx.collection.ArrayMap;

import com.dalviria.easyandroid.EasyActivity;
import com.dalviria.easyandroid.http.EasyHttp;
import com.dalviria.easyandroid.http.EasyHttpPost;
import com.dalviria.easyandroid.http.EasyHttpPut;
import com.dalviria.easyandroid.util.ArgsParseUtils;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class OssHttpClient {
    public static EasyHttpPost authUploadUrl(EasyActivity activity, String dir, String filePath) {
        ArrayMap<String, String> args = ArgsParseUtils.parseArgs(activity);
        args.put("dir", dir);
        // Only the file's last name part is sent, e.g. "/sdcard/a/b.jpg" sends "b.jpg".
        args.put("fileName", new File(filePath).getName());

        return EasyHttp
                .post(activity)
                .url("/api/oss/authUploadUrlV2")
                .params(args);
    }

    public static EasyHttpPut authUploadFile(EasyActivity activity, String authUploadUrl, String filePath) {
        // OkHttp reads the file when the body is written, so the file must still exist when the
        // PUT runs.
        RequestBody body = RequestBody.create(MediaType.parse("application/octet-stream"), new File(filePath));
        return EasyHttp
                .put(activity)
                .url(authUploadUrl)
                .requestBody(body);
    }
}
