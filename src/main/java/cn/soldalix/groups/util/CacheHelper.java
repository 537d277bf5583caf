package cn.soldalix.groups.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

import cn.soldalix.groups.MGApp;
import cn.soldalix.groups.logic.UserInfo;
import cn.soldalix.groups.logic.UserManager;
import cn.soldalix.groups.logic.model.ActionState;
import cn.soldalix.groups.logic.transport.data.ChatMessage;
import cn.soldalix.groups.logic.transport.data.ReplyItem;
import cn.soldalix.groups.ui.view.AvatarRenderer;
import cn.soldalix.groups.ui.view.FaceParser;
import cn.soldalix.hn.yhqjyj.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * The JSON cache the screens keep their last replies in: each object is written with Gson to a
 * file named by its key, in a folder of the user (or group) it belongs to, under the app's cache
 * directory, and read back from there. Beside it, the small shared helpers of the screens: storage
 * and network checks, file names and sizes, the clipboard, emoticon texts, input limits, the
 * common fields of a message to send, and logging out.
 */
public class CacheHelper {

    /**
     * Told when an action of CacheHelper (logging out, leaving a screen) is done. Callbacks name
     * their method in several ways; each default hands on to the next name.
     */
    public interface ActionCallback {

        default void onComplete() {
            onCompleted();
        }

        default void onCompleted() {
            onFinish();
        }

        default void onFinish() {
        }
    }

    /**
     * Keeps a text within a number of characters; input beyond it is cut off and the user is told
     * once, until reset.
     */
    public static class CountingFilter implements InputFilter {

        private final Context context;
        private int maxCount;
        private boolean told;

        public CountingFilter(Context context) {
            this(context, Integer.MAX_VALUE);
        }

        public CountingFilter(Context context, int maxCount) {
            this.context = context;
            this.maxCount = maxCount;
        }

        public final void setMaxCount(int maxCount) {
            this.maxCount = maxCount;
        }

        public final void setMaxLength(int maxLength) {
            this.maxCount = maxLength;
        }

        /**
         * The next cut is told again.
         */
        public final void reset() {
            told = false;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            int keep = maxCount - (dest.length() - (dend - dstart));
            if (keep >= end - start) {
                return null;
            }
            if (!told) {
                told = true;
                Toast.makeText(context, context.getString(R.string.util_input_too_long, maxCount),
                        Toast.LENGTH_SHORT).show();
            }
            return keep <= 0 ? "" : source.subSequence(start, start + keep);
        }
    }

    /**
     * The message types this client has a screen to publish.
     */
    private static final Set<String> PUBLISH_TYPES = new HashSet<String>(Arrays.asList(
            "1001", "1002", "1004", "1005", "1006", "1007", "1011", "1012", "1016", "1019", "1020",
            "1021", "1029", "1030", "1033", "1034", "1035", "1036", "1037", "1039", "1040", "1041",
            "1043", "1047", "1048", "1049", "1050", "1051", "1052", "1053", "1054", "1059", "1061",
            "1063", "1065", "1066", "1072"));

    protected CacheHelper() {
    }

    // ---------------------------------------------------------------- the JSON cache

    private static String fileName(String s) {
        String name = Uri.encode(String.valueOf(s));
        return name.length() <= 120 ? name
                : Integer.toHexString(name.hashCode()) + "_" + name.substring(name.length() - 100);
    }

    /**
     * The folder of the owner's cached objects, made when missing.
     */
    public static File getCacheDir(Context context, String owner) {
        File dir = new File(new File(context.getCacheDir(), "json"), fileName(owner));
        dir.mkdirs();
        return dir;
    }

    /**
     * Writes the object as JSON under the owner's key, replacing what was there.
     */
    public static synchronized void saveCache(Context context, String owner, String key, Object value) {
        File file = new File(getCacheDir(context, owner), fileName(key));
        Writer writer = null;
        try {
            writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
            JsonHelper.getGson().toJson(value, writer);
        } catch (IOException e) {
            AppLogger.error("CacheHelper", "saveCache " + key, e);
        } finally {
            close(writer);
        }
    }

