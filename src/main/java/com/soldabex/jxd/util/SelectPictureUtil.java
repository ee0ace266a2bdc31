/*
 * Starts camera or gallery activities for a result and turns the picked image back into a file
 * path. A camera capture goes to a file in the cache picture directory, and the caller gets that
 * File to read once the result arrives. A gallery pick returns a URI, which getPicRealPathFromURI
 * resolves through the media store's DATA column, falling back to the URI's own path.
 */
package com.soldabex.jxd.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.soldabex.jxd.AxcfConfig;

import java.io.File;

/**
 * 拍照或从相册选择图片
 */
public class SelectPictureUtil {

    /**
     * 拍照，照片保存到缓存图片目录下的 name.jpg
     */
    public static File selectPicFromCamera(Activity activity, String name, int requestCode) {
        File dir = new File(AxcfConfig.EXT_STORAGE_ROOT + "/" + AxcfConfig.CACHE_PIC_ROOT_NAME);
        // Makes sure the target directory exists before the camera activity writes there.
        dir.mkdirs();
        File file = new File(dir, name + ".jpg");
        Uri uri = Uri.fromFile(file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // 自行带上 ClipData 与读写授权，系统便不再把 file:// 地址交给媒体库扫描转换
        intent.setClipData(ClipData.newRawUri("", uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, requestCode);
        // Returned at once; the camera only fills the file before reporting back under
        // requestCode.
        return file;
    }

    /**
     * 从相册选择图片
     */
    public static void selectPicFromSdCard(Activity activity, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * 取得相册返回图片的真实路径
     */
    public static String getPicRealPathFromURI(Activity activity, Intent data) {
        Uri uri = data.getData();
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        // Falls back to the URI path when the query yields no cursor, and on the next check when
        // it yields no row.
        if (cursor == null) {
            return uri.getPath();
        }
        try {
            if (!cursor.moveToFirst()) {
                return uri.getPath();
            }
            return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
        } finally {
            // Runs on every path, including the early return and a missing column.
            cursor.close();
        }
    }
}
