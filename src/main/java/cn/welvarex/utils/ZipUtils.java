/*
 * Helpers for zip archives: extracting one into a folder, packing a file or folder tree, opening a
 * stream to one entry, and listing entry names. Extraction streams entries with ZipInputStream and
 * checks each target path against the canonical output folder. Packing walks the tree recursively
 * and names entries relative to the source's parent folder. The methods share no state.
 */
package cn.welvarex.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * 压缩文件（夹）和解压文件（夹）
 */
public class ZipUtils {
    /**
     * 解压文件夹
     */
    public static void unZipFolder(String zipFileString, String outPathString, boolean deleteZipFile) throws Exception {
        // Every exception is printed and passed on, so callers can tell whether extraction
        // completed. An entry that would land outside outPathString stops the extraction.
        try {
            ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
            ZipEntry zipEntry;
            String szName = "";
            // Targets are built from outPathString as given, but checked in canonical form against
            // this prefix. The trailing separator keeps a sibling folder such as "lf_so2" from
            // matching the prefix of "lf_so".
            String outPrefix = new File(outPathString).getCanonicalPath() + File.separator;
            while ((zipEntry = inZip.getNextEntry()) != null) {
                szName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    //获取部件的文件夹名
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(outPathString + File.separator + szName);
                    checkInside(folder, outPrefix);
                    folder.mkdirs();
                } else {
                    File file = new File(outPathString + File.separator + szName);
                    // Example: an entry named "../evil.so" resolves outside the output folder, so
                    // checkInside throws IOException and extraction stops at that entry.
                    checkInside(file, outPrefix);
                    // Parents are created for files whose directory entries are absent or appear
                    // later in the archive. An existing file is overwritten, because
                    // FileOutputStream truncates it.
                    if (!file.exists()) {
                        //创建父目录 递归创建
                        file.getParentFile().mkdirs();
                        file.createNewFile();
                    }
                    // 获取文件的输出流
                    FileOutputStream out = new FileOutputStream(file);
                    int len;
                    byte[] buffer = new byte[1024];
                    // 读取（字节）字节到缓冲区
                    while ((len = inZip.read(buffer)) != -1) {
                        // 从缓冲区（0）位置写入（字节）字节
                        out.write(buffer, 0, len);
                        out.flush();
                    }
                    FileUtils.close(out);
                }
            }
            FileUtils.close(inZip);
            // Deletion happens only after every entry was written, and only for a file whose name
            // ends in ".zip".
            if (deleteZipFile) {
                //删除zip文件
                File mZipFile = new File(zipFileString);
                if (mZipFile.exists() && mZipFile.getName().endsWith(".zip")) {
                    mZipFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Example: the prefix "/data/x/lf_so/" accepts "/data/x/lf_so/arm64-v8a/libocr.so" but rejects
     * "/data/x/other/libocr.so".
     */
    private static void checkInside(File file, String outPrefix) throws IOException {
        if (!file.getCanonicalPath().startsWith(outPrefix)) {
            throw new IOException("zip entry outside " + outPrefix + ": " + file);
        }
    }

    /**
     * 压缩文件夹
     */
    public static void zipFolder(String srcPathName, String targetPathName) throws Exception {
        ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(targetPathName));
        File mFile = new File(srcPathName);
        // Entry names start at the source's own name. For srcPathName "/a/lf_so", folderPath is
        // "/a/" and a file inside becomes "lf_so/arm64-v8a/libocr.so".
        zipFiles(mFile.getParent() + File.separator, mFile.getName(), zos);
        zos.finish();
        zos.close();
    }

    /**
     * Recurses depth-first through folders; a null stream makes the call a no-op.
     */
    private static void zipFiles(String folderPath, String fileName, ZipOutputStream zipOutputStream) throws Exception {
        if (zipOutputStream == null) return;
        File mFile = new File(folderPath + fileName);
        if (mFile.isFile()) {
            ZipEntry zipEntry = new ZipEntry(fileName);
            FileInputStream inputStream = new FileInputStream(mFile);
            zipOutputStream.putNextEntry(zipEntry);
            int len;
            byte[] buffer = new byte[4096];
            while ((len = inputStream.read(buffer)) != -1) {
                zipOutputStream.write(buffer, 0, len);
            }
            inputStream.close();
            zipOutputStream.closeEntry();
        } else {
            String[] fileList = mFile.list();
            // 如果没有子文件, 则添加进去即可
            if (fileList.length <= 0) {
                ZipEntry zipEntry = new ZipEntry(fileName + File.separator);
                zipOutputStream.putNextEntry(zipEntry);
                zipOutputStream.closeEntry();
            }
            for (int i = 0; i < fileList.length; i++) {
                zipFiles(folderPath, fileName + File.separator + fileList[i], zipOutputStream);
            }
        }
    }

    /**
     * 读取zip中的指定条目，不直接解压到目录，而是返回 InputStream
     */
    public static InputStream upZip(String zipName, String entryName) throws Exception {
        // The ZipFile is left open here, because closing it would also close the returned stream.
        ZipFile f = new ZipFile(zipName);
        return f.getInputStream(f.getEntry(entryName));
    }

    /**
     * @param includeDir 是否包含目录
     * @param includeFile 是否包含文件
     */
    public static List<File> getFileList(String zipName, boolean includeDir, boolean includeFile) throws Exception {
        List<File> fileList = new ArrayList<>();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipName));
        ZipEntry zipEntry;
        String szName = "";
        // Names come from the archive only, so the returned File objects are relative paths that
        // do not point to extracted files.
        while ((zipEntry = inZip.getNextEntry()) != null) {
            szName = zipEntry.getName();
            if (zipEntry.isDirectory()) {
                // Directory names lose their trailing "/", as in unZipFolder.
                szName = szName.substring(0, szName.length() - 1);
                File folder = new File(szName);
                if (includeDir) {
                    fileList.add(folder);
                }
            } else {
                File file = new File(szName);
                if (includeFile) {
                    fileList.add(file);
                }
            }
        }
        inZip.close();
        return fileList;
    }
}
