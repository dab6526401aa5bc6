/*
 * Exposes methods to JavaScript in a WebView so page content can ask for an image or switch the
 * view to a software layer, and turns the resulting camera or picker result back into a
 * javascript: URL. The constructor records the most recent instance in a static field, which
 * getInstance returns. The host fragment must forward its onActivityResult here and load the
 * returned string into the WebView. The camera target path is kept in the photo field and also in
 * SharedPreferences, so it can still be found if the field is null when the result arrives.
 */
package com.velverel.VivaMoambique.Telas.Visualizador;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.velverel.VivaMoambique.R;
import com.velverel.VivaMoambique.Utils.MyApplication;

import java.io.File;
import java.util.Date;

public class VelverelWebViewInterface {

    private static VelverelWebViewInterface instance = null;
    private File photo;
    private Fragment fragment;
    private WebView webview;
    
    VelverelWebViewInterface(Fragment mainApp, WebView webView) {
        fragment = mainApp;
        webview = webView;
        instance = this;
    }
    
    public static VelverelWebViewInterface getInstance(){
		return instance;
	}
    
    @JavascriptInterface
    public void imgFileChooser()
    {
        // Index 0 in this list starts the camera with request code 2; index 1 opens the gallery
        // picker with request code 1.
        final CharSequence[] chooses = {"Tirar uma foto", "Obter da galeria"};
        
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        builder.setTitle(MyApplication.getAppContext().getString(R.string.opcao));
        builder.setItems(chooses, new DialogInterface.OnClickListener() {
           public void onClick(DialogInterface dialog, int which) {
              switch (which) {
                case 0: { 
                    Intent intent;

                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    photo = new File(Environment.getExternalStorageDirectory() + "/DCIM/", "image-"+new Date().getTime()+".png");
                    
                    // The target path is persisted before the camera launches so onActivityResult
                    // can still find it when photo is null.
                    save(photo.getAbsolutePath());
                    
                    Uri fileUri = Uri.fromFile(photo);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

                    fragment.startActivityForResult(intent, 2);

                    break;
                }
                case 1: {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    fragment.startActivityForResult(pickPhoto, 1);
                    break;
                }
              }
           }
        });
        
        builder.show();
        
    }
    
    @JavascriptInterface
    public void disableGpu()
    {
    	// Layer changes must happen on the UI thread, while JavaScript interface calls arrive on a
    	// different thread.
    	ViewerActivity.runOnUI(new Runnable(){
            @Override
            public void run(){
            	if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
                	webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            	}
            }
    	});
    }
    
    public String onActivityResult (Activity activity, int requestCode, int resultCode, Intent data)
    {
        Uri selectedImage;
        String filePath = "";

        // Any result code other than RESULT_OK returns an empty string; the request code is not
        // checked.
        switch (resultCode) {

            case Activity.RESULT_OK:
                // A returned data URI means a gallery pick; its file path is read from the DATA
                // column of the query's last row.
                if (data != null && data.getData() != null) {
                    selectedImage = data.getData();

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor = activity.managedQuery(selectedImage, filePathColumn, null, null, null);
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToLast();

                    filePath = cursor.getString(columnIndex);
                } else {
                    // No data URI is treated as a camera capture: the path comes from photo or,
                    // failing that, the stored preference, and the stored value is then cleared.
                    if (photo != null) {
                        filePath = photo.getAbsolutePath();
                    } else {
                        filePath = restore();
                    }
                    save("");
                }
                // Escape the path so it stays inside the JavaScript string literal
                if (filePath != null) {
                    filePath = filePath.replace("\\", "\\\\").replace("'", "\\'");
                }
                filePath = "javascript:VelverelWebviewEncarte.imgFileChooser('" + filePath + "');";
                break;
        }
        
        return filePath;
    }
    
    /**
     * An empty path removes the key instead of storing it, which is how the pending capture path
     * is cleared.
     */
    private void save(String path) {
        SharedPreferences.Editor editor = MyApplication.getAppContext().getSharedPreferences("javascript", 0).edit();
        if (!path.equals("")) {
            editor.putString("javascript", path);
        } else {
            editor.remove("javascript");
        }
        editor.commit();
    }
    
    private String restore() {
        SharedPreferences prefs = MyApplication.getAppContext().getSharedPreferences("javascript", 0);
        return prefs.getString("javascript", "");
    }
}
