/*
 * Static helpers for deleting, copying, reading and writing files, checking external storage, and
 * keeping one keyed object in an encrypted packet file. The packet methods are mirror images:
 * saving puts the object under a key in an EncodedPacket, encodes it, encrypts the bytes with
 * TccCryptor and writes them; loading reads every byte, decrypts, decodes and fetches by the same
 * key. No state is shared between methods. Failures come back as return values (false, -1, null,
 * an empty string or an empty array) instead of exceptions.
 */
package jalmerex.nsd;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import pelmelix.common.dual.tcc.TccCryptor;

public final class FileUtil {

    /** Delete a directory and the files contained within, returns true if successful. */
    public static boolean deleteDirectory(String dirUrl) {
        boolean bOk = false;
        if (false == dirUrl.endsWith(File.separator)) {
            dirUrl += File.separator;
        }
        File dir = new File(dirUrl);
        // A missing path and a regular file both give false, the same result as a failed deletion,
        // so callers cannot tell "nothing to delete" from an error.
        if (false == dir.exists() || false == dir.isDirectory()) {
            return false;
        }
        bOk = true;
        File[] files = dir.listFiles();
        // Depth first: plain files are deleted and subdirectories recursed into, stopping at the
        // first failure, because the directory itself can only be removed once it is empty.
        for (int i = 0; i < files.length; ++i) {
            if (files[i].isFile()) {
                bOk = deleteFile(files[i].getAbsolutePath());
                if (!bOk) {
                    break;
                }
            } else {
                bOk = deleteDirectory(files[i].getAbsolutePath());
                if (!bOk) {
                    break;
                }
            }
        }
        if (!bOk) {
            return false;
        }
        if (dir.delete()) {
            return true;
        }
        return false;
    }

    /** Delete a file given its path, returns true if successful. */
    public static boolean deleteFile(String filePath) {
        try {
            File f = new File(filePath);
            // Directories and missing paths fall through to false, not only failed deletions.
            if (f.isFile()) {
                return f.delete();
            }
        } catch (Exception e) {
            return false;
        }

        return false;
    }

    /** Delete the file if it exists. */
    public static void deleteIfExists(File file) {
        // The result of delete is ignored, so the file may still exist afterwards.
        if (file.exists()) {
            file.delete();
        }
    }

