/*
 * Lets the user replace their avatar. A dialog offers the gallery or the camera, and the chosen
 * image goes through the system crop activity into a 200×200 square. The cropped file is then
 * posted to the server, and the returned URL is stored on the current user. The host activity must
 * forward its onActivityResult here, because each step runs in another activity and comes back
 * through request codes: pick or capture, then crop, then upload. The camera and crop images use
 * fixed file names, so each run overwrites the files from the run before.
 */
package com.calvotro.xhb.focusapp.util.imageSelector;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.calvotro.xhb.focusapp.app.ActionURL;
import com.calvotro.xhb.focusapp.app.MyApplication;
import com.calvotro.xhb.focusapp.model.User;
import com.calvotro.xhb.focusapp.util.http.HttpResponseHandler;
import com.calvotro.xhb.focusapp.util.http.HttpUtil;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改头像：拍照或从相册选择，裁剪后上传
 */
public class UserHead {
    private Activity activity;
    private ImageView avatar;
    private AvatorDialog avatorDialog;
    /**
     * The camera writes the full photo here through EXTRA_OUTPUT. The camera branch of
     * onActivityResult reads this file instead of the result intent.
     */
    private File cameraFile;
    /**
     * The crop activity writes its output here, and the crop branch of onActivityResult uploads
     * this file.
     */
    private File cropFile;

    public UserHead(Activity activity) {
        this.activity = activity;
        File dir = new File(activity.getExternalFilesDir(null), "image");
        dir.mkdirs();
        cameraFile = new File(dir, "avatar_camera.jpg");
        cropFile = new File(dir, "avatar_crop.jpg");
    }

    /**
     * Optional. If no view is set, a successful upload still updates the user but displays
     * nothing.
     */
    public void setAvatar(ImageView avatar) {
        this.avatar = avatar;
    }

    /**
     * Builds a new dialog on every call. The negative button opens the gallery picker and the
     * positive button opens the camera, and each one dismisses the dialog before it starts the
     * other activity.
     */
    public void imageChooseItem() {
        avatorDialog = new AvatorDialog(activity);
        avatorDialog.setTitle("更换头像");
        avatorDialog.setNegativeButton("从手机相册中选择", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                avatorDialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                activity.startActivityForResult(intent, ImageUtils.REQUEST_CODE_GETIMAGE_BYSDCARD);
            }
        });
        avatorDialog.setPositiveButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                avatorDialog.dismiss();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile));
                activity.startActivityForResult(intent, ImageUtils.REQUEST_CODE_GETIMAGE_BYCAMERA);
            }
        });
        avatorDialog.show();
    }

    /**
     * Must be called from the host activity's onActivityResult. A cancelled or failed result stops
     * the chain at that step, and request codes other than these three are ignored.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case ImageUtils.REQUEST_CODE_GETIMAGE_BYSDCARD:
                // A gallery result that carries no image URI is dropped without any message.
                if (data != null && data.getData() != null) {
                    crop(data.getData());
                }
                break;
            case ImageUtils.REQUEST_CODE_GETIMAGE_BYCAMERA:
                crop(Uri.fromFile(cameraFile));
                break;
            case ImageUtils.REQUEST_CODE_GETIMAGE_BYCROP:
                upload(cropFile);
                break;
        }
    }

    /**
     * 裁剪为正方形头像
     */
    private void crop(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cropFile));
        activity.startActivityForResult(intent, ImageUtils.REQUEST_CODE_GETIMAGE_BYCROP);
    }

    /**
     * Returns without a request or a message when no user is logged in or the crop produced no
     * file. Otherwise it posts the token and the file itself, and HttpUtil shows a progress text
     * while the upload runs.
     */
    private void upload(File file) {
        User user = MyApplication.getInstance().getCurrentUser();
        if (user == null || !file.exists()) {
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("token", user.getToken());
        params.put("file", file);
        HttpUtil.post(activity, ActionURL.USER_AVATAR, params, new AvatarHandler(), "正在上传");
    }

    /**
     * A status of 1 means success, and then "data" holds a JSON object with the new "url". Any
     * other status shows "data" as the message when it is not empty.
     */
    private class AvatarHandler extends HttpResponseHandler {

        @Override
        public void onSuccess(String content) throws Exception {
            JSONObject json = new JSONObject(content);
            String data = json.optString("data");
            if (json.optInt("status") == 1) {
                String url = new JSONObject(data).getString("url");
                User user = MyApplication.getInstance().getCurrentUser();
                // The URL is saved on the user object and handed back to the application, so other
                // screens that read the current user see the new avatar.
                user.setFiles(url);
                MyApplication.getInstance().setUser(user);
                if (avatar != null) {
                    com.calvotro.xhb.focusapp.util.ImageUtils.displayRoundImage(avatar, url);
                }
                Toast.makeText(activity, "头像修改成功", Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(data)) {
                Toast.makeText(activity, data, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            // Shows the generic toast only when HttpUtil has not already shown an error for this
            // throwable.
            if (!HttpUtil.hasShowErrorToast(t)) {
                Toast.makeText(activity, "头像上传失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
