/*
 * Downloads an HLS playlist and writes a rewritten copy to cacheDir/md5(url)/md5(url).m3u8. In the
 * copy, the AES-128 key URI points to a local enc.key in that same folder and each line containing
 * ".ts" gets the folder as a path prefix. It also downloads the key file and collects the segment
 * lines with their #EXTINF durations into an M3u8Playlist. moveFile and deleteRecursively are
 * separate file helpers that take plain paths.
 */
package com.brilezo.utils.m3u8;

import com.blankj.utilcode.util.FileUtils;
import com.brilezo.base.AppPaths;
import com.brilezo.http.net.Md5Utils;
import com.brilezo.utils.Logger;
import com.brilezo.utils.m3u8.model.M3u8Playlist;
import com.brilezo.utils.m3u8.model.TsSegment;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class M3u8Downloader {

    /**
     * The suffix is joined with no separator, so "11m3u8" becomes a subfolder only when
     * storageRoot ends with one.
     */
    public static String cacheDir = AppPaths.storageRoot+"11m3u8";

    /**
     * Returns null for any status other than 200, and throws when the key cannot be fetched. A URI
     * line ending in "m3u8" makes it return the result for that nested playlist instead, so
     * segments already read here are dropped.
     */
    public static M3u8Playlist downloadPlaylist(String playlistUrl) throws IOException {
        URL url = new URL(playlistUrl);
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // Asking for the response code sends the request. HttpURLConnection follows redirects on
        // its own by default.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            return null;
        }
        // 有时候原地址会重定向，重定向后从connection拿到的URL是最新的
        String realUrl = connection.getURL().toString();
        BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
        String baseUrl = realUrl.substring(0, realUrl.lastIndexOf("/") + 1); // 由于原始播放列表中，ts片段的路径可能不一样，因此需要取得基础路径
        M3u8Playlist playlist = new M3u8Playlist();
        playlist.setBaseUrl(baseUrl);
        //创建本地文件

        File file = new File(cacheDir+File.separator+ Md5Utils.md5(playlistUrl)+File.separator+Md5Utils.md5(playlistUrl)+".m3u8");
        if (!file.exists()){
            // This also creates the md5 folder, which the enc.key file below relies on, because
            // createNewFile does not create parent folders.
            FileUtils.createOrExistsFile(file);
        }
        // FileWriter truncates any earlier copy, so every run writes the local playlist again from
        // scratch.
        BufferedWriter writer = new BufferedWriter(new FileWriter(file));

        float extinf = 0f; // 当前extinf
        String line;
        // Reader and writer are closed however the loop ends, a nested playlist included.
        try {
            while ((line = reader.readLine()) != null) {

                //判断是否为密钥行
                if (line.startsWith("#EXT-X-KEY:METHOD=AES-128,")){
                    String key = extractKeyUri(line);
                    //修改密钥行，指向本地密钥文件
                    String realKeyUrl = line.replace(key,File.separator+Md5Utils.md5(playlistUrl)+"/enc.key");
                    writer.write(realKeyUrl);
                    Logger.log("linekey--->"+key);
                    Logger.log("linexkey--->"+realKeyUrl);
                    Logger.log("line--->"+line);
                }else if (line.contains(".ts")){
                    writer.write(File.separator+Md5Utils.md5(playlistUrl)+File.separator+line);
                }else{
                    writer.write(line);
                }
                writer.newLine();
                if (line.startsWith("#")) { // #号开头，是注释行，处理特殊意义的标签
                    InputStream in = null;
                    FileOutputStream out = null;
                    try {

                        //处理密钥
                        if (line.startsWith("#EXT-X-KEY:METHOD=AES-128,")){
                            Logger.log("line11111--->"+line);
                            // This expects URI as the first attribute and the optional IV as the
                            // second, each written as name=value. Another order throws out of this
                            // method.
                            String[] keyInfo = line.replace("#EXT-X-KEY:METHOD=AES-128,","").split(",");
                            // For example, for URI="/k/key.bin" the part after "=" is
                            // "\"/k/key.bin\"", and the next line strips the first and last
                            // characters, which are the quotes.
                            String keyUrl = keyInfo[0].split("=")[1];
                            keyUrl = keyUrl.substring(1,keyUrl.length()-1);//加上协议即可下载
                            // The key path is joined to the protocol, host and port (when one is given)
                            // of the requested URL, so it must be an absolute path starting with "/".
                            keyUrl = url.getProtocol()+"://"+url.getAuthority()+keyUrl;
                            if (keyInfo.length > 1) {
                                String IV = keyInfo[1].split("=")[1];
                                // The IV is stored exactly as written after "=", with no parsing.
                                playlist.setIv(IV);
                            }
                            Logger.log("line22222--->"+line);

                            URL keyURL = new URL(keyUrl);
                            HttpURLConnection conn = (HttpURLConnection) keyURL.openConnection();
                            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                                throw new IOException("HTTP " + conn.getResponseCode() + " " + keyUrl);
                            }
                            in = conn.getInputStream();
                            //创建本地文件
                            File f = new File(cacheDir+File.separator+Md5Utils.md5(playlistUrl)+File.separator+"enc.key");
                            if (!f.exists()){
                                f.createNewFile();
                            }
                            Logger.log("path--->"+cacheDir+File.separator+Md5Utils.md5(playlistUrl)+File.separator+"enc.key");
                            out = new FileOutputStream(f);
                            int len = 0;
                            // The read buffer is 1024*8192 = 8,388,608 bytes (8 MiB), allocated
                            // once for each key line.
                            byte[] data = new byte[1024*8192];
                            while ((len = in.read(data)) != -1) {
                                out.write(data, 0, len);
                            }
                            out.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The rewritten playlist points at the local key, so it cannot play without it.
                        throw new IOException(e);
                    } finally {
                        if (in != null) {
                            try {in.close();} catch (IOException e) {}
                        }
                        if (out != null) {
                            try {out.close();} catch (IOException e) {}
                        }
                    }
                    if (line.startsWith("#EXTINF:")) { // ts片段信息
                        // 8 is the length of "#EXTINF:", so "#EXTINF:9.5,title" yields 9.5.
                        String duration = line.substring(8);
                        if (duration.contains(",")) { // 如果有“,”，去掉“,”及其后的标题
                            duration = duration.substring(0, duration.indexOf(","));
                        }
                        // A duration that is not a number throws NumberFormatException out of the
                        // method. It is not wrapped like the key errors.
                        extinf = Float.parseFloat(duration);
                    }
                } else {
                    // The child playlist is saved under the md5 of its own URL, and the partial
                    // file for this URL is left as written up to this point.
                    if (line.endsWith("m3u8")) return downloadPlaylist(baseUrl + line); // 嵌套的子播放列表，递归解析
                    playlist.addSegment(new TsSegment(line, extinf));
                    // The duration is reset, so a segment with no #EXTINF line before it gets a
                    // duration of 0.
                    extinf = 0;
                }
            }
        } finally {
            writer.flush();
            writer.close();
            reader.close();
        }

        return playlist;
    }

    /**
     * @param line #EXT-X-KEY 行
     * @return 去掉引号后的密钥 URI
     */
    private static String extractKeyUri(String line){
        String[] keyInfo = line.replace("#EXT-X-KEY:METHOD=AES-128,","").split(",");
        String keyUrl = keyInfo[0].split("=")[1];
        keyUrl = keyUrl.substring(1,keyUrl.length()-1);
        return keyUrl;
    }

    public static void moveFile(String fromPath,String toPath){

        try {
            // Failures, including a destination that already exists, are printed and not rethrown,
            // so the caller cannot tell whether the move happened.
            org.apache.commons.io.FileUtils.moveFile(new File(fromPath),new File(toPath));
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Deletes depth-first. A folder is deleted only after its contents, because File.delete fails
     * on a folder that is not empty. The result of each delete is ignored.
     */
    public static void deleteRecursively(File file)
    {


        if(file.exists())
        {
            if(file.isFile())
            {
                file.delete();
            }else if(file.isDirectory())
            {
                File[] files=file.listFiles();
                for(int i=0;i<files.length;i++)
                {
                    deleteRecursively(files[i]);
                }
                file.delete();
            }

        }
    }
}
