/*
 * Keeps one lazily created shared instance that reads and writes a single JSON text file, named
 * from JSON_OBJ_NAME plus ".json", inside the app's private files directory. isFileExist only
 * checks whether that file is present. getJson reads the whole file back as text, and saveFile
 * replaces its contents with a UTF-8 string. Neither read nor write throws to the caller: failures
 * are printed and turned into an empty string or false.
 */
package com.syviria.dreambook.util.db;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class JsonUserManager{
    
    private class UserProperty{
        public static final String USER_ID = "userId";
        public static final String HOT_POINT_COUNT = "hotPointCount";
    }
    
    private static JsonUserManager sJsonUserManager = null;
    
    private final String JSON_OBJ_NAME = "User";
    
    private JsonUserManager(){
        
    }
    
    public static JsonUserManager getInstance(){
        if(sJsonUserManager == null){
            sJsonUserManager = new JsonUserManager();
        }
        return sJsonUserManager;
    }
    
    public boolean isFileExist(Context context){
        boolean isExist = false;
        // getFileStreamPath resolves the bare name inside the app's private files directory, the
        // same place openFileInput and openFileOutput use below.
        File file = context.getFileStreamPath(JSON_OBJ_NAME + ".json");
        if(file != null && file.exists()){
            isExist = true;
        }
        return isExist;
    }
    
    /**
     * Returns "" when the file is missing or a read fails; otherwise each line gets a trailing
     * newline, so stored "a\nb" comes back as "a\nb\n".
     */
    private String getJson(Context context){
        String result = "";
        try {
            FileInputStream fis = context.openFileInput(JSON_OBJ_NAME + ".json");
            InputStreamReader inputreader = new InputStreamReader(fis);  
            BufferedReader buffreader = new BufferedReader(inputreader);  
            String jsonStr = null;  
            while((jsonStr = buffreader.readLine()) != null) {  
                result += jsonStr + "\n";  
            }  
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }
    
    /**
     * A null or empty json writes nothing and returns false; MODE_PRIVATE replaces any earlier
     * content rather than appending, and true means write, flush and close all finished.
     */
    private boolean saveFile(Context context, String json) {
        boolean isSuc = false;
        try {
            if (!TextUtils.isEmpty(json)) {
                FileOutputStream fos = context.openFileOutput(JSON_OBJ_NAME + ".json", Context.MODE_PRIVATE);
                fos.write(json.getBytes("utf-8"));
                fos.flush();
                fos.close();
                isSuc = true;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return isSuc;
    }
}
