package cn.soldalix.groups.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.AvatarUploader;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.transport.http.base.TransportResponse;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;

/**
 * Opens an attachment in an app that shows its kind of file: the local copy when it is complete,
 * else after downloading it (the stored attachment row then learns the local path).
 */
public final class FileOpener {

    private FileOpener() {
    }

    /**
     * contentUri and mediaId name the attachment's row; url is where to download it from;
     * localPath is its local copy, if any, and size its length in bytes (0 when unknown). With
     * openWhenDone false the file is only downloaded; flags are added to the viewing intent.
     */
    public static void open(final Fragment fragment, Uri contentUri, String mediaId, String url, String localPath,
            String name, long size, final boolean openWhenDone, final int flags) {
        final Context context = fragment.getActivity().getApplicationContext();
        File local = localPath != null ? new File(localPath) : null;
        if (local != null && local.isFile() && (size <= 0 || local.length() == size)) {
            if (openWhenDone) {
                view(fragment, local, flags);
            }
            return;
        }
        if (url == null || url.length() == 0) {
            Toast.makeText(context, R.string.file_can_not_open, Toast.LENGTH_SHORT).show();
            return;
        }
        File dir = new File(MGApp.getExternalDir(), "download");
        dir.mkdirs();
        String baseName = name != null ? new File(name).getName() : null;
        String fileName = baseName != null && baseName.length() > 0 && !".".equals(baseName) && !"..".equals(baseName)
                ? baseName : String.valueOf(url.hashCode());
        final File target = local != null ? local : new File(dir, fileName);
        AvatarUploader.DownloadRequest request = new AvatarUploader.DownloadRequest();
        request.setUrl(url);
        request.setSavePath(target.getPath());
        request.setContentUri(mediaId != null ? contentUri : null);
        request.setMediaId(mediaId);
        request.setUserId(UserInfo.getInstance().getUserId());
        AvatarUploader.init(context).download(request, new TransportResponse.ResponseListener() {
            @Override
            public void onResponse(TransportResponse response) {
                if (!Boolean.TRUE.equals(response.getData()) || !target.isFile()) {
                    Toast.makeText(context, R.string.file_can_not_open, Toast.LENGTH_SHORT).show();
                } else if (openWhenDone && fragment.isAdded()) {
                    view(fragment, target, flags);
                }
            }
        });
    }

    private static void view(Fragment fragment, File file, int flags) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(CacheHelper.getExtension(file.getName()));
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
        intent.addFlags(flags);
        try {
            fragment.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(fragment.getActivity(), R.string.file_can_not_open, Toast.LENGTH_SHORT).show();
        }
    }
}
