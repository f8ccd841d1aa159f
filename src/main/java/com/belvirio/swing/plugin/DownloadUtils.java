package com.belvirio.swing.plugin;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;

public class DownloadUtils {
    private CallbackContext mCallbackContext;
    private Activity mActivity;

    public DownloadUtils(Activity activity, CallbackContext callbackContext) {
        mActivity = activity;
        mCallbackContext = callbackContext;
    }

    public void downloadFile (final Activity activity, final String url, final String fileName) {
        try {
            if (url == null || url.isEmpty()) {
                return;
            }

            if (fileName != null) {
                File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
                if (!isInsideDirectory(downloadDir, new File(downloadDir, fileName))) {
                    if (mCallbackContext != null) {
                        mCallbackContext.error("Invalid file name");
                    }
                    return;
                }
            }

            Uri Download_Uri = Uri.parse(url);

            activity.registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            DownloadManager downloadManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Download_Uri);

            //알림바 상태
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setTitle(fileName);
            request.setDescription("Downloading attachment..");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

            request.allowScanningByMediaScanner();

            request.setMimeType(getMimeType(Download_Uri.toString()));
            long finalDownloadId = downloadManager.enqueue(request);

            // 브로드 케스트리시버로 다운로드가 끝난 경우 
            BroadcastReceiver onComplete=new BroadcastReceiver() {
                public void onReceive(Context  ctxt, Intent intent) {

                    String downloadLocation = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/";
                    String apkFilePath = downloadLocation + fileName;

                    Uri apkDownloadedPath = Uri.parse("file://" + apkFilePath);

                    File apkFile = new File(apkFilePath);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            Uri downUri = FileProvider.getUriForFile(ctxt, activity.getPackageName()+".fileprovider", apkFile);
                            Intent install = new Intent(Intent.ACTION_VIEW);
                            install.setDataAndType(downUri, downloadManager.getMimeTypeForDownloadedFile(finalDownloadId));
                            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            activity.startActivity(install);
                            activity.unregisterReceiver(this);
                        }
                        catch (ActivityNotFoundException e) {
                            System.out.println(e);
                        }
                        catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                    else {
                        Intent intentInstall = new Intent(Intent.ACTION_VIEW);
                        intentInstall.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intentInstall.setDataAndType(apkDownloadedPath, "application/vnd.android.package-archive");
                        activity.startActivity(intentInstall);
                        activity.unregisterReceiver(this);
                    }
                }
            };
        } catch(IllegalStateException e) {
            Toast.makeText(activity, "Please insert an SD card to download file", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            mCallbackContext.error(e.getMessage());
        }
    }

    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    private String getMimeType(String url) {
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        String type = null;

        if (extension != null){
            MimeTypeMap mime = MimeTypeMap.getSingleton();
            type = mime.getMimeTypeFromExtension(extension);
        }

        return type;
    }

    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                openDownloadedAttachment(mActivity, downloadId);

                if (mCallbackContext != null) {
                    JSONObject result = new JSONObject();
                    mCallbackContext.success(result);
                }

                mActivity.unregisterReceiver(this);
            }
        }
    };

    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);

        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));

            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }

        cursor.close();
    }

    // 파일 열어 보기
    private void openDownloadedAttachment(final Context context, Uri attachmentUri, final String attachmentMimeType) {
        if(attachmentUri!=null) {
            // Get Content Uri.
            try {
                //android.os.FileUriExposedException: file:///storage/emulated/0/Android/data/<패키지명>/cache/logs/webview.html exposed beyond app through Intent.getData()
                if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                    // FileUri - Convert it to contentUri.
                    File file = new File(attachmentUri.getPath());
                    attachmentUri = FileProvider.getUriForFile(mActivity, mActivity.getPackageName() + ".fileprovider", file);
                }

                Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
                openAttachmentIntent.setDataAndType(attachmentUri, attachmentMimeType);
                openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                //실제 실행
                try {
                    context.startActivity(openAttachmentIntent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context,"unable_to_open_file",Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
    }
}
