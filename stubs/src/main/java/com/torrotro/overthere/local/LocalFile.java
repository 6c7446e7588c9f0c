// Stand-in for the remote file library: a file on the local host, wrapping a java.io.File.
package com.torrotro.overthere.local;

import com.torrotro.overthere.OverthereFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class LocalFile implements OverthereFile, Serializable {

    private final File file;

    public LocalFile(File file) {
        this.file = file;
    }

    public static LocalFile from(File file) {
        return new LocalFile(file);
    }

    public static LocalFile valueOf(File file) {
        return from(file);
    }

    public File getFile() {
        return file;
    }

    @Override
    public String getName() {
        return file.getName();
    }

    @Override
    public String getPath() {
        return file.getAbsolutePath();
    }

    @Override
    public OverthereFile getFile(String child) {
        return new LocalFile(new File(file, child));
    }

    @Override
    public OverthereFile getParentFile() {
        File parent = file.getAbsoluteFile().getParentFile();
        return parent == null ? null : new LocalFile(parent);
    }

    @Override
    public boolean exists() {
        return file.exists();
    }

    @Override
    public boolean isFile() {
        return file.isFile();
    }

    @Override
    public boolean isDirectory() {
        return file.isDirectory();
    }

    @Override
    public List<OverthereFile> listFiles() {
        List<OverthereFile> children = new ArrayList<>();
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                children.add(new LocalFile(child));
            }
        }
        return children;
    }

    @Override
    public void mkdir() {
        // Returns without error when the folder cannot be created, because the boolean from
        // java.io.File is ignored; the library's LocalFile throws on a failed mkdir.
        file.mkdir();
    }

    @Override
    public void mkdirs() {
        file.mkdirs();
    }

    @Override
    public void delete() {
        // A delete that fails is also silent here, whereas the library's LocalFile throws when the
        // delete fails.
        file.delete();
    }

    @Override
    public void deleteRecursively() {
        try {
            FileUtils.forceDelete(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public InputStream getInputStream() {
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public OutputStream getOutputStream() {
        try {
            return new FileOutputStream(file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LocalFile && file.equals(((LocalFile) o).file);
    }

    @Override
    public int hashCode() {
        return file.hashCode();
    }

    @Override
    public String toString() {
        return file.toString();
    }
}
