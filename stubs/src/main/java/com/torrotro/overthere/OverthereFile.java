// Stand-in for the remote file library: a file on some host; here only local files exist (LocalFile).
package com.torrotro.overthere;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface OverthereFile {

    String getName();

    String getPath();

    OverthereFile getFile(String child);

    OverthereFile getParentFile();

    boolean exists();

    boolean isFile();

    boolean isDirectory();

    List<OverthereFile> listFiles();

    void mkdir();

    void mkdirs();

    void delete();

    void deleteRecursively();

    InputStream getInputStream();

    OutputStream getOutputStream();
}
