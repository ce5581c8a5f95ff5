/*
 * Extracts native libraries bundled as an assets zip into an app-private folder and loads them by
 * name. init must run before loadSo, because it sets context and mLFSoFile. init compares the
 * assets version text with the copy stored next to the extracted files, and re-extracts when they
 * differ or the stored copy is missing or empty. loadSo then loads each library from the first
 * device-ABI folder whose copy exists and loads without error.
 */
package cn.welvarex.soManger;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.welvarex.utils.FileUtils;
import cn.welvarex.utils.ZipUtils;

import java.io.File;
import java.io.InputStream;

/**
 * so文件管理
 */
public class LFOCRSoManager {


    private Context context;

    private File mLFSoFile;

    //so存放路径，文件夹，即：应用内部存储 + lf_so
    private static final String LF_SO_PATH = "lf_so" ;
    //assets目录下的so库文件
    private static final String LF_SO_ZIP_FILE = "lf_so.zip";
    //so库文件对应的版本
    private static final String LF_VERSION_FILE = "lf_so_version.txt";

    private static final String ABI_V7A = "armeabi-v7a";
    private static final String ABI_V8A = "arm64-v8a";
    private static final String ABI_X86 = "x86";

    private String[] black_list_x64;

    /**
     * Holder class: the JVM creates the instance on the first getInstance call, and class
     * initialization makes that creation happen once, even across threads.
     */
    private static class InstanceHolder {
        private static final LFOCRSoManager instance = new LFOCRSoManager();
    }

    private LFOCRSoManager(){
    }

    public static LFOCRSoManager getInstance() {
        return InstanceHolder.instance;
    }


    public void init(Context context) {

        this.context = context;

        File filesDir = context.getFilesDir();
        mLFSoFile = new File(filesDir.getPath() + File.separator + LF_SO_PATH);
        if (!mLFSoFile.exists()) {
            mLFSoFile.mkdirs();
        }

        // The version text read from the assets is compared with the stored copy and, after a full
        // extraction, becomes the new stored copy.
        String version = FileUtils.readFileFromAssets(context, LF_VERSION_FILE);
        // The stored version is written only after the archive was unzipped, so an init that fails
        // or is stopped part-way leaves no matching version and the next init extracts again.
        if(needCopy(version)){
            // 第一次运行，需要拷贝，比较version，version存在，需要拷贝。
            try {
                //清空内部目录
                FileUtils.cleanDirectory(mLFSoFile);
                //拷贝so压缩包到内部存储
                copyAssetsZip();

                //解压
                ZipUtils.unZipFolder(mLFSoFile.getPath() + File.separator + LF_SO_ZIP_FILE, mLFSoFile.getPath(), true);

                File versionFile = new File(mLFSoFile, LF_VERSION_FILE);
                if (!versionFile.exists()) {
                    versionFile.createNewFile();
                }
                FileUtils.writeContentToFile(versionFile.toString(), version, false);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void copyAssetsZip() {
        try {
            File zipFile = new File(mLFSoFile, LF_SO_ZIP_FILE);
            InputStream inputStream = context.getAssets().open(LF_SO_ZIP_FILE);
            FileUtils.copyInputStreamToFile(inputStream,zipFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when the stored version file is absent or empty, differs from the assets text,
     * or cannot be read; it returns false only for an exact match. Example: a stored "1.2" against
     * an assets "1.3" gives true.
     */
    private boolean needCopy(String version) {
        // 第一次运行，需要拷贝，比较version，version存在，需要拷贝。
        try {
            File versionFile = new File(mLFSoFile, LF_VERSION_FILE);
            if(!versionFile.exists()){
                return true;
            }else {
                String oldVersion = FileUtils.readContentFromFile(versionFile);
                if(TextUtils.isEmpty(oldVersion)){
                    // 版本号为空
                    return true;
                }
                if(!oldVersion.equals(version)){
                    // 新旧版本不同，需要拷贝
                    return true;
                }else {
                    // 新旧版本相同，无需拷贝
                    return false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 加载so文件，失败进行提示：核对so为必要文件，需要放在assets文件夹内
     */
    public void loadSo(String soName) {
        // Example: soName "ocr" becomes "libocr.so", which is looked up as lf_so/<abi>/libocr.so.
        String soFileName = "lib" + soName + ".so";
        boolean soValid = false;
        // 加载so，遍历可用cpu版本
        for (String abi : Build.SUPPORTED_ABIS){
            File libFile = new File(mLFSoFile.getPath() + File.separator + abi + File.separator + soFileName);
            // 有这个cpu的so，加载
            if (libFile.exists()) {
                soValid = true;
                try {
                    System.load(libFile.getPath());
                    break;
                } catch (Error e) {
                    e.printStackTrace();
                    soValid = false;
                }
            }
        }
        // The RuntimeException is unchecked, so a caller that does not catch it stops at the first
        // library that could not be loaded.
        if (!soValid) {
            throw new RuntimeException("加载" + soName + ".so失败，请检查assets文件夹是否包含" + LF_SO_ZIP_FILE + "文件");
        }
    }

}