    public static boolean copyFile(String src, String dst) {
        if (src == null || src.length() == 0) {
            return false;
        }
        // An empty or null source, or one that is missing or unreadable, returns false before the
        // destination is touched.
        File file = new File(src);
        if (!file.exists() || !file.canRead()) {
            return false;
        }

        InputStream in = null;
        FileOutputStream out = null;
        try {
            File dstFile = new File(dst);
            // The destination is removed before the new stream opens, so the copy replaces it
            // instead of adding to it.
            deleteIfExists(dstFile);

            in = new FileInputStream(file);
            out = new FileOutputStream(dstFile);

            // Transfer bytes from in to out
            byte[] buf = new byte[8192];
            int len;
            // The loop ends when read returns -1 at end of file; with a non-empty buffer
            // FileInputStream does not return 0 before then.
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }

            out.flush();
            return true;
        } catch (IOException ex) {
            return false;
        } finally {
            // Each stream is closed in its own try, so an error closing the input still lets the
            // output be closed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException ex) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
            }
        }
    }

    public static boolean isExternalStorageMounted() {
        String state = null;
        try {
            // A thrown exception leaves state null, which is reported as not mounted.
            state = Environment.getExternalStorageState();
        } catch (Exception ex) {
        }
        if (null == state)
            return false;
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    public static String readFileToString(String filePath) {
        BufferedInputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            in = new BufferedInputStream(new FileInputStream(filePath));
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // Bytes are turned into text with the platform default charset.
            return new String(baos.toByteArray());
        } catch (FileNotFoundException e) {
            // A missing file and a read error both give "", the same as an empty file.
            return "";
        } catch (IOException e) {
            return "";
        } finally {
            if (null != baos) {
                try {
                    baos.close();
                } catch (IOException ex) {
                }
                baos = null;
            }
            if (null != in) {
                try {
                    in.close();
                } catch (IOException ex) {
                }
                in = null;
            }
        }
    }

    public final static String getFileNameFromUrl(String url, String defaultValue) {
        String filename = null;
        if (filename == null) {
            String decoded = Uri.decode(url);
            if (decoded != null) {
                int pos = decoded.indexOf('?');
                if (pos > 0) {
                    decoded = decoded.substring(0, pos);
                }
                // A path ending in '/' has no file name, so the default is used, and
                // "downloadfile" if the default is null too.
                if (false == decoded.endsWith("/")) {
                    pos = decoded.lastIndexOf('/') + 1;
                    if (pos > 0) {
                        filename = decoded.substring(pos);
                    }
                }
            }
        }
        if (filename == null) {
            filename = defaultValue;
        }
        if (filename == null) {
            filename = "downloadfile";
        }

        return filename;

    }

    /** Read file content to byte array. */
    public static byte[] readFileBytes(String fileName) {
        byte[] data = null;
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream bos = null;
        try {
            fileInputStream = new FileInputStream(fileName);
            // available() only sizes the buffer at the start; the loop below still reads to end of
            // file.
            bos = new ByteArrayOutputStream(fileInputStream.available());
            // write file to byte array stream
            byte[] buffer = new byte[1024];
            int iCountRead = 0;
            while ((iCountRead = fileInputStream.read(buffer)) >= 0)
                bos.write(buffer, 0, iCountRead);
            data = bos.toByteArray();
        } catch (Throwable ex) {
            Logger.error("FileUtil", "loadFile(): " + ex, ex);
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                }
            }
        }
        // On any failure the result is an empty array, never null, so callers see a failed read as
        // an empty file.
        if (data == null) {
            data = "".getBytes();
        }
        return data;
    }

    /**
     * Write a specified file given a byte array, creating the file if required.
     * 
     * @return True on success created.
     */
    public static boolean writeFileBytes(byte[] data, String fileName) {
        if (data == null)
            return false;
        boolean bOk = false;
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(fileName);
            if (false == file.exists()) {
                // Parent directories are created first so createNewFile can succeed for a path in
                // a directory that does not exist yet.
                file.getAbsoluteFile().getParentFile().mkdirs();
                file.createNewFile();
            }
            // Append mode is off, so any existing contents are replaced.
            fileOutputStream = new FileOutputStream(file, false);
            fileOutputStream.write(data);
            bOk = true;
        } catch (Throwable ex) {
            Logger.error("FileUtil", "saveFile(): " + ex, ex);
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return bOk;
    }

    /** Ensure the specified file exists, returning false on failure, creating if required. */
    private static boolean ensureFileExists(File file) {
        // An existing file is accepted as is; only a missing one needs its directories and an
        // empty file created.
        if (false == file.exists()) {
            // Create subdir as required
            File parent = file.getParentFile();
            if (!parent.exists()) {
                parent.mkdirs();
            }
            // Create the file
            try {
                // Any exception from createNewFile makes the method return false.
                file.createNewFile();
            } catch (Exception ex) {
                return false;
            }
        }
        return true;
    }

    /** Returns the Catfish directory on external storage, creating it if required, or null if not mounted. */
    public static String getCatfishDirectory() {
        // Returns null when storage is not mounted; otherwise the returned path is built whether
        // or not mkdirs succeeded.
        if (isExternalStorageMounted()) {
            String catfishPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + "/Catfish";
            File newDir = new File(catfishPath);
            if (!newDir.exists()) {
                newDir.mkdirs();
            }
            return catfishPath;
        } else {
            return null;
        }
    }

    /**
     * Save the packet object to the file, returning 0 on success.
     */
    public static int saveEncodedPacket(Context context, Object packet, String catfishKey,
            String fileName) {
        // -1 means failure and 0 success. It stays -1 for null arguments, a file that cannot be
        // created, a null encryption result or any thrown error, since the catch below swallows
        // everything.
        int rst = -1;
        if (packet == null || catfishKey == null || fileName == null) {
            return rst;
        }
        FileOutputStream fileOutputStream = null;
        try {
            File file = new File(fileName);
            // The file is created before encoding starts, so if encoding then fails, a file that
            // did not exist before is left behind empty.
            if (!ensureFileExists(file))
                return rst;
            EncodedPacket encodePacket = new EncodedPacket();
            encodePacket.setEncoding("UTF-8");
            encodePacket.put(catfishKey, packet);
            byte[] buffer = encodePacket.encode();
            // The encrypted bytes replace the encoded ones; a null result skips the write and
            // keeps rst at -1.
            buffer = TccCryptor.encrypt(buffer, null);
            if (buffer != null) {
                // Opened only now, so a failed encoding leaves an earlier save in place.
                fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(buffer);
                rst = 0;
            }
        } catch (Throwable ex) {
        } finally {
            if (null != fileOutputStream) {
                try {
                    fileOutputStream.close();
                } catch (IOException ex) {
                }
            }
        }
        return rst;
    }

    /** Load a packet object from the given file. */
    public static Object loadEncodedPacket(Context context, String catfishKey, Object object,
            String fileName) {
        Object objRet = null;
        // Null is returned for null arguments and, through the swallowed catch, for a missing file
        // or any decrypt or decode error.
        if (catfishKey == null || fileName == null) {
            return objRet;
        }
        FileInputStream in = null;
        ByteArrayOutputStream baos = null;
        try {
            in = new FileInputStream(fileName);
            baos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = -1;
            while ((len = in.read(buf)) != -1) {
                baos.write(buf, 0, len);
            }
            // The whole file is read into memory before decrypting, because decryption works on
            // the complete byte array.
            byte[] buffer = baos.toByteArray();
            EncodedPacket packet = new EncodedPacket();
            packet.setEncoding("UTF-8");
            // Steps run in reverse of the save order: decrypt first, then decode with the same
            // UTF-8 encoding, then look up the key used when saving.
            buffer = TccCryptor.decrypt(buffer, null);
            packet.decode(buffer);
            // The object argument is passed straight to the packet's get together with the key.
            objRet = packet.get(catfishKey, object);
        } catch (Throwable ex) {
        } finally {
            // Both streams are closed separately so a failed close on one does not skip the other.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                }
            }
        }
        return objRet;
    }
}
