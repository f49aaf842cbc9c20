/*
 * Keeps resource archives (gift resources, one video effect pack and gift video effects) on the
 * device in step with a list from the server. queryDownlodRes fetches that list as JSON and stores
 * it in preferences. DownloadAllResourceFile parses it into the shared downloadData list and
 * downloads the entries one at a time; each finish or error callback calls StartDownloadNextOne,
 * which advances the shared download_index. DowndloadOneResource saves each archive as gid.zip and
 * records its md5 in a shared info JSON beside the zips; for entries other than the video effect
 * it also unzips the archive and writes the md5 into an info file in the unpack folder.
 * checkOneResourceFile compares those two recorded hashes to reuse, re-unzip or download one
 * resource, and getEffectName reads names from downloadData, so both rely on an earlier
 * DownloadAllResourceFile parse. Work runs on newly started threads and in the HTTP libraries'
 * callbacks, and results come back only through IDownloadRes.
 */
package com.pelvonor.chat.modules.chatroom.helper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.AppHelper;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ZipUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class ResourceHelper {
    /**
     * Marks the single entry parsed from the "video_effect" object. Resources with this id are
     * unpacked under the app's internal files directory instead of the external resource
     * directory, and both the bulk queue and the single-file download pass unzip=false for it.
     */
    private final static String VIDEO_EFFECT_ID = "video_effect";//视频特效的id
    /**
     * Callback for one resource attempt. DownloadAllResourceFile's implementation advances the
     * queue from either method, so a code path that calls neither leaves the remaining entries
     * undownloaded.
     */
    public interface IDownloadRes{
        void DownloadFinish();//下载完成
        void DownloadError();//下载失败
    }

    /**
     * Created lazily by getInstance; download_index and downloadData live on this one instance, so
     * all callers share the same queue and parsed list.
     */
    private static ResourceHelper helper = null;

    public static ResourceHelper getInstance(){
        if(helper == null){
            helper = new ResourceHelper();
        }
        return helper;
    }

    /**
     * Index into downloadData.gift of the entry the bulk queue is currently downloading; set to 0
     * before the first entry and advanced only by StartDownloadNextOne.
     */
    private int download_index = 0;
    /**
     * Filled only by DownloadAllResourceFile. Until that parse runs it is null, so
     * checkOneResourceFile reports an error for any resource it would need to download, and
     * getEffectName returns an empty string.
     */
    private DownloadData downloadData;
    //查询下载的资源文档的资源列表
    public void queryDownlodRes(){
        // The same string is the query parameter and the key expected in the response object.
        String params = "download_data";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try{
                    if(response.has("download_data")){
                        // Checked before the stored value is overwritten. The bulk download starts
                        // at once only when nothing, or only whitespace, was stored before; later
                        // responses just replace the stored JSON that the next
                        // DownloadAllResourceFile call will parse.
                        boolean need_download_now = PreferenceManager.getInstance().getGiftFileInfo().trim().isEmpty();
                        PreferenceManager.getInstance().setGiftFileInfo(response.getString("download_data"));
                        if(need_download_now){
                            DownloadAllResourceFile();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            // A failed request leaves the stored resource list as it was.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        // 5000 ms timeout, up to 3 retries, and a backoff multiplier of 1.0, so every retry keeps
        // the 5000 ms timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000,
                3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    //检查一个礼物文件是否需要下载，需要的话则下载并解压。
    public void checkOneResourceFile(final String gid, final IDownloadRes downloadResInterface){
        // Decides on a background thread whether the unpacked copy of gid is current, can be
        // rebuilt from the zip already on disk, or must be downloaded. The caller hears the result
        // only through downloadResInterface, which may be null.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both lookups return an empty string when the info file or the key is missing or
                // the read fails, so "" means no record.
                String local_hash = getLocalResHash(gid);
                String zip_hash = getZipReshash(gid);
                if(!local_hash.isEmpty()){//可以找到解压后的文件信息
                    // Example: local "a1b2" and zip "A1B2" match ignoring case, so nothing is
                    // unpacked. If the zip record is "" while the local one exists, they differ
                    // and the code tries to unzip whatever sits at zip_path.
                    if(local_hash.equalsIgnoreCase(zip_hash)){//文件没有更改
                        if(downloadResInterface != null){
                            downloadResInterface.DownloadFinish();
                        }
                        return;
                    }else{//解压后的文件有改变
                        String zip_path = getZipResPath(gid);//看看有没有下载完的zip
                        try{
                            // The unpack target follows the same id rule as getTorvaLiaGifResDir:
                            // the internal files directory for the video effect, the external
                            // resource directory otherwise.
                            if(gid.equalsIgnoreCase(VIDEO_EFFECT_ID)){
                                ZipUtils.upZipFile(new File(zip_path),MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                            }else{
                                ZipUtils.upZipFile(new File(zip_path), AppHelper.getExternalResourceDir());
                            }
                            // Storing the zip hash as the local hash makes the next check for this
                            // gid take the matching-hash early return.
                            saveLocalResHash(gid,zip_hash);//解压完了就修改本地的hash值
                            if(downloadResInterface != null){
                                downloadResInterface.DownloadFinish();
                            }
                            return;
                        }catch (Exception e){
                            // After reporting the error the code falls through to the end of run,
                            // so no second callback fires.
                            e.printStackTrace();
                            if(downloadResInterface != null){
                                downloadResInterface.DownloadError();
                            }
                        }
                    }
                }else{//没有解压后的文件信息
                    if (!zip_hash.isEmpty()){//有下载下来的zip文件
                        String zip_path = getZipResPath(gid);//看看有没有下载完的zip
                        // A recorded hash without the zip on disk is reported as an error; no
                        // fresh download is started in this case.
                        if(new File(zip_path).exists()){
                            try{
                                if(gid.equalsIgnoreCase(VIDEO_EFFECT_ID)){
                                    ZipUtils.upZipFile(new File(zip_path),MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                                }else{
                                    ZipUtils.upZipFile(new File(zip_path), AppHelper.getExternalResourceDir());
                                }
                                saveLocalResHash(gid,zip_hash);//解压完了就修改本地的hash值
                                if(downloadResInterface != null){
                                    downloadResInterface.DownloadFinish();
                                }
                                return;
                            }catch (Exception e){
                                e.printStackTrace();
                                if(downloadResInterface != null){
                                    downloadResInterface.DownloadError();
                                }
                            }
                        }else if(downloadResInterface != null){
                            downloadResInterface.DownloadError();
                        }
                    }else{//啥也没有，等待下载文件信息，然后开始下载
                        //开始下载这个文件
                        if(downloadData != null && downloadData.gift != null && downloadData.gift.size() != 0){
                            // Reached only when neither hash exists. The entry is found by a
                            // trimmed, case-insensitive id match in the list parsed by
                            // DownloadAllResourceFile, and is downloaded with unzip off only for
                            // the video effect.
                            for(int i = 0;i<downloadData.gift.size();i++){
                                if(downloadData.gift.get(i).id.trim().equalsIgnoreCase(gid.trim())){//找到对应的文件ID
                                    DowndloadOneResource(downloadData.gift.get(i),downloadResInterface,
                                            !gid.equalsIgnoreCase(VIDEO_EFFECT_ID),downloadData.gift.get(i).md5);
                                    return;
                                }
                            }
                            // The list exists but has no entry with this id.
                            if(downloadResInterface != null){
                                downloadResInterface.DownloadError();
                            }
                        }else{
                            if(downloadResInterface != null){
                                downloadResInterface.DownloadError();
                            }
                        }
                    }
                }
            }
        }).start();
    }

    //下载所有的资源文件
    public void DownloadAllResourceFile(){
        // Parses the stored resource list on a background thread and downloads its entries
        // strictly one after another, starting at index 0.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // This is the JSON that queryDownlodRes stored; an empty or missing value
                    // means nothing is downloaded.
                    String gift_file_str = PreferenceManager.getInstance().getGiftFileInfo();
                    if(gift_file_str != null && !gift_file_str.isEmpty()){
                        JSONObject jsonObject = new JSONObject(gift_file_str);
                        //解析“gift”
                        if(jsonObject.has("gift")){
                            // A new DownloadData replaces the old one only when "gift" is present.
                            // If it is absent, the "video_effect" and "gift_video_effect" blocks
                            // below append to the list kept from a previous call.
                            downloadData = new DownloadData();
                            JSONArray gift_array = jsonObject.getJSONArray("gift");
                            List<ResourceZip> gift = new ArrayList<ResourceZip>();
                            for(int i = 0;i < gift_array.length();i++){
                                JSONObject jsonObject1 = gift_array.getJSONObject(i);
                                ResourceZip resourceZip = new ResourceZip();
                                resourceZip.id = jsonObject1.getString("id");
                                // The raw url is passed through OtherUtils.getFileUrl before being
                                // stored; the md5 is later compared against the zip info file.
                                resourceZip.url = OtherUtils.getFileUrl(jsonObject1.getString("url"));
                                resourceZip.md5 = jsonObject1.getString("md5");
                                gift.add(resourceZip);
                            }
                            if(gift != null){
                                downloadData.gift = gift;
                            }
                        }
                        //解析视频特效信息
                        if(jsonObject.has("video_effect")){
                            // Unlike "gift", this key holds one object, which is added under the
                            // fixed VIDEO_EFFECT_ID so later steps can single it out.
                            if(downloadData == null){
                                downloadData = new DownloadData();
                            }
                            if(downloadData.gift == null){
                                downloadData.gift = new ArrayList<ResourceZip>();
                            }
                            JSONObject video_effect = jsonObject.getJSONObject("video_effect");
                            ResourceZip resourceZip = new ResourceZip();
                            resourceZip.id = VIDEO_EFFECT_ID;
                            resourceZip.url = OtherUtils.getFileUrl(video_effect.getString("url"));
                            resourceZip.md5 = video_effect.getString("md5");
                            downloadData.gift.add(resourceZip);
                        }
                        //解析新增的gift_video_effect
                        if(jsonObject.has("gift_video_effect")){
                            // These entries also carry name and version; getEffectName reads the
                            // name back by numeric id.
                            if(downloadData == null){
                                downloadData = new DownloadData();
                            }
                            if(downloadData.gift == null){
                                downloadData.gift = new ArrayList<ResourceZip>();
                            }
                            JSONArray gift_array = jsonObject.getJSONArray("gift_video_effect");
                            for(int i = 0;i < gift_array.length();i++){
                                JSONObject jsonObject1 = gift_array.getJSONObject(i);
                                ResourceZip resourceZip = new ResourceZip();
                                resourceZip.id = jsonObject1.getString("id");
                                resourceZip.url = OtherUtils.getFileUrl(jsonObject1.getString("url"));
                                resourceZip.md5 = jsonObject1.getString("md5");
                                resourceZip.name = jsonObject1.getString("name");
                                resourceZip.version = jsonObject1.getString("version");
                                downloadData.gift.add(resourceZip);
                            }
                        }
                        // When the JSON has none of the three keys and no earlier parse exists,
                        // downloadData is still null here; the exception from this check is caught
                        // and printed below.
                        if(downloadData.gift != null && downloadData.gift.size() != 0){
                            // Both outcomes advance to the next entry, so one failed download does
                            // not stop the rest. Example with three entries: index 0 errors,
                            // indexes 1 and 2 finish, and after the third callback download_index
                            // is 3, which is not below 3, so the chain stops.
                            IDownloadRes in = new IDownloadRes() {
                                @Override
                                public void DownloadFinish() {
                                    StartDownloadNextOne(this);
                                }

                                @Override
                                public void DownloadError() {
                                    StartDownloadNextOne(this);
                                }
                            };
                            // Reset so a repeated bulk run starts from the first entry instead of
                            // continuing from the previous run's end.
                            download_index = 0;
                            //开始下载第一个
                            DowndloadOneResource(downloadData.gift.get(0), in, !downloadData.gift.get(0).getId().equalsIgnoreCase(VIDEO_EFFECT_ID), downloadData.gift.get(0).md5);
                        }
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }

    //下载一个具体的压缩文件
    private void DowndloadOneResource(final ResourceZip resourceZip, final IDownloadRes downloadInterface, final boolean unzip, final String hash){
        // Downloads one archive unless the same md5 is already recorded for an existing zip. hash
        // is the value written as the local hash after unzipping, and both callers pass the
        // entry's md5.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    final String gid = resourceZip.id;
                    String path = resourceZip.url;
                    final String md5 = resourceZip.md5;
                    //看看这个文件在zip_info中有没有，以及文件是否存在。

                    String zip_info_path = getZipResInfoPath();
                    // The download is skipped only when both the info file and gid.zip exist and
                    // the recorded md5 equals the entry's md5 ignoring case. Any read or parse
                    // error in this check is ignored and the file is downloaded again.
                    if(new File(zip_info_path).exists() && new File(getZipResPath(gid)).exists()){
                        try{
                            File info_file = new File(zip_info_path);
                            if (info_file.exists()) {
                                FileInputStream ins = new FileInputStream(info_file);
                                // The whole info file is read into a buffer sized from its length
                                // before being parsed as UTF-8 JSON.
                                byte[] buffer = new byte[(int) info_file.length()];
                                ins.read(buffer);
                                ins.close();
                                String fileContent = EncodingUtils.getString(buffer, "UTF-8");
                                JSONObject obj = new JSONObject(fileContent);
                                if(obj.has(""+gid)){
                                    String s_md5 = obj.getString(""+gid);
                                    if(s_md5.equalsIgnoreCase(md5)){
                                        //zip文件已存在，并且md5没有改变。直接返回
                                        if(downloadInterface != null){
                                            downloadInterface.DownloadFinish();
                                        }
                                        return;
                                    }
                                }
                            }
                        }catch (Exception e){
                        }
                    }

                    //下载文件
                    final String zip_dir = AppHelper.getExternalZipResourceDir();
                    // Creates the zip folder so the download below has somewhere to write.
                    File dir = new File(zip_dir);
                    if(!dir.exists()){
                        dir.mkdirs();
                    }
                    // The file is saved as gid + ".zip" in zip_dir, the same path
                    // getZipResPath(gid) builds, which the hash checks rely on.
                    OkHttpUtils.get()
                            .url(path)
                            .build()
                            .execute(new FileCallBack(zip_dir, gid+".zip") {
                                @Override
                                public void onBefore(Request request, int id) {}
                                @Override
                                public void inProgress(float progress, long total, int id) {
                                    int percent = (int)(progress*100);
                                }
                                // Network or write failures are reported as errors, which in the
                                // bulk queue still advance to the next entry.
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    //下载失败时，回调
                                    if(downloadInterface != null){
                                        downloadInterface.DownloadError();
                                    }
                                }
                                // The info update and unzip run on a new thread rather than inside
                                // the library callback.
                                @Override
                                public void onResponse(final File file, int id) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String info_path = zip_dir + File.separator + "info";
                                                File info_file = new File(info_path);
                                                // A new info file is seeded with an empty JSON
                                                // object so the parse below always has an object to
                                                // read.
                                                if (!info_file.exists()) {
                                                    info_file.createNewFile();
                                                    OutputStream os = new BufferedOutputStream(new FileOutputStream(info_file), 1024 * 1024);
                                                    String init_content = "{}";
                                                    byte[] b = init_content.getBytes();
                                                    os.write(b, 0, b.length);
                                                    os.flush();
                                                    os.close();
                                                }
                                                FileInputStream ins = new FileInputStream(info_file);
                                                byte[] buffer = new byte[(int) info_file.length()];
                                                ins.read(buffer);
                                                ins.close();
                                                String fileContent = EncodingUtils.getString(buffer, "UTF-8");
                                                JSONObject obj = new JSONObject(fileContent);
                                                // Records or overwrites the md5 for this gid, then
                                                // rewrites the whole file with all other entries
                                                // kept.
                                                obj.put("" + gid, md5);
                                                OutputStream os = new BufferedOutputStream(new FileOutputStream(info_file), 1024 * 1024);
                                                byte[] b = obj.toString().getBytes();
                                                os.write(b, 0, b.length);
                                                os.flush();
                                                os.close();
                                            }catch (Exception e){
                                                e.printStackTrace();
                                                if(downloadInterface != null){
                                                    downloadInterface.DownloadError();
                                                }
                                                // Returns so the unzip step doesn't run and only one
                                                // callback fires.
                                                return;
                                            }
                                            //需要解压资源文件
                                            if(unzip){
                                                String zip_path = getZipResPath(gid);//要解压的文件路径
                                                try{
                                                    File zip_file = new File(zip_path);
                                                    // If the zip is missing the unzip is skipped, but
                                                    // the hash is still saved and success is reported.
                                                    if(zip_file.exists()){
                                                        //解压这个文件。
                                                        if(gid.equalsIgnoreCase(VIDEO_EFFECT_ID)){//视频特效的资源解压到一个固定的目录
                                                            ZipUtils.upZipFile(zip_file,MyApplication.applicationContext.getFilesDir().getAbsolutePath());
                                                        }else{
                                                            ZipUtils.upZipFile(zip_file,AppHelper.getExternalResourceDir());
                                                        }
                                                    }
                                                    saveLocalResHash(gid,hash);//解压完了就修改本地的hash值
                                                    if(downloadInterface != null){
                                                        downloadInterface.DownloadFinish();
                                                    }
                                                }catch (Exception e){
                                                    e.printStackTrace();
                                                    if(downloadInterface != null){
                                                        downloadInterface.DownloadError();
                                                    }
                                                }
                                            }else{
                                                if(downloadInterface != null){
                                                    downloadInterface.DownloadFinish();
                                                }
                                            }
                                        }
                                    }).start();
                                }
                            });
                }catch (Exception e){
                    e.printStackTrace();
                    if(downloadInterface != null){
                        downloadInterface.DownloadError();
                    }
                }
            }
        }).start();
    }

    /**
     * Advances download_index before the bounds check, so once it passes the last entry nothing is
     * called and the bulk chain ends. The unzip flag follows the same rule as for the first entry.
     */
    private void StartDownloadNextOne(IDownloadRes downloadResInterface){
        download_index ++;
        if(downloadData != null && downloadData.gift != null && download_index < downloadData.gift.size()){
            boolean unzip = false;
            if(!downloadData.gift.get(download_index).getId().equalsIgnoreCase(VIDEO_EFFECT_ID)){
                unzip = true;
            }
            DowndloadOneResource(downloadData.gift.get(download_index),downloadResInterface,unzip,downloadData.gift.get(download_index).md5);
        }
    }

    /**
     * Holds every parsed entry, including the video effect and the gift video effects, in the one
     * list named gift.
     */
    public class DownloadData{
        public List<ResourceZip> gift;
    }

    /**
     * One downloadable archive; version and name are set only for entries parsed from
     * "gift_video_effect".
     */
    public class ResourceZip{
        String id;
        String md5;
        String url;
        String version;
        String name;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getMd5() {
            return md5;
        }

        public void setMd5(String md5) {
            this.md5 = md5;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    //下载资源文件集合的信息
    private String getZipResInfoPath(){
        // Path of the shared info JSON in the zip folder, which maps each gid to the md5 of its
        // downloaded zip.
        String zip_dir = AppHelper.getExternalZipResourceDir();
        StringBuffer buffer = new StringBuffer();
        buffer.append(zip_dir).append(File.separator).append("info");
        return buffer.toString();
    }
    //单个已经下载解压过的文件的信息
    private String getGiftResInfoPath(String gid){
        // Path of the info file inside a resource's unpack folder, holding the hash saved after
        // unzipping.
        String path = getTorvaLiaGifResDir(gid);
        StringBuffer buffer = new StringBuffer();
        buffer.append(path).append(File.separator).append("info");
        return buffer.toString();
    }

    //获取资源文件的解压目录路径
    public static String getTorvaLiaGifResDir(String gid){
        // Example: gid "12" gives the external resource directory plus "/12", while
        // VIDEO_EFFECT_ID, in any letter case, gives the internal files directory plus
        // "/stickers".
        if(gid.equalsIgnoreCase(VIDEO_EFFECT_ID)){
            return MyApplication.applicationContext.getFilesDir().getAbsolutePath() + File.separator + "stickers";
        }else{
            String swf_dir = AppHelper.getExternalResourceDir();
            StringBuffer buffer = new StringBuffer();
            buffer.append(swf_dir).append(File.separator).append(gid);
            return buffer.toString();
        }
    }

    //获取下载到本地的zip文件目录
    public static String getZipResPath(String gid){
        // Example: gid "12" gives the zip folder plus "/12.zip"; DowndloadOneResource writes the
        // download to this same path.
        String zip_dir = AppHelper.getExternalZipResourceDir();
        StringBuffer buffer = new StringBuffer();
        buffer.append(zip_dir).append(File.separator).append(gid + ".zip");
        return buffer.toString();
    }
    //获取已下载zip的hash值
    private String getZipReshash(String gid){
        // Returns the md5 recorded for gid in the shared zip info file, or "" when the file or key
        // is missing or reading fails.
        String zip_info_path = getZipResInfoPath();
        if(new File(zip_info_path).exists()) {
            try {
                File info_file = new File(zip_info_path);
                if (info_file.exists()) {
                    FileInputStream ins = new FileInputStream(info_file);
                    byte[] buffer = new byte[(int) info_file.length()];
                    ins.read(buffer);
                    ins.close();
                    String fileContent = EncodingUtils.getString(buffer, "UTF-8");
                    JSONObject obj = new JSONObject(fileContent);
                    if(obj.has(""+gid)){
                        return obj.getString(""+gid);
                    }
                }
            } catch (Exception e) {
            }
        }
        return "";
    }
    //已解压的资源文件的hash
    private String getLocalResHash(String gid){
        // Reads at most the first 1024 bytes of the unpack folder's info file; returns "" when the
        // folder, file or key is missing or any error occurs.
        try{
            String gift_dir = getTorvaLiaGifResDir(gid);
            if(new File(gift_dir).exists()){
                String gift_info = gift_dir + File.separator + "info";
                File info_file = new File(gift_info);
                if (info_file.exists()) {
                    FileInputStream ins = new FileInputStream(info_file);
                    byte[] buffer = new byte[1024];
                    ins.read(buffer);
                    ins.close();
                    String fileContent = EncodingUtils.getString(buffer, "UTF-8");
                    JSONObject obj = new JSONObject(fileContent);
                    if(obj.has(""+gid)){
                        return obj.getString(""+gid);
                    }
                }
            }
        }catch (Exception e){
        }
        return "";
    }
    /**
     * Replaces the info file with a single-key object {gid: md5}. Failures, for example when the
     * unpack folder does not exist, are swallowed, so the local hash may stay absent and a later
     * check unzips again.
     */
    private void saveLocalResHash(String gid, String md5){
        try {
            String info_path = getGiftResInfoPath(gid);
            File info_file = new File(info_path);
            if (info_file.exists()) {
                info_file.delete();
            }
            info_file.createNewFile();
            FileInputStream ins = new FileInputStream(info_file);
            ins.close();
            JSONObject obj = new JSONObject("{}");
            obj.put(""+gid,md5);
            OutputStream os = new BufferedOutputStream(new FileOutputStream(info_file), 1024 * 1024);
            byte[] b = obj.toString().getBytes();
            os.write(b, 0, b.length);
            os.flush();
            os.close();
        } catch (Exception e) {
        }
    }

    /**
     * Matches gid against each entry's id parsed as an integer; ids that are not numbers, such as
     * VIDEO_EFFECT_ID, throw, are caught and skipped. Returns "" when nothing matches, and null
     * when the matching entry came from "gift" and so has no name. Example: gid 7 matches id "7".
     */
    public String getEffectName(int gid){
        String name = "";
        if(downloadData != null && downloadData.gift != null){
            for(int i = 0;i<downloadData.gift.size();i++){
                try{
                    if(Integer.valueOf(downloadData.gift.get(i).getId()) == gid){
                        name = downloadData.gift.get(i).getName();
                        return name;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
        return name;
    }
}
