/*
 * Compresses and decompresses text and extracts zip files, using java.util.zip and Commons Codec
 * Base64. The string methods turn text into bytes with the platform default charset, compress them
 * and Base64-encode the result, or do the reverse, so a compressed value can travel as plain text.
 * The two extraction methods stream a zip file entry by entry into a folder. Each entry name goes
 * through resolveEntry, so no entry is written outside that folder. Failures are caught inside
 * each method, so callers see null, a marker string or false instead of an exception.
 */
package com.qualatec.twmeeting.util;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.codec.binary.Base64;

/**
 * ZIP工具类
 *
 *
 */
public class ZipUtil {


    /**
     * Gzips the default-charset bytes of str and Base64-encodes them; a null str throws inside the
     * try and yields "ZIP_ERR", the same marker as any I/O failure, so callers must check for it.
     */
    public static String compressData(String str) {
        String compressStr = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gos = new GZIPOutputStream(bos);
            gos.write(str.getBytes());
            // Closing before toByteArray is required: close finishes the deflate data and writes
            // the gzip trailer, without which the buffer holds an incomplete stream.
            gos.close();
            compressStr = new String(ZipUtil.getenBASE64inCodec(bos.toByteArray()));
        } catch (Exception e) {
            compressStr = "ZIP_ERR";
            e.printStackTrace();
        }

