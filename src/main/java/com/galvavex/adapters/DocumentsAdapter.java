/*
 * Lists an encounter's documents; each row shows the document type with download and view buttons,
 * and both buttons first dismiss the dialog passed in. Download checks the storage write
 * permission and, once it is granted, queues the row's URL with the system DownloadManager into
 * the public Downloads folder. View opens .jpg URLs in WebActivity and hands every other URL to
 * any app that handles ACTION_VIEW. Helpers also check network state and fetch a URL into a local
 * PDF. DownloadFileAsync uses them and reads the fileUrl and documentType fields set during
 * binding.
 */
package com.galvavex.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.galvavex.R;
import com.galvavex.WebActivity;
import com.galvavex.commons.ProgressBarStyle;
import com.galvavex.modals.PatientListModels;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

public class DocumentsAdapter extends RecyclerView.Adapter<DocumentsAdapter.MyViewHolder> {

    Activity activity;
    ArrayList<PatientListModels> documentsList;
    View itemView;
    /**
     * Both fields are overwritten on every bind, so they hold the last row bound, not necessarily
     * the row clicked; DownloadFileAsync reads them.
     */
    String fileUrl, documentType;
    /**
     * The dialog that hosts this list; each button click dismisses it before acting.
     */
    AlertDialog dialog;
    String encounterId;