    /**
     * Reads back the object saved under the owner's key; null when none was saved or it cannot be
     * read as the type.
     */
    public static synchronized <T> T readCache(Context context, String owner, String key, Class<T> type) {
        File file = new File(getCacheDir(context, owner), fileName(key));
        if (!file.isFile()) {
            return null;
        }
        Reader reader = null;
        try {
            reader = new InputStreamReader(new FileInputStream(file), "UTF-8");
            return JsonHelper.getGson().fromJson(reader, type);
        } catch (Exception e) {
            AppLogger.error("CacheHelper", "readCache " + key, e);
            return null;
        } finally {
            close(reader);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                AppLogger.error("CacheHelper", "close", e);
            }
        }
    }

    // ---------------------------------------------------------------- storage and network

    /**
     * True when external storage is mounted (pictures and recordings go there); otherwise the user
     * is told.
     */
    public static boolean checkStorage(Context context) {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return true;
        }
        Toast.makeText(context, R.string.util_storage_unavailable, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * True when the device has a connected network.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    // ---------------------------------------------------------------- files

    /**
     * The extension of a file name or path in lower case, without the dot; "" when it has none.
     */
    public static String getExtension(String name) {
        if (name == null) {
            return "";
        }
        int slash = name.lastIndexOf('/');
        int dot = name.lastIndexOf('.');
        return dot > slash + 1 ? name.substring(dot + 1).toLowerCase(Locale.US) : "";
    }

    /**
     * The coloured block a file of the extension is shown with.
     */
    public static int getFileIcon(String extension) {
        if ("doc".equals(extension) || "docx".equals(extension) || "mp3".equals(extension)) {
            return R.color.bg_course_doc;
        } else if ("pdf".equals(extension) || "avi".equals(extension) || "ppt".equals(extension)
                || "pptx".equals(extension)) {
            return R.color.bg_course_ppt;
        } else if ("xls".equals(extension) || "xlsx".equals(extension) || "amr".equals(extension)
                || "aac".equals(extension)) {
            return R.color.bg_course_aac;
        } else if ("jpeg".equals(extension) || "jpg".equals(extension) || "txt".equals(extension)
                || "png".equals(extension) || "gif".equals(extension)) {
            return R.color.bg_course_jpg;
        } else if ("zip".equals(extension) || "apk".equals(extension) || "rar".equals(extension)) {
            return R.color.bg_course_zip;
        }
        return R.color.bg_course_other;
    }

    /**
     * A size in bytes as people read it: "512 B", "1.5 KB", "2.0 MB", "1.2 GB".
     */
    public static String formatFileSize(long size) {
        if (size < 1024) {
            return size + " B";
        }
        String[] units = {"KB", "MB", "GB"};
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %s", value, units[unit]);
    }

    public static String formatTime(long millis) {
        return DateUtils.formatTime(millis);
    }

    /**
     * True for a path made only of letters, digits and "/", ".", "_", "-".
     */
    public static boolean isValid(String path) {
        return path != null && path.matches("[A-Za-z0-9/._-]+");
    }

    // ---------------------------------------------------------------- texts and input

    public static String valueOrDefault(String value, String defaultValue) {
        return value != null ? value : defaultValue;
    }

    /**
     * Puts the text on the clipboard and tells the user.
     */
    public static void copyToClipboard(Context context, CharSequence text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText(null, text));
        Toast.makeText(context, R.string.util_copied, Toast.LENGTH_SHORT).show();
    }

    /**
     * The text with its emoticons drawn at the given size in pixels.
     */
    public static CharSequence formatContent(Context context, CharSequence text, int faceSize) {
        return FaceParser.getInstance(context).parse(text, 0, faceSize);
    }

    public static CharSequence formatText(Context context, CharSequence text, AvatarRenderer.Options options) {
        return formatContent(context, text, options.getFaceSize());
    }

    public static CharSequence parseFaceText(Context context, CharSequence text, AvatarRenderer.Options options) {
        return formatContent(context, text, options.getFaceSize());
    }

    private static void addFilter(EditText edit, InputFilter filter) {
        InputFilter[] filters = edit.getFilters();
        InputFilter[] all = Arrays.copyOf(filters, filters.length + 1);
        all[filters.length] = filter;
        edit.setFilters(all);
    }

    /**
     * Lets the field take a whole amount, as its caller reads it with Integer.parseInt: digits
     * only, at most nine.
     */
    public static void limitInput(EditText edit) {
        addFilter(edit, new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart) + source.subSequence(start, end).toString()
                        + dest.subSequence(dend, dest.length());
                return result.matches("\\d{0,9}") ? null : "";
            }
        });
    }

    /**
     * Lets the field take a mobile number: at most 11 characters.
     */
    public static void setupInput(EditText edit) {
        addFilter(edit, new InputFilter.LengthFilter(11));
    }

    // ---------------------------------------------------------------- messages

    /**
     * Fills what every message sent from this client carries: the sender and the client it is
     * sent from, and the time it was written.
     */
    public static void prepareMessage(ChatMessage message) {
        UserInfo user = UserInfo.getInstance();
        if (user.getUserId() != null) {
            message.setFromUserId(Long.valueOf(user.getUserId()));
        }
        message.setFromClientId(user.getClientId());
        message.setCreateTime(DateUtils.format(new Date()));
    }

    public static void prepare(ChatMessage message) {
        prepareMessage(message);
    }

    /**
     * Fills the sender and the client of a reply.
     */
    public static void prepareReply(ReplyItem reply) {
        UserInfo user = UserInfo.getInstance();
        if (user.getUserId() != null) {
            reply.setFromUserId(Long.valueOf(user.getUserId()));
        }
        reply.setFromClientId(user.getClientId());
    }

    /**
     * True for the message types this client can publish.
     */
    public static boolean isTypeSupported(Context context, String type) {
        return PUBLISH_TYPES.contains(type);
    }

    /**
     * A group of type "2" (a CRM client) stands for a company rather than a school.
     */
    public static boolean isCompanyType(String type) {
        return "2".equals(type);
    }

    /**
     * The address of a group's app page: the app's URL with the group as "groupId".
     */
    public static String buildAppUrl(String url, String groupNumber) {
        if (url == null) {
            return null;
        }
        return url + (url.indexOf('?') < 0 ? '?' : '&') + "groupId=" + groupNumber;
    }

    /**
     * The value of the app's meta-data of that name in the manifest; null when there is none.
     */
    public static String getValue(Context context, String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle data = info.metaData;
            return data != null ? data.getString(name) : null;
        } catch (PackageManager.NameNotFoundException e) {
            AppLogger.error("CacheHelper", "getValue " + name, e);
            return null;
        }
    }

    /**
     * Carries out a card's action button: an action with an address opens it in the device's
     * browser (the group it was shown in is not needed there).
     */
    public static void handleAction(ActionState action, Fragment fragment, String groupId, String groupNumber,
            String groupName, String groupType) {
        if (action != null && action.getUrl() != null && action.getUrl().length() > 0) {
            UiHelper.openUrl(fragment, fragment.getActivity(), action.getUrl(), action.getTitle(), true);
        }
    }

    // ---------------------------------------------------------------- account

    /**
     * Stops push and forgets the stored login (in the background), opens the login screen in place
     * of the app's screens, then tells the callback.
     */
    public static void logout(final Activity activity, final ActionCallback callback) {
        final Context appContext = activity.getApplicationContext();
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                MGApp.stopPush();
                UserManager.logout(appContext);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                activity.startActivity(MGApp.getLoginIntent(activity)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                if (callback != null) {
                    callback.onComplete();
                }
            }
        }.execute();
    }

    /**
     * Asks whether to leave without saving; OK tells the callback.
     */
    public static void confirmExit(Activity activity, final ActionCallback callback) {
        UiHelper.createConfirmDialog(activity, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                callback.onComplete();
            }
        }).show();
    }
}
