/*
 * Turns a direct video URL into a local HTML page that embeds it, so the page can be opened in
 * place of the bare URL. convertUrl checks the URL, puts it into a fixed page template, writes the
 * page under the app root folder and returns the page's path. Any other URL comes back unchanged.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.FileOperator;

import com.syviria.dreambook.constant.MXRConstant;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class VideoWebUtils {

    private static final String URL_CONTAIN = "videos.example";
    private static final String URL_END = ".mp4";

    private static final String HTML_NAME = "video.html";
    /**
     * The placeholder src value dreambook_video is replaced by the video URL. The script centres
     * the video vertically on the available screen height, then raises it by 100 px.
     */
    private static final String URL_DATA = "<!DOCTYPE html>\n"+
        "<html>\n" +
                "    <head>\n" +
                "        <title></title>\n" +
                "        <meta name=\"viewport\" content=\"width=device-width,initial-scale=1,user-scalable=no,minimum-scale=1.0,maximum-scale=1.0\">\n" +
                "    </head>\n" +
                "    <body style=\"margin: 0;padding: 0;background-color: black;\">\n"+
                "        <video id=\"video\" style=\"width: 100%;\" src=\"dreambook_video\" controls=\"controls\"></video>\n" +
                "        <script>\n"+
                "            var video = document.getElementById(\"video\");\n"+
                "            var h = video.offsetHeight;\n"+
                "            var dh = window.screen.availHeight;\n"+
                "            var hei = (dh-h)/2-100;\n"+
                "            video.style.marginTop = hei+\"px\";\n"+
                "        </script>\n" +
                "    </body>\n"+
                "</html>";

    public static String convertUrl(String folder, String url){
        // Only URLs that contain URL_CONTAIN, end in .mp4 and have no query string are wrapped;
        // one ending in clip.mp4?x=1 is returned as it is.
        if (url.contains(URL_CONTAIN) && url.endsWith(URL_END) && !url.contains("?")){
            String html = URL_DATA.replace("dreambook_video",url);
            // The path is APP_ROOT_PATH + folder + separator + video.html, so each folder holds
            // one page, which is overwritten on each call.
            String path = MXRConstant.APP_ROOT_PATH+folder+File.separator+HTML_NAME;
            FileOutputStream fos = null;
            try {
                FileOperator.newFile(path);
                fos = new FileOutputStream(path);
                // getBytes uses the platform's default charset.
                fos.write(html.getBytes());
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fos != null){
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // The path is returned even when writing threw, because the exceptions are only
            // printed.
            return path;
        }
        return url;
    }
}
