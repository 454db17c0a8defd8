/*
 * Writes pictures to disk as JPEG, either into the app's private cache folder or into a named
 * folder on external storage. Cache files are named by passing a second-resolution timestamp
 * through Utils.md5, and callers keep that name to load, locate or delete the file later. Files on
 * external storage are named SNAPFAN_ plus an optional prefix and the timestamp. Failures are
 * printed or logged and reported as a null return. Two saves within the same second get the same
 * name, so the later one replaces the earlier file.
 */
package com.lanrerio.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lanrerio.snapfan.SnapfanApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class PictureSaver {
	private static final String TAG = "PictureSaver";
    /**
     * Type codes read by getOutputMediaFile to choose the file extension; the shown callers pass
     * only MEDIA_TYPE_IMAGE.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    
    /**
     * Returns the bare file name, with no extension, relative to the cache folder;
     * loadPictureFromCache, getPathFromCache and deletePictureFromCache all expect that same name.
     */
    public static String savePictureToCache(Bitmap b, Context ctx){
    	
    	File path = ctx.getCacheDir();
    	
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String file_name = Utils.md5(timeStamp);
        File f = new File(path, file_name);
        
         try {
			FileOutputStream out = new FileOutputStream(f);
            // Quality 100 is the highest JPEG setting, so the file is as large as JPEG gets for
            // this bitmap.
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

            return file_name;
            
           } catch (FileNotFoundException e) {

            e.printStackTrace();

           } catch (IOException e) {

            e.printStackTrace();

           }
    	
        // Reached only when opening or writing the file threw, so null means nothing usable was
        // saved.
        return null;
    }
    
    /**
     * Deletes the file with this name from the cache folder; if no such file exists nothing
     * changes and the method still returns normally.
     */
    public static void deletePictureFromCache(String path, Context ctx){
    	String status;
    	
    	File dir = ctx.getCacheDir();
    	File file = new File(dir, path);
    	
        if (file.delete()) {
            status = "FILE DELETED FROM CACHE";
        } else {
           status = "ERROR DELETING FILE FROM CACHE";
        }
        
        status += " : " + path;
    }
    
    /**
     * Same as savePictureToCache, but adds .jpg to the name and returns the File itself instead of
     * its name.
     */
    public static File savePictureToCache2(Bitmap b, Context ctx){
    	
    	File path = ctx.getCacheDir();
    	
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String file_name = Utils.md5(timeStamp) + ".jpg";
        File f = new File(path, file_name);
        
         try {
			FileOutputStream out = new FileOutputStream(f);
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return f;
            
           } catch (FileNotFoundException e) {

            e.printStackTrace();

           } catch (IOException e) {

            e.printStackTrace();

           }
    	
        return null;
    }
    
    /**
     * Decodes the cached file, reads its rotation through the file Uri, then scales it to 450 by
     * 450 with that rotation and makes it square.
     */
    public static Bitmap loadPictureFromCache(String picture_path, Context ctx){
       File path = ctx.getCacheDir();
       File f = new File(path, picture_path);
       
       Bitmap b = Utils.decodeFile(f);
       Uri imageUri = Uri.fromFile(f);
       float rotation = Utils.rotationForImage(ctx, imageUri);
       
       Bitmap b2 = Utils.scaleToFill(b, 450, 450, rotation);
       
       return Utils.squareImage2(b2);
    }
    
    public static String getPathFromCache(String picture_path, Context ctx){
       File path = ctx.getCacheDir();
       File f = new File(path, picture_path);
       
       // Only joins the cache folder and the name into a path; the file is not checked for
       // existence.
       return f.getPath();
    }
    
    /*
     * Writes the given picture bytes to a new file in the given folder on external storage.
     */
    
    public static File savePicture(byte[] data, String folder_name, String prefix){
    	// getOutputMediaFile returns null only for an unknown type, and the image type is always
    	// passed here.
    	File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE, folder_name, prefix);
        if (pictureFile == null){
            Log.d(TAG, "Error creating media file, check storage permissions!");
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            // The bytes are written unchanged, so the file holds exactly the data given, under a
            // .jpg name.
            fos.write(data);
            fos.close();
            return pictureFile;
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }  
        
        return null;
    }
    
    /**
     * Encodes the bitmap as JPEG at quality 100 and, once written, asks the media scanner to list
     * it in the gallery.
     */
    public static File savePicture(Bitmap b, String folder_name, String prefix){
    	File pictureFile = getOutputMediaFile(MEDIA_TYPE_IMAGE, folder_name, prefix);
        if (pictureFile == null){
            Log.d(TAG, "Error creating media file, check storage permissions!");
        }

        try {
            FileOutputStream fos = new FileOutputStream(pictureFile);
            b.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
  
            // Ask the media scanner to add the new picture to the gallery
            Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            Uri contentUri = Uri.fromFile(pictureFile);
            mediaScanIntent.setData(contentUri);
            // The application context is used because the method takes no Context of its own.
            SnapfanApplication.getAppContext().sendBroadcast(mediaScanIntent);
            return pictureFile;
            
        } catch (FileNotFoundException e) {
            Log.d(TAG, "File not found: " + e.getMessage());
        } catch (IOException e) {
            Log.d(TAG, "Error accessing file: " + e.getMessage());
        }  
        return null;
    }

 
    /**
     * Example: a prefix of cover_ gives <external
     * storage>/<folder_name>/SNAPFAN_cover_yyyyMMdd_HHmmss.jpg.
     */
    private static File getOutputMediaFile(int type, String folder_name, String prefix){
    	
    	File mediaStorageDir = new File(Environment.getExternalStorageDirectory(), folder_name);

        if (! mediaStorageDir.exists()){
            // Failure to create the folder is only logged; the returned File still points into it,
            // so opening it later throws FileNotFoundException, which callers turn into null.
            if (! mediaStorageDir.mkdirs()){
            	Log.d(TAG, "Unable to create directory!");
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        
        File mediaFile = null;
        // A null prefix leaves the name as SNAPFAN_ followed by the timestamp alone.
        if(prefix != null)
        	timeStamp = prefix + timeStamp;
        
        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
        	"SNAPFAN_"+ timeStamp + ".jpg");
        }
        else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator +
            		"SNAPFAN_"+ timeStamp + ".mp4");
        } 
        else {
        	Log.d(TAG, "Unkknown media type!");
        }

        Log.d(TAG, mediaStorageDir.getPath() + File.separator + "IMG_"+ timeStamp + ".jpg");
        
        return mediaFile;
    }
    
}
