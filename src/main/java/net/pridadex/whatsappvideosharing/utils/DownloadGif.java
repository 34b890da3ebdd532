package net.pridadex.whatsappvideosharing.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one file to a fixed name on external storage in the background, then sends it through
 * an ACTION_SEND intent aimed only at the com.whatsapp package.
 */
public class DownloadGif extends AsyncTask<String, Void, String>
{
    /**
     * The URL given to this task's constructor. doInBackground reads this field and ignores its
     * varargs.
     */
    String url_image;
    Context context;

    public DownloadGif(String url, Context context) {
        this.url_image = url;
        this.context = context;
    }

    protected void onPreExecute(){
        super.onPreExecute();
    }
    @Override
    protected String doInBackground(String... strings) {
        URL url = null;
        String filePath = null;
        try {
            url = new URL(url_image);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.setDoInput(true);
            connection.connect();
//create a new file, to save the downloaded file
            String fileName="downloadedFile.gif";
            Log.i("Local filename:",""+fileName);
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            FileOutputStream fileOutput = new FileOutputStream(file);

//Stream used for reading the data from the internet
            InputStream inputStream = connection.getInputStream();

//this is the total size of the file which we are downloading
            int totalSize = connection.getContentLength();
            int downloadedSize = 0;

//create a buffer...
            byte[] buffer = new byte[1024];
            int bufferLength = 0;

            // read returns -1 at end of stream. A return of 0 would also end the loop.
            while ((bufferLength = inputStream.read(buffer)) > 0 ) {
                fileOutput.write(buffer, 0, bufferLength);
                downloadedSize += bufferLength;
// log the progress //
                Log.i("Progress:","downloadedSize:"+downloadedSize+"totalSize:"+ totalSize) ;
            }
//close the output stream when complete //
            fileOutput.close();
            inputStream.close();
            connection.disconnect();
            // The path is returned only when the byte count equals Content-Length. Without that
            // header, getContentLength gives -1, so filePath stays null.
            if(downloadedSize==totalSize)
                filePath = file.getPath();
// catch some possible errors...
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.i("filepath:"," "+filePath) ;
        return filePath;
    }

    protected void onPostExecute(String imagePath)
    {
        super.onPostExecute(imagePath);
        // Nothing is shared when the download failed or came short.
        if (imagePath == null) return;
        Intent v = new Intent( android.content.Intent.ACTION_SEND);
        v.setType("image/*");
        v.setPackage("com.whatsapp");
        Uri uri = Utils.getSharedFileUri(context, imagePath);
        v.putExtra(Intent.EXTRA_STREAM,uri);
        v.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(v);
    }
}
