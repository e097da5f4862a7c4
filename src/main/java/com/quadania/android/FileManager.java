package com.quadania.android;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;

/**
 * Process-wide singleton that reads APK assets through the context stored by InitContext. Every
 * instance method needs InitContext to have run first.
 */
public class FileManager{
	static String TAG = "FileManager";
	
	static FileManager _instance = new FileManager();
	public interface ICallback{
		void OnDescriptor(AssetFileDescriptor d);
	}
	
		
	Activity _curActivity;
	Context _context;
	
	
	protected FileManager(){}
	
	public static FileManager GetInstance(){
		return _instance;
	}
	
	public void InitContext(Context currentContext){
		this._context = currentContext;		
	}
   
	/**
	 * Strips any "!/assets/" prefix, then opens the asset. Returns null when it cannot be opened,
	 * and the caller must close the stream.
	 */
	public InputStream GetInputStream(String path){
		InputStream inputStream = null;
		
		path = CheckAbsolutePath(path);
		
        AssetManager assetManager = _context.getAssets();
        try {
        	inputStream = assetManager.open(path);        			 
        }catch (IOException e) {
            Log.d(TAG, "Exception : " + e.toString());
        }
		
		return  inputStream;
	}
	
	/**
	 * Returns the asset's lines as a JSON array string. For example, lines "a" and "b" give
	 * ["a","b"]. A missing asset gives "[]".
	 */
	public String GetText(String path)
	{
		JSONArray list = new JSONArray();
		try{
			InputStream is = GetInputStream(path);
			if (is == null)
				return list.toString();
			 
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;
			 
			while ((line = br.readLine()) != null) {
			    list.put(line);
			}
			br.close();
		} catch (IOException e) {
            Log.d(TAG, "Exception : " + e.toString());
        }
		return list.toString();
	}
	
	/**
	 * Copies the asset into the cache directory so a real file descriptor can be handed out.
	 * Returns null if the copy or open fails.
	 */
	public AssetFileDescriptor GetFileDescriptor(String path){		
		
		AssetFileDescriptor descriptor = null;
		
		path = CheckAbsolutePath(path);
		
		try {
			File cacheFile = new File(_context.getCacheDir(), path);
			// Only the first complete copy is made. Later calls reuse the cached file as it is.
			if (!cacheFile.exists()) {
				// The asset path may contain subfolders, which must exist under the cache
				// directory.
				cacheFile.getParentFile().mkdirs();
				CopyToCacheFile(path, cacheFile);
			}
			// UNKNOWN_LENGTH with offset 0 means the whole cached file.
			descriptor = new AssetFileDescriptor(ParcelFileDescriptor.open(cacheFile, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
		}catch (IOException e) {			
			Log.d(TAG,"Exception : " + e.toString());
		}
		
		return descriptor;		
	}
	
	/**
	 * Deletes one GL texture name. Like loadTexture, this needs a current GL context on the
	 * calling thread.
	 */
	public static void unloadTexture(int textureID) {
		GLES20.glDeleteTextures(1, new int[]{textureID}, 0);
  }
  
  /**
   * Returns "width height id", for example "256 128 3". A decode failure deletes the GL id and
   * returns "". An IOException returns only the id, and no GL id returns "0".
   */
  public static String loadTexture(String fileName) throws IOException {
        int[] texturenames = new int[1];
        GLES20.glGenTextures(1, texturenames, 0);

        String outputStr = "";

        if (texturenames[0] != 0) {
            Bitmap bitmap;
            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inScaled = false;   // No pre-scaling

            options.inPreferredConfig = Bitmap.Config.ARGB_8888;

            InputStream is;

            try {
            	fileName  = CheckAbsolutePath(fileName);
            	is = PlayerActivity.GetInstance().getAssets().open(fileName);
                
                Bitmap bmp = BitmapFactory.decodeStream(is, null, options);

                is.close();

                if (bmp == null) {
                    unloadTexture(texturenames[0]);
                    return outputStr;
                }
                
                // Flip vertically to match the GL texture coordinate origin
                Matrix flip = new Matrix();
  	            flip.postScale(1f, -1f);
  	            bitmap = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
                        bmp.getHeight(), flip, true);
  	            bmp.recycle();

                if(bitmap == null) {
                    unloadTexture(texturenames[0]);
                    return outputStr;
                }

                // The texture id is appended at the end.
                outputStr = bitmap.getWidth() + " " + bitmap.getHeight() + " ";

                // Bind texture to texture unit
                GLES20.glActiveTexture(GLES20.GL_TEXTURE0);

                // Bind the texture handle to the 2D texture target.
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texturenames[0]);

                // Configure min/mag filtering, i.e. what scaling method do we use if
                // what we're rendering is smaller or larger than the source image.
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MIN_FILTER,
                        GLES20.GL_LINEAR);
                GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D,
                        GLES20.GL_TEXTURE_MAG_FILTER,
                        GLES20.GL_LINEAR);

                // Load the bitmap into the bound texture.
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // texImage2D has already copied the pixels into GL, so the bitmap can be recycled.
                bitmap.recycle();
                
            } catch (IOException e) {
                Log.d(TAG, "Exception : " + e.toString());
            }
        } else {
            Log.d(TAG, "FAIL!: GL didn't create texture id!");
        }

        outputStr += texturenames[0];

        return outputStr;
    }
	
	/**
	 * Copies in 1024-byte chunks and overwrites any existing file, which is deleted if the copy
	 * fails. The nested finally closes the output even if closing the input throws.
	 */
	private void CopyToCacheFile(String path, File cacheFile)  throws IOException{
		InputStream inputStream = _context.getAssets().open(path);
        FileOutputStream outputStream = null;

        try {
            outputStream = new FileOutputStream(cacheFile, false);

            int read;
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) != -1) {
                outputStream.write(bytes, 0, read);
            }
        }catch (IOException e) {
        	// A partial copy is removed, so the next request copies again.
        	cacheFile.delete();
        	throw e;
        }finally{
        	try{
	        	if (inputStream != null) {
	                inputStream.close();        	
	        	}
        	}finally {
	        	if (outputStream != null) {
	                    outputStream.close();
	            }
	        }
       }
	}
	
	// Strips everything up to "!/assets/" so a path inside the APK becomes an asset path
	private static  String CheckAbsolutePath(final String filePath)
	{
		String result = filePath;
		final String assetsFolder = "!/assets/";
		
		// For example, "file.apk!/assets/sounds/a.ogg" becomes "sounds/a.ogg". Paths without the
		// marker are returned unchanged.
		int indexSub = filePath.indexOf(assetsFolder);
		if (indexSub != -1)
			result = filePath.substring(indexSub + assetsFolder.length());
		
		return result;
	}	
	
	
	public static String GetTextFromStreamingAssets(String filePath){
		return _instance.GetText(filePath);				
	}
	
	public static String GetTexturePointer(String path) throws IOException{
		return loadTexture(path);
	}
	
	public static void DeleteTexture(int textureID){
	    unloadTexture(textureID);
	}
	
	
}
