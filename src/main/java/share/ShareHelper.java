/*
 * Builds a send intent from text and image URI strings and opens the system chooser, preferring
 * the game activity as the Context that starts it.
 */
package share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.common.common.AppContextProvider;
import com.common.common.UserApp;

import java.util.ArrayList;

/**
 * 调起系统分享：标题、描述和链接作为文字，列表中的图片作为附件
 */
public class ShareHelper {
    private static final String TAG = "ShareHelper";

    public static void share(int id, String title, String desc, String url, String[] imgList) {
        // Only more than one image needs the multiple-send action; a null array throws here.
        Intent send = new Intent(imgList.length > 1 ? Intent.ACTION_SEND_MULTIPLE : Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + url);
        ArrayList<Uri> images = new ArrayList<>();
        for (String img : imgList) {
            images.add(Uri.parse(img));
        }
        send.setType(images.isEmpty() ? "text/plain" : "image/*");
        // One image goes as a single Uri and several as a list; an empty array attaches nothing
        // and keeps the text/plain type.
        if (images.size() == 1) {
            send.putExtra(Intent.EXTRA_STREAM, images.get(0));
        } else if (images.size() > 1) {
            send.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images);
        }
        // Lets the receiving app read content URIs it would otherwise be denied.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        Intent chooser = Intent.createChooser(send, title);
        Context context = UserApp.curApp().getMainAct();
        // Starting from a non-activity Context requires FLAG_ACTIVITY_NEW_TASK, so the flag is
        // added only on this fallback.
        if (context == null) {
            context = AppContextProvider.getInstance().getContext();
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        Log.d(TAG, "share id:" + id + ", images:" + images.size());
        context.startActivity(chooser);
    }
}