    public DocumentsAdapter(Activity activity, ArrayList<PatientListModels> documentsList, String encounterId, AlertDialog alertDialog) {
        this.activity = activity;
        this.documentsList = documentsList;
        this.dialog=alertDialog;
        this.encounterId = encounterId;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_documents, parent, false);
        // A new progress dialog is built for each view holder and stored in the static field, so
        // DownloadFileAsync shows and dismisses the one created last.
        mprProgressDialog = ProgressBarStyle.getInstance().createProgressDialog(activity);
        return new MyViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        try {

            // Final so the listeners below can capture this row's model; they use obj's URL rather
            // than the fileUrl field.
            final PatientListModels obj = documentsList.get(position);
            holder.documentType.setText(obj.getDocumentType());
            fileUrl = obj.getFileUrl();
            documentType = obj.getDocumentType();

            holder.download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // When permission is missing, isStoragePermissionGranted requests it and
                    // returns false, so this click starts no download; a later click after the
                    // grant starts it.
                    if (isStoragePermissionGranted()) {
                        reportsDownload(obj.getFileUrl());
                    } else {
                        isStoragePermissionGranted();

                    }
                }
            });
            holder.views.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                viewReports(obj.getFileUrl());

                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true at once below API 23 or when WRITE_EXTERNAL_STORAGE is already held. Otherwise
     * it starts the runtime request with request code 1 and returns false, and the result goes to
     * the activity's onRequestPermissionsResult.
     */
    public boolean isStoragePermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (activity.checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v("Doc", "Permission is granted");
                return true;
            } else {

                Log.v("doc", "Permission is revoked");
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            Log.v("doc", "Permission is granted");
            return true;
        }
    }

    @Override
    public int getItemCount() {
        return documentsList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        TextView documentType;
        ImageButton download,views;

        public MyViewHolder(View itemView) {
            super(itemView);

            documentType = itemView.findViewById(R.id.documentType);
            download = itemView.findViewById(R.id.download);
            views = itemView.findViewById(R.id.view);
        }
    }


    private void reportsDownload(String url)
    {
        // DownloadManager fetches the file in the background; this method only queues the request.
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        // guessFileName derives the name from the URL, so a URL ending "/report.pdf" yields
        // "report.pdf"; that name is used both as the title and as the file name in Downloads.
        String fileName = URLUtil.guessFileName(url, null, MimeTypeMap.getFileExtensionFromUrl(url));
        request.setTitle(fileName);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fileName);

        // The notification stays visible during the download and after it completes, so the user
        // can open the file from it.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        manager.enqueue(request);

        // The toast appears as soon as the request is queued, before any bytes are fetched.
        Toast.makeText(activity,"Download Successfull",Toast.LENGTH_LONG).show();
    }

    private void viewReports(String url) {

        // Only URLs ending in ".jpg" open in WebActivity; everything else goes to the system
        // viewer, and the user is told when no app can open it.
        if(url.endsWith(".jpg")){
            Intent intent = new Intent(activity, WebActivity.class);
            intent.putExtra("Url", url);
            intent.putExtra("name",encounterId);
            activity.startActivity(intent);
        }
        else {
            // Only the URI is set, with no MIME type, so the system chooses a handler from the URL
            // itself.
            Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
            Uri pdfUri = Uri.parse(url);
            pdfIntent.setData(pdfUri);
            try {
                activity.startActivity(pdfIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No app found to open this document", Toast.LENGTH_SHORT).show();
            }

        }
    }


    /**
     * Static, so it is shared by every adapter instance and holds the dialog from the latest
     * onCreateViewHolder.
     */
    private static Dialog mprProgressDialog;


    /**
     * Opens the URL once to read Content-Length and again to stream the body. It reads the whole
     * body into one buffer of that size, writes it to outputFile, and then asks a PDF viewer to
     * open the file.
     */
    private void downloadFile(String url, File outputFile) {
        try {
            URL u = new URL(url);
            int lenghtOfFile = u.openConnection().getContentLength();
            DataInputStream stream = new DataInputStream(u.openStream());
            // readFully must fill exactly lenghtOfFile bytes; a shorter body throws EOFException,
            // an IOException that is caught below.
            byte[] buffer = new byte[lenghtOfFile];
            stream.readFully(buffer);
            stream.close();
            DataOutputStream fos = new DataOutputStream(new FileOutputStream(outputFile));
            fos.write(buffer);
            fos.flush();
            fos.close();

            // Opens the outputFile just written.
            final Uri path = Uri.fromFile(outputFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setDataAndType(path, "application/pdf");

            try {
                // A missing PDF viewer is caught silently, as are the file and I/O errors below,
                // so the caller gets no signal that anything failed.
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
        } catch (FileNotFoundException fnfe) {
        } catch (IOException e) {
        }
    }

    /**
     * Returns false when there is no active network; otherwise it reports connected-or-connecting,
     * so a network that is still connecting counts as available.
     */
    public boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        } else
            return ni.isConnectedOrConnecting();
    }

    /**
     * Shows progress, downloads fileUrl to GalvaVex/<documentType>.pdf in external storage, then
     * reports success even if the download failed.
     */
    class DownloadFileAsync extends AsyncTask {

        /**
         * Runs on the main thread before doInBackground; any exception, such as the static dialog
         * not yet having been created, is printed and does not stop the task.
         */
        protected void onPreExecute() {
            try {
                mprProgressDialog.show();

                Snackbar.make(activity.findViewById(android.R.id.content),"Downloading...",Snackbar.LENGTH_SHORT).show();
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {

            try {

                if (isNetworkConnected()) {

                    // For documentType "Lab" the path is <external storage>/GalvaVex/Lab.pdf; a
                    // null type gives null.pdf.
                    File file = new File(Environment.getExternalStorageDirectory() + "/GalvaVex/"+documentType+".pdf");

                    // Creates the GalvaVex folder when it does not exist yet, so the file can be
                    // written.
                    if (!((file.getParentFile()).exists())) {
                        file.getParentFile().mkdirs();
                    }
                    downloadFile(fileUrl, file);

                } else {

                    // doInBackground runs off the main thread, so the no-network toast must be
                    // posted to the main looper.
                    Handler handler = new Handler(Looper.getMainLooper());

                    handler.post(new Runnable() {
                        public void run() {
                            Toast.makeText(activity, "No internet Connection", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }
            return null;
        }

        protected void onPostExecute(Object result) {


            super.onPostExecute(result);
            try {
                mprProgressDialog.dismiss();
                Snackbar.make(activity.findViewById(android.R.id.content),"Downloaded Successfully",Snackbar.LENGTH_SHORT).show();           } catch (Exception ex) {
                ex.printStackTrace();

            }

        }

    }

}