        return compressStr;
    }

    /**
     * 得到压缩包条目在解压目录下对应的文件，条目路径超出解压目录时抛出异常
     */
    private static File resolveEntry(String root, String name) throws IOException {
        // root and name are joined with no separator added, so a root without a trailing slash
        // acts as a file-name prefix; canonicalizing resolves any ".." or symbolic links in the
        // entry name before the check.
        File target = new File(root + name).getCanonicalFile();
        File base = new File(root.length() == 0 ? "." : root).getCanonicalFile();
        // When root does not end in a separator, its last segment is part of the file name, so the
        // containment base is its parent: root "/data/out" with entry "a.txt" gives target
        // "/data/outa.txt" and base "/data".
        if (root.length() != 0 && !root.endsWith("/") && !root.endsWith(File.separator)
                && base.getParentFile() != null) {
            base = base.getParentFile();
        }
        String basePath = base.getPath();
        // Adding the separator stops a sibling such as "/data/outx" from passing a plain prefix
        // test against "/data/out".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        String targetPath = target.getPath();
        // Example: root "/data/out/" and entry "../x" give target "/data/x", which neither equals
        // "/data/out" nor starts with "/data/out/", so the entry is rejected and the whole
        // extraction stops.
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return target;
    }

    /**
     * Extracts every entry of the zip at zipurl under root, leaving existing files untouched;
     * returns true only if the archive held at least one file entry and no exception occurred.
     */
    public static boolean doFullExtract(String root, String zipurl) {
        boolean hasExtracted = false;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // 得到要被解压文件的输入数据流
            FileInputStream fileInputStream = new FileInputStream(zipurl);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            byte[] buffer = new byte[1024];
            int count = 0;
            String entryName = "";
            // Entries are read in archive order; a file entry is opened directly at its resolved
            // path, so its parent folder must already exist, for instance from an earlier
            // directory entry.
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    File dir = resolveEntry(root, entryName);
                    dir.mkdirs();
                } else {
                    // 读取压缩包中的一个文件,并输出
                    count++;
                    boolean isNew = false;
                    File file = resolveEntry(root, entryName);
                    if (!file.exists()) {
                        isNew = true;
                    }
                    // When the file already exists, its entry data is not read here; closeEntry
                    // skips past it.
                    if (isNew) {
                        fileOutputStream = new FileOutputStream(file);
                        int num = 0;
                        while ((num = zipInputStream.read(buffer)) != -1) {
                            fileOutputStream.write(buffer, 0, num);
                        }
                        // 关闭
                        fileOutputStream.close();
                    }
                }
                // 关闭
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            // count includes skipped files, so a second extraction into the same folder still
            // reports true.
            if (count != 0) {
                hasExtracted = true;
            }
        } catch (Exception e) {
            // Any failure, including a rejected entry name, ends extraction here; files already
            // written stay on disk and the method returns false.
            e.printStackTrace();
        } finally {
            // Closed on every path, so a failed extraction leaks no file handle.
            closeQuietly(zipInputStream);
            // fileOutputStream refers only to the last file opened; closing an already closed
            // FileOutputStream again has no effect.
            closeQuietly(fileOutputStream);
        }
        return hasExtracted;
    }


    /**
     * Closes a stream that may be null or already closed; a failure to close is ignored.
     */
    private static void closeQuietly(Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
        }
    }

    /**
     * Same as doFullExtract, except that existing files are overwritten.
     */
    public static boolean unpackZip(String root, String zipUrl) {
        boolean hasExtracted = false;
        ZipInputStream zipInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            // 得到要被解压文件的输入数据流
            FileInputStream fileInputStream = new FileInputStream(zipUrl);
            zipInputStream = new ZipInputStream(new BufferedInputStream(fileInputStream));
            ZipEntry zipEntry = null;
            byte[] buffer = new byte[1024];
            int count = 0;
            String entryName = "";
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                entryName = zipEntry.getName();
                if (zipEntry.isDirectory()) {
                    File dir = resolveEntry(root, entryName);
                    dir.mkdirs();
                } else {
                    // 读取压缩包中的一个文件,并输出
                    count++;
                    // FileOutputStream truncates an existing file, so it is replaced by the
                    // entry's contents.
                    fileOutputStream = new FileOutputStream(resolveEntry(root, entryName));
                    int num = 0;
                    while ((num = zipInputStream.read(buffer)) != -1) {
                        fileOutputStream.write(buffer, 0, num);
                    }
                    // 关闭
                    fileOutputStream.close();
                }
                // 关闭
                zipInputStream.closeEntry();
            }
            zipInputStream.close();
            if (count != 0) {
                hasExtracted = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closed on every path, so a failed extraction leaks no file handle.
            closeQuietly(zipInputStream);
            closeQuietly(fileOutputStream);
        }
        return hasExtracted;
    }

    /**
     * Base64-decodes compressStr and inflates it as a zlib deflate stream, the format
     * InflaterOutputStream expects; any failure, including null input, returns "UNZIP_ERR"; unlike
     * the other helpers it is an instance method.
     */
    public String decompressData(String compressStr) {
        String decompressStr = null;

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InflaterOutputStream ios = new InflaterOutputStream(bos);
            ios.write(ZipUtil.getdeBASE64inCodec(compressStr));
            // close flushes the remaining inflated bytes into bos, so it must come before
            // toByteArray.
            ios.close();
            // Bytes are decoded with the platform default charset, the same charset the compress
            // methods use for encoding.
            decompressStr = new String(bos.toByteArray());

        } catch (Exception e) {
            decompressStr = "UNZIP_ERR";
            e.printStackTrace();
        }

        return decompressStr;
    }

    /**
     * 解码Codec据base64转换成字节数组
     */
    public static byte[] getdeBASE64inCodec(String str) {
        byte[] bytes = null;
        // Null input returns null; Commons Codec decoding skips characters outside the Base64
        // alphabet instead of throwing.
        if (str != null) {
            Base64 base64 = new Base64();
            bytes = base64.decode(str.getBytes());
        }
        return bytes;
    }

    /**
     * Codec据base64转字节数组输出字符串
     */
    public static String getenBASE64inCodec(byte[] byteArray) {
        String str = null;
        if (byteArray != null) {
            Base64 base64 = new Base64();
            // The no-argument Base64 constructor uses no line length, so the output has no line
            // breaks.
            str = new String(base64.encode(byteArray));
        }
        return str;
    }

    /**
     * GZIP解压
     *
     * @param value
     * @return
     */
    public static String gunzip(String value) {

        String rs = null;
        // Null input returns null; a corrupt or non-gzip payload raises IOException, which is
        // printed and also leaves the result null.
        if (value != null) {
            // 创建GZIP输入流对象
            GZIPInputStream gzipIn = null;
            // 包装字节数组输入流，用于将base64解码后的数据作为GZIP输入流的来源
            ByteArrayInputStream byteIn = null;
            // 初始化字节输出流，用于接收GZIP输入流解压缩后的数据
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                // 将base64解码之后的数据放入字节数组中
                byte[] byteValue = getdeBASE64inCodec(value);
                byteIn = new ByteArrayInputStream(byteValue);
                // 实例化gzipIn
                gzipIn = new GZIPInputStream(byteIn);
                byte[] byteTemp = new byte[1024];
                int byteLength = -1;
                while ((byteLength = gzipIn.read(byteTemp)) != -1) {
                    out.write(byteTemp, 0, byteLength);
                }
                // toString decodes with the platform default charset.
                rs = out.toString();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (gzipIn != null) {
                        gzipIn.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (byteIn != null) {
                        byteIn.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return rs;
    }

    /**
     * GZIP加压缩
     *
     * @param value
     * @return
     */
    public static String gzip(String value) {

        // Null or empty input is returned unchanged, so an empty string stays empty instead of
        // becoming a Base64-encoded gzip header.
        String rs = value;
        if (value != null && value.length() != 0) {
            // 包装字节数组输出流，用于压缩后字节数组的输出
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // GZIP输出流
            GZIPOutputStream gzipOut = null;
            try {
                gzipOut = new GZIPOutputStream(out);
                gzipOut.write(value.getBytes());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The gzip stream must be closed before out is read below, because close writes
                // the final deflate block and trailer.
                try {
                    if (gzipOut != null) {
                        gzipOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This runs even after a write failure and then encodes whatever bytes were produced.
            rs = getenBASE64inCodec(out.toByteArray());
        }
        return rs;
    }

    /**
     * ZIP解压缩
     *
     * @param value
     * @return
     */
    public static String unzip(String value) {
        String rs = null;
        if (value != null) {
            // 创建zip输入流对象
            ZipInputStream zipIn = null;
            // 包装字节数组输入流，用于将base64解码后的数据作为ZIP输入流的来源
            ByteArrayInputStream byteIn = null;
            // 初始化字节输出流，用于接收ZIP输入流解压缩后的数据
            ByteArrayOutputStream out = null;
            // Any IOException is swallowed without logging, so a null result can mean null input
            // or bad data.
            try {
                // 将base64解码之后的数据放入字节数组中
                byte[] byteValue = getdeBASE64inCodec(value);
                out = new ByteArrayOutputStream();
                byteIn = new ByteArrayInputStream(byteValue);
                // 实例化ZipIn
                zipIn = new ZipInputStream(byteIn);
                // Positions the stream at the first entry only; the read loop stops at that
                // entry's end, and later entries are ignored.
                zipIn.getNextEntry();
                byte[] byteTemp = new byte[1024];
                int byteLength = -1;
                while ((byteLength = zipIn.read(byteTemp)) != -1) {
                    out.write(byteTemp, 0, byteLength);
                }
                rs = out.toString();
            } catch (IOException e) {

            } finally {
                try {
                    if (zipIn != null) {
                        zipIn.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (byteIn != null) {
                        byteIn.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return rs;
    }

    /**
     * ZIP加压缩
     *
     * @param value
     * @return
     */
    public static String zip(String value) {
        String rs = null;
        if (value != null) {
            // ZIP输出流
            ZipOutputStream zipOut = null;
            // 包装字节数组输出流，用于压缩后字节数组的输出
            ByteArrayOutputStream out = null;
            try {
                // 初始化ZIP输出流
                out = new ByteArrayOutputStream();
                zipOut = new ZipOutputStream(out);
                // The text is stored as a single entry named "0"; unzip reads back only the first
                // entry, whatever its name.
                ZipEntry zipEntry = new ZipEntry("0");
                zipOut.putNextEntry(zipEntry);
                zipOut.write(value.getBytes());
                zipOut.closeEntry();
                // closeEntry has already written the entry's compressed data into out before it is
                // read here.
                rs = getenBASE64inCodec(out.toByteArray());
            } catch (IOException e) {
            } finally {
                try {
                    if (zipOut != null) {
                        zipOut.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                }
            }
        }
        return rs;
    }

}
